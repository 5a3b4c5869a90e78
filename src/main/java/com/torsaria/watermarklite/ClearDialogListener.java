/*
 * Handles the confirming button of a dialog: it empties the given container, calls MainActivity's
 * static onDialogClosed hook, then resets the activity through resetToInitialState.
 */
package com.torsaria.watermarklite;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class ClearDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final LinearLayout container;
	
	ClearDialogListener(MainActivity activity, LinearLayout container) {
		this.activity = activity;
		this.container = container;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		container.removeAllViews();
		MainActivity.onDialogClosed();
		// Reset to initial state		
		activity.resetToInitialState();
	} // onClick()
} // ClearDialogListener
