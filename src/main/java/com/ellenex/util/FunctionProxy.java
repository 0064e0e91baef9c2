/*
 * Confirm dialogs for what the current user does to another user: sending a flower, reporting and
 * blacklisting. Each positive button sends its request through mCurrentUser with mOtherUser's
 * userid, and the result comes back through an INotificationListener. The flower path runs
 * sendFlowerDialog, then showFlowerDialog, then reqSendFlower with the getFlowerListener wrapper,
 * which shows the outcome before passing it on to the caller's listener. Reporting only shows a
 * toast, while blacklisting leaves the result entirely to the caller.
 */
package com.ellenex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.ui.personal.GFreeGetActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 对另一用户的操作: 送花、举报、拉黑, 各先确认
 */
public class FunctionProxy {

	/** 送一朵花需要的G币 */
	public static final int FLOWER_GCOINS = 5;
	/** 送花失败: G币不足 */
	private static final int ERR_GCOINS_NOT_ENOUGH = 13;

	/**
	 * Used for dialogs, strings, toasts and starting GFreeGetActivity.
	 */
	private Activity mActivity;
	private User mCurrentUser;
	private User mOtherUser;

	public FunctionProxy(Activity activity, User currentUser, User otherUser) {
		mActivity = activity;
		mCurrentUser = currentUser;
		mOtherUser = otherUser;
	}

	/**
	 * 确认后给对方送花; 结果提示后转给 listener
	 *
	 * @param isFromChat 是否在聊天中送出(统计用)
	 */
	public void sendFlowerDialog(final INotificationListener listener, final boolean isFromChat) {
		showFlowerDialog(mOtherUser.getUserProfile().getNickname(), new Runnable() {
			@Override
			public void run() {
				// Logged on confirmation, before any result; the event name tells the chat page
				// from the info page.
				MobclickAgent.onEvent(mActivity, isFromChat ? "Chat_Flower_Send" : "Info_Flower_Send");
				mCurrentUser.reqSendFlower(mOtherUser.getAccount().getUserid(), getFlowerListener(listener));
			}
		});
	}

	/**
	 * 送花确认框, 确认时执行 send
	 */
	void showFlowerDialog(String nickName, final Runnable send) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.Gyou);
		// The message is formatted with the nickname and the FLOWER_GCOINS cost.
		builder.setMessage(mActivity.getString(R.string.FlowerNote, nickName, FLOWER_GCOINS));
		builder.setPositiveButton(R.string.Flower, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				send.run();
			}
		});
		// A null listener leaves the button to just dismiss the dialog.
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}

	/**
	 * 送花结果(20012): 提示成功或失败, G币不足时提示去获取G币, 然后转给 listener
	 */
	INotificationListener getFlowerListener(final INotificationListener listener) {
		return new INotificationListener() {
			@Override
			public int excute(int notificationCode, int errcode, String errdescription, int seq, long arg,
					Object params) {
				// 0 is success, ERR_GCOINS_NOT_ENOUGH offers the G-coin page, and any other code
				// gets the generic failure toast.
				if (errcode == 0) {
					Toasts.showToast(mActivity, R.string.FlowerSuccess, Toast.LENGTH_SHORT);
				} else if (errcode == ERR_GCOINS_NOT_ENOUGH) {
					gCoinNotEnoughDialog();
				} else {
					Toasts.showToast(mActivity, R.string.FlowerFailure, Toast.LENGTH_SHORT);
				}
				// Forwarded for every outcome after the toast or dialog; a null listener is
				// allowed.
				if (listener != null) {
					listener.excute(notificationCode, errcode, errdescription, seq, arg, params);
				}
				return 0;
			}
		};
	}

	/** G币不足, 确认后打开免费获取G币页面 */
	private void gCoinNotEnoughDialog() {
		// If the activity is already finishing when the result arrives, no dialog is shown.
		if (mActivity.isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(mActivity.getString(R.string.BalanceExceed, FLOWER_GCOINS));
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mActivity.startActivity(new Intent(mActivity, GFreeGetActivity.class));
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}

	/**
	 * 确认后举报对方(20013), 并提示结果
	 */
	public void reportDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(mActivity.getString(R.string.ReportNote, mOtherUser.getUserProfile().getNickname()));
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The report result is only shown as a toast; nothing is passed on to a caller.
				mCurrentUser.reqReport(mOtherUser.getAccount().getUserid(), new INotificationListener() {
					@Override
					public int excute(int notificationCode, int errcode, String errdescription, int seq,
							long arg, Object params) {
						Toasts.showToast(mActivity, errcode == 0 ? R.string.Reported : R.string.ReportFailure,
								Toast.LENGTH_SHORT);
						return 0;
					}
				});
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}

	/**
	 * 确认后把对方加入黑名单(20007), 结果交给 listener
	 */
	public void banDialog(final INotificationListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(mActivity.getString(R.string.BANNote, mOtherUser.getUserProfile().getNickname()));
		builder.setPositiveButton(R.string.BAN, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No toast here; the result goes straight to the caller's listener, which may be
				// null.
				mCurrentUser.reqModifyBlackList(1, mOtherUser.getAccount().getUserid(), listener);
			}
		});
		builder.setNegativeButton(R.string.Cancel, null);
		builder.create().show();
	}
}
