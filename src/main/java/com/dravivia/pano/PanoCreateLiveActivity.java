/*
 * Runs a screen that streams the camera's panorama preview live to YouTube or Facebook, after the
 * user picks a platform, signs in, and chooses a resolution and a privacy setting. On the YouTube
 * path, Google Sign-In returns a server auth code, which is exchanged over HTTP for access and
 * refresh tokens that are kept in a serialized file. Starting a stream refreshes the access token
 * on a worker thread, creates a broadcast to get a push URL, starts publishing to it and then
 * starts the broadcast. On the Facebook path, the SDK login and the publish permission come first,
 * and then a Graph call returns the stream URL. Both paths share the isYouTubeLiving flag, the
 * one-second elapsed-time timer and previewHandler, which carries results from worker threads back
 * to the UI thread.
 */
package com.dravivia.pano;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.ezpano.uvc.GlobalInfo;
import com.dravivia.ezpano.uvc.bean.GoogleToken;
import com.dravivia.ezpano.uvc.graph.FacebookInfo;
import com.dravivia.ezpano.uvc.graph.GraphOperation;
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
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleClientSecrets;
import com.evsalor.pancam.customer.ICatchIPancamControl;
import com.evsalor.pancam.customer.type.ICatchGLEventID;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.util.Util;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every button click through onClick. It is also the connection-failure listener for the
 * auto-managed Google API client.
 */
public class PanoCreateLiveActivity extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {


    private static final String TAG = "VPAI_CreateLiveStreamActivity";
    private static final int MSG_CMD_STOP_LIVE_TIMEOUT = 100;

    /**
     * Set to true once a live stream is running on either platform, not only YouTube. While it is
     * true, the start button, the back arrow and the system back key open the stop-confirmation
     * dialog instead of starting a stream or leaving.
     */
    private boolean isYouTubeLiving = false;

    public static final String RESOLUTION_720P = "720p";
    public static final String RESOLUTION_1080P = "1080p";
    public static final String RESOLUTION_480P = "480p";
    private ProgressDialog mStatusProgressDialog;
    private SDKEvent sdkEvent;
    public static final int LIVE_PLATFORM_YOUTUBE = 0;
    public static final int LIVE_PLATFORM_FACEBOOK = 1;
    private static final String FB_LIVE_PERMISSION = "publish_actions";
    /**
     * Set when a platform logo is clicked. The start button and the stop dialog read it to choose
     * between the YouTube methods and the Facebook methods.
     */
    private int mLivePlatformType = LIVE_PLATFORM_YOUTUBE;
    private ProgressDialog mLiveStreamProgressDialog;
    AlertDialog mShowliveDlg;

    /**
     * The message sent once a second by the live timer. The handler turns it into the elapsed time
     * shown on the start/stop button.
     */
    private static final int REFRESH_TIME = 1002;

    String directoryPath;
    private ImageButton mBack;
    private boolean mCanceled = false;

   private AlertDialog mEnableLiveFeaturesDialog;

    /**
     * A static count of timer ticks, reset to 0 each time a stream starts. Because the timer fires
     * every 1000 ms after a 1000 ms delay, after 65 ticks it holds 65, about the number of seconds
     * on air.
     */
    private static int TIME = 0;


    private RadioGroup mRGForResolution;
    private RadioGroup mRGForPrivate;
    private Button mLiveStreamStartBtn;
    private TextView mTitle;
    private TextView mCurrentAccount;
    private TextView mChooseYouTube;
    private TextView mChooseFacebook;
    /**
     * The token file name, joined to directoryPath. initGoogleData must have set directoryPath
     * before getToken or revokeAccess write through this field.
     */
    String fileName ="file_googleToken.dat";

    private RelativeLayout mCreateLive;
    private LinearLayout mShowSthForLive;
    private TextView mLiveTitleTxtView;
    private TextView mLiveTimeTxtView;

    /**
     * Starts as "public", matching the value the privacy radio group gives for the "anyone"
     * choice.
     */
    private String mPrivateValue = "public";
    /**
     * Defaults to 720p until the resolution radio group changes it. Only value is passed on when a
     * broadcast is created.
     */
    private TextField mTFCurrentResolution = new TextField(RESOLUTION_720P, RESOLUTION_720P,
            1440, 720);
    private CallbackManager mFBCallbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_livestream);
        initView();



    }

    @Override
    public void onClick(View v){
        Log.d(TAG, "onclick id: " + v.getId());
        switch (v.getId()){
            case R.id.create_live_p_c_rl_logo_youtube:
                // Without Google services on the device, only a toast is shown and the platform
                // type stays as it was.
                if (YouTubeApi.hasGoogleService(this)) {
                    mLivePlatformType = LIVE_PLATFORM_YOUTUBE;

                    if (Util.isNetworkAvailable(this)) {
                        // The order matters. The SDK listener is hooked up first, then
                        // initGoogleData builds mGoogleApiClient, which getAuthCode needs to build
                        // its sign-in intent.
                        addEventListener();

                        initGoogleData();


                        getAuthCode();


                    } else {
                        Toast.makeText(this, "Network is not available.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(this, getResources().getString(R.string.err_not_install_google_service), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.create_live_p_c_rl_logo_facebook:

                // The platform is switched to Facebook before the network check, so a later press
                // of the start button takes the Facebook path even when offline.
                mLivePlatformType = LIVE_PLATFORM_FACEBOOK;

                if(Util.isNetworkAvailable(this)) {

                    // Creates a new callback manager and registers it on each Facebook logo click.
                    // onActivityResult forwards Facebook results to the most recent one.
                    initFacebookLive();

                    if (!isFBLogined()) {
                        Log.d(TAG, "request login permision on Facebook");
                        requestFBLogin();

                        // Checks the login again after 2000 ms, so the account label shows the
                        // profile name if the login has finished by then.
                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isFBLogined();
                            }
                        }, 2000);

                    }
                }else {
                    Toast.makeText(this, "Network is not available.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_start_livestream:

                // Any type other than YouTube goes to doStartLiveStream, which both starts and
                // stops the Facebook stream.
                if(mLivePlatformType == LIVE_PLATFORM_YOUTUBE) {
                    startYoutubePublish();

                }else {
                    doStartLiveStream();
                }
                break;
            case R.id.img_left_quan:
                // The back arrow in the title bar works like the system back key, as in
                // onBackPressed.
                if (isYouTubeLiving) {
                    showStopLiveDialog();
                } else {
                    finish();
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Leaving during a live stream needs confirmation. The stop methods later call finish
        // themselves once the stream has ended.
        if (isYouTubeLiving) {
            showStopLiveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Prepares Google Sign-In for the YouTube path. It requests a server auth code for the server
     * client id, and getToken later exchanges that code for tokens.
     */
    public void initGoogleData() {

        String mServerClientId = getString(R.string.server_client_id);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope("https://www.googleapis.com/auth/plus.login"),
                        new Scope("https://www.googleapis.com/auth/user.birthday.read"),
                        new Scope("https://www.googleapis.com/auth/youtube"))
                .requestServerAuthCode(mServerClientId)
                .requestEmail()
                .build();


       // The client is built only once. enableAutoManage ties it to this activity's lifecycle, and
       // the library rejects a second auto-managed client for the same activity, which repeated
       // logo clicks would otherwise cause.
       if(mGoogleApiClient ==null) {
           GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this)
                   .enableAutoManage(this /* FragmentActivity */, this /* OnConnectionFailedListener */)
                   .addApi(Auth.GOOGLE_SIGN_IN_API, gso);
           mGoogleApiClient = builder.build();
       }
        // Sets the cache folder that getToken and revokeAccess use for the token file. Code that
        // reads directoryPath depends on this method having run first.
        directoryPath = getExternalCacheDir() + "/360CamResoure/";

    }

    /**
     * Entry point for the YouTube start button. It needs the sign-in flag set by getToken and a
     * stored refresh token. If either is missing, it shows a login tip and revokes access, which
     * overwrites the token file with empty values.
     */
    public void startYoutubePublish() {
        if(!GlobalInfo.isGoogleSignin)
        {
            Toast.makeText(this, getString(R.string.google_login_tip), Toast.LENGTH_SHORT).show();
            revokeAccess(false);
        }else {
            final String streamTitle = new Date().toString();
            final String streamResolution = mTFCurrentResolution.value;
            final String streamPrivacy = mPrivateValue;

            if (streamTitle.trim().isEmpty()) {
                Toast.makeText(PanoCreateLiveActivity.this, getString(R.string.live_err_title_not_empty), Toast.LENGTH_SHORT).show();

            }else {

                // If a YouTube stream is already running, the same button opens the stop dialog
                // instead.
                if (!isYouTubeLiving) {
                    //  getToken
                    String directoryPath = getExternalCacheDir() + "/360CamResoure/";
                    final GoogleToken googleToken = (GoogleToken) FileTools.readSerializable(directoryPath + fileName);
                    // A token file written by revokeAccess holds empty strings, so it fails this
                    // check and sends the user back to sign in.
                    if(googleToken != null && !TextUtils.isEmpty(googleToken.getRefreshToken().trim())) {
                        AppLog.d(TAG, "start live  getToken");
                        final String refreshToken = googleToken.getRefreshToken();

                        MyProgressDialog.showProgressDialog(PanoCreateLiveActivity.this, R.string.action_processing);


                        // The token refresh is a network call, so it runs off the UI thread. Every
                        // result goes back through previewHandler before any dialog or view is
                        // touched.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String accessToken = null;
                                try {
                                    accessToken = GoogleAuthTool.refreshAccessToken(PanoCreateLiveActivity.this, refreshToken);
                                } catch (IOException e) {
                                    previewHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyProgressDialog.closeProgressDialog();
                                            Toast.makeText(PanoCreateLiveActivity.this, "refreshAccessToken IOException", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    e.printStackTrace();
                                }

                                // The new access token is written back into the file before the
                                // delayed call to startYoutubeLive, which reads the token again
                                // from that same file.
                                if (accessToken != null) {
                                    googleToken.setCurrentAccessToken(accessToken);
                                    FileTools.saveSerializable(directoryPath + fileName, googleToken);
                                    previewHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyProgressDialog.closeProgressDialog();
                                            startYoutubeLive(streamTitle,streamResolution,streamPrivacy);
                                        }
                                    },1000);

                                } else {
                                    previewHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyProgressDialog.closeProgressDialog();
                                            Toast.makeText(PanoCreateLiveActivity.this, "Failed to get accessToken , Please enter the google account click disconnect and re-login!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }).start();
                    }else {
                        Toast.makeText(this, getString(R.string.google_login_tip), Toast.LENGTH_SHORT).show();
                        revokeAccess(false);
                    }
                } else {
                    showStopLiveDialog();
                }
            }

        }
    }

    /**
     * Called on the UI thread after the token refresh. It builds a credential, then on a worker
     * thread creates the broadcast, starts publishing to its push URL and starts the broadcast. If
     * any step fails, the button goes back to the start label.
     */
    public void startYoutubeLive(String title, String resulotion, String privacy) {
        String directoryPath = getExternalCacheDir() + "/360CamResoure/";
        String fileName = "file_googleToken.dat";
        final GoogleToken googleToken = (GoogleToken) FileTools.readSerializable(directoryPath+fileName);
        String accessToken = googleToken.getAccessToken();
        String refreshToken = googleToken.getRefreshToken();
        GoogleClientSecrets clientSecrets = YoutubeCredential.readClientSecrets(this);
        // A null access token in the file ends this method with a toast. No worker thread is
        // started.
        if (accessToken != null) {
            previewHandler.post(new Runnable() {
                @Override
                public void run() {
                    MyProgressDialog.showProgressDialog(PanoCreateLiveActivity.this, "请稍候...");
                }
            });

            Credential credential ;
            try {
                // If authorizing fails, the method returns here and the progress dialog it just
                // posted stays open.
                credential = YoutubeCredential.authorize(clientSecrets, accessToken, refreshToken);
            } catch (IOException e) {
                Log.d(TAG, "authorize IOException");
                e.printStackTrace();
                return;
            }

            Log.d(TAG, "success credential=" + credential);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    String pushUrl = CreateBroadcast.createLive(PanoCreateLiveActivity.this, credential, title, resulotion, privacy);
                    AppLog.d(TAG, "----------startYoutubeLive----------pushUrl: " + pushUrl);
                    Log.d(TAG, "push url..." + pushUrl);
                    // A null push URL means the broadcast could not be created. When
                    // CreateBroadcast reports that live streaming is not enabled for the account,
                    // the dialog that leads to YouTube's features page is shown.
                    if (pushUrl == null) {
                        previewHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyProgressDialog.closeProgressDialog();
                                mLiveStreamStartBtn.setText(R.string.start_live);
                                // the account has to enable live streaming on YouTube first
                                if (CreateBroadcast.isNeedLivePermission) {
                                    mLiveStreamProgressDialog.dismiss();
                                    if (!mEnableLiveFeaturesDialog.isShowing()) {
                                        mEnableLiveFeaturesDialog.show();
                                    }

                                }
                            }
                        });
                    } else {
                        // Publishing begins before CreateBroadcast.startLive. A broadcast is
                        // started only once the camera is already pushing to the push URL.
                        boolean ret = PanoramaSession.getPanoramaPreviewPlayback().startPublishStreaming(pushUrl);
                        AppLog.d(TAG, "----------startYoutubeLive---------- ret: " + ret);
                        if (!ret) {
                            previewHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyProgressDialog.closeProgressDialog();
                                    mLiveStreamStartBtn.setText(R.string.start_live);
                                    Toast.makeText(PanoCreateLiveActivity.this, "Failed to start publish streaming", Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            AppLog.d(TAG, "----------startYoutubeLive----------CreateBroadcast.startLive() ");
                            String shareUrl = CreateBroadcast.startLive();
                            AppLog.d(TAG, "----------startYoutubeLive----------shareUrl: " + shareUrl);
                            AppLog.d(TAG, "shareUrl =" + shareUrl);
                            // No share URL means the broadcast did not start, so the steps are
                            // undone in reverse order: the timer is cancelled, publishing stops
                            // and the broadcast is stopped.
                            if (shareUrl == null) {

                                if (timer != null) {
                                    timer.cancel();
                                }
                                PanoramaSession.getPanoramaPreviewPlayback().stopPublishStreaming();
                                try {
                                    CreateBroadcast.stopLive();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                previewHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLiveStreamStartBtn.setText(R.string.start_live);
                                        MyProgressDialog.closeProgressDialog();
                                    }
                                });
                            } else {
                                // Success runs on the UI thread. It sets the live flag, switches
                                // the layout to the live panel and starts the daemon timer that
                                // sends REFRESH_TIME ticks.
                                previewHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyProgressDialog.closeProgressDialog();
                                        isYouTubeLiving = true;
                                        showLiveInfo();
                                        mLiveStreamStartBtn.setText(R.string.stop_live);
                                        // The tick count and a new TimerTask are set up together.
                                        // A Timer cannot be reused after cancel, so a fresh Timer
                                        // is built for each stream.
                                        TIME = 0;
                                        task = new TimerTask() {
                                            public void run() {
                                                previewHandler.sendEmptyMessage(REFRESH_TIME);
                                            }
                                        };
                                        timer = new Timer(true);
                                        timer.schedule(task, 1000, 1000); //延时1000ms后执行，1000ms执行一次
                                   }
                                });


                            }
                        }
                    }
                }
            }).start();
        } else {
            Toast.makeText(this, "Failed to Youtube live,OAuth2AccessToken is null!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops publishing at once on the calling thread. The broadcast itself is stopped on a worker
     * thread, which closes the activity 300 ms later, but only if stopLive does not throw.
     */
    public void stopYoutubeLive() {
        boolean ret = PanoramaSession.getPanoramaPreviewPlayback().stopPublishStreaming();
        new Thread() {
            public void run() {
                try {
                    CreateBroadcast.stopLive();

                    previewHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 300);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        AppLog.d(TAG, "------stopPublishStreaming: " + ret);
        // When stopping fails, only a toast is shown. The timer keeps running, but the flag below
        // is still cleared.
        if (!ret) {
            Toast.makeText(PanoCreateLiveActivity.this, getString(R.string.failt_stop_live), Toast.LENGTH_SHORT).show();
        } else {
            if (timer != null) {
                timer.cancel();
            }
            // Ticks the timer thread has already queued are removed as well. Otherwise one late
            // tick could write the elapsed-time label back over the start label.
            previewHandler.removeMessages(REFRESH_TIME);
            mLiveStreamStartBtn.setText(R.string.start_live);

        }

        isYouTubeLiving = false;
    }

    /**
     * Registers the camera SDK's live-network-disconnect listener once, with previewHandler as the
     * target for its events. If there is no session or control object, nothing is registered.
     */
    public void addEventListener() {
        PanoramaSession session = PanoramaSession.getInstance();
        ICatchIPancamControl iCatchPancamControl = session == null ? null : session.getICatchPancamControl();
        if (iCatchPancamControl != null) {
            if (sdkEvent == null) {
                sdkEvent = new SDKEvent(previewHandler, iCatchPancamControl);
                AppLog.d(TAG, "Add ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT event Listener");
                sdkEvent.addPanoramaEventListener(ICatchGLEventID.ICH_GL_EVENT_LIVE_NETWORK_DISCONNECT);
            }
        }
    }


    /**
     * Created during activity construction with no looper given, so it is bound to the main
     * thread. Background threads, the timer and the SDK listener all use it to reach the UI.
     */
    private Handler previewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CMD_STOP_LIVE_TIMEOUT:
                    if (mStatusProgressDialog.isShowing()) {
                        mStatusProgressDialog.dismiss();
                    }
                    break;

                // When a live stream is running, this message shows the network-disconnect text
                // and stops the YouTube stream, even if the active platform is Facebook.
                case 101:
                    if (isYouTubeLiving) {
                        Toast.makeText(PanoCreateLiveActivity.this, getString(R.string.live_network_disconnect), Toast.LENGTH_SHORT).show();
                        stopYoutubeLive();
                    }
                    break;


                // Each tick adds one to TIME and rewrites the button as the stop label followed by
                // the elapsed time formatted by DateUitls.
                case REFRESH_TIME:
                    TIME++;
                    String str= getResources().getString(R.string.stop_live) + "(" + DateUitls.timeToFormatStrAll(TIME) +")";
                    mLiveStreamStartBtn.setText(str);
                    break;

                default:
                    break;
            }
        }
    };

    private TimerTask task = null;
    private Timer timer = null;


    private boolean mAutoLogin = false;

    private GoogleApiClient mGoogleApiClient;


    /**
     * Binds the views and builds the dialogs once, from onCreate. Later code expects these dialogs
     * to exist.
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
        mRGForPrivate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // These two strings are the privacy values later passed to
                // CreateBroadcast.createLive. Other ids leave the current value unchanged.
                switch (checkedId) {
                    case R.id.create_live_private_settings__ra_anyone:
                        mPrivateValue = "public";

                        break;
                    case R.id.create_live_private_settings__ra_om:
                        mPrivateValue = "private";
                        break;
                    default:
                        break;

                }
            }
        });


        // Makes the 480p radio button visible before the listener is attached.
        findViewById(R.id.create_livestream_resolution_settings_ra_l).setVisibility(View.VISIBLE);
        mRGForResolution = (RadioGroup) findViewById(R.id.create_livestream_resolution_settings_rg);
        mRGForResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each choice replaces the field with a new TextField whose width is twice its
                // height, for example 2048 by 1024 for 1080p.
                switch (checkedId) {
                    case R.id.create_livestream_resolution_settings_ra_vh:
                        mTFCurrentResolution = new TextField(RESOLUTION_1080P, RESOLUTION_1080P, 2048, 1024);
                        break;
                    case R.id.create_livestream_resolution_settings_ra_h:
                        mTFCurrentResolution = new TextField(RESOLUTION_720P, RESOLUTION_720P, 1440, 720);
                        break;
                    case R.id.create_livestream_resolution_settings_ra_l:
                        mTFCurrentResolution = new TextField(RESOLUTION_480P, RESOLUTION_480P, 960, 480);
                        break;
                    default:
                        break;
                }
            }
        });

        mLiveStreamStartBtn = (Button) findViewById(R.id.btn_start_livestream);
        mLiveStreamStartBtn.setOnClickListener(this);


        mBack = (ImageButton) findViewById(R.id.img_left_quan);
        mBack.setOnClickListener(this);


        mStatusProgressDialog = new ProgressDialog(this);
        mStatusProgressDialog.setIndeterminate(true);
        mStatusProgressDialog.setTitle(null);
        mStatusProgressDialog.setCancelable(false);


        // Shown by showFBLiveTip2Ui while a Facebook stream is being created. Its cancel button
        // only sets mCanceled and closes the dialog.
        mLiveStreamProgressDialog = new ProgressDialog(this);
        mLiveStreamProgressDialog.setIndeterminate(true);
        mLiveStreamProgressDialog.setTitle(null);
        mLiveStreamProgressDialog.setCancelable(false);
        mLiveStreamProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCanceled = true;
                        dialog.dismiss();

                    }
                });


        // Built once and not cancelable. Its OK button opens YouTube's features page with an
        // ACTION_VIEW intent, and it is shown when a broadcast fails for lack of live permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(null);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.enable_live_stream));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Uri uri = Uri.parse("https://www.youtube.com/features");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        mEnableLiveFeaturesDialog = builder.create();




        mCreateLive = (RelativeLayout) findViewById(R.id.create_live_rl);
        mShowSthForLive = (LinearLayout) findViewById(R.id.view_livestream);
        mLiveTitleTxtView = (TextView) findViewById(R.id.txtview_live_title);
        mLiveTimeTxtView = (TextView) findViewById(R.id.txtview_live_time);
    }

    /**
     * Pairs a resolution string with a description and a frame size. The two-argument constructor
     * sets the size to 0 by 0.
     */
    public class TextField {
        String value;
        String description;
        int width;
        int height;

        public TextField() {
            super();
        }

        public TextField(String value, String desc) {
            this(value, desc, 0, 0);
        }

        public TextField(String value, String desc, int w, int h) {
            super();
            this.value = value;
            this.description = desc;
            this.width = w;
            this.height = h;
        }


    }

    /**
     * Receives connection failures from the client built with enableAutoManage. Nothing is done
     * with them.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * The request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int RC_GET_AUTH_CODE = 9003;

    private void getAuthCode() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_GET_AUTH_CODE);
    }

    /**
     * Sends each result to its own path by request code. Results matching none of the codes below
     * are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Saves the picked account name and shows it if YouTubeApi then reports a logged-in name.
        if (requestCode == YouTubeApi.REQUEST_LOGIN_YOUTUBE) {
            mAutoLogin = false;
            if (resultCode == RESULT_OK && data != null) {
                String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                YouTubeApi.saveGoogleAccount(accountName);
                if (YouTubeApi.getLoginAccountName() != null) {
                    mCurrentAccount.setText(YouTubeApi.getLoginAccountName());
                }
            }
        } else if (requestCode == RC_GET_AUTH_CODE) {
            // [START get_auth_code]
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Log.d(TAG, "onActivityResult:GET_AUTH_CODE:success:" + result.getStatus().isSuccess());

            // On success the server auth code starts the token exchange. On failure the label
            // falls back to the not-logged-in text.
            if (result.isSuccess()) {
               final GoogleSignInAccount acct = result.getSignInAccount();
                authCode = acct.getServerAuthCode();
                if (authCode != null) {
                    MyProgressDialog.showProgressDialog(this, "getToken...");
                    getToken(authCode,acct);
                }
            } else {
                updateUI("");
            }
        } else if (requestCode == 64206) {
            // Results with this request code go to the Facebook callback manager. That manager
            // exists only if initFacebookLive has run.
            mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }


    /**
     * Hold the last exchanged tokens. getToken also copies them into GlobalInfo and into the token
     * file.
     */
    private String authCode = "";
    private String refreshToken = "";
    private String accessToken = "";
    /**
     * Posts the one-time auth code to Google's OAuth token endpoint as a form, asynchronously
     * through OkHttp. The response callback runs on an OkHttp thread, so UI updates go through
     * previewHandler.
     */
    public void getToken(String code, final GoogleSignInAccount googleSignInAccount) {
        Log.d(TAG, "getToken");
        String clientId = getString(R.string.server_client_id);
        String clientSecret = getString(R.string.server_client_secret);
        OkHttpClient client = new OkHttpClient();
        String url = "https://www.googleapis.com/oauth2/v4/token";
        RequestBody requestBody = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", clientId)
                .add("client_secret", clientSecret)
                .add("redirect_uri", "")
                .add("code", code)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyProgressDialog.closeProgressDialog();
                Log.e("devtag", "----getToken: "+e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MyProgressDialog.closeProgressDialog();
                try {
                    // On a JSON error, the exception is only printed and the sign-in flag stays
                    // unchanged.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    refreshToken = getRefreshTokenFromJson(jsonObject);
                    accessToken = getAccessTokenFromJson(jsonObject);

                    // Both tokens are needed. Without a refresh token, startYoutubePublish could
                    // not refresh the access token later.
                    if(accessToken != null && !TextUtils.isEmpty(refreshToken)) {
                        GlobalInfo.accessToken = accessToken;
                        GlobalInfo.refreshToken = refreshToken;
                        final GoogleToken googleToken = new GoogleToken(accessToken, refreshToken);
                        googleToken.setCurrentRefreshToken(refreshToken);
                        FileOper.createFile(directoryPath, fileName);
                        FileTools.saveSerializable(directoryPath + fileName, googleToken);
                        // The sign-in flag is set on the UI thread 500 ms after the file is
                        // written, together with the account email on the label.
                        previewHandler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                GlobalInfo.isGoogleSignin = true;
                                updateUI(googleSignInAccount.getEmail());
                            }
                        }, 500);
                    }else {
                        // A response without usable tokens revokes the Google grant and shows a
                        // login-failed toast.
                        revokeAccess(false);
                        previewHandler.postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                Toast.makeText(PanoCreateLiveActivity.this, getString(R.string.youtube_login_failed), Toast.LENGTH_SHORT).show();
                            }
                        }, 500);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Revokes the app's Google access. When the revoke returns, it overwrites the token file with
     * empty tokens, so the next start asks for sign-in again. It finishes the activity only when
     * isBack is true.
     */
    private void revokeAccess(final boolean isBack) {
        if (mGoogleApiClient == null) {
            return;
        }

        Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Log.d(TAG, "revokeAccess:onResult:" + status);
                        final GoogleToken googleToken = new GoogleToken("", "");
                        FileOper.createFile(directoryPath, fileName);
                        FileTools.saveSerializable(directoryPath + fileName, googleToken);
                        if(isBack)
                        finish();
                    }
                });

    }

    /**
     * Returns the string value of refresh_token, or "" if the key is missing, not a string, or the
     * object is null.
     */
    private String getRefreshTokenFromJson(JSONObject jsonObject) {
        String refreshToken = "";
        if (jsonObject != null) {
            try {
                Object object = jsonObject.get("refresh_token");
                if (object instanceof String) {
                    AppLog.d(TAG,"object instanceof String, refreshToken="+refreshToken);
                    refreshToken = (String) object;
                }
            } catch (JSONException e) {
                AppLog.d(TAG,"getRefreshTokenFromJson JSONException");
                e.printStackTrace();
            }
        }

        return refreshToken;
    }

    /**
     * Works the same way as getRefreshTokenFromJson, but for access_token. It never returns null.
     */
    private String getAccessTokenFromJson(JSONObject jsonObject) {
        String accessToken = "";
        if (jsonObject != null) {
            try {
                Object object = jsonObject.get("access_token");
                if (object instanceof String) {
                    AppLog.d(TAG,"object instanceof String, accessToken="+accessToken);
                    accessToken = (String) object;
                }
            } catch (JSONException e) {
                AppLog.d(TAG,"getAccessTokenFromJson JSONException");
                e.printStackTrace();
            }
        }
        return accessToken;
    }

    /**
     * Both null and "" show the not-logged-in text instead of a name.
     */
    public void updateUI(String disPlayName) {

        if (TextUtils.isEmpty(disPlayName)) {
            mCurrentAccount.setText(getString(R.string.livestream_err_not_login));
        } else {
            mCurrentAccount.setText(disPlayName);

        }
    }

    /**
     * Asks before stopping a live stream. A new dialog is built only when none is showing, so
     * repeated clicks do not stack dialogs.
     */
    private void showStopLiveDialog() {
        if (mShowliveDlg == null || !mShowliveDlg.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle(getResources().getString(R.string.tips));
            builder.setMessage(getResources().getString(R.string.livestream_stop_confirm));
            builder.setPositiveButton(R.string.stop_live, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                   // The stop method is picked by the current platform type, not by which platform
                   // started the stream.
                   if(mLivePlatformType == LIVE_PLATFORM_YOUTUBE) {
                       stopYoutubeLive();
                   }else {
                       stopFacebookLive();
                   }
                    mLiveStreamStartBtn.setText(R.string.start_live);

                    mShowliveDlg.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mShowliveDlg.dismiss();
                }
            });
            mShowliveDlg = builder.create();
            mShowliveDlg.show();

        }
    }

    /**
     * The callback only logs a successful login. Callers check the result later through
     * isFBLogined and checkFBLivePermission.
     */
    private void initFacebookLive() {


        mFBCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(mFBCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(TAG, "onSuccess");
                AccessToken token = loginResult.getAccessToken();
                Log.d(TAG, "onSuccess DeniedPermissions:" + loginResult.getRecentlyDeniedPermissions());
                Log.d(TAG, "onSuccess RecentlyGrantedPermissions:" + loginResult.getRecentlyGrantedPermissions());
                Log.d(TAG,"getPermissions="+token.getPermissions());

            }

            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel");
                // A cancel while still logged in, but without the publish permission, shows a
                // message that Facebook live is not public.
                if (isFBLogined()) {
                    if(!checkFBLivePermission()) {
                        showMsg2Ui("Facebook livestream is testing. It is not public for users");
                    }
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(TAG, "onError" + error.getMessage());
                showMsg2Ui(getString(R.string.livestream_failed, error.getMessage()));

            }
        });

    }

    /*
    * Returns true if the current Facebook token is valid,
    * and shows the profile name when one is available.
    * */
    private boolean isFBLogined() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A token that has expired or has no user id counts as not logged in, even if one is
        // present.
        if (token != null && !token.isExpired() && token.getUserId() != null) {
            Profile profile = Profile.getCurrentProfile();

            if (profile != null) {
                mCurrentAccount.setText(profile.getName());

            }
            return true;
        }
        return false;
    }
    /*
    * Checks whether the current Facebook token holds the live publish permission.
    * */
    private boolean checkFBLivePermission() {
        boolean ret = false;

        AccessToken token = AccessToken.getCurrentAccessToken();

        if (token != null && !token.isExpired()) {
            Set<String> permissions = token.getPermissions();
            Log.d(TAG, "permissions: " + permissions);
            if (permissions != null) {
                for (String permisson : permissions) {
                    // The permission name is matched without regard to case. The first match ends
                    // the loop.
                    if (permisson.equalsIgnoreCase(FB_LIVE_PERMISSION)) {
                        ret = true;
                        break;
                    }
                }
            }
        } else {
            Log.d(TAG, "token " + token);
        }

        return ret;
    }

    /**
     * Asks only for the public profile read permission. The publish permission is requested
     * separately by requestFBLivePermission.
     */
    private void requestFBLogin() {
        String[] permissions = new String[] { "public_profile" };
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissions));
    }

    private void requestFBLivePermission() {
        String[] permissions = new String[] {FB_LIVE_PERMISSION};
        LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(permissions));
    }

    // [START] facebook live


    private void showMsg2Ui(final String msg) {
        // Posts the toast through previewHandler, so it can be called from SDK callbacks on any
        // thread.
        previewHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Facebook start/stop entry point. Each press moves one step: login, then publish permission,
     * then the stream itself, and a running stream opens the stop dialog.
     */
    public void doStartLiveStream() {

        if (isYouTubeLiving) {
            showStopLiveDialog();
        } else {

            String streamTitle = new Date().toString();

            if (streamTitle.trim().isEmpty()) {
                showMsg2Ui(getString(R.string.live_err_title_not_empty));
            } else if (!isFBLogined()) {
                // The login result comes back through onActivityResult. The user has to press
                // start again to go on.
                AppLog.d(TAG, "request login permision on Facebook");
                requestFBLogin();
            } else if (!checkFBLivePermission()) {
                AppLog.d(TAG, "request live publish_action permission on Facebook");
                requestFBLivePermission();
            } else {

                // start live
                startOrStopFacebookLive(streamTitle);

            }
        }
    }

    /**
     * Starts Facebook streaming if the camera stream supports publishing and a token exists.
     * Without a token it asks for login instead.
     */
    public void startOrStopFacebookLive(String streamTitle) {
        boolean isStreamSupportPublish = PanoramaSession.getPanoramaPreviewPlayback().isStreamSupportPublish();
        if(!isStreamSupportPublish) {
            Toast.makeText(PanoCreateLiveActivity.this, "Not support Publish Streaming", Toast.LENGTH_SHORT).show();
        }else {
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if (accessToken != null) {
                showFBLiveTip2Ui(getString(R.string.livestream_creating));
                // GraphOperation creates the live video and returns its publish URL and video id
                // through the callback.
                GraphOperation.getStreamByToken(accessToken, streamTitle, new GraphOperation.RequestCallback() {
                    @Override
                    public void onCompleted(String url, final String videoId) {
                        AppLog.d(TAG, " onCompleted url=" + url + " videoId: " + videoId);
                        // If publishing fails, the callback's own onError closes the progress
                        // dialog and shows a toast.
                        if (!PanoramaSession.getPanoramaPreviewPlayback().startPublishStreaming(url)) {
                            onError("Failed to start publish streaming");
                            return;
                        }

                        // The Facebook path sets the same flag as YouTube, so back and start go to
                        // the stop dialog from here on.
                        isYouTubeLiving = true;

                        showLiveInfo();
                        previewHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                closeFBLiveTip();

                                TIME = 0;
                                task = new TimerTask() {
                                    public void run() {
                                        previewHandler.sendEmptyMessage(REFRESH_TIME);
                                    }
                                };
                                timer = new Timer(true);
                                timer.schedule(task, 1000, 1000); //延时1000ms后执行，1000ms执行一次

                                mLiveStreamStartBtn.setText(R.string.facebook_end_live);
                            }
                        });
                    }

                    @Override
                    public void onError(final String errorInfo) {

                        previewHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                closeFBLiveTip();

                                Toast.makeText(PanoCreateLiveActivity.this, "startPublishStreaming "+errorInfo, Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                });
            } else {
                requestFBLogin();
            }
        }

    }

    /**
     * Switches from the setup layout to the live panel. The title shown is the current date
     * string, not the one sent to Facebook.
     */
    private void showLiveInfo() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis() + 5000);
        // The time shown is 5000 ms ahead of now, so a clock reading of 10:59:57 is displayed as
        // 11:00. The three-letter year pattern prints the full year.
        String timeStr = new SimpleDateFormat("yyy-MM-dd HH:mm").format(calendar.getTime());
        mLiveTimeTxtView.setText(getResources().getString(R.string.livestream_publish_time, timeStr));
        mShowSthForLive.setVisibility(View.VISIBLE);
        mCreateLive.setVisibility(View.GONE);

        mLiveTitleTxtView.setText(new Date().toString());
    }

    /**
     * Stops publishing and the timer on the UI thread, then refreshes the Facebook token and ends
     * the live video with it.
     */
    private void stopFacebookLive() {
        MyProgressDialog.showProgressDialog(PanoCreateLiveActivity.this, R.string.please_wait);
        boolean ret = PanoramaSession.getPanoramaPreviewPlayback().stopPublishStreaming();

        if (timer != null) {
            timer.cancel();
        }

        isYouTubeLiving = false;
        previewHandler.removeMessages(REFRESH_TIME);
        mLiveStreamStartBtn.setText(R.string.facebook_start_live);

        AppLog.d(TAG, "-------stop facebook live: " + ret);
        // The video id comes from FacebookInfo, not from the onCompleted callback.
        final String videoId = FacebookInfo.getVideoId();
        AppLog.d(TAG, "------- facebook live: videoId: " + videoId);
        // The activity finishes 100 ms after a successful refresh. If the refresh fails, it stays
        // open.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                previewHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyProgressDialog.closeProgressDialog();
                        previewHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               finish();
                            }
                        },100);
                        Toast.makeText(PanoCreateLiveActivity.this, "end facebook live", Toast.LENGTH_SHORT).show();
                    }
                });
                // Ends the live video only when both the refreshed token and the video id are
                // present.
                if (accessToken != null && videoId != null) {
                    GraphOperation.endLiveStream(accessToken, videoId);
                }

            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                // If the refresh fails, the current token is used instead to end the live video.
                MyProgressDialog.closeProgressDialog();
                if (AccessToken.getCurrentAccessToken() != null && videoId != null) {
                    GraphOperation.endLiveStream(AccessToken.getCurrentAccessToken(), videoId);
                }
            }
        });

    }

    /**
     * Updates the message and shows the dialog only if it is not already showing. runOnUiThread
     * lets callers on any thread use it.
     */
    private void showFBLiveTip2Ui(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLiveStreamProgressDialog.setMessage(msg);
                if (!mLiveStreamProgressDialog.isShowing()) {
                    mLiveStreamProgressDialog.show();
                }

            }
        });
    }

    /**
     * Closes the creation progress dialog if it is showing, on the UI thread.
     */
    private void closeFBLiveTip() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLiveStreamProgressDialog.isShowing()) {
                    mLiveStreamProgressDialog.dismiss();
                }
            }
        });
    }
    // [END] facebook live
}
