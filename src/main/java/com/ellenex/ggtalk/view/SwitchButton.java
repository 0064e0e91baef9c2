/*
 * Toggle switch drawn from three bitmaps: an on background, an off background and a sliding knob.
 * Touch-down starts a drag, and the knob follows the finger. On lift, the half of the view under
 * the finger sets the state: the left half is on and the right half is off. The listener is called
 * only when the state actually changes. setImageResource must run before the view is measured or
 * drawn, because onMeasure and onDraw read the bitmaps.
 */
package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SwitchButton extends View implements View.OnTouchListener {

	private Bitmap switch_on_BKG, switch_off_BKG, slip_Btu;
	private float previousX;// 上一次的x坐标
	private float currenX;// 滑动时实时的x坐标
	private boolean isSlipping = false;// 记录当前是否处于滑动状态
	private boolean isSwitchState = false;// 记录当前开关状态
	/**
	 * on_Rect starts at x 0 (knob at the left, on) and off_Rect starts at the knob's width (knob
	 * at the right, off). onDraw reads only their left edges.
	 */
	private Rect on_Rect, off_Rect;

	public interface OnSwitchListener{
		/**
		 * 按钮开关状态回调
		 * 
		 * @param state false：关闭，开关在右侧；true：开启，开关在左侧
		 */
		void setSwitcListner(boolean state);
	}
	
	private OnSwitchListener onSwitchListener;
	
	/**
	 * Gates the callback in onTouch; setOnSwitchListener is the only place that sets it.
	 */
	private boolean isOnswichListener = false;

	public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
		this.onSwitchListener = onSwitchListener;
		this.isOnswichListener = true;
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	public SwitchButton(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	/**
	 * 初始化状态图片
	 * 
	 * @param switch_on_Bkg
	 *            开启背景图片
	 * @param switch_off_Bkg
	 *            关闭背景图片
	 * @param slip_Btn
	 *            开关图片
	 */
	public void setImageResource(int switch_on_Bkg, int switch_off_Bkg,
			int slip_Btn) {
		// 打开图片
		switch_on_BKG = BitmapFactory.decodeResource(this.getResources(),
				switch_on_Bkg);
		// 关闭图片
		switch_off_BKG = BitmapFactory.decodeResource(this.getResources(),
				switch_off_Bkg);
		// 划动图片
		slip_Btu = BitmapFactory.decodeResource(this.getResources(), slip_Btn);
		// 启动画布RECT
		on_Rect = new Rect(0, 0, slip_Btu.getWidth(), slip_Btu.getHeight());
		// 关闭画布RECT
		off_Rect = new Rect(slip_Btu.getWidth(), 0, switch_on_BKG.getWidth(),
				switch_on_BKG.getHeight());
	}

	/**
	 * 获取开关状态
	 */
	public boolean getSwitchState() {
		return isSwitchState;
	}

	/**
	 * 设置开关状态
	 * 
	 * @param state
	 *            false：关闭，开关在右侧；true：开启，开关在左侧
	 */
	public void setSwitchState(boolean state) {
		isSwitchState = state;
		invalidate();
	}

	/*
	 * 画图方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		Matrix matrix = new Matrix();
		float left_SlipBtn;
		// The background follows the state, or the half the finger is in while dragging.
		if (isSlipping ? currenX < (switch_off_BKG.getWidth() / 2) : isSwitchState) {
			canvas.drawBitmap(switch_on_BKG, matrix, paint);
		} else {
			canvas.drawBitmap(switch_off_BKG, matrix, paint);
		}
		if (isSlipping) {
			// While dragging, the knob is centred under the finger and pinned to the right end
			// once the finger passes the background. Example: background 100 wide, knob 40 wide,
			// finger at 30 gives left 10.
			if (currenX > switch_off_BKG.getWidth()) {
				left_SlipBtn = switch_on_BKG.getWidth() - slip_Btu.getWidth();
			} else {
				left_SlipBtn = currenX - slip_Btu.getWidth() / 2;
			}
		} else {
			if (isSwitchState) {
				left_SlipBtn = on_Rect.left;
			} else {
				left_SlipBtn = off_Rect.left;
			}
		}
		// Clamps the knob inside the background. With the sizes above, a finger at 10 gives -10,
		// which becomes 0, and 90 gives 70, which becomes 60.
		if (left_SlipBtn < 0) {
			left_SlipBtn = 0;
		} else if (left_SlipBtn > switch_on_BKG.getWidth()
				- slip_Btu.getWidth()) {
			left_SlipBtn = switch_on_BKG.getWidth() - slip_Btu.getWidth();
		}
		canvas.drawBitmap(slip_Btu, left_SlipBtn, 0, paint);
	}

	/*
	 * 触屏事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			currenX = event.getX();
			break;

		case MotionEvent.ACTION_DOWN:
			previousX = event.getX();
			currenX = previousX;
			isSlipping = true;
			break;

		case MotionEvent.ACTION_UP:
			isSlipping = false;
			boolean previousSwitchState = isSwitchState;
			// The lift position decides the state, not how far the finger moved, so a plain tap
			// also selects the tapped side. With width 100, lifting at 50 gives off and lifting at
			// 49 gives on.
			if (event.getX() >= (switch_off_BKG.getWidth() / 2)) {
				isSwitchState = false;
			} else {
				isSwitchState = true;
			}

			// 如果有监听事件，并且打开状态发生了变化，则回调
			if (isOnswichListener && previousSwitchState != isSwitchState) {
				onSwitchListener.setSwitcListner(isSwitchState);
			}

			break;

		default:
			break;
		}
		// Redraws after every event. Returning true consumes the touch, so the MOVE and UP events
		// of the same gesture keep arriving.
		invalidate();
		return true;
	}

	/*
	 * 重载方法保证自定义控件适应布局文件
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is always that of the off background bitmap, whatever the parent's measure
		// specs allow.
		setMeasuredDimension(switch_off_BKG.getWidth(),
				switch_off_BKG.getHeight());
	}

}
