/*
 * Shows one panoramic photo on a spherical player view, either a local file decoded when the
 * player asks for media, or a remote file decoded on a worker thread and handed back through the
 * handler. A single main-thread Handler ties the parts together: it auto-hides the control bars,
 * completes or times out remote deletes, opens a send chooser after a cloud upload, and passes
 * decoded bitmaps to the player. Projection, display and interactive modes are read from and
 * written back to the Config singleton, so the surface listener can reapply them whenever the
 * texture appears. The bottom bar downloads or shares the photo and deletes it, locally with a
 * file delete or remotely with a websocket request answered through onDeleteFileResponse. Full
 * screen follows the device orientation and is also entered when VR mode is switched on.
 */
package com.pelvevan.vpai.gallery;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.cloud.NetWorkUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.pelvevan.common.util.Match4Req;
import com.pelvevan.common.util.WorkReq;
import com.pelvevan.common.util.WorkThread;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.camera.RemoteCameraConnectManager;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.DownloadTask;
import com.pelvevan.vpai.util.HttpDownloadManager;
import com.pelvevan.vpai.util.HttpRequestManager;
import com.pelvevan.vpai.util.LruCache;
import com.pelvevan.vpai.util.SocialShareUtil;
import com.pelvevan.vpai.widget.DisplayModeSwitcher;
import com.pelvevan.vpai.widget.HorizontalImageText;
import com.pelvevan.vpai.widget.TabPageView;
import com.pelvevan.vpailib.vpaiinterface.IGestureListener;
import com.pelvevan.vpailib.vpaiinterface.IOnPrepareMediaCallback;
import com.pelvevan.vpailib.vpaiinterface.SphericalMediaPlayer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, mode and share_to_* views, as the player's gesture
 * listener for taps and projection changes, and as a remote file-list listener so that remote
 * delete results reach it.
 */
public class PhotoActivity extends Activity implements View.OnTouchListener, View.OnClickListener,
        RemoteCameraConnectManager.OnRemoteFileListChange, IGestureListener {
    private static final String TAG = "Vpai_PhotoActivity";

    /**
     * Intent extra keys read by handleIntent: the remote flag, the current file name, the URL of a
     * remote photo, the directory of a local photo and the file size in bytes.
     */
    public static final String KEY_PHOTO_PATH = "key_photo_path";
    public static final String KEY_PHOTO_CURRENT = "key_photo_current";
    public static final String KEY_REMOTE = "key_remote";
    public static final String KEY_URL_STRING = "key_url_string";
    public static final String KEY_JSON_STRING = "key_json_string";
    public static final String KEY_FILE_SIZE = "key_file_size";

    /**
     * Read from the "cloud_gallery_key" extra; shareImage uses it to choose share item set 6
     * instead of 2.
     */
    private boolean mRemoteCloud=false;
    private String mCurrentPath;
    private String mCurrentName;
    private Uri mIntentUri;
    private Resources mRes;
    private boolean mIsFullScreen = false;
    /**
     * Selects the remote path (URL, worker-thread decode, download button, websocket delete) over
     * the local path (file decode, share button, file delete).
     */
    private boolean mRemote;

    private String mUrl;
    /**
     * Set only when the intent Uri has the file scheme; loadImage does nothing while it is null.
     */
    private String mFilePath;
    /**
     * Describes the current photo for downloadFile and the upload share: URL, path, size in bytes
     * and name, with fileType 1.
     */
    private FileInfo mFileInfo;

    private AlertDialog mDeleteDialog;
    /**
     * True while no remote delete is pending. It is set false when the delete request is sent and
     * back to true by the finish or timeout message, and onDestroy reads it to decide whether to
     * unregister the listener.
     */
    private boolean mDeleteRespone = true;
    private ProgressBar mProgressBar;
    private ImageView mDeleteView;
	private ImageView mDownloadView;
	private String mActionbarTitle = "";
	/**
	 * Size in bytes from KEY_FILE_SIZE, 0 when the extra is absent; compared with free space minus
	 * a 300,000,000-byte margin before a download.
	 */
	private long mFileSize = 0;
    private SquareProgressBar mDownloadProgressbar;
    private TextView mDownloadProgressbarText;
    private SharePopupWindow mSharePopupWindow;
    /**
     * Whether the bars are currently shown in full screen; doHideShowSystembar reads it and the
     * tap handler flips it afterwards.
     */
    private boolean mShowCtrlBar = true;
    private View mTitleLayoutView;
    private View mPlayerSystembar;

    private View mPlayerModeView;
    private HorizontalImageText mInteractiveModeTouchView;
    private HorizontalImageText mInteractiveModeMotionView;
    private HorizontalImageText[] mDisplayModeViews = new HorizontalImageText[2];
    private TabPageView mVrView;
    private ImageView mPlayerSettingView;
    private SphericalMediaPlayer mSphericalMediaPlayer;
    private DisplayModeSwitcher mDisplayModeSwitcher;
    private Context mContext;
    /**
     * Created only for remote photos, so for local photos getMediaBitmap queues nothing.
     */
    private WorkThread mDecodeWorkThread = null;

    /**
     * Milliseconds the bars stay visible in full screen before MSG_HIDE_CONTROL_BOTTOMBAR hides
     * them.
     */
    protected static final int SHOW_PLAY_CTRL_DELAY_TIME = 6000;
    /**
     * The handler treats obj of this message as the web URL string of an upload, where "0" means
     * the upload failed.
     */
    public static final int MSG_UPLOAD_SUCCESS = 0x117;
    
	private static final int MSG_HIDE_CONTROL_BOTTOMBAR = 4100;
	
    /**
     * The remote delete result carries its error code in arg1; the timeout message fires 20
     * seconds after the request when no result has come.
     */
    private static final int MSG_DELETE_FILE_FINISH = 278;
    private static final int MSG_DELETE_FILE_FINISH_TIMEOUT = 277;
    /**
     * Sent by BitmapDecodeReq from the worker thread: START shows the progress bar, FINISH carries
     * the decoded Bitmap in obj.
     */
    private static final int DECODE_START = 1002;
    private static final int DECODE_FINISH = 1003;
    private Bitmap mBitmap;

    /**
     * Shown while a cloud upload runs and dismissed when MSG_UPLOAD_SUCCESS arrives.
     */
    ProgressDialog mProgressDialog;
    private File mFileForShare;
    /**
     * Built without a Looper argument, so it binds to the thread that constructs the activity, the
     * main thread; every case below may therefore touch views even when the message comes from a
     * worker or network callback.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                // Clearing the flag makes the next tap in full screen take the "show" branch of
                // doHideShowSystembar.
                case MSG_HIDE_CONTROL_BOTTOMBAR:
                	mShowCtrlBar=false;
                	hidePlayerSystembar();
                    break;

                // Acts only if no result has arrived; when MSG_DELETE_FILE_FINISH came first it
                // already reset mDeleteRespone to true, so a later timeout is a no-op.
                case MSG_DELETE_FILE_FINISH_TIMEOUT:
                    if(mDeleteRespone == false) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        RemoteCameraConnectManager.instance().removeOnRemoteFileListChange(PhotoActivity.this);
                        Toast.makeText(mContext,
								mContext.getString(R.string.tip_delete_fail), Toast.LENGTH_SHORT)
								.show();
                        mDeleteRespone = true;
                    }
                    break;
                // arg1 is the error code passed to onDeleteFileResponse; 0 counts as success and
                // closes the activity, any other value keeps it open with a failure toast.
                case MSG_DELETE_FILE_FINISH:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    RemoteCameraConnectManager.instance().removeOnRemoteFileListChange(PhotoActivity.this);
                    mDeleteRespone = true;
                    if(msg.arg1 == 0) {
						Toast.makeText(
								mContext,
								PhotoActivity.this.getString(R.string.tip_delete_success),
								Toast.LENGTH_SHORT).show();
                        PhotoActivity.this.finish();
                    }
                    else {
						Toast.makeText(
								mContext,
								PhotoActivity.this.getString(R.string.tip_delete_fail),
								Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_UPLOAD_SUCCESS:
                	String webUrl=(String)msg.obj;
                	if(null!=mProgressDialog&&mProgressDialog.isShowing()){
                		mProgressDialog.dismiss();
                	}
                	// The literal "0" is the failure marker; any other string is treated as the
                	// link to share.
                	if("0".equals(webUrl)){
                		Toast.makeText(PhotoActivity.this, "Share fail...", Toast.LENGTH_LONG).show();
                	} else {
                		Intent share_intent = new Intent();
                        share_intent.setAction(Intent.ACTION_SEND);
                        share_intent.setType("text/plain");
                        share_intent.putExtra(Intent.EXTRA_SUBJECT, "EzPano");
                        share_intent.putExtra(Intent.EXTRA_TEXT, webUrl);
                        // Wraps the send intent in a chooser so the user picks which app receives
                        // the link as plain text.
                        share_intent = Intent.createChooser(share_intent, "EzPano");
                        startActivity(share_intent);
                	}
                	break;
                case DECODE_START:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case DECODE_FINISH:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    // Drops any other DECODE_FINISH still queued, so only the first decoded bitmap
                    // to arrive is set as the player's texture.
                    mHandler.removeMessages(DECODE_FINISH);
                    Bitmap bitmap = (Bitmap)msg.obj;
                    if(bitmap != null) {
                        mSphericalMediaPlayer.asPhoto(bitmap);
                        Log.d(TAG, "Callback. set texture() bitmap ");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView adds content, which is why this
        // precedes both super.onCreate and the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);

        // handleIntent runs first because initView reads mRemote and the title, and
        // initSphericalMediaPlayer runs before initView because initView already calls
        // updateInteractiveMode on the player.
        handleIntent(getIntent());
        mRes = getResources();
        mContext = this;

        initSphericalMediaPlayer();
        initView();
        Log.d(TAG, "--------onCreate() mFilePath=" + mFilePath + ",mUrl=" +mUrl);
        // The decode thread exists only for remote photos; onPrepareMedia queues BitmapDecodeReq
        // items on it through getMediaBitmap.
        if(mRemote) {
            mDecodeWorkThread = new WorkThread("CacheDecode");
            mDecodeWorkThread.start();
        }
    }

    /**
     * Finds the views, attaches listeners and restores the saved display, interactive and
     * projection modes from Config into the buttons and the player.
     */
    private void initView() {

        mPlayerSystembar = findViewById(R.id.id_player_system_bar);
        mPlayerModeView =  findViewById(R.id.player_mode_view);
        mTitleLayoutView =  findViewById(R.id.title_layout);
        TextView title = (TextView)findViewById(R.id.file_title);
        title.setText(getPictureDate(mActionbarTitle));
        findViewById(R.id.back_image).setOnClickListener(this);
        findViewById(R.id.back_text).setOnClickListener(this);

        mDisplayModeViews[0] = (HorizontalImageText)findViewById(R.id.displaymode_panorama);
        mDisplayModeViews[0].setOnClickListener(this);

        mDisplayModeViews[1] = (HorizontalImageText)findViewById(R.id.displaymode_vr);
        mDisplayModeViews[1].setOnClickListener(this);

        // The panorama button is always shown selected; the VR button is selected only when the
        // saved display mode is 102.
        mDisplayModeViews[0].setSelect(true);
        int mode = Config.instance().getPlayerDisplayMode();
        // 102 is the VR (stereo) display mode
        mDisplayModeViews[1].setSelect(mode==102);

        mInteractiveModeTouchView = (HorizontalImageText)findViewById(R.id.interactivemode_touch);
        mInteractiveModeTouchView.setOnClickListener(this);

        mInteractiveModeMotionView = (HorizontalImageText)findViewById(R.id.interactivemode_motion);
        mInteractiveModeMotionView.setOnClickListener(this);

        // interactive modes: 1 = motion, 2 = touch, 3 = touch and motion
        int interactiveMode = Config.instance().getPlayerInteractiveMode();
        // Trace: saved mode 2 with display 101 gives touch only; mode 2 with display 102 gives
        // both, so updateInteractiveMode stores 3; mode 1 gives motion only; any other value, 3
        // included, leaves both selected.
        boolean touched = true;
        boolean motioned = true;
        if (interactiveMode == 2) {
            touched = true;
            motioned = mode==102?true:false;
        } else if (interactiveMode == 1) {
            touched = false;
            motioned = true;
        } 
        mInteractiveModeTouchView.setSelect(touched);
        mInteractiveModeMotionView.setSelect(motioned);
        // Pushes the derived combination to the player and writes it back to Config, so a forced
        // change such as 2 to 3 under VR persists.
        updateInteractiveMode(touched, motioned);

        mProgressBar = (ProgressBar)findViewById(R.id.remote_file_progressbar);

		// In local mode the download button shows the share icon and the same click listener opens
		// the share popup instead.
		mDownloadView = (ImageView) findViewById(R.id.id_download);
		if(!mRemote){
			mDownloadView.setImageDrawable(getResources().getDrawable(R.drawable.ic_share));
		}
		mDownloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRemote) {
					long space = com.pelvevan.vpai.util.Util
							.getAvailableSpace(Config.VPAI_CAMERA_PATH);
                    // Example: with 1,000,000,000 bytes free, files over 700,000,000 bytes are
                    // refused with a low-storage toast; downloadFile repeats this check with
                    // mFileInfo.lsize, which holds the same value.
                    if (mFileSize > space-300000000L) {
						Toast.makeText(
								mContext,
								R.string.download_low_storage,
								Toast.LENGTH_SHORT).show();
					} else{
						downloadFile();
					}
				} else {
					// For local photos the path is the directory from KEY_PHOTO_PATH joined with
					// the current name.
					shareImage(mCurrentPath+"/"+mCurrentName);
				}
			}
		});

        mDeleteView = (ImageView)findViewById(R.id.id_delete);
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCureentFile();
            }
        });

        mPlayerSettingView = (ImageView)findViewById(R.id.id_player_setting);
        mPlayerSettingView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the mode panel and its icon; closing the panel also closes the display
                // mode switcher popup so it cannot stay open alone.
                if(mPlayerModeView.getVisibility()==View.VISIBLE){
                    mPlayerModeView.setVisibility(View.GONE);
                    mPlayerSettingView.setImageResource(R.drawable.ic_player_setting);
                    mDisplayModeSwitcher.closePopup();
                }else{
                    mPlayerModeView.setVisibility(View.VISIBLE);
                    mPlayerSettingView.setImageResource(R.drawable.ic_player_setting_ing);
                }
            }
        });
        // The mode panel starts hidden until the setting button or a tap on the player shows it.
        mPlayerModeView.setVisibility(View.GONE);

        mDownloadProgressbar = (SquareProgressBar) findViewById(R.id.download_progressbar);
        mDownloadProgressbarText = (TextView) findViewById(R.id.download_progress);

        mSharePopupWindow = new SharePopupWindow(this, this);

        mDisplayModeSwitcher = (DisplayModeSwitcher) findViewById(R.id.displsy_mode_switcher);
        mDisplayModeSwitcher.setOnDisplayModeSwitchListener(new DisplayModeSwitcher.DisplayModeSwitchListener() {
            @Override
            public void onDisplayModeSelected(int displayMode) {
                // switcher items 1/2/3 map to projection modes panorama (0), fisheye (2), asteroid (1)
                switch (displayMode) {
                    case 1:
                        mSphericalMediaPlayer.setProjectionMode(0);
                        changeProjectionModeViews(0);
                        break;
                    case 2:
                        mSphericalMediaPlayer.setProjectionMode(2);
                        changeProjectionModeViews(2);
                        break;
                    case 3:
                        mSphericalMediaPlayer.setProjectionMode(1);
                        changeProjectionModeViews(1);
                        break;
                    default:
                        break;
                }
            }
        });
        mDisplayModeSwitcher.setOtherParentView(mDisplayModeViews[0]);

        // Applies the saved projection to the panorama button art and switcher index;
        // changeProjectionModeViews also writes the value back to Config.
        changeProjectionModeViews(Config.instance().getProjectionMode());
    }

    /**
     * Turns a file name into a display title. Example: P<a>_<b>_<c>_<d>_<e>_<f>-<tail>.jpg loses
     * ".jpg", then everything from the first '-', then the leading 'P', and its six '_' parts give
     * "a/b/c d:e:f". Names without exactly six parts keep only the stripping; null or empty names
     * come back unchanged.
     */
    private String getPictureDate(String name) {
        String ret = name;
        if(name != null && !name.isEmpty()) {
            String[] temps = null;
            int pos = name.lastIndexOf(".jpg");
            // pos must be above 0, so a name that is only ".jpg" is left whole.
            if(pos > 0) {
                ret = name.substring(0, pos);
            }
            pos = ret.indexOf('-');
            if(pos > 0) {
                ret = ret.substring(0, pos);
            }
            // The 'P' is removed only when it is the first character; a 'P' elsewhere is kept.
            pos = ret.indexOf('P');
            if(pos == 0) {
                ret = ret.substring(pos + 1);
            }
            temps = ret.split("_");
            if(temps != null && temps.length == 6) {
            	ret=String.format("%s/%s/%s %s:%s:%s",temps[0],temps[1],temps[2],temps[3],temps[4],temps[5]);
            }
        }
        return ret;
    }

    /**
     * Maps a projection mode (0 panorama, 2 fisheye, 1 asteroid) to button art and switcher index
     * 0, 1 or 2, the inverse of the mapping in the switcher listener. Any other value changes no
     * view but is still saved to Config.
     */
    private void changeProjectionModeViews(int mode) {
        if (mode == 0) {
            mDisplayModeViews[0].changeView(R.drawable.panorama_normal, R.drawable.panorama_selected,
                                            R.string.str_panorama);
            mDisplayModeSwitcher.setCurrentMode(0);
        } else if (mode == 2) {
            mDisplayModeViews[0].changeView(R.drawable.fisheye_normal, R.drawable.fisheye_selected,
                                            R.string.str_fisheye);
            mDisplayModeSwitcher.setCurrentMode(1);
        } else if (mode == 1) {
            mDisplayModeViews[0].changeView(R.drawable.asteroid_normal, R.drawable.asteroid_selected,
                                            R.string.str_asteroid);
            mDisplayModeSwitcher.setCurrentMode(2);
        }
        Config.instance().setProjectionMode(mode);
    }

    /**
     * Maps the two selections to 3, 2 or 1 for the player and Config; when both are false nothing
     * changes, and the guards in onClick keep at least one of them selected.
     */
    private void updateInteractiveMode(boolean touched, boolean motioned) {
        if (touched && motioned) {
            mSphericalMediaPlayer.setInteractiveMode(3);
            Config.instance().setPlayerInteractiveMode(3);
        } else if (touched) {
            mSphericalMediaPlayer.setInteractiveMode(2);
            Config.instance().setPlayerInteractiveMode(2);
        } else if (motioned) {
            mSphericalMediaPlayer.setInteractiveMode(1);
            Config.instance().setPlayerInteractiveMode(1);
        }
    }

    /**
     * Binds the player view, its surface and media callbacks, and the gesture listener, and sets
     * the saved projection before the surface exists.
     */
    private void initSphericalMediaPlayer() {
        mSphericalMediaPlayer = (SphericalMediaPlayer) findViewById(R.id.spherical_media_player);
        mSphericalMediaPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                Log.d(TAG, "onSurfaceTextureAvailable()");
                mSphericalMediaPlayer.surfaceAvailable(surface, width, height, 1);
                mSphericalMediaPlayer.setInteractiveMode(Config.instance().getPlayerInteractiveMode());
                mSphericalMediaPlayer.setProjectionMode(Config.instance().getProjectionMode());
                mSphericalMediaPlayer.setDisplayMode(Config.instance().getPlayerDisplayMode());
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                Log.d(TAG, "onSurfaceTextureSizeChanged()");
                mSphericalMediaPlayer.updatePending(width, height);
            }
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                mSphericalMediaPlayer.releaseResources();
                // Under TextureView's contract, returning false means the TextureView does not
                // release the SurfaceTexture itself after this callback.
                return false;
            }
            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        mSphericalMediaPlayer.setOnPrepareMediaCallback(new IOnPrepareMediaCallback() {
            @Override
            public void onPrepareMedia() {
                Log.d(TAG, "onPrepareMedia()");
                if(mRemote) {
                    // getMediaBitmap always returns null, so for remote photos the texture is set
                    // later by the DECODE_FINISH case, not by the check below.
                    Bitmap bitmap = getMediaBitmap(mContext, mUrl, mHandler);
                    if(bitmap != null) {
                        Log.d(TAG, "set texture ");
                        mSphericalMediaPlayer.asPhoto(bitmap);
                    }
                } else {
                    loadImage();
                }
            }
        });
        mSphericalMediaPlayer.setOnGestureListener(this);
        mSphericalMediaPlayer.setProjectionMode(Config.instance().getProjectionMode());
    }

    /**
     * Decodes the local file on the calling thread; a failed decode is only logged and the player
     * gets no texture.
     */
    private void loadImage() {
        Log.d(TAG, "--------loadImage() mFilePath=" + mFilePath);
        if(mFilePath != null) {
            Bitmap bitmap = Util.makeBitmap(-1, Integer.MAX_VALUE, mFilePath);
            if(bitmap == null) {
                Log.d(TAG, "--------loadImage() bitmap == null");
            } else {
                mSphericalMediaPlayer.asPhoto(bitmap);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // While a remote delete is pending the flag is false and the listener stays registered
        // here; the finish and timeout messages in the handler unregister it instead.
        if(mDeleteRespone && mRemote) {
            RemoteCameraConnectManager.instance().removeOnRemoteFileListChange(this);
        }
        // Lets the player release its own resources after the activity has torn down.
        mSphericalMediaPlayer.onDestroy();
    }

    /**
     * Copies the intent into the fields and into mFileInfo. A data Uri is required, because its
     * scheme is read below without a null check.
     */
    private void handleIntent(Intent intent) {
        mIntentUri = intent.getData();
        Log.i(TAG, "mIntentUri = " + mIntentUri);
        if (mIntentUri == null) {
        }
        mFileInfo = new FileInfo();
        mFileInfo.fileType = 1;
        mRemoteCloud = intent.getBooleanExtra("cloud_gallery_key", false);
        mRemote = intent.getBooleanExtra(KEY_REMOTE, false);
        if(mRemote) {
            mCurrentName = intent.getStringExtra(KEY_PHOTO_CURRENT);
            mActionbarTitle = mCurrentName;
            mUrl = intent.getStringExtra(KEY_URL_STRING);
            Log.d(TAG,"handleIntent=mUrl"+mUrl);
            mFileInfo.url = mUrl;
        } else {
            mCurrentPath = intent.getStringExtra(KEY_PHOTO_PATH);
            mCurrentName = intent.getStringExtra(KEY_PHOTO_CURRENT);
            mActionbarTitle = mCurrentName;
        }

        new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Only file-scheme Uris give a path; for any other scheme mFilePath and mFileInfo.path
        // stay null, and in local mode loadImage then shows nothing.
        if(mIntentUri.getScheme().compareTo(ContentResolver.SCHEME_FILE) == 0) {
            mFilePath = mIntentUri.getPath();
            mFileInfo.path = mFilePath;
        }
        // Stored in both mFileSize and mFileInfo.lsize, which the two download storage checks
        // read.
        mFileSize = intent.getLongExtra(KEY_FILE_SIZE,0);
        mFileInfo.lsize = mFileSize;
        mFileInfo.name = mCurrentName;
        invalidateOptionsMenu();
    }
    /**
     * Puts a back title and up indicator on the action bar plus a centred white TextView with the
     * given title; the custom indicator is set only on API 18 (JELLY_BEAN_MR2) and later, and
     * nothing happens without an action bar.
     */
    private void setActionBarMidtitleAndUpIndicator(String title, int upRes){
        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                actionbar.setHomeAsUpIndicator(upRes);
            }
            actionbar.setTitle(R.string.back);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setDisplayShowHomeEnabled(false);
            TextView textview = new TextView(this);
            textview.setText(title);
            textview.setTextColor(Color.WHITE);
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.title_size));
            actionbar.setCustomView(textview,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,Gravity.CENTER));
            actionbar.setDisplayShowCustomEnabled(true);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_image:
            case R.id.back_text:
                // Both branches finish the activity, in full screen or not.
                if (mIsFullScreen) {
                    finish();
                }else{
                    finish();
                }
                break;
            // Hides the panorama button and shows the switcher; the choice comes back through
            // onDisplayModeSelected.
            case R.id.displaymode_panorama:
                mDisplayModeViews[0].setVisibility(View.INVISIBLE);
                mDisplayModeSwitcher.showSwitcher();
                Log.d(TAG, "onClick() show mode view ");
                break;
            // Toggles between 101 and 102. Turning VR on also forces motion on and enters full
            // screen; turning it off leaves interactive mode and full screen as they are. The
            // player and Config both receive the new mode.
            case R.id.displaymode_vr:
                int mode;
                if (mDisplayModeViews[1].isSelected()) {
                    mode = 101;
                    mDisplayModeViews[1].setSelect(false);
                } else {
                    mode = 102;
                    mDisplayModeViews[1].setSelect(true);
                    mInteractiveModeMotionView.setSelect(true);
                    updateInteractiveMode(mInteractiveModeTouchView.isSelected(), true);
                    if (!mIsFullScreen){
                        fullScreen();
                    }
                }
                mSphericalMediaPlayer.setDisplayMode(mode);
                Config.instance().setPlayerDisplayMode(mode);
                break;
            case R.id.interactivemode_touch:
                // Touch cannot be turned off while it is the only selected mode, so at least one
                // interactive mode stays on.
                if (mInteractiveModeTouchView.isSelected() && !mInteractiveModeMotionView.isSelected()) {
                    break;
                }
                mInteractiveModeTouchView.setSelect(mInteractiveModeTouchView.isSelected() ? false : true);
                updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
                break;
            case R.id.interactivemode_motion:
                // Motion cannot be turned off while it is the only mode or while the player is in
                // VR mode 102, which turning VR on required.
                if ((mInteractiveModeMotionView.isSelected() && !mInteractiveModeTouchView.isSelected()) ||
                    (mInteractiveModeMotionView.isSelected() && mSphericalMediaPlayer.getDisplayMode() == 102)) {
                    break;
                }
                mInteractiveModeMotionView.setSelect(mInteractiveModeMotionView.isSelected() ? false : true);
                updateInteractiveMode(mInteractiveModeTouchView.isSelected(), mInteractiveModeMotionView.isSelected());
                break;
            // Each share item first checks the network; showPhotoShareWindow treats 1 and 5
            // specially, while 2 and 4 both reach its final "others" branch.
            case R.id.share_to_facebook:
                if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)){
                    Toast.makeText(this, getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    showPhotoShareWindow(1);
                }
                break;
            case R.id.share_to_youtube:
                if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)){
                    Toast.makeText(this, getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    showPhotoShareWindow(2);
                }
                break;
            case R.id.share_to_weixin:
                if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)){
                    Toast.makeText(this, getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    // This share needs a user logged in to the cloud; otherwise only a toast is
                    // shown.
                    CloudConfig.LoginUser user = CloudConfig.curUser();
                    if (user != null && user.isCloudLogin()) {
                        showPhotoShareWindow(5);
                    } else {
                        Toast.makeText(this, getString(R.string.msg_err_not_login_cloud), Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Uploads the photo file to the server taken from the "vpai.vendor.server" system
            // property or its default. The progress dialog and upload start only when the full
            // path is non-empty and the file exists; mHandler is passed in, and its
            // MSG_UPLOAD_SUCCESS case dismisses the dialog and opens the chooser.
            case R.id.share_to_vpaicloud:
            	if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)){
                    Toast.makeText(this, getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
                } else {
	                FileInfo fileinfo = new FileInfo();
            		fileinfo.fileType = 1;
            		fileinfo.name = mCurrentName;
            		fileinfo.path = mRemote ? null : mCurrentPath + "/";
	        		if( !TextUtils.isEmpty(fileinfo.getFullPath())){
	        			mFileForShare = new File (fileinfo.getFullPath());
	        			if(mFileForShare.exists()){
	        				mProgressDialog = new ProgressDialog(this);
	        		        mProgressDialog.setMessage(getResources().getString(R.string.share_dialog_title));
	        		        mProgressDialog.setCanceledOnTouchOutside(false);
	        		        mProgressDialog.show();
	        		        
	        		        NetWorkUtils.getFileRequest(System.getProperty("vpai.vendor.server", "http://share.example") + "/vr/upload.php", mFileForShare, mCurrentName, mHandler);
	        			}
	        		}
                }
                break;
            case R.id.share_to_others:
                if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(this)){
                    Toast.makeText(this, getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    showPhotoShareWindow(4);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a FileInfo for the current photo and dispatches by type: 1 to the Facebook share, 3
     * and 5 to the cloud share (differing only in the last flag), anything else to the generic
     * share. The share popup is dismissed afterwards in every case.
     */
    private void showPhotoShareWindow(int type) {
        FileInfo fileinfo = new FileInfo();
        fileinfo.fileType = 1;
        
        fileinfo.name = mCurrentName;
        fileinfo.path = mRemote ? null : mCurrentPath + "/";
        File file = new File(fileinfo.getFullPath());
        if (type == 1) {
            SocialShareUtil.instance().sharePhoto2Facebook(this, Uri.fromFile(file),
                                                           mFacebookCallbackManager,
                                                           mFacebookCallback, mMyFacebookShareCallback);
        } else if (type == 3) {
            List<FileInfo> photos = new ArrayList<FileInfo>();
            photos.add(fileinfo);
            SocialShareUtil.instance().share2VPaiCloud(this, photos, false, false);
        } 
        else if (type == 5) {
            List<FileInfo> photos = new ArrayList<FileInfo>();
            photos.add(fileinfo);
            SocialShareUtil.instance().share2VPaiCloud(this, photos, false, true);
        }
        else {
            SocialShareUtil.instance().sharePhoto2Others(this,  Uri.fromFile(file));
        }

        mSharePopupWindow.dismiss();
    }

    /**
     * Called when a gesture on the player changes projection; updates the button art, switcher
     * index and Config, then closes the switcher popup.
     */
    @Override
    public void onProjectModeChange(int project) {
        changeProjectionModeViews(project);
        if(null!=mDisplayModeSwitcher){
            mDisplayModeSwitcher.closePopup();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + ", " + resultCode);
        // Forwards every result to the Facebook CallbackManager, which is how the share callbacks
        // below are delivered.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(MotionEvent event) { 
        if (mIsFullScreen) {
        	doHideShowSystembar();
            mShowCtrlBar=!mShowCtrlBar?true:false;
        }else{
        	if(mPlayerModeView.getVisibility()==View.VISIBLE){
        		mPlayerModeView.setVisibility(View.GONE);
				mPlayerSettingView
						.setImageResource(R.drawable.ic_player_setting);
        	}else{
        		mPlayerModeView.setVisibility(View.VISIBLE);
				mPlayerSettingView
						.setImageResource(R.drawable.ic_player_setting_ing);
        	}
        }
        if(null!=mDisplayModeSwitcher){
            mDisplayModeSwitcher.closePopup();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Landscape enters full screen and portrait leaves it; other orientations change nothing.
     */
    @Override
    public void onConfigurationChanged(
    		Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
		if(getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_LANDSCAPE){
			fullScreen();
		}else if(getResources().getConfiguration().orientation == 
				Configuration.ORIENTATION_PORTRAIT){
			exitFullScreen();
		}
	}

	// Decoding is queued on the work thread; the result arrives through DECODE_FINISH
	private Bitmap getMediaBitmap(Context context, String url, Handler handler) {
        BitmapDecodeReq req = new BitmapDecodeReq(context, url, handler);
        if(mDecodeWorkThread != null && !mDecodeWorkThread.isDuplicateWorking(req)) {
            mDecodeWorkThread.addReq(req);
        }
        return null;
    }

    /**
     * Recycles bitmaps that an LruCache evicts through its weak-remove callback; non-bitmaps are
     * ignored and any exception is swallowed.
     */
    class WeakListener implements LruCache.OnWeakRemoveListener {
        @Override
        public void onWeakRemove(Object object) {
            try {
                if(object != null && object instanceof Bitmap) {
                    ((Bitmap)object).recycle();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * One decode job for the worker thread. matchs compares URLs, giving the thread's duplicate
     * check a way to recognise a request for the same photo already in progress.
     */
    private class BitmapDecodeReq implements WorkReq, Match4Req {
        public Handler mHandler;
        public boolean mCancel = false;
        public Context mContext;
        public String mUrl;
        public String mFilePath;

        public BitmapDecodeReq(Context context, String url, Handler handler) {
            mHandler = handler;
            mContext = context;
            mUrl = url;
            // The URL doubles as the path handed to Util.makeBitmap and as the obj of the
            // DECODE_START message, which the handler does not read.
            mFilePath = mUrl;
        }

        @Override
        public boolean matchs(WorkReq req) {
            if (req instanceof BitmapDecodeReq) {
                BitmapDecodeReq other = (BitmapDecodeReq) req;
                if (mUrl.equals(other.mUrl)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Runs on the worker thread: signals DECODE_START, decodes the URL, and sends
         * DECODE_FINISH with the bitmap only on success; a failed decode sends nothing further.
         */
        @Override
        public void execute() {
            sendMessage(DECODE_START);
            Bitmap bitmap = Util.makeBitmap(-1, Integer.MAX_VALUE, mUrl);
            if(bitmap == null) {
                Log.d(TAG, "--------Decode Bitmap fail ! ");
            } else {
                Log.d(TAG, "--------BitmapDecodeReq() send  DECODE_FINISH");
                Message msg = new Message();
                msg.what = DECODE_FINISH;
                msg.obj = bitmap;
                // The bitmap crosses to the main thread in this message; the handler passes it to
                // the player there.
                mHandler.sendMessage(msg);
            }
        }

        private void sendMessage(int msg) {
            if (mHandler != null) {
                Message message = new Message();
                message.what = msg;
                message.obj = mFilePath;
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void cancel() {
            mCancel = true;
        }
    }
    
    /**
     * Opens the share popup with item set 6 for cloud photos or 2 otherwise, anchored at the
     * bottom of the player bar and raised 40 dp.
     */
    public void shareImage(String filepath){
    	int shareType = mRemoteCloud?6 : 2;
    	mSharePopupWindow.showShareItem(shareType, false);
		mSharePopupWindow.showAtLocation(mPlayerSystembar,
				Gravity.BOTTOM, 0, Util.dip2px(mContext, 40));
    }
    /**
     * Converts dp to pixels with rounding. Example: 13 dp at density 1.5 gives 19.5 + 0.5 = 20 px.
     */
    private int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
    
	/**
	 * Acts only in full screen, so a delayed hide that arrives after leaving full screen changes
	 * nothing. It closes the mode panel and popup before hiding both bars.
	 */
	public void hidePlayerSystembar() {
		if (mIsFullScreen) {
			Log.d(TAG,"hidePlayerSystembar()");
			if (mPlayerModeView.getVisibility() == View.VISIBLE) {
				mPlayerSettingView
						.setImageResource(R.drawable.ic_player_setting);
				mPlayerModeView.setVisibility(View.GONE);
				mDisplayModeSwitcher.closePopup();
			}
			mPlayerSystembar.setVisibility(View.INVISIBLE);			
			mTitleLayoutView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Hides or shows the bars according to the current flag; callers update the flag themselves
	 * afterwards.
	 */
	private void doHideShowSystembar(){
		if(mShowCtrlBar){
			if (mPlayerModeView.getVisibility() == View.VISIBLE) {
				mPlayerSettingView
						.setImageResource(R.drawable.ic_player_setting);
				mPlayerModeView.setVisibility(View.GONE);
				mDisplayModeSwitcher.closePopup();
			}
			mPlayerSystembar.setVisibility(View.INVISIBLE);			
			mTitleLayoutView.setVisibility(View.INVISIBLE);
		}else{
			// bringToFront keeps the bar above the player view when it reappears.
			mPlayerSystembar.bringToFront();
			mPlayerSystembar.setVisibility(View.VISIBLE);
			mTitleLayoutView.setVisibility(View.VISIBLE);
			// Removing before sending keeps only one hide pending, so each show restarts the full
			// 6000 ms countdown.
			mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR, SHOW_PLAY_CTRL_DELAY_TIME);
		}
	}
	/**
	 * mShowCtrlBar is set false first so that doHideShowSystembar takes its "show" branch and
	 * restores the bars. Each flag that fullScreen sets is then cleared.
	 */
	public void exitFullScreen() {
		mIsFullScreen = false;
		mShowCtrlBar = false;
		doHideShowSystembar();
		// Clears only the full-screen flags, each on the SDK levels checked here, and leaves other
		// system UI bits as they were.
		int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		// Clearing the window flag lets the status bar return.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}
	/**
	 * Enters full screen without changing mShowCtrlBar, so the bars stay visible until the
	 * scheduled MSG_HIDE_CONTROL_BOTTOMBAR hides them.
	 */
	private void fullScreen() {
		mIsFullScreen = true;
		

		int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= 14) {
			newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mHandler.removeMessages(MSG_HIDE_CONTROL_BOTTOMBAR);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BOTTOMBAR, SHOW_PLAY_CTRL_DELAY_TIME);
	}
	
	/**
	 * Any existing task for the same URL is cancelled first; the file is then either reported as
	 * already downloaded or a new task is started.
	 */
	private void downloadFile() {
		long space = com.pelvevan.vpai.util.Util.getAvailableSpace(Config.VPAI_CAMERA_PATH);

		if (mFileInfo.lsize > space-300000000L) {
			Toast.makeText(this, getString(R.string.download_low_storage),
					Toast.LENGTH_SHORT).show();
		} else {
			DownloadTask oldTask = HttpDownloadManager.instance()
					.getDownloadTask(mFileInfo.url);
			if (oldTask != null) {
				HttpDownloadManager.instance().cancelDownload(oldTask);
			}
			if (com.pelvevan.vpai.util.Util.isFileExist(mFileInfo.getFullPath())) {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.already_downloaded),
						Toast.LENGTH_SHORT).show();
			} else {
				DownloadTask task = new DownloadTask(mFileInfo.name,
						mFileInfo.url, mOnDownloadListener);
				Map<DownloadTask, FileInfo> downlaodInfoMap = HttpDownloadManager
						.instance().getDownloadInfos();
				// The task is entered in the manager's shared map with this photo's FileInfo
				// before the download is requested.
				downlaodInfoMap.put(task, mFileInfo);
				HttpDownloadManager.instance().requestDownload(task);
			}
		}
	}
	/**
	 * The check keeps a second confirmation dialog from opening while one is showing.
	 */
	private void deleteCureentFile() {
		if (mDeleteDialog == null || mDeleteDialog.isShowing() == false) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
					AlertDialog.THEME_HOLO_DARK);
			builder.setTitle(R.string.delete_dlg_title);
			builder.setMessage(R.string.delete_dlg_msg);
			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							// Posting defers the delete until after the click callback returns,
							// still on the main thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgressBar.setVisibility(View.VISIBLE);
									// For remote photos the listener is registered and the pending
									// flag cleared before the request goes out, so
									// onDeleteFileResponse and the timeout both find the expected
									// state.
									if (mRemote) {
										RemoteCameraConnectManager
												.instance()
												.addOnRemoteFileListChange(
														PhotoActivity.this);
										mDeleteRespone = false;
										doDeleteRemoteFile();
									} else {
										// Local deletion uses the intent Uri's path, the same
										// value as mFilePath when the scheme is file.
										String path = mIntentUri.getPath();
										File file = new File(path);
										if (delFile(file)) {
											Toast.makeText(
													mContext,
													PhotoActivity.this
															.getString(R.string.tip_delete_success),
													Toast.LENGTH_SHORT)
													.show();
											mProgressBar
													.setVisibility(View.INVISIBLE);
											PhotoActivity.this
													.finish();
										} else {
											mProgressBar
													.setVisibility(View.INVISIBLE);
											Toast.makeText(
													mContext,
													PhotoActivity.this.getString(R.string.tip_delete_fail),
													Toast.LENGTH_SHORT).show();
										}
									}
								}
							});
							// Dismisses the dialog at once; the posted delete runs afterwards.
							mDeleteDialog.dismiss();
						}
					});
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {

							mDeleteDialog.dismiss();
						}
					});
			mDeleteDialog = builder.create();
			mDeleteDialog.show();
		}
	}
	/**
	 * A file that is already missing counts as deleted (true); a failed delete returns false and
	 * so does any exception.
	 */
	private boolean delFile(File f) {
		boolean ret = true;

		try {
			if (f.exists()) {
				ret = f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		return ret;
	}
/**
 * Sends {"action":"deletefiles","list":[{"filename":name}]} over the websocket and arms a 20,000
 * ms timeout, removing any earlier one first. The timeout is armed even when no request manager
 * exists; a JSONException is only printed and arms nothing.
 */
private void doDeleteRemoteFile() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONObject jso = new JSONObject();
                    jso.put("action", "deletefiles");

                    JSONArray items = new JSONArray();
                    JSONObject filejso = new JSONObject();
                        filejso.put("filename", mCurrentName);
                        items.put(filejso);

                    jso.put("list", items);

                    if (HttpRequestManager.instance() != null) {
                        Log.d(TAG, "doDeleteFile() send " + jso.toString());
                        HttpRequestManager.instance().requestWebSocket(jso.toString());
                    }
                    mHandler.removeMessages(MSG_DELETE_FILE_FINISH_TIMEOUT);
                    mHandler.sendEmptyMessageDelayed(MSG_DELETE_FILE_FINISH_TIMEOUT, 20 * 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
	}
	/**
	 * Moves the result onto the main thread through mHandler, where MSG_DELETE_FILE_FINISH hides
	 * the progress bar and reports the outcome.
	 */
	@Override
	public void onDeleteFileResponse(int errorCode) {
		Log.d(TAG, "onDeleteFileResponse() ret=" + errorCode);
		Message msg = new Message();
		msg.what = MSG_DELETE_FILE_FINISH;
		msg.arg1 = errorCode;
		mHandler.sendMessage(msg);
	}
	  @Override
    public void onRemoteFileListChange(int ret, List<FileInfo> files) {}

	  /**
	   * Each callback posts its view work to mHandler, so the progress views are only touched on
	   * the main thread.
	   */
	  private HttpDownloadManager.OnDownloadListener mOnDownloadListener = new HttpDownloadManager.OnDownloadListener() {
	  @Override
    public void onDownloadStart(final DownloadTask task) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloadProgressbar.setVisibility(View.VISIBLE);
                mDownloadProgressbarText.setVisibility(View.VISIBLE);
                mDownloadProgressbar.setProgress(0);
                mDownloadProgressbarText.setText("0%");
            }
        });
    }

    @Override
    public void onDownloadProgress(final DownloadTask task, final int pos0_100) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloadProgressbar.setVisibility(View.VISIBLE);
                mDownloadProgressbarText.setVisibility(View.VISIBLE);
                // The percentage shown is read from the task itself.
                int progress = task.getProgress();
                mDownloadProgressbar.setProgress(progress);
                mDownloadProgressbarText.setText(progress + "%");
            }
        });
    }

    @Override
    public void onDownloadEnd(final DownloadTask task, final boolean succeed) {
        // Hides the progress views and toasts success or error according to succeed.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloadProgressbar.setVisibility(View.GONE);
                mDownloadProgressbarText.setVisibility(View.GONE);
                int resid = R.string.download_success;
                if (!succeed) {
                    resid = R.string.download_error;
                }
                String msg = getResources().getString(resid);
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
};
    /**
     * Receives Facebook activity results through onActivityResult and routes them to
     * mFacebookCallback.
     */
    private CallbackManager mFacebookCallbackManager = CallbackManager.Factory.create();
    /**
     * Reports the outcome of a Facebook share with a toast for success, cancel and error.
     */
    private FacebookCallback mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(TAG, "facebook onSuccess");
            Toast.makeText(PhotoActivity.this, getString(R.string.fb_share_success), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "facebook onCancel");
            Toast.makeText(PhotoActivity.this, getString(R.string.share_canceled), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "facebook onError: " + error.toString());
            Toast.makeText(PhotoActivity.this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * When publishing needs more permission, tells the user with a toast and then asks Facebook
     * for it.
     */
    private SocialShareUtil.MyFacebookShareCallback mMyFacebookShareCallback = new SocialShareUtil.MyFacebookShareCallback() {
        @Override
        public void onNeedPublishPermission() {
            Toast.makeText(PhotoActivity.this, getString(R.string.fb_request_publish_permission), Toast.LENGTH_SHORT).show();
            SocialShareUtil.instance().requestFacebookPublishPermission(PhotoActivity.this);
        }
    };
}
