/*
 * Commands a caller can send to the device; MediaWebSocketClient queues each one and returns
 * MR_NO_ERROR at once, and results come later through MyWebSocketListener or the given
 * OnWebsocketMessageCallback.
 */
package com.pelvevan.vpai.websocket;

public interface MyWebSockeController {
	public int disconnect();

	public int startRecord();

	public int stopRecord();

	public int startPreview();

	public int stopPreview();

	public int takePicture();

	public int seek(int start, int mod);

	public int getVideoInfo();

	public int setAudioOn(int on);
	
	public int toggleRecord();
	
	public int setResolution(int width, int height);
	
	public int startLiveStream(String streamurl, String streamid, int width, int height
			, String title, long publishtime, MediaWebSocketClient.OnWebsocketMessageCallback cb);

	public int stopLiveStream(String streamid, MediaWebSocketClient.OnWebsocketMessageCallback cb);

	public int getLiveStreamStatus(MediaWebSocketClient.OnWebsocketMessageCallback cb);

	public int updateLocation(double latitude, double longitude);
	
}
