package com.pelvevan.vpai.gallery;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelvevan.vpai.R;

/**
 * The share targets (Facebook, YouTube, WeChat, the cloud, other apps). Each button hands its
 * click to the listener given here; the caller tells the targets apart by the button id and
 * dismisses the window when done.
 */
public class SharePopupWindow extends PopupWindow {

	/**
	 * Item sets for showShareItem. Callers also pass 2 (a camera or local photo) and 6 (a photo
	 * of the cloud gallery); YOUTUBE is the local gallery, whose videos may go to YouTube.
	 */
	public static class ShareItem {
		public static final int YOUTUBE = 1;
	}

	private View mYoutubeView;

	public SharePopupWindow(Activity activity, View.OnClickListener listener) {
		super(activity);
		View content = LayoutInflater.from(activity).inflate(R.layout.share_popup_window, null);
		int[] ids = { R.id.share_to_facebook, R.id.share_to_youtube, R.id.share_to_weixin,
				R.id.share_to_vpaicloud, R.id.share_to_others };
		for (int id : ids) {
			// Every id must exist in share_popup_window; otherwise findViewById returns null and
			// this line throws.
			content.findViewById(id).setOnClickListener(listener);
		}
		mYoutubeView = content.findViewById(R.id.share_to_youtube);
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// With a background drawable set, focusable plus outside-touchable lets a tap outside or
		// the back key dismiss the window.
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xe0202020));
	}

	/**
	 * Picks the buttons for what is shared: YouTube takes only a video of the local gallery
	 * (the other item sets and every photo handle no YouTube click); the other targets always show.
	 * Until it is called all targets show, as VideoActivity (a local video) uses the window.
	 */
	public void showShareItem(int type, boolean isVideo) {
		// GONE rather than INVISIBLE, so the other targets close up the gap.
		mYoutubeView.setVisibility(type == ShareItem.YOUTUBE && isVideo ? View.VISIBLE : View.GONE);
	}
}
