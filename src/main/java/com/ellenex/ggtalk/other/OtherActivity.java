/*
 * Shows one of three pages for a user in a single container: another user's profile, the logged-in
 * user's own profile, or a chat page. The "type" intent extra picks the first page. showDataView
 * and showChatView swap pages later with an animation. onCreate reads the target User from the
 * intent and finishes with a toast if it is absent. Otherwise it builds the first fragment and
 * takes the message manager either from the intent or from the current user's chat relations. A
 * local broadcast receiver is active between onStart and onStop. It passes new-message and flash
 * events to the chat fragment and refreshes the private album for relation-changing message types.
 */
package com.ellenex.ggtalk.other;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.model.MessageManager;
import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.model.UserManager;
import com.ellenex.ggtalk.ui.talk.ChatActivity;
import com.ellenex.util.AudioUtil;
import com.ellenex.util.FunctionProxy;
import com.ellenex.util.Toasts;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class OtherActivity extends BaseActivity {
	/**
	 * TYPE_ values come from the "type" extra. Any value other than TYPE_OTHER or TYPE_SELF opens
	 * the chat page. PAGE_ values record which fragment is currently shown.
	 */
	public static final int TYPE_DEFAULT    = 0;
	public static final int TYPE_OTHER		= 1;
	public static final int TYPE_SELF		= 2;
	public static final int TYPE_CHAT		= 3;
	public static final int PAGE_OTHER 		= 4;
	public static final int PAGE_SELF	 	= 5;
	public static final int PAGE_CHAT 		= 6;

	/**
	 * Only RECV_MSG, SEND_FLASH and UPLOAD_FLASH are added to the filter in onCreate, so only
	 * these three actions reach RecvMsgBroadcast.
	 */
	public static final String LOCAL_ACTION_RECV_MSG   =
			"com.ellenex.ggtalk.ui.talk.ChatActivity";
	public static final String LOCAL_ACTION_RECV_TEXT   =
			"com.ellenex.ggtalk.ui.talk.ChatActivity_text";
	public static final String LOCAL_ACTION_RECV_MAP   =
			"com.ellenex.ggtalk.ui.talk.ChatActivity_map";
	public static final String LOCAL_ACTION_SEND_FLASH = 
			"com.ellenex.ggtalk.ui.talk.ChatActivity_sendflash";
	public static final String LOCAL_ACTION_UPLOAD_FLASH = 
			"com.ellenex.ggtalk.ui.talk.ChatActivity_uploadflash";

	public static final String LOCAL_ACTION_UPLOAD_VOICEIMG = 
			"com.ellenex.ggtalk.ui.voice.CreateVoiceActivity_img";

	/**
	 * Inner class so it can reach the fragments and users of the enclosing activity; registered in
	 * onStart and removed in onStop.
	 */
	public class RecvMsgBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(LOCAL_ACTION_RECV_MSG))
			{
				// Each branch checks for null because the chat fragment exists only once the chat
				// page has been created.
				if (mChatFrag != null)
				{
					mChatFrag.refreshChatMsg();
				}

				// The sound plays for every received message, even when no chat fragment exists.
				AudioUtil.playAudio(OtherActivity.this, "new_msg.mp3");
				
				// A missing extra reads as 0, which matches no branch below.
				long type = intent.getLongExtra("type", 0);
				// types 11 and 6 change the relation, so the private album is refreshed
                if (type == 11L
                        || type == 6L) {
                    
                    if (mDataFrag != null) {
                        // Looks up the relation by the profile owner's user id, narrowed to int.
                        long relationPtr = mCurrentUser.getRelationshipChain().getRelationWithSomeBody(
                                (int) mUser.getAccount().getUserid());
                        mDataFrag.refreshPrivateAlbum(relationPtr);
                    }
				} 
                else if (type == 7L)
				{
					// Types 7, 1 and 102 each log their own analytics event. Any other type only
					// gets the refresh and sound above.
					MobclickAgent.onEvent(context, "Chat_Shan_Recieved");
				}
				else if (type == 1L)
				{
					MobclickAgent.onEvent(context, "Chat_TXT_Recieved");
				}
				else if (type == 102L)
				{
					MobclickAgent.onEvent(context, "Chat_Voice_Recieved");
				}
			}
			else if (intent.getAction().equals(LOCAL_ACTION_SEND_FLASH))
			{
				if (mChatFrag != null)
				{
					mChatFrag.sendFlashMsg();
				}
			}
			else if (intent.getAction().equals(LOCAL_ACTION_UPLOAD_FLASH))
			{
				if (mChatFrag != null)
				{
					mChatFrag.refreshFlashMsg(intent);
				}
			}
		}
	}
	
	/**
	 * mUser is the profile owner passed in the intent. mCurrentUser is the logged-in user.
	 */
	private User mUser;
	private User mCurrentUser;
	private int mType = TYPE_DEFAULT;
	/**
	 * Updated by the newXxxFrag methods. newOtherFrag reads it before overwriting it.
	 */
	private int mPage = PAGE_OTHER;
	private View mViewContainer;

	private MessageManager mMsgManager;
	private RecvMsgBroadcast mRecvMsgBroadcast;
	
	private IntentFilter mFilter;
	
	/**
	 * Last fragment of each kind that was created. Each stays null until its kind is first built,
	 * and it is not cleared when the page switches.
	 */
	private ChatActivity mChatFrag;
	private OtherFragment mDataFrag;
	private FunctionProxy mFunctionProxy;

	public int getType() {
		return mType;
	}

	public int getPage() {
		return mPage;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		mUser = intent.getParcelableExtra("User");
		
		if (mUser == null) {
			Toasts.showToast(this, R.string.LoadFail, Toast.LENGTH_SHORT);
			
			this.finishAnim();
			
		} else {
			setContentView(R.layout.activity_other);
			
			mViewContainer = findViewById(R.id.other_container);
			
			// Must be set before initShowView, because newSelfFrag and FunctionProxy use it.
			mCurrentUser = UserManager.shareInstance().getCurrentLoginUser();
			mFunctionProxy = new FunctionProxy(this, mCurrentUser, mUser);
			
			mType = intent.getIntExtra("type", TYPE_OTHER);
			
			initShowView();

			mRecvMsgBroadcast = new RecvMsgBroadcast();
			mFilter = new IntentFilter(LOCAL_ACTION_RECV_MSG);
            mFilter.addAction(LOCAL_ACTION_SEND_FLASH);
            mFilter.addAction(LOCAL_ACTION_UPLOAD_FLASH);
			
			// Without a "msg" extra, the chat relations are scanned for an entry whose user id
			// matches mUser. Because the scan does not stop early, the last match wins. Only a
			// manager found this way is marked read.
			mMsgManager = intent.getParcelableExtra("msg");
			if (mMsgManager == null) {
				ArrayList<Relation> relations = mCurrentUser.getRelationshipChain().getChatGuys();
	            for (int i = 0; i < relations.size(); i++){
	                Relation r = relations.get(i);
	                
	                User u = r.getUser();
	                if (u != null) {
		                if (u.getAccount().getUserid() == mUser.getAccount().getUserid()) {
		                	mMsgManager = r.getMsgManager();
		                	
		                	if (mMsgManager != null)
		                		mMsgManager.ModifyMessageRead();
		                }
	                }
	            }
			}
		}
	}

	
	private boolean isFirst = true;
	
	private void newOtherFrag()
	{
		// The flag is true only when switching away from the chat page. For example, when mPage is
		// PAGE_CHAT, this passes true and then sets PAGE_OTHER.
		if (mPage == PAGE_CHAT) {
			mDataFrag = OtherFragment.newInstance(mUser, true, 0);
		} 
		else
		{
			mDataFrag = OtherFragment.newInstance(mUser, false, 0);
		}
		mPage = PAGE_OTHER;
	}
	
	private void newChatFrag()
	{
		mChatFrag = ChatActivity.newInstance(mUser);
		mPage = PAGE_CHAT;
	}
	
	private void newSelfFrag()
	{
		// The profile shown here is the logged-in user's, with 2 as the third argument, while the
		// other-user page passes 0.
		mDataFrag = OtherFragment.newInstance(mCurrentUser, false, 2);
		mPage = PAGE_SELF;
	}
	
	public void initShowView()
	{
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		if (trans == null) {
			Toasts.showToast(this, R.string.LoadFail, Toast.LENGTH_SHORT);
			
			this.finishAnim();
		} else {
			if (mType == TYPE_OTHER) {
				newOtherFrag();
				trans.replace(R.id.other_container, mDataFrag);
			} else if (mType == TYPE_SELF) {
				newSelfFrag();
				trans.replace(R.id.other_container, mDataFrag);
			} else {
				newChatFrag();
				trans.replace(R.id.other_container, mChatFrag);
			}
			trans.commit();
		}
	}
	
	/**
	 * A true flag opens the other user's profile and a false flag opens the user's own profile.
	 */
	public void showDataView(boolean flag)
	{		
		if (flag)
		{
			newOtherFrag();
		}
		else
		{
			newSelfFrag();
		}
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.front_scale_longduration, R.anim.back_scale_longduration);
		trans.replace(R.id.other_container, mDataFrag);
		
		trans.commit();
		// Runs the replacement right away rather than at the next pass of the main loop, so the
		// new fragment is in place when the method returns.
		getSupportFragmentManager().executePendingTransactions(); 
	}
	
	public void showChatView()
	{
		newChatFrag();
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.setCustomAnimations(R.anim.front_scale_longduration, R.anim.back_scale_longduration);
		trans.replace(R.id.other_container,  mChatFrag);

		trans.commit();
		getSupportFragmentManager().executePendingTransactions(); 
	}
	
	public void cancelActivityProgress()
	{
		// Delegates to BaseActivity's progress-dialog dismissal under its existing name.
		canceProgressDialog();
	}	
	
	@Override
	public void onBackPressed() {
		// Routes back presses through finishView, so closing always goes through finishAnim.
		finishView();
	}
	
	public void finishView() {
	    finishAnim();
	}
	
	@Override 
	protected void onStart() {
		super.onStart();
		// Registered on each start and removed on stop, so broadcasts are only handled while the
		// screen is visible.
		LocalBroadcastManager.getInstance(this).registerReceiver(mRecvMsgBroadcast, mFilter);
	}
	
	@Override 
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mRecvMsgBroadcast);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
