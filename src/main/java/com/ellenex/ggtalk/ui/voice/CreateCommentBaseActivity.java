/*
 * Holds the draft handling shared by the comment and reply screens. initDraftData copies a saved
 * TopicCommentInfo into the compose proxy, and saveDraftData copies the proxy back into one.
 * reqCreate and resetFileResource do nothing here and are overridden by the subclasses.
 */
package com.ellenex.ggtalk.ui.voice;

import com.ellenex.ggtalk.model.AudioMsg;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.util.StringUtil;

import java.util.ArrayList;

public class CreateCommentBaseActivity extends VoiceCreateBaseActivity {

  @Override
  protected void reqCreate(ArrayList<UploadFileRunnable> listFinishedRunnable) {
    ;
  }

  @Override
  protected void resetFileResource() {
    ;
  }

  /**
   * 初始化草稿中数据<br>
   */
  protected void initDraftData(TopicCommentInfo draftTopicInfo) {
    // A null draft leaves the form untouched. Only the first stored image is restored, and
    // getAudio is used without a check, so a draft must carry an AudioMsg.
    if (draftTopicInfo != null) {
      mCreateVoiceProxy.setTextContent(draftTopicInfo.getText());
      mCreateVoiceProxy.setAddress(draftTopicInfo.getAddress(), draftTopicInfo.getLongitude(),
          draftTopicInfo.getLatitude());

      mCreateVoiceProxy.setAnony(draftTopicInfo.getIsSecret());
      ArrayList<Photo> imgs = draftTopicInfo.getImages();
      if (imgs != null && imgs.size() > 0) {
        Photo img = imgs.get(0);
        mCreateVoiceProxy.addPic(img.getLocalFilePath(), 2);
      }
      AudioMsg sound = draftTopicInfo.getAudio();
      mCreateVoiceProxy.addSound(sound.getLocalPath(), sound.getDuration());
    }
  }

  /**
   * 保存进数据<br>
   */
  protected void saveDraftData(TopicCommentInfo topicInfo, long topicId, long objId, int objType) {
    // Sets the target: objType chooses topic or comment, and objId holds the topic id or the
    // parent comment id.
    topicInfo.setText(mCreateVoiceProxy.getTextContent());
    topicInfo.setTopicId(topicId);
    topicInfo.setCommentObjType(objType);
    topicInfo.setCommentObjId(objId);

    topicInfo.setText(mCreateVoiceProxy.getTextContent());
    topicInfo.setAddress(mCreateVoiceProxy.getAddress());
    topicInfo.setLatitude(mCreateVoiceProxy.getLat());
    topicInfo.setLongitude(mCreateVoiceProxy.getLot());
    topicInfo.setIsSecret(mCreateVoiceProxy.isAnony());

    // 图片、声音
    if (!StringUtil.isEmpty(mCreateVoiceProxy.getPicPath())) {
      ArrayList<Photo> imgs = topicInfo.getImages();
      // An image is added only when the draft has none, so a newly picked path does not replace an
      // existing image entry.
      if (imgs == null || imgs.size() <= 0) {
        Photo img = topicInfo.addImages();
        img.setLocalFilePath(mCreateVoiceProxy.getPicPath());
      }
    }

    // 如果有就都存进去
    if (!StringUtil.isEmpty(mCreateVoiceProxy.getSoundPath())) {
      AudioMsg sound = topicInfo.getAudio();
      // A sound with status 2, which reqCreate sets after a successful upload, keeps its stored
      // duration and path.
      if (sound.getStatus() != 2) {
        sound.setDuration(mCreateVoiceProxy.getSoundDuration());
        sound.setLocalPath(mCreateVoiceProxy.getSoundPath());
      }
    }
  }
}
