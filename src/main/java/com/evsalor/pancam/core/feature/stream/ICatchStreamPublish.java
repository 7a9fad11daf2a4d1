/*
 * Publishes a camera stream through a native publish handle, passing each call to a JStreamPublish
 * static method together with the stored ID. startPublishStreaming and stopPublishStreaming push
 * to a given RTMP address. createChannel, startLive, stopLive and deleteChannel manage a live
 * channel described by a credential, a resolution, a title and a 3D flag. The native handle is
 * removed in finalize.
 */
package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.core.jni.JStreamPublish;
import com.evsalor.pancam.customer.stream.ICatchIStreamPublish;
import com.evsalor.pancam.customer.type.ICatchGLCredential;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchStreamNotSupportException;
import com.evsalor.reliant.customer.exception.IchStreamPublishException;

public class ICatchStreamPublish implements ICatchIStreamPublish {
    /**
     * Stores the native handle that every call in this class uses.
     */
    public ICatchStreamPublish(int streamP2pStreamID) {
        this.p2pStreamID = streamP2pStreamID;
    }

    private int p2pStreamID;

    @Override
    public void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Runs after the superclass finalizer even if that threw, because the throwable is only
        // printed.
        JStreamPublish.removeStreamPublish_Jni(p2pStreamID);
    }

    @Override
    public boolean startPublishStreaming(String rtmpURL)
            throws IchStreamNotRunningException, IchStreamNotSupportException,
            IchStreamPublishException {
        return JStreamPublish.startPublishStreaming_Jni(p2pStreamID,rtmpURL);
    }

    @Override
    public boolean stopPublishStreaming()
            throws IchInvalidArgumentException, IchStreamNotRunningException,
            IchStreamPublishException {
        return JStreamPublish.stopPublishStreaming_Jni(p2pStreamID);
    }

    @Override
    public boolean isStreamSupportPublish()
            throws IchStreamNotRunningException, IchStreamNotSupportException {
        return JStreamPublish.isStreamSupportPublish_Jni(p2pStreamID);
    }

    @Override
    public String createChannel(ICatchGLCredential glCredential, String resolution, String broadCastTitle,boolean is3DMode) {
        // Unlike the streaming methods, this declares no checked exceptions, and the native String
        // result is returned unchanged.
        return JStreamPublish.createChannel_Jni(p2pStreamID,glCredential,resolution,broadCastTitle,is3DMode);
    }

    @Override
    public void deleteChannel(){
        // deleteChannel and stopLive return nothing, so their outcome cannot be checked from here.
        JStreamPublish.deleteChannel_Jni(p2pStreamID);
    }

    @Override
    public String startLive(){
        // Returns the native String result unchanged.
        return JStreamPublish.startLive_Jni(p2pStreamID);
    }

    @Override
    public void stopLive(){
        JStreamPublish.stopLive_Jni(p2pStreamID);
    }
}
