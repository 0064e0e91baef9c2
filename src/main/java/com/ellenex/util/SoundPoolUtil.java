/*
 * Plays short audio clips from the assets audio folder through one shared SoundPool. play and load
 * both open the asset, start an asynchronous load and register a completion listener that plays
 * the sample. load's listener also records the sample id, which keyboardPlay then replays without
 * loading again.
 */
package com.ellenex.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;

public class SoundPoolUtil {

	/**
	 * Static, so all callers share at most three simultaneous streams on the music stream. The
	 * most recently registered listener handles every load completion.
	 */
	private static SoundPool mSoundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
	private static int mAudioId;

	/**
	 * 播放音频
	 * 
	 * @param context
	 * @param fileName
	 */
	public static void play(final Context context, String fileName) {

		AssetFileDescriptor afd = null;
		try {
			afd = context.getAssets().openFd("audio" + File.separator + fileName);
			mSoundPool.load(afd,0);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (afd != null) {
				try {
					afd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mSoundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
	}

	/**
	 * 加载音频
	 * 
	 * @param context
	 * @param fileName
	 */
	public static void load(final Context context, String fileName) {

		try {
			AssetFileDescriptor afd = context.getAssets().openFd("audio" + File.separator + fileName);
			mSoundPool.load(afd,0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				mAudioId = sampleId;
				mSoundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});
	}

	/**
	 * 播放音频
	 * 
	 * @param context
	 * @param fileName
	 */
	public static void keyboardPlay(Context context, String fileName) {
		// mAudioId stays 0 until a load() completes; until then, each call reloads the file
		// through play.
		if (mAudioId != 0) {
			mSoundPool.play(mAudioId, 1, 1, 0, 0, 1);
		} else {
			play(context, fileName);
		}
	}

}
