package com.pelvevan.vpai.util.weixin;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Starts a WeChat sign-in (an authorisation request to the WeChat app, WeChat open SDK). When
 * WeChat is not installed or does not take the request, the listener hears onWXLoginError with
 * the SDK's error code.
 */
public class WXLoginHepler {
	public interface WXLoginListener {
		void onWXLoginError(int errno);

		void onWXLoginSuccess();
	}

	private final WXLoginListener mListener;

	public WXLoginHepler(Context context, WXLoginListener listener) {
		mListener = listener;
		WXManager.init(context);
	}

	public void loginWX() {
		IWXAPI api = WXManager.getInstance().getApi();
		if (!api.isWXAppInstalled()) {
			mListener.onWXLoginError(BaseResp.ErrCode.ERR_UNSUPPORT);
			return;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "vpai_login";
		if (!api.sendReq(req)) {
			mListener.onWXLoginError(BaseResp.ErrCode.ERR_SENT_FAILED);
		}
	}
}
