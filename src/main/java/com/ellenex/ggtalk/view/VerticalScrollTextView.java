/*
 * Draws a list of strings as stacked lines. The current entry is drawn at mid-height in a
 * coloured, auto-sized paint, and its neighbours are drawn above and below in black, 40 px apart.
 * updateUI starts a background thread that advances index and posts invalidate to the main thread
 * through mHandler. onDetachedFromWindow stops that thread and drops any pending redraw.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ellenex.ggtalk.R;
import com.ellenex.util.AutoFitProxy;

public class VerticalScrollTextView extends TextView {

	private String[] strs;
	/**
	 * Index of the current text.
	 */
	public int index = 0;

	private Paint mPaint;

	private float middleY;

	private Paint mPathPaint;

	private AutoFitProxy mAutoFitProxy;
	public float mTouchHistoryY;
	private int mY;
	private float mX;
	/**
	 * The vertical gap in pixels between neighbouring lines.
	 */
	private static final int DY = 40;

	public VerticalScrollTextView(Context context) {
		super(context);
		init();
	}

	public VerticalScrollTextView(Context context, AttributeSet attr) {
		super(context, attr);
		init();
	}
	
	public VerticalScrollTextView(Context context, AttributeSet attr,int defStyleAttr){
		super(context, attr,defStyleAttr);
		init();
	}

	private void init() {
		mAutoFitProxy = new AutoFitProxy(getContext());
		setFocusable(true);
		if (strs == null) {
			// A placeholder list, used until setStrs supplies real lines.
			strs = new String[] { "HHHHHHH" };
		}
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setTypeface(Typeface.SERIF);

		mPathPaint = new Paint();
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(getResources().getColor(R.color.fate_msgtext));
		// The current line's text size is 30 design units, fitted to the screen.
		mAutoFitProxy.autoFitTextSize(mPathPaint, 30.0f);
		mPathPaint.setTypeface(Typeface.SANS_SERIF);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0x0efeffff);

		Paint linePaint = mPaint;
		Paint pathPaint = mPathPaint;
		linePaint.setTextAlign(Paint.Align.LEFT);
		// Nothing is drawn while index is -1.
		if (index != -1) {
			pathPaint.setTextAlign(Paint.Align.LEFT);
			float ty = middleY;
		
		
		
			// index must be within strs; setStrs with a shorter array resets an out-of-range
			// index.
			canvas.drawText(strs[index], mX, ty, pathPaint);			
			ty = middleY;
			for (int i = index - 1; i >= 0; i--) {
				ty -= DY;
				// Lines above stop once they would leave the top. For example, with h = 200,
				// middleY = 100 and lines land at 60 and 20, and the next, at -20, is skipped.
				if(ty < 0) break ;
				canvas.drawText(strs[i], mX, ty, linePaint);
			}
			ty = middleY;
			for (int i = index + 1; i < strs.length; i++) {
				ty+=DY;
				// Lines below stop once they pass the view's height.
				if(ty > mY) break;
				canvas.drawText(strs[i], mX, ty, linePaint);
			}
			
		}
	}	
	
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Text starts at the left edge.
		mX = w * 0.0f;
		mY = h;
		
		middleY = h * 0.5f;
	}
	
	/**
	 * For -1 the index is left unchanged and -1 is returned, which ends the update loop. Any other
	 * value is stored and also returned as extra delay.
	 */
	public long updateIndex(int newIndex){
		long sleeptime = 0;
		if(newIndex == -1){
			sleeptime = -1;
		}
		else{
			index = newIndex;
			sleeptime = newIndex;
		}
		return sleeptime;
	}
	
	Handler mHandler = new Handler();

	// Create runnable for posting
	Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			invalidate();
		}
	};

	public void setStrs(String[] strs) {
		this.strs = strs;
		// A null array throws here, because length is read.
		if (index >= strs.length) index = 0;
	}
	
	private Thread mUpdateThread;
	
	public void updateUI(){
		
		  // Interrupting the previous thread ends its loop at its next sleep, so repeated calls
		  // don't leave older cycling threads running.
		  if (mUpdateThread != null) mUpdateThread.interrupt();
		  mUpdateThread = new Thread(new updateThread());
		  mUpdateThread.start();
 		  
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mUpdateThread != null) {
			mUpdateThread.interrupt();
			mUpdateThread = null;
		}
		mHandler.removeCallbacks(mUpdateResults);
	}
	
	/**
	 * Each pass stores i as the index, posts a redraw and sleeps for time, which grows by i every
	 * pass: 3000 ms, then 3001, then 3003, then 3006. i wraps to 0 after the last string, so the
	 * loop ends on interruption.
	 */
	class  updateThread implements Runnable{
		long sleeptime = 0;
		long time = 3000;
		int i = 0;
		@Override
        public void run() {
			while (true) {
				sleeptime = updateIndex(i);
				time = time + sleeptime;
				mHandler.post(mUpdateResults);
				if(sleeptime ==-1) break;
				try {
					Thread.sleep(time);
					i++;
                    if(i >= strs.length) i = 0;
				} catch (InterruptedException e) {					
					e.printStackTrace();
					break;
				}		
		     }        
	    }		
	}
}
