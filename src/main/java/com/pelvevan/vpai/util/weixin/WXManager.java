package com.pelvevan.vpai.util.weixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelvevan.vpai.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * The app's one WeChat API handle (WeChat open SDK), registered with the app id R.string.wechat_app_id.
 * init(Context) makes it; the cloud page's WXLoginHepler does so, and the start-up may too.
 */
public class WXManager {
	private static final String TAG = "WXManager";
	private static final WXManager sIns = new WXManager();
	private IWXAPI mApi;

	public static WXManager getInstance() {
		return sIns;
	}

	public static synchronized void init(Context context) {
		if (sIns.mApi == null) {
			String appId = context.getString(R.string.wechat_app_id);
			sIns.mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
			sIns.mApi.registerApp(appId);
		}
	}

	IWXAPI getApi() {
		return mApi;
	}

	/**
	 * Sends a web page link to a WeChat chat or, with timeline, to the Moments timeline. The thumb
	 * goes as JPEG bytes; with recycleThumb the bitmap is recycled once it is converted.
	 * Returns false when WeChat did not take the request.
	 */
	public boolean shareWebPage(boolean timeline, String url, String title, String description, Bitmap thumb,
			boolean recycleThumb) {
		if (mApi == null) {
			Log.w(TAG, "WeChat is not initialised");
			return false;
		}
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = description;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
			msg.thumbData = out.toByteArray();
			if (recycleThumb) {
				thumb.recycle();
			}
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		return mApi.sendReq(req);
	}
}
