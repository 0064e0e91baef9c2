/*
 * Shows a list of account entries as rows that slide open. Each row is a SlideView wrapped around
 * an inflated content layout. Sliding a row open reveals a delete area, and a tap there is passed
 * with the row position to an OnOpreateListener. The caller's list is kept by reference, so each
 * getView call reads its current contents and gives the bound item a link to the SlideView showing
 * it. Holder keeps the child views looked up once per new row.
 */
package com.ellenex.ggtalk.ui.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.ui.personal.AccountMgnActivity;
import com.ellenex.ggtalk.view.SlideView;
import com.ellenex.util.AutoFitProxy;
import com.ellenex.util.Utils;

import java.util.ArrayList;

public class AccountsMgnAdapter extends BaseAdapter
{

    private Context mContext;
    private ArrayList<AccountMgnActivity.MessageItem> mDatas;
    private LayoutInflater mInflater;
    private AutoFitProxy mAutoFitProxy;
    private SlideView.OnSlideListener mOnSlideListener;
    private OnOpreateListener mOnOpreateListener;


    public void setOnOpreateListener(OnOpreateListener listener)
    {
        mOnOpreateListener = listener;
    }

    /**
     * The slide listener goes on every SlideView this adapter creates. The delete listener is set
     * separately through setOnOpreateListener and may stay null, in which case taps are ignored.
     */
    public AccountsMgnAdapter(Context context, ArrayList<AccountMgnActivity.MessageItem> datas, SlideView.OnSlideListener onSlideListener)
    {
        mDatas = datas;
        mContext = context;
        mOnSlideListener = onSlideListener;
        mInflater = LayoutInflater.from(mContext);
        mAutoFitProxy = new AutoFitProxy(mContext);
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
        return position;
    }

    @Override public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Only SlideViews returned by this method come back as convertView, so the cast holds. A
        // null convertView means a new row must be built.
        SlideView slideView = (SlideView) convertView;
        Holder holder = null;

        if (convertView == null)
        {
            holder = new Holder();

            View view = mInflater.inflate(R.layout.view_accountmgn_content, null);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            slideView = new SlideView(mContext);
            slideView.setContentView(view);
            holder.deleteHolder = (ViewGroup) slideView.findViewById(R.id.item_talklist_deleteholder);
            holder.imgHead = (ImageView) slideView.findViewById(R.id.view_accountmgn_photo);
            holder.imgChoose = (ImageView) slideView.findViewById(R.id.view_accountmgn_choose);
            holder.textName = (TextView) slideView.findViewById(R.id.view_accountmgn_name);
            holder.textEmail = (TextView) slideView.findViewById(R.id.view_accountmgn_email);

            // Sizing is applied only when a row is created, because a recycled row keeps the
            // layout set here.
            mAutoFitProxy.autoFitHeight(view, 184);
            mAutoFitProxy.autoFitTextSize(holder.textName, 50);
            mAutoFitProxy.autoFitTextSize(holder.textEmail, 40);
            mAutoFitProxy.autoFitSize(holder.imgHead, 150, 150, true);
            mAutoFitProxy.autoFitMargin(holder.imgHead, 35, 0, 20,0);
            mAutoFitProxy.autoFitMargin(holder.textName, 0, 38, 26, 0);


            slideView.setOnSlideListener(mOnSlideListener);
            slideView.setTag(holder);
        }
        else
        {
            holder = (Holder) convertView.getTag();
        }

        AccountMgnActivity.MessageItem item = mDatas.get(position);
        // Storing the view on the item lets other code reach this entry's row. shrink closes any
        // slide left open by the entry the recycled view showed before.
        item.slideView = slideView;
        item.slideView.shrink();

        // The holder width and the slide distance both come from the same 350, so change them
        // together.
        mAutoFitProxy.autoFitWidth(holder.deleteHolder, 350);
        slideView.setHolderWidth(mAutoFitProxy.getFitWValue(350));

        holder.textName.setText(item.strName);
        holder.textEmail.setText(item.strEmail);
        Utils.showImageUrl(item.strHead, holder.imgHead);

        // INVISIBLE rather than GONE keeps the check mark's space, so chosen and unchosen rows
        // line up.
        holder.imgChoose.setVisibility(item.isChoose ? View.VISIBLE : View.INVISIBLE);

        // A new listener is attached on every bind, so the captured position matches the entry
        // shown now rather than one the recycled view held earlier.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (mOnOpreateListener != null)
                {
                    mOnOpreateListener.onDelete(position);
                }
            }
        });

        return slideView;
    }

    private class Holder
    {
        ViewGroup deleteHolder;
        ImageView imgHead;
        ImageView imgChoose;
        TextView textName;
        TextView textEmail;
        View container;

    }

    /**
     * The position indexes the list given to the constructor.
     */
    public interface OnOpreateListener
    {
        void onDelete(final int position);
    }

}
