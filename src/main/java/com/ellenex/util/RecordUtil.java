package com.ellenex.util;

import com.ellenex.ggtalk.audio.Recorder;

/**
 * 录音到文件, 由 Recorder 完成
 */
public class RecordUtil {

	/**
	 * Each RecordUtil has its own Recorder, so stop must be called on the instance that started
	 * the recording.
	 */
	private Recorder mRecorder = new Recorder();

	/** 开始录音, 保存到 path */
	public void start(String path) {
		mRecorder.startRecord(path);
	}

	/** 停止录音并保留文件 */
	public void stop() {
		mRecorder.stopRecord();
	}
}
