package com.ellenex.ggtalk.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the centre and lets the user zoom it with two fingers (1x to
 * 3x) and drag it while zoomed. A single tap is a click. Horizontal scrolling is reported through
 * canScrollHorizontally, so a ViewPager pans a zoomed image before it turns the page.
 */
public class TouchImageView extends ImageView {

	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 3f;

	private Matrix mMatrix = new Matrix();
	// Zoom over the fitted size, and the image point (0..1 of its width/height) kept at the
	// view's centre.
	private float mScale = MIN_SCALE;
	private float mFocusX = 0.5f, mFocusY = 0.5f;
	// Translation of the image in the view, as last applied.
	private float mTransX, mTransY;

	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The scale factor is relative to the previous event, so it multiplies the current
				// zoom. zoomAt clamps the result.
				zoomAt(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap is confirmed only once a double tap is ruled out, so the click
				// comes slightly after release.
				return performClick();
			}
		});
	}

	/**
	 * The image is always fitted in the centre at zoom 1 (as FIT_CENTER) and zoomed through the
	 * image matrix, so any requested type keeps the view in MATRIX mode.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// If the ImageView constructor sets a drawable, this runs before this class's field
		// initialisers. The view has no size then, so applyMatrix returns before it touches
		// mMatrix.
		applyMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		applyMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A drawable set before layout gets its matrix here, once the view has a size.
		applyMatrix();
	}

	public void resetZoom() {
		setZoom(MIN_SCALE, 0.5f, 0.5f);
	}

	/**
	 * Zooms to scale (clamped to 1..3) with the image point focusX/focusY (0..1 of the image's
	 * width and height) at the view's centre, as far as the image edges allow.
	 */
	public void setZoom(float scale, float focusX, float focusY) {
		// The focus is not clamped here. applyMatrix pulls it back so the image edges leave no
		// gap.
		mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		mFocusX = focusX;
		mFocusY = focusY;
		applyMatrix();
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		float imageWidth = getImageWidth();
		// An image no wider than the view never scrolls, so a pager turns the page at once.
		if (imageWidth <= getWidth()) {
			return false;
		}
		if (direction < 0) {
			// The 1 px slack keeps float error at an edge from counting as scrollable. For
			// example, with a view of 1080 and an image of 2160, the translation runs from 0 down
			// to -1080.
			return mTransX < -1;
		}
		return mTransX > getWidth() - imageWidth + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and the view always returns true so it keeps the whole
		// gesture.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags pan only with one finger and outside a pinch, so a moving pinch focus does not
			// also pan the image.
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float imageWidth = getImageWidth();
				float imageHeight = getImageHeight();
				if (imageWidth > 0 && imageHeight > 0) {
					// Dragging moves the image with the finger; the focus follows the other way.
					mFocusX -= (event.getX() - mLastX) / imageWidth;
					mFocusY -= (event.getY() - mLastY) / imageHeight;
					applyMatrix();
				}
			}
			// This updates on every move, so a drag that follows a pinch starts from the finger's
			// current place.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Drags go on from the finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Zooms so that the image point under (x, y) stays under it.
	 */
	private void zoomAt(float scale, float x, float y) {
		float imageWidth = getImageWidth();
		float imageHeight = getImageHeight();
		if (imageWidth <= 0 || imageHeight <= 0) {
			return;
		}
		// These are the image point under (x, y) at the old zoom, as fractions of the image size.
		float u = (x - mTransX) / imageWidth;
		float v = (y - mTransY) / imageHeight;
		mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
		// getImageWidth() is read again on purpose, because it now reflects the new scale while
		// imageWidth still holds the old one. For example, with a view centre of 540, x of 340 and
		// a new width of 2000, the focus is u + 0.1.
		mFocusX = u + (getWidth() / 2f - x) / getImageWidth();
		mFocusY = v + (getHeight() / 2f - y) / getImageHeight();
		applyMatrix();
	}

	private float getFitScale() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			// A result of 0 means not ready: no drawable, no intrinsic size, or no layout yet.
			return 0;
		}
		// This uses the smaller ratio, as FIT_CENTER does. For example, a 540x960 view with a
		// 1080x1080 image gives min(0.5, 0.889) = 0.5.
		return Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
				(float) getHeight() / drawable.getIntrinsicHeight());
	}

	private float getImageWidth() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicWidth() * getFitScale() * mScale;
	}

	private float getImageHeight() {
		Drawable drawable = getDrawable();
		return drawable == null ? 0 : drawable.getIntrinsicHeight() * getFitScale() * mScale;
	}

	/**
	 * Builds the matrix from the zoom and focus: a side smaller than the view is centred, a larger
	 * one is kept from leaving a gap at either edge. The focus is then set back from the result.
	 */
	private void applyMatrix() {
		float fitScale = getFitScale();
		if (fitScale == 0) {
			return;
		}
		float imageWidth = getImageWidth();
		float imageHeight = getImageHeight();
		mTransX = translate(getWidth(), imageWidth, mFocusX);
		mTransY = translate(getHeight(), imageHeight, mFocusY);
		// The focus is recomputed from the clamped translation, so a drag past an edge does not
		// build up, and dragging back moves the image at once.
		mFocusX = (getWidth() / 2f - mTransX) / imageWidth;
		mFocusY = (getHeight() / 2f - mTransY) / imageHeight;

		mMatrix.setScale(fitScale * mScale, fitScale * mScale);
		mMatrix.postTranslate(mTransX, mTransY);
		setImageMatrix(mMatrix);
	}

	private static float translate(int viewSize, float imageSize, float focus) {
		if (imageSize <= viewSize) {
			// On this axis the image is centred and the focus is ignored.
			return (viewSize - imageSize) / 2f;
		}
		float trans = viewSize / 2f - focus * imageSize;
		// The translation is clamped to viewSize - imageSize..0. For example, with a view of 1080,
		// an image of 2160 and a focus of 0.9, 540 - 1944 = -1404 becomes -1080.
		return Math.max(viewSize - imageSize, Math.min(0, trans));
	}
}
