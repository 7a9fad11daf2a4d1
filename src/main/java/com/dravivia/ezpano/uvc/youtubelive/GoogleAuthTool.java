package com.dravivia.ezpano.uvc.youtubelive;

import android.content.Context;

import com.dravivia.ezpano.R;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleRefreshTokenRequest;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;

public class GoogleAuthTool {

	/**
	 * A fresh access token for the refresh token, from Google's token endpoint with the app's
	 * client id and secret. Null when Google rejects the refresh token; transport failures throw.
	 */
	public static String refreshAccessToken(Context context, String refreshToken) throws IOException {
		// Stays null when Google answers with an error response.
		String s = null;
		try {
			TokenResponse response = new GoogleRefreshTokenRequest(
					new NetHttpTransport(), new JacksonFactory(), refreshToken,
					context.getString(R.string.server_client_id),
					context.getString(R.string.server_client_secret)).execute();
			// Only the access token is taken from the response; any refresh token in it is not
			// kept.
			s = response.getAccessToken();
		} catch (TokenResponseException e) {
		}
		return s;
	}
}
