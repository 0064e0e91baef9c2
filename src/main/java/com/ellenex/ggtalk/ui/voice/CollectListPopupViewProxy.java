/*
 * Shows a popup listing topics; each row can be opened, or toggled between stored and not stored,
 * and a button stores the whole list at once. findView inflates the layout, caches the shared
 * TopicManager and wires the cancel and collect-all buttons. The constructor then builds the
 * adapter over the given list and attaches it, so it relies on the views already being found.
 * Store and delete requests name this object as listener, and excute hides the progress dialog and
 * refreshes the list when notification 40007 reports success. autoFit scales the text, button
 * sizes, margins and list divider.
 */
package com.ellenex.ggtalk.ui.voice;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.adapter.SearchResultAdapter;
import com.ellenex.ggtalk.model.INotificationListener;
import com.ellenex.ggtalk.model.MessageArgument;
import com.ellenex.ggtalk.model.TopicInfo;
import com.ellenex.ggtalk.model.TopicManager;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.util.ContentPopupViewProxy;
import com.ellenex.util.Toasts;
import com.ellenex.util.VoiceUtils;

import java.util.ArrayList;

public class CollectListPopupViewProxy extends ContentPopupViewProxy implements
        INotificationListener {
    private View mView;
    private TextView mTextTitle;
    private TextView mTextHint;
    private Button mBtnCancel;
    private Button mBtnCollect;
    private View mViewBtnRoot;
    private ListView mListView;
    private TopicManager mTopicManager;

    private SearchResultAdapter mSearchResultAdapter;

    /**
     * The same list is given to the adapter, checked by the item-click callback and sent whole by
     * the collect-all button.
     */
    private ArrayList<TopicInfo> mDatas;

    /**
     * Optional. It is shown before each single-item store or delete and cancelled on any 40007
     * notification, and each use is null-checked, so the popup also works without one.
     */
    private LogoProgressDialog mProgressDialog;

    public void setProgressDialog(LogoProgressDialog dialog) {
        mProgressDialog = dialog;
    }

    public CollectListPopupViewProxy(Activity context,
            ArrayList<TopicInfo> datas) {
        super(context);

        mDatas = datas;
        mSearchResultAdapter = new SearchResultAdapter(mContext, mDatas, true);
        mSearchResultAdapter.setCallback(new SearchDataHolder.Callback() {

            @Override
            public void onClickItem(TopicInfo topicInfo, int index) {
                // Guards against a stale index; the detail screen is built from mDatas at that
                // index rather than from the passed topicInfo.
                if (index < 0 || index >= mDatas.size()) {
                    return;
                }

                VoiceUtils.createVoiceDetail(mContext, mDatas.get(index));
            }

            @Override
            public void onCollectClick(TopicInfo topicInfo, int index,
                    boolean collected) {
                if (null != mProgressDialog) {
                    mProgressDialog.show();
                }

                // collected true means the topic is already stored, so the click deletes it;
                // otherwise it stores it. Both requests pass this popup as listener.
                if (collected) {
                    mTopicManager.reqDeleteStoredTopic(topicInfo.getTopicId(),
                            CollectListPopupViewProxy.this);
                } else {
                    mTopicManager.reqStoreTopic(topicInfo.getTopicId(), false,
                            CollectListPopupViewProxy.this);
                }
            }

        });
        mSearchResultAdapter.setTitle("");
        // mListView is only assigned in findView, so that method must already have run by the time
        // the constructor reaches this line.
        mListView.setAdapter(mSearchResultAdapter);
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    protected void findView() {
        // Cached here because both the adapter callbacks and the collect-all button use it.
        mTopicManager = TopicManager.shareInstance();

        mView = LayoutInflater.from(mContext).inflate(
                R.layout.view_collectsuccess, null);
        mListView = (ListView) mView.findViewById(R.id.collectsuccess_list);
        mTextTitle = (TextView) mView.findViewById(R.id.collectsuccess_title);
        mTextHint = (TextView) mView.findViewById(R.id.collectsuccess_hint);

        mBtnCancel = (Button) mView.findViewById(R.id.collectsuccess_cancel);
        mBtnCollect = (Button) mView
                .findViewById(R.id.collectsuccess_collectall);
        mViewBtnRoot = mView.findViewById(R.id.collectsuccess_btnroot);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                }
            }
        });

        mBtnCollect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stores every topic in mDatas in one request, with this popup as listener.
                mTopicManager.reqStoreAllTopic(mDatas, false,
                        CollectListPopupViewProxy.this);
            }
        });
    }

    @Override
    protected void autoFit() {
        mAutoFitProxy.autoFitTextSize(mTextTitle, 45.0F);
        mAutoFitProxy.autoFitTextSize(mTextHint, 35.0F);

        mAutoFitProxy.autoFitTextSize(mBtnCancel, 40.0F);
        mAutoFitProxy.autoFitTextSize(mBtnCollect, 40.0F);

        // Both buttons are fitted to a 250 by 77 base size, then their height and widths are set
        // again one by one, and the collect button gets a left margin of 20 to separate it from
        // cancel.
        mAutoFitProxy.autoFitSize(new View[] { mBtnCancel, mBtnCollect }, 250,
                77, false);
        mAutoFitProxy.autoFitHeight(new View[] { mBtnCancel, mBtnCollect }, 77);
        mAutoFitProxy.autoFitWidth(mBtnCancel, 250);
        mAutoFitProxy.autoFitWidth(mBtnCollect, 250);
        mAutoFitProxy.autoFitMargin(mBtnCollect, 20, 0, 0, 0);
        mAutoFitProxy.autoFitMargin(mListView, 0, 15, 0, 15);

        mAutoFitProxy.autoFitPadding(mViewBtnRoot, 0, 0, 0, 15);

        // fully transparent white divider
        mListView.setDivider(new ColorDrawable(0x00FFFFFF));
        // The divider height is 10 passed through getFitHValue, like the other fitted sizes.
        mListView.setDividerHeight(mAutoFitProxy.getFitHValue(10));

        mAutoFitProxy.autoFitMargin(mTextTitle, 0, 10, 0, 0);
    }

    @Override
    public int excute(int notificationCode, int errcode, String errdescription,
            int seq, long paramLong, Object oArg) {
        switch (notificationCode) {
        // Any 40007 notification cancels the progress dialog first, so a failed request or an
        // unknown type also clears it.
        case 40007:
            if (null != mProgressDialog) {
                mProgressDialog.cancel();
            }
            MessageArgument arg = (MessageArgument) oArg;
            // arg1 selects the message: 2 shows OperationSucceed, 1 shows CollectSucceed, and any
            // other value only hides the dialog. A nonzero errcode shows nothing and leaves the
            // list as it is.
            final int type = (int) arg.arg1;

            if (type == 2) {
                if (errcode == 0) {
                    Toasts.showToast(mContext, R.string.OperationSucceed,
                            Toast.LENGTH_SHORT);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
            } else if (type == 1) {
                if (errcode == 0) {
                    // 收藏
                    Toasts.showToast(mContext, R.string.CollectSucceed,
                            Toast.LENGTH_SHORT);
                    mSearchResultAdapter.notifyDataSetChanged();
                }
            }

        }
        // Returns 0 for every notification.
        return 0;
    }

}
