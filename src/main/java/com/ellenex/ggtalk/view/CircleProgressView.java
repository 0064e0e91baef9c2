package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows a progress of 0..1 as an arc from the top, clockwise. In loop mode autoLoop()
 * sweeps the arc by itself, one turn a minute and over again, until stopLoop(); otherwise the arc
 * follows setProgress, which may be called from any thread.
 */
public class CircleProgressView extends View {

	// 循环模式下转一圈的时长
	private static final long LOOP_TIME = 60 * 1000;

	private Paint mPaintBg;
	private Paint mPaintProgress;
	private RectF mOval = new RectF();

	/**
	 * Volatile because setProgress may write it from any thread, while onDraw reads it on the UI
	 * thread.
	 */
	private volatile float mProgress;
	private boolean mLoop;
	private boolean mLooping;
	private long mLoopStart;

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintBg.setStyle(Paint.Style.STROKE);
		mPaintBg.setColor(0x33ffffff);
		mPaintProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaintProgress.setStyle(Paint.Style.STROKE);
		mPaintProgress.setStrokeCap(Paint.Cap.ROUND);
		mPaintProgress.setColor(0xff00ddff);
	}

	/**
	 * Whether autoLoop() may run: true while recording, false while playing back.
	 */
	public void setLoop(boolean loop) {
		mLoop = loop;
		// Leaving loop mode also freezes any sweep in progress.
		if (!loop) {
			stopLoop();
		}
	}

	public void autoLoop() {
		if (mLoop) {
			mLooping = true;
			// The sweep starts from the top each time autoLoop() is called.
			mLoopStart = SystemClock.uptimeMillis();
			invalidate();
		}
	}

	/**
	 * Stops the sweep; the arc stays where it is until the next setProgress.
	 */
	public void stopLoop() {
		if (mLooping) {
			mLooping = false;
			// Freezes the arc at the angle it had reached.
			mProgress = loopProgress();
			invalidate();
		}
	}

	public void setProgress(float progress) {
		mProgress = progress;
		// postInvalidate, so the call also works off the UI thread.
		postInvalidate();
	}

	private float loopProgress() {
		// Wraps every minute; e.g. 90,000 ms elapsed gives 30,000 / 60,000 = 0.5, half a turn.
		return (float) ((SystemClock.uptimeMillis() - mLoopStart) % LOOP_TIME) / LOOP_TIME;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight());
		// The stroke is a twentieth of the smaller side; e.g. 200px gives 10px.
		float stroke = size / 20;
		mPaintBg.setStrokeWidth(stroke);
		mPaintProgress.setStrokeWidth(stroke);
		// The ring sits inside the view's centred square, half a stroke in from its edge.
		float left = (getWidth() - size) / 2 + stroke / 2;
		float top = (getHeight() - size) / 2 + stroke / 2;
		mOval.set(left, top, left + size - stroke, top + size - stroke);

		canvas.drawOval(mOval, mPaintBg);
		float progress = mLooping ? loopProgress() : mProgress;
		// -90 starts the arc at the top; drawArc measures angles clockwise from the right.
		canvas.drawArc(mOval, -90, 360 * progress, false, mPaintProgress);
		if (mLooping) {
			// About 60 redraws a second while looping; this stops once mLooping is false.
			postInvalidateDelayed(16);
		}
	}
}
