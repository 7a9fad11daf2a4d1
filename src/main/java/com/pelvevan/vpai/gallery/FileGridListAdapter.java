/*
 * Binds a list of FileInfo records to cells of a grid with date headers that stay pinned while
 * scrolling. Each cell shows a thumbnail, a video type icon, download state, a date, a size and,
 * in select mode, a check box. Remote lists load thumbnails from URLs through the network Picasso
 * instance. Local lists load from file paths, except items of fileType 2, which take a bitmap from
 * ThumbnailCacheManager; onThumbnailCacheDone then refreshes the grid when a pending bitmap is
 * ready. setSelectMode and setCurrentPosition change display state and rebind every visible cell.
 */
package com.pelvevan.vpai.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sytalia.ezmediautils.EZVideoThumbnailGenrator;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.pelvevan.common.ThumbnailCacheManager;
import com.pelvevan.common.util.FileMediaType;
import com.pelvevan.common.util.RoundImageView;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.util.VPaiPicasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FileGridListAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter , ThumbnailCacheManager.ThumbnailCacheListener{

	private static final String TAG = "Vpai_FileGridListAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Day-only pattern for the headers; the cell's fallback date builds its own formatter.
	 */
	private SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd");
	private List<FileInfo> mFileInfos = null;
	private boolean mSelectMode=false;
	public static final int UNSELECT=0;
	public static final int COLOR_UNSELECT=0xffffffff;
	public static final int COLOR_SELECTED=0xffc71585;
	/**
	 * -1 means no current item; setSelectMode resets it to -1.
	 */
	private int mCurrentPosition = -1;
	private boolean mRemote;
	private int mGridItemHeight;
	
	public FileGridListAdapter(Context context, List<FileInfo> fileInfos,boolean remote) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mFileInfos = fileInfos;
		mRemote=remote;
		// The context must be an Activity, since cell height comes from its display: a third of
		// the screen width plus 20dp, e.g. 1080px at density 3 gives 360+60=420px.
		int screenWidth=((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
		mGridItemHeight = (screenWidth/3+dip2px(20));
	}
	
	public void setSelectMode(boolean mode){
		mSelectMode = mode;
		mCurrentPosition = -1;
		notifyDataSetChanged();
	}
	
	//设置选中
	public void setCurrentPosition(int position){
		mCurrentPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mFileInfos == null ? 0 : mFileInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mFileInfos == null ? null : mFileInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Every property below is set on each bind, because convertView may be a recycled cell
		// still showing another item's state.
		FileInfo finfo = mFileInfos.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, mGridItemHeight));
			viewHolder = new ViewHolder();
			viewHolder.container = convertView.findViewById(R.id.item_container);
			viewHolder.date_text = (TextView) convertView
					.findViewById(R.id.item_date);
			viewHolder.size_text = (TextView) convertView
					.findViewById(R.id.item_size);
			viewHolder.progress_text = (TextView) convertView
					.findViewById(R.id.download_progress);
			viewHolder.thumbImageView = (RoundImageView) convertView
					.findViewById(R.id.item_img);
			viewHolder.videoTypeView = (ImageView) convertView
					.findViewById(R.id.item_type);
			viewHolder.checkbox = (CheckBox) convertView
					.findViewById(R.id.select_box);
			viewHolder.f_progressbar=(SquareProgressBar)convertView.findViewById(R.id.download_progressbar);
			convertView.setTag(viewHolder);
			Log.d(TAG, "getView()->convertView == null  position="+position);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.container.setBackgroundResource(R.drawable.press_selector);
		
		if(mRemote){
			
			// Without a thumbnail URL, the file's own URL is loaded and scaled down.
			String thumnailUrl = finfo.thunbnailUrl;
			if(thumnailUrl==null){
				thumnailUrl=finfo.url;
			}
			
			Log.d(TAG," thunbnailUrl="+thumnailUrl);
			VPaiPicasso
					.networkPicasso(mContext)
					.load(thumnailUrl)
					.resize(320, 320)
					.centerCrop() // 会把视频也Crop掉
					.placeholder(R.drawable.download_loading)
					.error(R.drawable.download_loading).into(viewHolder.thumbImageView);
			
		}else{
			if(finfo.fileType==2){
				String fullPath=finfo.getFullPath();
				
				String url = fullPath;
				
				Bitmap bitmap=null;
				
				// Names with this suffix get a thumbnail generated directly on this call,
				// bypassing the cache; other files ask the cache, which can return null now and
				// report later through onThumbnailCacheDone.
				if(url.endsWith("27K.mp4")){
					bitmap=EZVideoThumbnailGenrator.genrateThumbnailImage(url, 3, 640, 360);
				}else{
					bitmap=ThumbnailCacheManager.instance().getThumbnail(fullPath,url,3);
				}
				
				// On null the view keeps whatever image it had until the cache callback triggers a
				// rebind.
				if(bitmap!=null){
					viewHolder.thumbImageView.setImageBitmap(bitmap);
				}
			}else{
				String localThumbPath = "file://"+finfo.getFullPath();
				VPaiPicasso.localPicasso(mContext)
						.load(localThumbPath)
						.resize(320, 320) // 会把视频也Crop掉
						.centerCrop().into(viewHolder.thumbImageView);
			}
		}
		
		if (FileMediaType.getMediaType(finfo.name) == 2) {
			viewHolder.videoTypeView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.videoTypeView.setVisibility(View.GONE);
		}
		
		// While downloading, progress 0 shows the waiting text instead of 0%; finished downloads
		// hide the bar but keep a completion label.
		if(finfo.downloading){
			viewHolder.f_progressbar.setVisibility(View.VISIBLE);
			viewHolder.f_progressbar.setProgress(finfo.downloadProgress);
			viewHolder.progress_text.setVisibility(View.VISIBLE);
			if(finfo.downloadProgress==0){
				viewHolder.progress_text.setText(R.string.wait_for_download);
			}else{
				viewHolder.progress_text.setText(finfo.downloadProgress + "%");
			}
		}else{
			if(finfo.downloaded){
				viewHolder.f_progressbar.setVisibility(View.INVISIBLE);
				viewHolder.progress_text.setVisibility(View.VISIBLE);
				viewHolder.progress_text.setText(R.string.download_completed);
			}else{
				viewHolder.progress_text.setVisibility(View.INVISIBLE);
				viewHolder.f_progressbar.setVisibility(View.INVISIBLE);
				viewHolder.progress_text.setText("");
			}
		}

		// When the name yields no time, fall back to the modify time, showing only the time of day
		// because the header already shows the day.
		String date = Util.name2TimeString(finfo.name);
		if(date == null)
		{
			long time = finfo.modifytime;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.applyPattern("HH:mm:ss");
			date = sdf.format(new Date(time));
		}
		
		viewHolder.date_text.setText(date);
		
		// The size string is computed once from lsize and stored back on the FileInfo, so later
		// binds reuse it.
		if (finfo.size == null || (finfo.size!=null&&finfo.size.isEmpty())) {
			finfo.size = Util.fileSizeMsg(finfo.lsize);
		}
		viewHolder.size_text.setText(finfo.size);
		
		// Reset to default colors for every cell except the current one; in select mode the block
		// below recolors by selection state regardless of position.
		if(mCurrentPosition!=position){
			viewHolder.size_text.setTextColor(0xffa3a3a3);
			viewHolder.date_text.setTextColor(0xffffffff);
		}
		
		if(mSelectMode){
			viewHolder.checkbox.setVisibility(View.VISIBLE);
			viewHolder.checkbox.setChecked(finfo.selected);
			if(finfo.selected){
				viewHolder.size_text.setTextColor(0xff907b4f);
				viewHolder.date_text.setTextColor(0xff907b4f);
			}else{
				viewHolder.size_text.setTextColor(0xffa3a3a3);
				viewHolder.date_text.setTextColor(0xffffffff);
			}
				
		}else{
			viewHolder.checkbox.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	private int dip2px(float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * In remote lists, a result of type 1 or 2 refreshes the grid. In local lists only type 3
	 * does, the type requested in getView, and only when the path belongs to a listed file, so
	 * unrelated cache work causes no rebind.
	 */
	@Override
	public void onThumbnailCacheDone(String fullpath,String url, int type, Bitmap bitmap) {
		if(mRemote){
			if((type==1||type==2)){
				Log.d(TAG, "onThumbnailCacheDone()->notifyDataSetChanged()  mRemote bitmap has changed ");
				notifyDataSetChanged();
			}
		}else{
			if(type==3){
				for(FileInfo finfo:mFileInfos){
					if(fullpath.equals(finfo.getFullPath())){
						Log.d(TAG, "onThumbnailCacheDone() new bitmap="+fullpath);
						notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Items with equal header ids are grouped under one header.
	 */
	@Override
	public long getHeaderId(int position) {
		FileInfo finfo = mFileInfos.get(position);
		return finfo.getHeaderId();
	}

	private class HeaderViewHolder {
		TextView mTitleview;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder headerViewHolder = null;
		FileInfo finfo = mFileInfos.get(position);

		if (convertView == null) {
			Log.d(TAG, "getHeaderView() convertView == null position = "+position);
			convertView = mInflater.inflate(R.layout.list_header, null);
			headerViewHolder = new HeaderViewHolder();
			headerViewHolder.mTitleview = (TextView) convertView
					.findViewById(R.id.title_date);
			convertView.setTag(headerViewHolder);
		} else {
			headerViewHolder = (HeaderViewHolder) convertView.getTag();
		}

		// The header text comes from the item at this position, formatted as a day by mSdf.
		Date date = new Date(finfo.modifytime);
		headerViewHolder.mTitleview.setText(mSdf.format(date));

		return convertView;
	}

	/**
	 * Keeps a cell's child views in its tag so that recycled cells skip findViewById.
	 */
	private class ViewHolder {
		TextView date_text;
		TextView size_text;
		TextView progress_text;
		RoundImageView thumbImageView;
		ImageView videoTypeView;
		CheckBox checkbox;
		View container;
		SquareProgressBar f_progressbar;
	}

	
}
