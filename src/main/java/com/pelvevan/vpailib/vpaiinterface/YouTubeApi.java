/*
 * Static entry points to YouTube account, live broadcast and upload functions, all delegated to
 * YouTubeManager. Overloads that take a YouTube client call static YouTubeManager helpers. The
 * others go through one YouTubeManager reference that instance() fetches on first use and caches.
 * Login state is the account name stored in that manager: saveGoogleAccount sets it,
 * logoutGoogleAccount clears it and checkLogin reads it.
 */
package com.pelvevan.vpailib.vpaiinterface;

import android.app.Activity;
import android.content.Context;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.services.youtube.YouTube;
import com.pelvevan.vpailib.youtube.YouTubeManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class YouTubeApi {
	public static final String TAG = YouTubeApi.class.getSimpleName();
	
	public static final String PRIVACY_PUBLIC = "public";
	public static final String PRIVACY_PRIVATE = "private";
	public static final String PRIVACY_UNLIST = "unlist";

	public static final String RESOLUTION_240P = "240p";
	public static final String RESOLUTION_360P = "360p";
	public static final String RESOLUTION_480P = "480p";
	public static final String RESOLUTION_720P = "720p";
	public static final String RESOLUTION_1080P = "1080p";
	public static final String RESOLUTION_1440P = "1440p";

	public static final String LIVE_WATCH_URL_PREFIX = "http://www.youtube.com/watch?v=";
	public static final String LIVE_EVENT_URL = "https://www.youtube.com/my_live_events";

	public static final String BROADCAST_ID_KEY = "broadcastId";
	public static final String RTMP_URL_KEY = "rtmpUrl";
	
	public static final int LIVE_SCHEDULED_DATE_OFFSET_MILLIS = 5000; // 5 seconds

	public static int REQUEST_LOGIN_YOUTUBE = 256;
	public static int REQUEST_YOUTUBE_AUTHORIZATION = 257;
	
	/**
	 * Null until the first instance() call, then kept for the life of the process.
	 */
	private static YouTubeManager mInstance = null;
	
	/**
	 * Passes the context to YouTubeManager before any manager work.
	 */
	public static void init(Context pContext) {
		YouTubeManager.setContext(pContext);
	}
	
	/**
	 * The lock makes concurrent first calls fetch the manager once; later calls return the cached
	 * reference.
	 */
	public static synchronized YouTubeManager instance() {
		if (mInstance == null) {
			mInstance = YouTubeManager.getInstance();
		}
		return mInstance;
	}

	public static boolean loginYouTube(Activity pActivity) {
		return YouTubeApi.instance().tryPickAccount(pActivity);
	}

	public static void createLiveEvent(YouTube pYouTube, String broadcastTitle,
			String broadcastDescription) {
		 YouTubeManager.createEvent(pYouTube, broadcastDescription, broadcastTitle);
	}
	
	public static List<EventData> getUpcomingAndActiveEvents(YouTube pYouTube) throws IOException {
		return YouTubeManager.listActiveAndUpcomingEvents(pYouTube);
	}
	
	public static List<EventData> getLiveEvents(YouTube pYouTube, String channelId) throws IOException {
		return YouTubeManager.getLiveEvents(pYouTube, channelId);
	}
	
	public static List<EventData> getBroadcastData(YouTube pYouTube, String broadcastId) throws IOException {
		return YouTubeManager.getEventsById(pYouTube, broadcastId);
	}
	
	public static void startEvent(YouTube pYouTube, String broadcastId) throws IOException {
		YouTubeManager.transitionToLive(pYouTube, broadcastId);
	}
	
	public static void endEvent(YouTube pYouTube, String broadcastId) throws IOException {
		 YouTubeManager.transitionToComplete(pYouTube, broadcastId);
	}

	public static String getIngestionAddress(YouTube pYouTube, String streamId) throws IOException{
		return YouTubeManager.getIngestionAddress(pYouTube, streamId);
	}
	
	/**
	 * The result arrives through pCallback and upload progress through pListener, not as a return
	 * value.
	 */
	public static void uploadVideo(String fileName, InputStream pInputStream, long pLength,
			YouTubeApiCallback pCallback, MediaHttpUploaderProgressListener pListener) {
		YouTubeApi.instance().uploadVideo(fileName, pInputStream, pLength, pCallback, pListener);
	}

	/**
	 * check google service available
	 */
	public static boolean hasGoogleService(Context pContext) {
		return YouTubeManager.hasGooglePlayServices(pContext);
	}
	
	/**
	 * True whenever the manager reports any non-null account name.
	 */
	public static boolean checkLogin() {
		return YouTubeApi.getLoginAccountName() != null;
	}
	
	public static String getLoginAccountName() {
		return YouTubeApi.instance().getAccountName();
	}
	
	public static String getLoginAccountNickname() {
		return YouTubeApi.instance().getAccountUsername();
	}

	public static void showLoginGoogleUi(Activity pActivity) {
		YouTubeApi.instance().pickAccount(pActivity);
	}
	
	public static void saveGoogleAccount(String email) {
		instance().setAccountName(email);
	}
	
	public static void logoutGoogleAccount() {
		instance().clearAccountName();
	}

	/**
	 * UserRecoverableAuthIOException is declared separately so callers can ask the user to grant
	 * access before retrying.
	 */
	public static String createLiveEvent(String broadcastTitle,
			String videoSize, String privacyStatus, long startTime)
					throws UserRecoverableAuthIOException,
					GoogleJsonResponseException, IOException {
		return instance().createBroadcast(broadcastTitle, videoSize, privacyStatus,  startTime);
	}

	/**
	 * Upcoming events come first, then active ones appended to the same list, which must therefore
	 * be modifiable. An event returned by both queries appears twice.
	 */
	public static List<EventData> getUpcomingAndActiveEvents() throws IOException {
		List<EventData> events = instance().listEventsByStatus("upcoming");
		events.addAll(instance().listEventsByStatus("active"));
		return events;
	}
	
	/**
	 * Unlike its siblings this method is not static, so callers need a YouTubeApi object, yet it
	 * still uses the shared manager.
	 */
	public List<EventData> getLiveEvents(String channelId) throws IOException {
		return instance().getLiveEvents(channelId);
	}
	
	/**
	 * Returns every matching event as a list; getLiveBroadcastData below returns a single one.
	 */
	public static List<EventData> getBroadcastData(String broadcastId) throws IOException {
		return instance().getEventsById(broadcastId);
	}
	
	public static EventData getLiveBroadcastData(String broadcastId) throws IOException {
		return instance().getEventById(broadcastId);
	}
	
	/**
	 * Errors from the request reach the caller as IOException.
	 */
	public static void startEvent(String broadcastId) throws IOException {
		instance().goLive(broadcastId);
	}
	
	public static void endEvent(String broadcastId) throws IOException {
		instance().completeBroadcast(broadcastId);
	}
	
	public static String getIngestionAddress(String streamId) throws IOException {
		return instance().getIngestionAddress(streamId);
	}
}
