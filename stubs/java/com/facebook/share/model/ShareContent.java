/* Stand-in for the Facebook SDK (not served by Maven Central for this build): this host has no
 * Facebook account. Written from the app's calls only; see notes/STANDINS.md. */
package com.facebook.share.model;

/** Base of the contents that can be shared. */
public abstract class ShareContent {
}
