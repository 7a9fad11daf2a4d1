/*
 * Sends two Graph API requests with the given access token. One creates a public, spherical live
 * video on the user's own live_videos edge and hands its stream address and id to the callback.
 * The other ends a live video by its id. Both run asynchronously, and the id of a created video is
 * also kept in FacebookInfo.
 */
package com.dravivia.ezpano.uvc.graph;

import android.os.Bundle;

import com.dravivia.ezpano.uvc.tools.AppLog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Facebook live videos through the Graph API.
 */
public class GraphOperation {
	private static final String TAG = "GraphOperation";

	public interface RequestCallback {
		void onCompleted(String url, String videoId);

		void onError(String info);
	}

	/**
	 * Creates a live 360 video on the user's timeline; the callback gets its RTMP address and id.
	 */
	public static void getStreamByToken(AccessToken token, String title, final RequestCallback callback) {
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("description", title);
		params.putString("privacy", "{\"value\":\"EVERYONE\"}");
		params.putBoolean("save_vod", false);
		params.putString("status", "LIVE_NOW");
		params.putString("stream_type", "AMBIENT");
		params.putBoolean("is_spherical", true);
		new GraphRequest(token, "/" + token.getUserId() + "/live_videos", params, HttpMethod.POST,
				new GraphRequest.Callback() {
					@Override
					public void onCompleted(GraphResponse response) {
						AppLog.d(TAG, "live_videos: " + response);
						JSONObject object = response.getJSONObject();
						// A null object, or a missing id or stream_url, goes to onError with the
						// response text, and FacebookInfo is left unchanged.
						String id = object == null ? null : object.optString("id", null);
						String url = object == null ? null : object.optString("stream_url", null);
						if (id == null || url == null) {
							callback.onError(response.toString());
							return;
						}
						FacebookInfo.setVideoId(id);
						callback.onCompleted(url, id);
					}
				}).executeAsync();
	}

	/** Ends the live video. */
	public static void endLiveStream(AccessToken token, String videoId) {
		Bundle params = new Bundle();
		params.putBoolean("end_live_video", true);
		// The result is only logged, so no caller learns whether the video ended.
		new GraphRequest(token, "/" + videoId, params, HttpMethod.POST, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				AppLog.d(TAG, "end live video: " + response);
			}
		}).executeAsync();
	}
}
