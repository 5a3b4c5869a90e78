/*
 * Passes each click on its view to the owning MainActivity's performAction, which does the actual
 * work.
 */
package com.torsaria.watermarklite;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	ActionClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.performAction();
	} // onClick()
} // ActionClickListener
