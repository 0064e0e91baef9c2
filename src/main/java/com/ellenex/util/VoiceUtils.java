/*
 * Static helpers for the voice screens: opening a topic's detail screen, sizing comment
 * thumbnails, stopping blacklisted users, resetting a sound animation, sending flowers to a
 * comment and building a comment's more menu. The flower and menu helpers read the signed-in user
 * from UserManager and send their requests through TopicInfo or TopicManager, handing the caller's
 * listener along so the result comes back to it.
 */
package com.ellenex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.voice.VoiceDetailActivity;
import com.ellenex.ggtalk.view.util.ChoosePopupView;

import java.util.ArrayList;

/**
 * 声音(话题、评论)相关的操作
 */
public class VoiceUtils {

	/** 评论中缩略图的边长(设计稿单位) */
	private static final int PHOTO_SIZE = 360;

	/** 更多菜单的操作 */
	private static final int MENU_TOP = 0;
	/**
	 * These codes fill the menu's actions list and are matched in its switch, so each must stay
	 * distinct.
	 */
	private static final int MENU_BLACK = 1;
	private static final int MENU_DELETE = 2;
	private static final int MENU_REPORT = 3;

	/**
	 * 打开话题详情
	 */
	public static void createVoiceDetail(Context context, TopicInfo topicInfo) {
		Intent intent = new Intent(context, VoiceDetailActivity.class);
		// The topic travels under the key "data", which the detail screen has to read back with
		// the same key.
		intent.putExtra("data", topicInfo);
		context.startActivity(intent);
		// Only an Activity can override the transition, so any other context gets the default
		// animation.
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * 评论图片(缩略图)显示的大小, 设计稿单位
	 */
	public static Point getPhotoSize(Context context, Photo photo) {
		return new Point(PHOTO_SIZE, PHOTO_SIZE);
	}

	/**
	 * 当前用户是否被话题拉黑; 是时提示不能评论
	 */
	public static boolean getUserIsBlack(Activity activity, TopicInfo topicInfo) {
		// Returning true after the toast lets a caller stop there.
		if (topicInfo.getIsBlack()) {
			Toasts.showToast(activity, R.string.VoiceBlackListTip, Toast.LENGTH_SHORT);
			return true;
		}
		return false;
	}

	/** 停止声音动画并复位 */
	public static void resetFlipper(ViewFlipper flipper) {
		flipper.stopFlipping();
		flipper.setDisplayedChild(0);
	}

	/**
	 * 确认后给评论送花(20012), 结果提示后转给 listener
	 */
	public static void sendFlowerToVoice(Activity activity, final TopicInfo topicInfo,
			final TopicCommentInfo commentInfo, final INotificationListener listener) {
		User creator = commentInfo.getCreator();
		final FunctionProxy proxy = new FunctionProxy(activity, UserManager.shareInstance().getCurrentLoginUser(),
				creator);
		// With || short-circuiting, the profile is read only for a non-secret comment whose
		// creator is known; every other case shows the anonymous label.
		String nickName = commentInfo.getIsSecret() || creator == null ? activity.getString(R.string.AnonymousUser)
				: creator.getUserProfile().getNickname();
		// The send is held in the Runnable handed to the dialog rather than run here.
		proxy.showFlowerDialog(nickName, new Runnable() {
			@Override
			public void run() {
				// The caller's listener is wrapped by the proxy's flower listener, so the result
				// reaches it through the proxy.
				topicInfo.reqSendFlower(commentInfo.getCommentId(), proxy.getFlowerListener(listener));
			}
		});
	}

	/**
	 * 评论的更多菜单: 话题管理员可置顶(40015)、拉黑评论者(40012); 管理员和评论者可删除(40005), 结果交给
	 * deleteListener; 别人的评论可举报(40008)
	 */
	public static void showMoreMenu(final Context context, View anchor, final TopicInfo topicInfo,
			final TopicCommentInfo commentInfo, final INotificationListener deleteListener) {
		long myId = UserManager.shareInstance().getCurrentLoginUser().getAccount().getUserid();
		User admin = topicInfo.getAdministrator();
		final User creator = commentInfo.getCreator();
		final boolean isAdmin = admin != null && admin.getAccount().getUserid() == myId;
		boolean isMine = creator != null && creator.getAccount().getUserid() == myId;

		// actions and items grow in step, so a tapped position picks the action at the same index;
		// for example an administrator on someone else's comment gets [top, ban, delete, report],
		// its author alone gets [delete], and anyone else gets [report].
		final ArrayList<Integer> actions = new ArrayList<Integer>();
		ArrayList<String> items = new ArrayList<String>();
		if (isAdmin) {
			actions.add(MENU_TOP);
			items.add(context.getString(commentInfo.getIsTop() ? R.string.CommentTopCancel : R.string.CommentTop));
			// Ban is offered only when the creator is known and is not the current user, which is
			// what lets the ban branch read creator without a null check.
			if (!isMine && creator != null) {
				actions.add(MENU_BLACK);
				items.add(context.getString(R.string.BAN));
			}
		}
		if (isAdmin || isMine) {
			actions.add(MENU_DELETE);
			items.add(context.getString(R.string.Delete));
		}
		if (!isMine) {
			actions.add(MENU_REPORT);
			items.add(context.getString(R.string.Report));
		}

		ChoosePopupView.showAsDropDown(context, anchor, items.toArray(new String[items.size()]), 52,
				new ChoosePopupView.OnChoosePopupView() {
					@Override
					public void onChooseItem(View v, int position) {
						TopicManager manager = TopicManager.shareInstance();
						long topicId = topicInfo.getTopicId();
						long commentId = commentInfo.getCommentId();
						// The ids and the top flag are read when an item is tapped, not when the
						// menu was built.
						switch (actions.get(position)) {
						case MENU_TOP:
							if (commentInfo.getIsTop()) {
								manager.reqCancelCommentTop(topicId, commentId, deleteListener);
							} else {
								manager.reqTopicCommentTop(topicId, commentId, deleteListener);
							}
							break;
						case MENU_BLACK:
							// The administrator is non-null here because ban is listed only for an
							// administrator.
							manager.reqSetTopicBlack(topicInfo.getAdministrator().getAccount().getUserid(), topicId,
									creator.getAccount().getUserid(), deleteListener);
							break;
						case MENU_DELETE:
							topicInfo.reqDeleteComment(commentId, deleteListener);
							break;
						case MENU_REPORT:
							// The report's outcome goes to a toast, with errcode 0 counted as
							// reported, rather than to deleteListener.
							manager.reqReportTopicComment(topicId, commentId, new INotificationListener() {
								@Override
								public int excute(int notificationCode, int errcode, String errdescription,
										int seq, long arg, Object params) {
									Toasts.showToast(context, errcode == 0 ? R.string.Reported
											: R.string.ReportFailure, Toast.LENGTH_SHORT);
									return 0;
								}
							});
							break;
						}
					}
				});
	}
}
