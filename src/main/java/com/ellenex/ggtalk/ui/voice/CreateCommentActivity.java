/*
 * Composes a new comment on a topic, restoring and saving the draft under the topic's id. onCreate
 * reads the topic from the intent and fills the shared compose proxy from any draft. reqCreate,
 * called with the finished uploads, attaches the uploaded image and sound and sends the comment
 * through the topic with this activity as listener. excute closes the screen on notification
 * 40003. There is no sent flag, so onStop saves a draft each time it runs.
 */
package com.ellenex.ggtalk.ui.voice;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.util.Toasts;

import java.util.ArrayList;

public class CreateCommentActivity extends CreateCommentBaseActivity implements INotificationListener {

  private long mDraftId = 0;
  private TopicInfo mTopicInfo;
  private TopicCommentInfo mCommentInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      mTitle = intent.getStringExtra("string");
      // onCreate and onStop dereference the topic, so the "data" extra must be present.
      mTopicInfo = intent.getParcelableExtra("data");
    }

    mCreateVoiceProxy.setTitle(getString(R.string.Creatsound));
    mCreateVoiceProxy.setTag(mTitle, true);

    // The topic id serves as the draft key and, in onStop, as both the topic id and the comment
    // target.
    mDraftId = mTopicInfo.getTopicId();
    mCommentInfo = mTopicManager.getDrafComment(mDraftId);
    initDraftData(mCommentInfo);
  }

  @Override
  protected void onStop() {
    super.onStop();

    if (mCommentInfo == null) {
      mCommentInfo = mTopicInfo.CreateCommentInfo();
    }
    // No sent check here: every stop, including one after a successful send, stores the form as a
    // draft.
    saveDraftData(mCommentInfo, mTopicInfo.getTopicId(), mTopicInfo.getTopicId(), TopicCommentInfo.COMMENT_TOPIC);
    mTopicManager.storeDraftComment(mCommentInfo);
  }

  @Override
  public int excute(int notificationCode, int errcode, String errdescription, int seq, long paramLong, Object oArg) {
    switch (notificationCode) {
    case 40003:
      // errcode 0 returns RESULT_OK. errcode 100 adds the VoiceBlackListTip toast before
      // RESULT_CANCELED, and other errors return RESULT_CANCELED. The activity finishes in every
      // case.
      if (errcode == 0) {
        setResult(RESULT_OK);
        finish();
      } else if (errcode == 100) {
        Toasts.showToast(this, R.string.VoiceBlackListTip, 0);
        setResult(RESULT_CANCELED);
      } else {
        setResult(RESULT_CANCELED);
      }
      finish();
      break;
    }
    return 0;
  }

  @Override
  protected void reqCreate(ArrayList<UploadFileRunnable> listFinishedRunnable) {
    if (mCommentInfo == null) {
      mCommentInfo = mTopicInfo.CreateCommentInfo();
    }
    int size = listFinishedRunnable.size();
    for (int i = 0; i < size; i++) {
      UploadFileRunnable file = listFinishedRunnable.get(i);
      // State 1 counts as success, and failures go to mListErrorRunnable. For example, three
      // finished uploads with one failure leave one error entry, which blocks the send.
      if (file instanceof UploadVoiceImgRunnable) {
        if (file.getState() == 1) {
          Photo img = mCommentInfo.addImages();
          // Only the image header is decoded, to record the image's width and height without
          // loading it.
          BitmapFactory.Options tmpoptions = new BitmapFactory.Options();
          tmpoptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(((UploadVoiceImgRunnable) file).getImgPath(), tmpoptions);
          img.setHeight(tmpoptions.outHeight);
          img.setWidth(tmpoptions.outWidth);

          img.setFileid(file.getFileId());
          img.setLocalFilePath(((UploadVoiceImgRunnable) file).getImgPath());
        } else {
          mListErrorRunnable.add(file);
        }
      } else if (file instanceof UploadVoiceSoundRunnable) {
        if (file.getState() == 1) {
          AudioMsg sound = mCommentInfo.getAudio();
          sound.setFileId(file.getFileId());
          sound.setLocalPath(((UploadVoiceSoundRunnable) file).getSoundPath());
          sound.setDuration(((UploadVoiceSoundRunnable) file).getDuration());
          sound.setStatus(2);
        } else {
          mListErrorRunnable.add(file);
        }
      }
    }

    // Any recorded failure shows the error dialog instead of sending.
    if (mListErrorRunnable.size() > 0) {
      mProgressDialog.dismiss();
      showErrorDialog();
    } else {
      long topicId = mTopicInfo.getTopicId();
      mCommentInfo.setTopicId(topicId);
      // For a top-level comment the target is the topic itself, so the object id equals the topic
      // id.
      mCommentInfo.setCommentObjType(TopicCommentInfo.COMMENT_TOPIC);
      mCommentInfo.setCommentObjId(topicId);
      mCommentInfo.setText(mCreateVoiceProxy.getTextContent());
      mCommentInfo.setAddress(mCreateVoiceProxy.getAddress());
      mCommentInfo.setLatitude(mCreateVoiceProxy.getLat());
      mCommentInfo.setLongitude(mCreateVoiceProxy.getLot());
      mCommentInfo.setIsSecret(mCreateVoiceProxy.isAnony());
      mTopicInfo.reqComment(mCommentInfo, this);
    }
  }

  @Override
  protected void resetFileResource() {
    if (mCommentInfo != null) {
      // Removes each image and empties the sound's file id and local path, keeping the AudioMsg
      // object.
      ArrayList<Photo> imglist = mCommentInfo.getImages();
      for (Photo img : imglist) {
        mCommentInfo.deleteImages(img);
      }
      AudioMsg sound = mCommentInfo.getAudio();
      if (sound != null) {
        sound.setFileId("");
        sound.setLocalPath("");
      }
    }
  }
}
