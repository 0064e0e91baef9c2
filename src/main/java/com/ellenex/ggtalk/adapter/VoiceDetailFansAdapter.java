/*
 * RecyclerView adapter that shows at most eleven fans as head photos with fresh and VIP icons.
 * Each holder finds its three image views and sizes the head once. onBindViewHolder then walks
 * User, UserProfile, head Photo and Account, skipping any level that is null. Item clicks reach
 * the callback only if setCallback was called before the holders were created.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.Account;
import com.ellenex.ggtalk.model.Photo;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserProfile;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;

import java.util.ArrayList;

public class VoiceDetailFansAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Callback mCallback;
    
    private Context mContext;
    private AutoFitProxy mAutoFitProxy;
    private boolean isShare = false;
    
    private ArrayList<User> mFans;
    
    public void setCallback(Callback cb)
    {
        mCallback = cb;
    }
    
    public VoiceDetailFansAdapter(Context context, ArrayList<User> fans)
    {
        mContext = context;
        mAutoFitProxy = new AutoFitProxy(mContext);
        mFans = fans;
    }

    @Override
    public int getItemCount()
    {
        int size = mFans.size();
        // A list of 20 fans yields 11 items; shorter lists show every entry.
        if(size > 11)
            size = 11;

        return size;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder creates only NormalViewHolder.
        NormalViewHolder tempHolder = (NormalViewHolder)holder;
        
        User u = mFans.get(position);
        // A null user or profile leaves the recycled holder's previous image and icon states in
        // place.
        if(u != null)
        {
            UserProfile up = u.getUserProfile();
            if(up != null)
            {
                Photo head = up.getMainHeadPhoto();
                if(head != null)
                {
                    head.setWidth(150);
                    head.setHeight(150);
                    String url = head.getImgurl();
                
                    Utils.showImageUrl(url, tempHolder.imgHead);
                }
                
                // Both icon states come from Utils helpers that turn the profile flag or the
                // account type into a visibility value.
                tempHolder.imgFresh.setVisibility(Utils.getFreshVisiable(up.getFreshBeautyManFlag()));
                
                Account account = u.getAccount();
                if(account != null)
                {
                    tempHolder.imgVip.setVisibility(Utils.getVipVisiable(account.getAccountType()));
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Inflating with parent and false gives the item the RecyclerView's layout params without
        // attaching it.
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_voicedetail_fans, parent, false);
        return new NormalViewHolder(view);
    }
    
    public class NormalViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imgHead;//头像
        ImageView imgVip;//VIP标识
        ImageView imgFresh;//新标识

        public NormalViewHolder(View itemView)
        {
            super(itemView);
            
            imgHead = (ImageView)itemView.findViewById(R.id.voicedetail_fans_headphoto);
            imgVip = (ImageView)itemView.findViewById(R.id.voicedetail_fans_vip);
            imgFresh = (ImageView)itemView.findViewById(R.id.voicedetail_fans_fresh);
            
            // Only the head is resized; the icons keep their layout sizes.
            mAutoFitProxy.autoFitSize(imgHead, 78, 78, true);
            
            // mCallback is checked when the holder is built, so holders created before setCallback
            // never get a click listener, and a later setCallback reaches only new holders.
            if(mCallback != null)
            {
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Rapid repeat clicks are dropped, and getPosition gives the holder's
                        // current adapter position at click time.
                        if(!Utils.isFastRepeatClick())
                            mCallback.onItemClick(getPosition());
                    }
                });
            }
        }
    }
    
    public interface Callback
    {
        public void onItemClick(int position);
    }
}
