/*
 * Routes asynchronous results to callbacks keyed by notification code and sequence number.
 * notificationHandler packs a result into a Message and posts it to a static Handler. The Handler
 * runs every registered listener whose code and sequence both match. Listeners with a positive
 * sequence fire once and are then dropped; those with sequence 0 or below stay until
 * removeListener is called.
 */
package com.ellenex.ggtalk.model;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

public class MNotificationCenter {

	/**
	 * Kept in insertion order, so matching listeners fire in the order they were added. Duplicates
	 * are allowed.
	 */
	private static ArrayList<InternalListener> sListeners = new ArrayList<InternalListener>();
	
	private static MNotificationCenter sShareInstance;

	@SuppressLint("HandlerLeak")
	private static Handler sHandler = new  Handler()
	{
		@Override
		public void handleMessage(Message msg){
			int cmd = msg.what;
			int errcode = msg.arg1;
			String errdescription = ((MessageArgument)msg.obj).stringArg;
			int seq = msg.arg2;
			// Listeners always receive 0 here. The native argument arrives in params.arg1 instead.
			long nativePtr = 0;
			MessageArgument params =(MessageArgument) msg.obj;
			
			for (int i = 0; i < sListeners.size(); ++i) {
				InternalListener listener = sListeners.get(i);
				if ((listener.seq == seq)&& (listener.notificationCode == cmd)) {
					listener.notificationListener.excute(cmd, errcode,
							errdescription, seq,nativePtr,params);

					// A positive sequence marks a one-shot request. For example, seq 7 with code
					// 20008 fires once and is removed. The i-- steps back so the element shifted
					// into slot i is still checked.
					if (seq > 0) {
						removeListener(cmd, seq, listener.notificationListener);
						i--;
					}
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public static void addListener(int notificationCode,int seq, INotificationListener listener) {
		 
		// A null listener is ignored. The same listener added twice fires twice per matching
		// notification.
		if (null!=listener) {
			InternalListener interListener;
			interListener = new InternalListener(notificationCode, seq, listener);
			sListeners.add(interListener);
		}
	}		
	
	public static void removeListener(int notificationCode, int seq,
			INotificationListener listener) {
		// Removes every entry matching all three keys, comparing the listener by identity.
		for (int i = 0; i < sListeners.size(); ++i) {
			if ((sListeners.get(i).notificationCode == notificationCode)
					&& (sListeners.get(i).notificationListener == listener)
					&& (seq == sListeners.get(i).seq)) {
				sListeners.remove(i);
				i--;
			}
		}
	}

	public static int notificationHandler(int cmd, int errcode,
			String errdescription, int seq,long arg, Object params) {
		// Sets cmd as what, errcode as arg1 and seq as arg2, with arg and the description in a
		// MessageArgument as obj. Always returns 0.
		MessageArgument par = new MessageArgument();
		par.arg1 = arg;
		par.stringArg = errdescription;
		Message msg = sHandler.obtainMessage(cmd, errcode,seq,par);		
        sHandler.sendMessage(msg);		
		return 0;
	}

	

	public native void init();

	private MNotificationCenter() {
		
	}
	
	public static MNotificationCenter shareInstance()
	{
		if (sShareInstance == null)
		{
			sShareInstance = new MNotificationCenter();
		}
			
		return sShareInstance;
	}

}
