/*
 * Takes a video from the intent's file URI, lets the user pick a cover frame and type a message,
 * then converts the chosen time range into a new MP4 plus a JPEG thumbnail and sends them to the
 * target chosen by the share_type extra. Conversion runs on a plain background thread through
 * MediaProcessApi. Progress is posted back through the main-thread handler and shown in one shared
 * progress dialog. The result then goes to a Facebook video share, a YouTube upload, or two OSS
 * uploads in a row (thumbnail, then video). The OSS uploads end in a text share or a WXManager
 * web-page share of the resulting link. The flags mSending, mCancelled and isClipOk are shared
 * between the UI and worker threads and decide whether a tap starts a new conversion, only reshows
 * the dialog, or reuses files already converted.
 */
package com.pelvevan.vpai.gallery;

import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.OSSManager;
import com.pelvevan.vpai.util.SocialShareUtil;
import com.pelvevan.vpai.util.weixin.WXManager;
import com.pelvevan.vpai.util.weixin.WXUtil;
import com.pelvevan.vpailib.vpaiinterface.MediaProcessApi;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApiCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class SendVideoActivity extends AppCompatActivity implements
        MediaProcessApi.MediaProcessApiListener, ConverSelectView.OnConverSelectListener {

    private static final String TAG = "Vpai_SendVideoActivity";

    /**
     * Intent extra holding a file name already on the server; mFileName is only used by
     * shareOnlyLinkContent to build a share URL without uploading.
     */
    public static final String SHARE_NAME_KEY = "share_file_name_key";
    private String mFileName;
    private ConverSelectView mConverSelectView;
    /**
     * Clip bounds from the intent, in the same milliseconds the thumbnail task uses. mConverTime
     * is the cover frame's offset from mStartTime, set from the seek bar.
     */
    private long mStartTime, mEndTime, mConverTime;
    private EditText mEditText;
    private TextView mNunberTextView, mBtnSend;
    private OSSManager mOssManager;
    private ProgressDialog mProgressDialog;
    private Uri mIntentUri;
    private ImageView mCoverImage;
    /**
     * Last frame delivered by CreateVideoThumbTask; doClipVideo writes it out as the thumbnail
     * JPEG, so if it is still null the conversion is treated as failed.
     */
    private Bitmap mCoverBitmap = null;
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    private Handler mHandler = new Handler();
    private MediaProcessApi mMediaProcessApi;
    private String mShareMsg;
    /**
     * Set by the dialog's Cancel button and reset at each new send; ossUploadVideo checks it
     * before each upload step and before sharing.
     */
    private boolean mCancelled;

    /**
     * Audio extras passed straight to MediaProcessApi.setOutAudio: whether to keep the original
     * track, plus an optional file to mix in with its start and end.
     */
    public static final String MIX_AUDIO_START = "mix_audio_start";
    public static final String MIX_AUDIO_END = "mix_audio_end";
    public static final String KEEP_AUDIO = "keep_audio";
    public static final String MIX_AUDIO = "mix_audio";

    /**
     * Request code for the plain-text share chooser started by the share methods.
     */
    private static final int SHARE_REQUEST = 1002;
    private boolean mKeepAudio = true;
    private long mMixAudioStart;
    private long mMixAudioEnd;
    private String mMixAudioFile = null;

    /**
     * Background looper, created in onCreate, used to decode share thumbnails off the main thread
     * in the type 5 share paths.
     */
    private HandlerThread mDecodeWorkThread = null;
    private Handler mWorkHandler;
    private int mMaxNumOfPixels = 1843200;
    /**
     * True while a conversion runs; doUploadAndShare treats it as busy and only reshows the
     * dialog. The Cancel button clears it, which is how doClipVideo tells a stopped run from a
     * finished one after start() returns.
     */
    private boolean mSending = false;

    public static final String SHARE_ONLY_KEY = "share_only_key";
    /**
     * When true the video is already on the server: sending shares a link built from mFileName
     * instead of converting and uploading, and onDestroy keeps the local edit files.
     */
    private boolean mShareOnly;

    private ProgressDialog mWinxiProgressDialog;
    private TextView mCheckTextPengYouQuan, mCheckTextWeixinFriend;
    private ImageView mCheckPengYouQuan, mCheckWeixinFriend;
    /**
     * Chooses the timeline target (true) or the single-friend target (false) for
     * WXManager.shareWebPage; each of the two share buttons sets it just before calling
     * doUploadAndShare.
     */
    private boolean mIsTimeLine;

    /**
     * Share target from the "share_type" extra: 1 Facebook, 2 YouTube, 3 this app's cloud, 5 cloud
     * upload followed by a WXManager link share. Any other value matches no branch in
     * doUploadVideo, so nothing is uploaded.
     */
    private int mShareType = 0;
    /**
     * Keeps the Google login UI from opening twice while one login request is pending;
     * onActivityResult clears it.
     */
    private boolean doYouTubeLogin = false;

    /**
     * Set once a conversion and its thumbnail both succeed, so a later tap reuses mShareFilePath
     * and mShareFilePathThumb instead of converting again.
     */
    private boolean isClipOk = false;

    private String mShareFilePath = null;
    private String mShareFilePathThumb = null;

    /**
     * onActivityResult feeds every result into this manager, which routes Facebook share outcomes
     * to mFacebookCallback.
     */
    private CallbackManager mFacebookCallbackManager = CallbackManager.Factory.create();
    /**
     * Every outcome shows a message and finishes the screen, so a Facebook share is a single
     * attempt.
     */
    private FacebookCallback mFacebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            Log.d(TAG, "facebook onSuccess");
            showMsg(SendVideoActivity.this, getString(R.string.fb_share_success));
            finish();
        }

        @Override
        public void onCancel() {
            Log.d(TAG, "facebook onCancel");
            showMsg(SendVideoActivity.this, getString(R.string.share_canceled));
            finish();
        }

        @Override
        public void onError(FacebookException error) {
            Log.d(TAG, "facebook onError: " + error.toString());
            showMsg(SendVideoActivity.this, getString(R.string.share_failed));
            finish();
        }
    };

    /**
     * SocialShareUtil calls this when the share needs publish permission; the user is told, and
     * the permission request is started.
     */
    private SocialShareUtil.MyFacebookShareCallback mMyFacebookShareCallback = new SocialShareUtil.MyFacebookShareCallback() {
        @Override
        public void onNeedPublishPermission() {
            Toast.makeText(SendVideoActivity.this, getString(R.string.fb_request_publish_permission), Toast.LENGTH_SHORT).show();
            SocialShareUtil.instance().requestFacebookPublishPermission(SendVideoActivity.this);
        }
    };

    private YouTubeApiCallback mYouTubeApiCallback = new YouTubeApiCallback() {

        @Override
        public void onUserRecoverableAuthIOException(UserRecoverableAuthIOException exception) {
            Log.d(TAG, "YouTubeApiCallback UserRecoverableAuthIOException:" + exception.getMessage());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.hide();
                    }
                    Toast.makeText(SendVideoActivity.this, getString(R.string.upload_not_authorization), Toast.LENGTH_SHORT).show();
                    startActivityForResult(exception.getIntent(), YouTubeApi.REQUEST_YOUTUBE_AUTHORIZATION);
                }
            });
        }

        @Override
        public void onGotUploadVideoId(String videoId) {
            Log.d(TAG, "onGotUploadVideoId: " + videoId);
            // A null ID means the upload failed. A non-null ID is only logged, because success is
            // reported by the progress listener at MEDIA_COMPLETE.
            if (videoId == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.hide();
                        }
                        Toast.makeText(SendVideoActivity.this, getString(R.string.upload_video_failure), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    };

    private MediaHttpUploaderProgressListener mMediaHttpUploaderProgressListener = new MediaHttpUploaderProgressListener() {

        // Latches true once progress reaches 1.0, so an IOException thrown afterwards cannot show
        // a failure toast for an upload that already finished.
        private boolean isUploadSuccess = false;

        @Override
        public void progressChanged(final MediaHttpUploader uploader) {
            // MediaHttpUploader.getProgress declares IOException, which the catch below turns into
            // a failure toast unless the latch is set. Dialog updates are posted with
            // runOnUiThread because views may only be touched on the UI thread.
            try {
                final double uploadProgress = uploader.getProgress();
                switch (uploader.getUploadState()) {
                    case INITIATION_STARTED:
                        Log.d(TAG, "INITIATION_STARTED: ");
                        // Post a runnable to run in the Main Thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setMessage(getString(R.string.upload_ready));
                                if (!mProgressDialog.isShowing()) {
                                    mProgressDialog.show();
                                }
                            }
                        });
                        break;
                    case INITIATION_COMPLETE:
                        Log.d(TAG, "INITIATION_COMPLETE: ");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setMessage(getString(R.string.upload_ready));
                                if (!mProgressDialog.isShowing()) {
                                    mProgressDialog.show();
                                }
                            }
                        });
                        break;
                    case MEDIA_IN_PROGRESS:
                        // Progress is a fraction from 0.0 to 1.0, shown as a whole percent: 0.437
                        // becomes 43.
                        Log.d(TAG, "MEDIA_IN_PROGRESS: " + (int) (uploadProgress * 100) + "%");
                        if (uploader.getProgress() == 1.0){
                            isUploadSuccess = true;
                        }
                        final String progress = getString(R.string.upload) + (int) (uploadProgress * 100) + "%";
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.setMessage(progress);
                                if (!mProgressDialog.isShowing()) {
                                    mProgressDialog.show();
                                }
                            }
                        });
                        break;
                    case MEDIA_COMPLETE:
                        Log.d(TAG, "MEDIA_COMPLETE: " + uploader.getProgress());
                        // Clears the busy flag so a later tap can start a new send.
                        mSending = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.hide();
                                }
                                // Success only when the last progress was exactly 1.0; then the
                                // screen finishes. Otherwise it stays open so the user can try
                                // again.
                                if (uploadProgress == 1.0) {
                                    Toast.makeText(SendVideoActivity.this, getString(R.string.upload_video_success), Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(SendVideoActivity.this, getString(R.string.upload_video_failure), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        break;
                    case NOT_STARTED:
                        Log.d(TAG, "NOT_STARTED: ");
                        break;
                }
            } catch (IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.hide();
                        }
                        if (!isUploadSuccess){
                            Toast.makeText(SendVideoActivity.this, getString(R.string.upload_video_failure), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    };

    /**
     * Posts the Toast to the UI thread, so callers such as the Facebook callbacks may call it from
     * any thread.
     */
    private void showMsg(Context context, final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The API 18 target covers setHomeAsUpIndicator below, which is also guarded by an SDK_INT
     * check.
     */
    @TargetApi(18)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_video);

        Intent intent = getIntent();
        if (null == intent) {
            Log.e(TAG, "intent is null, finish");
            finish();
        } else {

            mIntentUri = intent.getData();
            // Without a data URI there is no source video; returning here skips all view setup.
            if (null == mIntentUri) {
                Log.e(TAG, "mIntentUri is null, finish");
                finish();
                return;
            }

            mFileName = intent.getStringExtra(SHARE_NAME_KEY);
            mShareOnly = intent.getBooleanExtra(SHARE_ONLY_KEY, false);
            mShareType = intent.getIntExtra("share_type", 0);

            mOssManager = new OSSManager(getApplicationContext(), mHandler);

            mConverSelectView = (ConverSelectView) findViewById(R.id.send_video_seekbar);
            mConverSelectView.setOnConverSelectListener(this);

            // Defaults cover the whole video, from 0 to 0x7fffffff. That is Integer.MAX_VALUE, so
            // the later int cast in setOutClip leaves it unchanged.
            mStartTime = getIntent().getLongExtra(START_TIME, 0);
            mEndTime = getIntent().getLongExtra(END_TIME, 0x7fffffff);
            mMixAudioStart = getIntent().getLongExtra(MIX_AUDIO_START, 0);
            mMixAudioEnd = getIntent().getLongExtra(MIX_AUDIO_END, 0);
            mKeepAudio = getIntent().getBooleanExtra(KEEP_AUDIO, true);
            mMixAudioFile = getIntent().getStringExtra(MIX_AUDIO);

            mNunberTextView = (TextView) findViewById(R.id.send_video_text_num);

            mEditText = (EditText) findViewById(R.id.send_video_edittext);

            // mConverTime is still 0, so the first cover is the frame at mStartTime. Posting to
            // mHandler runs the task on the main thread after onCreate returns.
            mHandler.post(new CreateVideoThumbTask(mConverTime));
            // This one dialog is shared by conversion, OSS upload and YouTube upload. Back cannot
            // close it; only its Cancel button can.
            mProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // this is the negative button
                            mCancelled = true;
                            // Stopping only applies while a conversion holds mMediaProcessApi.
                            // During uploads the button only sets mCancelled, which ossUploadVideo
                            // checks between steps.
                            if (null != mMediaProcessApi) {
                                mSending = false;
                                mMediaProcessApi.stop();
                            }
                        }
                    });
            // This is the framework ActionBar, not the AppCompat one; it can be null, so all title
            // setup is skipped in that case.
            final ActionBar bar = getActionBar();
            String title = "";
            if (null != bar) {
                bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
                bar.setDisplayHomeAsUpEnabled(true);
                if (Build.VERSION.SDK_INT >= 18) {
                    bar.setHomeAsUpIndicator(R.drawable.back);
                }
                bar.setTitle(R.string.back);
                bar.setDisplayShowTitleEnabled(true);
                bar.setDisplayShowHomeEnabled(false);

                TextView textview = new TextView(this);
                // Facebook disables the message box, so no text is sent and doUploadAndShare
                // accepts an empty message. YouTube and the app's own cloud keep the box editable.
                if (mShareType == 1) {
                    // facebook
                    title = getString(R.string.facebook);

                    mEditText.setEnabled(false);
                    mEditText.setHint("");

                    mNunberTextView.setVisibility(View.INVISIBLE);

                } else if (mShareType == 2) {
                    // youtube
                    title = getString(R.string.youtube);

                    mEditText.setEnabled(true);

                } else if (mShareType == 3) {
                    // ViaPai
                    title = getString(R.string.app_name);

                    mEditText.setEnabled(true);
                }
                textview.setText(getString(R.string.share_video_title, title));
                textview.setTextColor(Color.WHITE);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(R.dimen.title_size));
                bar.setCustomView(textview, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                bar.setDisplayShowCustomEnabled(true);
            }

            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The hint shows only while the box is empty. The counter shows 120 minus the
                    // length: 30 characters typed gives "90" followed by the hint suffix.
                    String msg = s.toString();
                    if ("".equals(msg)) {
                        mEditText.setHint(R.string.hint_send_video);
                    } else {
                        mEditText.setHint("");
                    }
                    mNunberTextView.setText((120 - s.length()) + getString(R.string.msg_input_character_hint));
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            mBtnSend = (TextView) findViewById(R.id.send_video_send);
            mBtnSend.setText(getString(R.string.send_btn_text));

            if (mShareType == 1) {
                // facebook
                mBtnSend.setText(getString(R.string.share_video_title, title));
            } else if (mShareType == 2) {
                // google
                mBtnSend.setText(getString(R.string.share));
            }

            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doUploadAndShare();
                }
            });

            mCoverImage = (ImageView) findViewById(R.id.send_video_cover_image);

            // YouTube needs a Google account, so the login UI is offered right away;
            // doUploadAndShare checks again before sending.
            if (mShareType == 2) {
                if (!YouTubeApi.checkLogin()) {
                    Log.d(TAG, "not login google account");
                    YouTubeApi.showLoginGoogleUi(this);
                } else {
                    Log.d(TAG, "google account name: " + YouTubeApi.getLoginAccountName());
                }
            }

            mCheckPengYouQuan = (ImageView) findViewById(R.id.check_pengyouquan);
            mCheckTextPengYouQuan = (TextView) findViewById(R.id.check_text_pengyouquan);
            // The two buttons of the share_to_weixin_link section set mIsTimeLine and then take
            // the same send path as the main button.
            mCheckPengYouQuan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsTimeLine = true;
                    doUploadAndShare();
                }
            });
            mCheckWeixinFriend = (ImageView) findViewById(R.id.check_friend);
            mCheckTextWeixinFriend = (TextView) findViewById(R.id.check_text_friend);
            mCheckWeixinFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsTimeLine = false;
                    doUploadAndShare();
                }
            });

            // Type 5 sends only through those two buttons and hides the main button; every other
            // type hides that section instead.
            if (mShareType == 5) {
                mBtnSend.setVisibility(View.GONE);
            } else {
                findViewById(R.id.share_to_weixin_link).setVisibility(View.GONE);
            }
            // The thread must be started before getLooper() is used to back mWorkHandler.
            mDecodeWorkThread = new HandlerThread("CacheDecode");
            mDecodeWorkThread.start();
            mWorkHandler = new Handler(mDecodeWorkThread.getLooper());
            mWinxiProgressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK);
            mWinxiProgressDialog.setMessage(getString(R.string.please_wait));
            mWinxiProgressDialog.setCancelable(false);
        }
    }

    /**
     * Shared by all send buttons. Checks run in order: YouTube login first, then the busy flag,
     * then the message text, then either share-only or conversion.
     */
    public void doUploadAndShare() {
        Log.d(TAG, "doUploadAndShare mSending:" + mSending);
        if (mShareType == 2 && !YouTubeApi.checkLogin()) {
            if (!doYouTubeLogin) {
                doYouTubeLogin = true;
                YouTubeApi.showLoginGoogleUi(this);
            }
        } else {
            // A tap while a send is running reshows the dialog rather than starting a second
            // conversion.
            boolean isSending = mSending;
            if (isSending) {
                if (!mProgressDialog.isShowing()){
                    mProgressDialog.show();
                }
                return;
            }
            mShareMsg = mEditText.getText().toString().trim();
            // Only Facebook (type 1), whose box is disabled, may send an empty message. Setting
            // the text to "" clears whitespace-only input so the hint shows again.
            if (mShareMsg.equals("") && mShareType != 1) {
                mEditText.setText("");
                Toast.makeText(SendVideoActivity.this,
                        getString(R.string.msg_input_say_something), Toast.LENGTH_SHORT).show();
            } else {
                // Reset here so a Cancel from an earlier attempt does not abort this one.
                mCancelled = false;
                if (mShareOnly) {
                    // sometime don't want upload to server, but only want to share the web link in internet
                    shareOnlyLinkContent();
                } else {
                    doClipVideo();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Share-only runs never create local files; other runs clear the edit directory.
        if (!mShareOnly) {
            // delete local file
            deleteTmpFiles();
        }
        // Showing dialogs are dismissed before super.onDestroy, because a dialog still showing
        // when its activity is destroyed leaks its window.
        if (mWinxiProgressDialog != null && mWinxiProgressDialog.isShowing()) {
            mWinxiProgressDialog.dismiss();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.send_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like Back. True is returned for every item, consumed or not.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * Conversion progress from MediaProcessApi, called on the converting thread. The value is
     * posted to the main handler and capped at 100, so 137 is shown as "100%". msgType and bmp are
     * only logged or ignored.
     */
    public void onMediaProcessCallback(int msgType, int value, Bitmap bmp) {
        Log.i(TAG, "msgType = " + msgType);
        Log.i(TAG, "value = " + value);
        final int finalValue = value;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                int value = finalValue;
                if (value > 100) {
                    value = 100;
                }
                mProgressDialog.setMessage(value + "%  " + getString(R.string.msg_handle_video_hint));
            }
        });
    }

    @Override
    public void onProgressDown() {

    }

    /**
     * Maps the seek bar percent to an offset inside the clip. With start 2000, end 12000 and
     * progress 30, the offset is (10000*30)/100 = 3000, so the cover comes from 5000. Multiplying
     * before dividing keeps precision in long arithmetic.
     */
    @Override
    public void onProgress(int progress) {
        mConverTime = (mEndTime - mStartTime) * progress / 100;
        Log.i(TAG, "mConverTime = " + mConverTime);

    }

    @Override
    public void onProgressUp() {
        // A new cover is extracted only when the bar is released, not on every move.
        mHandler.post(new CreateVideoThumbTask(mConverTime));
    }

    private void doClipVideo() {

        // A plain thread is used because MediaProcessApi.start() blocks until conversion ends; all
        // UI work goes back through mHandler.
        new Thread() {
            @Override
            public void run() {
                // An earlier run already produced both files, so they are uploaded again without
                // converting.
                if (isClipOk) {
                    Log.d(TAG, "isClipOk: " + isClipOk);
                    doUploadVideo(mShareFilePath, mShareFilePathThumb, mEditText.getText().toString().trim());
                    mSending = false;
                }else if (mIntentUri.getScheme().compareTo("file") == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setMessage("0%  "
                                    + getString(R.string.msg_handle_video_hint));
                            mProgressDialog.show();
                        }
                    });

                    // Set before the converter exists. The Cancel button clears it, and the checks
                    // after start() use it to tell a cancelled run from a finished one.
                    mSending = true;
                    String inFileName = mIntentUri.getPath();
                    Log.i(TAG, "inFileName = " + inFileName);
                    mMediaProcessApi = new MediaProcessApi(MediaProcessApi.CONVERT);
                    mMediaProcessApi.setInputFile(inFileName);
                    // Millisecond bounds are cast to int; the default end of 0x7fffffff fits
                    // exactly.
                    mMediaProcessApi.setOutClip((int) mStartTime, (int) mEndTime);
                    mMediaProcessApi.setMediaProcessApiListener(SendVideoActivity.this);
                    mMediaProcessApi.setOutAudio(mKeepAudio, mMixAudioFile, (int) mMixAudioStart, (int) mMixAudioEnd);

                    // make sure this directory for editor is existed.
                    String nameStr = Config.VPAI_EDITTED_PATH + "/E"
                            + DateFormat.format("yyyy_MM_dd_HH_mm_ss", new Date()).toString();
                    // Base name is the edit directory, "E" and a timestamp, passed through
                    // OSSManager.newRandNameRoot. Video and thumbnail share this base and differ
                    // only in ".mp4" and "_thumb.jpg".
                    nameStr = OSSManager.newRandNameRoot(nameStr);


                    String outFilename = nameStr + ".mp4";
                    String thumbFilename = nameStr + "_thumb.jpg";
                    File file = new File(outFilename);
                    // Creates the edit directory when missing so the converter can write the
                    // output file.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    // also create thumb image
                    Log.i(TAG, "outFilename = " + outFilename + ", thumbFilename is " + thumbFilename);

                    mMediaProcessApi.setOutFile(outFilename);
                    // Blocks until conversion ends; -1 counts as failure. The converter is then
                    // destroyed and the field nulled, so the Cancel button has nothing left to
                    // stop.
                    int ret = mMediaProcessApi.start();
                    mMediaProcessApi.destroy();
                    mMediaProcessApi = null;

                    // write the thumb image.
                    boolean thumbok = false;
                    File thumbfile = new File(thumbFilename);
                    // Any thumbnail left from an earlier run is removed, so thumbok reflects only
                    // this run.
                    if (thumbfile.exists()) {
                        thumbfile.delete();
                    }
                    // The thumbnail is written only when conversion did not fail, was not
                    // cancelled, and a cover frame exists; JPEG quality is 80.
                    if (ret != -1 && mSending && mCoverBitmap != null) {
                        try {
                            FileOutputStream fos = new FileOutputStream(thumbfile);
                            mCoverBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                            fos.close();
                            thumbok = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // All three conditions must hold. The outputs are remembered for retries, then
                    // uploaded on this same thread.
                    if (ret != -1 && mSending && thumbok) {
                        // clip and thumbnail ok;
                        isClipOk = true;
                        String text = mEditText.getText().toString().trim();

                        mShareFilePath = outFilename;
                        mShareFilePathThumb = thumbFilename;

                        doUploadVideo(outFilename, thumbFilename, text);
                        mSending = false;
                    } else {
                        // delete tmp file
                        if (file.exists()) {
                            // On failure or cancel the converted video is deleted. The failure
                            // toast appears only when mSending is still true, meaning the user did
                            // not cancel.
                            file.delete();
                        }
                        if (mSending) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(SendVideoActivity.this,
                                            getString(R.string.msg_handle_video_failed),
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        mSending = false;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SendVideoActivity.this,
                                    getString(R.string.msg_input_unsupport_type),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Extracts one 512x256 frame for the cover image, synchronously on whichever thread runs it;
     * here that is the main handler. path is read from mIntentUri when the task is built, so it
     * must be created after onCreate sets that URI.
     */
    class CreateVideoThumbTask implements Runnable, MediaProcessApi.MediaProcessApiListener {
        private String path = mIntentUri.getPath();
        private long time;
        MediaProcessApi thumbProcess;

        public CreateVideoThumbTask(long timeMilliSecond) {
            time = timeMilliSecond;
        }

        /**
         * Only thumbnail messages that carry a bitmap update the view. The bitmap is kept as
         * mCoverBitmap for doClipVideo to write out.
         */
        public void onMediaProcessCallback(int msgType, int value, Bitmap thumb) {
            if (msgType == MediaProcessApi.MSG_THUMBNAIL && thumb != null && mCoverImage != null) {
                mCoverBitmap = thumb;
                mCoverImage.setImageBitmap(thumb);
            }
        }

        @Override
        public void run() {
            thumbProcess = new MediaProcessApi(MediaProcessApi.THUMBNAIL);
            thumbProcess.setInputFile(path);
            thumbProcess.setMediaProcessApiListener(this);
            thumbProcess.setOutResolution(512, 256);
            // The frame time is absolute: clip start plus seek-bar offset, with a count of 1.
            thumbProcess.setThumbnailInfo((int) (mStartTime + time), 1);

            thumbProcess.start();
            thumbProcess.destroy();
            thumbProcess = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + ", " + resultCode);

        // Every result goes to the Facebook manager first, whatever the request code.
        mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        // On success the chosen account name is saved. doYouTubeLogin is cleared in every case, so
        // a later tap can open the login UI again.
        if (requestCode == YouTubeApi.REQUEST_LOGIN_YOUTUBE) {
            if (resultCode == RESULT_OK && data != null) {
                String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
                Log.d(TAG, "accountName:" + accountName);
                YouTubeApi.saveGoogleAccount(accountName);
            }
            doYouTubeLogin = false;
        } else if (requestCode == YouTubeApi.REQUEST_YOUTUBE_AUTHORIZATION) {

        }
    }

    /**
     * Share-only path with no conversion or upload. It needs a cloud login and mFileName;
     * otherwise it only logs.
     */
    public void shareOnlyLinkContent() {
        if (CloudConfig.curUser().isCloudLogin() && mFileName != null) {
            // make a share link
            final String uid = CloudConfig.curUser().userid;
            if (mShareType == 5) {

                final String webPageUrl = OSSManager.getSharedUrl(uid, mFileName);

                mWinxiProgressDialog.show();

                mWorkHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap thumbBitmap = null;
                        try {
                            Log.d(TAG, "shareOnlyLinkContent : thumbBitmap filepath=" + mIntentUri.toString());
                            // Decodes a frame from the URI string on the worker thread, so the UI
                            // stays responsive.
                            thumbBitmap = Util.createVideoThumbnail(mIntentUri.toString());
                        } catch (Exception e) {
                            Log.d(TAG, "Exception : " + e.getMessage());
                        }

                        // If decoding failed, Util.sNullBitmap is used. Otherwise the top-left
                        // region at half width and half height is kept, so 640x360 gives 320x180
                        // pixels from (0,0). The full frame is recycled only when a new bitmap
                        // came back.
                        if (thumbBitmap == null) {
                            thumbBitmap = Util.sNullBitmap;
                            Log.d(TAG, "shareOnlyLinkContent : decode thumbBitmap fail ");
                        } else {
                            Bitmap tempbmp = Bitmap.createBitmap(thumbBitmap, 0, 0, thumbBitmap.getWidth() / 2, thumbBitmap.getHeight() / 2, null, false);

                            if (tempbmp != null) {
                                thumbBitmap.recycle();
                                thumbBitmap = tempbmp;
                            }
                        }
                        final Bitmap bmp = thumbBitmap;

                        // Back on the UI thread: dismiss the wait dialog, share, then close the
                        // screen.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                mWinxiProgressDialog.dismiss();
                                sendToTimeline(mIsTimeLine, webPageUrl, mShareMsg, bmp);
                                finish();
                            }
                        });
                    }
                });
            } else {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // The share URL is appended after a space to form the text sent through
                // ACTION_SEND.
                mShareMsg = mShareMsg + " " + OSSManager.getSharedUrl(uid, mFileName);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mShareMsg);
                shareIntent.setType("text/plain");
                startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_to)), SHARE_REQUEST);
            }
        } else {
            // should not happen
            Log.d(TAG, "Error: no login, or mFileName=" + mFileName);
        }
    }

    /**
     * Called after both OSS uploads succeed. videoName is the remote name used in the URL;
     * thumbName is the local file name, read from the edit directory to build the preview.
     */
    public void shareContent(String uid, String videoName, String thumbName) {

        if (mShareType == 5) {
            final String filepath = Config.VPAI_EDITTED_PATH + "/" + thumbName;
            final String webPageUrl = OSSManager.getSharedUrl(uid, videoName);
            mWinxiProgressDialog.show();

            mWorkHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "shareContent : thumbBitmap filepath=" + filepath);
                    // The thumbnail file is scaled to 150x150 off the main thread before being
                    // handed to the share.
                    Bitmap thumbBitmap = WXUtil.extractThumbNail(filepath, 150, 150, true);
                    final Bitmap bmp = thumbBitmap;


                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mWinxiProgressDialog.dismiss();
                            sendToTimeline(mIsTimeLine, webPageUrl, mShareMsg, bmp);
                            finish();
                        }
                    });
                }
            });
        } else {
            // must call from main ui thread.
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            mShareMsg = mShareMsg + " " + OSSManager.getSharedUrl(uid, videoName);
            shareIntent.putExtra(Intent.EXTRA_TEXT, mShareMsg);
            shareIntent.setType("text/plain");
            startActivityForResult(Intent.createChooser(shareIntent, getString(R.string.share_to)), SHARE_REQUEST);
            // The screen finishes right after the chooser is started.
            finish();
        }
    }

    /**
     * The app name is the page title and the user's message is the description of the shared link.
     */
    private void sendToTimeline(boolean isTimeLine, String webPageUrl, String description, Bitmap thumb) {
        String title = getString(R.string.app_name);
        WXManager.getInstance().shareWebPage(isTimeLine, webPageUrl, title, description, thumb, true);
    }

    /**
     * Called on the conversion thread. It dismisses the conversion dialog, then dispatches on
     * mShareType.
     */
    private void doUploadVideo(final String videopath, final String thumbpath, final String text) {

        mProgressDialog.dismiss();

        Log.d(TAG, "videopath:" + videopath + ", thumbpath:" + thumbpath + ", text:" + text);

        // Types 3 and 5 upload to OSS under the current user's id. If the user is not logged in,
        // login runs first and its success starts the same upload.
        if (mShareType == 3 || mShareType == 5) {
            // viapai
            if (CloudConfig.curUser().isCloudLogin()) {
                ossUploadVideo(CloudConfig.curUser().userid, videopath, thumbpath, text);
            } else {
                CloudConfig.curUser().login(mHandler, new CloudConfig.LoginResultCallback() {

                    public void onSuccess() {
                        ossUploadVideo(CloudConfig.curUser().userid, videopath, thumbpath, text);
                        mSending = false;
                    }

                    public void onFailure() {
                        Toast.makeText(SendVideoActivity.this,
                                getString(R.string.msg_upload_failed), Toast.LENGTH_SHORT).show();
                        mSending = false;
                    }
                });
            }
        } else if (mShareType == 2) {
            // upload to YouTube
            File file = new File(videopath);
            // The file is streamed with its length; progress and result come back through the
            // listener and callback fields. mSending is cleared once uploadVideo returns.
            try {
                FileInputStream input = new FileInputStream(file);
                YouTubeApi.uploadVideo(text, input, file.length(), mYouTubeApiCallback, mMediaHttpUploaderProgressListener);
                mSending = false;
            } catch (FileNotFoundException e) {
                Log.d(TAG, "uploadVideo FileNotFoundException: " + e.getMessage());
                e.printStackTrace();
                mSending = false;
            }
        } else if (mShareType == 1) {
            // upload to Facebook
            SocialShareUtil.instance().shareVideo2Facebook(this, videopath, mFacebookCallbackManager,
                    mFacebookCallback, mMyFacebookShareCallback);
            mSending = false;
        }
    }


    /**
     * Two uploads in a row: the thumbnail first, then the video only if the thumbnail succeeded
     * and no cancel came in between. Video success leads to shareContent.
     */
    private void ossUploadVideo(final String uid, final String videopath,
            final String thumbpath, String text) {


        if (mCancelled) {
        } else {

            // Keeps the last path segment, so "a/b/clip.mp4" gives "clip.mp4". These names are
            // used only for dialog text and the local thumbnail lookup.
            String[] videosubs = videopath.split("/");
            String[] thumbsubs = thumbpath.split("/");
            final String videoName = videosubs[videosubs.length-1];
            final String thumbName = thumbsubs[thumbsubs.length-1];

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setMessage(getString(R.string.upload) + " " + thumbName + "\n ");
                    if (!mProgressDialog.isShowing()){
                        mProgressDialog.show();
                    }
                }
            });
            // Remote names are generated fresh, not taken from the local names. The thumbnail name
            // replaces ".mp4", so "x.mp4" becomes "x_thumb.jpg" and both objects share a base.
            final String newVideoName = OSSManager.newRandFileName4EditVideo();

            final String newThumbName = newVideoName.replace(".mp4", "_thumb.jpg");

            mOssManager.uploadFile(OSSManager.getServerSharePath(uid, newThumbName), thumbpath,
                    new OSSManager.UploadCallback() {
                        public void onProgress(long currentSize, long totalSize) {
                            // TODO 显示进度
                            Log.d(TAG, currentSize + "/" + totalSize);
                        }

                        public void onSuccess(PutObjectResult result) {
                            // A cancel that arrives during the thumbnail upload closes the dialog
                            // and skips the video upload.
                            if (mCancelled) {
                                mProgressDialog.dismiss();
                            } else {
                                mProgressDialog.setMessage(getString(R.string.upload) + " " + videoName + "\n ");

                                mOssManager.uploadFile(OSSManager.getServerSharePath(uid, newVideoName), videopath,
                                        new OSSManager.UploadCallback() {
                                            public void onProgress(long currentSize, long totalSize) {
                                                // TODO 显示进度
                                                Log.d(TAG, currentSize + "/" + totalSize);
                                            }

                                            public void onSuccess(PutObjectResult result) {
                                                mProgressDialog.dismiss();
                                                if (mCancelled) {
                                                } else {
                                                    shareContent(uid, newVideoName, thumbName);
                                                }
                                            }

                                            // A failed video upload removes both remote objects,
                                            // so the thumbnail is not left without its video. The
                                            // deletes are asynchronous and their results are only
                                            // logged.
                                            public void onFailure(ClientException clientException,
                                                    ServiceException serviceException) {
                                                // 清除刚刚上传的两个文件
                                                deleteFileInternal(uid, newVideoName);
                                                deleteFileInternal(uid, newThumbName);

                                                Log.d(TAG, "OssManager.uploadFile() Failure reason \n                      serviceException: " + serviceException.getRawMessage()
                                                        + ",\n                clientException : " + clientException.getMessage());
                                                mProgressDialog.dismiss();
                                                Toast.makeText(SendVideoActivity.this,
                                                        getString(R.string.msg_upload_failed), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                            }

                        }

                        // Only the thumbnail name is removed here, since the video upload never
                        // started.
                        public void onFailure(ClientException clientException,
                                ServiceException serviceException) {
                            deleteFileInternal(uid, newThumbName);
                            mProgressDialog.dismiss();
                            Toast.makeText(SendVideoActivity.this,
                                    getString(R.string.msg_upload_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Starts an asynchronous delete and returns true at once, whatever the outcome; DeleteCallback
     * only logs it.
     */
    private boolean deleteFileInternal(String uid, String name) {
        DeleteCallback cb = new DeleteCallback();
        mOssManager.deleteFileAsync(OSSManager.getServerSharePath(uid, name), cb);
        return true;
    }

    private class DeleteCallback implements OSSManager.DeleteFileCallback {

        @Override
        public void onSuccess() {
            Log.d(TAG, "delete upload file successfull");
        }

        @Override
        public void onFailure() {
            Log.d(TAG, "delete upload file fail");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Deletes every entry directly in VPAI_EDITTED_PATH that is not a directory and whose name
     * does not start with ".", including files this screen did not create. Subdirectories are left
     * alone, and a null listFiles result deletes nothing.
     */
    private void deleteTmpFiles() {
        File fDest = new File(Config.VPAI_EDITTED_PATH);
        if (fDest.isDirectory() && fDest.exists()) {
            File[] files = fDest.listFiles();
            if (files != null) {
                try {
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        if (!f.isDirectory()) {
                            String name = f.getName();
                            // skip hidden files
                            if (name.length() > 0 && !name.startsWith(".")) {
                                Log.d(TAG, "deleteTmpFiles() delete :" + name);
                                f.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
