/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
