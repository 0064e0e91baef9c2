/*
 * Holds one notification-center registration: the notification code and sequence number that must
 * both match, and the callback to run.
 */
package com.ellenex.ggtalk.model;

class InternalListener {
	public int notificationCode;
	public int seq;
	public INotificationListener notificationListener;

	public InternalListener(int code, int seq, INotificationListener listener) {
		this.notificationCode = code;
		this.seq = seq;
		this.notificationListener = listener;
	}

}
