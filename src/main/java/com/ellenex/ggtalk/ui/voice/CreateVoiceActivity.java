/*
 * Lets the user write a voice topic under a tag passed in by the caller, and keeps unsent work as
 * a draft in TopicManager. onCreate sets up the tag field, onResume restores a stored draft into
 * the editor proxy, and onStop copies the editor's text, tag, anonymity, address, coordinates,
 * picture path and sound into mTopicInfo before storing it. When the base class hands over
 * finished uploads, reqCreate fills the same topic with their file ids, then either shows an error
 * dialog or sends the create request. CreateTopicListener handles the reply; mTopicInfo and
 * mPosted are the state these steps share.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.util.EdtInputFilter;
import com.ellenex.util.Toasts;

import java.util.ArrayList;

/**
 * Draft editor for a voice topic whose tag is taken from the "string" extra; the draft is saved on
 * every stop and read on the first resume.
 */
public class CreateVoiceActivity extends VoiceCreateBaseActivity {
	/**
	 * The topic being edited; it stays null until a draft is found or onStop or reqCreate creates
	 * one, and it is cleared after a successful post.
	 */
	private TopicInfo mTopicInfo;
	private EdtInputFilter mTagInputFilter;
	/**
	 * Set only after the server accepts the topic, so every later onStop returns before writing a
	 * draft.
	 */
	private boolean mPosted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			// With no intent, mTitle keeps its inherited value; an intent without the extra sets
			// it to null.
			mTitle = intent.getStringExtra("string");
		}

		mTagInputFilter = new EdtInputFilter();
		mTagInputFilter.setMaxChara(20);
		// setFilters replaces any filters already on the tag field, so the 20-character filter is
		// the only one applied.
		mCreateVoiceProxy.getEditTag().setFilters(
				new InputFilter[] { mTagInputFilter });

		mCreateVoiceProxy.setTag(mTitle, true);
		mCreateVoiceProxy.disenableAnony();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The draft is read on the first resume only: a later one comes back from the location
		// picker or the gallery, whose result onActivityResult has just shown.
		if (mTopicInfo != null) {
			return;
		}
		// Looked up by the tag the activity was opened with; null means no draft exists and the
		// editor keeps its fresh state.
		mTopicInfo = mTopicManager.getDraftTopic(mTitle);
		if (mTopicInfo != null) {
			mCreateVoiceProxy.setTextContent(mTopicInfo.getText());
			mCreateVoiceProxy.setTag(mTopicInfo.getTitle(), true);
			mCreateVoiceProxy.setAddress(mTopicInfo.getAddress(),
					mTopicInfo.getLongitude(), mTopicInfo.getLatitude());
			ArrayList<Photo> photos = mTopicInfo.getImages();
			if (photos != null && photos.size() > 0) {
				Photo photo = photos.get(0);
				// Only the first stored photo is shown, matching the single picture that onStop
				// writes.
				mCreateVoiceProxy.addPic(photo.getLocalFilePath(), 2);
			}
			AudioMsg msg = mTopicInfo.getAudio();
			mCreateVoiceProxy.addSound(msg.getLocalPath(), msg.getDuration());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mPosted) {
			return;
		}
		// With no draft read, a new topic is made here so even the first stop leaves a draft
		// behind.
		if (mTopicInfo == null) {
			TopicManager manager = TopicManager.shareInstance();
			mTopicInfo = manager.CreateTopicInfo();
		}
		// 编辑框文字更新
		mTopicInfo.setText(mCreateVoiceProxy.getTextContent());
		// 标题更新
		mTopicInfo.setTitle(mCreateVoiceProxy.getTextTitle());

		mTopicInfo.setIsSecret(mCreateVoiceProxy.isAnony());

		// 地名更新
		mTopicInfo.setAddress(mCreateVoiceProxy.getAddress());

		mTopicInfo.setLatitude(mCreateVoiceProxy.getLat());

		mTopicInfo.setLongitude(mCreateVoiceProxy.getLot());

		// 图片更新
		if (!mCreateVoiceProxy.getPicPath().isEmpty()) {
			ArrayList<Photo> photos = mTopicInfo.getImages();
			if (!(photos != null && photos.size() > 0)) {
				Photo photo = mTopicInfo.addImages();
				photo.setLocalFilePath(mCreateVoiceProxy.getPicPath());
			}
		}

		// 录音更新
		if (!mCreateVoiceProxy.getSoundPath().isEmpty()) {
			// Status 2 is what reqCreate sets after the sound upload succeeds, so an uploaded
			// recording keeps its file id, path and duration.
			AudioMsg msg = mTopicInfo.getAudio();
			if (msg.getStatus() != 2) { // 当前音频的状态不为
										// 已上传成功
				msg.setDuration(mCreateVoiceProxy.getSoundDuration());
				msg.setLocalPath(mCreateVoiceProxy.getSoundPath());
			}
		}
		mTopicManager.storeDraftTopic(mTopicInfo);
	}

	@Override
	protected void reqCreate(ArrayList<UploadFileRunnable> runnables) {
		// Called with the upload tasks the base class ran; the text fields are copied as in
		// onStop, but picture and sound come from the uploads instead of the editor.
		if (mTopicInfo == null) {
			TopicManager manager = TopicManager.shareInstance();
			mTopicInfo = manager.CreateTopicInfo();
		}
		mTopicInfo.setText(mCreateVoiceProxy.getTextContent());
		// 标题更新
		mTopicInfo.setTitle(mCreateVoiceProxy.getTextTitle());
		mTopicInfo.setIsSecret(mCreateVoiceProxy.isAnony());
		mTopicInfo.setAddress(mCreateVoiceProxy.getAddress());
		mTopicInfo.setLatitude(mCreateVoiceProxy.getLat());
		mTopicInfo.setLongitude(mCreateVoiceProxy.getLot());
		int size = runnables.size();
		for (int i = 0; i < size; i++) {
			UploadFileRunnable runnable = runnables.get(i);
			if (runnable instanceof UploadVoiceImgRunnable) {
				// State 1 is taken as a finished upload with a file id; any other state sends the
				// task to mListErrorRunnable.
				if (runnable.getState() == 1) {
					// A draft saved on stop already holds the picture (its path only): the upload
					// fills that one in, so the topic does not carry it twice.
					ArrayList<Photo> photos = mTopicInfo.getImages();
					Photo photo = photos.size() > 0 ? photos.get(0) : mTopicInfo.addImages();
					BitmapFactory.Options options = new BitmapFactory.Options();
					// Only the image bounds are decoded, which gives width and height without
					// loading the pixels.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(
							((UploadVoiceImgRunnable) runnable).getImgPath(),
							options);
					photo.setHeight(options.outHeight);
					photo.setWidth(options.outWidth);
					photo.setFileid(runnable.getFileId());
					photo.setLocalFilePath(((UploadVoiceImgRunnable) runnable)
							.getImgPath());
				} else {
					mListErrorRunnable.add(runnable);
				}
			} else if (runnable instanceof UploadVoiceSoundRunnable) {
				if (runnable.getState() == 1) {
					AudioMsg msg = mTopicInfo.getAudio();
					msg.setFileId(runnable.getFileId());
					msg.setDuration(((UploadVoiceSoundRunnable) runnable)
							.getDuration());
					msg.setLocalPath(((UploadVoiceSoundRunnable) runnable)
							.getSoundPath());
					msg.setStatus(2);
				} else {
					mListErrorRunnable.add(runnable);
				}
			}
		}
		// One failed task is enough to stop the post: the progress dialog closes and the error
		// dialog is shown, while the successful uploads already written stay in mTopicInfo.
		if (mListErrorRunnable.size() > 0) {
			mProgressDialog.dismiss();
			showErrorDialog();
		} else
			mTopicManager.reqCreateTopic(mTopicInfo, new CreateTopicListener());
	}

	@Override
	protected void resetFileResource() {
		// Every photo is removed and the audio loses its file id and path, while text, tag and
		// location stay in the topic.
		if (mTopicInfo != null) {
			ArrayList<Photo> photos = mTopicInfo.getImages();
			for (Photo photo : photos) {
				mTopicInfo.deleteImages(photo);
			}
			AudioMsg msg = mTopicInfo.getAudio();
			if (msg != null) {
				msg.setFileId("");
				msg.setLocalPath("");
			}
		}
	}

	private class CreateTopicListener implements INotificationListener {

		@Override
		public int excute(int notificationCode, int errcode,
				String errdescription, int seq, long arg, Object params) {
			// Only code 40001 is handled; the progress dialog closes on any reply to it, errcode 0
			// opens the detail screen, 101 shows the failure toast with the tag, and other codes
			// do nothing more.
			if (notificationCode == 40001) {
				mProgressDialog.cancel();
				if (errcode == 0) {
					Toasts.showToast(CreateVoiceActivity.this,
							R.string.shareEdit_post_finish, Toast.LENGTH_SHORT);
					Intent intent = new Intent(CreateVoiceActivity.this,
							VoiceDetailActivity.class);
					intent.putExtra("data", mTopicInfo);
					startActivity(intent);
					// Marked as posted after the intent is built so onStop during finish does not
					// store the posted topic as a draft.
					mPosted = true;
					mTopicInfo = null;
					CreateVoiceActivity.this.setResult(RESULT_OK);
					CreateVoiceActivity.this.finish();
				} else if (errcode == 101) {
					Toasts.showToast(CreateVoiceActivity.this,
							R.string.CreatFailed,
							mCreateVoiceProxy.getTextTitle(), Toast.LENGTH_SHORT);
				}
			}
			// The return value is always 0.
			return 0;
		}

	}

}
