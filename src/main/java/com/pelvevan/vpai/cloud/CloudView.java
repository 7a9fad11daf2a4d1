/*
 * Serves as a pager page for signing in to the cloud service with Facebook or WeChat, managing a
 * YouTube live-streaming account, and opening the upgrade check, about and FAQ screens. initViews
 * inflates the layout, registers the Facebook callback, creates the WeChat helper and wires the
 * click listeners, then draws the current state. Facebook and WeChat results arrive in the
 * callbacks, which fill CloudConfig's current user and post refreshLoginStatus to mHandler; that
 * method then calls curUser().login to switch the status between offline and online. The host must
 * call init with an Activity before any click, and must forward onActivityResult so that both
 * YouTube and Facebook results arrive. YouTube login goes through YouTubeApi, and the
 * doYouTubeLogin flag stops the Google account picker from being opened twice.
 */
package com.pelvevan.vpai.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.pano.FaqActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.pelvevan.vpai.AboutActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.util.OnlineUpgradeManager;
import com.pelvevan.vpai.util.weixin.WXLoginHepler;
import com.pelvevan.vpai.widget.IPagerView;
import com.pelvevan.vpai.widget.TabPageView;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * One onClick handles the rows wired to this listener, dispatching on view id; the tiles and links
 * with their own anonymous listeners bypass it.
 */
public class CloudView extends IPagerView implements View.OnClickListener {
	private static final String TAG = "VPai_CloudView";

	private TextView mUsernameTxt;
	private TextView mUserStatus;
	private ImageView mUserHeader;
	private View mLoginListView;
	private View mLoginInfoView;

	/**
	 * The context given to the constructor; it is passed to WXLoginHepler, while anything that
	 * needs an Activity uses mActivityContext instead.
	 */
	Context mContext;

	private TabPageView mFBLogin;
	private TabPageView mWXLogin;

	/**
	 * Null until init is called. Every Facebook login, YouTube picker, live list, about and FAQ
	 * path casts it to Activity, so it must be an Activity set before the user can tap.
	 */
	private Context mActivityContext;
	/**
	 * Receives the results that onActivityResult forwards for every request code other than the
	 * YouTube login, and passes them on to mFacebookCallback.
	 */
	private CallbackManager mFacebookCallbackManager;
	/**
	 * Created in initViews; the login callbacks post their view updates to it rather than touching
	 * views directly.
	 */
	Handler mHandler;

	private TextView mCloudLiveLoginTxt;

	private WXLoginHepler mWXLoginHepler;
	private ProgressDialog mLoginProgressDialog;

	private View mCloudLiveLoginView;
	private View mCloudLiveListView;
	private View mFacebookLogin;
	private View mLogoutView;
	private TextView txt_cloud_live_login_fb;
	private TextView txt_cloud_live_login_ytb;


	private AlertDialog mLogoutDlg;
	private AlertDialog mLogoutFbDlg;

	/**
	 * Set to true when the Google account picker is shown and cleared when the YouTube result
	 * comes back. While it is true, repeated taps on the login or list rows do not open a second
	 * picker.
	 */
	private boolean doYouTubeLogin = false;

	public CloudView(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public CloudView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}

	public CloudView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(MenuInflater mi, Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Refreshes the YouTube label each time the page becomes active, so it always shows what
	 * YouTubeApi reports at that moment.
	 */
	@Override
	public void onActivate() {
		Log.d(TAG, "onActivate");
		updateLiveStatus();
	}

	@Override
	public void onDeactivate() {
		Log.d(TAG, "onDeactivate");
	}

	/**
	 * Routes by request code. The YouTube login result is handled here, and every other code goes
	 * to the Facebook CallbackManager, which ends in mFacebookCallback.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
		if (requestCode == YouTubeApi.REQUEST_LOGIN_YOUTUBE){
			if (resultCode == Activity.RESULT_OK && data != null) {
					// The picker returns the chosen account under the "authAccount" extra. The
					// label changes only if YouTubeApi then reports a logged-in account name.
					String accountName = data.getExtras().getString("authAccount");
					Log.d(TAG, "accountName:" + accountName);
					YouTubeApi.saveGoogleAccount(accountName);
					if(YouTubeApi.getLoginAccountName() != null){
						mCloudLiveLoginTxt.setText(accountName);
					}

			}
			// Cleared whether the picker returned OK or was cancelled, so the next tap can open it
			// again.
			doYouTubeLogin = false;
		} else {
			mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout_button:
			doLogout();
			break;
		case R.id.view_cloud_live_login:
			doCloudLiveLogin();
			break;
		case R.id.view_cloud_live_list:
			doCloudLiveList();
			break;
		case R.id.view_cloud_live_login_fb:
			 // Acts as a toggle: with a valid token it asks to confirm logout, and without one it
			 // starts Facebook login.
			 if (isFBLogined()) {
				 showLogoutFBDialog();
				
             } else {
            	 requestFBLogin();
             }
			break;
		case R.id.view_login_info:
			break;
		}
	}
	/**
	 * Requests only the public_profile permission. The outcome comes back through
	 * onActivityResult, then the CallbackManager, then mFacebookCallback.
	 */
	private void requestFBLogin() {
		String[] permissions = { "public_profile" }; 
		LoginManager.getInstance().logInWithReadPermissions((Activity) mActivityContext, Arrays.asList(permissions));
		
	}

    /**
     * Ends the Facebook session and resets the stored CloudConfig user, then shows the login list
     * and clears the name, status and avatar. The YouTube account is not touched.
     */
    private void doLogout() {

        CloudConfig.LoginUser user = CloudConfig.curUser();
        LoginManager.getInstance().logOut();
        user.reset();
        mLoginListView.setVisibility(View.VISIBLE);
        mUsernameTxt.setText("");
        mUserStatus.setText("");
        mUserHeader.setImageDrawable(null);
        mLoginInfoView.setVisibility(View.GONE);
        mLogoutView.setVisibility(View.GONE);
    }
    /**
     * With Google services present and a YouTube login, it opens the live events page with
     * ACTION_VIEW. When not logged in, it shows a toast and opens the picker, but only if no
     * picker is already pending. Without Google services, it only shows a toast.
     */
    private void doCloudLiveList() {
		if (YouTubeApi.hasGoogleService(getContext())) {
			if (YouTubeApi.checkLogin() == true) {
				Uri videoEntry = Uri.parse("https://www.youtube.com/my_live_events");
				Intent intentt = new Intent(Intent.ACTION_VIEW, videoEntry);
				intentt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				((Activity) (mActivityContext)).startActivity(intentt);
			} else {
				Toast.makeText(getContext(), getResources().getString(R.string.must_login_youtube),
						Toast.LENGTH_SHORT).show();
				if (doYouTubeLogin == false) {
					YouTubeApi.showLoginGoogleUi((Activity) mActivityContext);
					doYouTubeLogin = true;
				}
			}
		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.err_not_install_google_service),
					Toast.LENGTH_SHORT).show();
		}
    }
    /**
     * Acts as a toggle for the YouTube account: when logged out it opens the picker (guarded by
     * doYouTubeLogin), and when logged in it asks to confirm logout.
     */
    private void doCloudLiveLogin() {
		if (YouTubeApi.hasGoogleService(getContext())) {
			if(!YouTubeApi.checkLogin()) {
				if (doYouTubeLogin == false) {
					YouTubeApi.showLoginGoogleUi((Activity) mActivityContext);
					doYouTubeLogin = true;
				}
			} else {
				showLogoutLiveAccountDialog();
			}
		} else {
			Toast.makeText(getContext(), getResources().getString(R.string.err_not_install_google_service),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void refresh() {

	}

	/**
	 * Dismisses the progress dialog that the WeChat tile shows before calling loginWX, so the
	 * dialog does not stay up across a pause of the host activity.
	 */
	@Override
	public void onActivityPause() {
		Log.d(TAG, "onActivityPause");

		if (mLoginProgressDialog.isShowing()) {
			mLoginProgressDialog.dismiss();
		}
	}

	/**
	 * Does the same dismissal as on pause and also re-reads the YouTube login, since a resume can
	 * follow the account picker.
	 */
	@Override
	public void onAcitvityResume() {
		Log.d(TAG, "onAcitvityResume");
		updateLiveStatus();
		if (mLoginProgressDialog.isShowing()) {
			mLoginProgressDialog.dismiss();
		}
	}

	@Override
	public void onActivityDestroy() {

		Log.d(TAG, "onActivityDestroy");
	}

	@Override
	public void onActivityStart() {
		Log.d(TAG, "onActivityStart");
	}

	@Override
	public void onActivityStop() {
		Log.d(TAG, "onActivityStop");
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Stores the Activity used by every handler that starts an activity or a login flow; call it
	 * right after construction.
	 */
	public void init(Context context) {
		mActivityContext = context;
	}

	/**
	 * The order matters: the layout is inflated first so findViewById can find its children, and
	 * the login callbacks are registered before any view can start a login. mFacebookCallback and
	 * mWXLoginListener are field initializers, which run after super() and before this
	 * constructor-body call, so they are already set here.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cloud_view, this);

		mHandler = new Handler();

		mFacebookCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mFacebookCallback);

		mWXLoginHepler = new WXLoginHepler(mContext, mWXLoginListener);

		mLoginProgressDialog = new ProgressDialog(getContext());

		mLoginInfoView = findViewById(R.id.view_login_info);
		mLoginInfoView.setOnClickListener(this);

		mLoginListView = findViewById(R.id.view_login_list);

		mUsernameTxt = (TextView) findViewById(R.id.txtview_user_name);
		mUserStatus = (TextView) findViewById(R.id.txtview_user_status);

		mUserHeader = (ImageView) findViewById(R.id.imgview_user_header);

		mFacebookLogin = findViewById(R.id.view_cloud_live_login_fb);
		mFacebookLogin.setOnClickListener(this);

		mCloudLiveLoginView = findViewById(R.id.view_cloud_live_login);
		mCloudLiveLoginView.setOnClickListener(this);
		mCloudLiveListView = findViewById(R.id.view_cloud_live_list);
		mCloudLiveListView.setOnClickListener(this);
		mCloudLiveLoginTxt = (TextView) findViewById(R.id.txt_cloud_live_login);

		txt_cloud_live_login_fb = (TextView) findViewById(R.id.txt_cloud_live_login_fb);
		txt_cloud_live_login_ytb = (TextView) findViewById(R.id.txt_cloud_live_login);


		mLogoutView = findViewById(R.id.logout_button);
		mLogoutView.setOnClickListener(this);

		mFBLogin = (TabPageView) findViewById(R.id.login_fb);
		// Resets the stored user before starting Facebook login, so mFacebookCallback fills in a
		// blank user.
		mFBLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CloudConfig.LoginUser user = CloudConfig.curUser();
				user.reset();
				requestFBLogin();

			}
		});
		mWXLogin = (TabPageView) findViewById(R.id.login_wx);
		// Shows a toast and a progress dialog, resets the stored user, and then starts WeChat
		// login; the result arrives in mWXLoginListener.
		mWXLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), getContext().getString(R.string.msg_cloud_open_wechat), Toast.LENGTH_SHORT)
						.show();
				mLoginProgressDialog.setMessage(getContext().getString(R.string.msg_cloud_open_wechat));
				mLoginProgressDialog.show();
				CloudConfig.LoginUser user = CloudConfig.curUser();
				user.reset();
				mWXLoginHepler.loginWX();
			}
		});
		findViewById(R.id.upgrade_check_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getContext(), R.string.wait_for_check_version, Toast.LENGTH_SHORT).show();
				OnlineUpgradeManager.instance().checkVersion(true, true);
			}
		});
		findViewById(R.id.about_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The about and FAQ links start their activities through mActivityContext, so they
				// also depend on init.
				Intent intent = new Intent(mActivityContext, AboutActivity.class);
				((Activity) mActivityContext).startActivity(intent);
			}
		});

		findViewById(R.id.faq_view).setOnClickListener(new OnClickListener() {
		      public void onClick(View v) {
		         Intent intent = new Intent(CloudView.this.mActivityContext, FaqActivity.class);
		         ((Activity)CloudView.this.mActivityContext).startActivity(intent);
		       }
		});
		
		refreshLoginStatus();
		updateLiveStatus();

	}

	/**
	 * Shows the account name only when Google services are present and YouTubeApi reports a login;
	 * otherwise it shows the no-account text.
	 */
	private void updateLiveStatus() {
		if (YouTubeApi.hasGoogleService(getContext()) && YouTubeApi.checkLogin()) {
			mCloudLiveLoginTxt.setText(YouTubeApi.getLoginAccountName());
		} else {
			mCloudLiveLoginTxt.setText(getResources().getString(R.string.livestream_no_account));
		}
	}

	/**
	 * Builds a new dialog only when none is currently showing, so a double tap cannot stack two
	 * dialogs. Confirming logs out the Google account and resets the label to the login prompt.
	 */
	private void showLogoutLiveAccountDialog() {
		if(mLogoutDlg == null || !mLogoutDlg.isShowing()) {
			AlertDialog.Builder build = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
			build.setTitle(getResources().getString(R.string.tips));
			build.setMessage(getResources().getString(R.string.quit_live_confirm));
			build.setPositiveButton(R.string.quit_live_account, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					YouTubeApi.logoutGoogleAccount();
					mCloudLiveLoginTxt.setText(getResources().getString(R.string.livestream_login));
					mLogoutDlg.dismiss();
				}
			});
			build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mLogoutDlg.dismiss();
				}
			});
			mLogoutDlg = build.create();
			mLogoutDlg.show();
		}
	}
	/**
	 * Works the same way as the YouTube dialog, but confirming ends the Facebook session and
	 * resets only the Facebook label; the CloudConfig user is left as it is.
	 */
	public void showLogoutFBDialog() {
		if (mLogoutFbDlg == null || !mLogoutFbDlg.isShowing()) {
			AlertDialog.Builder build = new AlertDialog.Builder(getContext(),AlertDialog.THEME_HOLO_DARK);
			build.setTitle(getResources().getString(R.string.tips));
			build.setMessage(getResources().getString(R.string.quit_live_confirm));
			build.setPositiveButton(R.string.quit_live_account, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LoginManager.getInstance().logOut();
					txt_cloud_live_login_fb.setText(getResources().getString(R.string.livestream_login_fb));
					mLogoutFbDlg.dismiss();
				}
			});
			build.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mLogoutFbDlg.dismiss();
				}
			});
			mLogoutFbDlg = build.create();
			mLogoutFbDlg.show();
		}
	}



	/**
	 * On success it takes the name and picture from Profile.getCurrentProfile(). When that is
	 * null, it fetches the same data with a Graph "me" request and installs a Profile built from
	 * it, so that refreshLoginStatus can read the name. Every UI update is posted through
	 * mHandler.
	 */
	FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {

		@Override
		public void onSuccess(LoginResult loginResult) {
			Log.d(TAG, "FacebookCallback onSuccess:" + loginResult);
			AccessToken token = loginResult.getAccessToken();
			Log.d(TAG, "getPermissions=" + (token == null ? null : token.getPermissions()));
			Profile profile = Profile.getCurrentProfile();
			if (profile != null) {
				Log.d(TAG, "FacebookCallback profile: id=" + profile.getId() + ", name=" + profile.getName());
				CloudConfig.LoginUser user = CloudConfig.curUser();
				user.reset();
				// For Facebook users, openid and unionid (the WeChat id) stay empty; the id is the Profile's.
				user.openid = "";
				user.nickname = profile.getName();
				// Requests a 150×150 picture, matching the resize(150, 150) applied when the
				// avatar is loaded in refreshLoginStatus.
				user.imageurl = profile.getProfilePictureUri(150, 150).toString();
				user.save();
				mHandler.post(new Runnable() {
					public void run() {
						refreshLoginStatus();
					}
				});
			} else {
				Log.d(TAG, "FacebookCallback profile is null, will send GraphRequest to get profile");
				Log.d(TAG, "FacebookCallback onSuccess, but get null profile");
				AccessToken accessToken = loginResult.getAccessToken();
				GraphRequest request = GraphRequest.newMeRequest(accessToken,
		        		new GraphRequest.GraphJSONObjectCallback() {
		        	@Override
		        	public void onCompleted(JSONObject me, GraphResponse response) {
		        		if (me != null) {
		        			String fbId = me.optString("id", null);
		        			String fbFirstName = me.optString("first_name", null); 
		        			String fbMidName   = me.optString("middle_name", null); 
		        			String fbLastName   = me.optString("last_name", null); 
		        			String fbName   = me.optString("name", null); 
		        			String fbLink   = me.optString("link", null); 
		        			// Both id and name are required. If either is missing, or me is null,
		        			// control falls through to the error toast below.
		        			if (fbId != null && fbName != null) {
		        				Profile newProfile = new Profile(fbId, fbFirstName, fbMidName, fbLastName, fbName,
		        						fbLink == null ? null : Uri.parse(fbLink));
		        				Profile.setCurrentProfile(newProfile);
		        				CloudConfig.LoginUser user = CloudConfig.curUser();
		        				user.reset();
		        				user.openid = "";
		        				user.nickname = newProfile.getName();
		        				user.imageurl = newProfile.getProfilePictureUri(150, 150).toString();
		        				user.save();
		        				mHandler.post(new Runnable() {
		        					public void run() {
		        						refreshLoginStatus();
		        					}
		        				});
		        				
		        				// Returns so that the error post below runs only on a failed
		        				// lookup.
		        				return;
		        			}
		        			
		        		}
		        		mHandler.post(new Runnable() {
		        			@Override
		        			public void run() {
		        				String errmsg = getResources().getString(R.string.login_error);
		        				Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
		        				refreshLoginStatus();
		        			}
		        		});
		        	}
		        });
		        // The fields parameter asks for exactly the keys that onCompleted reads with
		        // optString; any key not returned is read as null.
		        Bundle parameters = new Bundle();
		        parameters.putString("fields", "id,first_name,middle_name,last_name,name,link");
		        request.setParameters(parameters);
		        request.executeAsync();
			}
		}

		// A cancelled Facebook login shows a toast and redraws from whatever user state is stored.
		@Override
		public void onCancel() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String errmsg = getResources().getString(R.string.login_cancel);
					Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
					refreshLoginStatus();
				}
			});
		}

		@Override
		public void onError(final FacebookException exception) {
			// The exception may be null here, so its message is read only when it is present.
			Log.d(TAG, "FacebookCallback onError:" + (exception == null ? null : exception.getMessage()));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String errmsg = getResources().getString(R.string.login_error);
					Toast.makeText(getContext(), errmsg, Toast.LENGTH_SHORT).show();
					refreshLoginStatus();
				}
			});

		}
	};
	/**
	 * Both WeChat outcomes only post refreshLoginStatus; on error the errno is logged and nothing
	 * else changes.
	 */
	private WXLoginHepler.WXLoginListener mWXLoginListener = new WXLoginHepler.WXLoginListener() {

		@Override
		public void onWXLoginError(int errno) {
			Log.d(TAG, "onWXLoginError errno: " + errno);
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					refreshLoginStatus();
				}
			});
		}

		@Override
		public void onWXLoginSuccess() {
			Log.d(TAG, "onWXLoginSuccess");

			mHandler.post(new Runnable() {

				@Override
				public void run() {
					refreshLoginStatus();
				}
			});
		}

	};

	/**
	 * Sets the Facebook label from the current Profile when one exists. If the stored user is
	 * logged in through Facebook or WeChat, it shows the nickname in grey with offline status and
	 * the avatar, then starts the cloud login, whose success turns the name white and the status
	 * to online. Otherwise it shows the login list and clears the name and avatar.
	 */
	private void refreshLoginStatus() {
		Profile profile = Profile.getCurrentProfile();
		if (profile != null) {
			txt_cloud_live_login_fb.setText(profile.getName());
		}
		CloudConfig.LoginUser curUser = CloudConfig.curUser();
		boolean wxLogined = curUser.isWXLogin();
		boolean fbLogined = curUser.isFBLogin();
		String imageUrl = curUser.imageurl;
		String nickname = curUser.nickname;
		if (fbLogined || wxLogined) {
			mUsernameTxt.setTextColor(getResources().getColor(R.color.grey));
			mUsernameTxt.setText(nickname);
			mUserStatus.setText(getResources().getString(R.string.cloud_offline));
			// A blank URL such as "   " trims to length 0 and becomes null. Picasso rejects an
			// empty path, but for a null path it shows the placeholder.
			if(imageUrl != null && imageUrl.trim().length() == 0) {
				imageUrl = null;
			}
			Picasso.with(getContext()).load(imageUrl).resize(150, 150).centerCrop().placeholder(R.drawable.me_selected).into(mUserHeader);
			// While a user is logged in, the login list, info view and logout button are all
			// hidden.
			mLoginListView.setVisibility(View.GONE);
			mLoginInfoView.setVisibility(View.GONE);
			mLogoutView.setVisibility(View.GONE);
			Log.v(TAG, "refresh login status");
			// Logs in to the cloud with the stored user; the callbacks change only the name colour
			// and the status text.
			curUser.login(mHandler, new CloudConfig.LoginResultCallback() {

				@Override
				public void onSuccess() {
					Log.d(TAG, "login to cloud successfully");
					mUsernameTxt.setTextColor(getResources().getColor(R.color.white));
					mUserStatus.setText(getResources().getString(R.string.cloud_online));

				}

				@Override
				public void onFailure() {
					Log.d(TAG, "failed to login to cloud");
					mUserStatus.setText(getResources().getString(R.string.cloud_offline));
				}

			});
		} else {
				mLoginListView.setVisibility(View.VISIBLE);
				mUsernameTxt.setText("");
				mUserStatus.setText(getResources().getString(R.string.cloud_offline));
				mUserHeader.setImageDrawable(null);
				mLoginInfoView.setVisibility(View.GONE);
				mLogoutView.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true only when there is a current, unexpired access token that carries a user id;
	 * neither the Profile nor the CloudConfig user is consulted.
	 */
	private boolean isFBLogined() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token != null && !token.isExpired() && token.getUserId() != null) {
			return true;
		}

		return false;
	}

}
