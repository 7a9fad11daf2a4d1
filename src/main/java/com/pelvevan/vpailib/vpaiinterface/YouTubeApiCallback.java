/*
 * Receives outcomes of YouTubeApi.uploadVideo: the upload id, or an authorization error the user
 * can resolve.
 */
package com.pelvevan.vpailib.vpaiinterface;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;

public interface YouTubeApiCallback {

	void onGotUploadVideoId(String uploadId);
	
	void onUserRecoverableAuthIOException(
			UserRecoverableAuthIOException pException);
}
