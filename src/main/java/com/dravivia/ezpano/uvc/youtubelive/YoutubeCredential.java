package com.dravivia.ezpano.uvc.youtubelive;

import android.content.Context;

import com.dravivia.ezpano.R;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;

import java.io.IOException;

/**
 * The OAuth credential the YouTube calls of CreateBroadcast run with.
 */
public class YoutubeCredential {

	/** The app's OAuth client (R.string.server_client_id / server_client_secret). */
	public static GoogleClientSecrets readClientSecrets(Context context) {
		GoogleClientSecrets.Details details = new GoogleClientSecrets.Details();
		details.setClientId(context.getString(R.string.server_client_id));
		details.setClientSecret(context.getString(R.string.server_client_secret));
		// Only the installed-app details are filled in, so those are the id and secret the
		// credential uses.
		return new GoogleClientSecrets().setInstalled(details);
	}

	/**
	 * A credential holding the tokens; it refreshes the access token through the refresh token
	 * when Google reports it expired.
	 */
	public static Credential authorize(GoogleClientSecrets clientSecrets, String accessToken, String refreshToken)
			throws IOException {
		// Reported as IOException, the method's only checked exception, so callers catch a single
		// type.
		if (clientSecrets == null) {
			throw new IOException("no client secrets");
		}
		GoogleCredential credential = new GoogleCredential.Builder()
				.setTransport(new NetHttpTransport())
				.setJsonFactory(new JacksonFactory())
				.setClientSecrets(clientSecrets)
				.build();
		// No expiry time is set, so the credential learns of expiry only when a request is
		// rejected.
		credential.setAccessToken(accessToken);
		credential.setRefreshToken(refreshToken);
		return credential;
	}
}
