/*
 * Takes photos shared into the app through a single or multiple send intent, keeps the picture
 * entries in a grid, and shares them with a short message. handleIntent fills mFileList from file
 * or http(s) URIs before the grid adapter is built. On send, local photos are uploaded to OSS one
 * at a time (doUploadAndShare, doUpload, ossUpload, then doUpload again from the success callback)
 * and the resulting URLs are shared. In share-only mode the entries' existing URLs are shared
 * without uploading. Sharing goes either to a system chooser as plain text or to the WX helper
 * with a thumbnail decoded on a background HandlerThread.
 */
package com.pelvevan.vpai.gallery;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.pelvevan.common.ThumbnailCacheManager;
import com.pelvevan.common.util.FileMediaType;
import com.pelvevan.common.util.Match4Req;
import com.pelvevan.common.util.WorkReq;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.LruCache;
import com.pelvevan.vpai.util.OSSManager;
import com.pelvevan.vpai.util.weixin.WXManager;
import com.pelvevan.vpai.util.weixin.WXUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the thumbnail cache listener so the grid is redrawn when a type 3 thumbnail becomes
 * ready.
 */
public class SendPhotoActivity extends Activity implements
		ThumbnailCacheManager.ThumbnailCacheListener {
	private static final String TAG = "CarSvc_SendPhotoActivity";

	/**
	 * Intent extra; when true the entries already carry remote URLs, which are converted and
	 * shared without any upload.
	 */
	public final static String SHARE_ONLY_KEY = "share_only_key";
	/**
	 * Intent extra; when true the plain send button is hidden and the two WX targets are shown
	 * instead.
	 */
	public final static String SHARE_2_WEIXIN = "share_weixin_key";
	/**
	 * Request code for the share chooser; onActivityResult finishes the activity for any result.
	 */
	private final static int SHARE_REQUEST = 1001;

	private View mSendPhotoContainer;
	private GridView mGridView;
	private TextView mNunberTextView;
	private EditText mEditText;
	private FileGridListAdapter mSendPhotoAdaper;
	/**
	 * Photos accepted from the incoming intent, at most six for a multiple send; the delete action
	 * never leaves it empty.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	/**
	 * Upload queue copied from mFileList; doUpload always sends the head, and the success callback
	 * removes it.
	 */
	private List<FileInfo> mUploadFiles = new ArrayList<FileInfo>();

	/**
	 * Share URLs in upload order, cleared at the start of each send attempt so URLs from an
	 * earlier try are not shared again.
	 */
	private List<String> mShareUrls = new ArrayList<String>();
	private boolean mShareOnly;
	private boolean mIsShare2_Weixin;

	/**
	 * Progress is (bytes of finished files + bytes of the current file) * max / total; with files
	 * of 300 and 700 bytes and max 100, halfway through the second file gives (300 + 350) * 100 /
	 * 1000 = 65.
	 */
	private long mUploadTotalSize = 0;
	private long mUploadedFileSize = 0;
	private ProgressDialog mProgressDialog;
	private ProgressDialog mWinxiProgressDialog;
	private int mCurrentPosition = 0;
	private OSSManager mOssManager;
	private HandlerThread mDecodeWorkThread = null;
	private Handler mWorkHandler;
	/**
	 * Holds at most five decoded bitmaps; evicted ones go to WeakListener.
	 */
	private LruCache<String, Bitmap> mImageLruCache = new LruCache<String, Bitmap>(
			5);
	/**
	 * Pixel budget handed to the decoder in BitmapDecodeReq.
	 */
	private int mMaxNumOfPixels = 1280 * 1440;
	private int mWidth;
	private int mHeight;
	private ImageView mCheckPengYouQuan;
	private ImageView mCheckWeixinFriend;
	private TextView mCheckTextPengYouQuan;
	private TextView mCheckTextWeixinFriend;
	private static final int DECODE_START = 1002;
	private static final int DECODE_FINISH = 1003;
	/**
	 * Set by the dialog's Cancel button; it is checked only after a file finishes, so the running
	 * upload completes, no further file starts and sharing is skipped.
	 */
	private boolean mCancelled = false;

	/**
	 * Recycles bitmaps dropped from the cache; any exception is swallowed so eviction itself never
	 * fails.
	 */
	class WeakListener implements LruCache.OnWeakRemoveListener {

		@Override
		public void onWeakRemove(Object object) {
			try {
				if (object != null && object instanceof Bitmap) {
					((Bitmap) object).recycle();
				}
			} catch (Exception e) {
			} finally {
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_photo);
		// handleIntent must run before the adapter is created, because it sets mShareOnly, which
		// the adapter receives.
		Intent intent = getIntent();
		handleIntent(intent);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.action_bar));
			bar.setDisplayHomeAsUpEnabled(true);
			// setHomeAsUpIndicator exists only from API 18, hence the version check.
			if (Build.VERSION.SDK_INT >= 18) {
				bar.setHomeAsUpIndicator(R.drawable.back);
            }
			bar.setTitle(R.string.back);
			bar.setDisplayShowTitleEnabled(true);
			bar.setDisplayShowHomeEnabled(false);
			TextView textview = new TextView(this);
			textview.setText(R.string.send_title);
			textview.setTextColor(0xffffffff);
			textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.title_size));
			bar.setCustomView(textview, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT,
					ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			bar.setDisplayShowCustomEnabled(true);
		}
		// mHandler is shared with OSSManager and with the login call in doUpload.
		mOssManager = new OSSManager(this.getApplicationContext(), mHandler);
		mProgressDialog = new ProgressDialog(this, 2);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminate(false);
		// Cancel only dismisses the dialog and raises mCancelled; the upload in progress is not
		// aborted.
		mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// cancel the progress
						mCancelled = true;
					}
				});
		mWinxiProgressDialog = new ProgressDialog(this, 2);
		mWinxiProgressDialog.setMessage((CharSequence) getString(R.string.please_wait)); 
		mWinxiProgressDialog.setCancelable(false);
		mSendPhotoContainer = findViewById(R.id.send_photo_container);
		mGridView = (GridView) findViewById(R.id.send_photo_gridview);
		mSendPhotoAdaper = new FileGridListAdapter(this, mFileList, mShareOnly);
		mGridView.setAdapter(mSendPhotoAdaper);
		mGridView.setOnItemClickListener(new ItemClickListener());
		mNunberTextView = (TextView) findViewById(R.id.send_photo_text_num);
		mEditText = (EditText) findViewById(R.id.send_photo_edittext);
		// Shows the hint only while the text is empty and a remaining-character counter of 120
		// minus the length, e.g. 15 typed characters show 105; the length is not enforced here.
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = s.toString();
				if ("".equals(str)) {
					mEditText.setHint(R.string.hint_send_video);
				} else {
					mEditText.setHint("");
				}
				mNunberTextView.setText((120 - s.length())
						+ getString(R.string.msg_input_character_hint));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The plain send button starts the same upload-and-share flow as the two WX targets.
		TextView sendview = (TextView) findViewById(R.id.send_photo_send);
		if (mShareOnly) {
			sendview.setText(R.string.send_title);
		}
		sendview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doUploadAndShare();
			}
		});
		mCheckPengYouQuan = (ImageView) findViewById(R.id.check_pengyouquan);
		mCheckTextPengYouQuan = (TextView) findViewById(R.id.check_text_pengyouquan);
		mCheckPengYouQuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The timeline choice is stored before the flow starts and read later by
				// shareContent when the WX share is sent.
				mIsTimeLine = true;
				doUploadAndShare();
			}
		});
		mCheckWeixinFriend = (ImageView) findViewById(R.id.check_friend);
		mCheckTextWeixinFriend = (TextView) findViewById(R.id.check_text_friend);
		mCheckWeixinFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mIsTimeLine = false;
				doUploadAndShare();
			}
		});

		// Exactly one of the plain send button and the WX share block stays visible.
		if (mIsShare2_Weixin) {
			sendview.setVisibility(View.GONE);
		} else {
			View weixinView = (View) findViewById(R.id.share_to_weixin_link);
			weixinView.setVisibility(View.GONE);
		}
		mImageLruCache.setWeakRemoveListener(new WeakListener());
		// Background thread for the thumbnail decoding in shareContent; it is quit in onDestroy.
		mDecodeWorkThread = new HandlerThread("CacheDecode");
		mDecodeWorkThread.start();
		mWorkHandler = new Handler(mDecodeWorkThread.getLooper());
		Display display = getWindowManager().getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight();
	}

	/**
	 * Requires a non-blank message: whitespace-only input is cleared and a toast is shown.
	 * Otherwise it either queues every photo and starts the upload chain with the progress dialog,
	 * or, in share-only mode, converts each entry's URL and shares at once.
	 */
	public void doUploadAndShare() {
		mShareMsg = mEditText.getText().toString().trim();
		if (mShareMsg.equals("")) {
			mEditText.setText("");
			Toast.makeText(SendPhotoActivity.this,
					getString(R.string.msg_input_say_something),
					Toast.LENGTH_SHORT).show();
		} else {
			mShareUrls.clear();
			if (!mShareOnly) {
				mProgressDialog.setProgress(0);
				mCancelled = false;
				mUploadFiles.clear();
				mUploadedFileSize = 0;
				mUploadTotalSize = 0;
				for (FileInfo info : mFileList) {
					mUploadFiles.add(info);
					// lsize values are summed here because onProgress divides by this total.
					mUploadTotalSize += info.lsize;
				}
				doUpload();
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}
			} else {
				for (FileInfo info : mFileList) {
					mShareUrls.add(OSSManager.urlToShareUrl(info.url));
				}
				shareContent();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Dialogs are dismissed so no window outlives the activity, and the decode thread is quit
		// so pending thumbnail work stops.
		if (mWinxiProgressDialog.isShowing()) {
			mWinxiProgressDialog.dismiss();
		}
		if (mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (mDecodeWorkThread != null) {
			mDecodeWorkThread.quit();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(TAG, "onCreateOptionsMenu");
		// The menu depends on whether the send container is visible; ItemClickListener invalidates
		// the menu so this runs again.
		if (mSendPhotoContainer.getVisibility() == View.VISIBLE) {
			getMenuInflater().inflate(R.menu.send_photo, menu);
		} else {
			getMenuInflater().inflate(R.menu.send_photo_detail, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else if (item.getItemId() == R.id.send_photo_delete) {
			// At least one photo must remain. Otherwise the current entry is removed and the
			// position steps back, clamped at 0: with three photos, deleting index 2 selects 1 and
			// deleting index 0 selects 0.
			if (mFileList.size() == 1) {
				Log.i(TAG, "mFileList.size() == 1");
				Toast.makeText(SendPhotoActivity.this,
						getString(R.string.msg_input_photo_limit),
						Toast.LENGTH_SHORT).show();
			} else {
				mFileList.remove(mCurrentPosition);
                mCurrentPosition--;
                if(mCurrentPosition < 0)
                {
                    mCurrentPosition = 0;
                }
                setImageBitmap(mCurrentPosition);
                mSendPhotoAdaper.notifyDataSetChanged();
			}
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The grid is refreshed only when the new intent was accepted and the list rebuilt.
		if (handleIntent(intent)) {
			mSendPhotoAdaper.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		// Back finishes only while the send container is visible; otherwise it is ignored.
		if (mSendPhotoContainer.getVisibility() == View.VISIBLE) {
			finish();
		}
	}

	@Override
	public void onThumbnailCacheDone(String path, String thumbnailPath, int type, Bitmap bitmap) 
	{
		if (type == 3) {
			mSendPhotoAdaper.notifyDataSetChanged();
		}
	}

	/**
	 * Ends an upload chain: on success sharing follows unless the user cancelled, in which case
	 * the activity just stays open; on failure a toast is shown and nothing is shared.
	 */
	private void onUploadFinished(boolean success) {
		mProgressDialog.dismiss();
		if (success) {
			if (!mCancelled) {
				shareContent();
			}
		} else {
			Toast.makeText(SendPhotoActivity.this,
					getString(R.string.msg_upload_failed), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void ossUpload(final String uid, final FileInfo info) {
		// One random name is used both for the upload path and for the share URL, so the shared
		// link points at the uploaded object.
		final String newname = OSSManager.newRandFileName4Photo();
		mOssManager.uploadFile(
				OSSManager.getServerSharePath(uid, newname),
				info.getFullPath(), new OSSManager.UploadCallback() {
					@Override
					public void onProgress(long currentSize, long totalSize) {
						long progress = (mUploadedFileSize + currentSize)
								* mProgressDialog.getMax() / mUploadTotalSize;
						mProgressDialog.setProgress((int) progress);
						// When the current file reports completion, its size joins the
						// finished-bytes base used for the next file's progress.
						if (currentSize == totalSize) {
							mUploadedFileSize += totalSize;
						}
						Log.d(TAG, currentSize + "/" + totalSize + " , "
								+ mUploadedFileSize + "/" + mUploadTotalSize
								+ " , " + progress + "/"
								+ mProgressDialog.getMax());
					}

					@Override
					public void onSuccess(PutObjectResult result) {
						// The head of the queue is the file just uploaded, since doUpload sends
						// index 0 and only one upload runs at a time.
						if (mUploadFiles.size() > 0) {
							FileInfo info = mUploadFiles.remove(0);
							mShareUrls.add(OSSManager.getSharedUrl(uid,
									newname));
							Log.d(TAG, info.name + " uploaed");
							// Cancellation is honoured between files: the URLs gathered so far are
							// kept, but onUploadFinished skips sharing.
							if (mCancelled) {
								onUploadFinished(true);
							} else {
								doUpload();
							}
						}
					}

					// A single failure ends the whole chain with no retry; the next attempt clears
					// mShareUrls and re-uploads every photo.
					@Override
					public void onFailure(
							ClientException clientException,
							ServiceException serviceException) {
						Log.d(TAG, "upload fail");
						onUploadFinished(false);
						return;
					}
				});
	}

	/**
	 * Uploads the queue head, logging in first if no cloud session exists; an empty queue means
	 * every file is done, and the chain reports success.
	 */
	private void doUpload() {
		if (mUploadFiles.size() > 0) {
			final FileInfo info = mUploadFiles.get(0);
			Log.d(TAG, "upload " + info.getFullPath());
			mProgressDialog.setMessage(getString(R.string.upload) + info.name);
			if (CloudConfig.curUser().isCloudLogin()) {
				ossUpload(CloudConfig.curUser().userid,info);
			} else {
				CloudConfig.curUser().login(mHandler,
						new CloudConfig.LoginResultCallback() {
							@Override
							public void onSuccess() {
								ossUpload(CloudConfig.curUser().userid,info);
							}

							@Override
							public void onFailure() {
								onUploadFinished(false);
							}
						});
			}
		} else {
			onUploadFinished(true);
		}
	}

	/**
	 * Set by the WX target buttons and read when the WX share is sent.
	 */
	private boolean mIsTimeLine;
	/**
	 * Taken from the edit box on each send; the chooser path appends URLs to it.
	 */
	private String mShareMsg;

	/**
	 * Receives messages from OSSManager, the login call and decode requests; only DECODE_FINISH is
	 * matched, others are ignored.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
	
			case DECODE_FINISH:
				String decodePath = (String) msg.obj;
				if (mFileList != null) {
					mFileList.size();
				}
				break;
			}
		}
	};


	public void shareContent() {
		// The WX path shares only the first URL and a thumbnail of the first photo; it needs at
		// least one entry in mShareUrls.
		if (mIsShare2_Weixin) { // weixin
			Log.d(TAG, "shareContent() Weixin ");
			if (mFileList != null && mFileList.size() > 0) {
                // The dialog is shown through runOnUiThread so this works when called from an
                // upload callback off the UI thread.
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWinxiProgressDialog.show();
                    }
                });
				final String desc = mEditText.getText().toString().trim();
				final String webPageUrl = mShareUrls.get(0);
				mWorkHandler.post(new Runnable() {
					@Override
					public void run() {
						// Thumbnail source: the local full path when the entry has one, otherwise
						// the thumbnail URL if present, else the full URL.
						String filepath = null;
						FileInfo finfo = mFileList.get(0);
						if (finfo.path == null) {
							filepath = finfo.url;
							if (finfo.thunbnailUrl != null) {
								filepath = finfo.thunbnailUrl;
							}
						} else {
							filepath = finfo.getFullPath();
						}
                        Log.d(TAG, "shareContent : thumbBitmap filepath=" + filepath);
                        // A 150x150 thumbnail is built on the decode thread; on failure the shared
                        // null bitmap stands in.
                        Bitmap thumbBitmap = WXUtil.extractThumbNail(filepath, 150, 150,true);
						if (thumbBitmap == null) {
                            thumbBitmap=Util.sNullBitmap;
						}
                        final Bitmap bmp=thumbBitmap;
						SendPhotoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mWinxiProgressDialog.dismiss();
								sendToTimeline(mIsTimeLine, webPageUrl, desc,
										bmp);
								// The activity closes right after handing the page to the WX
								// helper.
								finish();
							}
						});
					}
				});
			}
		} else {
			// The chooser path sends the message and every URL as one text, space-separated: "hi"
			// with two URLs becomes "hi u1 u2".
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			for (String url : mShareUrls) {
				mShareMsg = mShareMsg + " " + url;
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT, mShareMsg);
			shareIntent.setType("text/plain");
			startActivityForResult(Intent.createChooser(shareIntent,
					getString(R.string.share_to)), SHARE_REQUEST);
		}
	}

	/**
	 * Shares a web page titled with the app name; the first argument picks timeline or a single
	 * friend.
	 */
	private void sendToTimeline(boolean timeLineSupported, String webPageUrl,
			String description, Bitmap thumb) {
		Log.d(TAG, "sendToTimeline() ");
		String title = getString(R.string.app_name);
		WXManager.getInstance().shareWebPage(timeLineSupported, webPageUrl,
				title, description, thumb, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + ", " + resultCode);
		finish();
	}

	/**
	 * Reads both share flags, then rebuilds mFileList for a single or multiple send and selects
	 * the first photo. Returns true only when the list was rebuilt. A missing stream finishes the
	 * activity; an unknown action returns false without finishing.
	 */
	private boolean handleIntent(Intent intent) {
		boolean ret = false;
		String action = intent.getAction();
		mShareOnly = intent.getBooleanExtra(SHARE_ONLY_KEY, false);
		mIsShare2_Weixin = intent.getBooleanExtra(SHARE_2_WEIXIN, false);

		if (action.equals(Intent.ACTION_SEND)) {
			mFileList.clear();
			Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			Log.i(TAG, "uri = " + uri);
			if (uri == null) {
				Log.e(TAG, "can not get uri");
				finish();
				return false;
			}
			processUri(uri);
			if (mFileList.size() > 0) {
				setImageBitmap(0);
			}
			ret = true;
			return ret;
		} else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
			mFileList.clear();
			ArrayList<Uri> uris = intent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (uris != null) {
				for (Uri uri : uris) {
					processUri(uri);
					// At most six photos are kept; later URIs are ignored once six are accepted,
					// and the limit is told only when more were offered.
					if (mFileList.size() == 6 && uris.indexOf(uri) < uris.size() - 1) {
						Toast.makeText(
								SendPhotoActivity.this,
								getString(R.string.msg_input_photo_limit_count6),
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				// The first accepted photo becomes the current one.
				if (mFileList.size() > 0) {
					setImageBitmap(0);
				}
				return true;
			} else {
				Log.e(TAG, "can not get uris");
				finish();
				return false;
			}
		} else {
			Log.e(TAG, "wrong action, finish");
			return false;
		}
	}

	/**
	 * A file URI is kept only if the file exists, lies outside the app's data directory and is a
	 * picture (type 1); it gets size, time and parent path. An http(s) URI keeps the URL and takes
	 * its name from the last path segment, so a URL ending in /photos/b.jpg yields b.jpg; its path
	 * stays null, which shareContent relies on to choose the URL. Other schemes are ignored.
	 */
	private void processUri(Uri uri) {
		if (uri.getScheme().compareTo("file") == 0) {
			String fileName = uri.getPath();
			Log.i(TAG, "fileName = " + fileName);
			File file = new File(fileName);
			if (file.exists() && !isInAppDataDir(file)) {
				FileInfo fi = new FileInfo(file.getName(), false);
				fi.size = fileSizeMsg(file.getPath());
				fi.lsize = file.length();
				fi.modifytime = file.lastModified();
				fi.isDirectory = false;
				fi.path = file.getParent() + "/";
				fi.fileType = FileMediaType.getMediaType(file.getName());
				Log.i(TAG, "fi = " + fi.toString());
				// only pictures are accepted
				if (fi.fileType == 1) {
					mFileList.add(fi);
				}
			}
		} else if (uri.getScheme().compareTo("http") == 0
				|| uri.getScheme().compareTo("https") == 0) {
			String url = uri.toString();
			String subs[] = url.split("/");
			FileInfo fi = new FileInfo(subs[subs.length - 1], false);
			fi.fileType = FileMediaType.getMediaType(fi.name);
			fi.url = url;
			Log.i(TAG, "fi = " + fi.toString());
			if (fi.fileType == 1) {
				mFileList.add(fi);
			}
		}
	}

	/**
	 * Canonical paths resolve symbolic links and "..", so a path that leads back into the data
	 * directory is still caught. Matching requires equality or the directory plus a separator, so
	 * a sibling whose name merely starts with the same text is not matched. An unresolvable path
	 * counts as inside and is rejected.
	 */
	private boolean isInAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir)
					.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.equals(dataDir)
					|| path.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			Log.e(TAG, "can not resolve path of " + file.getPath());
			return true;
		}
	}

	/**
	 * Formats a size in 1024-based units, cutting the text one digit after the decimal point with
	 * no rounding: 1536 bytes gives "1.5000", cut to "1.5KB", and 1100 bytes gives "1.0KB".
	 * Appending "000" ensures enough characters exist for the cut. Sizes under 1024 show whole
	 * bytes; a path that is not a file gives an empty string.
	 */
	private String fileSizeMsg(String path) {
		String show = "";
		File f = (new File(path));
		if (f.isFile()) {
			long length = f.length();

			if (length >= 1073741824) {
				int sub_index = (String.valueOf((float) length / 1073741824))
						.indexOf(".");
				show = ((float) length / 1073741824 + "000").substring(0,
						sub_index + 2)
						+ "GB";
			} else if (length >= 1048576) {
				int sub_index = (String.valueOf((float) length / 1048576))
						.indexOf(".");
				show = ((float) length / 1048576 + "000").substring(0,
						sub_index + 2)
						+ "MB";
			} else if (length >= 1024) {
				int sub_index = (String.valueOf((float) length / 1024))
						.indexOf(".");
				show = ((float) length / 1024 + "000").substring(0,
						sub_index + 2)
						+ "KB";
			} else if (length < 1024) {
				show = String.valueOf(length) + "B";
			}
		}
		return show;
	}

	/**
	 * Only a valid index changes mCurrentPosition; an invalid one is logged and the position stays
	 * unchanged.
	 */
	private void setImageBitmap(final int index) {
		Log.i(TAG, "setImageBitmap: index = " + index);
		if (index >= 0 && index < mFileList.size()) {
			mCurrentPosition = index;
		} else {
			Log.w(TAG, "setImageBitmap indxe out of arrayindex");
		}
	}

	/**
	 * A work request that decodes one photo into mImageLruCache and reports start and finish to a
	 * handler with the file path as the payload.
	 */
	private class BitmapDecodeReq implements WorkReq, Match4Req {
		public boolean mCancel = false;
		public Context mContext;
		public FileInfo mFileInfo;
		public Handler mHandler;
		public String mUrl;
		public String mFilePath;

		public BitmapDecodeReq(Context context, FileInfo fInfo, Handler handler) {
			mFileInfo = fInfo;
			mHandler = handler;
			mContext = context;
			mUrl = fInfo.getUrl();
			mFilePath = fInfo.getFullPath();
		}

		@Override
		public boolean matchs(WorkReq req) {
			if (req instanceof BitmapDecodeReq) {
				BitmapDecodeReq request = (BitmapDecodeReq) req;
				if (mFilePath.equals(request.mFilePath)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void execute() {
			sendMessage(DECODE_START);
			int type = mFileInfo.fileType;
			Bitmap bitmap = null;
			if (type == 1) {
				bitmap = Util.makeBitmap(-1, mMaxNumOfPixels, mUrl);
			}
			if (bitmap == null) {
				bitmap = Util.sNullBitmap;
			}
			// The cache is locked because its writers are on worker threads.
			synchronized (mImageLruCache) {
				mImageLruCache.put(mFilePath, bitmap);
			}
			sendMessage(DECODE_FINISH);
		}

		private void sendMessage(int what) {
			if (mHandler != null) {
				Message message = new Message();
				message.what = what;
				message.obj = mFilePath;
				mHandler.sendMessage(message);
			}
		}

		@Override
		public void cancel() {
			mCancel = true;
		}

	}

	private class ImageGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return super.onDoubleTap(e);
		}
	}

	/**
	 * A grid tap only invalidates the options menu, so the menu is rebuilt for the current
	 * container visibility.
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parentView, View childView,
				int position, long id) {
			invalidateOptionsMenu();
		}
	}

}
