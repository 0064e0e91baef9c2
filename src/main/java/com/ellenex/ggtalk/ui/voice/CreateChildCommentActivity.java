/*
 * Composes a reply to an existing comment on a topic, starting from any saved draft keyed by the
 * parent comment's id. onCreate reads the topic and parent comment from the intent and restores
 * the draft into the shared compose proxy. Once uploads finish, reqCreate copies the uploaded
 * image and sound into the comment and sends it through the topic, and excute closes the screen
 * when notification 40003 answers. Until a send succeeds, each onStop writes the current input
 * back as a draft attached to the parent comment.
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

public class CreateChildCommentActivity extends CreateCommentBaseActivity
        implements INotificationListener {
    private TopicInfo mTopicInfo;
    private TopicCommentInfo mParentCommentInfo;
    private TopicCommentInfo mCommentInfo;
    protected long mDraftId = 0L;
    /**
     * Set only when notification 40003 reports errcode 0; it stops onStop from saving a draft for
     * a reply that was already sent.
     */
    private boolean mSent = false;

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // onCreate and onStop dereference the topic and the parent comment, so the "data" and
            // "data1" extras must be present.
            mTitle = intent.getStringExtra("string");
            mTopicInfo = (TopicInfo) intent.getParcelableExtra("data");
            mParentCommentInfo = (TopicCommentInfo) intent
                    .getParcelableExtra("data1");
        }

        mCreateVoiceProxy.setTitle(getString(R.string.Comment));
        mCreateVoiceProxy.setTag(mTitle, false);

        // Drafts are keyed by the parent comment's id, so reopening a reply to the same comment
        // restores its text. A null result leaves the form empty, because initDraftData skips
        // null.
        mDraftId = mParentCommentInfo.getCommentId();
        mCommentInfo = mTopicManager.getDrafComment(mDraftId);
        initDraftData(mCommentInfo);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop saves a draft whenever the screen stops, unless the reply was sent successfully.
        if (mSent) {
            return;
        }
        if (mCommentInfo == null) {
            // With no draft, a fresh comment object is made from the topic and then filled from
            // the form.
            mCommentInfo = mTopicInfo.CreateCommentInfo();
        }
        saveDraftData(mCommentInfo, mTopicInfo.getTopicId(),
                mParentCommentInfo.getCommentId(),
                TopicCommentInfo.COMMENT_COMMENT);
        mTopicManager.storeDraftComment(mCommentInfo);
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription,
            int seq, long paramLong, Object oArg) {
        switch (notificationCode) {
        case 40003:
            if (errcode == 0) {
                // errcode 0 marks the reply sent and returns RESULT_OK. errcode 100 shows the
                // VoiceBlackListTip toast (duration 0 is LENGTH_SHORT) and returns
                // RESULT_CANCELED, as does any other error. Every branch finishes the activity.
                mSent = true;
                setResult(RESULT_OK);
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

        // Each finished upload is sorted by type. State 1 counts as success, and any other state
        // puts it in mListErrorRunnable. For example, an image at state 1 and a sound at state 0
        // leave one error entry, so the error dialog shows and nothing is sent.
        int size = listFinishedRunnable.size();
        for (int i = 0; i < size; i++) {
            UploadFileRunnable file = listFinishedRunnable.get(i);
            if (file instanceof UploadVoiceImgRunnable) {
                if (file.getState() == 1) {

                    Photo img = mCommentInfo.addImages();
                    img.setFileid(file.getFileId());
                    img.setLocalFilePath(((UploadVoiceImgRunnable) file)
                            .getImgPath());
                    // inJustDecodeBounds makes decodeFile read only the image header, filling
                    // outWidth and outHeight without loading pixels.
                    BitmapFactory.Options tmpoptions = new BitmapFactory.Options();
                    tmpoptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(
                            ((UploadVoiceImgRunnable) file).getImgPath(),
                            tmpoptions);
                    img.setHeight(tmpoptions.outHeight);
                    img.setWidth(tmpoptions.outWidth);
                } else {
                    mListErrorRunnable.add(file);
                }
            } else if (file instanceof UploadVoiceSoundRunnable) {
                if (file.getState() == 1) {
                    AudioMsg sound = mCommentInfo.getAudio();
                    sound.setFileId(file.getFileId());
                    sound.setDuration(((UploadVoiceSoundRunnable) file)
                            .getDuration());
                    sound.setLocalPath(((UploadVoiceSoundRunnable) file)
                            .getSoundPath());
                    // Status 2 is the value saveDraftData checks to leave an uploaded sound
                    // untouched when the draft is saved again.
                    sound.setStatus(2);
                } else {
                    mListErrorRunnable.add(file);
                }
            }
        }

        // Any failed upload dismisses the progress dialog and shows the error dialog instead of
        // sending.
        if (mListErrorRunnable.size() > 0) {
            mProgressDialog.dismiss();
            showErrorDialog();
        } else {
            long topicId = mTopicInfo.getTopicId();
            mCommentInfo.setTopicId(topicId);
            mCommentInfo.setCommentObjType(TopicCommentInfo.COMMENT_COMMENT);
            // The reply targets the parent comment as COMMENT_COMMENT while still carrying the
            // topic id, and this activity is passed as the listener for the result.
            mCommentInfo.setCommentObjId(mParentCommentInfo.getCommentId());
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
            // Removes each image from the comment and blanks the sound's file id and local path.
            // The AudioMsg object itself is kept.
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
