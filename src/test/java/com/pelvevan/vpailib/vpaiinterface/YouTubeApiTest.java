package com.pelvevan.vpailib.vpaiinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAuthIOException;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * YouTubeApi's calls reach YouTubeManager's requests; with no Google token on this host the
 * request fails before it is sent, and the caller gets the IOException.
 */
@RunWith(RobolectricTestRunner.class)
public class YouTubeApiTest {

    private interface Call {
        void run() throws IOException;
    }

    private static void assertAuthFailure(Call call) {
        try {
            call.run();
            fail("request should fail without a token");
        } catch (IOException e) {
            assertTrue(e.toString(), e instanceof GoogleAuthIOException);
        }
    }

    @Test
    public void liveEventCallsReachTheApiAndReportItsFailure() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AccountManager.get(app)).addAccount(new Account("vpai.tester@gmail.com", "com.google"));
        YouTubeApi.init(app);
        assertTrue(YouTubeApi.hasGoogleService(app));
        YouTubeApi.saveGoogleAccount("vpai.tester@gmail.com");
        assertTrue(YouTubeApi.checkLogin());
        assertEquals("vpai.tester", YouTubeApi.getLoginAccountNickname());

        assertAuthFailure(new Call() {
            public void run() throws IOException {
                YouTubeApi.createLiveEvent("Live", YouTubeApi.RESOLUTION_720P, YouTubeApi.PRIVACY_PUBLIC,
                        System.currentTimeMillis() + YouTubeApi.LIVE_SCHEDULED_DATE_OFFSET_MILLIS);
            }
        });
        assertAuthFailure(new Call() {
            public void run() throws IOException {
                YouTubeApi.getUpcomingAndActiveEvents();
            }
        });
        assertAuthFailure(new Call() {
            public void run() throws IOException {
                YouTubeApi.startEvent("b1");
            }
        });
        assertAuthFailure(new Call() {
            public void run() throws IOException {
                YouTubeApi.endEvent("b1");
            }
        });

        YouTubeApi.logoutGoogleAccount();
        assertTrue(!YouTubeApi.checkLogin());
    }

    @Test
    public void eventDataGivesTheLifeCycleStatusAndWatchAddress() {
        LiveBroadcast broadcast = new LiveBroadcast().setId("dQw4w9WgXcQ")
                .setSnippet(new LiveBroadcastSnippet().setTitle("Live"))
                .setStatus(new LiveBroadcastStatus().setLifeCycleStatus("liveStarting"));
        EventData event = new EventData();
        event.setEvent(broadcast);
        assertEquals("liveStarting", event.getLifeStatus());
        assertEquals("http://www.youtube.com/watch?v=dQw4w9WgXcQ", event.getWatchUri());
        assertEquals("Live", event.getTitle());
    }
}
