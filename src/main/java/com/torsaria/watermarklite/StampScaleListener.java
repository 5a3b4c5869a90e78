/*
 * Pinch gestures multiply the shared scale field of its StampImageView, then rebuild that view's
 * matrix and redraw it.
 */
package com.torsaria.watermarklite;

import android.view.ScaleGestureDetector;

/**
 * Handle scale gestures on the stamp.
 */
public final class StampScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final StampImageView view;
	public StampScaleListener(StampImageView view) {
		this.view = view;
	} // StampScaleListener()

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		// Factors compound across events: 1.1 and then 1.2 turn a scale of 1.0 into 1.32.
		view.scale *= detector.getScaleFactor();
		view.updateMatrix();
		view.invalidate();
		return true;
	} // onScale()
} // StampScaleListener
