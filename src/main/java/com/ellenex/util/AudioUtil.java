/*
 * Static helpers that pass a sound name to SoundPoolUtil.play only when the application's flags
 * allow it. The constants name the mp3 sounds for keyboard, navigation, recording, message and
 * notification events. playAudio also requires the app not to be locked, while playLoginAudio
 * checks only the audio setting.
 */
package com.ellenex.util;

import android.content.Context;

import com.ellenex.ggtalk.GGTalkApplication;

/**
 * 播放音频类
 *
 * <p>
 * AudioUtil Description: play audio util.
 *
 */
public class AudioUtil {
	
	/** 密码键盘音频 */
	public static final String AUDIO_1 = "password_keyboard.mp3";
	/** 密码错误音频  */
	public static final String AUDIO_2 = "error_password.mp3";
	/** 导航轮盘音频 */
	public static final String AUDIO_3 = "nav.mp3";
	/** 菜单轮盘音频 */
	public static final String AUDIO_4 = "menu.mp3";
	/** 刷新音频 */
	public static final String AUDIO_5 = "refresh.mp3";
	/** 查看资料音频 */
	public static final String AUDIO_6 = "lookinfo.mp3";
	/** 语音录制开始音频 */
	public static final String AUDIO_7 = "audio_start.mp3";
	/** 语音录制结束音频  */
	public static final String AUDIO_8 = "audio_end.mp3";
	/** 新消息音频 */
	public static final String AUDIO_9 = "new_msg.mp3";
	/** 读完消息屏幕翻转 */
	public static final String AUDIO_10 = "flip_info.mp3";
	/** 赞美音频 */
	public static final String AUDIO_11 = "love_other.mp3";
	/** 主界面导航切换音频 */
	public static final String AUDIO_12 = "switch.mp3";
	/** 全局通知音频 */
	public static final String AUDIO_13 = "global_notification.mp3";
	
	/**
	 * 播放音频
	 */
	public static void playAudio(Context context,String name) {
		// Plays only when the context is non-null, isPlayAudio is true and isLock is false. The
		// application context must be a GGTalkApplication, otherwise the cast throws
		// ClassCastException.
		if (null != context
				&& (((GGTalkApplication)context.getApplicationContext()).isPlayAudio() 
				&& !((GGTalkApplication)context.getApplicationContext()).isLock())) {
			SoundPoolUtil.play(context, name);
		}
	}
	
	/**
	 * 播放登录音频
	 */
	public static void playLoginAudio(Context context,String name) {
		// Unlike playAudio, this skips the lock and null checks, so the sound plays while locked
		// and a null context throws NullPointerException.
		if (((GGTalkApplication)context.getApplicationContext()).isPlayAudio() ) {
			SoundPoolUtil.play(context, name);
		}
	}
}
