/*
 * Shows a one-time event dialog when a local broadcast arrives, using data kept in the event
 * preferences. NotifyService.receiveEvent writes those preferences, sets the flag and sends
 * LOCAL_ACTION_EVENT. This receiver holds the BaseActivity it was built with, reads the stored
 * fields back and shows the dialog on that activity. It then clears the flag, unless the activity
 * is a chat page, in which case the flag stays set.
 */
package com.ellenex.ggtalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.other.OtherActivity;
import com.ellenex.util.SharedPreferencesUtil;
import com.ellenex.util.Utils;

/**
 * 
 * @Description 活动广播通知
 */
public class EventReceiver extends BroadcastReceiver {
	/**
	 * The dialog is shown on this activity, not on the context passed to onReceive.
	 */
	private BaseActivity mContext;
	/**
	 * NotifyService sends this same string to trigger the dialog.
	 */
	public static final String LOCAL_ACTION_EVENT = "com.ellenex.ggtalk.receiver.EventReceiver";
	public EventReceiver(BaseActivity context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (LOCAL_ACTION_EVENT.equals(intent.getAction())) {
				

				SharedPreferencesUtil prefUtil = SharedPreferencesUtil
						.newEventPreInstance(context);
				boolean flag = prefUtil.getEventFlag();
				String mDescription=prefUtil.getEventDescription();
				String mVercode=prefUtil.getEventVercode();
				 String activeBtnMsg=prefUtil.getEventActiveBtnMsg();
				 String activeTitle=prefUtil.getEventActiveTitle();
					String activeText=prefUtil.getEventActiveText();
			// On a chat page the flag stays true, so a later broadcast can still show the dialog
			// once another page is in front.
			if(flag&&!isChatPage(mContext)){
				Utils.showEventDialog(mContext,mDescription,activeTitle,activeText, activeBtnMsg,mVercode);
				prefUtil.setEventFlag(false);
				
			}
			}
		}

	
	 /**
	  * A chat page is an OtherActivity whose type is 3 or whose page is 6. Any other context
	  * returns false, including null, since instanceof fails on null.
	  */
	 public static boolean isChatPage(Context context) {  
	        if (!(context instanceof OtherActivity)) {  
	            return false;  
	        } else if (((OtherActivity) context).getType() == 3  
	                || ((OtherActivity) context).getPage() == 6) {  
	            return true;  
	        } else {  
	            return false;  
	        }  
	    }  
	}
