/*
 * Activity that only shows the item_voice_detail1 layout, plus a notification listener field and a
 * static context getter.
 */
package com.ellenex.ggtalk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.ellenex.ggtalk.model.INotificationListener;

public class GGTalk extends FragmentActivity {
	/**
	 * Static, so it is shared by every instance; getContext returns whatever it holds.
	 */
	private static Context context = null;

	public static Context getContext() {
		return context;
	}

	private GridView mGridView;
	private SwipeRefreshLayout mSwipe;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.item_voice_detail1);
	}

	
	private INotificationListener mINotificationListener = new INotificationListener() {
		@Override
		public int excute(int notificationId, int error, String errorMsg, int seq,long resultId, Object ptr) {
			
			 // Only notification 10002 is handled: error 0 shows a fixed success text, 21 the
			 // PSWError string, -3500 TimeOutTips and 2 ServerBusy; other errors show nothing. The
			 // listener returns 0 in every case.
			 if(notificationId==10002){
				if(error==0){
					Toast.makeText(GGTalk.this, "登录成功", Toast.LENGTH_SHORT).show();
				}else if(error==21){
					Toast.makeText(GGTalk.this, getString(R.string.PSWError), Toast.LENGTH_SHORT).show();
				}else if(error==-3500){
					Toast.makeText(GGTalk.this, getString(R.string.TimeOutTips), Toast.LENGTH_SHORT).show();
				}else if(error==2){
					Toast.makeText(GGTalk.this, getString(R.string.ServerBusy), Toast.LENGTH_SHORT).show();
				}
			}
			return 0;
		}
	};
}
