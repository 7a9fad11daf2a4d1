package com.dravivia.ezpano.uvc.bean;

import java.io.Serializable;

/**
 * The Google OAuth tokens of the live screens, saved to a file through FileTools. A refreshed
 * access token replaces the stored one, so getAccessToken gives the current token.
 */
public class GoogleToken implements Serializable {
	/**
	 * Fixed so that token files saved earlier still deserialize after compatible changes to this
	 * class.
	 */
	private static final long serialVersionUID = 1L;
	private String accessToken;
	private String refreshToken;

	public GoogleToken(String accessToken, String refreshToken) {
		// Null is stored as an empty string, so the getters never return null.
		this.accessToken = accessToken == null ? "" : accessToken;
		this.refreshToken = refreshToken == null ? "" : refreshToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setCurrentAccessToken(String accessToken) {
		this.accessToken = accessToken == null ? "" : accessToken;
	}

	public void setCurrentRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken == null ? "" : refreshToken;
	}
}
