/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook;

import android.net.Uri;

/** A Facebook user profile. There is none unless a test (or the app, from a Graph reply) sets one. */
public final class Profile {
	private static Profile sCurrent;

	private final String mId;
	private final String mFirstName;
	private final String mMiddleName;
	private final String mLastName;
	private final String mName;
	private final Uri mLinkUri;

	public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
		mId = id;
		mFirstName = firstName;
		mMiddleName = middleName;
		mLastName = lastName;
		mName = name;
		mLinkUri = linkUri;
	}

	public static Profile getCurrentProfile() {
		return sCurrent;
	}

	public static void setCurrentProfile(Profile profile) {
		sCurrent = profile;
	}

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/** The Graph address of the user's picture at this size. */
	public Uri getProfilePictureUri(int width, int height) {
		return Uri.parse("https://graph.facebook.com/" + mId + "/picture?width=" + width + "&height=" + height);
	}
}
