/*
 * Handles broadcasts from the ixintui push library for three actions: incoming message, command
 * result and notification click. Messages and clicks are only logged. For a command result, the
 * outcome is logged and the ADDITION extra, when it is non-empty, is taken as the device token.
 * The token is stored in AppInfo and, if a user is logged in, sent to the server through the
 * account's reqDeviceToken, with a listener that ignores the reply.
 */
package com.ellenex.ggtalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ellenex.ggtalk.model.AppInfo;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.util.Utils;

public class IXinTuiPushReciver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("com.ixintui.action.MESSAGE"))
		{
			String msg = intent.getStringExtra("com.ixintui.MESSAGE");
			String addition = intent.getStringExtra("com.ixintui.ADDITION");
			Log.e("test", "message received, msg is: " + msg + "extra: " + addition);
		}
		else if (action.equals("com.ixintui.action.RESULT"))
		{
			String command = intent.getStringExtra("com.ixintui.COMMAND");
			// A missing CODE extra defaults to 0, so it is logged as success.
			int resultCode = intent.getIntExtra("com.ixintui.CODE",0);
			if (resultCode != 0)
			{
				String error = intent.getStringExtra("com.ixintui.ERROR");
				Log.e("test", "command is: " + command + " result error: " +error);
			}
			else
			{
				Log.e("test", "command is: " + command + "result OK");
			}
			String addition = intent.getStringExtra("com.ixintui.ADDITION");
			// A null or empty addition leaves the stored token unchanged.
			if (addition != null && !addition.isEmpty()) {
				final String deviceToken = addition;
				Utils.getVersionName(context);
				Utils.getChannel(context);
				AppInfo.setDeviceToken(deviceToken);
				User user = UserManager.shareInstance().getCurrentLoginUser() ;
                // With nobody logged in, the token is only kept in AppInfo.
                if(user != null) {
                	user.getAccount().reqDeviceToken(deviceToken, new INotificationListener() {
						
						// The server's reply to the token request is dropped; this always returns
						// 0.
						@Override
						public int excute(int notificationCode, int result, String resultDescription, int seq, long uid,
								Object argv) {
							return 0;
						}
					});
                }
			}
		}
		else if (action.equals("com.ixintui.action.notification.CLICK"))
		{
			String msg = intent.getStringExtra("com.ixintui.MESSAGE");
			Log.e("test", "notification click received, msg is: " + msg );
		}
	}

}
