/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
