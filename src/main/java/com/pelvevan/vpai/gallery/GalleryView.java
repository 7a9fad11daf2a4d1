/*
 * Shows the media files of a camera folder in a grid with sticky headers, and lets the user open,
 * multi-select, delete and share them. A FileScanner scans a path on request and hands its list to
 * mHandler as SCAN_FINISHED_END, which refills mFileList and resets any selection. Selection lives
 * in three places that must change together: mSelectMode, mSelectFileList and each
 * FileInfo.selected flag, which setSelectMode pushes to the adapter. Deletion runs on a
 * DeleteThread and uploads run through NetWorkUtils; both report back through mHandler. The bottom
 * bar, the share popup anchor and the select-state callbacks rely on values given through
 * setParentView, setLayout and setSelectSate.
 */
package com.pelvevan.vpai.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.cloud.NetWorkUtils;
import com.dravivia.pano.PanoMainView;
import com.dravivia.pano.VRPlayerOnePlanModeActivity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.pelvevan.common.ThumbnailCacheManager;
import com.pelvevan.common.util.FileMediaType;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.MainActivity;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.SocialShareUtil;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class GalleryView extends RelativeLayout implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = "Vpai_PhoneFilesView";
	private ProgressDialog mProgressDialog;
	private ProgressDialog mProgressDialogForUp;
	private AlertDialog mDeleteDialog;
	private TextView mNoFile;
	private StickyGridHeadersGridView mGridView;
	private FileGridListAdapter mGridViewFileAdapter;
	/**
	 * The adapter is built around this exact list instance, so it is refilled in place and never
	 * reassigned.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	/**
	 * Holds the same FileInfo objects as mFileList that are currently picked; each entry also has
	 * its selected flag set to true.
	 */
	private List<FileInfo> mSelectFileList = new ArrayList<FileInfo>();
	private View mSelectedBarView;
	private ImageButton mSelectView;
	private DeleteThread mDeleteThread;

	private FileScanner mFileScanner;
	/**
	 * Starts at the camera folder and is overwritten by the scanner's onResult with the path it
	 * actually scanned.
	 */
	private String mCurrentPath = CAMERA_PATH;
	private boolean mSelectMode = false;
	/**
	 * Typed as Object because it holds either a VPaiMainView or a PanoMainView; the instanceof
	 * checks below pick the cast.
	 */
	private Object mVPaiMainView;
	private View mFooterView;

	private static final String CAMERA_PATH = Config.VPAI_CAMERA_PATH;
	/**
	 * Message codes handled by mHandler; REFRESH_PAHT is posted with a delay by onActivate.
	 */
	public static final int SCAN_FINISHED_END = 998;
	public static final int SHOW_PROGRESS_DIALOG = 999;
	public static final int DISMISS_PROGRESS_DIALOG = 1000;
	public static final int REFRESH_PAHT = 1001;
	public static final int SCAN_FINISHED = 997;
	OnUploadData mOnUploadCallback;
	private Context mContext;
	private SharePopupWindow mSharePopupWindow;
	private boolean isSharing = false;
	RelativeLayout relativeLayout;

	/**
	 * Built with no looper argument, so it runs on the thread that created the view; the scanner
	 * and DeleteThread post here so that all UI changes happen on that thread.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				mProgressDialog.show();
				break;
			case DISMISS_PROGRESS_DIALOG:
				mProgressDialog.dismiss();
				break;
			case REFRESH_PAHT:
				refresh();
				break;
			case SCAN_FINISHED_END:
				// The list comes from the scanner's onResultList and is copied into mFileList so
				// that the adapter sees it.
				List<FileInfo> fileList = (List<FileInfo>) msg.obj;
				mFileList.clear();
				mFileList.addAll(fileList);
				if (mFileList.size() > 0) {
					mNoFile.setVisibility(View.GONE);
				} else {
					mNoFile.setVisibility(View.VISIBLE);
					mNoFile.setText(getContext().getString(R.string.no_file));
				}
				Log.d(TAG, "SCAN_FINISHED_END size=" + mFileList.size());
				mGridViewFileAdapter.notifyDataSetChanged();
				// A rescan replaces the FileInfo objects, so any previous selection is dropped and
				// select mode is switched off.
				mSelectMode = false;
				mSelectFileList.clear();
				cleanListSeleted();
				setSelectMode(mSelectMode);
				invalidateOptionMenus();
				break;
			
			// upload finished, obj holds the shared page url or "0" on failure
			case NetWorkUtils.MSG_UPLOAD_FINISH:
				String s = (String) msg.obj;
				if (mProgressDialogForUp != null && mProgressDialogForUp.isShowing()) {
					mProgressDialogForUp.dismiss();
				}
				if ("0".equals(s)) {
					Toast.makeText(mContext, "Share fail...", Toast.LENGTH_LONG).show();
				} else {
					// On success the returned text is offered to other apps through the system
					// chooser as plain text.
					Intent share_intent = new Intent();
					share_intent.setAction(Intent.ACTION_SEND);
					share_intent.setType("text/plain");
					share_intent.putExtra(Intent.EXTRA_SUBJECT, "EzPano");
					share_intent.putExtra(Intent.EXTRA_TEXT, s);
					share_intent = Intent.createChooser(share_intent, "EzPano");
					mContext.startActivity(share_intent);
				}
				break;
			
			}
		}
	};
	
	SelectState selectState;
	/**
	 * Only sees share results when onActivityResult forwards them to it.
	 */
	private CallbackManager mFacebookCallbackManager = CallbackManager.Factory.create();
	private FacebookCallback mFacebookCallback = new FacebookCallback<Sharer.Result>() {
		@Override
		public void onSuccess(Sharer.Result result) {
			Log.d(TAG, "facebook onSuccess");
			Toast.makeText(getContext(), getContext().getString(R.string.fb_share_success), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			Log.d(TAG, "facebook onCancel");
			Toast.makeText(getContext(), getContext().getString(R.string.share_canceled), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(FacebookException error) {
			Log.d(TAG, "facebook onError: " + error.toString());
			Toast.makeText(getContext(), getContext().getString(R.string.share_error), Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Shows a toast and asks for publish permission through the host activity, which is cast to
	 * MainActivity here.
	 */
	private SocialShareUtil.MyFacebookShareCallback mMyFacebookShareCallback = new SocialShareUtil.MyFacebookShareCallback() {
		@Override
		public void onNeedPublishPermission() {
			Toast.makeText(getContext(), getContext().getString(R.string.fb_request_publish_permission), Toast.LENGTH_SHORT).show();
			SocialShareUtil.instance().requestFacebookPublishPermission((MainActivity)getContext());
		}
	};

	public GalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GalleryView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Picks the activity class that the context is cast to from the type of the parent view.
	 * invalidateOptionsMenu needs API 14, so lower levels skip the menu refresh.
	 */
	private void invalidateOptionMenus() {
		if (mVPaiMainView instanceof VPaiMainView) {
			if (Build.VERSION.SDK_INT >= 14) {
				((MainActivity) getContext()).invalidateOptionsMenu();
			}
		} else {
			if (Build.VERSION.SDK_INT >= 14) {
				((com.dravivia.pano.MainActivity) getContext())
						.invalidateOptionsMenu();
			}
		}
	}

	/**
	 * The "multiple" item's title follows mSelectMode, so each call to invalidateOptionMenus
	 * rebuilds it with the current label.
	 */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		inflater.inflate(R.menu.phone_files, menu);
		MenuItem item = menu.findItem(R.id.multiple);
		item.setTitle(mSelectMode ? R.string.menu_unselect : R.string.menu_select);
		return true;
	}

	/**
	 * Toggles select mode from the menu and clears any picks. It returns false for other item ids
	 * so that the host can handle them.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.multiple: {
			mSelectMode = !mSelectMode;
			item.setTitle(mSelectMode ? R.string.menu_unselect : R.string.menu_select);
			mSelectFileList.clear();
			cleanListSeleted();
			setSelectMode(mSelectMode);
			setVisibilityBottomBar(mSelectMode);
			invalidateOptionMenus();
			break;
		}
		default:
			handled = false;
		}
		return handled;
	}

	/**
	 * Makes the same toggle as the "multiple" menu item, for callers that do not have a MenuItem.
	 */
	public void newAllItemSelected() {
		mSelectMode = !mSelectMode;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(mSelectMode);
		setVisibilityBottomBar(mSelectMode);
		invalidateOptionMenus();
	}

	public void onActivate() {
		Log.i(TAG, "onActivate()");
		// Removing the pending message first collapses repeated activations within 500 ms into a
		// single rescan of mCurrentPath.
		mHandler.removeMessages(REFRESH_PAHT);
		mHandler.sendEmptyMessageDelayed(REFRESH_PAHT, 500);
	}

	/**
	 * Ends select mode and clears picks but, unlike quitSelectionMode, leaves the bottom bar's
	 * visibility unchanged.
	 */
	public void onDeactivate() {
		Log.i(TAG, "onDeactivate()");
		mSelectMode = false;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(mSelectMode);
		invalidateOptionMenus();
	}

	public void onActivityPause() {
		Log.i(TAG, "onActivityPause()");
		setVisibilityBottomBar(false);
	}

	public void onAcitvityResume() {
		Log.i(TAG, "onAcitvityResume()");
		// Rescans the camera folder rather than mCurrentPath, so resuming returns the grid to its
		// root.
		runFileList(CAMERA_PATH, 1);
	}

	public void onActivityStart() {
		Log.i(TAG, "onActivityStart()");
	}

	public void onActivityStop() {
		Log.i(TAG, "onActivityStop()");
		mSelectMode = false;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(mSelectMode);
		invalidateOptionMenus();
	}

	public void onActivityDestroy() {
		Log.i(TAG, "onActivityDestroy()");
		// Pairs with the registration in initView; after this the adapter no longer gets thumbnail
		// updates.
		ThumbnailCacheManager.instance().removeThumbnailCacheListener(
				mGridViewFileAdapter);
		setVisibilityBottomBar(false);
	}

	/**
	 * Back closes the overlay view first, then select mode. It returns false when neither applies
	 * so that the host handles the key.
	 */
	public boolean onBackPressed() {
		boolean handled = true;
		Log.i(TAG, "onBackPressed()");
		if (isSharing) {
			isSharing = false;
		}
		if (mCurPhoneFilesView != null) {
			mCurPhoneFilesView.setVisibility(GONE);
			setCurPhoneFilesView(null);
			invalidateOptionMenus();
		} else if (mSelectMode) {
			quitSelectionMode();
		} else {
			handled = false;
		}
		return handled;
	}

	public void quitSelectionMode() {
		mSelectMode = false;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(mSelectMode);
		setVisibilityBottomBar(false);
		invalidateOptionMenus();
	}

	public void refresh() {
		runFileList(mCurrentPath);
	}
	
	/**
	 * Forwards results to the Facebook callback manager so that mFacebookCallback hears how a
	 * share ended.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the grid and the bottom-bar buttons, the deletion progress dialog and a single
	 * reusable delete-confirmation dialog, then starts the first scan. The context must be an
	 * Activity, because the share popup casts it.
	 */
	private void initView(Context context) {
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.phone_list, this);
		mNoFile = (TextView) findViewById(R.id.phone_no_file);
		mGridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
		mGridViewFileAdapter = new FileGridListAdapter(getContext(), mFileList, false);
		mGridView.setAdapter(mGridViewFileAdapter);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		ThumbnailCacheManager.instance().addThumbnailCacheListener(
				mGridViewFileAdapter);
		mSelectedBarView = findViewById(R.id.id_selected_bar);
		findViewById(R.id.id_share).setOnClickListener(this);
		mSelectView = (ImageButton) mSelectedBarView
				.findViewById(R.id.id_select);
		mSelectView.setOnClickListener(this);
		findViewById(R.id.id_delete).setOnClickListener(this);
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.setMessage(getContext().getString(R.string.deleting_files));
		mProgressDialog.setCancelable(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.delete_dlg_title));
		builder.setMessage(mContext.getString(R.string.delete_dlg_msg));
		builder.setPositiveButton(mContext.getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Copies the picks because mSelectFileList is cleared right after, while
						// the thread still walks the list.
						List<FileInfo> list = new ArrayList<FileInfo>();
						list.addAll(mSelectFileList);
						mDeleteThread = new DeleteThread(list);
						mDeleteThread.start();
						mSelectMode = false;
						mSelectFileList.clear();
						cleanListSeleted();
						setSelectMode(mSelectMode);
						// Tells the holder of selectState that select mode has ended.
						selectState.execute(false);
					}
				});
		builder.setNegativeButton(mContext.getString(R.string.cancle_file),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		mDeleteDialog = builder.create();
		runFileList(CAMERA_PATH, 1);
		RelativeLayout.LayoutParams ly = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Util.dip2px(context, 48.0F));
		mFooterView = new View(context);
		mFooterView.setLayoutParams(ly);
		mSharePopupWindow = new SharePopupWindow((Activity) getContext(), this);
	}

	/**
	 * Always scans, using type 1.
	 */
	private boolean runFileList(String filePath) {
		return runFileList(filePath, 1);
	}

	/**
	 * Returns false and does nothing for a null or empty path. For any other type than 1 it only
	 * ensures the scanner exists and still returns true. The scanner is created once and reused
	 * for every path.
	 */
	private boolean runFileList(String filePath, int type) {
		boolean result = false;
		if (!TextUtils.isEmpty(filePath)) {
			Log.d(TAG, "runFileList, path=" + filePath);
			if (mFileScanner == null) {
				mFileScanner = new FileScanner() {
					@Override
					public void onResult(int type, String scanPath,
							ArrayList<FileInfo> fileList) {
						// Records the scanned path so that refresh, "..", photo viewing and
						// post-delete rescans use it.
						mCurrentPath = scanPath;
						mFileScanner.generateHeaderId(fileList);
					}

					@Override
					public void onResultList(List<FileInfo> fileList) {
						// Dropping an undelivered earlier result means that only the latest scan
						// reaches the handler.
						mHandler.removeMessages(SCAN_FINISHED_END);
						Message msg = new Message();
						msg.what = SCAN_FINISHED_END;
						msg.obj = fileList;
						mHandler.sendMessage(msg);
					}
				};
			}
			if (type == 1) {
				mFileScanner.startScanner(filePath, false);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Chooses a viewer by fileType: 1 opens the in-app photo screen with the folder and file name,
	 * 2 opens a video screen, and any other type goes to a generic ACTION_VIEW with read
	 * permission. If no activity can start, the exception is printed and nothing else happens.
	 */
	private void openFile(FileInfo finfo) {
		File f = new File(finfo.getFullPath());
		Intent intent;
		if (finfo.fileType == 1) {
			intent = new Intent(getContext(), PhotoActivity.class);
			intent.putExtra("key_photo_path", mCurrentPath);
			intent.putExtra("key_photo_current", finfo.name);
			intent.putExtra("key_file_size", finfo.lsize);
			intent.setDataAndType(Uri.fromFile(f),
					FileMediaType.getOpenMIMEType(finfo.fileType));
		} else if (finfo.fileType == 2) {
			// Videos whose path ends in "27K.mp4" go to the VR player, which takes the path as an
			// extra instead of a data URI.
			if(finfo.getFullPath().endsWith("27K.mp4")){
				intent = new Intent(getContext(), VRPlayerOnePlanModeActivity.class);
				intent.putExtra("download_video_play_path", f.getPath());
			}else {
				intent = new Intent(getContext(), VideoActivity.class);
				intent.setDataAndType(Uri.fromFile(f),
						FileMediaType.getOpenMIMEType(finfo.fileType));
				intent.putExtra("key_file_size", finfo.lsize);
			}
		} else {
			intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					FileMediaType.getOpenMIMEType(finfo.fileType));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		try {
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * While set, Back hides this view instead of acting on the grid.
	 */
	private View mCurPhoneFilesView = null;

	public void setCurPhoneFilesView(View view) {
		mCurPhoneFilesView = view;
		if (mCurPhoneFilesView != null) {
			invalidateOptionMenus();
		}
	}

	private void cleanListSeleted() {
		for (FileInfo fi : mFileList) {
			fi.selected = false;
		}
	}

	private void setSelectMode(boolean selected) {
		mGridViewFileAdapter.setSelectMode(selected);
	}

	/**
	 * True only when every listed file is picked; an empty grid never counts as all selected. This
	 * relies on mSelectFileList holding no duplicates, which onItemClick keeps by checking
	 * contains before adding.
	 */
	private boolean isSelectAll() {
		return mFileList.size() != 0 && mFileList.size() == mSelectFileList.size();
	}

	/**
	 * Creates the camera folder, with any missing parents, when it does not exist yet.
	 */
	public void initData() {
		File dir = new File(CAMERA_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public void setOnUploadCallback(OnUploadData callback) {
		mOnUploadCallback = callback;
	}

	/**
	 * Deletes a snapshot of the picked files off the UI thread and shows and dismisses the
	 * progress dialog through mHandler.
	 */
	private class DeleteThread extends Thread {
		private List<FileInfo> mDeleteList;
		/**
		 * Checked before each entry and inside directory walks; once set, deletion stops and the
		 * run counts as failed.
		 */
		private boolean mCancel = false;

		public DeleteThread(List<FileInfo> list) {
			mDeleteList = list;
		}

		public void run() {
			mHandler.removeMessages(SHOW_PROGRESS_DIALOG);
			mHandler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
			boolean ok = true;
			// Stops at the first failure and leaves the remaining entries in place. Entries
			// already missing from disk count as deleted, and ".." entries are skipped.
			for (FileInfo fi : mDeleteList) {
				if (mCancel) {
					ok = false;
					break;
				}
				if (fi.name.equals("..")){
					continue;
				}
				String path = fi.getFullPath();
				File file = new File(path);
				Log.d(TAG, "Delete path=" + path);
				if (file.exists() && file.isDirectory()) {
					if (!delDir(file)) {
						ok = false;
						break;
					}
				} else if (file.exists() && file.isFile() && !delFile(file)) {
					ok = false;
					break;
				}

			}
			mHandler.removeMessages(DISMISS_PROGRESS_DIALOG);
			mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			final boolean OK = ok;
			// The toast and the rescan must run on the UI thread. The grid is rescanned only on
			// success; the bottom bar is hidden either way.
			mHandler.post(new Runnable() {
				public void run() {
					if (OK) {
						Toast.makeText(getContext(), R.string.tip_delete_success,
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "Delete successed");
						runFileList(mCurrentPath);
					} else {
						Toast.makeText(getContext(), R.string.tip_delete_fail,
								Toast.LENGTH_SHORT).show();
						Log.d(TAG, "Delete unsuccessed");
					}
					setVisibilityBottomBar(false);
				}
			});
		}

		public void setCancel(boolean cancel) {
			mCancel = cancel;
		}

		/**
		 * Returns false if cancelled before trying, and true when the file is already gone or
		 * deletion succeeds.
		 */
		private boolean delFile(File f) {
			boolean del = false;
			if (mCancel)
				return del;
			del = true;
			try {
				if (f.exists()) {
					del = f.delete();
				}
			} catch (Exception t) {
				t.printStackTrace();
				del = false;
			}
			return del;
		}

		/**
		 * Deletes depth first, children before the folder, because File.delete fails on a
		 * non-empty directory. Any failed child returns false at once, which can leave a partly
		 * emptied tree.
		 */
		private boolean delDir(File f) {
			boolean del = true;
			try {
				if (f.exists()) {
					File[] files = f.listFiles();
					for (int i = 0; i < files.length; i++) {
						if (mCancel) {
							return false;
						}
						if (files[i].exists() && files[i].isDirectory()) {
							if (!delDir(files[i])) {
								return false;
							}
						} else if (files[i].exists()) {
							if (!files[i].delete()) {
								return false;
							}
						}
					}
					if (mCancel) {
						del = false;
					} else {
						if (f.exists()) {
							del = f.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				del = false;
			}
			return del;
		}
	}

	/**
	 * Receives a file list for uploading; the host stores one through setOnUploadCallback.
	 */
	public interface OnUploadData {
		void onUploadData(List<FileInfo> list);
	}

	public void setParentView(Object parentView) {
		mVPaiMainView = parentView;
	}

	/**
	 * Handles the bottom-bar buttons and, because the share popup is built with this view as its
	 * listener, the share-target items too.
	 */
	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.id_share:
			{
				 // Counts only photo (1) and video (2) entries; other types are ignored by the
				 // checks below.
				 int videoCnt = 0;
				 int photoCnt = 0;
				 FileInfo fileinfo = null;
				 
				 for(Iterator<FileInfo> it = mSelectFileList.iterator(); it.hasNext(); ) {
					 fileinfo = it.next();
					 if (fileinfo.fileType == 1) {
						 photoCnt++;
					 } else if (fileinfo.fileType == 2) {
						 videoCnt++;
					 }
				 }
				 
				 // Only two mixes may be shared: a single video, or one to six photos. For
				 // example, three photos open the popup with the YouTube item passed false, seven
				 // photos give the limit toast, and one photo plus one video is rejected.
				 if (photoCnt == 0 &&
					 videoCnt == 0) {
					 
					Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file), Toast.LENGTH_SHORT).show();
					 
				} else {
					
					
					 if (photoCnt == 0) {
						 if (videoCnt > 1) {
							 Toast.makeText(getContext(), getContext().getString(R.string.share_file_mimetype_not_supported), Toast.LENGTH_SHORT).show();
							 break;
						 } else {
							 // Checks the first picked entry for the same path suffix that
							 // openFile sends to the VR player; such files are refused.
							 if( videoCnt == 1 && mSelectFileList.get(0).getFullPath().endsWith("27K.mp4")){
								 Toast.makeText(getContext(), getContext().getString(R.string.not_supported_share), Toast.LENGTH_SHORT).show();
								 break;
							 }
							 
							 mSharePopupWindow.showShareItem(SharePopupWindow.ShareItem.YOUTUBE, true);
						 }
					 } else {
						 if (videoCnt != 0) {
							Toast.makeText(getContext(), getContext().getString(R.string.share_file_mimetype_not_supported), Toast.LENGTH_SHORT).show();
							break;
						 } else {
							if (photoCnt > 6) {
								Toast.makeText(getContext(), getContext().getString(R.string.msg_input_photo_limit_count6), Toast.LENGTH_SHORT).show();
								break;
							}
						 }
						 
						 mSharePopupWindow.showShareItem(SharePopupWindow.ShareItem.YOUTUBE, false);
					 }
					 
					 mSharePopupWindow.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
				}
			}
			break;
		case R.id.id_delete:
			// Delete is ignored while isSharing is set; otherwise the confirmation dialog is shown
			// once, and only when something is picked.
			if(!isSharing){
				if (mSelectFileList.size() == 0) {
					Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file),
							Toast.LENGTH_SHORT).show();
				} else if (!mDeleteDialog.isShowing()) {
					mDeleteDialog.show();
				}
			}
			break;
		case R.id.id_select:{
			Iterator<FileInfo> iterator;
			// Toggles between picking every listed file and picking none, and swaps the button
			// icon to match.
			if (!isSelectAll()) {
				mSelectFileList.clear();
				for (FileInfo finfo : mFileList) {
					finfo.selected = true;
					mSelectFileList.add(finfo);
				}
				mSelectView.setImageDrawable(getResources().getDrawable(R.drawable.new_select_all_pressed));
			} else {
				mSelectFileList.clear();
				for (iterator=mFileList.iterator();iterator.hasNext();) {
					FileInfo finfo = iterator.next();
					finfo.selected = false;
				}
				mSelectView.setImageDrawable(getResources().getDrawable(R.drawable.new_choice));
			}
			mGridViewFileAdapter.notifyDataSetChanged();
			break;
			}
		case R.id.share_to_youtube:
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(mContext)){
				 Toast.makeText(mContext, mContext.getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
				 break;
			}
			
			 if (YouTubeApi.hasGoogleService(getContext())) {
				 // Share type 2 goes to the video editor screen in showShareWindow when the
				 // selection is a video.
				 showShareWindow(2, mSelectFileList);
			 } else {
				 showShortMsg(getContext(), getResources().getString(R.string.err_not_install_google_service));
			 }
			break;
		case R.id.share_to_weixin:
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(mContext)){
				 Toast.makeText(mContext, mContext.getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
				 break;
			}
			
			// Rejects two or more picks; then the user must be logged in to the cloud before share
			// type 5 is used.
			if (mSelectFileList.size() >= 2){
				Toast.makeText(getContext(), getContext().getString(R.string.msg_input_photo_limit_count1), Toast.LENGTH_SHORT).show();
				break;
			}
			
			CloudConfig.LoginUser curUser1 = CloudConfig.curUser();
			if (curUser1 == null || !curUser1.isCloudLogin()) {
				showShortMsg(getContext(), getResources().getString(R.string.msg_err_not_login_cloud));
				break;
			}
			
			showShareWindow(5, mSelectFileList);
			break;
		case R.id.share_to_vpaicloud:
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(mContext)){
				 Toast.makeText(mContext, mContext.getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
				 break;
			}
			
			// For a video selection only the first picked file is size-checked: it must exist and
			// be under 52,428,800 bytes, so a 60 MB file is refused.
			if (SocialShareUtil.instance().getMediaListType(mSelectFileList) == 2){
				//Share video.
				File f = new File(mSelectFileList.get(0).getFullPath());
				if (f.exists() && f.length() < 50 * 1024 * 1024) {
					//limit: video size < 50M.
					showShareWindow(mSelectFileList);
				} else {
					Toast.makeText(mContext, R.string.share_dialog_less_50, Toast.LENGTH_LONG).show();
				}
			} else {			
				//Share photo.
				showShareWindow(mSelectFileList);	
			}
			break;
		case R.id.share_to_others:
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(mContext)){
				 Toast.makeText(mContext, mContext.getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
				 break;
			}
			
			// Type 4 hands both photos and videos to the generic share in showShareWindow.
			showShareWindow(4, mSelectFileList);
			break;
		case R.id.share_to_facebook:
			if(!com.pelvevan.vpai.util.Util.isNetworkAvailable(mContext)){
				 Toast.makeText(mContext, mContext.getString(R.string.error_network_not_available), Toast.LENGTH_SHORT).show();
				 break;
			}
			
			// Type 1 reaches Facebook only for photo selections; a video with type 1 opens the
			// video editor screen instead.
			showShareWindow(1, mSelectFileList);
			break;
		}
	}

	private void showShortMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Upload path: shows a progress dialog, starts NetWorkUtils.uploadFiles with mHandler, and the
	 * MSG_UPLOAD_FINISH case later dismisses the dialog and shares the result. It then flips
	 * mSelectMode, which turns select mode off when it was on, and clears the picks.
	 */
	private void showShareWindow(List<FileInfo> list) {
		if (list.size() == 0) {
			Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file),
					Toast.LENGTH_SHORT).show();
		} else {
			
			mProgressDialogForUp = new ProgressDialog(mContext);
			mProgressDialogForUp.setCanceledOnTouchOutside(false);
			mProgressDialogForUp.setMessage(getResources().getString(R.string.share_dialog_title));
			mProgressDialogForUp.show();
			
			NetWorkUtils.uploadFiles(list, mHandler);
						
			mSharePopupWindow.dismiss();
			
			mSelectMode = !mSelectMode;
			setVisibilityBottomBar(mSelectMode);
			mSelectFileList.clear();
			cleanListSeleted();
			setSelectMode(mSelectMode);
			invalidateOptionMenus();
		}
	}
	
	/**
	 * Routes by the list's media type. For videos, type 4 uses the generic share and any other
	 * type opens EditVideoActivity with the type as "share_type". For photos, 1 is Facebook, 3 and
	 * 5 go to the cloud with different final flags, and anything else uses the generic share.
	 * Other media types share nothing but still reset the selection.
	 */
	private void showShareWindow(int shareType, List<FileInfo> list) {
		if (list.size() == 0) {
			Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file),
					Toast.LENGTH_SHORT).show();
		} else {
			int filetype = SocialShareUtil.instance().getMediaListType(list);
			if (filetype == 2) {
				if (shareType == 4) {
					// others
					SocialShareUtil.instance().share2Others((Activity)getContext(), list, false);
				} else {
					File f = new File(list.get(0).getFullPath());
					Intent intent = new Intent(getContext(), EditVideoActivity.class);
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					intent.putExtra("share_type", shareType);
					getContext().startActivity(intent);
				}
			} else if (filetype == 1) {
				if (shareType == 1) {
					SocialShareUtil.instance().share2Facebook((Activity)getContext(), list, mFacebookCallbackManager, mFacebookCallback, 
							mMyFacebookShareCallback);
				} else if (shareType == 3) {
					SocialShareUtil.instance().share2VPaiCloud((Activity)getContext(), list, false, false);
				} else if (shareType == 5) {
					SocialShareUtil.instance().share2VPaiCloud((Activity)getContext(), list, false, true);
				} else {
					// others
					SocialShareUtil.instance().share2Others((Activity)getContext(), list, false);
				}
			}
			mSharePopupWindow.dismiss();
			mSelectMode = !mSelectMode;
			setVisibilityBottomBar(mSelectMode);
			mSelectFileList.clear();
			cleanListSeleted();
			setSelectMode(mSelectMode);
			invalidateOptionMenus();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		 FileInfo finfo = (FileInfo) mGridViewFileAdapter.getItem(pos);
		Log.d(TAG, "-------------ItemClickListener position=" + pos);
		if (!mSelectMode) {
			// Outside select mode, ".." goes to the parent folder, a directory is scanned, and a
			// file is opened.
			if (finfo.name.equals("..")) {
				runFileList(new File(mCurrentPath).getParent());
			} else {
				String path = finfo.getFullPath();
				File f = new File(path);
				if (f.isDirectory()) {
					runFileList(path);
				} else {
					openFile(finfo);
					mGridViewFileAdapter.setCurrentPosition(pos);
				}
			}
		} else {
			// The menu is refreshed only when the all-selected state flips, for example when the
			// last unpicked file is tapped.
			boolean old = isSelectAll();
			if (mSelectFileList.contains(finfo)) {
				finfo.selected = false;
				mSelectFileList.remove(finfo);
				mGridViewFileAdapter.setCurrentPosition(pos);
			} else {
				finfo.selected = true;
				mSelectFileList.add(finfo);
				mGridViewFileAdapter.setCurrentPosition(pos);
			}
			boolean now = isSelectAll();
			if (old != now) {
				invalidateOptionMenus();
			}
		}
	}

	/**
	 * A long press toggles select mode; entering it picks the pressed item. Returning true
	 * consumes the press, so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
			long id) {
		 	if (mGridViewFileAdapter.getItem(pos) != null) {
		 		FileInfo finfo = (FileInfo) mGridViewFileAdapter.getItem(pos);
			if (mSelectMode) {
				mSelectMode = false;
				mSelectFileList.clear();
				cleanListSeleted();
				setSelectMode(mSelectMode);
				invalidateOptionMenus();
				selectState.execute(false);
			} else {
				mSelectMode = true;
				mSelectFileList.clear();
				cleanListSeleted();
				finfo.selected = true;
				mSelectFileList.add(finfo);
				setSelectMode(mSelectMode);
				invalidateOptionMenus();
				selectState.execute(true);
			}
			setVisibilityBottomBar(mSelectMode);
		}
		return true;
	}

	/**
	 * The selection bar and the host's navigation bar are shown alternately; when mVPaiMainView is
	 * not a VPaiMainView it is cast to PanoMainView.
	 */
	public void setVisibilityBottomBar(boolean show) {
		if (show == true) {
			mSelectedBarView.setVisibility(VISIBLE);
			if (mVPaiMainView instanceof VPaiMainView) {
				VPaiMainView vv = (VPaiMainView) mVPaiMainView;
				vv.setNaviBarVisibility(GONE);
			} else {
				PanoMainView vv = (PanoMainView) mVPaiMainView;
				vv.setNaviBarVisibility(GONE);
			}
		} else {
			mSelectedBarView.setVisibility(GONE);
			if (mVPaiMainView instanceof VPaiMainView) {
				VPaiMainView vv = (VPaiMainView) mVPaiMainView;
				vv.setNaviBarVisibility(VISIBLE);
			} else {
				PanoMainView vv = (PanoMainView) mVPaiMainView;
				vv.setNaviBarVisibility(VISIBLE);
			}
		}
	}

	/**
	 * This layout is the anchor the share popup is centered on.
	 */
	public void setLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	/**
	 * Resets only the select-all icon and hides the bar; selection state and the host navigation
	 * bar are left untouched.
	 */
	public void backReset() {
		mSelectView.setImageDrawable(getResources().getDrawable(
				R.drawable.new_choice));
		mSelectedBarView.setVisibility(GONE);
	}

	/**
	 * Receives execute(true) when a long press enters select mode, and execute(false) when it
	 * leaves it or a delete starts.
	 */
	public void setSelectSate(SelectState selectSate) {
		this.selectState = selectSate;

	}
}
