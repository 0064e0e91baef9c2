/*
 * Click listener base for the voice detail screen; its onClick does nothing.
 */
package com.ellenex.ggtalk.ui.voice.listener;

import android.view.View;

/**
 * 语音界面内的点击事件的基类
 */
public class VoiceDetailClickBaseListener implements View.OnClickListener{

	@Override
	public void onClick(View v) {

	}
}
