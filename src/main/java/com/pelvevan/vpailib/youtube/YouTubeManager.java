package com.pelvevan.vpailib.youtube;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.DateTime;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.CdnSettings;
import com.google.api.services.youtube.model.IngestionInfo;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastContentDetails;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveBroadcastSnippet;
import com.google.api.services.youtube.model.LiveBroadcastStatus;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.LiveStreamSnippet;
import com.google.api.services.youtube.model.MonitorStreamInfo;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoContentDetails;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;
import com.pelvevan.vpailib.vpaiinterface.EventData;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApiCallback;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Singleton wrapping the YouTube Data API: account selection, live broadcasts and video upload.
 */
public class YouTubeManager {

    private static Context context;
    private static YouTubeManager instance;

    private static String videoMimeType = "video/*";

    private final static String[] SCOPES = {"profile", "https://www.googleapis.com/auth/youtube",
            "https://www.googleapis.com/auth/youtube.upload"};
    /**
     * Activities match these codes in onActivityResult to route the picker and consent results
     * back here.
     */
    public static int REQUEST_ACCOUNT_PICKER = 0x100;
    public static int REQUEST_AUTHORIZATION = 0x101;
    private HttpTransport httpTransport;
    private JsonFactory jsonFactory;
    private GoogleAccountCredential credential;
    private YouTube youTube;

    private YouTubeManager(){
        httpTransport = AndroidHttp.newCompatibleTransport();
        jsonFactory = new JacksonFactory();
        // Reads the static context, so the credential depends on setContext having already run.
        credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList(SCOPES));
        // The credential retries token requests with exponential back-off instead of failing on
        // the first I/O error.
        credential.setBackOff(new ExponentialBackOff());
        youTube = new YouTube.Builder(httpTransport, jsonFactory, credential)
                .setApplicationName("VpaiLive")
                .build();
    }

    /**
     * Only the first non-null context is kept and later calls are ignored. It must be set before
     * the first getInstance, because the constructor builds the credential from it.
     */
    public static void setContext(Context ctx){
        if(context == null) context = ctx;
    }

    /**
     * Lazily creates the single instance. Its credential and client are fixed at that moment and
     * never rebuilt.
     */
    public static synchronized YouTubeManager getInstance(){
        if(instance == null) instance = new YouTubeManager();
        return instance;
    }

    /**
     * Launches the account picker.
     * @param activity activity that receives the result with REQUEST_ACCOUNT_PICKER
     * @return true if the picker was started
     */
    public boolean tryPickAccount(Activity activity){
        boolean isSuccess = false;
        if(credential != null){
            try {
                // Any exception from starting the picker, such as no activity handling the intent,
                // is swallowed and reported as false.
                activity.startActivityForResult(credential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);
                isSuccess = true;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return  isSuccess;
    }

    /**
     * Create a public event with the given title, starting 5 seconds from now, and bind a new stream to it.
     *
     * @param youTube           The YouTube object used to make the API request.
     */
    public static void createEvent(YouTube youTube, String desc, String title) {
        // This format is used only for the log line; the API receives a DateTime built from the
        // same Date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        // Get a date that is 5 seconds in the future.
        long startTimeMillis = System.currentTimeMillis() + 5000;
        Date currentDate = new Date();
        currentDate.setTime(startTimeMillis);
        Log.i("LibYouTubeApi", String.format("Creating event: name='%s', description='%s', date='%s'.",
                title, desc, dateFormat.format(currentDate)));

        // The order is fixed: binding needs the ids returned by both inserts. If the stream insert
        // or the bind fails, the broadcast already inserted stays on the channel without a stream,
        // and nothing here removes it.
        try {
            // We need to create a broadcast, stream and then bind them.

            // Create a snippet with the title and start time for the broadcast.
            LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
            broadcastSnippet.setTitle(title);
            broadcastSnippet.setScheduledStartTime(new DateTime(currentDate));

            LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
            MonitorStreamInfo monitorStreamInfo = new MonitorStreamInfo();
            monitorStreamInfo.setEnableMonitorStream(false);
            contentDetails.setMonitorStream(monitorStreamInfo);
            // Both broadcasts and uploads are marked as 360-degree projection.
            contentDetails.setProjection("360");

            // Set the broadcast to be public.
            LiveBroadcastStatus status = new LiveBroadcastStatus();
            status.setPrivacyStatus("public");

            // Create the API request to insert the broadcast with the title and start time
            // specified.
            LiveBroadcast broadcast = new LiveBroadcast();
            broadcast.setKind("youtube#liveBroadcast");
            broadcast.setSnippet(broadcastSnippet);
            broadcast.setStatus(status);
            broadcast.setContentDetails(contentDetails);

            // Ask the API to insert the broadcast and retrieve its broadcastId.
            YouTube.LiveBroadcasts.Insert liveBroadcastInsert =
                    youTube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast);

            LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();

            // Create a snippet with the video stream's title.
            LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
            streamSnippet.setTitle(title);

            CdnSettings cdnSettings = new CdnSettings();
            // The ingest format is fixed here, while createBroadcast takes it as a parameter.
            cdnSettings.setFormat("240p");
            cdnSettings.setIngestionType("rtmp");

            LiveStream stream = new LiveStream();
            stream.setKind("youtube#liveStream");
            stream.setSnippet(streamSnippet);
            stream.setCdn(cdnSettings);

            // Create an API request to the YouTube API to insert the stream.
            YouTube.LiveStreams.Insert liveStreamInsert =
                    youTube.liveStreams().insert("snippet,cdn", stream);
            LiveStream returnedStream = liveStreamInsert.execute();

            // Bind the broadcast to the live stream.
            YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                    youTube.liveBroadcasts().bind(returnedBroadcast.getId(), "id,contentDetails");
            liveBroadcastBind.setStreamId(returnedStream.getId());
            liveBroadcastBind.execute();

        } catch (GoogleJsonResponseException e) {
            // Failures are only printed. createEvent returns normally either way, so callers
            // cannot tell whether the event was created.
            System.err.println("GoogleJsonResponseException code: " + e.getDetails().getCode()
                    + " : " + e.getDetails().getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            System.err.println("IOException: " + e.getMessage());
            e.printStackTrace();
        } catch (Throwable t) {
            System.err.println("Throwable: " + t.getStackTrace());
            t.printStackTrace();
        }
    }

    /**
     * List upcoming events followed by active events.
     * @param youTube           The YouTube object used to make the API request.
     */
    public static List<EventData> listActiveAndUpcomingEvents(YouTube youTube) throws IOException {
        // Active events are fetched first but placed after the upcoming ones. The result is the
        // upcoming list with the active list appended, which costs two list requests.
        List<EventData> list1 = listEventsByStatus(youTube, "active");
        List<EventData> list2 = listEventsByStatus(youTube, "upcoming");

        list2.addAll(list1);

        return list2;
    }

    /**
     * List events by a specified broadcast status.  The value for the broadcastStatus request
     * parameter must be an "active", "all", "completed" or "upcoming".
     * @param youTube           The YouTube object used to make the API request.
     */
    public static List<EventData> listEventsByStatus(YouTube youTube, String status) throws IOException {
        Log.i("LibYouTubeApi", "Requesting live events " + status);

        YouTube.LiveBroadcasts.List liveBroadcastRequest =
                youTube.liveBroadcasts().list("id,status,snippet,contentDetails");

        // The "broadcastStatus" parameter filters the response set to include only broadcasts
        // with the specified status.
        liveBroadcastRequest.setBroadcastStatus(status);

        LiveBroadcastListResponse returnedBroadcastList = liveBroadcastRequest.execute();

        List<LiveBroadcast> returnedBroadcasts = returnedBroadcastList.getItems();

        List<EventData> eventDatas = new ArrayList<>(returnedBroadcasts.size());
        for (LiveBroadcast broadcast : returnedBroadcasts) {
            EventData eventData = new EventData();
            eventData.setEvent(broadcast);
            // contentDetails is dereferenced without a check, relying on the requested part being
            // present. Each bound stream costs one more request, so N broadcasts can mean N+1
            // calls.
            String streamId = broadcast.getContentDetails().getBoundStreamId();
            // A broadcast with no bound stream keeps no ingestion address.
            if(streamId != null) {
                eventData.setIngestionAddress(getIngestionAddress(youTube, streamId));
            }
            eventDatas.add(eventData);
        }

        return eventDatas;
    }

    /**
     * List events with the given broadcast id.
     * @param youTube           The YouTube object used to make the API request.
     */
    public static List<EventData> getEventsById(YouTube youTube, String id) throws IOException {
        YouTube.LiveBroadcasts.List liveBroadcastRequest =
                youTube.liveBroadcasts().list("id,status,snippet,contentDetails");

        Log.i("LibYouTubeApi", "Requesting events " + id);
        liveBroadcastRequest.setId(id);

        LiveBroadcastListResponse returnedBroadcastList = liveBroadcastRequest.execute();

        List<LiveBroadcast> returnedBroadcasts = returnedBroadcastList.getItems();

        List<EventData> eventDatas = new ArrayList<>(returnedBroadcasts.size());
        for (LiveBroadcast broadcast : returnedBroadcasts) {
            EventData eventData = new EventData();
            eventData.setEvent(broadcast);
            String streamId = broadcast.getContentDetails().getBoundStreamId();
            if(streamId != null) {
                eventData.setIngestionAddress(getIngestionAddress(youTube, streamId));
            }
            eventDatas.add(eventData);
        }

        return eventDatas;
    }

    /**
     * Active events of the given channel.
     */
    public static List<EventData> getLiveEvents(YouTube youTube, String channelId) throws IOException {
        List<EventData> eventDatas = new ArrayList<>();
        for (EventData eventData : listEventsByStatus(youTube, "active")) {
            if (channelId.equals(eventData.getChannelId())) {
                eventDatas.add(eventData);
            }
        }
        return eventDatas;
    }

    /**
     * The static variants act through the client passed in, not the singleton's own client.
     */
    public static void transitionToLive(YouTube youTube, String broadcastId) throws IOException {
        YouTube.LiveBroadcasts.Transition liveBroadcastTransition =
                youTube.liveBroadcasts().transition("live", broadcastId, "status");
        liveBroadcastTransition.execute();
    }

    public static void transitionToComplete(YouTube youTube, String broadcastId) throws IOException {
        YouTube.LiveBroadcasts.Transition liveBroadcastTransition =
                youTube.liveBroadcasts().transition("complete", broadcastId, "status");
        liveBroadcastTransition.execute();
    }

    public static String getIngestionAddress(YouTube youTube, String streamId) throws IOException {
        // Retrieve the stream resource if the authorized account owns the stream
        // ID. Only request the cdn object in the API response.
        YouTube.LiveStreams.List liveStreamRequest = youTube.liveStreams().list("cdn");
        liveStreamRequest.setId(streamId);

        LiveStreamListResponse returnedListResponse = liveStreamRequest.execute();
        // Stays empty when the stream id matches no stream the account owns.
        String ingestionAddress = "";
        List<LiveStream> returnedList = returnedListResponse.getItems();
        if (!returnedList.isEmpty()) {
            LiveStream stream = returnedList.get(0);
            IngestionInfo i = stream.getCdn().getIngestionInfo();

            // An ingestion address A and stream name K give "A/K", the full RTMP target for the
            // encoder.
            ingestionAddress = i.getIngestionAddress() + "/" + i.getStreamName();
        }
        return ingestionAddress;
    }

    /**
     * Upload the video to the user's YouTube channel.
     */
    public void uploadVideo(String videoName, InputStream fileInputStream, long fileSize
            , YouTubeApiCallback callback, MediaHttpUploaderProgressListener listener) {
        Log.d("LibYouTubeApi", "uploadVideo title:" + videoName + ", fileInputStream:" + fileInputStream +
                ", fileSize:" + fileSize + ", listener:" + listener);
        // This stays null unless execute returns, so any caught failure reports null.
        String videoId = null;
        try {
            Video video = new Video();
            VideoStatus status = new VideoStatus();
            status.setPrivacyStatus("public");
            video.setStatus(status);

            VideoSnippet snippet = new VideoSnippet();
            snippet.setTitle(videoName);
            snippet.setDescription(videoName);
            List<String> tags = new ArrayList<String>();
            tags.add("VPai");
            tags.add("720VPai");
            tags.add("Panoroma");
            tags.add("VR");
            tags.add("Camera");
            snippet.setTags(tags);
            video.setSnippet(snippet);

            VideoContentDetails contentDetail = new VideoContentDetails();
            contentDetail.setProjection("360");
            video.setContentDetails(contentDetail);


            // The caller's stream is wrapped but never closed here; closing it stays with the
            // caller.
            InputStreamContent mediaContent =
                    new InputStreamContent(videoMimeType, new BufferedInputStream(fileInputStream));
            // The declared length lets the uploader compute progress and announce the total size.
            // It should equal the number of bytes the stream actually yields.
            mediaContent.setLength(fileSize);


            YouTube.Videos.Insert videoInsert = null;
            videoInsert = youTube.videos()
                    .insert("status,snippet,contentDetails", video, mediaContent);

            MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
            // With direct upload off, the uploader uses the resumable protocol. It sends the media
            // in chunks and reports progress to the listener as it goes.
            uploader.setDirectUploadEnabled(false);
            uploader.setProgressListener(listener);

            // This blocks until the whole file is sent, so uploadVideo must run off the main
            // thread, as must every other method here that executes a request.
            Video returnedVideo = videoInsert.execute();

            Log.d("LibYouTubeApi", "Video upload completed");
            videoId = returnedVideo.getId();
            Log.d("LibYouTubeApi", String.format("videoId = [%s]", videoId));

        } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
            // Both auth exceptions are subclasses of IOException, so they must be caught before
            // the general IOException handler. With the order swapped, the code does not compile.
            Log.e("LibYouTubeApi", "GooglePlayServicesAvailabilityIOException", availabilityException);
        } catch (UserRecoverableAuthIOException userRecoverableException) {
            Log.i("LibYouTubeApi", String.format("UserRecoverableAuthIOException: %s",userRecoverableException.getMessage()));
            if(callback != null){
                callback.onUserRecoverableAuthIOException(userRecoverableException);
            }
            return;
        } catch (IOException e) {
            Log.e("LibYouTubeApi", "IOException", e);
        }
        // This also runs after the other caught failures, so the callback gets onGotUploadVideoId,
        // with null when the upload did not finish. A recoverable auth failure gets only the auth
        // callback. Unchecked exceptions skip this call and reach the caller.
        if(callback != null){
            callback.onGotUploadVideoId(videoId);
        }
    }

    public static boolean hasGooglePlayServices(Context context){
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int availableCode = api.isGooglePlayServicesAvailable(context);
        Log.d("LibYouTubeApi", "hasGoogleService available=" + availableCode);
        boolean isAvailable = false;
        // An update-required result also counts as available; every other code returns false.
        if (availableCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || availableCode == ConnectionResult.SUCCESS) {
            isAvailable = true;
        }
        return isAvailable;
    }

    public String getAccountName(){
        String accountName = null;
        if(credential != null) {
            accountName = credential.getSelectedAccountName();
        }
        // Falls back to the persisted name when the credential has none. The result, even null, is
        // then written back into the credential, so this getter also changes state.
        if(accountName == null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            accountName = sharedPreferences.getString("KEY_ACCOUNT_NAME", null);

        }
        if(credential != null) {
            credential.setSelectedAccountName(accountName);
        }
        return accountName;
    }

    public String getAccountUsername(){
        String accountName = getAccountName();
        // Requires at least one character before the first '@'. For example, "abc@d" gives "abc",
        // while "@d" or a name with no '@' gives null.
        if(accountName != null && accountName.indexOf("@")> 0) {
            accountName = accountName.substring(0, accountName.indexOf("@"));
        } else {
            accountName = null;
        }
        return accountName;
    }

    public void pickAccount(Activity activity) {
        if(credential != null){
            // Unlike tryPickAccount, exceptions from starting the picker propagate to the caller.
            activity.startActivityForResult(credential.newChooseAccountIntent(),
                    REQUEST_ACCOUNT_PICKER);
        }
    }

    public void setAccountName(String accountName){
        if(credential != null){
            credential.setSelectedAccountName(accountName);
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates memory at once and writes to disk asynchronously.
        preference.edit().putString("KEY_ACCOUNT_NAME", accountName)
                .apply();
    }

    public void clearAccountName(){
        if(credential != null){
            credential.setSelectedAccountName(null);
        }
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
        // Putting null under a key is equivalent to removing that key.
        preference.edit().putString("KEY_ACCOUNT_NAME", null)
                .apply();
    }

    /**
     * Create an event with the given title, privacy status and start time, and bind a new stream to it.
     *
     * @param videoSize video size code
     * @param privacyStatus privacy status of the event
     * @param eventStartMillis in millisecond
     * @return id of the created broadcast
     */
    public String createBroadcast(String eventTitle, String videoSize, String privacyStatus, long eventStartMillis)
            throws IOException, GoogleJsonResponseException{
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        Date currentDate = new Date();
        // eventStartMillis is epoch milliseconds. The DateTime built from it is sent as an
        // absolute instant, independent of the device time zone.
        currentDate.setTime(eventStartMillis);

        // We need to create a broadcast, stream and then bind them.

        // Create a snippet with the title and start time for the broadcast.
        LiveBroadcastSnippet broadcastSnippet = new LiveBroadcastSnippet();
        broadcastSnippet.setTitle(eventTitle);
        broadcastSnippet.setScheduledStartTime(new DateTime(currentDate));

        LiveBroadcastContentDetails contentDetails = new LiveBroadcastContentDetails();
        MonitorStreamInfo monitorStreamInfo = new MonitorStreamInfo();
        monitorStreamInfo.setEnableMonitorStream(false);
        contentDetails.setMonitorStream(monitorStreamInfo);
        contentDetails.setProjection("360");

        // Set the privacy status of the broadcast.
        LiveBroadcastStatus status = new LiveBroadcastStatus();
        status.setPrivacyStatus(privacyStatus);

        // Create the API request to insert the broadcast with the title and start time
        // specified.
        LiveBroadcast broadcast = new LiveBroadcast();
        broadcast.setKind("youtube#liveBroadcast");
        broadcast.setSnippet(broadcastSnippet);
        broadcast.setStatus(status);
        broadcast.setContentDetails(contentDetails);

        // Ask the API to insert the broadcast and retrieve its broadcastId.
        YouTube.LiveBroadcasts.Insert liveBroadcastInsert =
                youTube.liveBroadcasts().insert("snippet,status,contentDetails", broadcast);

        // Exceptions propagate. A failure after this insert leaves the new broadcast on the
        // channel without a bound stream.
        LiveBroadcast returnedBroadcast = liveBroadcastInsert.execute();

        // Create a snippet with the video stream's title.
        LiveStreamSnippet streamSnippet = new LiveStreamSnippet();
        streamSnippet.setTitle(eventTitle);

        CdnSettings cdnSettings = new CdnSettings();
        // videoSize is passed through as the CDN ingest format code without any check here.
        cdnSettings.setFormat(videoSize);
        cdnSettings.setIngestionType("rtmp");

        LiveStream stream = new LiveStream();
        stream.setKind("youtube#liveStream");
        stream.setSnippet(streamSnippet);
        stream.setCdn(cdnSettings);

        // Create an API request to the YouTube API to insert the stream.
        YouTube.LiveStreams.Insert liveStreamInsert =
                youTube.liveStreams().insert("snippet,cdn", stream);
        LiveStream returnedStream = liveStreamInsert.execute();

        // Bind the broadcast to the live stream.
        YouTube.LiveBroadcasts.Bind liveBroadcastBind =
                youTube.liveBroadcasts().bind(returnedBroadcast.getId(), "id,contentDetails");
        liveBroadcastBind.setStreamId(returnedStream.getId());
        liveBroadcastBind.execute();
        // Returns the broadcast id; the stream id is not returned and is reachable only through
        // the broadcast's bound stream.
        return returnedBroadcast.getId();
    }

    /**
     * List all events.
     */
    public List<EventData> listAllEvents() throws IOException {
        // "all" returns broadcasts in every lifecycle state, each fetched with its ingestion
        // address.
        return listEventsByStatus("all");
    }

    /**
     * List events by a specified broadcast status.  The value for the broadcastStatus request
     * parameter must be an "active", "all", "completed" or "upcoming".
     */
    public List<EventData> listEventsByStatus(String status) throws IOException {
        Log.i("LibYouTubeApi", "Requesting live events " + status);

        YouTube.LiveBroadcasts.List liveBroadcastRequest =
                youTube.liveBroadcasts().list("id,status,snippet,contentDetails");

        // The "broadcastStatus" parameter filters the response set to include only broadcasts
        // with the specified status.
        liveBroadcastRequest.setBroadcastStatus(status);

        LiveBroadcastListResponse returnedBroadcastList = liveBroadcastRequest.execute();

        List<LiveBroadcast> returnedBroadcasts = returnedBroadcastList.getItems();

        List<EventData> eventDatas = new ArrayList<>(returnedBroadcasts.size());
        for (LiveBroadcast broadcast : returnedBroadcasts) {
            LiveBroadcastSnippet snippet = broadcast.getSnippet();
            if(snippet != null) {
                // getStatus() is dereferenced in both branches, relying on the status part having
                // been requested.
                Log.d("LibYouTubeApi", "id: " + broadcast.getId()
                        + ", status:" + broadcast.getStatus().getLifeCycleStatus()
                        + ", title: " + snippet.getTitle()
                        + ", publish time at " +
                        snippet.getActualStartTime()
                );
            } else {
                Log.d("LibYouTubeApi", "id: " + broadcast.getId()
                        + ", status:" + broadcast.getStatus().getLifeCycleStatus());
            }

            EventData eventData = new EventData();
            eventData.setEvent(broadcast);
            String streamId = broadcast.getContentDetails().getBoundStreamId();
            if(streamId != null) {
                eventData.setIngestionAddress(getIngestionAddress(streamId));
            }
            eventDatas.add(eventData);
        }

        return eventDatas;
    }

    /**
     * List events with the given broadcast id.
     */
    public List<EventData> getEventsById(String id) throws IOException {
        YouTube.LiveBroadcasts.List liveBroadcastRequest =
                youTube.liveBroadcasts().list("id,status,snippet,contentDetails");

        Log.i("LibYouTubeApi", "Requesting events " + id);
        liveBroadcastRequest.setId(id);

        LiveBroadcastListResponse returnedBroadcastList = liveBroadcastRequest.execute();

        List<LiveBroadcast> returnedBroadcasts = returnedBroadcastList.getItems();

        List<EventData> eventDatas = new ArrayList<>(returnedBroadcasts.size());
        for (LiveBroadcast broadcast : returnedBroadcasts) {
            EventData eventData = new EventData();
            eventData.setEvent(broadcast);
            String streamId = broadcast.getContentDetails().getBoundStreamId();
            if(streamId != null) {
                eventData.setIngestionAddress(getIngestionAddress(streamId));
            }
            eventDatas.add(eventData);
        }

        return eventDatas;
    }

    public List<EventData> getLiveEvents(String channelId) throws IOException {
        return getLiveEvents(youTube, channelId);
    }

    public EventData getEventById(String id) throws  IOException{
        List<EventData> list = getEventsById(id);
        EventData data = null;
        // Returns null when no broadcast has this id; otherwise it returns the first match.
        if(list != null && !list.isEmpty()){
            data = list.get(0);
        }
        return data;
    }

    /**
     * Moves the broadcast to live. This only succeeds once its bound stream is receiving data.
     */
    public void goLive(String broadcastId) throws IOException {
        YouTube.LiveBroadcasts.Transition liveBroadcastTransition =
                youTube.liveBroadcasts().transition("live", broadcastId, "status");
        liveBroadcastTransition.execute();
    }

    public void completeBroadcast(String broadcastId) throws IOException {
        YouTube.LiveBroadcasts.Transition liveBroadcastTransition =
                youTube.liveBroadcasts().transition("complete", broadcastId, "status");
        liveBroadcastTransition.execute();
    }

    public String getIngestionAddress(String streamId) throws IOException {
        // Retrieve the stream resource if the authorized account owns the stream
        // ID. Only request the cdn object in the API response.
        YouTube.LiveStreams.List liveStreamRequest = youTube.liveStreams().list("cdn");
        liveStreamRequest.setId(streamId);

        LiveStreamListResponse returnedListResponse = liveStreamRequest.execute();
        String ingestionAddress = "";
        List<LiveStream> returnedList = returnedListResponse.getItems();
        if (!returnedList.isEmpty()) {
            LiveStream stream = returnedList.get(0);
            IngestionInfo i = stream.getCdn().getIngestionInfo();

            ingestionAddress = i.getIngestionAddress() + "/" + i.getStreamName();
        }
        return ingestionAddress;
    }
}
