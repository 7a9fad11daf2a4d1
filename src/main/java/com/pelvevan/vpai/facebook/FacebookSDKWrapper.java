/*
 * Static helpers around the Facebook SDK's current access token and login manager. They check for
 * a live session and for the publish permission, start login flows for read or publish
 * permissions, and send asynchronous Graph API DELETE requests. Results come back through the two
 * nested callback interfaces. createLivestreamAsync posts its precondition failures to the
 * caller's Handler, while the DELETE results are delivered from the SDK's request completion
 * callback. The class keeps no state of its own; every call reads the SDK's current token.
 */
package com.pelvevan.vpai.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Set;

import org.json.JSONObject;

public class FacebookSDKWrapper {
	private static final String TAG = "Vpai_FacebookSDKWrapper";
	private static final String FB_PUBLISH_ACTIONS_PERMISSION = "publish_actions";
	
	/**
	 * Logged in means a current token exists, is not expired and carries a user id; if any of
	 * these is missing the result is false.
	 */
	public static boolean isLogined() {
		boolean ret = false;
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired() && accessToken.getUserId() != null) {
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Scans the token's granted permission names for publish_actions, ignoring case; a missing or
	 * expired token, or a null permission set, gives false.
	 */
	public static boolean hasPublishPermission() {
		boolean ret = false;
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null && !accessToken.isExpired()) {
			Set<String> permissions = accessToken.getPermissions();
			
			if (permissions != null) {
				ret = false;
				for (String permission : permissions) {
					if (permission.equalsIgnoreCase(FB_PUBLISH_ACTIONS_PERMISSION)) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Starts the SDK login flow asking only for public_profile; the outcome arrives through the
	 * SDK's own login callback, not through this class.
	 */
	public static void requestLogin(Activity activity) {
		String[] permissions = {"public_profile"};
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(permissions));
	}
	
	/**
	 * Publish permissions use a separate login call from read ones; createLivestreamAsync checks
	 * login before this permission, in the same order.
	 */
	public static void  requestPublishPermission(Activity activity) {
        String[] permissions = {FB_PUBLISH_ACTIONS_PERMISSION};
        LoginManager.getInstance().logInWithPublishPermissions(activity, Arrays.asList(permissions));
    }
	
	/**
	 * Each precondition failure is posted to uiHandler, so the callback runs on that handler's
	 * thread, and the method then returns early without building any request parameters.
	 */
	public static void createLivestreamAsync(final String title, final String privacy, final Handler uiHandler, final FacebookSDKWrapperCallback callback) {
		if (!isLogined()) {
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					callback.onNotLogin();
				}
			});
			
			return ;
		}
		
		if (!hasPublishPermission()) {
			uiHandler.post(new Runnable() {
				
				@Override
				public void run() {
					callback.onNoLivePermission();
				}
			});
			
			return ;
		}
		
		Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("description", title);
		// privacy is wrapped into a JSON object string; for example, "EVERYONE" becomes
		// {"value":"EVERYONE"}.
		params.putString("privacy", "{\"value\":\"" + privacy + "\"}");
		params.putBoolean("save_vod", false);
		params.putString("status", "LIVE_NOW");
		params.putString("stream_type", "AMBIENT");
		params.putBoolean("is_spherical", true);
	}
	
	/**
	 * Deletes the Graph object at /liveId with the current token. The result is true only when the
	 * response JSON has success set to true; it is false when the body is not a JSON object or
	 * lacks that field. A null callback is tolerated here.
	 */
	public static void stopLivestreamAsync(String liveId, final FacebookSDKWrapperCallback callback) {
		GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + liveId, null, HttpMethod.DELETE, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				boolean result = false;
				JSONObject data = response.getJSONObject();
				if (data != null) {
					result = data.optBoolean("success", false);
				}
				if (callback != null) {
					callback.onStopLiveResult(result);
				}
			}
		});
		graphRequest.executeAsync();
	}
	
	/**
	 * Deletes /userid/permissions and parses success the same way as stopLivestreamAsync, but here
	 * the callback is called without a null check, so it must be non-null.
	 */
	public static void logoutAsync(String userid, final FacebookSDKWrapperRequestCallback callback) {
		GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + userid + "/permissions", null, HttpMethod.DELETE, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				Log.d(TAG, "onCompleted:" + response.getRawResponse() + ", " + response.toString());
				boolean result = false;
				JSONObject data = response.getJSONObject();
				if (data != null) {
					result = data.optBoolean("success", false);
				}
				callback.onCompleted(result);
			}
		});
		graphRequest.executeAsync();
	}
	
	public interface FacebookSDKWrapperRequestCallback {
		public void onCompleted(boolean value);
	}
	
	/**
	 * onNotLogin and onNoLivePermission come from createLivestreamAsync through the Handler;
	 * onStopLiveResult comes from stopLivestreamAsync's Graph callback.
	 */
	public interface FacebookSDKWrapperCallback {
		public void onNotLogin();
		public void onNoLivePermission();
		public void onStopLiveResult(boolean success);
	}
}
