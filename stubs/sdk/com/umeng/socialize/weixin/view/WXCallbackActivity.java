package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the Umeng social SDK's WeChat callback screen (not served): WeChat hands its
 * response to onResp, and the screen closes once it is handled.
 */
public class WXCallbackActivity extends Activity {
	/**
	 * Drops the response, unlike the Umeng SDK, which hands it on before closing.
	 */
	public void onResp(BaseResp resp) {
		finish();
	}
}
