/*
 * Click handler that opens the more menu for one comment. It anchors the menu on the row holder's
 * layoutMore view and passes the adapter's context, topic and delete listener to
 * VoiceUtils.showMoreMenu.
 */
package com.ellenex.ggtalk.adapter;

import android.view.View;

import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.util.VoiceUtils;

final class MoreMenuClickListener implements View.OnClickListener
{
    final VoiceDetailAdapter adapter;
    final VoiceDetailHolder holder;
    final TopicCommentInfo info;
    
    MoreMenuClickListener(VoiceDetailAdapter recommendDetailAdapter, VoiceDetailHolder holder, TopicCommentInfo info)
    {
        this.adapter = recommendDetailAdapter;
        this.holder = holder;
        this.info = info;
    }

    @Override
    public void onClick(View v)
    {
        VoiceUtils.showMoreMenu(adapter.mContext, holder.layoutMore, adapter.mTopicInfo, info, adapter.mDeleteListener);
    }
}
