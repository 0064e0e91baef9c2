/*
 * Holds public references to a header's info text, arrow and five other sub-views, so they can be
 * cached together.
 */
package com.ellenex.ggtalk.ui.personal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class HeadHolder {
	public TextView headInfo;
	public ImageView headInfoArrow;
	public View headGold;
	public View headPhoto;
	public View headBuleV;
	public View headFlower;
	public View headData;
}
