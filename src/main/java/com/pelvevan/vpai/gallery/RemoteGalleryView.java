/*
 * Shows the files a RemoteFileList supplies in a sticky-header grid, and lets the user open them,
 * pick several, download them, share them or delete them. A list from getFileList or
 * onRemoteFileListChange goes to mHandler as SCAN_FINISHED, which passes it to the FileScanner for
 * header ids. The scanner's onResultList then posts SCAN_FINISHED_END, which refills mFileList,
 * restores download state and resets the selection. Selection state lives in three places that
 * must stay in step: mSelectMode, mSelectFileList and each FileInfo's selected flag. Downloads go
 * through HttpDownloadManager, whose callbacks reach the grid through one shared static listener
 * that matches tasks to list entries by name.
 */
package com.pelvevan.vpai.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravivia.pano.PanoMainView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.pelvevan.common.util.FileMediaType;
import com.pelvevan.vpai.Config;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.VPaiMainView;
import com.pelvevan.vpai.camera.RemoteCameraConnectManager;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.util.DownloadTask;
import com.pelvevan.vpai.util.HttpDownloadManager;
import com.pelvevan.vpai.util.SocialShareUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the remote list callback, the bottom bar and popup click handler, and the grid tap and
 * long-press handler, all working on the same list and selection fields.
 */
public class RemoteGalleryView extends RelativeLayout implements RemoteCameraConnectManager.OnRemoteFileListChange,View.OnClickListener,
AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{

	private static final String TAG = "Vpai_RemoteGalleryView";
	private StickyGridHeadersGridView mGridView;
	private View mFooterView;
	private TextView mNoFile;
	private FileGridListAdapter mGridViewFileAdapter;
	private RemoteFileList mFileListHandler;
    private static final int SCAN_FINISHED = 998;
    private static final int SHOW_PROGRESSBAR = 999;
    /**
     * Milliseconds that getFileList waits after a null list before MSG_CHECK_REMOTEFILE_TIMEOUT
     * shows the cannot-get-file text.
     */
    private static final int CHECK_REMOTEFILE_TIMEOUT = 30000;
    /**
     * Set true by SCAN_FINISHED and set back to false only by MSG_NOFILE_OR_ERROR; the timeout
     * message shows its error only while this is false.
     */
    private boolean mGetRemouteFileFinish;
	private static final int MSG_CHECK_REMOTEFILE_TIMEOUT = 1005;
	private static final int MSG_NOFILE_OR_ERROR = 1004;
	private static final int MSG_START_DLETE_FILE = 1006;
	private static final int MSG_DELETE_FILE_FINISH = 1007;
	private static final int MSG_DELETE_FILE_FINISH_TIMEOUT = 1008;
	/**
	 * Lower bound in milliseconds for the delete timeout. doDeleteFile raises it to 2000 ms per
	 * selected file, so 10 files or fewer wait 20000 ms and 15 files wait 30000 ms.
	 */
	private static final int DELETE_FILE_TIMEOUT = 20000;
    /**
     * Sent only from the scanner's onResultList callback created in initview.
     */
    public static final int SCAN_FINISHED_END = 1002;
    private FileScanner mFileScanner;
    private ProgressBar mProgressBar;
    private static final int DISMISS_PROGRESSBAR = 1000;
    private AlertDialog mDeleteDialog;
   
	/**
	 * Backs the adapter directly, because initview passes this same list object, so
	 * SCAN_FINISHED_END refills it in place with clear and addAll rather than replacing it.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();
	/**
	 * Holds the same FileInfo objects as mFileList; each path that changes it also sets or clears
	 * those objects' selected flags so the adapter draws the same selection.
	 */
	private List<FileInfo> mSelectFileList = new ArrayList<FileInfo>();
	public static final String CLOUD_GALLERY_KEY = "cloud_gallery_key";
	private static final int STATUS_IDLE = 1;
	private static final int STATUS_DELTEING = 2;
	private static final int STATUS_DOWNLOADING = 3;
	private static final int STATUS_SHAREING = 4;
	/**
	 * While this is not idle, the bar's download/share, select-all and delete buttons only toast.
	 * In this class only an accepted delete moves it off STATUS_IDLE, and the delete response or
	 * its timeout returns it.
	 */
	private int mFileStatus = STATUS_IDLE;

	private int mType;
	private boolean mSelectMode;
	/**
	 * Bottom bar buttons: index 0 is download or share, 1 is select all, 2 is delete.
	 */
	private ImageView[] mImageView = new ImageView[3];
	private View mBarView; 
	/**
	 * When true, the first bar button shares exactly one selected file instead of downloading the
	 * whole selection.
	 */
	private boolean mBottomBarShareMode;
	private Object mVPaiMainView;
	/**
	 * Starts true so the no-file menu is inflated until a non-empty list arrives.
	 */
	private boolean mNoFileListData = true;
	private boolean mCloudGallery = false;
	private SharePopupWindow mSharePopupWindow;
	 /**
	  * Built with no Looper argument, so it runs on the thread that creates the view; list,
	  * selection, progress bar and delete-result changes all pass through it.
	  */
	 final Handler mHandler = new Handler() {
		 @Override
		public void handleMessage(Message msg) {
			 switch(msg.what){
			 case SCAN_FINISHED:
				 // Drops any still-queued SCAN_FINISHED and the pending timeout, so this list is
				 // handled once and the cannot-get-file text cannot overwrite it later.
				 mHandler.removeMessages(SCAN_FINISHED);
				 mHandler.removeMessages(MSG_CHECK_REMOTEFILE_TIMEOUT);
				 mGetRemouteFileFinish = true;
				 List<FileInfo> filelist = (List<FileInfo>)msg.obj;
				 // The grid is not filled here. The list only gets its header ids, and it is
				 // installed when SCAN_FINISHED_END arrives, which only the scanner's onResultList
				 // sends.
				 mFileScanner.generateHeaderId(filelist);
				 Log.d(TAG, "SCAN_FINISHED size=" + filelist.size());
				 mNoFile.setVisibility(View.GONE);
				break;
			case SCAN_FINISHED_END:{
				mHandler.removeMessages(SCAN_FINISHED_END);
				mProgressBar.setVisibility(View.INVISIBLE);
				List<FileInfo> fileList = (List<FileInfo>)msg.obj;
				mFileList.clear();
				mFileList.addAll(fileList);
				if(mFileList.size() > 0){
					mNoFile.setVisibility(View.GONE);
					mNoFileListData = false;
				}else{
					mNoFileListData = true;
					mNoFile.setVisibility(View.VISIBLE);
					mNoFile.setText(getContext().getString(R.string.no_file));
				}
				Log.d(TAG, "SCAN_FINISHED_END size=" + mFileList.size());
				// refreshFileList must run before init: it loads mDownloadInfos if still null and
				// copies download state onto the new FileInfo objects by name, and init then binds
				// that map.
				refreshFileList();
				// The listener is static and shared, so it is bound again to this view, handler
				// and adapter each time a new list is installed.
				mOnDownloadListener.init(mHandler, mDownloadInfos, mGridViewFileAdapter,RemoteGalleryView.this);
				// A new list ends any selection, since mSelectFileList would otherwise hold
				// objects that are no longer in mFileList.
				mSelectMode = false;
				mSelectFileList.clear();
				cleanListSeleted();
				setSelectMode(mSelectMode);
				mGridViewFileAdapter.notifyDataSetChanged();
				// invalidateOptionsMenu exists from API level 14, so older devices skip the menu
				// rebuild.
				if (Build.VERSION.SDK_INT >= 14) {
					((Activity)getContext()).invalidateOptionsMenu();
				}
				break;
			}
			case SHOW_PROGRESSBAR:
				mNoFile.setVisibility(View.GONE);
				// Since initview posts this message, this is also where mDownloadInfos is first
				// loaded when nothing else loaded it earlier.
				mDownloadInfos = HttpDownloadManager.instance().getDownloadInfos();
				mGridViewFileAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case DISMISS_PROGRESSBAR:
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			case MSG_CHECK_REMOTEFILE_TIMEOUT:
				mHandler.removeMessages(MSG_CHECK_REMOTEFILE_TIMEOUT);
				// Shows the error only if no list arrived within CHECK_REMOTEFILE_TIMEOUT of the
				// last getFileList that got null.
				if(!mGetRemouteFileFinish){
					mProgressBar.setVisibility(View.INVISIBLE);
					mNoFile.setVisibility(View.VISIBLE);
					mNoFile.setText(getContext().getString(R.string.can_not_get_file));
				}
				break;
			case MSG_NOFILE_OR_ERROR:
				mHandler.removeMessages(MSG_NOFILE_OR_ERROR);
				mFileList.clear();
				mGridViewFileAdapter.notifyDataSetChanged();
				// Clearing the flag lets a later timeout report failure again.
				mGetRemouteFileFinish = false;
				mProgressBar.setVisibility(View.INVISIBLE);
				mNoFile.setVisibility(View.VISIBLE);
				mNoFile.setText(getContext().getString(R.string.no_file));
				break;
			case MSG_START_DLETE_FILE:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case MSG_DELETE_FILE_FINISH:{
				mProgressBar.setVisibility(View.INVISIBLE);
				int ret = msg.arg1;
				// arg1 carries the ret that onDeleteFileResponse received; 0 means success and any
				// other value failure.
				if(ret == 0){
					Toast.makeText(getContext(), getContext().getString(R.string.tip_delete_success), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getContext(), getContext().getString(R.string.tip_delete_fail), Toast.LENGTH_SHORT).show();
				}
				// Forces a fresh list so deleted files drop out, then leaves select mode whether
				// the delete worked or not.
				getFileList(true);
				mSelectMode = false;
				setVisibilityBottomBar(mSelectMode);
				mSelectFileList.clear();
				cleanListSeleted();
				setSelectMode(mSelectMode);
				((Activity)getContext()).invalidateOptionsMenu();
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
			case MSG_DELETE_FILE_FINISH_TIMEOUT:{
				// Reached only when no delete response arrived within the timeout set in
				// doDeleteFile, because onDeleteFileResponse removes this message.
				mFileStatus = STATUS_IDLE;
				mProgressBar.setVisibility(View.INVISIBLE);
				Toast.makeText(getContext(), getContext().getString(R.string.tip_delete_fail), Toast.LENGTH_SHORT).show();
				getFileList(true);
				break;
			}
			 }
		}
	 };

	public RemoteGalleryView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
		initview();
	}
	
	public RemoteGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initview();
	}
	
	 public RemoteGalleryView(Context context) {
		 super(context);
		 initview();
	 }
	 
	 /**
	  * Must be set before getFileList or onResume can fetch anything; with no retriever they
	  * return without doing anything.
	  */
	 public void setFileListRetriever(RemoteFileList retriever) {
		 mFileListHandler = retriever;
	 }
	 
	 /**
	  * A VPaiMainView or a PanoMainView, whose navi bar setVisibilityBottomBar hides and shows; any
	  * other parent (none in RemoteFileActivity) has no navi bar to change.
	  */
	 public void setParentView(Object view){
		 mVPaiMainView = view;
	 }
	 /**
	  * Only swaps the first button's icon; onClick reads mBottomBarShareMode to choose between
	  * downloading and sharing.
	  */
	 public void setBottomBarShareMode(boolean enable){
		 mBottomBarShareMode = enable;
		 if(enable){
			 mImageView[0].setImageResource(R.drawable.btn_share);
		 }else{
			 mImageView[0].setImageResource(R.drawable.btn_download);
		 }
	 }
	 /**
	  * Called by each constructor. It casts the context to Activity for the share popup, so the
	  * view must be created with an Activity context or a ClassCastException is thrown.
	  */
	 public void initview(){
		LayoutInflater inflater =(LayoutInflater)this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		inflater.inflate(R.layout.remotefiles_layout, this);

		mNoFile = (TextView)findViewById(R.id.remote_no_file);

		mGridView =(StickyGridHeadersGridView)findViewById(R.id.remote_file_gridview);
	    // The adapter keeps mFileList itself, so later in-place edits followed by
	    // notifyDataSetChanged redraw the grid.
	    mGridViewFileAdapter = new FileGridListAdapter(getContext(), mFileList,true);
	    mGridView.setAdapter(mGridViewFileAdapter);//设置全局的Adapter
	    mGridView.setOnItemClickListener(this);
	    mGridView.setOnItemLongClickListener(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,Util.dip2px(getContext(), 45));
	    mFooterView = new View(getContext());
	    mFooterView.setLayoutParams(layoutParams);
	    
	    mProgressBar = (ProgressBar)findViewById(R.id.remote_file_progressbar);
	    // The delete confirmation is built once and reused; its positive button runs doDeleteFile
	    // on whatever mSelectFileList holds when it is pressed.
	    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),AlertDialog.THEME_HOLO_DARK);
	    builder.setTitle(getContext().getString(R.string.delete_dlg_title));
	    builder.setMessage(getContext().getString(R.string.delete_dlg_msg));
	    builder.setPositiveButton(getContext().getString(R.string.delete),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doDeleteFile();
			}
	    });
	    
	    builder.setNegativeButton(getContext().getString(R.string.cancle_file), new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
	    });
	    mDeleteDialog  = builder.create();
	    
	    // onResult is ignored. onResultList replaces any queued SCAN_FINISHED_END, so only the
	    // newest header-tagged list gets installed.
	    mFileScanner = new FileScanner(){

			public void onResult(int type, String scanPath, ArrayList<FileInfo> fileList) {
			}

			public void onResultList(List<FileInfo> fileList) {
				mHandler.removeMessages(SCAN_FINISHED_END);
				mHandler.sendMessage(mHandler.obtainMessage(SCAN_FINISHED_END,fileList));	
			}
	    	
	    };
	    
	    mBarView=findViewById(R.id.id_bottom_bar);
		
		mImageView[0] = (ImageView) findViewById(R.id.id_download_or_share);
		mImageView[0].setOnClickListener(this);
		mImageView[1] = (ImageView) findViewById(R.id.id_selected);
		mImageView[1].setOnClickListener(this);
		mImageView[2] = (ImageView) findViewById(R.id.id_delete);
		mImageView[2].setOnClickListener(this);
		// Keeps the spinner up until the first list arrives, and loads mDownloadInfos once the
		// handler runs.
		mHandler.sendEmptyMessage(SHOW_PROGRESSBAR);
		
		mSharePopupWindow = new SharePopupWindow((Activity) getContext(), this);
	 }

	/**
	 * A list returned now goes through SCAN_FINISHED. A null list re-arms a single 30000 ms
	 * timeout, restarting the countdown on each call, which shows an error unless a list reaches
	 * SCAN_FINISHED first.
	 */
	public void getFileList(boolean forceRefresh) {
		if (mFileListHandler != null) {
			List<FileInfo> list = mFileListHandler.getFileList(forceRefresh);

			if(list != null){
			    Message msg = mHandler.obtainMessage(SCAN_FINISHED, list);
			    mHandler.sendMessage(msg);
			} else {
				mHandler.removeMessages(MSG_CHECK_REMOTEFILE_TIMEOUT);
				mHandler.sendEmptyMessageDelayed(MSG_CHECK_REMOTEFILE_TIMEOUT, CHECK_REMOTEFILE_TIMEOUT);
			}
		}
	}

	public void onResume() {
		getFileList(true);
	}

	/**
	 * Drops the selection without touching the bottom bar or the menu.
	 */
	public void onActivityPause() {
		mSelectMode = false;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(false);
	}

	/**
	 * Called to prepare the Options menu.
	 */
	public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
		Log.i(TAG, "onCreateOptionsMenu");
		if (mNoFileListData) {
			inflater.inflate(R.menu.phone_files_nofile, menu);
		} else {
			inflater.inflate(R.menu.phone_files, menu);
			MenuItem item = menu.findItem(R.id.multiple);
			item.setTitle(mSelectMode ? R.string.menu_unselect : R.string.menu_select );
			setVisibilityBottomBar(mSelectMode);
		}
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		int itemid = item.getItemId();
		if (itemid == R.id.multiple) {
			// Toggles the mode and starts from an empty selection either way.
			mSelectMode = mSelectMode ? false : true;	
			setVisibilityBottomBar(mSelectMode);
			mSelectFileList.clear();
			cleanListSeleted();
			setSelectMode(mSelectMode);
			((Activity)getContext()).invalidateOptionsMenu();
		} else if(itemid == android.R.id.home){
			quitSelectionMode();
		} else {
			ret = false;
		}
		return ret;
	}
	
	public boolean isInSelectionMode() {
		return mSelectMode;
	}

	public void quitSelectionMode() {
		mSelectMode = false;
		mSelectFileList.clear();
		cleanListSeleted();
		setSelectMode(mSelectMode);
		((Activity)getContext()).invalidateOptionsMenu();
	}

	 @Override
	  public void onClick(View v) {
		 switch (v.getId()) {
		 	case R.id.id_download_or_share:{
				if(mFileStatus != STATUS_IDLE){
					Toast.makeText(getContext(), getContext().getString(R.string.file_using), Toast.LENGTH_SHORT).show();	
					return;
				}
		 		if(mSelectFileList.size()==0){
		 			Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file), Toast.LENGTH_SHORT).show();	
		 			return;
		 		}
		 		if(!mBottomBarShareMode){
		 			// Sums the selected sizes so the whole batch is checked against free space
		 			// before any download starts.
		 			long totalsize = 0;
		 			for(FileInfo info:mSelectFileList){
		 				totalsize += info.lsize;
		 			}
		 			long freesize = com.pelvevan.vpai.util.Util.getAvailableSpace(Config.VPAI_CAMERA_PATH);
		 			// 300000000 is held back from the free space. For example, 700000000 free
		 			// leaves 400000000, so a 500000000 selection only toasts low storage and
		 			// nothing downloads.
		 			freesize -= 300000000L;
		 			 if( totalsize> freesize){
		 			        Toast.makeText(getContext(),getContext().getString(R.string.download_low_storage), Toast.LENGTH_SHORT).show();
		 			 }else{
		 				for(FileInfo info:mSelectFileList){
		 					downloadFile(info);
		 				}
		 			 }
			 		// Leaves select mode whether the downloads started or storage was short.
			 		mSelectMode = mSelectMode ? false : true;
					setVisibilityBottomBar(mSelectMode);
					mSelectFileList.clear();
					cleanListSeleted();
					setSelectMode(mSelectMode);
					((Activity)getContext()).invalidateOptionsMenu();
		 		}else{
		 			// Sharing from the bar needs exactly one file; zero was already refused above,
		 			// and two or more only toast.
		 			if(mSelectFileList.size()!=1){
		 				Toast.makeText(getContext(), getContext().getString(R.string.err_select_one_file), Toast.LENGTH_SHORT).show();	
		 				return;
		 			}
		 			// The cloud gallery and the camera gallery ask the popup for different item
		 			// sets.
		 			int sharePopupType = mCloudGallery ? 6 : 2;
		 			mSharePopupWindow.showShareItem(sharePopupType, false);
		 			mSharePopupWindow.showAtLocation(mBarView, Gravity.BOTTOM, 0, 
		 			        Util.dip2px(getContext(), 40));
		 		}
		 		break;
		 	}
		 	case R.id.id_selected: {
				if(mFileStatus != STATUS_IDLE){
					Toast.makeText(getContext(), getContext().getString(R.string.file_using), Toast.LENGTH_SHORT).show();	
					return;
				}
		 		// isSelectAll compares counts only, so with an empty list it is already true and
		 		// this branch just clears.
		 		if(!isSelectAll()){
		 			mSelectFileList.clear();
		 			for(FileInfo info:mFileList){
		 				info.selected = true;
			 			mSelectFileList.add(info);
			 		}
		 			mImageView[1].setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_all_pressed));
		 		}else{
		 			mSelectFileList.clear();
		 			for(FileInfo info:mFileList){
		 				info.selected = false;
			 		}
		 			mImageView[1].setImageDrawable(getContext().getResources().getDrawable(R.drawable.select_all_normal));
		 		}
		 		mGridViewFileAdapter.notifyDataSetChanged();
		 		break;
		 	}
		 	case R.id.id_delete: {
				if(mFileStatus == STATUS_IDLE){
		 			mDeleteDialog.show();
				}else{
					Toast.makeText(getContext(), getContext().getString(R.string.file_using), Toast.LENGTH_SHORT).show();	
				}
		 		break;
		 	}
				// Each share_to_ case checks the network first and the selection second, hands the
				// selection to SocialShareUtil, then dismisses the popup and leaves select mode.
				case R.id.share_to_vpaicloud: {
					if (!com.pelvevan.vpai.util.Util.isNetworkAvailable(getContext())) {
						Toast.makeText(getContext(),
								getContext().getString(R.string.error_network_not_available),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if(mSelectFileList.size() == 0){
						Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file), Toast.LENGTH_SHORT).show();
						return;
					}

					SocialShareUtil.instance().share2VPaiCloud((Activity) getContext(), mSelectFileList, mCloudGallery, false);
					mSharePopupWindow.dismiss();
					mSelectMode = mSelectMode ? false : true;
					setVisibilityBottomBar(mSelectMode);
					mSelectFileList.clear();
					cleanListSeleted();
					setSelectMode(mSelectMode);
					((Activity)getContext()).invalidateOptionsMenu();
					break;
				}
				case R.id.share_to_facebook: {
					if (!com.pelvevan.vpai.util.Util.isNetworkAvailable(getContext())) {
						Toast.makeText(getContext(),
								getContext().getString(R.string.error_network_not_available),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (mSelectFileList.size() == 0) {
						Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file), Toast.LENGTH_SHORT).show();
						return;
					}

					// This target receives only the first selected file; the rest of the selection
					// is ignored.
					FileInfo fileInfo = mSelectFileList.get(0);
					SocialShareUtil.instance().shareLink2Facebook((Activity) getContext(), fileInfo, mCloudGallery);
					mSharePopupWindow.dismiss();
					mSelectMode = mSelectMode ? false : true;
					setVisibilityBottomBar(mSelectMode);
					mSelectFileList.clear();
					cleanListSeleted();
					setSelectMode(mSelectMode);
					((Activity) getContext()).invalidateOptionsMenu();
					break;
				}
				case R.id.share_to_others: {
					if (!com.pelvevan.vpai.util.Util.isNetworkAvailable(getContext())) {
						Toast.makeText(getContext(),
								getContext().getString(R.string.error_network_not_available),
								Toast.LENGTH_SHORT).show();
						return;
					}

					if (mSelectFileList.size() == 0) {
						Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file), Toast.LENGTH_SHORT).show();
						return;
					}

					SocialShareUtil.instance().share2Others((Activity) getContext(), mSelectFileList, mCloudGallery);
					mSharePopupWindow.dismiss();
					mSelectMode = mSelectMode ? false : true;
					setVisibilityBottomBar(mSelectMode);
					mSelectFileList.clear();
					cleanListSeleted();
					setSelectMode(mSelectMode);
					((Activity) getContext()).invalidateOptionsMenu();
					break;
				}
			case R.id.share_to_weixin: {
				if (!com.pelvevan.vpai.util.Util.isNetworkAvailable(getContext())) {
					Toast.makeText(getContext(),
							getContext().getString(R.string.error_network_not_available),
							Toast.LENGTH_SHORT).show();
					return;
				}

				if (mSelectFileList.size() == 0) {
					Toast.makeText(getContext(), getContext().getString(R.string.error_select_more_one_file), Toast.LENGTH_SHORT).show();
					return;
				}
				// This target takes exactly one file and needs a cloud login. It then goes through
				// share2VPaiCloud with its last argument true, where the plain cloud case passes
				// false.
				if (mSelectFileList.size() >= 2) {
					Toast.makeText(getContext(), getContext().getString(R.string.msg_input_photo_limit_count1), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				CloudConfig.LoginUser curUser = CloudConfig.curUser();
				if (curUser != null && curUser.isCloudLogin()) {
					SocialShareUtil.instance().share2VPaiCloud((Activity) getContext(), mSelectFileList, mCloudGallery, true);
					mSharePopupWindow.dismiss();
					mSelectMode = mSelectMode ? false : true;
					setVisibilityBottomBar(mSelectMode);
					mSelectFileList.clear();
					cleanListSeleted();
					setSelectMode(mSelectMode);
					((Activity) getContext()).invalidateOptionsMenu();
				} else {
					// Without a login the popup stays open and select mode is kept.
					showShortMsg(getContext(),getResources().getString(R.string.msg_err_not_login_cloud));
				}
				break;
			}
		 }
		}

	private void showShortMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	private void shareFiles(List<FileInfo> list){
		    Intent intent = new Intent();
            intent.setClass(getContext(), SendPhotoActivity.class);
            String type = FileMediaType.getOpenMIMEType(1);
            intent.setType(type);
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> ulist = new ArrayList<Uri>();
            for(FileInfo info:list){
            	Uri u = Uri.parse(info.url);
            	ulist.add(u);
            }
            intent.putExtra(Intent.EXTRA_STREAM, ulist);
            intent.putExtra("share_only_key", true);
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
	}
		
	/**
	 * Cancels any task already tracked for this URL and resets its tracked FileInfo, so asking
	 * again restarts the download instead of running it twice.
	 */
	private void downloadFile(FileInfo info){
        if (mDownloadInfos == null) {
            mDownloadInfos = HttpDownloadManager.instance().getDownloadInfos();
        }
		DownloadTask oldTask = HttpDownloadManager.instance().getDownloadTask(info.url);
		if(oldTask != null){//取消以前遗留的下载
			HttpDownloadManager.instance().cancelDownload(oldTask);
			FileInfo finfo = mDownloadInfos.get(oldTask);
			if(finfo != null){
				finfo.downloading = false;
				finfo.downloadProgress = 0;
				mGridViewFileAdapter.notifyDataSetChanged();
			}
		}

		// A file already at its full local path is marked downloaded without any network request.
		if(com.pelvevan.vpai.util.Util.isFileExist(info.getFullPath())){//文件已经存在
			info.downloadProgress = 0;
			info.downloading = false;
			info.downloaded = true;
			mGridViewFileAdapter.notifyDataSetChanged();
		}else{
			Log.d(TAG, "downloadFile()");
			DownloadTask task = new DownloadTask(info.name,info.url,mOnDownloadListener);
			// The task goes into the shared map before requestDownload, so the listener's
			// callbacks can resolve it to its FileInfo.
			mDownloadInfos.put(task, info);
			info.downloading = true;
			info.downloaded = false;
			info.downloadProgress = task.getProgress();
			mGridViewFileAdapter.notifyDataSetChanged();
			HttpDownloadManager.instance().requestDownload(task);
		}
	}

    /**
     * fileType 1 opens the photo viewer and 2 the video viewer, each with the remote URL and size;
     * any other value falls to a generic ACTION_VIEW intent. Every intent carries the cloud flag,
     * and a failed start is caught and printed.
     */
    private void openFile(FileInfo info) {
    	Log.d(TAG, "openfile: " + info.toString());
        Intent intent = new Intent();
        if (info.fileType == 1) {
            intent = new Intent(getContext(), PhotoActivity.class);
    		intent.putExtra("key_remote", true);
            intent.putExtra("key_photo_current", info.name);
            intent.putExtra("key_url_string", info.url);
            intent.putExtra("key_file_size", info.lsize);
            
            int type = FileMediaType.getMediaType(info.name);
            intent.setDataAndType(Uri.parse(info.url), FileMediaType.getOpenMIMEType(type));
        } else if(info.fileType == 2){
        	intent = new Intent(getContext(), VideoActivity.class);
            String strUrl = info.url;
            int type = FileMediaType.getMediaType(info.name);
            intent.setDataAndType(Uri.parse(strUrl), FileMediaType.getOpenMIMEType(type));
            intent.putExtra("key_file_time", info.modifytime);
            intent.putExtra("key_file_name", info.name);
            intent.putExtra("key_file_size", info.lsize);
            Log.d(TAG, "VideoActivity.KEY_FILE_SIZE="+info.lsize);
        } else {
            String strUrl = "";
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            int type = FileMediaType.getMediaType(info.getFullPath());
            intent.setDataAndType(Uri.parse(strUrl), FileMediaType.getOpenMIMEType(type));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        try {
        	intent.putExtra(CLOUD_GALLERY_KEY, mCloudGallery);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Posted to the handler so the request runs after the dialog closes. Only when deleteFile
     * accepts does the status become deleting, the spinner show and the timeout start; a false
     * return changes nothing. The outcome comes back through onDeleteFileResponse.
     */
    private void doDeleteFile(){

    	mHandler.post(new Runnable(){

			@Override
			public void run() {
				if(mFileListHandler.deleteFile(mSelectFileList)){
					mFileStatus = STATUS_DELTEING;
					mHandler.removeMessages(MSG_START_DLETE_FILE);
					mHandler.sendEmptyMessage(MSG_START_DLETE_FILE);
					mHandler.removeMessages(MSG_DELETE_FILE_FINISH_TIMEOUT);
					// For example, 3 files give max(6000, 20000) = 20000 ms and 12 files give
					// 24000 ms.
					int timeout = Math.max(mSelectFileList.size() * 2000, DELETE_FILE_TIMEOUT);
					mHandler.sendEmptyMessageDelayed(MSG_DELETE_FILE_FINISH_TIMEOUT, timeout);
				}
			}
    	});
    }
    
    private void cleanListSeleted(){
    	int listSize = mFileList.size();
    	for(FileInfo info:mFileList){
    		info.selected = false;
    	}
    }
    
    /**
     * Only tells the adapter; callers clear the selection and set mSelectMode themselves.
     */
    private void setSelectMode(boolean select){
    	mGridViewFileAdapter.setSelectMode(select);
    }
    
    /**
     * Compares counts only: 3 files with 3 selected gives true, and an empty list with nothing
     * selected (0 equals 0) also gives true.
     */
    private boolean isSelectAll(){
    	return mFileList.size() ==mSelectFileList.size();
    }
    
	@Override
	public void onRemoteFileListChange(int ret, List<FileInfo> list) {
		Log.d(TAG, "onRemoteFileListChange() ret=" + ret);
		if(ret == 0){
			mHandler.removeMessages(SCAN_FINISHED);
			Message msg = mHandler.obtainMessage(SCAN_FINISHED, list);
			mHandler.sendMessage(msg);
		}else{
			mHandler.removeMessages(MSG_NOFILE_OR_ERROR);
			mHandler.sendEmptyMessage(MSG_NOFILE_OR_ERROR);
		}
	}

	@Override
	public void onDeleteFileResponse(int ret) {
		Log.d(TAG, "onDeleteFileResponse() ret=" + ret);
		mFileStatus = STATUS_IDLE;
		mHandler.removeMessages(MSG_DELETE_FILE_FINISH_TIMEOUT);
		mHandler.removeMessages(MSG_DELETE_FILE_FINISH);
		Message msg = new Message();
		msg.arg1 = ret;
		msg.what =MSG_DELETE_FILE_FINISH;
		mHandler.sendMessage(msg);
	}	

	@Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
		FileInfo finfo = (FileInfo) mGridViewFileAdapter.getItem(position);
		Log.d(TAG, "onItemClick position="+position);
		if(!mSelectMode){
				if(!finfo.isDirectory){
					if(finfo.downloading){
						cancelDownload(finfo);
					}else{
						openFile(finfo);
					}
				}
		}else{
			boolean wasAllSelected = isSelectAll();
			if(mSelectFileList.contains(finfo)){
				finfo.selected = false;
				mSelectFileList.remove(finfo);
		 		mGridViewFileAdapter.notifyDataSetChanged();
			}else{
				finfo.selected = true;
				mSelectFileList.add(finfo);
				mGridViewFileAdapter.notifyDataSetChanged();
			}
			
			boolean isAllSelected = isSelectAll();
			if(wasAllSelected != isAllSelected){
			   if (Build.VERSION.SDK_INT >= 14) {
			      ((Activity)getContext()).invalidateOptionsMenu();
			   }
			}
		}
	}
	
  /**
   * Toggles select mode; entering it starts a new selection holding only the pressed item.
   * Returning true consumes the long press, so no item click follows it.
   */
  public boolean onItemLongClick(AdapterView<?> parent, View view,
      int position, long id) {
		FileInfo finfo = (FileInfo) mGridViewFileAdapter.getItem(position);
		if(mSelectMode){
			mSelectMode = false;
			mSelectFileList.clear();
			cleanListSeleted();
			setSelectMode(mSelectMode);
			if (Build.VERSION.SDK_INT >= 14) {
				((Activity)getContext()).invalidateOptionsMenu();
			}
		}else{
			mSelectMode = true;
			mSelectFileList.clear();
			cleanListSeleted();
			finfo.selected = true;
			mSelectFileList.add(finfo);
			setSelectMode(mSelectMode);
			if (Build.VERSION.SDK_INT >= 14) {
				((Activity)getContext()).invalidateOptionsMenu();
			}
		}
		return true;
	}
	
    /**
     * In select mode it shows the bar and hides the parent's navi bar, otherwise the reverse;
     * parents of any other type only get the bar change.
     */
    public void setVisibilityBottomBar(boolean selectMode){
    	if(selectMode){
    		mBarView.setVisibility(View.VISIBLE);
    		if(mVPaiMainView instanceof VPaiMainView){
            	VPaiMainView vv = (VPaiMainView)mVPaiMainView;
                vv.setNaviBarVisibility(View.GONE);
            }else if(mVPaiMainView instanceof PanoMainView){
            	PanoMainView vv = (PanoMainView)mVPaiMainView;
                vv.setNaviBarVisibility(View.GONE);
            }
    	}else{
    		mBarView.setVisibility(View.GONE);
    		if(mVPaiMainView instanceof VPaiMainView){
            	VPaiMainView vv = (VPaiMainView)mVPaiMainView;
                vv.setNaviBarVisibility(View.VISIBLE);
            }else if(mVPaiMainView instanceof PanoMainView){
            	PanoMainView vv = (PanoMainView)mVPaiMainView;
                vv.setNaviBarVisibility(View.VISIBLE);
            }
    	}
    }
 
    /**
     * For each task the manager still holds, takes its tracked FileInfo and copies downloading and
     * progress onto each mFileList entry with the same name. It then points the task at the shared
     * listener so its callbacks reach this view.
     */
    public void refreshFileList(){
    	if(mDownloadInfos == null){
    		mDownloadInfos = HttpDownloadManager.instance().getDownloadInfos();
    	}
    	List<DownloadTask> taskLists = HttpDownloadManager.instance().getAllDownloadTask();
    	for(DownloadTask task:taskLists){
    		FileInfo info = mDownloadInfos.get(task);
    		if(info != null && (info == null || info.name != null)){
    			for(FileInfo fileinfo:mFileList){
    				if(fileinfo != null && (fileinfo == null || fileinfo.name != null)){
    					if(info.name.equals(fileinfo.name)){
    						fileinfo.downloading = info.downloading;
    						fileinfo.downloadProgress = info.downloadProgress;
    						task.setListener(mOnDownloadListener);
    						Log.d(TAG,"downloading "+fileinfo.name);
    					}
    				}
    			}
    		}
    	}
    }
    
    /**
     * Matches by name and returns the first hit, or null for a null argument or no match. The
     * listener resolves through it because its stored FileInfo may belong to an older list.
     */
    public FileInfo findInFileList(FileInfo info){
    	FileInfo filter = null;
    	if(info != null){
			for(FileInfo fileinfo:mFileList){
				if(fileinfo.name.equals(info.name)){
					filter = fileinfo;
					break;
				}
			}
    	}
    	return filter;
    }
	
	/**
	 * Supplies the list and carries out deletes: getFileList may return null when no list is
	 * ready, and deleteFile reports whether the request was accepted.
	 */
	public interface RemoteFileList {
		List<FileInfo> getFileList(boolean refresh);
		boolean deleteFile(List<FileInfo> fileList);
	}
	
	/**
	 * Decides the share popup type, the flag passed to SocialShareUtil and the flag put on every
	 * open intent.
	 */
	public void setCloudGallery(boolean type){
		mCloudGallery = type;
	}
	
	/**
	 * Asks for confirmation, then looks the task up by URL only when OK is pressed, so a download
	 * that ended in the meantime is not cancelled.
	 */
	private void cancelDownload(final FileInfo info){
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.download_cancel);
		builder.setMessage(getContext().getString(R.string.download_cancel_msg, info.name));
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DownloadTask old = HttpDownloadManager.instance().getDownloadTask(info.url);
				if(old != null){//取消以前遗留的下载
					HttpDownloadManager.instance().cancelDownload(old);
					FileInfo finfo = mDownloadInfos.get(old);
					if(finfo != null){
						finfo.downloading = false;
						finfo.downloadProgress = 0;
						mGridViewFileAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create();
		builder.show();
		
	}

	/**
	 * Static and kept in one static field, so a single instance serves every RemoteGalleryView;
	 * init binds it to whichever view last installed a list.
	 */
	private static class RemoteOnDownloadListener implements HttpDownloadManager.OnDownloadListener {
		private RemoteGalleryView mThisView;
		private Map<DownloadTask, FileInfo> mDownloadInfos;
		private FileGridListAdapter mListViewFileAdapter;
		private Handler mHandler;
		public RemoteOnDownloadListener(){
			
		}
		
		public void init(Handler handler,Map<DownloadTask, FileInfo> downloadInfos,FileGridListAdapter fileAdapter,RemoteGalleryView thisView){
			mDownloadInfos = downloadInfos;
			mListViewFileAdapter = fileAdapter;
			mHandler = handler;
			mThisView = thisView;
		}

		/**
		 * Each callback posts to the bound handler, so FileInfo fields and the adapter change on
		 * that handler's thread whatever thread calls back. Each one also resolves the task to the
		 * current list entry by name through findInFileList.
		 */
		@Override
		public void onDownloadStart(final DownloadTask task) {
			Log.i(TAG, "onDownloadStart()");
			mHandler.post(new Runnable() {
				public void run() {
					if (mDownloadInfos != null) {
						FileInfo finfo = mDownloadInfos.get(task);
						finfo = mThisView.findInFileList(finfo);
						if (finfo != null) {
							finfo.downloading = true;
							finfo.downloaded = false;
							finfo.downloadProgress = task.getProgress();
							if (mListViewFileAdapter != null){
								mListViewFileAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			});

		}

		@Override
		public void onDownloadEnd(final DownloadTask task,final boolean succeed) {
			Log.i(TAG, "onDownloadEnd:succeed = "+succeed);
			mHandler.post(new Runnable() {
				public void run() {
					if (mDownloadInfos != null) {
						FileInfo finfo = mDownloadInfos.get(task);
						finfo = mThisView.findInFileList(finfo);
						if (finfo != null){
							finfo.downloading = false;
							finfo.downloadProgress = 0;
							finfo.downloaded = succeed;
							if (mListViewFileAdapter != null){
								mListViewFileAdapter.notifyDataSetChanged();
							}
						}

						// After the entry is updated, the finished task is also passed to
						// cancelDownload, and RemoteCameraConnectManager, when an instance exists,
						// refreshes its downloading list.
						HttpDownloadManager.instance().cancelDownload(task);
						if (RemoteCameraConnectManager.instance() != null) {
							RemoteCameraConnectManager.instance().refreshDownloadingFileList();
						}
					}
				}
			});

		}

		@Override
		public void onDownloadProgress(final DownloadTask task,final int progress) {
			mHandler.post(new Runnable() {
				public void run() {
					if (mDownloadInfos != null) {
						FileInfo finfo = mThisView.findInFileList(mDownloadInfos.get(task));
						if (finfo != null) {
							finfo.downloading = true;				
							finfo.downloadProgress = progress;
							Log.i(TAG, "onDownloadProgress:progress = "+progress);
							if (mListViewFileAdapter != null)
								mListViewFileAdapter.notifyDataSetChanged();
						}
					}
				}
			});
		}
	}
    /**
     * Shared by all instances; init binds it to the current view on each SCAN_FINISHED_END.
     */
    private static final RemoteOnDownloadListener mOnDownloadListener = new RemoteOnDownloadListener();
    /**
     * The task-to-FileInfo map from HttpDownloadManager, loaded on demand by SHOW_PROGRESSBAR,
     * downloadFile or refreshFileList.
     */
    private Map<DownloadTask, FileInfo> mDownloadInfos = null;
	private String mCurrentPath = "";
}
