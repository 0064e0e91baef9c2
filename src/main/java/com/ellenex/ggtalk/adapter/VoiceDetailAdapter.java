/*
 * List adapter that shows the comments of one topic, binding each comment through a
 * VoiceDetailHolder1 kept as the row tag. On every bind it sets the holder's gap and top flags,
 * fills the holder with the comment and position, and attaches click handlers. The play view calls
 * Callback.onPlayAudio, and the comment view opens the child-comment screen through SkipUtils. The
 * click listener classes in this package read its context, topic, callback and delete listener
 * fields directly.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.audio.Player;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.TopicCommentInfo;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.SkipUtils;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public class VoiceDetailAdapter extends BaseAdapter
{
    /**
     * These public fields are read directly by the click listener classes in this package, which
     * hold only an adapter reference.
     */
    public Context mContext;
    public DisplayImageOptions mDisplayImageOptions;
    public LayoutInflater mInflater;
    
    public ArrayList<TopicCommentInfo> mListData;
    public TopicInfo mTopicInfo;
    
    public AutoFitProxy mAutoFitProxy;
    public ThemeManager mThemeManager;
    public Player mPlayer;
    public Callback mCallback;
    
    private ExecutorService mExecutorService;
    private ImageView mImgCurrentPlay;
    /**
     * Starts at -2 and is changed only by setPlayPosition.
     */
    private int mPlayPosition = -2;
    /**
     * Passed to every holder on bind; the default true applies until setNeedTop is called.
     */
    private boolean mNeedTop = true;
    
    /**
     * MoreMenuClickListener passes this to the more menu; it stays null until setDeleteListener is
     * called.
     */
    protected INotificationListener mDeleteListener;
    
    public VoiceDetailAdapter(Context c, TopicInfo topicInfo, ArrayList<TopicCommentInfo> datas, ExecutorService executorService, Player player)
    {
        this.mContext = c;
        this.mListData = datas;
        this.mTopicInfo = topicInfo;
        
        mInflater = LayoutInflater.from(mContext);
        mThemeManager = new ThemeManager(mContext);
        mAutoFitProxy = new AutoFitProxy(c);
        mExecutorService = executorService;
        mPlayer = player;
        // One set of image options built from bg_voice_default and shared by every holder.
        mDisplayImageOptions = Utils.getDisplayImageOptions(R.drawable.bg_voice_default);
    }
    
    public void setPlayPosition(int position)
    {
        this.mPlayPosition = position;
    }
    
    public void setNeedTop(boolean b)
    {
        this.mNeedTop = b;
    }
    
    public void setCallback(Callback callback)
    {
        this.mCallback = callback;
    }


    public void setDeleteListener(INotificationListener deleteListener)
    {
        this.mDeleteListener = deleteListener;
    }

    @Override
    public int getCount()
    {
        return mListData.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        VoiceDetailHolder1 holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.item_voice_detail1, null);
            holder = new VoiceDetailHolder1(mContext, convertView, mThemeManager, mAutoFitProxy, mDisplayImageOptions);
            convertView.setTag(holder);
        }
        else
        {
            holder = (VoiceDetailHolder1) convertView.getTag();
        }
        
        final TopicCommentInfo info = mListData.get(position);
        
        // Only the last row drops the gap: with 5 comments, position 4 gets setNeedGap(false) and
        // positions 0 to 3 get true. Both branches are needed because holders are recycled.
        if(mListData.size() - 1 == position)
        {
            holder.setNeedGap(false);
        }
        else 
        {
            holder.setNeedGap(true);
        }
        
        holder.setNeedTop(mNeedTop);
        holder.initData(info, position);

        // New listeners are attached on each bind so they capture this row's info and position,
        // not those of the item the view showed before.
        holder.getPlayView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The callback is read at click time, so a callback set after binding still
                // receives the click.
                if (mCallback != null)
                {
                    mCallback.onPlayAudio(info, position);
                }
            }
        });

        holder.mViewComment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SkipUtils.viewChildComment(mContext, mTopicInfo, info, 4);
            }
        });
        
        
        return convertView;
    }
    
    /**
     * Events raised to the host: onPlayAudio comes from the play view here, and onChildComment and
     * onSendFlower come from ChildCommentClickListener and SendFlowerClickListener.
     */
    public interface Callback
    {
        public void onPlayAudio(TopicCommentInfo info, int position);
        
        public void onChildComment(TopicCommentInfo info);
        
        public void onSendFlower(TopicCommentInfo info);
        
        public void onShareTopic(TopicCommentInfo info);
        
        public void onClickHead(User user);
    }
}
