/*
 * Starts other screens, and one external app, with extras packed into Intents. Each helper builds
 * an Intent, fills in the extras the target reads, and starts it either directly or for a result.
 * When started for a result, the caller's onActivityResult receives the given requestCode.
 */
package com.ellenex.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.ggtalk.ui.voice.ChildCommentActivity;
import com.ellenex.ggtalk.ui.voice.CreateChildCommentActivity;

public class SkipUtils {

	public static void startOtherActicity(Context context, User user) {
		User currentUser = UserManager.shareInstance().getCurrentLoginUser();
		// Does nothing when no one is logged in or user is null. type is 2 when the shown user's
		// id equals the logged-in user's id, otherwise 1. The cast to Activity means context must
		// be an Activity.
		if (currentUser != null && user != null) {
			Intent intent = new Intent(context, OtherActivity.class);
			intent.putExtra("User", user);
			if (user.getAccount().getUserid() == currentUser.getAccount().getUserid()) {
				intent.putExtra("type", 2);
			} else {
				intent.putExtra("type", 1);
			}
			context.startActivity(intent);
			((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	public static void startChildComment(Context context, TopicInfo topicInfo, TopicCommentInfo topicCommentInfo, int requestCode) {
		Intent intent = new Intent(context, CreateChildCommentActivity.class);
		// The @ prefix names the author of the comment being replied to, or uses the anonymous
		// label when the comment is secret, so a secret comment's nickname is not put in the text.
		intent.putExtra("string", "@" + (topicCommentInfo.getIsSecret() ? context.getString(R.string.AnonymousUser) : (topicCommentInfo.getCreator().getUserProfile().getNickname())));
		intent.putExtra("data", topicInfo);
		intent.putExtra("data1", topicCommentInfo);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	public static void viewChildComment(Context context, TopicInfo topicInfo, TopicCommentInfo topicCommentInfo, int requestCode) {
		Intent child_Intent = new Intent(context, ChildCommentActivity.class);
		child_Intent.putExtra("data", topicInfo);
		child_Intent.putExtra("data1", topicCommentInfo);
		((Activity) context).startActivityForResult(child_Intent, requestCode);
		((Activity) context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	/**
	 * 启动德州扑克应用，并传入加密后的账号和密码
	 * 
	 * @param context
	 */
	public static void viewTexasPokerGame(Context context) {
		if (context != null) {
			User user = UserManager.shareInstance().getCurrentLoginUser();
			String name = user.getAccount().getName();
			String pwd = user.getAccount().getPwd();
			// Looks up the launch Intent of another installed app by its package name. A null
			// result means that app offers none, and the method returns without starting anything.
			String action = "com.casino.texaspoker.gyou";
			PackageManager manager = context.getPackageManager();
			Intent intent = manager.getLaunchIntentForPackage(action);
			// 未安装该应用时没有启动Intent
			if (intent == null) {
				return;
			}
			intent.putExtra("name", StringUtil.encryptToHexString(name));
			intent.putExtra("pwd", StringUtil.encryptToHexString(pwd));
			context.startActivity(intent);
		}
	}
}
