/*
 * After RoundedImageView draws the image, overlays a filled centre dot and two stroked rings, all
 * sized from the view width. For example, at width 350 the stroke is 10 px, the dot radius is 50,
 * the inner ring radius is 45 and the outer ring radius is 170.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ellenex.ggtalk.R;

public class VoiceRoundedImageView extends RoundedImageView {
	
	private Paint mPaint;
	
	private Paint mPaintStroke;

	public VoiceRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VoiceRoundedImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mPaint = new Paint();
		mPaintStroke = new Paint();
		mPaint.setColor(context.getResources().getColor(R.color.voicedetail_smallbg1));
		mPaint.setAntiAlias(true);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setAntiAlias(true);
		mPaintStroke.setColor(context.getResources().getColor(R.color.voicedetail_smallbg1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaintStroke.setStrokeWidth(getWidth()/35);
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/7, mPaint);
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/7-getWidth()/70, mPaintStroke);
		// An outer radius of w/2 - w/70 leaves room for half the stroke (w/70), so the ring ends
		// exactly at the edge: 170 + 5 = 175 at width 350.
		canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/2-getWidth()/70, mPaintStroke);
	}
}
