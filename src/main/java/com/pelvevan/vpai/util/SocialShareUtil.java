/*
 * Sends gallery media and links to Facebook, to the app's own send and edit screens, and to other
 * apps through Android send intents. A list of FileInfo entries is first classified by
 * getMediaListType as all photos, all videos or neither, and each entry is turned into a Uri. That
 * Uri list then becomes either Facebook share content or an Intent. The Facebook media methods
 * first check that the Facebook app is installed. They then try a ShareDialog, fall back to
 * ShareApi when the token holds publish_actions, and otherwise report through
 * MyFacebookShareCallback on the UI thread. The only shared state is the lazily created singleton.
 */
package com.pelvevan.vpai.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.pelvevan.common.util.FileMediaType;
import com.pelvevan.vpai.R;
import com.pelvevan.vpai.cloud.CloudConfig;
import com.pelvevan.vpai.gallery.EditVideoActivity;
import com.pelvevan.vpai.gallery.FileInfo;
import com.pelvevan.vpai.gallery.SendPhotoActivity;
import com.pelvevan.vpai.gallery.SendVideoActivity;
import com.pelvevan.vpailib.vpaiinterface.YouTubeApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * @Title: SocialShareUtil.java
 * @Package com.pelvevan.vpai.util
 */
public class SocialShareUtil {
	private final static String TAG = "VPAI_SocialShareUtil";

	/**
	 * The single instance returned by instance(); the class holds no other per-call state, so one
	 * object serves every caller.
	 */
	private static SocialShareUtil mInstance = null;

	/**
	 * Intent extra key whose value is one of the SHARE_2_* codes; share2VPaiCloud sets it only on
	 * its video path, to SHARE_2_WEIXIN or SHARE_2_VPAICLOUD.
	 */
	public final static String SHARE_TYPE = "share_type";
	public final static int SHARE_2_UNKNOWN = 0;
	public final static int SHARE_2_FACEBOOK = 1;
	public final static int SHARE_2_YOUTUBE = 2;
	public final static int SHARE_2_VPAICLOUD = 3;
	public final static int SHARE_2_OTHERS = 4;
	public final static int SHARE_2_WEIXIN = 5;

	private SocialShareUtil() {}

	/**
	 * Creates the object on the first call and returns that same object on every later call.
	 */
	public static SocialShareUtil instance() {
		if (mInstance == null) {
			mInstance = new SocialShareUtil();
		}
		return mInstance;
	}

	/**
	 * Uses the static canShow checks, which test content classes rather than a particular content
	 * object, and returns true only if both video and photo dialogs are available.
	 */
	public boolean canFacebookShowDialog() {
		return ShareDialog.canShow(ShareVideoContent.class)
			&& ShareDialog.canShow(SharePhotoContent.class);
	}

	/**
	 * The current token is null when no Facebook login exists, so this is false then. The ShareApi
	 * fallback in the share methods runs only when this returns true.
	 */
	public boolean hasFacebookPublishPermission() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		if (accessToken != null
			&& accessToken.getPermissions().contains("publish_actions")) {
			return true;
		} else {
			return false;
		}
	}

	//whether the facebook app is installed.
	private boolean isFacebookInstalled(Activity activity) {
		boolean installed = false;

		PackageManager pm = activity.getPackageManager();

		// getPackageInfo throws NameNotFoundException when the package is absent, so reaching the
		// catch is how "not installed" is detected.
		try {
			pm.getPackageInfo("com.facebook.katana",
				PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Starts a Facebook login asking for publish_actions; this method registers no callback, so
	 * the outcome goes to whatever is registered with LoginManager.
	 */
	public void requestFacebookPublishPermission(final Activity thiz) {
		LoginManager.getInstance().logInWithPublishPermissions(
			thiz,
			Arrays.asList("publish_actions"));

	}

	/**
	 * <p>Title: sharePhoto2Facebook</p>
	 * <p>Description: share an image to facebook.</p>
	 * 
	 * @param activity
	 * @param uri
	 * @param callbackManager
	 * @param callback
	 * @param myCb
	 */
	public void sharePhoto2Facebook(final Activity activity, Uri uri,
		CallbackManager callbackManager,
		FacebookCallback<Sharer.Result> callback,
		final MyFacebookShareCallback myCb) {
		// The install check runs before any content is built. The toast is posted with
		// runOnUiThread so this method can also be called from a non-UI thread.
		if (!isFacebookInstalled(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,
						activity.getString(R.string.not_install_facebook),
						Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		// The photo is referenced by the given Uri, so it is not loaded here; the Facebook SDK
		// resolves it when sharing.
		SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(uri)
			.build();

		SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(
			sharePhoto).build();

		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, callback);

		// Only logs the per-content check; the decision below uses the class-level canShow
		// instead.
		Log.d(TAG,
			"shareDialog.canShow(SharePhotoContent)="
					+ shareDialog.canShow(content));

		// Order of preference: dialog, then direct ShareApi posting when publish permission
		// exists, else myCb, which must then be non-null. Results from the dialog or ShareApi
		// reach callback; the dialog's arrive through callbackManager.
		if (ShareDialog.canShow(SharePhotoContent.class)) {
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		} else {
			//share directly.
			if (hasFacebookPublishPermission()) {
				ShareApi.share(content, callback);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myCb.onNeedPublishPermission();
					}
				});
			}

		}
	}

	/**
	 * <p>Title: shareMultiplyPhoto2Facebook</p>
	 * <p>Description: simply limit max photo list size with 6.</p>
	 * 
	 * @param activity
	 * @param listUri
	 * @param callbackManager
	 * @param callback
	 * @param myCb
	 */
	public void shareMultiplyPhoto2Facebook(final Activity activity,
		List<Uri> listUri, CallbackManager callbackManager,
		FacebookCallback<Sharer.Result> callback,
		final MyFacebookShareCallback myCb) {

		// Returns silently, with no toast or callback, for a null activity or a null, empty or
		// oversized list. For example, seven Uris cause nothing to happen, while six are shared.
		if (activity == null || listUri == null || listUri.size() == 0
			|| listUri.size() > 6) {
			return;
		}

		if (!isFacebookInstalled(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,
						activity.getString(R.string.not_install_facebook),
						Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		// One SharePhoto per Uri, in list order, all added to a single SharePhotoContent.
		List<SharePhoto> listSharePhoto = new ArrayList<SharePhoto>();
		for (Uri uri : listUri) {
			SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(uri)
				.build();
			listSharePhoto.add(sharePhoto);
		}

		SharePhotoContent content = new SharePhotoContent.Builder().addPhotos(
			listSharePhoto).build();

		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, callback);

		Log.d(TAG,
			"shareDialog.canShow(SharePhotoContent)="
					+ shareDialog.canShow(content));

		if (ShareDialog.canShow(SharePhotoContent.class)) {
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		} else {
			//share directly.
			if (hasFacebookPublishPermission()) {
				ShareApi.share(content, callback);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myCb.onNeedPublishPermission();
					}
				});
			}

		}
	}

	/**
	 * Convenience overload that wraps a local path in a file Uri. localePath must be non-null,
	 * since new File(null) throws NullPointerException.
	 */
	public void shareVideo2Facebook(final Activity activity, String localePath,
		CallbackManager callbackManager,
		FacebookCallback<Sharer.Result> callback,
		MyFacebookShareCallback myCb) {
		File videoFile = new File(localePath);
		shareVideo2Facebook(activity, Uri.fromFile(videoFile),
			callbackManager, callback, myCb);
	}

	/**
	 * Share a video to facebook
	 * @param activity
	 * @param uri
	 * @param callbackManager
	 * @param callback
	 * @param myCb: a custom callback interface.
	 */
	public void shareVideo2Facebook(final Activity activity, Uri uri,
		CallbackManager callbackManager,
		FacebookCallback<Sharer.Result> callback,
		final MyFacebookShareCallback myCb) {
		if (!isFacebookInstalled(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity,
						activity.getString(R.string.not_install_facebook),
						Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}

		// setLocalUrl marks the video as a file on the device that the SDK uploads, unlike the
		// image Url used for photos.
		ShareVideo shareVideo = new ShareVideo.Builder().setLocalUrl(uri)
			.build();

		ShareVideoContent content = new ShareVideoContent.Builder().setVideo(
			shareVideo).build();

		ShareDialog shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, callback);

		Log.d(TAG, "shareDialog.canShow(content)=" + shareDialog.canShow(content));

		// Same fallback chain as for photos: dialog, ShareApi with publish permission, otherwise
		// myCb on the UI thread.
		if (ShareDialog.canShow(ShareVideoContent.class)) {
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		} else {
			if (hasFacebookPublishPermission()) {
				ShareApi.share(content, callback);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						myCb.onNeedPublishPermission();
					}
				});
			}
		}

	}

	/**
	 * <p>Title: getMediaListType</p>
	 * <p>Description: judge the media file list's type.</p>
	 * 
	 * @param list
	 * @return //0:unknown type., 1:all files are photo file type., 2:all files are video media type.
	 */
	public int getMediaListType(List<FileInfo> list) {
		// Returns 0 for a null or empty list, or one mixing photos and videos; 1 when all counted
		// entries are photos; 2 when all are videos.
		int result = 0;//unknown type.

		if (list == null || list.size() == 0) {
			return result;
		}

		int photoCnt = 0;
		int videoCnt = 0;

		for (FileInfo info : list) {
			// Entries whose fileType is neither 1 nor 2 are skipped. They do not stop a list from
			// counting as pure photo or pure video.
			if (info.fileType == 1) {
				photoCnt++;
			} else if (info.fileType == 2) {
				videoCnt++;
			}

		}

		// For example, fileTypes [1, 1, 3] give photoCnt 2 and videoCnt 0, so the result is 1; [1,
		// 2] give one of each, so the result stays 0.
		if ((photoCnt == 0) && (videoCnt >= 1)) {
			result = 2; //video list.
		} else if ((videoCnt == 0) && (photoCnt >= 1)) {
			result = 1;//photo list.
		}

		return result;
	}

	/**
	 * <p>Title: share2Facebook</p>
	 * 
	 * @param activity
	 * @param listFile
	 * @param callbackManager
	 * @param callback
	 * @param myCb
	 */
	public void share2Facebook(Activity activity, List<FileInfo> listFile,
		CallbackManager callbackManager,
		FacebookCallback<Sharer.Result> callback,
		MyFacebookShareCallback myCb) {
		if (listFile == null || listFile.size() == 0) {
			return;
		}

		//check media type.
		int mediaType = getMediaListType(listFile);

		// Every entry becomes a local file Uri from getFullPath. An all-photo list is handed to
		// shareMultiplyPhoto2Facebook, which drops lists longer than six.
		List<Uri> listUri = new ArrayList<>();
		for (FileInfo info : listFile) {
			File file = new File(info.getFullPath());
			Uri uri = Uri.fromFile(file);
			listUri.add(uri);
		}

		if (mediaType == 2) {
			//video list.
		} else if (mediaType == 1) {
			//photo list.
			shareMultiplyPhoto2Facebook(activity, listUri, callbackManager,
				callback, myCb);
		} else {
			//unknown types.
		}

	}

	/**
	 * Opens the app's own send or edit screen. shareonly selects a send-only flow, and
	 * shart2Weixin is passed on as either a SHARE_TYPE code (videos) or a boolean extra (photos).
	 */
	public void share2VPaiCloud(Activity activity, List<FileInfo> listFile,
		boolean shareonly, boolean shart2Weixin) {
		//check media type.
		int mediaType = getMediaListType(listFile);

		ArrayList<Uri> listUri = new ArrayList<Uri>();
		for (FileInfo info : listFile) {
			Log.v(TAG, "share2VPaiCloud " + info.name + ", url " + info.url);
			Uri uri = null;
			// A non-null url wins over the local path, so remote entries are passed as parsed URLs
			// while local ones become file Uris.
			if (info.url != null) {
				uri = Uri.parse(info.url);
			} else {
				File file = new File(info.getFullPath());
				uri = Uri.fromFile(file);
			}

			listUri.add(uri);
		}

		Intent intent = new Intent();
		// For videos, only the first Uri and file name are used. Share-only goes to
		// SendVideoActivity with the Uri also set as data; otherwise EditVideoActivity opens with
		// the Uri only in EXTRA_STREAM.
		if (mediaType == 2) {
			intent.setType(FileMediaType.getOpenMIMEType(2));
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, listUri.get(0));

			if (shart2Weixin) {
				intent.putExtra(SHARE_TYPE, SHARE_2_WEIXIN);
			} else {
				intent.putExtra(SHARE_TYPE, SHARE_2_VPAICLOUD);
			}

			if (shareonly) {
				intent.setData(listUri.get(0));
				String fileName = listFile.get(0).name;
				intent.putExtra(
					"share_file_name_key",
					fileName);
				intent.putExtra("share_only_key", shareonly);
				intent.setClass(activity, SendVideoActivity.class);
			} else {
				//start video edit activity.
				intent.setClass(activity, EditVideoActivity.class);
			}

		} else if (mediaType == 1) {
			// For photos, SendPhotoActivity receives the flags as boolean extras, and the single
			// or multiple form of EXTRA_STREAM depends on the count.
			intent.setClass(activity, SendPhotoActivity.class);
			intent.setType(FileMediaType.getOpenMIMEType(1));
			intent.putExtra("share_only_key", shareonly);
			intent.putExtra("share_weixin_key", shart2Weixin);

			// A single Uri uses ACTION_SEND with one Parcelable in EXTRA_STREAM. Two or more use
			// ACTION_SEND_MULTIPLE with an ArrayList, so the receiver must read the extra in the
			// form matching the action.
			if (listUri.size() == 1) {
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, listUri.get(0));
			} else {
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					listUri);
			}
		}

		//start activity to vpai cloud.
		try {
			// Any failure to start the activity is only printed; the user gets no message.
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>Title: share2Youtube</p>
	 * 
	 * @param activity
	 * @param listFile
	 * @return
	 */
	public boolean share2Youtube(Activity activity, List<FileInfo> listFile) {
		// Only starts the YouTube login through YouTubeApi and returns true; no media is sent
		// here.
		YouTubeApi.loginYouTube(activity);
		return true;
	}

	/**
	 * <p>Title: share2Others</p>
	 * 
	 * @param activity
	 * @param listFile
	 */
	public void share2Others(Activity activity, List<FileInfo> listFile) {
		//check media type.
		int mediaType = getMediaListType(listFile);

		// Unlike share2VPaiCloud, this method always uses local file Uris and ignores
		// FileInfo.url.
		ArrayList<Uri> listUri = new ArrayList<Uri>();
		for (FileInfo info : listFile) {
			File file = new File(info.getFullPath());
			Uri uri = Uri.fromFile(file);
			listUri.add(uri);
		}

		Intent intent = new Intent();
		// Same classification as share2VPaiCloud: a video list sends only its first file, and a
		// photo list uses the single or multiple send action by count.
		if (mediaType == 2) {
			//video list.
			intent.setType(FileMediaType.getOpenMIMEType(2));
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_STREAM, listUri.get(0));
		} else if (mediaType == 1) {
			//photo list.
			intent.setType(FileMediaType.getOpenMIMEType(1));
			if (listUri.size() == 1) {
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, listUri.get(0));
			} else {
				intent.setAction(Intent.ACTION_SEND_MULTIPLE);
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,
					listUri);
			}
		}

		try {
			// createChooser makes the system show an app picker titled with others_share_tips,
			// even if a default handler exists.
			activity.startActivity(Intent.createChooser(intent,
				activity.getString(R.string.others_share_tips)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * <p>Title: shareLink2Others</p>
	 * 
	 * @param activity
	 * @param listFile
	 */
	public void shareLink2Others(Activity activity, List<FileInfo> listFile) {
		// Without a cloud login this returns without any message, because the shared URLs need the
		// current user id.
		if (CloudConfig.curUser().isCloudLogin() == false)
			return;

		String shareUrls = "";
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		for (FileInfo info : listFile) {
			// Each URL is built from the user id and file name and prefixed with a space. For
			// example, files A and B produce " urlA urlB" as one text extra.
			String url = OSSManager.getSharedUrl(
				CloudConfig.curUser().userid,
				info.name);
			shareUrls = shareUrls + " " + url;
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrls);
		shareIntent.setType("text/plain");

		try {
			activity.startActivity(Intent.createChooser(shareIntent,
				activity.getString(R.string.share_to)));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Share a link message to others.
	 * @param activity
	 * @param msg
	 */
	public void shareLink2Others(Activity activity, String msg) {
		// Sends msg as plain text through a chooser titled share_to.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		shareIntent.setType("text/plain");

		try {
			activity.startActivity(Intent.createChooser(shareIntent,
				activity.getString(R.string.share_to)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Share a file of any type to others.
	 * @param activity
	 * @param localeUri
	 */
	public void shareFile2Others(Activity activity, Uri localeUri) {
		// No MIME type is set here, so the intent carries only the stream Uri.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, localeUri);

		try {
			activity.startActivity(Intent.createChooser(shareIntent,
				activity.getString(R.string.share_to)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one Uri with the photo MIME type from FileMediaType.getOpenMIMEType(1) through a
	 * chooser.
	 */
	public void sharePhoto2Others(Activity activity, Uri localeUri) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType(FileMediaType.getOpenMIMEType(1));
		shareIntent.putExtra(Intent.EXTRA_STREAM, localeUri);

		try {
			activity.startActivity(Intent.createChooser(shareIntent,
				activity.getString(R.string.share_to)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one Uri with the video MIME type from FileMediaType.getOpenMIMEType(2) through a
	 * chooser.
	 */
	public void shareVideo2Others(Activity activity, Uri localeUri) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType(FileMediaType.getOpenMIMEType(2));
		shareIntent.putExtra(Intent.EXTRA_STREAM, localeUri);

		try {
			activity.startActivity(Intent.createChooser(shareIntent,
				activity.getString(R.string.share_to)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Share the files, or their cloud links when they come from the cloud gallery.
	 * @param activity
	 * @param listFile
	 * @param cloudGallery
	 */
	public void share2Others(Activity activity, List<FileInfo> listFile,
		boolean cloudGallery) {
		//cloud gallery files are shared as links from the server.
		if (cloudGallery) {
			// Cloud gallery entries become text links built from the user id and file names; other
			// entries are sent as local files.
			shareLink2Others(activity, listFile);
		} else {
			share2Others(activity, listFile);
		}

	}

	/**
	 * The link defaults to fileInfo.url and is replaced by the OSS shared URL only for a cloud
	 * gallery file with a logged-in user. The same URL also serves as the preview image, the name
	 * becomes the title, and the description is a single space.
	 */
	public void shareLink2Facebook(final Activity activity, FileInfo fileInfo,
		boolean cloudGallery) {
		String contentURL = fileInfo.url;
		if (cloudGallery && CloudConfig.curUser().isCloudLogin()) {
			contentURL = OSSManager.getSharedUrl(
				CloudConfig.curUser().userid,
				fileInfo.name);
		}

		String contentTitle = fileInfo.name;
		String imageURLString = contentURL;

		shareLink2Facebook(
			activity,
			contentURL,
			contentTitle,
			imageURLString,
			" ");
	}

	/**
	 * Each string is parsed into a Uri for the link content, which is shown with the static
	 * ShareDialog.show. No callback is registered and no install check runs, so the share result
	 * is not reported back here.
	 */
	public void shareLink2Facebook(final Activity activity, String contentURL,
		String contentTitle, String imageURLString, String contentDescription) {

		ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(contentURL))
			.setContentTitle(contentTitle)
			.setImageUrl(Uri.parse(imageURLString))
			.setContentDescription(contentDescription)
			.build();
		ShareDialog.show(activity, content);
	}

	/**
	 * Called on the UI thread when neither the share dialog nor publish permission is available;
	 * requestFacebookPublishPermission is the method here that asks for that permission.
	 */
	public interface MyFacebookShareCallback {
		public void onNeedPublishPermission();
	}

}
