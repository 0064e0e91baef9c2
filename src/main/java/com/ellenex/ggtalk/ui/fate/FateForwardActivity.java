/*
 * Shows a web game in a WebView under a title taken from the Fate passed in the intent, and turns
 * the page's report links into score uploads. Each upload's score is kept in mMapReq under its
 * request sequence id until excute receives the result, which removes it or resends it under a new
 * id. Leaving through the title bar asks for confirmation while uploads are still pending. The
 * intent needs "data", "url" and "source" extras.
 */
package com.ellenex.ggtalk.ui.fate;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Fate;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.ggtalk.view.SimpleAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FateForwardActivity extends BaseActivity implements INotificationListener {

	private WebView		mWebView;

	private Fate		mFate;
	private String		mSource;
	private static final String PRE_REPORT = "ggtalk://game/report?gameid=";
	/**
	 * Keys are sequence ids as decimal strings and values are scores; a non-empty map means
	 * uploads are still outstanding.
	 */
	private HashMap<String, Long> mMapReq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// mFate is dereferenced without a null check in initData and in the URL handler, so the
		// "data" extra is required.
		mFate = getIntent().getParcelableExtra("data");
		String url = getIntent().getStringExtra("url");
		mSource = getIntent().getStringExtra("source");

		setContentView(R.layout.activity_fateforward);

		// findView must run first, since autofit, initData and setListener use the views it
		// assigns, and initData creates mMapReq before the handlers read it.
		findView();
		autofit();
		initData(url);
		setListener();
	}

	private void findView() {
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.fateforward_titlebar);
		mWebView = (WebView) findViewById(R.id.fateforward_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	private void autofit() {
		mAutoFitProxy.autoFitMargin(mWebView, 0, 150, 0, 0);
	}

	private void initData(String url) {
		mMapReq = new HashMap<>();
		mTitleBar.getTitleBar().updateTitleText(mFate.getFateName());
		mWebView.loadUrl(url);

	}

	private void setListener() {
		mTitleBar.getTitleBar().setLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onPositive does nothing and keeps the user on the page while uploads finish;
				// only onNegative leaves.
				if (mMapReq.size() > 0) {
					SimpleAlertDialog simpleAlertDialog = SimpleAlertDialog.build(FateForwardActivity.this,
							getString(R.string.ScoreUploading),
							getString(R.string.WaitForUpload),
							getString(R.string.GiveUpload),
							new SimpleAlertDialog.SimpleAlertListener() {

								@Override
								public void onPositive() {
								}

								@Override
								public void onNegative() {
									finishAnim();
								}
					});
					simpleAlertDialog.show(getSupportFragmentManager(), "SimpleAlertDialog");
				} else
					finishAnim();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first; only when there is none are the per-source
		// exit events logged before default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		else
		{
			if ("Plane".equals(mSource))
				MobclickAgent.onEvent(this, "AirCombat_Exit");

			if ("bear".equals(mSource))
				MobclickAgent.onEvent(this, "BearRun_Exit");
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(PRE_REPORT)) {
				int pl = url.lastIndexOf("=");
				int g1 = url.indexOf("gameid=")+7;
				int g2 = url.lastIndexOf("&");
				String gameid = url.substring(g1,g2);
				if(Long.valueOf(gameid) == mFate.getFateId()) {
					String s = url.substring(pl + 1, url.length());
					long score = Long.valueOf(s);
					// A score of zero is never uploaded or tracked.
					if (score != 0) {
						int seq = mFate.ReqReportGameScore(FateForwardActivity.this, score);
						mMapReq.put("" + seq, score);
					}
				}
				// Returning true keeps the WebView from trying to load the report link itself.
				return true;
			}
			else
				return super.shouldOverrideUrlLoading(view, url);
		}
	};
	@Override
	public int excute(int action, int errorCode, String errorMessage,
			int seqId, long tag, Object data) {
		// 20108: result of a game score report; failed reports are resent
		if(action == 20108) {
			if (errorCode != 0) {
				// The failed request's score is resent under a new sequence id, and the old id is
				// then removed, so only the new request stays pending.
				long score = mMapReq.get("" + seqId);
				int seq = mFate.ReqReportGameScore(this, score);
				mMapReq.put("" + seq, score);
			}
			mMapReq.remove(""+seqId);
		}
		return 0;
	}
}
