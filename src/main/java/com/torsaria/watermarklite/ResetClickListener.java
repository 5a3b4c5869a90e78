/*
 * On each click, clears MainActivity's isDirty flag and only after that calls its reset method.
 */
package com.torsaria.watermarklite;

import android.view.View;

final class ResetClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	ResetClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.isDirty = false;
		activity.reset();
	} // onClick()
} // ResetClickListener
