/*
 * Drives a media device over a WebSocket by sending JSON commands and turning its JSON and binary
 * replies into listener calls. Each public control method only packs its arguments into a Message
 * for WebSocketHandler, which runs on a dedicated HandlerThread. There the handler stamps the
 * command with the next cookie, registers any OnWebsocketMessageCallback under that cookie, builds
 * the JSON and sends it. Text replies are parsed on the library's thread: a callback stored under
 * the reply's cookie is posted to the main thread, then the cmd field is dispatched to
 * MyWebSocketListener. Binary frames carry a JSON header followed by payload bytes, which go to
 * onVideoDataCallback.
 */
package com.pelvevan.vpai.websocket;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaWebSocketClient extends WebSocketClient implements MyWebSockeController{
	private static final String TAG = "Vpai_MyWebSocketClient";

    /**
     * Sent as the cmd for any unhandled what code, and used as the stream id when stopLiveStream
     * gets null.
     */
    private static final String NULL_CMD = "null";
    private static final String START_PREVIEW = "startPrv";
    private static final String STOP_PREVIEW = "stopPrv";
    private static final String START_RECORD = "startRec";
    private static final String STOP_RECORD = "stopRec";
    private static final String TAKE_PICTURE = "takePic";
    private static final String SEEK = "seek";
    private static final String VIDEO_INFO = "videoInfo";
    private static final String AUDIO_ON = "audio";
    private static final String TOGGLE_RECORD="toggleRec";
    private static final String SET_RESOLUTION = "setResolution";
    public static final String START_LIVESTREAM = "startLivestream";
    public static final String STOP_LIVESTREAM = "stopLivestream";
    public static final String GET_LIVESTREAM_STATUS = "getLivestreamStatus";
    public static final String LIVESTREAM_STATUS = "livestreamstatus";
    public static final String SET_LOCATION_INFORMATION = "setLocation";
    public static final String KEY_LIVESTREAM_STREAMID = "KEY_LIVESTREAM_STREAMID";
    public static final String TOAST_CMD = "toastcommand";
    public static final String TAKING_PICTURE = "takingPic";

    //For GPS info sending
    public static final String KEY_LOCATION_LATITUDE = "latitude";
    public static final String KEY_LOCATION_LONGITUDE = "longitude";
    
    /**
     * what codes for WebSocketHandler; each maps to one cmd string in handleMessage, except
     * MSG_START_CONNECT, which calls connect() instead of sending.
     */
    private static final int MSG_START_PREVIEW_MSG = 0;
    private static final int MSG_STOP_PREVIEW_MSG = 1;
    private static final int MSG_START_RECORD_MSG = 2;
    private static final int MSG_STOP_RECORD_MSG = 3;
    private static final int MSG_TAKE_PICTURE_MSG = 4;
    private static final int MSG_SEEK_MSG = 5;
    private static final int MSG_VIDEO_INFO_MSG = 6;
    private static final int MSG_AUDIO_MSG = 7;
    private static final int MSG_TOGGLE_RECORD_MSG = 8;
    private static final int MSG_START_CONNECT = 10;
    private static final int MSG_SET_RESOLUTION = 11;
    private static final int MSG_START_LIVESTREAM = 12;
    private static final int MSG_STOP_LIVESTREAM = 13;
    private static final int MSG_GET_LIVESTREAM_STATUS = 14;
    private static final int MSG_SET_LOCATION_INFORMATION = 15;

    
    /**
     * Reported when a takePic reply has no flag field; the parser's default of -1 equals this
     * value.
     */
    public static final int TAKEPIC_FLAG_NONE = -1;
    public static final int TAKEPIC_FLAG_NO_SDCARD = 1;
    
    public static final int LIVESTREAM_STATUS_READY = 0;
    public static final int LIVESTREAM_STATUS_STARTED = 1;
    public static final int LIVESTREAM_STATUS_STOPED = 2;
    
    /**
     * Result codes; the controller methods here always return MR_NO_ERROR because they only queue
     * work, and device results arrive later as ret values.
     */
    public static final int MR_NO_ERROR = 0;
    public static final int MR_STORAGE_ERROR = -1;
    public static final int MR_ALREADY_START = -2;
    public static final int MR_NOT_START = -3;
    
    public static final int MR_VIDEO_SOURCE_ERROR = -10;
    public static final int MR_VIDEO_ENCODER_ERROR = -11;
    public static final int MR_AUDIO_SOURCE_ERROR = -12;
    public static final int MR_AUDIO_ENCODER_ERROR = -13;
    public static final int MR_FFMPEG_ERROR = -20;
    public static final int MR_UNKOWN_ERROR = -100;
    
    private MyWebSocketListener mWebSocketListener = null;
    private HandlerThread mWorkThread = null;
    private WebSocketHandler mWebSocketHandler = null;
    /**
     * Read and incremented only by getCookie on the work thread, so each outgoing message gets a
     * distinct value starting at 0.
     */
    private int mCookie = 0;
    /**
     * Bound to the main looper so OnWebsocketMessageCallback results run on the UI thread.
     */
    private Handler mUiHandler;
    
    /**
     * Public frame counters, incremented per binary frame by parseBinaryMessgae according to the
     * header's audio field.
     */
    public int mVideoFrames = 0;
    public int mAudioFrames = 0;
    
    public static final String KEY_ONWEBSOCKETMESSAGE_CALLBACK = "key_mOnWebsocketMessageCallbackList";
    public static interface OnWebsocketMessageCallback{
    	public void onMessageResult(final String result);
    }
    /**
     * Maps a command's cookie to the callback waiting for its reply; filled on the work thread and
     * emptied on the main thread, both under a lock on the map.
     */
    private HashMap<Integer, OnWebsocketMessageCallback> mOnWebsocketMessageCallbackList
    	= new HashMap<Integer, OnWebsocketMessageCallback>() ;
    
    
    /**
     * Creates and starts the work thread before the handler so its looper exists, then queues
     * MSG_START_CONNECT, so connect() runs on that thread ahead of any command queued later.
     */
    public MediaWebSocketClient(URI serverUri, MyWebSocketListener ml) {
        super(serverUri);
        mWebSocketListener = ml;
        mWorkThread = new HandlerThread("MediaWebSocketClient");
        mWorkThread.start();
        mWebSocketHandler = new WebSocketHandler(mWorkThread.getLooper(), this);
        mUiHandler = new Handler(Looper.getMainLooper());
        Log.d(TAG, "MediaWebSocketClient connect to :" + serverUri.toString());
        
        // This first message takes cookie 0, so the first real command carries cookie 1.
        Message msg = mWebSocketHandler.obtainMessage(MSG_START_CONNECT);
        mWebSocketHandler.sendMessage(msg);
        
        mVideoFrames = 0;
        mAudioFrames = 0;
    }

    /**
     * Called on the library's connection thread; the listener is optional, so each callback checks
     * for null.
     */
    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(TAG, "onOpen");
        
        if (mWebSocketListener != null) {
            mWebSocketListener.onWebSocketConnectted();
        }
    }

    @Override
    public void onMessage(final String message) {
		Log.d(TAG, "onMessage:" + message);        
        parseTextMessgae(message);

    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        parseBinaryMessgae(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose");
        if (mWebSocketListener != null) {
            mWebSocketListener.onWebSocketDisconnected();
        }
    }

    @Override
    public void onError(Exception ex) {
        Log.e(TAG, "WebSocket onError: " + ex);
        
        if (mWebSocketListener != null) {
            mWebSocketListener.onWebSocketError();
        }
    }

	/**
	 * Like the other controller methods, this only queues a message; the device's answer comes
	 * back through parseTextMessgae.
	 */
	@Override
	public int toggleRecord(){
        Message msg = mWebSocketHandler.obtainMessage(MSG_TOGGLE_RECORD_MSG);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;		
	}
	
    @Override
    public int startRecord() {
        Message msg = mWebSocketHandler.obtainMessage(MSG_START_RECORD_MSG);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }

    @Override
    public int stopRecord() {
        Message msg = mWebSocketHandler.obtainMessage(MSG_STOP_RECORD_MSG);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }

    @Override
    public int startPreview() {
        Message msg = mWebSocketHandler.obtainMessage(MSG_START_PREVIEW_MSG);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }

    @Override
    public int stopPreview() {
        Message msg = mWebSocketHandler.obtainMessage(MSG_STOP_PREVIEW_MSG);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }

    @Override
    public int takePicture() {
        Message msg = mWebSocketHandler.obtainMessage(MSG_TAKE_PICTURE_MSG);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }

    @Override
    public int seek(int start, int mod) {
        // start and mod travel in arg1 and arg2 of the message.
        Message msg = mWebSocketHandler.obtainMessage(MSG_SEEK_MSG, start, mod);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }

    @Override
    public int getVideoInfo() {
        Message msg = mWebSocketHandler.obtainMessage(MSG_VIDEO_INFO_MSG);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }

    @Override
    public int setAudioOn(int on) {
        Message msg = mWebSocketHandler.obtainMessage(MSG_AUDIO_MSG, on, 0);
        mWebSocketHandler.sendMessage(msg);
        return MR_NO_ERROR;
    }
    
    @Override
    public int setResolution(int width, int height) {
    	Message msg = mWebSocketHandler.obtainMessage(MSG_SET_RESOLUTION, width, height);
    	mWebSocketHandler.sendMessage(msg);
    	return MR_NO_ERROR;
    }
    
    @Override
    public int startLiveStream(String streamurl, String streamid, int width, int height
    , String title, long publishtime, OnWebsocketMessageCallback cb){
    	// Stream settings go in the bundle and the callback in msg.obj; the handler registers cb
    	// under this command's cookie so the reply carrying the same cookie reaches it.
    	Message msg = mWebSocketHandler.obtainMessage(MSG_START_LIVESTREAM);
    	Bundle bundle = new Bundle();
    	bundle.putString("streamurl", streamurl);
    	bundle.putString("streamid", streamid);
    	bundle.putInt("width", width);
    	bundle.putInt("height", height);
    	bundle.putString("title", title);
    	bundle.putLong("time", publishtime);
    	msg.obj = cb;
    	msg.setData(bundle);
    	mWebSocketHandler.sendMessage(msg);
    	return MR_NO_ERROR;
    }
    
    @Override
    public int stopLiveStream(String streamid, OnWebsocketMessageCallback cb){
    	// Turns a null id into the NULL_CMD string, so the command always carries a stream id.
    	if(streamid==null)
    		streamid = NULL_CMD;
    	
    	// The obj set here is replaced by cb below; the stream id travels in the bundle under
    	// KEY_LIVESTREAM_STREAMID.
    	Message msg = mWebSocketHandler.obtainMessage(
    			MSG_STOP_LIVESTREAM, streamid);

    	Bundle bundle = new Bundle();
    	bundle.putString(KEY_LIVESTREAM_STREAMID, streamid);
    	msg.obj = cb;
    	msg.setData(bundle);
    	mWebSocketHandler.sendMessage(msg);
    	return MR_NO_ERROR;
    }

    @Override
    public int getLiveStreamStatus(OnWebsocketMessageCallback cb){
    	// Only the callback is carried; the bundle stays empty.
    	Message msg = mWebSocketHandler.obtainMessage(MSG_GET_LIVESTREAM_STATUS);

    	Bundle bundle = new Bundle();
    	msg.obj = cb;
    	msg.setData(bundle);
    	mWebSocketHandler.sendMessage(msg);
    	return MR_NO_ERROR;
    }
    
    @Override
    public int updateLocation(double latitude, double longitude){
    	// No callback is registered, so the reply reaches only the listener dispatch.
    	Message msg = mWebSocketHandler.obtainMessage(MSG_SET_LOCATION_INFORMATION);

    	Bundle bundle = new Bundle();
   	    bundle.putDouble(MediaWebSocketClient.KEY_LOCATION_LATITUDE, latitude);
	    bundle.putDouble(MediaWebSocketClient.KEY_LOCATION_LONGITUDE, longitude);
	    
    	msg.setData(bundle);
    	
    	mWebSocketHandler.sendMessage(msg);
    	
    	Log.d(TAG, "updateLocation: latitude " + latitude + ", longitude " + longitude);
    	return MR_NO_ERROR;
    }
    
    /**
     * Post-increment returns the current value and then advances it: 0, 1, 2, and so on.
     */
    private int getCookie(){
        return mCookie++;
    }

    /**
     * Replies go through two steps: first any callback stored for the cookie, then the listener by
     * cmd. Replies to getLivestreamStatus, startLivestream and stopLivestream reach only their
     * callback, because those cmd branches are empty.
     */
    private void parseTextMessgae(final String message){
		Log.i(TAG, "parseTextMessgae :" + message);
        JSONObject jso = null;
        try {
            jso = new JSONObject(message);
        } catch (JSONException e1) {
            Log.w(TAG, "onMessage bad json: message = " + message);
            return;
        }
        try {
        	// A reply without a cookie looks up 0, which belongs to the connect message; that
        	// message never registers a callback, so nothing fires.
        	final int cookie = jso.optInt("cookie", 0);
            final String cmd = jso.optString("cmd", null);
            // A missing ret is reported as MR_STORAGE_ERROR (-1).
            final int ret = jso.optInt("ret", MR_STORAGE_ERROR);
            final OnWebsocketMessageCallback result = mOnWebsocketMessageCallbackList.get(cookie);
            
            if(result != null){
	            // The callback gets the raw reply text on the main thread and is removed after it
	            // runs, so a later reply with the same cookie no longer reaches it.
	            mUiHandler.post(new Runnable() {
	                @Override
	                public void run() {
			        	result.onMessageResult(message);
			        	removeOnWebsocketMessageCallback(cookie);
	                }		            
	            });

            }

            
            // The callback above has already been posted, so callers still get their result even
            // when no listener is set.
            if (mWebSocketListener == null) {
                Log.e(TAG, "Ignore WebSocket Message ! mWebSocketListener == null");
                return;
            }
            if (cmd.equals(START_PREVIEW)) {
                String deviceResolution = jso.optString("detail", null);
                mWebSocketListener.onStartPreviewCallback(ret, deviceResolution);
            } else if (cmd.equals(STOP_PREVIEW)) {
                mWebSocketListener.onStopPreviewCallback(ret);
            } else if (cmd.equals(START_RECORD)) {
                Log.d(TAG, "START_RECORD");
                int recordtime = jso.optInt("recordtime",0);
                String detail = jso.optString("detail", null);
                mWebSocketListener.onStartRecordCallback(ret, recordtime, detail);
            } else if (cmd.equals(STOP_RECORD)) {
                String filename = null;
                if (ret == MR_NO_ERROR) {
                    // getString throws when filename is missing; the catch below then skips
                    // onStopRecordCallback.
                    filename = jso.getString("filename");
                }
                mWebSocketListener.onStopRecordCallback(ret, filename);
            } else if (cmd.equals(TAKE_PICTURE)) {
                String filename = null;
                // Stays -1 (TAKEPIC_FLAG_NONE) unless the picture succeeded.
                int flag = -1;
                if (ret == MR_NO_ERROR) {
                    filename = jso.optString("filename", null);
                    flag = jso.optInt("flag", TAKEPIC_FLAG_NONE);
                }
                mWebSocketListener.onTakePictureCallback(ret, filename, flag);
            } else if (cmd.equals(SEEK)) {
                mWebSocketListener.onSeekCallback(ret);
            } else if (cmd.equals(VIDEO_INFO)) {
                mWebSocketListener.onVideoInfoCallback(ret);
            } else if(cmd.equals(GET_LIVESTREAM_STATUS)){
            	
            }else if(cmd.equals(LIVESTREAM_STATUS)){
            	// A status reply without a status field counts as LIVESTREAM_STATUS_STOPED.
            	int status = jso.optInt("status", LIVESTREAM_STATUS_STOPED);
                mWebSocketListener.onLiveStreamStatusChanged(status);
            } else if(cmd.equals(START_LIVESTREAM) || cmd.equals(STOP_LIVESTREAM)){

            }else if(cmd.equals(TAKING_PICTURE)){
            	if(mWebSocketListener != null)
            		mWebSocketListener.onTakingPicture(jso.optInt("ret", MR_UNKOWN_ERROR));
            }else if(cmd.equals(TOAST_CMD)){
            	if(mWebSocketListener != null)
            		mWebSocketListener.onToastCommand(jso.optInt("ret", MR_UNKOWN_ERROR));
            } else {
                Log.e(TAG, "Ignore WebSocket Message ! unknown command : " + cmd);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each frame is a JSON header such as {"time":5,"audio":0}, followed by one separator byte and
     * then the media payload.
     */
    private void parseBinaryMessgae(final ByteBuffer bytes) {
        ByteBuffer buf = null;

        String message = new String(bytes.array());
        JSONObject jso = null;
        try {
            jso = new JSONObject(message);
            // optInt gives 0 when a field is missing, so a frame with no audio field counts as
            // video.
            int time = jso.optInt("time");
            int audio = jso.optInt("audio");
            
            if(audio==1)
            	mAudioFrames++;
            else
            	mVideoFrames++;
            
            // Rewinds first so the copy covers the whole frame from index 0 to the limit, whatever
            // the buffer's position was.
            bytes.position(0);
            byte[] data = new byte[bytes.remaining()];
            bytes.get(data);
            
            // Find the end of the leading JSON header by matching braces; the payload follows it
            int i = 0;
            int count = 0;
            int count2 = 0;
            // Stops at the brace that balances the first '{'. In {"time":5,"audio":0} that is
            // index 19. If the braces never balance, i ends at data.length. Braces inside string
            // values are counted too.
            for (i = 0; i < data.length; i++) {
                if (data[i] == '{') {
                    count++;
                }
                if (data[i] == '}') {
                    count2++;
                }
                if ((count != 0) && (count == count2)) {
                    break;
                }
            }

            // With i at 19, the payload starts at 21; a frame with no balanced header, or one that
            // ends at the header, is dropped here.
            if (i + 2 > data.length) {
                Log.w(TAG, "onMessage truncated frame: length = " + data.length);
                return;
            }

            // Shares data without copying: position i + 2, limit data.length. For a 100-byte frame
            // with i = 19 that leaves 79 payload bytes.
            buf = ByteBuffer.wrap(data, i + 2, data.length - i - 2);

            if (mWebSocketListener != null) {
                mWebSocketListener.onVideoDataCallback(buf, MR_NO_ERROR, audio, time);
            }

        } catch (JSONException e) {
            Log.w(TAG, "onMessage bad json: message = " + message);
        }
    }
    
    
    /**
     * close() starts the closing handshake; the listener learns of the end through onClose.
     */
    @Override
    public int disconnect() {
        close();
        return MR_NO_ERROR;
    }
        
    
    /**
     * The lock guards the map because entries are added on the work thread and removed on the main
     * thread.
     */
    private void addOnWebsocketMessageCallback(final int cookie, final OnWebsocketMessageCallback cb){
    	synchronized(mOnWebsocketMessageCallbackList){
    		mOnWebsocketMessageCallbackList.put(cookie, cb);
    	}
    }
        
    private void removeOnWebsocketMessageCallback(int cookie){
    	synchronized(mOnWebsocketMessageCallbackList){
    		mOnWebsocketMessageCallbackList.remove(cookie);
    	}
    }
    
    /**
     * Runs on the work thread, so cookie numbering, callback registration, connect() and every
     * send happen in queue order on one thread.
     */
    class WebSocketHandler extends Handler {

        private MediaWebSocketClient mClient = null;
        
        public WebSocketHandler(Looper looper, MediaWebSocketClient client) {
            super(looper);
            mClient = client;
        }

        @Override
        public void handleMessage(Message msg) {
            // getData() creates an empty Bundle when none was set, so the null checks below always
            // pass.
            Bundle bundle = msg.getData();
            
            JSONObject jso = new JSONObject();

            try {
                // A cookie is taken for every message, including MSG_START_CONNECT, which returns
                // before sending.
                int cookie = mClient.getCookie();
                jso.put("cookie", cookie);
                
                
                // Registration happens before the send, so the callback is already in the map when
                // a fast reply arrives.
                if(msg.obj != null && msg.obj instanceof OnWebsocketMessageCallback){
                	
                	addOnWebsocketMessageCallback(cookie, (OnWebsocketMessageCallback)msg.obj);

                }                              
                
                switch (msg.what) {
                    case MSG_START_PREVIEW_MSG:
                        jso.put("cmd", START_PREVIEW);               
                        break;
                    case MSG_STOP_PREVIEW_MSG:
                        jso.put("cmd", STOP_PREVIEW);
                        break;
                    case MSG_START_RECORD_MSG:
                        jso.put("cmd", START_RECORD);
                        break;
                    case MSG_STOP_RECORD_MSG:
                        jso.put("cmd", STOP_RECORD);
                        break;
                    case MSG_TAKE_PICTURE_MSG:
                        jso.put("cmd", TAKE_PICTURE);
                        break;
                    case MSG_SEEK_MSG:
                        jso.put("cmd", SEEK);
                        break;
                    case MSG_VIDEO_INFO_MSG:
                        jso.put("cmd", VIDEO_INFO);
                        break;
                    case MSG_AUDIO_MSG:
                        jso.put("cmd", AUDIO_ON);
                        jso.put("audio", msg.arg1);
                        break;
                    case MSG_TOGGLE_RECORD_MSG:
                    	jso.put("cmd", TOGGLE_RECORD);
                    	break;
                    case MSG_SET_RESOLUTION:
                    	jso.put("cmd", SET_RESOLUTION);
                    	jso.put("width", msg.arg1);
                    	jso.put("height", msg.arg2);
                    	break;
                    // Returns early: nothing is sent for the connect request.
                    case MSG_START_CONNECT:
                    	connect();
                    	return;
                    case MSG_START_LIVESTREAM:
                    	if(bundle != null){
 	                    	String streamurl = bundle.getString("streamurl");
	                    	int width = bundle.getInt("width", 0);
	                    	int height = bundle.getInt("height", 0);
	                    	String streamid = bundle.getString("streamid", null);
	                    	String title = bundle.getString("title",null);
	                    	long publishtime = bundle.getLong("time", 0);
                    		
	                    	jso.put("cmd", START_LIVESTREAM);
                    		jso.put("streamurl", streamurl);                   		
                    		jso.put("streamid", streamid);
                    		jso.put("width", width);
                    		jso.put("height", height);
                    		jso.put("title", title);
                    		// publishtime is sent as a decimal string, not a number.
                    		jso.put("publishtime", publishtime + "");
                    	}
                    	break;
                    case MSG_STOP_LIVESTREAM:
                    	jso.put("cmd", STOP_LIVESTREAM);
                    	jso.put("streamid", (String) bundle.get(KEY_LIVESTREAM_STREAMID));
                    	break;
                    case MSG_GET_LIVESTREAM_STATUS:
                    	jso.put("cmd", GET_LIVESTREAM_STATUS);
                    	
                    	break;
                    case MSG_SET_LOCATION_INFORMATION:
                    	Log.d(TAG, "bundle:" + bundle);
                    	if(bundle != null){
                    		jso.put("cmd", SET_LOCATION_INFORMATION);
                    		     
                    		jso.put(KEY_LOCATION_LATITUDE, bundle.getDouble(KEY_LOCATION_LATITUDE));
                    		jso.put(KEY_LOCATION_LONGITUDE, bundle.getDouble(KEY_LOCATION_LONGITUDE));

                    	}
                    	break;
                    // Keeps the cookie, so an unknown what still sends a message with cmd set to
                    // NULL_CMD.
                    default:                       
                        jso.put("cmd", NULL_CMD);
                        break;
                }
            } catch (JSONException e) {
                // A JSON build failure drops the whole command.
                e.printStackTrace();
                return;
            }

            Log.d(TAG, "SendMessage to Device : " + jso.toString());
            
            try {
                // Throws WebsocketNotConnectedException when the socket is not open, for example
                // before the handshake finishes; the command is then dropped and not retried.
                send(jso.toString());
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
            }
        }
    }
}
