/*
 * Lets the user pick YouTube or Facebook, sign in, choose privacy and resolution, then creates a
 * broadcast on that service and has the connected camera push video to the returned ingestion URL,
 * reporting the outcome to the caller through result-intent extras. YouTube runs as a chain:
 * CreateLiveEventTask creates the event and finds its URL, the camera's status callback launches
 * StartLiveEventTask, and that hands off to UpdateLiveEventTask to poll until the broadcast is
 * live. Facebook posts one Graph API request and finishes when the camera accepts the stream.
 * mLivePlatformType routes login results, and mCanceled, set by the progress dialog's cancel
 * button, halts the YouTube chain.
 */
package com.pelvevan.vpai.camera;

import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.util.Util;
import com.pelvevan.vpai.websocket.MediaWebSocketClient;
import com.pelvevan.vpai.widget.ToastUtil;
import com.pelvevan.vpailib.vpaiinterface.EventData;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateLiveStreamActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "VPAI_CreateLiveStreamActivity";
    /**
     * Platform codes held in mLivePlatformType; only YouTube and Facebook have branches in this
     * class, and the Facebook result intent reports 1 as its broadcast type.
     */
    public static final int LIVE_PLATFORM_YOUTUBE = 0;
    public static final int LIVE_PLATFORM_FACEBOOK = 1;
    public static final int LIVE_PLATFORM_OTHERS = 2;
    /**
     * Publish permission that checkFBLivePermission looks for in the token and
     * requestFBLivePermission asks for; it is matched case-insensitively.
     */
    private static final String FB_LIVE_PERMISSION = "publish_actions";

    /**
     * A delay in milliseconds, not a message code: 30 * 1000 = 30000 ms is how long the status
     * dialog waits for the camera's stop reply before MSG_CMD_STOP_LIVE_TIMEOUT dismisses it.
     */
    private static final int MSG_TIMEOUT = 30 * 1000;
    /**
     * Message code handled by mHandler; it is sent delayed and removed again when the stop reply
     * arrives.
     */
    private static final int MSG_CMD_STOP_LIVE_TIMEOUT = 100;

    /**
     * Broadcast id, title and start time of the attempt in progress; the create steps fill them
     * and the success paths copy them into the result extras.
     */
    private String mLiveStreamBroadcastId = null;
    private String mLiveStreamBroadcastTitle = null;
    private long mLiveStreamScheduledTimeMs = 0;
    private ImageButton mBack;
    private TextView mTitle;
    private TextView mChooseFacebook;
    private TextView mChooseYouTube;
    private TextView mCurrentAccount;
    private Button mLiveStreamStartBtn;
    /**
     * Set by the progress dialog's cancel button and cleared in CreateLiveEventTask.onPreExecute;
     * read by the YouTube steps, including the polling loop on a background thread.
     */
    private boolean mCanceled = false;
    private RadioGroup mRGForPrivate;
    private RadioGroup mRGForResolution;
    /**
     * Shared by both platforms for the creating and preparing messages; its single button cancels.
     */
    private ProgressDialog mLiveStreamProgressDialog;
    /**
     * Shown only while a stop request to the camera is pending after a failed YouTube go-live.
     */
    private ProgressDialog mStatusProgressDialog;
    private AlertDialog mEnableLiveFeaturesDialog;
    /**
     * Guards doLoginYouTube so repeated taps do not stack account pickers; reset when the picker
     * returns.
     */
    private boolean mAutoLogin = false;
    private int mLivePlatformType = LIVE_PLATFORM_YOUTUBE;
    /**
     * Privacy string passed to YouTubeApi.createLiveEvent; the Facebook request uses its own fixed
     * privacy value.
     */
    private String mPrivateValue = "public";
    /**
     * Default matches the 720p radio option: 1440 x 720, twice as wide as high. Both platforms
     * read the stream width and height from here.
     */
    private TextField mTFCurrentResolution = new TextField("720p", "720p", 1440, 720);

    /**
     * Created on each Facebook tap by initFacebookLive; onActivityResult forwards login results to
     * it.
     */
    private CallbackManager mFBCallbackManager;

    /**
     * Extra keys for the intent handed back through setResult; KEY_BROADCAST_LIVING tells the
     * caller whether a stream was started.
     */
    public static final String KEY_BROADCAST_ID = "broadcast_id";
    public static final String KEY_BROADCAST_TITLE = "broadcast_title";
    public static final String KEY_BROADCAST_TYPE = "broadcast_publish_type";
    public static final String KEY_BROADCAST_PUBLISH_TIME = "broadcast_publish_time";
    public static final String KEY_BROADCAST_WATCH_URL = "broadcast_watch_url";
    public static final String KEY_BROADCAST_LIVING = "broadcast_living";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_livestream);

        initView();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onclick id: " + v.getId());
        Activity activity = this;
        String strMsg;
        // Dispatches clicks from the back button, the two platform logos and the start button, all
        // registered in initView.
        switch (v.getId()) {
            case R.id.img_left_quan:
                finish();
                break;
            case R.id.create_live_p_c_rl_logo_youtube:
                // YouTube login needs Google services on the device; without them only a toast is
                // shown and the platform choice is left unchanged.
                if (YouTubeApi.hasGoogleService(this)) {
                    mLivePlatformType = LIVE_PLATFORM_YOUTUBE;
                    boolean isNetworkAvailable = Util.isNetworkAvailable(activity);
                    if (isNetworkAvailable) {
                        // Shows the account picker; the chosen name arrives in onActivityResult.
                        doLoginYouTube();
                    } else {
                        strMsg = "Network is not available.";
                        Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, getResources().getString(R.string.err_not_install_google_service),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.create_live_p_c_rl_logo_facebook:
                // Set before the network check, so later activity results are routed to the
                // Facebook callback manager.
                mLivePlatformType = LIVE_PLATFORM_FACEBOOK;
                boolean isNetworkAvailable1 = Util.isNetworkAvailable(activity);
                if (isNetworkAvailable1) {
                    // Registers a fresh callback manager before any login request, so the login
                    // activity's result has a receiver.
                    initFacebookLive();
                    if (!isFBLogined()) {
                        Log.d(TAG, "request login permision on Facebook");
                        requestFBLogin();
                        // The return value of this 2000 ms re-check is ignored; it runs for its
                        // side effect of writing the profile name into the account label once
                        // login may have completed.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isFBLogined();
                            }
                        }, 2000);
                    }
                } else {
                    strMsg = "Network is not available.";
                    Toast.makeText(this, strMsg, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_start_livestream:
                // Starts creation on whichever platform was tapped last; YouTube is the default.
                doStartLiveStream();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login results are routed by mLivePlatformType, so they reach whichever platform was
        // tapped last.
        if (mLivePlatformType == LIVE_PLATFORM_FACEBOOK) {
            Log.d(TAG, "onActivityResult LIVE_PLATFORM_FACEBOOK");
            // The Facebook SDK completes the login and invokes the callback registered in
            // initFacebookLive.
            mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (mLivePlatformType == LIVE_PLATFORM_YOUTUBE) {
            Log.d(TAG, "onActivityResult LIVE_PLATFORM_YOUTUBE");
            // Only the account-picker request is handled; other request codes, including the
            // authorization request started by CreateLiveEventTask, get no action here.
            if (requestCode == YouTubeApi.REQUEST_LOGIN_YOUTUBE) {
                // Cleared whatever the result, so the next YouTube tap can show the picker again.
                mAutoLogin = false;
                if (resultCode == RESULT_OK && null != data) {
                    Bundle bundle = data.getExtras();
                    String accountName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                    Log.d(TAG, "accountName:" + accountName);
                    // Stores the account for later YouTube calls; the label shows the name only if
                    // YouTubeApi then reports a login account.
                    YouTubeApi.saveGoogleAccount(accountName);

                    if (YouTubeApi.getLoginAccountName() != null) {
                        mCurrentAccount.setText("YouTube:" + YouTubeApi.getLoginAccountName());
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The home button takes the same path as back, so both report that no stream is live.
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        // Every item is reported as handled, including items other than home.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Reuses the launching intent and reports RESULT_OK with KEY_BROADCAST_LIVING false, so
        // the caller learns no broadcast was started instead of receiving a cancel code.
        Intent intent = getIntent();
        intent.putExtra(KEY_BROADCAST_LIVING, false);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Option entry: value is the key passed on, description is shown and used for matching, and
     * width and height are the stream size in pixels. The two-argument form leaves the size at 0 x
     * 0.
     */
    public class TextField {
        String value;
        String description;
        int width;
        int height;

        public TextField() {

        }

        public TextField(String value, String description) {
            this(value, description, 0, 0);
        }

        public TextField(String value, String description, int w, int h) {
            this.value = value;
            this.description = description;
            this.width = w;
            this.height = h;
        }
    }

    /**
     * Row views kept in the row's tag, so getView looks them up once per inflated row.
     */
    public class TextViewHolder {
        TextView txt;
        CheckBox check;
    }

    /**
     * List adapter over TextField options that ticks the row whose description equals the current
     * selection.
     */
    public class TextListAdapter extends BaseAdapter {
        private List<TextField> mList;
        private Context mContext;

        private TextField mCurrent;
        private LayoutInflater mInflater;

        TextListAdapter(List<TextField> list, Context context, TextField current) {
            mList = list;
            mContext = context;
            mCurrent = current;
            mInflater = LayoutInflater.from(mContext);
        }

        public void setCurrent(TextField current) {
            mCurrent = current;
            // Changing the selection redraws the list so the tick moves to the new row.
            this.notifyDataSetChanged();
        }

        public TextField getCurrent() {
            return mCurrent;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextField item = mList.get(position);

            // A recycled row is reused when given; a freshly inflated row has no holder yet, which
            // the null tag check below handles.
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

            vh.txt.setText(item.description);
            // Matching is by description, not identity, so an entry built separately still shows
            // as checked; a current of "720p" ticks the "720p" row.
            vh.check.setChecked(item.description.equals(mCurrent.description));

            return convertView;
        }
    }

    /**
     * Binds the views, wires every listener, builds the dialogs and sets the orientation; onCreate
     * calls it once before any click can arrive.
     */
    private void initView() {
        mTitle = (TextView) findViewById(R.id.activity_title);
        mTitle.setText(R.string.create_live_title);
        mChooseYouTube = (TextView) findViewById(R.id.create_live_p_c_rl_logo_youtube);
        mChooseYouTube.setOnClickListener(this);
        mChooseFacebook = (TextView) findViewById(R.id.create_live_p_c_rl_logo_facebook);
        mChooseFacebook.setOnClickListener(this);
        mCurrentAccount = (TextView) findViewById(R.id.create_live_p_c_rl_account_tv);
        mRGForPrivate = (RadioGroup) findViewById(R.id.create_live_private_settings_rl_rg);
        mRGForPrivate
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Only the two known button ids change the value; any other id keeps the
                        // previous choice.
                        switch (checkedId) {
                            case R.id.create_live_private_settings__ra_anyone:
                                mPrivateValue = "public";
                                break;
                            case R.id.create_live_private_settings__ra_om:
                                mPrivateValue = "private";
                                break;
                        }
                    }
                });
        mRGForResolution = (RadioGroup) findViewById(R.id.create_livestream_resolution_settings_rg);
        mRGForResolution
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.create_livestream_resolution_settings_ra_vh:
                                // 1080p streams at 1920 x 960 and 720p at 1440 x 720, both 2:1
                                // frames. A new TextField replaces the old one, so anything
                                // already holding the old reference keeps its size.
                                mTFCurrentResolution = new TextField("1080p", "1080p", 1920, 960);
                                break;
                            case R.id.create_livestream_resolution_settings_ra_h:
                                mTFCurrentResolution = new TextField("720p", "720p", 1440, 720);
                                break;
                        }
                    }
                });
        mLiveStreamStartBtn = (Button) findViewById(R.id.btn_start_livestream);
        mLiveStreamStartBtn.setOnClickListener(this);
        mBack = (ImageButton) findViewById(R.id.img_left_quan);
        mBack.setOnClickListener(this);
        mLiveStreamProgressDialog = new ProgressDialog(this);
        mLiveStreamProgressDialog.setIndeterminate(true);
        mLiveStreamProgressDialog.setTitle(null);
        // Not cancelable, so back does not close it; the positive button, labelled cancel, is the
        // only way out during a YouTube attempt.
        mLiveStreamProgressDialog.setCancelable(false);
        mLiveStreamProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting mCanceled makes the YouTube task chain stop at its next check,
                        // and the stop request ends any stream the camera already started; its
                        // reply is ignored.
                        mCanceled = true;
                        RemoteCameraConnectManager.instance().mCameraControlView.stopLiveStream(null, new MediaWebSocketClient.OnWebsocketMessageCallback() {
                            @Override
                            public void onMessageResult(String message) {
                            }
                        });
                        dialog.dismiss();

                    }
                });

        // Used only after a failed YouTube go-live, while waiting for the camera to confirm it
        // stopped.
        mStatusProgressDialog = new ProgressDialog(this);
        mStatusProgressDialog.setIndeterminate(true);
        mStatusProgressDialog.setTitle(null);
        mStatusProgressDialog.setCancelable(false);

        // Shown when YouTube reports that live streaming is not enabled or is blocked for the
        // account; OK opens the YouTube features page in a browser.
        AlertDialog.Builder configDialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        configDialogBuilder.setTitle(null);
        configDialogBuilder.setCancelable(false);
        configDialogBuilder.setMessage(getString(R.string.enable_live_stream));
        configDialogBuilder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                });
        configDialogBuilder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Uri uri = Uri.parse("https://www.youtube.com/features");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                });
        mEnableLiveFeaturesDialog = configDialogBuilder.create();

        // A USB camera gets reverse portrait; any other camera gets plain portrait.
        if (RemoteCameraConnectManager.instance().isUsbCamera()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // For languages other than Arabic, the privacy caption is pinned to the left and placed
        // left of its companion text; for Arabic the layout file's rules stay as they are.
        if (!Util.isArLanguage(this)) {
            TextView view = (TextView) findViewById(R.id.id_livestream_privacy);
            RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            lparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lparams.addRule(RelativeLayout.LEFT_OF, R.id.txt_livestream_privacy);
            view.setLayoutParams(lparams);
        }
    }

    /**
     * Replaces the action bar title with a centred white TextView and sets the up indicator; does
     * nothing if the activity has no action bar.
     */
    private void setActionBarMidtitleAndUpIndicator(String title, int upResId) {
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            // setHomeAsUpIndicator exists only from API 18, so older devices keep the default
            // indicator.
            if (Build.VERSION.SDK_INT >= 18) {
                mActionBar.setHomeAsUpIndicator(upResId);
            }
            mActionBar.setTitle(null);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayShowHomeEnabled(false);

            TextView midtitle = new TextView(this);
            midtitle.setText(title);
            midtitle.setTextColor(0xffffffff);
            // The size is given in raw pixels because getDimension already converts the resource
            // value to pixels.
            midtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.title_size));

            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.WRAP_CONTENT,
                    ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            mActionBar.setCustomView(midtitle, params);
            mActionBar.setDisplayShowCustomEnabled(true);
        }
    }

    private void doLoginYouTube() {
        // Shows the picker at most once until onActivityResult clears mAutoLogin.
        if (!mAutoLogin) {
            mAutoLogin = true;
            YouTubeApi.showLoginGoogleUi(this);
        }
    }

    private void doStartLiveStream() {
        if (mLivePlatformType == LIVE_PLATFORM_YOUTUBE) {
            // Without a logged-in account, the tap only opens the picker; the user taps start
            // again after choosing.
            if (!YouTubeApi.checkLogin()) {
                YouTubeApi.showLoginGoogleUi(this);
            } else {
                Date date = new Date();
                // The title is the current date and time as Date.toString formats it, and it
                // becomes the YouTube broadcast title.
                final String streamTitle = date.toString();
                final String streamResolution = mTFCurrentResolution.value;
                final String streamPrivacy = mPrivateValue;
                if (streamTitle.trim().isEmpty()) {
                    ToastUtil.show(this, getString(R.string.live_err_title_not_empty), Toast.LENGTH_SHORT);
                    return;
                }
                // The parameter order is title, resolution value, privacy, which doInBackground
                // reads by index.
                new CreateLiveEventTask().execute(new String[]{streamTitle, streamResolution, streamPrivacy});
            }
        } else if (mLivePlatformType == LIVE_PLATFORM_FACEBOOK) {
            // Facebook advances one step per tap: log in, then grant the publish permission, then
            // create. Each earlier step returns after starting the login UI.
            Date date = new Date();
            final String streamTitle = date.toString();
            if (streamTitle.trim().isEmpty()) {
                showMsg2Ui(getString(R.string.live_err_title_not_empty));
                return;
            }
            if (!isFBLogined()) {
                Log.d(TAG, "request login permision on Facebook");
                requestFBLogin();
            } else if (!checkFBLivePermission()) {
                Log.d(TAG, "request live " + FB_LIVE_PERMISSION + " permission on Facebook");
                requestFBLivePermission();
            } else {
                createFBLiveAsync(streamTitle);
            }
        }
    }

    private void initFacebookLive() {
        // A new manager and callback are registered on every Facebook tap; LoginManager delivers
        // results to the manager passed to it.
        mFBCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFBCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success only logs the granted and denied permissions; the user taps
                        // start again to move to the next step.
                        Log.d(TAG, "onSuccess");
                        AccessToken t = loginResult.getAccessToken();
                        Log.d(TAG, "onSuccess DeniedPermissions:" + loginResult.getRecentlyDeniedPermissions());
                        Log.d(TAG, "onSuccess RecentlyGrantedPermissions:" + loginResult.getRecentlyGrantedPermissions());
                        Log.d(TAG, "getPermissions=" + t.getPermissions());
                    }

                    @Override
                    public void onCancel() {
                        Log.d(TAG, "onCancel");
                        // If the user cancels the publish-permission request while logged in, the
                        // permission is still missing and a toast says Facebook live is not
                        // public.
                        if (isFBLogined()) {
                            if (!checkFBLivePermission()) {
                                showMsg2Ui("Facebook livestream is testing. It is not public for users");
                            }
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.d(TAG, "onError" + exception.getMessage());
                        // The SDK's error text fills the placeholder in the failure string.
                        showMsg2Ui(getString(R.string.livestream_failed, exception.getMessage()));

                    }
                });
    }

    /**
     * Logged in means a current, unexpired token with a user id. As a side effect, the account
     * label is set to the profile name when a profile is cached.
     */
    private boolean isFBLogined() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        boolean result = false;

        if (token != null && !token.isExpired() && token.getUserId() != null) {
            Profile profile = Profile.getCurrentProfile();
            if (profile != null) {
                mCurrentAccount.setText(profile.getName());
            }
            result = true;
        }
        return result;
    }

    /**
     * True only if a current, unexpired token lists FB_LIVE_PERMISSION, compared
     * case-insensitively; an expired or missing token gives false and is logged.
     */
    private boolean checkFBLivePermission() {
        boolean result = false;

        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null && !token.isExpired()) {
            Set<String> permissions = token.getPermissions();
            Log.d(TAG, "permissions: " + permissions);
            if (permissions != null) {
                for (String permission : permissions) {
                    if (permission.equalsIgnoreCase(FB_LIVE_PERMISSION)) {
                        result = true;
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "token " + token);
        }
        return result;
    }

    /**
     * Asks only for the public profile read permission; publish rights need the separate
     * logInWithPublishPermissions call in requestFBLivePermission.
     */
    private void requestFBLogin() {
        String[] perms = new String[1];
        perms[0] = "public_profile";
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(perms));
    }

    private void requestFBLivePermission() {
        String[] perms = new String[1];
        perms[0] = FB_LIVE_PERMISSION;
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(perms));
    }

    private void showFBLiveTip2Ui(final String msg) {
        // Runs on the UI thread so Graph and camera callbacks can call it. Updates the progress
        // text and shows the dialog only while this window has focus, so nothing is shown over
        // another window.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLiveStreamProgressDialog.setMessage(msg);
                if (!mLiveStreamProgressDialog.isShowing() && hasWindowFocus()) {
                    mLiveStreamProgressDialog.show();
                }
            }
        });
    }

    private void closeFBLiveTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismisses only when the dialog is showing and the window has focus; without
                // focus the dialog stays up.
                if (mLiveStreamProgressDialog.isShowing() && hasWindowFocus()) {
                    mLiveStreamProgressDialog.dismiss();
                }
            }
        });
    }

    private void showMsg2Ui(final String msg) {
        // Posts through mHandler so the toast is made on the main thread, where the handler was
        // created with the activity.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Created along with the activity on the main thread, so its posts, the Facebook re-check and
     * the timeout message all run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Fallback for when the camera never answers the stop request: after MSG_TIMEOUT
                // the status dialog is dismissed anyway.
                case MSG_CMD_STOP_LIVE_TIMEOUT: {
                    if (mStatusProgressDialog.isShowing() && hasWindowFocus()) {
                        mStatusProgressDialog.dismiss();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates a Facebook live video through the Graph API, then starts the camera stream to its
     * URL and finishes with result extras once the camera accepts.
     */
    private void createFBLiveAsync(String liveTitle) {
        // The size is copied now, so a resolution change during the request has no effect on this
        // attempt.
        final int liveWidth = mTFCurrentResolution.width;
        final int liveHeight = mTFCurrentResolution.height;
        final String title = liveTitle;

        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("description", title);
        // Privacy is fixed to everyone here; the privacy radio choice applies only to YouTube.
        params.putString("privacy", "{\"value\":\"EVERYONE\"}");
        params.putBoolean("save_vod", false);

        // Requests an immediate, spherical, ambient stream with no saved video afterwards.
        params.putString("status", "LIVE_NOW");
        params.putString("stream_type", "AMBIENT");
        params.putBoolean("is_spherical", true);

        // Posts to /{user id}/live_videos for the logged-in user; in the shown code this is
        // reached only after isFBLogined returned true.
        String userId = AccessToken.getCurrentAccessToken().getUserId();
        String endpoint = "/" + userId + "/live_videos";
        showFBLiveTip2Ui(getString(R.string.livestream_creating));
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                endpoint,
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d(TAG, "start GraphResponse " + response.toString());
                        JSONObject object = response.getJSONObject();
                        // No JSON body means the request failed; the dialog closes and a toast
                        // reports it.
                        if (object == null) {
                            closeFBLiveTip();
                            final String msg = getString(R.string.livestream_create_failed);
                            showMsg2Ui(msg);
                            return;
                        }
                        // optString with a null fallback gives null for a missing key, so either
                        // missing field ends the attempt.
                        String streamId = object.optString("id", null);
                        String streamUrl = object.optString("stream_url", null);
                        if (streamId == null || streamUrl == null) {
                            Log.e(TAG, "streamId=" + streamId + ", streamUrl=" + streamUrl);
                            closeFBLiveTip();
                            // The failure text is put back into the progress dialog instead of a
                            // toast.
                            final String msg = getString(R.string.livestream_failed, "no livestream url found");
                            showFBLiveTip2Ui(msg);
                            return;
                        } else {
                            String str = "streamId: " + streamId + ", " + "streamUrl: " + streamUrl;
                            Log.d(TAG, "GraphRequest onCompleted: " + str);
                        }
                        // The start time is now, with no lead time, unlike the 5000 ms added for
                        // YouTube.
                        mLiveStreamScheduledTimeMs = System.currentTimeMillis();
                        mLiveStreamBroadcastId = streamId;
                        mLiveStreamBroadcastTitle = title;
                        final String url = streamUrl;
                        showFBLiveTip2Ui(getString(R.string.livestream_preparing));
                        // Any earlier stream on the camera is asked to stop before the new start
                        // is sent; the stop reply is not awaited.
                        RemoteCameraConnectManager.instance().mCameraControlView.stopLiveStream(null, new MediaWebSocketClient.OnWebsocketMessageCallback() {
                            @Override
                            public void onMessageResult(String message) {
                            }
                        });
                        // Replaces the camera's status callback. For Facebook, completion comes
                        // from the start reply below, not from this status.
                        RemoteCameraConnectManager.instance().mCameraControlView.setOnLiveStreamStatusCallback(new CameraControlView.OnLiveStreamStatusCallback() {
                            @Override
                            public void onLiveStreamStatusChanged(int liveStatus) {
                                Log.d(TAG, "onLiveStreamStatusChanged status: " + liveStatus);
                                if (liveStatus == 1) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            }
                        });
                        // The camera sends to the Graph stream URL at the chosen size. The reply
                        // is JSON whose ret field is 0 on success; a missing ret counts as -1.
                        RemoteCameraConnectManager.instance().mCameraControlView.startLiveStream(url, streamId, liveWidth, liveHeight, mLiveStreamBroadcastTitle, mLiveStreamScheduledTimeMs, new MediaWebSocketClient.OnWebsocketMessageCallback() {
                            @Override
                            public void onMessageResult(String message) {
                                closeFBLiveTip();
                                try {
                                    JSONObject object = new JSONObject(message);
                                    int ret = object.optInt("ret", -1);
                                    if (ret != 0) {
                                        mLiveStreamProgressDialog.dismiss();
                                        ToastUtil.show(CreateLiveStreamActivity.this,
                                                getString(R.string.livestream_failed, "" + ret),
                                                Toast.LENGTH_LONG);
                                    } else {
                                        Toast.makeText(CreateLiveStreamActivity.this,
                                                getString(R.string.livestream_successfully),
                                                Toast.LENGTH_LONG).show();
                                        // Success hands back the broadcast id, title, start time,
                                        // the stream URL as the watch URL and broadcast type 1,
                                        // then closes.
                                        Intent intent = getIntent();
                                        intent.putExtra(KEY_BROADCAST_ID, mLiveStreamBroadcastId);
                                        intent.putExtra(KEY_BROADCAST_TITLE, mLiveStreamBroadcastTitle);
                                        intent.putExtra(KEY_BROADCAST_PUBLISH_TIME, mLiveStreamScheduledTimeMs);
                                        intent.putExtra(KEY_BROADCAST_WATCH_URL, url);
                                        intent.putExtra(KEY_BROADCAST_LIVING, true);
                                        intent.putExtra(KEY_BROADCAST_TYPE, 1);

                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    // A reply that is not JSON is reported as a failure with the
                                    // parser's message.
                                    Log.w(TAG, "startLiveStream onMessage bad json: message = " + message);
                                    mLiveStreamProgressDialog.dismiss();
                                    ToastUtil.show(CreateLiveStreamActivity.this,
                                            getString(R.string.livestream_failed, e.getMessage()),
                                            Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }
        ).executeAsync();
    }

    /**
     * Creates the YouTube event off the main thread, then finds its ingestion address in the list
     * of upcoming and active events. Outcome flags set in the background are read in onPostExecute
     * in priority order.
     */
    private class CreateLiveEventTask extends AsyncTask<String, Void, List<EventData>> {
        /**
         * Set when Google needs the user to grant access; the intent opens that consent screen.
         */
        private Intent userRecoverableAuthIOExceptionIntent;
        private boolean isUnknownException = false;
        private boolean isNeedLivePermission = false;
        private boolean insufficientLivePermissions = false;
        /**
         * Id returned by createLiveEvent; it is used to find the matching event and later to start
         * it.
         */
        private String liveBroastId;

        @Override
        protected void onPreExecute() {
            // Clearing here lets a new attempt run after an earlier one was cancelled.
            mCanceled = false;
            mLiveStreamProgressDialog.setMessage(getString(R.string.livestream_creating));
            mLiveStreamProgressDialog.show();
        }

        @Override
        protected List<EventData> doInBackground(String... params) {
            String streamTitle = params[0];
            String streamResolution = params[1];
            String streamPrivacy = params[2];

            // These activity fields are written from the background thread and read later on the
            // main thread by the camera callback and the final result.
            mLiveStreamBroadcastTitle = streamTitle;

            try {
                Log.d(TAG, "CreateLiveEventTask streamTitle:" + streamTitle
                        + ", streamResolution:" + streamResolution + ", streamPrivacy:" + streamPrivacy);
                // The scheduled start is 5000 ms ahead: an attempt at 12:00:00.000 is scheduled
                // for 12:00:05.000, and that value is sent to the camera and returned to the
                // caller.
                mLiveStreamScheduledTimeMs = System.currentTimeMillis() + 5000;
                liveBroastId = YouTubeApi.createLiveEvent(streamTitle, streamResolution, streamPrivacy, mLiveStreamScheduledTimeMs);
                // Returns the event list, not the new event, so the ingestion address is taken
                // from the list by id.
                return YouTubeApi.getUpcomingAndActiveEvents();
            } catch (UserRecoverableAuthIOException e) {
                e.printStackTrace();
                userRecoverableAuthIOExceptionIntent = e.getIntent();
                Log.d(TAG, "CreateLiveEventTask UserRecoverableAuthIOException: " + e.getMessage()
                        + ", intent:" + e.getIntent());
            } catch (GoogleJsonResponseException e) {
                e.printStackTrace();
                Log.e(TAG, "GoogleJsonResponseException: ", e);
                // Any JSON error counts as unknown unless its first error reason is one of those
                // recognised below.
                isUnknownException = true;
                if (e != null && e.getDetails() != null) {
                    GoogleJsonError details = e.getDetails();
                    // reasons        [ liveStreamingNotEnabled, livePermissionBlocked， insufficientLivePermissions]
                    if (details.getErrors() != null && details.getErrors().size() > 0) {
                        GoogleJsonError.ErrorInfo errInfo = details.getErrors().get(0);
                        if (errInfo != null) {
                            String reason = errInfo.getReason();
                            if (reason != null) {
                                // Not enabled and blocked both lead to the enable-features dialog;
                                // insufficient permissions lead only to a toast. Only the first
                                // error in the list is examined.
                                if (reason.equalsIgnoreCase("liveStreamingNotEnabled") ||
                                        reason.equalsIgnoreCase("livePermissionBlocked")) {
                                    isNeedLivePermission = true;
                                    isUnknownException = false;
                                } else if (reason.equalsIgnoreCase("insufficientLivePermissions")) {
                                    insufficientLivePermissions = true;
                                    isUnknownException = false;
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                isUnknownException = true;
                Log.d(TAG, "CreateLiveEventTask IOException: ", e);
                e.printStackTrace();
            } catch (Exception e) {
                isUnknownException = true;
                e.printStackTrace();
                Log.d(TAG, "CreateLiveEventTask Exception: ", e);
            }
            // Every failure path returns null and leaves a flag for onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(List<EventData> events) {
            if (userRecoverableAuthIOExceptionIntent != null) {
                mLiveStreamProgressDialog.dismiss();
                // After the consent screen closes, the user has to tap start again.
                startActivityForResult(userRecoverableAuthIOExceptionIntent, YouTubeApi.REQUEST_YOUTUBE_AUTHORIZATION);
            } else if (isNeedLivePermission) {
                mLiveStreamProgressDialog.dismiss();
                // Shown only when it is not already up and the window has focus.
                if (!mEnableLiveFeaturesDialog.isShowing() && hasWindowFocus()) {
                    mEnableLiveFeaturesDialog.show();
                }
            } else if (insufficientLivePermissions) {
                mLiveStreamProgressDialog.dismiss();
                ToastUtil
                        .show(CreateLiveStreamActivity.this, getString(R.string.livestream_failed,
                                "insufficientLivePermissions"), Toast.LENGTH_LONG);
            } else if (isUnknownException) {
                mLiveStreamProgressDialog.dismiss();
                ToastUtil
                        .show(CreateLiveStreamActivity.this, getString(R.string.livestream_create_failed),
                                Toast.LENGTH_LONG);
            } else {
                // The reference is copied now, so the resolution in effect when creation finished
                // is the one streamed.
                TextField tfResolution = mTFCurrentResolution;
                String streamUrl = null;
                if (events != null) {
                    for (EventData eventData : events) {
                        // Event ids are compared with the id from createLiveEvent; with no match
                        // or a null list, streamUrl stays null.
                        if (liveBroastId != null && liveBroastId.equals(eventData.getId())) {
                            streamUrl = eventData.getIngestionAddress();
                            Log.d(TAG, "id: " + liveBroastId + ", streamUrl: " + streamUrl);
                            break;
                        }
                    }
                }
                // No match means failure, and the toast shows the broadcast id, which can be null.
                if (streamUrl == null) {
                    mLiveStreamProgressDialog.dismiss();
                    ToastUtil
                            .show(CreateLiveStreamActivity.this, getString(R.string.livestream_failed, liveBroastId),
                                    Toast.LENGTH_LONG);
                } else {
                    // mCanceled is set by the progress dialog's cancel button. It is cleared when
                    // a new attempt starts, so only the cancelled attempt skips streaming.
                    if (!mCanceled) {
                        // Same stop-then-start order as the Facebook path; here the start reply
                        // only reports failures, and success is signalled through the status
                        // callback.
                        final String url = streamUrl;
                        mLiveStreamProgressDialog.setMessage(getString(R.string.livestream_preparing));
                        RemoteCameraConnectManager.instance().mCameraControlView.stopLiveStream(null, new MediaWebSocketClient.OnWebsocketMessageCallback() {
                            @Override
                            public void onMessageResult(String message) {
                            }
                        });
                        RemoteCameraConnectManager.instance().mCameraControlView.setOnLiveStreamStatusCallback(new CameraControlView.OnLiveStreamStatusCallback() {
                            @Override
                            public void onLiveStreamStatusChanged(int liveStatus) {
                                Log.d(TAG, "onLiveStreamStatusChanged status: " + liveStatus);
                                // Camera status 1 is posted through mHandler so StartLiveEventTask
                                // is started on the main thread, whichever thread delivers the
                                // status.
                                if (liveStatus == 1) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            new StartLiveEventTask().execute(new String[]{liveBroastId});
                                        }
                                    });
                                }
                            }
                        });
                        // Streams to the ingestion address at the chosen size, with the scheduled
                        // time set in doInBackground.
                        RemoteCameraConnectManager.instance().mCameraControlView.startLiveStream(url, liveBroastId, tfResolution.width, tfResolution.height, mLiveStreamBroadcastTitle, mLiveStreamScheduledTimeMs, new MediaWebSocketClient.OnWebsocketMessageCallback() {
                            @Override
                            public void onMessageResult(String message) {
                                try {
                                    JSONObject object = new JSONObject(message);
                                    int ret = object.optInt("ret", -1);
                                    // A ret of 0 is not acted on here; the dialog stays up until
                                    // the task chain started by the status callback finishes.
                                    if (ret != 0) {
                                        mLiveStreamProgressDialog.dismiss();
                                        ToastUtil.show(CreateLiveStreamActivity.this,
                                                getString(R.string.livestream_failed, "" + ret),
                                                Toast.LENGTH_LONG);
                                    }
                                } catch (JSONException e) {
                                    Log.w(TAG, "startLiveStream onMessage bad json: message = " + message);
                                    mLiveStreamProgressDialog.dismiss();
                                    ToastUtil.show(CreateLiveStreamActivity.this,
                                            getString(R.string.livestream_failed, e.getMessage()),
                                            Toast.LENGTH_LONG);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Tells YouTube to start the broadcast, then hands over to polling unless the user cancelled
     * in the meantime.
     */
    private class StartLiveEventTask extends AsyncTask<String, Void, Void> {
        String broadcastId = null;

        @Override
        protected void onPreExecute() {
            mLiveStreamProgressDialog.setMessage(getString(R.string.livestream_upcoming));
        }

        @Override
        protected Void doInBackground(String... params) {
            broadcastId = params[0];
            try {
                // Errors are only printed and polling still follows; the timeout reports the
                // failure if the broadcast never goes live.
                YouTubeApi.startEvent(broadcastId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!mCanceled) {
                new UpdateLiveEventTask().execute(new String[]{broadcastId});
            }
        }
    }

    /**
     * Polls the broadcast on a background thread until YouTube reports it live, the user cancels,
     * or CHECK_TIMEOUT passes, then returns the result to the caller or asks the camera to stop.
     */
    private class UpdateLiveEventTask extends AsyncTask<String, String, Boolean> {
        private String broadcastId = null;
        private long mStartTime = 0;
        /**
         * 2 * 60 * 1000 = 120000 ms, measured with elapsedRealtime from onPreExecute, so
         * wall-clock changes do not affect it.
         */
        private long CHECK_TIMEOUT = 2 * 60 * 1000;
        private String watchUrl = null;

        @Override
        protected void onPreExecute() {
            mLiveStreamProgressDialog.setMessage(getString(R.string.livestream_upcoming));
            // Recorded on the main thread before doInBackground runs, so the first diff is close
            // to 0.
            mStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        protected void onProgressUpdate(String... params) {
            // Replaces the dialog text with the first progress value.
            String message = params[0];
            mLiveStreamProgressDialog.setMessage(message);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean ret = false;
            broadcastId = params[0];
            do {
                long now = SystemClock.elapsedRealtime();
                // diff is taken before the request, so a request is still made on the pass where
                // diff first reaches 120000 ms, and only then does the loop stop.
                long diff = now - mStartTime;

                try {
                    EventData event = YouTubeApi.getLiveBroadcastData(broadcastId);
                    // Only a lifecycle status of live, in any letter case, counts; a null event or
                    // any exception just leads to another pass.
                    if (event != null && event.getLifeStatus().equalsIgnoreCase("live")) {
                        watchUrl = event.getWatchUri();
                        ret = true;
                        break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // mCanceled is set on the main thread by the dialog's cancel button and read here
                // between requests.
                if (mCanceled || (diff >= CHECK_TIMEOUT)) {
                    break;
                }
            } while (true);
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mLiveStreamProgressDialog.dismiss();
            // broadcastId is recorded as the activity's broadcast id whatever the outcome.
            mLiveStreamBroadcastId = broadcastId;
            if (result) {
                Toast.makeText(CreateLiveStreamActivity.this,
                        getString(R.string.livestream_successfully),
                        Toast.LENGTH_LONG).show();
                // Unlike the Facebook result, no broadcast type extra is added; the watch URL is
                // the one YouTube reported.
                Intent intent = getIntent();
                intent.putExtra(KEY_BROADCAST_ID, mLiveStreamBroadcastId);
                intent.putExtra(KEY_BROADCAST_TITLE, mLiveStreamBroadcastTitle);
                intent.putExtra(KEY_BROADCAST_PUBLISH_TIME, mLiveStreamScheduledTimeMs);
                intent.putExtra(KEY_BROADCAST_WATCH_URL, watchUrl);
                intent.putExtra(KEY_BROADCAST_LIVING, true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                Toast.makeText(CreateLiveStreamActivity.this,
                        getString(R.string.livestream_failed, ""),
                        Toast.LENGTH_LONG).show();
                // On failure the status dialog covers the wait while the camera is told to stop
                // and return to preview.
                mStatusProgressDialog.setMessage(getString(R.string.reset_to_preview));
                if (!mStatusProgressDialog.isShowing() && hasWindowFocus()) {
                    mStatusProgressDialog.show();
                }
                // Removing first leaves only one timeout pending; it fires after MSG_TIMEOUT,
                // 30000 ms, if no reply comes.
                mHandler.removeMessages(MSG_CMD_STOP_LIVE_TIMEOUT);
                mHandler.sendEmptyMessageDelayed(MSG_CMD_STOP_LIVE_TIMEOUT, MSG_TIMEOUT);
                RemoteCameraConnectManager.instance().mCameraControlView.stopLiveStream(null, new MediaWebSocketClient.OnWebsocketMessageCallback() {
                    @Override
                    public void onMessageResult(String message) {
                        // Any reply cancels the timeout and closes the dialog, whatever the reply
                        // says.
                        mHandler.removeMessages(MSG_CMD_STOP_LIVE_TIMEOUT);
                        if (mStatusProgressDialog.isShowing() && hasWindowFocus()) {
                            mStatusProgressDialog.dismiss();
                        }
                    }
                });
            }
        }
    }
}
