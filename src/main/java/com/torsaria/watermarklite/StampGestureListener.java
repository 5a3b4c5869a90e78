/*
 * Keeps its StampImageView but overrides no callbacks, so gestures get SimpleOnGestureListener's
 * default handling.
 */
package com.torsaria.watermarklite;

import android.view.GestureDetector;

/**
 * Handle gestures on the stamp.
 */
public final class StampGestureListener extends GestureDetector.SimpleOnGestureListener {
	final StampImageView view;
	public StampGestureListener(StampImageView view) {
		this.view = view;
	}
} // StampGestureListener
