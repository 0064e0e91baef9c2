/*
 * Click handler that asks the adapter's callback to send a flower for one comment. It first checks
 * that a user is logged in and is not the comment's creator.
 */
package com.ellenex.ggtalk.adapter;

import android.view.View;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.util.Toasts;

final class SendFlowerClickListener implements View.OnClickListener
{
    final VoiceDetailAdapter adapter;
    final TopicCommentInfo info;
    
    SendFlowerClickListener(VoiceDetailAdapter adapter, TopicCommentInfo info)
    {
        this.adapter = adapter;
        this.info = info;
    }

    @Override
    public void onClick(View v)
    {
        User u = info.getCreator();
        User me = UserManager.shareInstance().getCurrentLoginUser();
        
        // A missing creator gets the same must-login toast as a missing current user.
        if(me == null || u == null)
        {
            Toasts.showToast(adapter.mContext, R.string.mustlogin, Toast.LENGTH_SHORT);
            return;
        }
        
        // Equal user ids mean the comment is the user's own, so a toast is shown and the callback
        // is not called.
        if(u.getAccount().getUserid() == me.getAccount().getUserid()) 
        {
            Toasts.showToast(adapter.mContext, R.string.nosnedflower, Toast.LENGTH_SHORT);
            return;
        }
        
        if (adapter.mCallback != null)
        {
            adapter.mCallback.onSendFlower(info);
        }
    }
}
