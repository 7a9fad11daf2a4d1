/*
 * Checks the cloud tab of MainActivity against an AppServer started on a temporary folder, which
 * the app finds through the vpai.appserver.host and vpai.appserver.port properties. Setup starts
 * the server and builds the activity; teardown destroys it, logs out of Facebook and clears the
 * properties, so no sign-in or address carries over to the next test. The tests sign in with a
 * Facebook profile and token set beforehand, then sign out and recreate the activity; they also
 * open About and the FAQ, and load the terms of service in three languages.
 */
package com.pelvevan.vpai.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravivia.pano.FaqActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.pelvevan.vpai.AboutActivity;
import com.pelvevan.vpai.ClausesServiceActivity;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class CloudViewTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer appServer;
    private ActivityController<MainActivity> main;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed, and the real port is read back with getPort once the server has
        // started.
        appServer = new AppServer(tmp.getRoot(), 0);
        appServer.start();
        System.setProperty("vpai.appserver.host", "127.0.0.1");
        System.setProperty("vpai.appserver.port", String.valueOf(appServer.getPort()));
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
    }

    @After
    public void tearDown() throws Exception {
        main.pause().stop().destroy();
        // Clears the Facebook profile and token a test set, so the next test starts signed out.
        com.facebook.login.LoginManager.getInstance().logOut();
        System.clearProperty("vpai.appserver.host");
        System.clearProperty("vpai.appserver.port");
        appServer.stop();
    }

    /** The cloud page of MainActivity's main view, shown through its tab. */
    private CloudView page() {
        // Clicking the cloud tab brings the page into the pager before its children are searched.
        activity.findViewById(R.id.cloud).performClick();
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager);
        // Takes the first CloudView among the pager's children; no CloudView fails the test.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof CloudView) return (CloudView) pager.getChildAt(i);
        }
        throw new AssertionError("no cloud page");
    }

    /**
     * Reads a TextView's text; the id must belong to a TextView, or the cast fails.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void signsInWithFacebookIsKnownToTheAppServerAndSignsOut() throws Exception {
        Profile.setCurrentProfile(new Profile("1234", "Ann", null, "Lee", "Ann Lee", null));
        // The token expires 3600 * 1000 ms, one hour, from now, so the app sees it as valid.
        AccessToken.setCurrentAccessToken(new AccessToken("token", "1234", Arrays.asList("public_profile"),
                new Date(System.currentTimeMillis() + 3600 * 1000L)));
        CloudView page = page();
        // With a current profile and token already set, the Facebook button signs in to the app
        // server.
        page.findViewById(R.id.login_fb).performClick();
        // Polls up to 100 times with 50 ms sleeps, about 5 s, until the status reads online.
        for (int i = 0; i < 100 && !activity.getString(R.string.cloud_online).equals(text(page, R.id.txtview_user_status)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(activity.getString(R.string.cloud_online), text(page, R.id.txtview_user_status));
        assertEquals("Ann Lee", text(page, R.id.txt_cloud_live_login_fb));
        assertEquals(View.GONE, page.findViewById(R.id.view_login_list).getVisibility());
        String uid = CloudConfig.curUser().userid;
        assertFalse(uid.isEmpty());
        // The user id the app keeps after sign-in is the one the server lists as online.
        assertTrue(appServer.onlineUsers().contains(uid));

        page.findViewById(R.id.view_cloud_live_login_fb).performClick();
        // Signing out asks for confirmation; the positive button logs out and clears the profile.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Profile.getCurrentProfile());
        assertEquals(activity.getString(R.string.livestream_login_fb), text(page, R.id.txt_cloud_live_login_fb));
        // the page as the app shows it when it comes back
        activity = main.recreate().get();
        CloudView again = page();
        assertEquals(View.VISIBLE, again.findViewById(R.id.view_login_list).getVisibility());
        assertEquals(activity.getString(R.string.cloud_offline), text(again, R.id.txtview_user_status));
    }

    @Test
    public void aboutAndFaqOpenFromThePage() {
        CloudView page = page();
        page.findViewById(R.id.about_view).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.faq_view).performClick();
        assertEquals(FaqActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void termsOfServiceOpenFromAboutInThePhonesLanguage() {
        page().findViewById(R.id.about_view).performClick();
        Activity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        about.findViewById(R.id.txt_about_service).performClick();
        Intent terms = shadowOf(about).getNextStartedActivity();
        assertEquals(ClausesServiceActivity.class.getName(), terms.getComponent().getClassName());
        // Each pair is a locale qualifier and the suffix of the terms file expected for it; zh-rHK
        // maps to tw, not zh.
        String[][] cases = {{"en-rUS", "en"}, {"zh-rCN", "zh"}, {"zh-rHK", "tw"}};
        for (String[] c : cases) {
            // Set before each build, so the new activity reads the changed locale.
            RuntimeEnvironment.setQualifiers(c[0]);
            Activity clauses = Robolectric.buildActivity(ClausesServiceActivity.class, terms).setup().get();
            assertEquals("file:///android_res/raw/clause_" + c[1] + ".txt",
                    shadowOf((WebView) clauses.findViewById(R.id.web_service)).getLastLoadedUrl());
        }
    }
}
