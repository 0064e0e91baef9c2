/*
 * Shows conversation or contact entries as rows that slide open, with a slide-out action that
 * depends on the list type set through setType. getView fills in the name, time, preview text, the
 * relation icons from the item's relationType bits, and the avatar. It then sets up the hidden
 * action area for the current type and passes taps on it, as position plus type, to an
 * OnOperateListener. Holder keeps the child views and a badge built around the avatar, and all
 * sizing happens once, when a row is created. setOperate affects only type 2.
 */
package com.ellenex.ggtalk.ui.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.BadgeView;
import com.ellenex.ggtalk.view.RoundedImageView;
import com.ellenex.ggtalk.view.SlideView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.StringUtil;
import com.ellenex.util.ThemeManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AllTalkAdapter extends BaseAdapter
{

    private Context mContext;
    private ArrayList<MessageItem> mDatas;
    private LayoutInflater mInflater;
    private ThemeManager mThemeManager;
    private AutoFitProxy mAutoFitProxy;
    private SlideView.OnSlideListener mOnSlideListener;
    /**
     * Only the four-argument constructor sets this. With the three-argument one it stays null and
     * action taps are ignored.
     */
    private OnOperateListener mOnOperateListener;
    /**
     * Selects the row action in getView: 1 is delete with an unread badge, 2 is cancel follow, 5
     * is cancel ban, 6 is cancel sharing, and 3, 4 and 7 have none. Rows already bound keep their
     * old action until getView runs again.
     */
    private int type = 1;
    /**
     * Read only for type 2, where false gives a zero-width action area.
     */
    private boolean mOperate = true;

    public void setOperate(boolean operate)
    {
        mOperate = operate;
    }


    public AllTalkAdapter(Context context, ArrayList<MessageItem> datas, SlideView.OnSlideListener onSlideListener)
    {
        mDatas = datas;
        mContext = context;
        mThemeManager = new ThemeManager(mContext);
        mAutoFitProxy = new AutoFitProxy(mContext);
        mInflater = LayoutInflater.from(mContext);
        mOnSlideListener = onSlideListener;
    }

    public AllTalkAdapter(Context context, ArrayList<MessageItem> datas, SlideView.OnSlideListener onSlideListener, OnOperateListener operateListener)
    {
        mDatas = datas;
        mContext = context;
        mThemeManager = new ThemeManager(mContext);
        mAutoFitProxy = new AutoFitProxy(mContext);
        mInflater = LayoutInflater.from(mContext);
        mOnSlideListener = onSlideListener;
        mOnOperateListener = operateListener;
    }


    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    @Override public int getCount()
    {
        return mDatas.size();
    }

    @Override public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override public long getItemId(int position)
    {
        // Position doubles as the id, so ids change when the list changes.
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent)
    {
        SlideView slideView = (SlideView) convertView;
        Holder holder = null;

        if (convertView == null)
        {
            holder = new Holder();

            View view = mInflater.inflate(R.layout.view_talklist_content, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            slideView = new SlideView(mContext);
            slideView.setContentView(view);
            holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.item_talklist_deleteholder);
            holder.textDelete = (TextView) slideView.findViewById(R.id.item_talklist_delete);
            holder.imgHead = (RoundedImageView) slideView.findViewById(R.id.view_talklist_photo);
            // The badge is built around the avatar once per new row and kept in the holder for
            // reuse.
            holder.badge = new BadgeView(mContext, holder.imgHead);
            holder.imgBlack = (ImageView) slideView.findViewById(R.id.view_talklist_pullblack);
            holder.imgFocus = (ImageView) slideView.findViewById(R.id.view_talklist_focus);
            holder.imgSharing = (ImageView) slideView.findViewById(R.id.view_talklist_sharing);
            holder.textName = (TextView) slideView.findViewById(R.id.view_talklist_name);
            holder.textTime = (TextView) slideView.findViewById(R.id.view_talklist_time);
            holder.textContent = (TextView) slideView.findViewById(R.id.view_talklist_content);
            holder.imgVip = (ImageView) slideView.findViewById(R.id.view_talklist_vip);
            holder.imgFresh = (ImageView) slideView.findViewById(R.id.view_talklist_freshguy);


            // The list expects AbsListView params on its direct children.
            slideView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));


            // Drawables are chosen by name through ThemeManager. They do not vary per item, so
            // they are set only at creation.
            mThemeManager.setScrDrawable(holder.imgFresh, "ic_freshguy");
            mThemeManager.setScrDrawable(holder.imgVip, "ic_find_vip");

            // The row, the action area and the content all get the same 235 height.
            mAutoFitProxy.autoFitHeight(slideView, 235);
            mAutoFitProxy.autoFitHeight(holder.deleteHolder, 235);
            mAutoFitProxy.autoFitHeight(view, 235);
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

            mAutoFitProxy.autoFitTextSize(holder.textName, 42);
            mAutoFitProxy.autoFitTextSize(holder.textContent, 32);
            mAutoFitProxy.autoFitTextSize(holder.textTime, 26);
            mAutoFitProxy.autoFitTextSize(holder.textDelete, 42);


            slideView.setOnSlideListener(mOnSlideListener);
            slideView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        MessageItem item = mDatas.get(position);
        long relationType = item.relationType;
        item.slideView = slideView;
        // shrink closes any slide left open from the entry the recycled view showed earlier.
        // Keeping the view on the item lets other code reach this row.
        item.slideView.shrink();

        holder.textName.setText(item.textName);
        holder.textTime.setText(item.textTime);
        holder.textContent.setText(item.textContent);

        // flagFresh and flagVip go straight to setVisibility, so they must hold View.VISIBLE,
        // INVISIBLE or GONE.
        holder.imgFresh.setVisibility(item.flagFresh);
        holder.imgVip.setVisibility(item.flagVip);
        // relation bits: 8 = focus, 16 = sharing, 32 = blacklisted
        holder.imgFocus.setVisibility((8L & relationType) == 8L ?
                View.VISIBLE : View.GONE);
        // For relationType 24 (8 + 16), the focus and sharing icons show and the blacklist icon is
        // GONE. Each bit is tested on its own, so any mix can show.
        holder.imgSharing.setVisibility((16L & relationType) == 16L ?
                View.VISIBLE : View.GONE);
        holder.imgBlack.setVisibility((32L & relationType) == 32L?
                View.VISIBLE : View.GONE);

        // Hidden first so that a recycled row from type 1 does not keep a badge under other types.
        // Case 1 turns it back on when there is a count.
        holder.badge.setVisibility(View.INVISIBLE);
        // the list type decides which slide action, if any, the row offers
        switch (type)
        {
            // An unread count of 0 hides the badge. Any other count is shown as the text
            // StringUtil.getMaxNum returns.
            case 1:
                int num = item.textNum;

                if (num == 0)
                {
                    holder.badge.setVisibility(View.INVISIBLE);
                }
                else
                {
                    holder.badge.setVisibility(View.VISIBLE);
                    holder.badge.setText(StringUtil.getMaxNum(num));
                    holder.badge.show();
                }

                // The holder width and the slide distance both come from 200, so change them
                // together. Types 2, 5 and 6 use 350 instead.
                mAutoFitProxy.autoFitWidth(holder.deleteHolder,200);
                slideView.setHolderWidth(mAutoFitProxy.getFitWValue(200));
                holder.textDelete.setText(mContext.getString(R.string.Delete));

                // type here is the adapter field, read at tap time, so the listener gets the type
                // current at that moment together with the captured position.
                holder.deleteHolder.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        if (mOnOperateListener != null)
                        {
                            mOnOperateListener.onOpearte(position, type);
                        }
                    }
                });
                break;
            case 2:
                if (mOperate)
                {
                    mAutoFitProxy.autoFitWidth(holder.deleteHolder, 350);
                    slideView.setHolderWidth(mAutoFitProxy.getFitWValue(350));
                    holder.textDelete.setText(mContext.getString(R.string.FollowedCancel));
                    holder.deleteHolder.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(View v)
                        {
                            if (mOnOperateListener != null)
                            {
                                mOnOperateListener.onOpearte(position, type);
                            }
                        }
                    });
                }
                else
                {
                    // A zero-width holder and a zero slide distance leave nothing to reveal.
                    mAutoFitProxy.autoFitWidth(holder.deleteHolder, 0);
                    slideView.setHolderWidth(0);
                }

                break;
            case 3:
                // Types 3, 4 and 7 likewise offer no action.
                mAutoFitProxy.autoFitWidth(holder.deleteHolder, 0);
                slideView.setHolderWidth(0);
                break;
            case 4:
                mAutoFitProxy.autoFitWidth(holder.deleteHolder, 0);
                slideView.setHolderWidth(0);
                break;
            case 5:
                mAutoFitProxy.autoFitWidth(holder.deleteHolder, 350);
                slideView.setHolderWidth(mAutoFitProxy.getFitWValue(350));
                holder.textDelete.setText(mContext.getString(R.string.BANCancel));
                holder.deleteHolder.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        if (mOnOperateListener != null)
                        {
                            mOnOperateListener.onOpearte(position, type);
                        }
                    }
                });
                break;
            case 6:
				mAutoFitProxy.autoFitWidth(holder.deleteHolder, 350);
				slideView.setHolderWidth(mAutoFitProxy.getFitWValue(350));
				holder.textDelete.setText(mContext.getString(R.string.SharedCancel));
				holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v)
					{
						if (mOnOperateListener != null)
						{
							mOnOperateListener.onOpearte(position, type);
						}
					}
				});
				break;
			case 7:
                mAutoFitProxy.autoFitWidth(holder.deleteHolder, 0);
                slideView.setHolderWidth(0);
                break;
        }

        // For a null or empty URL, any pending load for the view's previous entry is cancelled
        // first, so it cannot replace the placeholder later.
        if (item.imgHead == null || item.imgHead.equals(""))
        {
            ImageLoader.getInstance().cancelDisplayTask(holder.imgHead);
            holder.imgHead.setImageResource(R.drawable.temp);
        }
        else
        {
            ImageLoader.getInstance().displayImage(item.imgHead, holder.imgHead);
        }

        // Replaces the empty name set above with the default nickname.
        if (item.textName == null || item.textName.equals(""))
        {
            holder.textName.setText(R.string.NickDefault);
        }

        return slideView;
    }

    private class Holder
    {
        ViewGroup deleteHolder;
        BadgeView badge;
        RoundedImageView imgHead;
        ImageView imgFresh;
        ImageView imgVip;
        ImageView imgBlack;
        ImageView imgFocus;
        ImageView imgSharing;
        TextView textName;
        TextView textTime;
        TextView textContent;
        TextView textDelete;
        View container;

    }

    /**
     * One callback serves every action type, so the receiver tells delete, unfollow, unban and
     * unshare apart by type.
     */
    public interface OnOperateListener
    {
        void onOpearte(final int position, final int type);
    }

}
