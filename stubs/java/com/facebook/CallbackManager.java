/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook;

import android.content.Intent;

/** Routes activity results to the SDK's callbacks. No SDK activity runs here, so none is for it. */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new CallbackManager() {
				@Override
				public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
					return false;
				}
			};
		}
	}
}
