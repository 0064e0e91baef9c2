package com.ellenex.ggtalk.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Half of a card flip about the view's vertical centre line, from one Y angle to another in
 * degrees. The outgoing half (0 to ±90) turns the old view edge-on; the incoming half (±90 to 0)
 * waits for it and turns the new view face-on, so an ImageSwitcher pair reads as one flip.
 */
public class Rotate3d extends Animation {

	private static final long DURATION = 300;

	private final float mFromDegrees;
	private final float mToDegrees;
	private float mCenterX;
	private float mCenterY;
	private Camera mCamera;

	public Rotate3d(float fromDegrees, float toDegrees) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		setDuration(DURATION);
		// 入场的一半在出场结束后开始
		if (fromDegrees != 0) {
			// Delayed by one duration so the incoming half starts just as the outgoing half ends.
			// That half is any whose start is not 0.
			setStartOffset(DURATION);
		}
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCenterX = width / 2f;
		mCenterY = height / 2f;
		// Created here, so applyTransformation works only after initialize, which the framework
		// always calls first.
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		Matrix matrix = t.getMatrix();

		mCamera.save();
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();

		// Rotate about the centre rather than the left edge.
		matrix.preTranslate(-mCenterX, -mCenterY);
		matrix.postTranslate(mCenterX, mCenterY);
	}
}
