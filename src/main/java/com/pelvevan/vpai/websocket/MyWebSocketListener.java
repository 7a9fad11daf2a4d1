/*
 * Receives connection events and parsed device replies from MediaWebSocketClient, which calls it
 * on the WebSocket library's thread. errorcode and ret values are the device's ret field or the
 * parser's defaults.
 */
package com.pelvevan.vpai.websocket;

import java.nio.ByteBuffer;

public interface MyWebSocketListener {
	
    public int onWebSocketConnectted();

    public int onWebSocketDisconnected();

    public int onWebSocketError();

    public void onVideoError(int errorCode);	
	
    public void onStartRecordCallback(int errorcode, int recordtime, String detail);
    
    public void onStartPreviewCallback(int errorcode, String resolution);
    
    public void onTakePictureCallback(int errorcode, String filename, int flag);
    
    public void onStopRecordCallback(int errorcode, String filename);
    
    public void onStopPreviewCallback(int errorcode);
    
    public void onSeekCallback(int errorcode);
    
    public void onVideoInfoCallback(int errorcode);
    
    /**
     * bytes holds only the payload after the JSON header; type is the header's audio field (1 for
     * audio) and time is its time field.
     */
    public void onVideoDataCallback(ByteBuffer bytes, int errorcode, int type, int time);
    
    public void onLiveStreamStatusChanged(int status);
    
    public void onTakingPicture(int ret);
    
    public void onToastCommand(int ret);
}
