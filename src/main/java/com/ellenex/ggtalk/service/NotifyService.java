/*
 * A bound service that listens for messaging callbacks for the logged-in user and turns them into
 * local broadcasts, title-bar alerts, toasts or a network-error report. onBind registers this
 * service through reqRecvMessage and reqRecvSysMessage, and onUnbind removes it from
 * MNotificationCenter for codes 25001 and 25002. excute dispatches first on the notification code
 * and then, for system notifications, on args.arg1. The static helpers post toasts to the main
 * looper and send the error report on a new thread, so callers on any thread can use them.
 */
package com.ellenex.ggtalk.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.ellenex.ggtalk.GGTalkApplication;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.ChatMessage;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MNotificationCenter;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.receiver.EventReceiver;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class NotifyService extends Service implements INotificationListener {

	private NotificationManager mNotifyManager;

	private User mUser;

	/**
	 * Created without a Looper argument, this handler runs on the thread that constructs the
	 * service. Once it gets its first message, it sends the notify broadcast and posts message 0
	 * again 10 000 ms later, so it keeps ticking every 10 seconds.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LocalBroadcastManager.getInstance(NotifyService.this).sendBroadcast(
					new Intent("com.ellenex.ggtalk.GGTalkApplication.notify"));
			handler.sendEmptyMessageDelayed(0, 10 * 1000);
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Binding expects a logged-in user, because the two request calls register this service as
		// the listener for that user's messages.
		mUser = UserManager.shareInstance().getCurrentLoginUser();
		mUser.reqRecvMessage(this);
		mUser.reqRecvSysMessage(this);
		return new NotifyBinder();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Removes this listener for the two codes that excute handles as messages and system
		// notifications.
		MNotificationCenter.removeListener(25001, 0, this);
		MNotificationCenter.removeListener(25002, 0, this);
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Every branch falls through to return 0. Code 30000 is accepted but does nothing.
	 */
	@Override
	public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg, Object params) {

		if (notificationCode == 25001) {// 信鸽推送消息
			// For codes 25001 and 25002, params must be a MessageArgument. Its arg1 is passed on
			// as the "type" extra of the chat broadcast.
			MessageArgument args = (MessageArgument) params;
			Intent talkIntent = new Intent("com.ellenex.ggtalk.ui.talk.ChatActivity");
			talkIntent.putExtra("type", args.arg1);
			LocalBroadcastManager.getInstance(this).sendBroadcast(talkIntent);

		} else if (notificationCode == 25002) {// 收到系统通知
			MessageArgument args = (MessageArgument) params;
			if(args.arg1 == 20003){//冒泡消息
				LocalBroadcastManager.getInstance(this).sendBroadcast(
						new Intent("com.ellenex.ggtalk.FindFragment.newVistor"));
				
			}else if (args.arg1 == 20010) {
				GGTalkApplication ggtalkApp = ((GGTalkApplication) getApplication());
				// The nearby list is refreshed only while the application reports the radar as
				// open.
				if (ggtalkApp != null && ggtalkApp.isOpenRadar()) {
					// 试试刷新附近
					LocalBroadcastManager.getInstance(this).sendBroadcast(
							new Intent("com.ellenex.ggtalk.FindFragment.freshradar"));
				}
			}
			else if (args.arg1 == 20005) {// 陌生人拒绝下发更新会话列表
				Intent talkIntent = new Intent("com.ellenex.ggtalk.ui.talk.ChatActivity");
				talkIntent.putExtra("type", args.arg1);
				LocalBroadcastManager.getInstance(this).sendBroadcast(talkIntent);
			}else if(args.arg1 == 11){//陌生人下发加好友消息更新会话列表
				Intent talkIntent = new Intent("com.ellenex.ggtalk.ui.talk.ChatActivity");
				talkIntent.putExtra("type", args.arg1);
				LocalBroadcastManager.getInstance(this).sendBroadcast(talkIntent);
			}else if(args.arg1 == 30001){//添加好友
				Intent talkAddFriendIntent = new Intent("com.ellenex.ggtalk.ui.talk.ChatActivity");
				talkAddFriendIntent.putExtra("type", args.arg1);
				LocalBroadcastManager.getInstance(this).sendBroadcast(talkAddFriendIntent);
			}else if (args.arg1 == 10003) {// 三个赞
				notifyBegin();
			}else if(args.arg1 == 40001){//好评
				receiveEvent();
			}
			
			// This check is separate from the chain above. So arg1 20005 both sends the chat-list
			// broadcast and starts the title-bar alert, while 10003 only starts the alert.
			if (args.arg1 == 20005) {// 陌生人下发问题
				notifyBegin();
			}

		} else if (notificationCode == 30000) {// 网络激活

		} else if (notificationCode == 50000) {// 网络出错
			// Only errcode 2 (server-busy toast), -3500 (timeout toast) and 3 (background report)
			// are acted on; every other code is ignored.
			switch (errcode) {
			case 2:// RET_SERVER_BUSY
				toastServerBusy(this);
				break;

			case -3500:// REQ_OR_RESP_CHECK_FAIL
				toastTimeOut(this);
				break;

			case 3:// RET_NETWORK_EXCEPTION
				httpUploadNetwork(this, errcode);
				break;
			default:
				break;
			}

		}

		return 0;
	}

	/**
	 * 发出通知
	 */
	private void notifyBegin() {
		// If the application or its title bar is missing, the alert is skipped without any error.
		GGTalkApplication application = ((GGTalkApplication) getApplication());
		if (application != null) {
			SelectivelyTitleBarView tbview = application.getTitleBar();
			if (tbview != null) {
				tbview.notifyBegin();
			}
		}
	}

	/**
	 * Sends a GET report with the user id, a network class (net) and a carrier class (asp), on its
	 * own thread. Example: on WIFI, net=2 and asp=0. On mobile with subtype HSDPA and extra info
	 * "cmnet", net=1 and asp=1. An unlisted subtype leaves net at 0. Nothing is sent when no user
	 * is logged in or there is no active network.
	 */
	public static void httpUploadNetwork(final Context context, final int errcode) {
		new Thread(new Runnable() {

			public void run() {

				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo info = cm.getActiveNetworkInfo();

				User mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
				if (mCurrentUser != null && info != null) {
					long uid = mCurrentUser.getAccount().getUserid();
					int net = 0;
					int asp = 0;

					String typeName = info.getTypeName();
					if (typeName.equals("WIFI")) {
						net = 2;
						asp = 0;
					} else {
						String sub = info.getSubtypeName();

						if (sub.equals("CDMA") || sub.equals("HSDPA") || sub.equals("UMTS")) {
							net = 1;
						} else if (sub.equals("EDGE") || sub.equals("GPRS") || sub.equals("HSPA")) {
							net = 3;
						}

						// Null extra info is replaced so the comparisons below cannot throw; no
						// carrier then matches and asp stays 0.
						String other = info.getExtraInfo();
						if (other == null) {
							other = "";
						}

						if (other.equals("3gwap") || other.equals("uniwap") || other.equals("3gnet")
								|| other.equals("uninet")) {
							asp = 2;
						} else if (other.equals("cmnet") || other.equals("cmwap")) {
							asp = 1;
						} else if (other.equals("ctnet") || other.equals("ctwap")) {
							asp = 3;
						}

					}

					String httpUrl = "http://report.chat.example:10010/cgi-bin/exreport?uid=" + uid + "&asp=" + asp
							+ "&net=" + net + "&errcode=" + errcode;

					HttpGet httpRequest = new HttpGet(httpUrl);
					HttpClient httpclient = new DefaultHttpClient();
					// Request failures are only printed, and the caller gets no result.
					try {
						HttpResponse httpResponse = httpclient.execute(httpRequest);
						httpResponse.getStatusLine().getStatusCode();

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();
	}

	/**
	 * Posting to the main looper lets worker threads call this. The analytics event is logged
	 * before the toast is shown; toastServerBusy below does the same.
	 */
	public static void toastTimeOut(final Context context) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(context, "Error_RequestTimeOut");
				Toasts.showToast(context, R.string.TimeOutTips, Toast.LENGTH_SHORT);
			}
		});
	}

	public static void toastServerBusy(final Context context) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				MobclickAgent.onEvent(context, "Error_ServerBusy");
				Toasts.showToast(context, R.string.ServerBusy, Toast.LENGTH_SHORT);
			}
		});
	}

	
	/**
	 * Copies the event fields of the notification into the event preferences and sets the flag
	 * before broadcasting. EventReceiver reads exactly these values when the broadcast arrives, so
	 * the writes must come first.
	 */
	private void receiveEvent() {
		User mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
		ChatMessage chatMessage=mCurrentUser.GetFiveStarCommentSysNotification();
		String mDescription = chatMessage.getSystemMsgdescription();
		String mVercode = chatMessage.getSystemMsgActiveVercode();
		String activeBtnMsg = chatMessage.getSystemMsgActiveButtonShow();
		String activeTitle = chatMessage.getSystemMsgActiveTitle();
		String activeText = chatMessage.getSystemMsgActiveText();
		SharedPreferencesUtil prefUtil = SharedPreferencesUtil.newEventPreInstance(this);
		prefUtil.setEventFlag(true);
		prefUtil.setEventDescription(mDescription);
		prefUtil.setEventActiveTitle(activeTitle);
		prefUtil.setEventActiveText(activeText);
		prefUtil.setEventActiveBtnMsg(activeBtnMsg);
		prefUtil.setEventVercode(mVercode);
		
		Intent eventIntent = new Intent(EventReceiver.LOCAL_ACTION_EVENT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(eventIntent);
		
	}
	
	
	
	
	/**
	 * Gives in-process clients that bind to the service a direct reference to it.
	 */
	public class NotifyBinder extends Binder {
		public NotifyService getService() {
			return NotifyService.this;
		}
	}

	/**
	 * Only swaps the stored user reference.
	 */
	public void changeUser() {
		mUser = UserManager.shareInstance().getCurrentLoginUser();
	}
}
