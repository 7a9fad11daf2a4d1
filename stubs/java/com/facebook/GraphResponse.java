/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook;

import org.json.JSONObject;

/** A Graph reply. Here every reply is an error with no JSON body. */
public class GraphResponse {
	private final String mError;

	GraphResponse(String error) {
		mError = error;
	}

	public JSONObject getJSONObject() {
		return null;
	}

	public String getRawResponse() {
		return null;
	}

	@Override
	public String toString() {
		return "{GraphResponse error: " + mError + "}";
	}
}
