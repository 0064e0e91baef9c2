/*
 * List adapter that shows MessageItem rows, each wrapped in a SlideView. A new row inflates the
 * content layout, places it in a SlideView, caches its child views in a Holder tag, and applies
 * theme drawables and scaled sizes once; recycled rows skip all of that. Every bind then collapses
 * the row, copies the item's texts and visibility flags, shows relation icons from bits of
 * relationType and loads the head image. The type field decides whether the delete panel gets any
 * width.
 */
package com.ellenex.ggtalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.ui.talk.MessageItem;
import com.ellenex.ggtalk.view.BadgeView;
import com.ellenex.ggtalk.view.RoundedImageView;
import com.ellenex.ggtalk.view.SlideView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.ThemeManager;
import com.ellenex.util.Utils;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter
{
    private Context mContext;
    private ThemeManager mThemeManager;
    private AutoFitProxy mAutoFitProxy;
    private LayoutInflater mInflater;
    private ArrayList<MessageItem> mDatas;
    private SlideView.OnSlideListener mOnSlideListener;
    
    /**
     * Row mode read in getView. The default 1 sets the delete panel width to zero, and any other
     * value leaves the panel width untouched.
     */
    private int type = 1;
    
    private boolean mOperate = true;
    
    /**
     * Set only by the four-argument constructor; the three-argument one leaves it null.
     */
    private OnOperateListener mOnOperateListener;


    public UserListAdapter(Context context, ArrayList<MessageItem> datas, SlideView.OnSlideListener onSlideListener)
    {
        mDatas = datas;
        mContext = context;
        mThemeManager = new ThemeManager(mContext);
        mAutoFitProxy = new AutoFitProxy(mContext);
        mInflater = LayoutInflater.from(mContext);
        mOnSlideListener = onSlideListener;
    }
    
    public UserListAdapter(Context context, ArrayList<MessageItem> datas, SlideView.OnSlideListener onSlideListener, OnOperateListener onOperateListener)
    {
        mDatas = datas;
        mContext = context;
        mThemeManager = new ThemeManager(mContext);
        mAutoFitProxy = new AutoFitProxy(mContext);
        mInflater = LayoutInflater.from(mContext);
        mOnSlideListener = onSlideListener;
        mOnOperateListener = onOperateListener;
    }
    
    public void setOperate(boolean b)
    {
        mOperate = b;
    }

    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The cast happens before the null check because a recycled convertView is one of the
        // SlideViews this method returns. A null convertView stays null here and is replaced
        // below.
        SlideView slideView = (SlideView)convertView;
        Holder holder;
        if (convertView == null)
        {
            holder = new Holder();
            View content = mInflater.inflate(R.layout.view_talklist_content, null);
            // The content fills the SlideView, which also holds the delete panel that is looked up
            // by id right after.
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            slideView = new SlideView(mContext);
            slideView.setContentView(content);
            
            holder.deleteHolder = (ViewGroup)slideView.findViewById(R.id.item_talklist_deleteholder);
            holder.textDelete = (TextView)slideView.findViewById(R.id.item_talklist_delete);
            holder.imgHead = (RoundedImageView)slideView.findViewById(R.id.view_talklist_photo);
            holder.badge = new BadgeView(mContext, holder.imgHead);
            holder.imgBlack = (ImageView)slideView.findViewById(R.id.view_talklist_pullblack);
            holder.imgFocus = (ImageView)slideView.findViewById(R.id.view_talklist_focus);
            holder.imgSharing = (ImageView)slideView.findViewById(R.id.view_talklist_sharing);
            holder.textName = (TextView)slideView.findViewById(R.id.view_talklist_name);
            holder.textTime = (TextView)slideView.findViewById(R.id.view_talklist_time);
            holder.textContent = (TextView)slideView.findViewById(R.id.view_talklist_content);
            holder.imgVip = (ImageView)slideView.findViewById(R.id.view_talklist_vip);
            holder.imgFresh = (ImageView)slideView.findViewById(R.id.view_talklist_freshguy);
            
            // AbsListView.LayoutParams are used because the SlideView itself is the row handed
            // back to the list.
            slideView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            
            // 主题
            mThemeManager.setScrDrawable(holder.imgFresh, "ic_freshguy");
            // Theme drawables are applied only at inflation, so recycled rows keep the icons they
            // were first given.
            mThemeManager.setScrDrawable(holder.imgVip, "ic_find_vip");
            
            // 自适应
            mAutoFitProxy.autoFitHeight(slideView, 235);
            // Values are in the proxy's design units and are scaled to the screen once per new
            // row; for example, the row, delete panel and content all get the same height of 235.
            mAutoFitProxy.autoFitHeight(holder.deleteHolder, 235);
            mAutoFitProxy.autoFitHeight(content, 235);
            mAutoFitProxy.autoFitSize(holder.imgHead, 186, 186, true);
            mAutoFitProxy.autoFitSize(holder.imgFresh, 43, 33, true);
            mAutoFitProxy.autoFitSize(holder.imgVip, 50, 50, true);
            mAutoFitProxy.autoFitMargin(holder.badge, 0, 24, 0, 0);
            mAutoFitProxy.autoFitMargin(holder.imgHead, 34, 24, 36, 24);
            mAutoFitProxy.autoFitMargin(holder.imgFresh, 34, 24, 0, 24);
            mAutoFitProxy.autoFitMargin(holder.imgVip, 0, 24, 0, 24);
            mAutoFitProxy.autoFitMargin(holder.textContent, 0, 15, 0, 0);
            mAutoFitProxy.autoFitMargin(holder.textName, 0, 0, 0, 0);
            mAutoFitProxy.autoFitMargin(holder.imgBlack, 24, 0, 0, 0);
            mAutoFitProxy.autoFitMargin(holder.imgFocus, 24, 0, 0, 0);
            mAutoFitProxy.autoFitMargin(holder.imgSharing, 24, 0, 0, 0);
            mAutoFitProxy.autoFitMargin(holder.textTime, 0, 0, 34, 0);
            mAutoFitProxy.autoFitMaxWidth(holder.textName, 300);
            mAutoFitProxy.autoFitTextSize(holder.textName, 42F);
            mAutoFitProxy.autoFitTextSize(holder.textContent, 32F);
            mAutoFitProxy.autoFitTextSize(holder.textTime, 26F);
            mAutoFitProxy.autoFitTextSize(holder.textDelete, 42F);
            
            slideView.setOnSlideListener(mOnSlideListener);
            slideView.setTag(holder);
        }
        else
        {
            holder = (Holder)convertView.getTag();
        }
        final MessageItem item = mDatas.get(position);
        long relationType = item.relationType;
        // The current row view is stored on the item. shrink is called on every bind so a recycled
        // row does not keep the slide state of the item it showed before.
        item.slideView = slideView;
        item.slideView.shrink();
        // 数据
        holder.textName.setText(item.textName);
        holder.textTime.setText(item.textTime);
        holder.textContent.setText(item.textContent);
        // flagFresh and flagVip go straight to setVisibility, so they must already hold
        // View.VISIBLE, INVISIBLE or GONE.
        holder.imgFresh.setVisibility(item.flagFresh);
        holder.imgVip.setVisibility(item.flagVip);
        // Each icon tests one bit of relationType: for relationType 24 (8 plus 16) the focus and
        // sharing icons show and the black icon is gone.
        holder.imgFocus.setVisibility((relationType & 8) == 8 ? View.VISIBLE : View.GONE);
        holder.imgSharing.setVisibility((relationType & 16) == 16 ? View.VISIBLE : View.GONE);
        holder.imgBlack.setVisibility((relationType & 32) == 32 ? View.VISIBLE : View.GONE);
        
        // The badge is hidden on every bind; nothing in this adapter shows it.
        holder.badge.setVisibility(View.INVISIBLE);
        
        // type 1 hides the delete panel
        switch(type)
        {
        case 1:
            // In this mode, both the panel's scaled width and the SlideView's holder width are set
            // to 0 on every bind.
            mAutoFitProxy.autoFitWidth(holder.deleteHolder, 0);
            slideView.setHolderWidth(0);
            break;

        default:
            break;
        }
        
        Utils.showImageUrl(item.imgHead, holder.imgHead);
        
        // A null or empty name replaces the text set above with the default nickname resource.
        if((item.textName == null || item.textName.equals("")))
            holder.textName.setText(R.string.NickDefault);
        
        return slideView;
    }
    
    /**
     * Child views looked up once per inflated row and kept as the SlideView's tag, so recycled
     * rows skip findViewById.
     */
    private class Holder
    {
        private ViewGroup deleteHolder;
        private TextView textDelete;
        private BadgeView badge;
        private View container;
        private RoundedImageView imgHead;//头像
        private ImageView imgVip;//VIP标识
        private ImageView imgFresh;//新标识
        private ImageView imgSharing;//分享标识
        private ImageView imgBlack;//黑名单标识
        private ImageView imgFocus;//关注标识
        private TextView textName;//姓名/昵称
        private TextView textTime;//特定时间
        private TextView textContent;//特定内容
    }
    
    /**
     * Row operation listener that takes an operation code and the row position.
     */
    public interface OnOperateListener
    {
        public void onOpearte(int operate, int position);
    }

    public int getType()
    {
        return type;
    }

    /**
     * A new type affects a row only when getView next binds it.
     */
    public void setType(int type)
    {
        this.type = type;
    }
    
}
