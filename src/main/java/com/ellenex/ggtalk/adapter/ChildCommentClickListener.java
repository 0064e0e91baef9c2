/*
 * Click handler for a comment row's child-comment control: it keeps the adapter and one comment,
 * and on click hands that comment to the adapter's current callback, if one is set.
 */
package com.ellenex.ggtalk.adapter;

import android.view.View;

import com.ellenex.ggtalk.model.TopicCommentInfo;

final class ChildCommentClickListener implements View.OnClickListener
{
    final VoiceDetailAdapter adapter;
    final TopicCommentInfo info;
    
    ChildCommentClickListener(VoiceDetailAdapter voiceDetailAdapter, TopicCommentInfo info)
    {
        this.adapter = voiceDetailAdapter;
        this.info = info;
    }

    @Override
    public void onClick(View v)
    {
        if (adapter.mCallback != null)
        {
            adapter.mCallback.onChildComment(info);
        }
    }
}
