/*
 * Holds a LiveStreamInfo title-and-description pair and a LiveStreamCallback with creating,
 * created and error steps, next to YouTube and Facebook build methods that take no arguments.
 */
package com.pelvevan.vpai.camera;

import android.os.Handler;

public class LiveStreamHelper {
    static public class LiveStreamInfo {
        public String title;
        public String description;
    }
    public interface LiveStreamCallback {
        public void onLiveStreamCreating();
        public void onLiveStreamCreated();
        public void onLiveStreamError();
    }

    private Handler mUiHandler;

    public LiveStreamHelper() {
    }

    public void buildLiveStream4YouTubeAsync() {

    }

    public void buildLiveStream4FacebookAsync() {

    }
}
