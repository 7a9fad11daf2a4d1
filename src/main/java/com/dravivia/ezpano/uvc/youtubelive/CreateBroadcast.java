/*
 * Drives one YouTube live broadcast through the YouTube Data API, using two static fields: the
 * client built from the credential and the id of the bound broadcast. createLive inserts a
 * broadcast and an RTMP stream, binds them and returns the push address. startLive and stopLive
 * then act on the stored id and do nothing without it. Every call blocks on the network.
 */
package com.dravivia.ezpano.uvc.youtubelive;

import android.content.Context;

import com.dravivia.ezpano.uvc.tools.AppLog;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;
import com.pelvevan.vpailib.youtube.YouTubeManager;

import java.io.IOException;
import java.util.Date;

/**
 * One YouTube live broadcast at a time: createLive makes a 360 broadcast and its RTMP stream and
 * binds them, startLive takes it live, stopLive completes it. Calls run on worker threads.
 */
public class CreateBroadcast {
	private static final String TAG = "CreateBroadcast";
	/** Set when YouTube answers that the account has no live streaming enabled. */
	public static boolean isNeedLivePermission = false;
	private static YouTube youtube;
	private static String broadcastId;

	/**
	 * Creates the broadcast (resolution "240p".."1080p", privacy "public" or "private") and gives
	 * the RTMP address to push to, or null.
	 */
	public static String createLive(Context context, Credential credential, String title, String resolution,
			String privacy) {
		// These are reset first, so a failed attempt leaves neither an earlier broadcast id for
		// startLive or stopLive nor a stale permission flag.
		isNeedLivePermission = false;
		broadcastId = null;
		try {
			youtube = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), credential)
					.setApplicationName(context.getPackageName()).build();

			LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
			broadcastSnippet.setTitle(title);
			// The scheduled start is the current time plus 5000 ms, five seconds after the call.
			broadcastSnippet.setScheduledStartTime(new DateTime(new Date(System.currentTimeMillis() + 5000)));
			LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
			MonitorStreamInfo monitorStreamInfo = new MonitorStreamInfo();
			// Projection 360 marks the broadcast as spherical, and the monitor stream is switched
			// off.
			monitorStreamInfo.setEnableMonitorStream(false);
			contentDetails.setMonitorStream(monitorStreamInfo);
			contentDetails.setProjection("360");
			LiveBroadcastStatus status = new LiveBroadcastStatus();
			status.setPrivacyStatus(privacy);
			LiveBroadcast broadcast = new LiveBroadcast();
			broadcast.setKind("youtube#liveBroadcast");
			broadcast.setSnippet(broadcastSnippet);
			broadcast.setStatus(status);
			broadcast.setContentDetails(contentDetails);
			LiveBroadcast returnedBroadcast = youtube.liveBroadcasts()
					.insert("snippet,status,contentDetails", broadcast).execute();

			LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
			streamSnippet.setTitle(title);
			CdnSettings cdnSettings = new CdnSettings();
			// The resolution string becomes the stream's CDN format, and RTMP ingestion gives the
			// stream an RTMP ingestion address.
			cdnSettings.setFormat(resolution);
			cdnSettings.setIngestionType("rtmp");
			LiveStream stream = new LiveStream();
			stream.setKind("youtube#liveStream");
			stream.setSnippet(streamSnippet);
			stream.setCdn(cdnSettings);
			LiveStream returnedStream = youtube.liveStreams().insert("snippet,cdn", stream).execute();

			// Binding attaches the stream to the broadcast. The id is stored only after the bind
			// succeeds, so startLive never acts on a broadcast that has no stream.
			YouTube.LiveBroadcasts.Bind bind = youtube.liveBroadcasts().bind(returnedBroadcast.getId(), "id,contentDetails");
			bind.setStreamId(returnedStream.getId());
			bind.execute();
			broadcastId = returnedBroadcast.getId();

			IngestionInfo info = returnedStream.getCdn().getIngestionInfo();
			// The push address joins the ingestion address and the stream name with a slash, so
			// address A and name K give A/K.
			return info.getIngestionAddress() + "/" + info.getStreamName();
		} catch (GoogleJsonResponseException e) {
			GoogleJsonError details = e.getDetails();
			// Every reported reason is checked. liveStreamingNotEnabled sets the flag, which the
			// caller can read after the null return that every failure gives.
			if (details != null && details.getErrors() != null) {
				for (GoogleJsonError.ErrorInfo info : details.getErrors()) {
					if ("liveStreamingNotEnabled".equals(info.getReason())) {
						isNeedLivePermission = true;
					}
				}
			}
			AppLog.e(TAG, "createLive: " + e.getMessage());
		} catch (Exception e) {
			AppLog.e(TAG, "createLive: " + e);
		}
		return null;
	}

	/** Takes the created broadcast live; gives its watch address, or null. */
	public static String startLive() {
		// Without a client and a broadcast from a successful createLive, there is nothing to
		// start.
		if (youtube == null || broadcastId == null) {
			return null;
		}
		try {
			YouTubeManager.transitionToLive(youtube, broadcastId);
			// The watch address is the library's prefix followed by the broadcast id.
			return YouTubeApi.LIVE_WATCH_URL_PREFIX + broadcastId;
		} catch (Exception e) {
			AppLog.e(TAG, "startLive: " + e);
			return null;
		}
	}

	/** Completes the broadcast. */
	public static void stopLive() throws IOException {
		if (youtube == null || broadcastId == null) {
			return;
		}
		// The id is cleared before the transition, so a second stopLive returns at once even if
		// this one throws.
		String id = broadcastId;
		broadcastId = null;
		YouTubeManager.transitionToComplete(youtube, id);
	}
}
