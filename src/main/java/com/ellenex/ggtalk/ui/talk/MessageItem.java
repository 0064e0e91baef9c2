/*
 * Plain holder of public fields for one list entry: display strings, an int count, two int flags,
 * a relation type, its Relation and User, and its SlideView.
 */
package com.ellenex.ggtalk.ui.talk;

import com.ellenex.ggtalk.model.Relation;
import com.ellenex.ggtalk.model.User;
import com.ellenex.ggtalk.view.SlideView;

public class MessageItem {
	public String imgHead;
	public String textName;
	public String textTime;
	public String textContent;
	public int textNum;
	public int flagFresh;
	public int flagVip;
	public long relationType;
	public Relation relation;
	public User user;
	public SlideView slideView;
}
