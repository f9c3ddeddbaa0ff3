// Stand-in for the WeChat SDK: no WeChat app; handleIntent reads a sign-in response from the intent's extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {
	public static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";
	public static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
	public static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// an intent without a response is not from WeChat
				if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, 0);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				resp.state = intent.getStringExtra(EXTRA_STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
