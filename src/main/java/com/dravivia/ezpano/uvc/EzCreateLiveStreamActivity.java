/*
 * Lets a Google-signed-in user start and stop a YouTube live broadcast of the camera's panorama
 * preview. On create it builds the form and its choice dialogs, sets up a GoogleApiClient that
 * asks for a server auth code, and launches the sign-in screen. onActivityResult sends that code
 * to getToken, which trades it over HTTP for access and refresh tokens and serializes them to a
 * cache file. The start button reads that file, refreshes the access token on a worker thread, and
 * hands off to startYoutubeLive, which creates the broadcast, publishes the preview and runs a
 * one-second timer that redraws the button. Stopping from the button, the back key, the stop
 * dialogs or an SDK network-disconnect event all go through stopYoutubeLive; isYouTubeLiving, the
 * token file and the GlobalInfo flags carry the state these paths share.
 */
package com.dravivia.ezpano.uvc;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.ezpano.R;
import com.dravivia.ezpano.uvc.bean.GoogleToken;
import com.dravivia.ezpano.uvc.tools.AppLog;
import com.dravivia.ezpano.uvc.tools.DateUitls;
import com.dravivia.ezpano.uvc.tools.FileOper;
import com.dravivia.ezpano.uvc.tools.FileTools;
import com.dravivia.ezpano.uvc.widget.MyProgressDialog;
import com.dravivia.ezpano.uvc.youtubelive.CreateBroadcast;
import com.dravivia.ezpano.uvc.youtubelive.GoogleAuthTool;
import com.dravivia.ezpano.uvc.youtubelive.YoutubeCredential;
import com.dravivia.pano.SDKApi.SDKEvent;
import com.dravivia.pano.mycamera.PanoramaSession;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.auth.oauth2.TokenResponse;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.google.api.client.googleapis.auth.oauth2.GoogleRefreshTokenRequest;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.type.ICatchGLCredential;
import com.evsalor.pancam.customer.type.ICatchGLEventID;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnConnectionFailedListener because initGoogleData passes this activity to
 * enableAutoManage as the failure listener. View clicks arrive through onClick, which is wired in
 * initView.
 */
public class EzCreateLiveStreamActivity extends AppCompatActivity implements View.OnClickListener,
		GoogleApiClient.OnConnectionFailedListener {
	// LiveStream
	public final static String RESOLUTION_240P = "240p";
	public final static String RESOLUTION_360P = "360p";
	public final static String RESOLUTION_480P = "480p";
	public final static String RESOLUTION_720P = "720p";
	public final static String RESOLUTION_1080P = "1080p";

	/**
	 * Privacy codes. The value string, not the localized description, is what startYoutubePublish
	 * passes on to CreateBroadcast.createLive. The privacy dialog built in initView offers public
	 * and private.
	 */
	public final static String PRIVACY_PUBLIC = "public";
	public final static String PRIVACY_PRIVATE = "private";
	public final static String PRIVACY_UNLIST = "unlist";

	/**
	 * Keys for extras on the result intent. Of these, onBackPressed sets only
	 * KEY_BROADCAST_LIVING, to false, when the user leaves while no broadcast is running.
	 */
	public final static String KEY_BROADCAST_ID = "broadcast_id";
	public final static String KEY_BROADCAST_TITLE = "broadcast_title";
	public final static String KEY_BROADCAST_LIVING = "broadcast_living";
	public final static String KEY_BROADCAST_PUBLISH_TIME = "broadcast_publish_time";
	public final static String KEY_BROADCAST_WATCH_URL = "broadcast_watch_url";

	/**
	 * Message code the live timer sends once a second. mHandler handles it by adding one to TIME
	 * and rewriting the start button's label.
	 */
	private static final int REFRESH_TIME = 1002;
	/**
	 * On this message mHandler closes mStatusProgressDialog, but only if it is still showing.
	 */
	private static final int MSG_CMD_STOP_LIVE_TIMEOUT = 100;
	private static final int MSG_TIMEOUT = 30000;
	/**
	 * Request code for the Google sign-in intent started by getAuthCode. onActivityResult matches
	 * it to read the server auth code from the result.
	 */
	private static final int RC_GET_AUTH_CODE = 9003;
	private TextView mLiveStreamUserNameTxt;
	private TextView mLiveStreamUserEmailTxt;
	private EditText mLiveStreamTitleEdit;

	private View mLiveStreamResolutionView;
	private TextView mLiveStreamResolutionTxt;
	private Button mLiveStreamStartBtn;
	private View mLiveStreamPrivacytView;
	private TextView mLiveStreamPrivacyTxt;
	private View mLiveStreamAccountView;
	private AlertDialog mLiveTipDlg;
	private AlertDialog mLogoutDlg;
	private AlertDialog mStopLiveTipDialog;
	private TextListAdapter mResotionListAdapter;
	private Dialog mLiveStreamResolutionDialog;
	private TextListAdapter mPrivacyListAdapter;
	private Dialog mLiveStreamPrivacyDialog;
	private ProgressDialog mLiveStreamProgressDialog;
	private String mLiveStreamBroadcastId = null;
	private String mLiveStreamBroadcastTitle = null;
	private long mLiveStreamScheduledTimeMs = 0L;
	/**
	 * Set to true only by the cancel button of mLiveStreamProgressDialog. It is never set back to
	 * false in this class.
	 */
	private boolean mCanceled = false;
	/**
	 * Guards doLoginYouTube so the YouTubeApi login screen is opened once at a time.
	 * onActivityResult clears it when the REQUEST_LOGIN_YOUTUBE result comes back.
	 */
	private boolean mAutoLogin = false;
	/**
	 * Created during field initialization, so it posts to the main thread. getToken uses it to
	 * move UI work off the OkHttp callback thread.
	 */
	private Handler handler = new Handler();

	private static final String TAG = "LiveActivity";

	/**
	 * Name of the serialized GoogleToken file inside directoryPath. getToken, revokeAccess and
	 * signOut write it; the start methods build the same path again from local variables.
	 */
	String fileName = "file_googleToken.dat";

	/**
	 * Filled by getToken from the token endpoint's JSON on the OkHttp thread. The values are also
	 * copied to GlobalInfo and saved to the token file.
	 */
	private String refreshToken = "";
	private String accessToken = "";
	private String authCode = "";
	/**
	 * Becomes true only on the main thread, after a start method gets a share address.
	 * stopYoutubeLive clears it. Back handling, the start/stop button and the disconnect event all
	 * branch on it.
	 */
	private boolean isYouTubeLiving = false;

	/**
	 * Main-thread handler that receives the live timer's ticks and the stop-timeout message. Both
	 * update views, so they must run here and not on the Timer thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TIME:
				// Each tick adds one second before formatting. For example, the 65th tick leaves
				// TIME at 65, and the label becomes the stop_live text followed by DateUitls'
				// rendering of 65 in parentheses.
				AppLog.d(TAG, "------------" + TIME);
				TIME++;
				String live = getResources().getString(R.string.stop_live) + "(" + DateUitls.timeToFormatStrAll(TIME)
						+ ")";
				mLiveStreamStartBtn.setText(live);
				break;
			case MSG_CMD_STOP_LIVE_TIMEOUT:
				if(mStatusProgressDialog.isShowing()) mStatusProgressDialog.dismiss();
				break;
			}
		};
	};
	/**
	 * Shared by every instance because it is static. It counts elapsed live seconds and is reset
	 * to 0 before each timer starts.
	 */
	private static int TIME = 0;
	/**
	 * Non-cancelable spinner that initView creates. The only dismissal in this class comes from
	 * the MSG_CMD_STOP_LIVE_TIMEOUT message.
	 */
	private ProgressDialog mStatusProgressDialog;
	/**
	 * Static, so all instances share it. Each onCreate replaces it through initGoogleData, and
	 * silent sign-in, revokeAccess and signOut use whichever client was built last.
	 */
	private static GoogleApiClient mGoogleApiClient;

	/**
	 * The order matters. initGoogleData must build mGoogleApiClient and set activity before
	 * getAuthCode launches sign-in, and initView must create the views that the sign-in callbacks
	 * later fill through updateUI.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_livestream);
		setActionBarMidtitleAndUpIndicator(getString(R.string.create_youtube_live),
				R.drawable.back);
		addEventListener();
		initView();
		initGoogleData();
		getAuthCode();
	}

	/**
	 * Handles the privacy row and the start button only. The start button works as a toggle:
	 * startYoutubePublish stops the stream when one is already running.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_livestream_privacy:
			doShowPrivacyDialog();
			break;
		case R.id.btn_start_livestream:
			startYoutubePublish();
			break;
		}
	}

	/**
	 * Created lazily by addEventListener once the pancam control exists. It delivers SDK events as
	 * messages to previewHandler and is reused for every later registration.
	 */
	private SDKEvent sdkEvent;
	/**
	 * Main-thread handler with two jobs. It receives SDK events from sdkEvent, and the worker
	 * threads in the start methods post their UI updates to it.
	 */
	private Handler previewHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// live network disconnected event from the SDK
			case 101:
				// A disconnect event that arrives while no broadcast is running is ignored, so it
				// cannot show a toast or call stopYoutubeLive on an idle session.
				if (isYouTubeLiving) {
					Toast.makeText(EzCreateLiveStreamActivity.this, EzCreateLiveStreamActivity.this.getString(R.string.live_network_disconnect),
							Toast.LENGTH_SHORT).show();
					stopYoutubeLive();
				}
				break;
			}

		};
	};

	/**
	 * Set in initGoogleData and used as the Context for toasts, progress dialogs and cache paths.
	 * Until onCreate reaches initGoogleData it is null.
	 */
	private Activity activity;

	/**
	 * Handles two flows. One is the YouTubeApi account picker, which stores the chosen account
	 * name. The other is Google sign-in, whose server auth code starts the token exchange.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == YouTubeApi.REQUEST_LOGIN_YOUTUBE) {
			// Cleared before the result is checked, so that doLoginYouTube can open the picker
			// again even when the user cancelled.
			mAutoLogin = false;
			if (resultCode == RESULT_OK && data != null) {
				String user_id = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				YouTubeApi.saveGoogleAccount(user_id);
				if (YouTubeApi.getLoginAccountName() != null) {
					mLiveStreamUserEmailTxt.setText(YouTubeApi.getLoginAccountName());
					mLiveStreamUserNameTxt.setText(YouTubeApi.getLoginAccountNickname());
					mLiveStreamUserEmailTxt.setVisibility(View.VISIBLE);
				}
			}
		} else if (requestCode == RC_GET_AUTH_CODE) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			Log.d(TAG, "onActivityResult:GET_AUTH_CODE:success:" + result.getStatus().isSuccess());
			if (result.isSuccess()) {
				GoogleSignInAccount acct = result.getSignInAccount();
				authCode = acct.getServerAuthCode();
				// A server auth code comes back only because initGoogleData asked for one with
				// requestServerAuthCode. getToken closes the progress dialog opened here once its
				// HTTP response arrives.
				if (authCode != null) {
					MyProgressDialog.showProgressDialog(activity, "getToken...");
					getToken(authCode, acct);
				}
			} else {
				updateUI("");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The up arrow goes to onBackPressed, so it applies the same live check as leaving. The method
	 * returns true for every menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {
			this.onBackPressed();
		}
		return true;
	}

	/**
	 * While live, shows the stop confirmation instead of leaving; that dialog's OK button stops
	 * the stream and then finishes. The hardware back key first reaches onKeyDown, which consumes
	 * it while live or signed in.
	 */
	@Override
	public void onBackPressed() {
		if (isYouTubeLiving) {
			mStopLiveTipDialog.dismiss();
			if (!mStopLiveTipDialog.isShowing()) {
				mStopLiveTipDialog.show();
			}
		}else{
			// Returns the launching intent with KEY_BROADCAST_LIVING set to false, so the caller
			// learns that no broadcast was left running.
			Intent intent = getIntent();
			intent.putExtra(KEY_BROADCAST_LIVING, false);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	/**
	 * Builds the sign-in configuration: the listed scopes, a server auth code for the web client
	 * id, and the email address. enableAutoManage ties the client's connection to this activity's
	 * lifecycle.
	 */
	public void initGoogleData(){
		String serverClientId = getString(R.string.server_client_id);
		// The three scope URLs go into a single Scope as one space-separated string.
		String scope = "https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/user.birthday.read https://www.googleapis.com/auth/youtube";
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestScopes(new Scope(scope))
				.requestServerAuthCode(serverClientId)
				.requestEmail()
				.build();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, this)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.build();
		// activity and directoryPath get their values only here. getToken, revokeAccess and
		// signOut build file paths from directoryPath, so they depend on onCreate having run this
		// method.
		activity=this;
		  directoryPath = activity.getCacheDir()+"/360CamResoure/";
	}

	/**
	 * Tries a silent sign-in each time the activity becomes visible. A cached result is handled at
	 * once; otherwise a progress dialog stays up until the callback runs, and the callback closes
	 * it before handling the result.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
		AppLog.d(TAG, "-onStart-: "+opr.isDone()+" result: "+opr);
		if (opr.isDone()) {
			Log.d(TAG, "Got cached sign-in");
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		} else {
			MyProgressDialog.showProgressDialog(activity,R.string.action_processing);
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(@NonNull GoogleSignInResult googleSignInResult) {
					MyProgressDialog.closeProgressDialog();
					handleSignInResult(googleSignInResult);
				}
			});
		}
	}

	/**
	 * The back key is consumed in two cases. While live it opens the stop dialog. While signed in
	 * but not live it calls revokeAccess(true), which overwrites the token file with empty tokens
	 * and then finishes. Otherwise normal back handling goes on.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isYouTubeLiving) {
				showStopLiveDialog();
				return true;
			} else if (GlobalInfo.isGoogleSignin) {
				revokeAccess(true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Paired with addEventListener in onCreate. After a stop, event 81 is registered again
		// in onRestart.
		removeEventListener();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		addEventListener();
	}

	/**
	 * On success this only shows the account email. GlobalInfo.isGoogleSignin becomes true only in
	 * getToken, after tokens are saved. On failure the flag is cleared and the not-logged-in label
	 * is shown.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		Log.d(TAG, "handleSignInResult:" + result.isSuccess());
		if (result.isSuccess()) {
			// Signed in successfully, show authenticated UI.
			GoogleSignInAccount acct = result.getSignInAccount();
			AppLog.d(TAG,"-----handleSignInResult --GoogleSignInAccount: hasIdToken="+(acct.getIdToken()!=null)+" hasCode="+(acct.getServerAuthCode()!=null));
			updateUI(acct.getEmail());
		} else {
			updateUI("");
			GlobalInfo.isGoogleSignin=false;
		}
	}

	/**
	 * Opens the interactive sign-in screen on every onCreate. The result returns to
	 * onActivityResult under RC_GET_AUTH_CODE.
	 */
	private void getAuthCode(){
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
		startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
	}

	/**
	 * Finds the form views and prebuilds the resolution, privacy, progress, enable-live and
	 * stop-live dialogs. The dialogs are created once here and only shown or dismissed afterwards.
	 */
	private void initView() {
		mLiveStreamUserNameTxt = (TextView) findViewById(R.id.txt_livestream_user_name);
		mLiveStreamUserEmailTxt = (TextView) findViewById(R.id.txt_livestream_user_email);
		mLiveStreamResolutionTxt = (TextView) findViewById(R.id.txt_livestream_resolution);

		mLiveStreamTitleEdit = (EditText) findViewById(R.id.edit_livestream_title);
		mLiveStreamTitleEdit.setVisibility(View.VISIBLE);
		mLiveStreamPrivacyTxt = (TextView) findViewById(R.id.txt_livestream_privacy);
		mLiveStreamStartBtn = (Button) findViewById(R.id.btn_start_livestream);
		mLiveStreamStartBtn.setOnClickListener(this);
		mLiveStreamPrivacytView = findViewById(R.id.view_livestream_privacy);
		mLiveStreamPrivacytView.setOnClickListener(this);

		// create resolution dialog
		final ListView resListView = new ListView(this);
		// Each entry keeps the code, the label and a pixel size. For example, 720p carries 1440 by
		// 720. The value string is what later goes to createLive.
		List<TextField> resList = new ArrayList<>();
		resList.add(new TextField(RESOLUTION_240P, RESOLUTION_240P, 480, 240));
		resList.add(new TextField(RESOLUTION_360P, RESOLUTION_360P, 640, 320));
		resList.add(new TextField(RESOLUTION_480P, RESOLUTION_480P, 960, 480));
		resList.add(new TextField(RESOLUTION_720P, RESOLUTION_720P, 1440, 720));
		resList.add(new TextField(RESOLUTION_1080P, RESOLUTION_1080P, 2048, 1024));
		// The first entry of each list starts as the current choice, and its description is
		// written into the matching label so the form never starts blank.
		mResotionListAdapter = new TextListAdapter(resList, this, resList.get(0));
		mLiveStreamResolutionTxt.setText(resList.get(0).description);
		resListView.setAdapter(mResotionListAdapter);
		resListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choosing a row makes it the adapter's current entry, which redraws the
				// checkmarks, updates the label and closes the dialog.
				TextField txt = (TextField) mResotionListAdapter.getItem(position);
				mResotionListAdapter.setCurrent(txt);
				mLiveStreamResolutionTxt.setText(txt.description);
				mLiveStreamResolutionDialog.dismiss();
			}
		});
		AlertDialog.Builder resBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		resBuilder.setTitle(R.string.video_resolution);
		resBuilder.setView(resListView);
		mLiveStreamResolutionDialog = resBuilder.create();

		// create privacy dialog
		final ListView privacyListView = new ListView(this);
		List<TextField> privacyList = new ArrayList<>();
		// Privacy rows show localized text but send the plain codes from the PRIVACY constants.
		privacyList.add(new TextField(PRIVACY_PUBLIC, getString(R.string.livestream_privacy_public)));
		privacyList.add(new TextField(PRIVACY_PRIVATE, getString(R.string.livestream_privacy_private)));
		mPrivacyListAdapter = new TextListAdapter(privacyList, this, privacyList.get(0));
		mLiveStreamPrivacyTxt.setText(privacyList.get(0).description);
		privacyListView.setAdapter(mPrivacyListAdapter);
		privacyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextField txt = (TextField) mPrivacyListAdapter.getItem(position);
				mPrivacyListAdapter.setCurrent(txt);
				mLiveStreamPrivacyTxt.setText(txt.description);
				mLiveStreamPrivacyDialog.dismiss();
			}
		});
		AlertDialog.Builder privacyBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		privacyBuilder.setTitle(R.string.livestream_privacy);
		privacyBuilder.setView(privacyListView);
		mLiveStreamPrivacyDialog = privacyBuilder.create();

		// create progress dialog
		mLiveStreamProgressDialog = new ProgressDialog(this);
		mLiveStreamProgressDialog.setIndeterminate(true);
		mLiveStreamProgressDialog.setTitle(null);
		mLiveStreamProgressDialog.setCancelable(false);
		// The dialog cannot be cancelled by tapping outside it, so this button is the only way
		// out. It records the cancel in mCanceled and then dismisses.
		mLiveStreamProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mCanceled = true;
						dialog.dismiss();
					}
				});

		mStatusProgressDialog = new ProgressDialog(this);
		mStatusProgressDialog.setIndeterminate(true);
		mStatusProgressDialog.setTitle(null);
		mStatusProgressDialog.setCancelable(false);

		// Shown by startYoutubeLive when createLive returns no push URL and
		// CreateBroadcast.isNeedLivePermission is set. OK opens the YouTube features page in a
		// browser in a new task.
		AlertDialog.Builder go_youtube_builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		go_youtube_builder.setTitle(null);
		go_youtube_builder.setCancelable(false);
		go_youtube_builder.setMessage(getString(R.string.enable_live_stream));
		go_youtube_builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		go_youtube_builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Uri uri = Uri.parse("https://www.youtube.com/features");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		mEnableLiveFeaturesDialog = go_youtube_builder.create();

		// Used as mStopLiveTipDialog by onBackPressed. OK stops the stream and then finishes the
		// activity; Cancel only closes the dialog.
		AlertDialog.Builder Tipbuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		Tipbuilder.setTitle(null);
		Tipbuilder.setCancelable(false);
		Tipbuilder.setMessage(getString(R.string.stop_live));
		Tipbuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Tipbuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				stopYoutubeLive();
				finish();
			}
		});
		mStopLiveTipDialog = Tipbuilder.create();
	}

	/**
	 * Centers the title with a custom TextView on the framework ActionBar. When getActionBar
	 * returns null, nothing is configured.
	 */
	private void setActionBarMidtitleAndUpIndicator(String title, int upResId){
		ActionBar bar = this.getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
			// setHomeAsUpIndicator with a resource id exists only from API 18, so older devices
			// keep the default up arrow.
			if (Build.VERSION.SDK_INT >= 18) {
				bar.setHomeAsUpIndicator(upResId);
			}
			bar.setTitle(null);
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayShowHomeEnabled(false);
			TextView textview = new TextView(this);
			textview.setText(title);
			textview.setTextColor(0xFFFFFFFF);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.title_size));
			bar.setCustomView(textview,
					new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			bar.setDisplayShowCustomEnabled(true);
		}
	}

	/**
	 * Opens the YouTubeApi account picker only when no earlier request is still waiting for its
	 * result.
	 */
	private void doLoginYouTube() {
		if (!mAutoLogin) {
			mAutoLogin = true;
			YouTubeApi.showLoginGoogleUi(this);
		}
	}

	private void doShowPrivacyDialog() {
		if (!mLiveStreamPrivacyDialog.isShowing()) {
			mLiveStreamPrivacyDialog.show();
		}
	}

	private void doShowResolutionDialog() {
		if (!mLiveStreamResolutionDialog.isShowing()) {
			mLiveStreamResolutionDialog.show();
		}
	}

	/**
	 * Checks the YouTubeApi login first, opening its login screen when there is none. Then it
	 * reads the form and shows a toast if the title is blank or only whitespace.
	 */
	private void doStartLiveStream() {
		if (!YouTubeApi.checkLogin()) {
			YouTubeApi.showLoginGoogleUi(this);
		} else {
			String title = mLiveStreamTitleEdit.getText().toString();
			String resolution = mResotionListAdapter.getCurrent().value;
			String privacy = mPrivacyListAdapter.getCurrent().value;
			if (title.trim().isEmpty()) {
				Toast.makeText(this, getString(R.string.live_err_title_not_empty), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * The start/stop toggle. Without a Google sign-in it shows a tip and clears the token file. A
	 * blank title stops here with a toast. When idle it refreshes the saved access token and
	 * starts the stream; when live it stops it.
	 */
	public void startYoutubePublish(){
		if(!GlobalInfo.isGoogleSignin){
			Toast.makeText(activity, getString(R.string.google_login_tip), Toast.LENGTH_SHORT).show();
			// revokeAccess(false) overwrites the token file with empty tokens but keeps the
			// activity open, so the user can sign in again.
			revokeAccess(false);
		}else{
			final String title = mLiveStreamTitleEdit.getText().toString();
			final String resulotion = mResotionListAdapter.getCurrent().value;
			final String privacy = mPrivacyListAdapter.getCurrent().value;
			if (title.trim().isEmpty()) {
				Toast.makeText(this, getString(R.string.live_err_title_not_empty), Toast.LENGTH_SHORT).show();
			}else{
				if(!isYouTubeLiving){
					String directoryPath = activity.getCacheDir()+"/360CamResoure/";
					String fileName="file_googleToken.dat";
					GoogleToken googleToken= (com.dravivia.ezpano.uvc.bean.GoogleToken) FileTools.readSerializable(directoryPath+fileName);
					// Both a missing file and the empty tokens written by revokeAccess or signOut
					// fail this check. Either case leads to the login tip instead of a network
					// call.
					if(googleToken!=null&&!TextUtils.isEmpty(googleToken.getRefreshToken().trim())){
						AppLog.d(TAG, "start live  getToken from saved googleToken");
						final String refreshToken=googleToken.getRefreshToken();
						MyProgressDialog.showProgressDialog(activity,R.string.action_processing);
						// The token refresh is network I/O, so it runs on a plain thread. Every UI
						// change from here is posted back through previewHandler.
						new Thread(new Runnable() {
							@Override
							public void run() {
								String accessToken = null;
								try {
									// If this throws IOException, accessToken stays null. The
									// IOException toast is posted, and the null check below then
									// also posts its own failure toast.
									accessToken = GoogleAuthTool.refreshAccessToken(activity, refreshToken);
								} catch (IOException e) {
									previewHandler.post(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.closeProgressDialog();
											Toast.makeText(activity, "refreshAccessToken IOException", Toast.LENGTH_SHORT).show();
										}
									});

									e.printStackTrace();
								}
								// The new access token is saved into the same file that
								// startYoutubeLive reads. After a one-second delay on the main
								// thread the progress dialog closes and the start begins.
								if(accessToken!=null){
									googleToken.setCurrentAccessToken(accessToken);
									FileTools.saveSerializable(directoryPath + "file_googleToken.dat", googleToken);
									previewHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.closeProgressDialog();
											startYoutubeLive(title,resulotion,privacy);
										}
									},1000);
								}else{
									previewHandler.post(new Runnable() {
										@Override
										public void run() {
											MyProgressDialog.closeProgressDialog();
											Toast.makeText(activity, "Failed to get accessToken , Please enter the google account click disconnect and re-login!", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}).start();
					}else{
						Toast.makeText(activity, getString(R.string.google_login_tip), Toast.LENGTH_SHORT).show();
						revokeAccess(false);
					}
				}else{
					// When already live, the same button stops the broadcast and resets its label.
					stopYoutubeLive();
					mLiveStreamStartBtn.setText(R.string.start_live);
				}
			}
		}
	}

	/**
	 * Stops publishing from the preview on the calling thread. CreateBroadcast.stopLive can throw
	 * IOException, so it runs on its own thread. The timer and label are reset only when
	 * publishing stopped, but isYouTubeLiving is cleared in both cases.
	 */
	public void stopYoutubeLive(){
		final boolean b = PanoramaSession.getPanoramaPreviewPlayback().stopPublishStreaming();
		new Thread(){
			@Override
			public void run() {
				try {
					CreateBroadcast.stopLive();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

		AppLog.d(TAG,"------stopPublishStreaming: "+b);
		// A false result from stopPublishStreaming leaves the timer running and the label
		// unchanged; only a toast is shown.
		if(!b){
			Toast.makeText(activity,getString(R.string.failt_stop_live), Toast.LENGTH_SHORT).show();
		}else{
			if(timer!=null) timer.cancel();
			mHandler.removeMessages(REFRESH_TIME);
			mLiveStreamStartBtn.setText(R.string.start_live);
		}
		isYouTubeLiving=false;
	}
	/**
	 * Required because enableAutoManage registers this activity as the failure listener. A failed
	 * connection causes no action here.
	 */
	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * Exchanges the server auth code for tokens by POSTing an authorization_code form to Google's
	 * OAuth2 token endpoint, using the client id and secret from resources. The request is queued
	 * asynchronously, so the callbacks run on OkHttp's thread, not the main thread.
	 */
	public void getToken(final String code, final GoogleSignInAccount googleSignInAccount){
		Log.d(TAG, "getToken hasCode="+(code!=null));
		String clientId = getString(R.string.server_client_id);
		String secret = getString(R.string.server_client_secret);
		OkHttpClient mOkHttpClient = new OkHttpClient();

		RequestBody requestBody = new FormBody.Builder()
				.add("grant_type", "authorization_code")
				.add("client_id", clientId)
				.add("client_secret", secret)
				.add("redirect_uri", "")
				.add("code", code)
				.build();

		final Request request = new Request.Builder()
				.url("https://www.googleapis.com/oauth2/v4/token")
				.post(requestBody)
				.build();

		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				Log.e("tokenclient", "----getToken: " + e.getMessage());
			}

			// Parses the response body as JSON. A body that is not JSON is caught as JSONException
			// and only logged, so nothing is saved and the UI is not updated.
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				MyProgressDialog.closeProgressDialog();
				try {
					JSONObject json = new JSONObject(response.body().string());
					Log.i("LiveActivity", "token response received");
					AppLog.d(TAG, "onResponse getToken JSONObject received");
					refreshToken = getRefreshTokenFromJson(json);
					accessToken = getAccessTokenFromJson(json);
					AppLog.d(TAG, "onResponse getToken hasAccessToken="+!TextUtils.isEmpty(accessToken));
					AppLog.d(TAG, "onResponse getToken hasRefreshToken="+!TextUtils.isEmpty(refreshToken));
					// getAccessTokenFromJson returns "" instead of null, so whether this succeeds
					// depends on the refresh token being non-empty. For example, a response with
					// only access_token takes the revokeAccess branch.
					if(accessToken!=null&&!TextUtils.isEmpty(refreshToken)){
						GlobalInfo.accessToken=accessToken;
						GlobalInfo.refreshToken=refreshToken;
						GoogleToken googleToken=new GoogleToken(accessToken,refreshToken);
						googleToken.setCurrentRefreshToken(refreshToken);
						FileOper.createFile(directoryPath, fileName);
						AppLog.d(TAG, "onResponse getToken googleToken created");
						FileTools.saveSerializable(directoryPath+ fileName, googleToken);
						// GlobalInfo.isGoogleSignin is set and the email shown on the main thread,
						// half a second later, after the tokens are already in GlobalInfo and the
						// file.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								GlobalInfo.isGoogleSignin=true;
								updateUI(googleSignInAccount.getEmail());
							}
						},500);
					}else{
						// Without a refresh token the sign-in is undone and the token file
						// emptied. The failure toast follows half a second later on the main
						// thread.
						revokeAccess(false);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, getString(R.string.youtube_login_failed), Toast.LENGTH_SHORT).show();
							}
						},500);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
/**
 * Refreshes an access token with the Google client library's refresh request. A
 * TokenResponseException is swallowed and returns null; other IOExceptions reach the caller.
 */
private String refreshAccessToken(String refreshToken, String clientId, String clientSecret) throws IOException {
	 String s = null;
    try {
        TokenResponse response = new GoogleRefreshTokenRequest(
                new NetHttpTransport(), new JacksonFactory(), refreshToken, clientId,
                clientSecret).execute();
        s=response.getAccessToken();
    } catch (TokenResponseException e) {
    }
    return s;
}
	/**
	 * Returns "" when json is null, when refresh_token is missing (get throws JSONException), or
	 * when its value is not a string. For example, {"access_token":"x"} gives "".
	 */
	private String getRefreshTokenFromJson(JSONObject json){
		AppLog.d(TAG, "getRefreshTokenFromJson hasJson="+(json!=null));
		String refreshToken = "";
		if(json!=null) {
			Object refreshTokenObject = null;
			try {
				// JSONObject.get throws on a missing key instead of returning null, so the catch
				// below covers the absent-token case.
				refreshTokenObject = json.get("refresh_token");
				if (refreshTokenObject instanceof String) {
					AppLog.d(TAG, "object instanceof String, refreshToken="+refreshToken);
					refreshToken = (String) refreshTokenObject;
				}
			} catch (JSONException e) {
				AppLog.d(TAG, "getRefreshTokenFromJson JSONException");
				e.printStackTrace();
			}
		}
		AppLog.d(TAG, "End getRefreshTokenFromJson hasRefreshToken="+!TextUtils.isEmpty(refreshToken));
		return refreshToken;
	}

	/**
	 * Same rules as getRefreshTokenFromJson applied to access_token: null json, a missing key or a
	 * non-string value all give "".
	 */
	private String getAccessTokenFromJson(JSONObject json){
		String access_token = "";
		AppLog.d(TAG, "getAccessTokenFromJson hasJson="+(json!=null));
		if(json!=null) {
			Object accessTokenObject = null;
			try {
				accessTokenObject = json.get("access_token");
				if (accessTokenObject instanceof String) {
					AppLog.d(TAG, "object instanceof String, accessToken="+access_token);
					access_token = (String) accessTokenObject;
				}
			} catch (JSONException e) {
				AppLog.d(TAG, "getAccessTokenFromJson JSONException");
				e.printStackTrace();
			}
		}
		AppLog.d(TAG, "End getAccessTokenFromJson hasAccessToken="+!TextUtils.isEmpty(access_token));
		return access_token;
	}
	/**
	 * Starts a live session through the camera SDK instead of CreateBroadcast. It builds an
	 * ICatchGLCredential from the saved tokens and client credentials, creates a 720p channel
	 * titled 360Live, publishes to the returned address, then asks startLive for the share
	 * address. This path starts no timer.
	 */
	public void startYoutubeLiveForSDK(){
		String client_id = activity.getString(R.string.server_client_id);
		String client_secret = activity.getString(R.string.server_client_secret);
		String directoryPath = activity.getCacheDir()+"/360CamResoure/";
		String fileName="file_googleToken.dat";
		GoogleToken googleToken= (GoogleToken) FileTools.readSerializable(directoryPath + fileName);
		final String accessToken=googleToken.getAccessToken();
		final String refreshToken=googleToken.getRefreshToken();

		AppLog.d(TAG, "readSerializable hasAccessToken="+(accessToken!=null));
		AppLog.d(TAG, "readSerializable hasRefreshToken="+(refreshToken!=null));
		if(accessToken==null){
			Toast.makeText(activity, "Failed to Youtube live,OAuth2 AccessToken is null!", Toast.LENGTH_SHORT).show();
		}else{
			MyProgressDialog.showProgressDialog(activity,R.string.please_wait);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The credential is built and every SDK call runs on this worker thread. Each
					// outcome posts its UI update to previewHandler.
					ICatchGLCredential credential = new ICatchGLCredential(accessToken, refreshToken, client_id, client_secret);
					AppLog.d(TAG, "credential hasAccessToken="+(credential.getAccessToken()!=null));
					AppLog.d(TAG, "credential hasRefreshToken="+(credential.getRefreshToken()!=null));
					AppLog.d(TAG, "credential getClientId="+credential.getClientId());
					AppLog.d(TAG, "credential hasClientSecret="+(credential.getClientSecret()!=null));
					// A null or empty push address both count as failure, so publishing is never
					// tried without a target.
					final String push_addr = PanoramaSession.getPanoramaPreviewPlayback().createChannel(credential, "720p", "360Live", true);
					if(push_addr==null||push_addr.equals("")){
						previewHandler.post(new Runnable() {
							@Override
							public void run() {
								MyProgressDialog.closeProgressDialog();
								mLiveStreamStartBtn.setText(R.string.start_live);
								Toast.makeText(activity, "Failed to Youtube live,pushUrl is null!", Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						AppLog.d(TAG," publish broadcast stream push addr: "+push_addr);
						boolean ret = PanoramaSession.getPanoramaPreviewPlayback().startPublishStreaming(push_addr);
						if(!ret){
							previewHandler.post(new Runnable() {
								@Override
								public void run() {
									MyProgressDialog.closeProgressDialog();
									mLiveStreamStartBtn.setText(R.string.start_live);
									Toast.makeText(activity, "Failed to startPublishStreaming!", Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							// A share address means the broadcast went live. Only after this does
							// isYouTubeLiving become true on the main thread.
							final String shared_addr = PanoramaSession.getPanoramaPreviewPlayback().startLive();
							AppLog.d(TAG,"publish broadcast stream share addr: "+shared_addr);
							// If no share address comes back, the steps are undone in reverse
							// order: publishing is stopped first, then the channel created above
							// is deleted.
							if(shared_addr==null||shared_addr.equals("")){
								PanoramaSession.getPanoramaPreviewPlayback().stopPublishStreaming();
								PanoramaSession.getPanoramaPreviewPlayback().deleteChannel();
								previewHandler.post(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.closeProgressDialog();
										mLiveStreamStartBtn.setText(R.string.start_live);
										Toast.makeText(activity, "Failed to YouTube live,shareUrl is null!", Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								previewHandler.post(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.closeProgressDialog();
										isYouTubeLiving=true;
										mLiveStreamStartBtn.setText(R.string.stop_live);
									}
								});
							}
						}
					}
				}
			}).start();
		}
	}
	/**
	 * Same sequence as startYoutubeLive: authorize, createLive, startPublishStreaming, startLive.
	 * Every failure here shows a toast, and no duration timer is started on success.
	 */
	public void startYoutubeLive2(final String title, final String resulotion, final String privacy){
		String directoryPath = activity.getCacheDir()+"/360CamResoure/";
		String fileName="file_googleToken.dat";
		GoogleToken googleToken= (GoogleToken) FileTools.readSerializable(directoryPath + fileName);
		final String accessToken=googleToken.getAccessToken();
		final String refreshToken=googleToken.getRefreshToken();
		GoogleClientSecrets clientSecrets = YoutubeCredential.readClientSecrets(activity);
		AppLog.d(TAG, "readSerializable hasAccessToken="+(accessToken!=null));
		AppLog.d(TAG, "readSerializable hasRefreshToken="+(refreshToken!=null));
		Credential credential=null;
		if(accessToken==null){
			Toast.makeText(activity, "Failed to Youtube live,OAuth2AccessToken is null!", Toast.LENGTH_SHORT).show();
		}else{
			previewHandler.post(new Runnable() {
				@Override
				public void run() {
					MyProgressDialog.showProgressDialog(activity,R.string.please_wait);
				}
			});
			// authorize runs on the calling thread before the worker starts. If it throws
			// IOException the method returns, and no thread is started.
			try {
				credential=YoutubeCredential.authorize(clientSecrets,accessToken,refreshToken);
			} catch (IOException e) {
					AppLog.d(TAG,"authorize IOException");
					e.printStackTrace();
					return;
			}
			final Credential credential2 = credential;
			AppLog.d(TAG,"success credential="+credential2);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String pushUrl = CreateBroadcast.createLive(activity, credential2, title, resulotion, privacy);
					AppLog.d(TAG,"push url..."+pushUrl);
					if(pushUrl==null){
						previewHandler.post(new Runnable() {
							@Override
							public void run() {
								MyProgressDialog.closeProgressDialog();
								mLiveStreamStartBtn.setText(R.string.start_live);
								Toast.makeText(activity, "Failed to Youtube live,pushUrl is null!", Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						final boolean ret = PanoramaSession.getPanoramaPreviewPlayback().startPublishStreaming(pushUrl);
						if(!ret){
							previewHandler.post(new Runnable() {
								@Override
								public void run() {
									MyProgressDialog.closeProgressDialog();
									mLiveStreamStartBtn.setText(R.string.start_live);
									Toast.makeText(activity, "Failed to start publish streaming!", Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							final String shareUrl = CreateBroadcast.startLive();
							AppLog.d(TAG,"shareUrl ="+shareUrl);
							if(shareUrl==null){
								PanoramaSession.getPanoramaPreviewPlayback().stopPublishStreaming();
								previewHandler.post(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.closeProgressDialog();
										mLiveStreamStartBtn.setText(R.string.start_live);
										Toast.makeText(activity, "Failed to YouTube live,shareUrl is null!", Toast.LENGTH_SHORT).show();
									}
								});
							}else{
								previewHandler.post(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.closeProgressDialog();
										isYouTubeLiving=true;
										mLiveStreamStartBtn.setText(R.string.stop_live);
									}
								});
							}
						}
					}
				}
			}).start();
		}

	}
	/**
	 * The main start path, reached from startYoutubePublish after the token refresh. The saved
	 * tokens are authorized into a Credential on the calling thread. A worker thread then creates
	 * the broadcast, publishes the preview to the push URL and fetches the share URL. Success sets
	 * isYouTubeLiving and starts the duration timer.
	 */
	public void startYoutubeLive(final String title, final String resulotion, final String privacy){
		String directoryPath = activity.getCacheDir()+"/360CamResoure/";
		String fileName="file_googleToken.dat";
		GoogleToken googleToken= (com.dravivia.ezpano.uvc.bean.GoogleToken) FileTools.readSerializable(directoryPath+fileName);
		final String accessToken=googleToken.getAccessToken();
		final String refreshToken=googleToken.getRefreshToken();
		GoogleClientSecrets clientSecrets = YoutubeCredential.readClientSecrets(activity);
		AppLog.d(TAG, "readSerializable hasAccessToken="+(accessToken!=null));
		AppLog.d(TAG, "readSerializable hasRefreshToken="+(refreshToken!=null));
		Credential credential=null;
		if(accessToken==null){
			Toast.makeText(activity, "Failed to Youtube live,OAuth2AccessToken is null!", Toast.LENGTH_SHORT).show();
		}else{
			// The progress dialog is posted to previewHandler rather than shown directly, so it
			// appears on the next main-loop pass after this method has started the worker.
			previewHandler.post(new Runnable() {
				@Override
				public void run() {
					MyProgressDialog.showProgressDialog(activity,"请稍候...");
				}
			});
			try {
				credential=YoutubeCredential.authorize(clientSecrets,accessToken,refreshToken);
			} catch (IOException e) {
					Log.d(TAG,"authorize IOException");
					e.printStackTrace();
					return;
			}
			final Credential credential2 = credential;
			Log.d(TAG,"success credential="+credential2);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Receives the form's values. For example, a title "Demo" with 720p and public
					// becomes createLive(activity, credential, "Demo", "720p", "public").
					final String pushUrl = CreateBroadcast.createLive(activity, credential2, title, resulotion, privacy);
					AppLog.d(TAG,"----------startYoutubeLive----------pushUrl: "+pushUrl);
					Log.d(TAG,"push url..."+pushUrl);
					if(pushUrl==null){
						previewHandler.post(new Runnable() {
							@Override
							public void run() {
								MyProgressDialog.closeProgressDialog();
								mLiveStreamStartBtn.setText(R.string.start_live);
								// With no push URL, the enable-live-features dialog is shown only
								// when CreateBroadcast.isNeedLivePermission is set. Otherwise the
								// progress dialog just closes and the button is reset, with no
								// message.
								if(CreateBroadcast.isNeedLivePermission){
									mLiveStreamProgressDialog.dismiss();
									if (!mEnableLiveFeaturesDialog.isShowing()) {
										mEnableLiveFeaturesDialog.show();
									}
								}
							}
						});
					}else{
						boolean ret = PanoramaSession.getPanoramaPreviewPlayback().startPublishStreaming(pushUrl);
						AppLog.d(TAG,"----------startYoutubeLive---------- ret: "+ret);
						if(!ret){
							previewHandler.post(new Runnable() {
								@Override
								public void run() {
									MyProgressDialog.closeProgressDialog();
									mLiveStreamStartBtn.setText(R.string.start_live);
									Toast.makeText(activity, "Failed to start publish streaming", Toast.LENGTH_SHORT).show();
								}
							});
						}else{
							AppLog.d(TAG,"----------startYoutubeLive----------CreateBroadcast.startLive() ");
							final String shareUrl = CreateBroadcast.startLive();
							AppLog.d(TAG,"----------startYoutubeLive----------shareUrl: "+shareUrl);
							AppLog.d(TAG,"shareUrl ="+shareUrl);
							// With no share URL, any timer from an earlier session is cancelled
							// and publishing is stopped, so the preview is not left streaming with
							// no broadcast.
							if(shareUrl==null){
								if(timer!=null) timer.cancel();
								PanoramaSession.getPanoramaPreviewPlayback().stopPublishStreaming();
								previewHandler.post(new Runnable() {
									@Override
									public void run() {
										mLiveStreamStartBtn.setText(R.string.start_live);
										MyProgressDialog.closeProgressDialog();
									}
								});
							}else{
								previewHandler.post(new Runnable() {
									@Override
									public void run() {
										MyProgressDialog.closeProgressDialog();
										isYouTubeLiving=true;
										mLiveStreamStartBtn.setText(R.string.stop_live);
										// TIME is reset so each session's label counts from zero.
										// For example, 90 seconds into a stream the ninetieth tick
										// shows 90 formatted.
										TIME = 0;
										// 直播计时：定时器每秒通知 handler 刷新按钮上的时长
										task = new TimerTask() {
											@Override
											public void run() {
												mHandler.sendEmptyMessage(REFRESH_TIME);
											}
										};
										// A cancelled java.util.Timer cannot be scheduled again,
										// so each session makes a new one. As a daemon it does not
										// keep the process alive. The first tick comes one second
										// after start.
										timer = new Timer(true);
										timer.schedule(task, 1000, 1000); // 延时1000ms后执行，1000ms执行一次
									}
								});
							}
						}
					}
				}
			}).start();
		}

	}

	/**
	 * An empty or null name means signed out: the not-logged-in text is shown and the email line
	 * is hidden. Otherwise the email line shows the name and the name line is cleared.
	 */
	public void updateUI(final String disPlayName) {
		if (TextUtils.isEmpty(disPlayName)) {
			mLiveStreamUserNameTxt.setText(getString(R.string.livestream_err_not_login));
			mLiveStreamUserEmailTxt.setText(null);
			mLiveStreamUserEmailTxt.setVisibility(View.GONE);
		} else {
			mLiveStreamUserEmailTxt.setText(disPlayName);
			mLiveStreamUserNameTxt.setText(null);
			mLiveStreamUserEmailTxt.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Stores the account name as a serialized String in the external cache directory, in a
	 * separate file from the token file. getExistGoogleAccount reads the same path back.
	 */
	public void saveGoogleAccount(String name){
		String directoryPath = activity.getExternalCacheDir()+"/360CamResoure/";
		FileTools.saveSerializable(directoryPath + "file_googleAccount.dat", name);

	}

	/**
	 * Casts whatever FileTools.readSerializable returns at that path to String.
	 */
	public String getExistGoogleAccount(){
		String directoryPath = activity.getExternalCacheDir()+"/360CamResoure/";
		String s = (String) FileTools.readSerializable(directoryPath + "file_googleAccount.dat");
		return s;
	}


	/**
	 * Registers for the live-network-disconnect event. When PanoramaSession has no pancam control
	 * yet, nothing is registered and sdkEvent stays null.
	 */
	public void addEventListener(){
		ICatchIPancamControl pancamControl = PanoramaSession.getInstance().getICatchPancamControl();
		if(pancamControl!=null){
			// The SDKEvent is created once and reused, so each onRestart only adds the listener
			// again instead of creating a new bridge.
			if(sdkEvent==null) sdkEvent = new SDKEvent(previewHandler,pancamControl);
			AppLog.d(TAG,"Add ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT event Listener");
			// 81: ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT
			sdkEvent.addPanoramaEventListener(ICatchGLEventID.ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT);
		}
	}
	/**
	 * Does nothing before addEventListener has created sdkEvent.
	 */
	public void removeEventListener(){
		if(sdkEvent!=null){
			AppLog.d(TAG,"remove ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT event Listener");
			sdkEvent.removePanoramaEventListener(ICatchGLEventID.ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT);
		}
	}
	private AlertDialog mEnableLiveFeaturesDialog;
	/**
	 * Created per session in startYoutubeLive and cancelled by stopYoutubeLive, or before stopping
	 * publish when no share URL comes back.
	 */
	private Timer timer;
	private TimerTask task;
	/**
	 * Cache-directory folder for the token file, set in initGoogleData. getToken, revokeAccess and
	 * signOut build their paths from it.
	 */
	String directoryPath;

	/**
	 * Builds a new dialog each time none is showing. Confirming revokes access, signs out of
	 * Google, logs out of YouTubeApi and puts the login prompt in the email line.
	 */
	private void showLogoutLiveAccountDialog() {
		if (mLogoutDlg == null || !mLogoutDlg.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle(getResources().getString(R.string.tips));
			builder.setMessage(getResources().getString(R.string.quit_live_confirm));
			builder.setPositiveButton(R.string.quit_live_account, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					revokeAccess(false);
					signOut();
					YouTubeApi.logoutGoogleAccount();
					mLiveStreamUserEmailTxt.setText(getResources()
							.getString(R.string.livestream_login));
					mLogoutDlg.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLogoutDlg.dismiss();
				}
			});
			mLogoutDlg = builder.create();
			mLogoutDlg.show();
		}
	}
	/**
	 * Once Google reports the revoke result, whatever its status, the token file is overwritten
	 * with an empty GoogleToken. With isBack set the activity then finishes.
	 * GlobalInfo.isGoogleSignin is left unchanged here.
	 */
	private void revokeAccess(final boolean isBack) {
		Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull Status status) {
						Log.d(TAG, "revokeAccess:onResult:" + status);
						GoogleToken googleToken=new GoogleToken("","");
						FileOper.createFile(directoryPath, fileName);
						FileTools.saveSerializable(directoryPath + fileName, googleToken);
						if (isBack) {
							finish();
						}
					}
				});
	}


	/**
	 * Builds a new confirmation each time none is showing. OK stops the stream and resets the
	 * button but keeps the activity open, unlike mStopLiveTipDialog.
	 */
	private void showStopLiveDialog() {
		if (mLiveTipDlg == null || !mLiveTipDlg.isShowing()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
			builder.setTitle(getResources().getString(R.string.tips));
			builder.setMessage(getResources().getString(R.string.livestream_stop_confirm));
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					stopYoutubeLive();
					mLiveStreamStartBtn.setText(R.string.start_live);
					mLiveTipDlg.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mLiveTipDlg.dismiss();
				}
			});
			mLiveTipDlg = builder.create();
			mLiveTipDlg.show();
		}
	}
	/**
	 * When the sign-out result arrives, the sign-in flag is cleared, the token file is emptied and
	 * the signed-out view is shown. All of this happens in the callback, not at call time.
	 */
	private void signOut() {
		Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
				new ResultCallback<Status>() {
					@Override
					public void onResult(@NonNull Status status) {
						Log.d(TAG, "signOut:onResult:" + status);
						GlobalInfo.isGoogleSignin=false;
						GoogleToken googleToken=new GoogleToken("","");
						FileOper.createFile(directoryPath, fileName);
						FileTools.saveSerializable(directoryPath + fileName, googleToken);
						updateUI("");
					}
				});
	}
	/**
	 * One choice row: value is the code passed to the broadcast, and description is the shown
	 * text. The adapter also compares description to decide which row is checked. The two-argument
	 * constructor sets the size to 0 by 0.
	 */
	public class TextField {
		String value;
		String description;
		int width;
		int height;

		public TextField() {
		}

		public TextField(String v, String d) {
			this(v, d, 0, 0);
		}

		public TextField(String v, String d, int w, int h) {
			this.value = v;
			this.description = d;
			this.width = w;
			this.height = h;
		}
	}

	/**
	 * Single-choice list adapter. mCurrent holds the selected entry, and getCurrent never returns
	 * null once built with a non-null initial entry.
	 */
	public class TextListAdapter extends BaseAdapter {

		private Context mContext;
		private List<TextField> mList;
		private LayoutInflater mInflater;

		private TextField mCurrent;

		TextListAdapter(List<TextField> l, Context c, TextField v) {
			this.mList = l;
			this.mContext = c;
			this.mCurrent = v;
			this.mInflater = LayoutInflater.from(mContext);

		}

		/**
		 * notifyDataSetChanged makes the list call getView again, so the checkmark moves to the
		 * new choice.
		 */
		public void setCurrent(TextField c) {
			this.mCurrent = c;
			notifyDataSetChanged();
		}

		public TextField getCurrent() {
			return this.mCurrent;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled row views and keeps their child views in a TextViewHolder tag, so
		 * findViewById runs only once per inflated row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextField data = mList.get(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.text_list_item, null);
			}
			TextViewHolder vh = (TextViewHolder) convertView.getTag();
			if (vh == null) {
				vh = new TextViewHolder();
				vh.txt = (TextView) convertView.findViewById(R.id.txt);
				vh.check = (CheckBox) convertView.findViewById(R.id.checkbox);
				convertView.setTag(vh);
			}
			vh.txt.setText(data.description);
			// Rows are matched by description, not by identity, so two entries with equal
			// descriptions would both show as checked.
			vh.check.setChecked(data.description.equals(this.mCurrent.description));
			return convertView;
		}
	}

	/**
	 * Caches a row's text and checkbox views on the row through setTag for getView.
	 */
	public class TextViewHolder {
		TextView txt;
		CheckBox check;
	}

}
