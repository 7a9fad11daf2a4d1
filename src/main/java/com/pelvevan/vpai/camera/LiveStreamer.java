/*
 * Drives live streaming through the recorder it extends and answers WebSocket commands with JSON.
 * Each command stores its callback under a cookie and then acts: startStreaming starts recording
 * with a MyListener, stopStreaming stops recording, and getLivestreamStatus replies on the main
 * thread. MyListener turns recorder events into replies for the matching cookie. It also moves
 * mStatus from idle through 0 to 1 as recording time grows and reports each change to the
 * StreamerStatusCb. setLiveStreamingInfo supplies the id, title and publish time that every reply
 * carries.
 */
package com.pelvevan.vpai.camera;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelvevan.vpai.websocket.MediaWebSocketClient.OnWebsocketMessageCallback;
import com.pelvevan.vpailib.vpaiinterface.FlexibleRecorder;
import com.pelvevan.vpailib.vpaiinterface.RecorderStatusListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveStreamer extends FlexibleRecorder
{
    private final String TAG = "LiveStreamer";
    /**
     * Compared with the milliseconds from onRecordingTime, as shown below.
     */
    private final int RTMP_LIVE_MESSAGE_DELAY_TIME_MS = 5000;

    public interface StreamerStatusCb {
        // status : 2 = idle, 0 once recording time is reported,
        // 1 after RTMP_LIVE_MESSAGE_DELAY_TIME_MS of recording time
        public void onLiveStreamStatusChanged(int status);
    }

    // Cookies keying the command callbacks.
    private final int MSG_START_LIVESTREAM = 0;
    private final int MSG_STOP_LIVESTREAM = 1;
    private final int MSG_GET_LIVESTREAM_STATUS = 2;

    private String mStreamId = null;
    private String mStreamTitle = null;
    private String mStreamPublishTime = null;
    private int mStatus = 2; // 2 = idle
    private StreamerStatusCb mStatusCallback =null;

    // Command Callback list
    private HashMap<Integer, OnWebsocketMessageCallback> mOnWebsocketMessageCallbackList =
        new HashMap<Integer, OnWebsocketMessageCallback>();

    private class MyListener implements RecorderStatusListener {
        @Override
        public void onStart(int status) {
            Log.d(TAG, "Streamer onStart status = " + status);
            // The recorder's status code becomes the ret field of the startLivestream reply.
            feedbackRecorderInfo(MSG_START_LIVESTREAM, status);
        }

        @Override
        public void onStop(int status) {
            Log.d(TAG, "Streamer onStop status = " + status);
            feedbackRecorderInfo(MSG_STOP_LIVESTREAM, status);
            // The change is reported only when leaving a non-idle state, so a stop that comes
            // before any recording time sends no status callback.
            if (mStatus != 2) {
                mStatus = 2;
                if (mStatusCallback != null) {
                    mStatusCallback.onLiveStreamStatusChanged(mStatus);
                }
            }
        }

        @Override
        public void onRecordingTime(long timeMs) {
            // The first reported recording time leaves the idle state.
            if (mStatus == 2) {
                // If the first report is already past the delay, say 6000 ms, this call moves from
                // 2 to 0 here and from 0 to 1 below, sending two status callbacks.
                mStatus = 0;
                if (mStatusCallback != null) {
                    mStatusCallback.onLiveStreamStatusChanged(mStatus);
                }
            }

            // Once the recording time passes the delay, move on from state 0 to state 1.
            if ((timeMs > RTMP_LIVE_MESSAGE_DELAY_TIME_MS) && (mStatus == 0)) {
                mStatus = 1;
                if (mStatusCallback != null) {
                    mStatusCallback.onLiveStreamStatusChanged(mStatus);
                }
            }
        }
    }

    public LiveStreamer () {
    }

    public void setStreamerStatusCb (StreamerStatusCb listener) {
        mStatusCallback = listener;
    }

    public void startStreaming(OnWebsocketMessageCallback callback) {
        addOnWebsocketMessageCallback(MSG_START_LIVESTREAM, callback);
        // The callback is registered before recording starts, so an onStart that arrives at once
        // still finds it.
        startRecording(new MyListener());

    }

    public void stopStreaming(OnWebsocketMessageCallback callback) {
        addOnWebsocketMessageCallback(MSG_STOP_LIVESTREAM, callback);
        stopRecording();
    }

    public void getLivestreamStatus(OnWebsocketMessageCallback callback){
        addOnWebsocketMessageCallback(MSG_GET_LIVESTREAM_STATUS, callback);
        // Answered on the main thread, as the camera's replies are.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // ret is always 0 for this command, and the current mStatus goes into the status
                // field.
                feedbackRecorderInfo(MSG_GET_LIVESTREAM_STATUS, 0);
            }
        });
    }

    public void setLiveStreamingInfo(String id, String title, String time) {
        mStreamId = id;
        mStreamTitle = title;
        mStreamPublishTime =time;

        Log.d(TAG, "mStreamId:" + mStreamId +",mStreamTitle:" + mStreamTitle+",mStreamPublishTime:" +mStreamPublishTime);
    }

    private void feedbackRecorderInfo(int type, int status) {
        JSONObject jsoRet = new JSONObject();
        try {
            switch(type) {
                case MSG_START_LIVESTREAM: {
                    jsoRet.put("cmd","startLivestream");
                }
                break;
                case MSG_STOP_LIVESTREAM: {
                    jsoRet.put("cmd","stopLivestream");
                }
                break;
                case MSG_GET_LIVESTREAM_STATUS: {
                    jsoRet.put("cmd", "getLivestreamStatus");
                    jsoRet.put("status", mStatus);
                }
                break;
                default:
                    // An unknown type returns before the lookup, so no callback fires.
                    return;
            }

            // JSONObject.put removes a key whose value is null, so before setLiveStreamingInfo the
            // reply has no streamid, title or publishtime.
            jsoRet.put("ret", status);
            jsoRet.put("streamid", mStreamId);
            jsoRet.put("title", mStreamTitle);
            jsoRet.put("publishtime",mStreamPublishTime);
            // Feedback the return result to user if exists the Callback.
            OnWebsocketMessageCallback callback = mOnWebsocketMessageCallbackList.get(type);
            if (callback != null) {
                callback.onMessageResult(jsoRet.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addOnWebsocketMessageCallback(
        int cookie, OnWebsocketMessageCallback callback) {
        synchronized (mOnWebsocketMessageCallbackList) {
            // Each cookie holds one callback, so a second startStreaming replaces the first
            // caller's callback.
            mOnWebsocketMessageCallbackList.put(cookie, callback);
        }
    }

    private void removeOnWebsocketMessageCallback(int cookie) {
        synchronized (mOnWebsocketMessageCallbackList) {
            mOnWebsocketMessageCallbackList.remove(cookie);
        }
    }
}
