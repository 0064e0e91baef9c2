/*
 * Receives the WeChat SDK response after the Umeng callback has handled it, and shows a short
 * share-finished toast when errCode is 0.
 */
package com.ellenex.ggtalk.wxapi;

import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

	@Override
	public void onResp(BaseResp resp) {
		super.onResp(resp);
		if(resp.errCode == 0) {
			Toast.makeText(this, getString(R.string.shareEdit_post_finish), Toast.LENGTH_SHORT).show();
		}
	}

	
}
