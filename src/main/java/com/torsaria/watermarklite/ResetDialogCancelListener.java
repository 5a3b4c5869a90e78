/*
 * Runs when a dialog is cancelled, for example by the back key: it empties the given container and
 * calls MainActivity.onDialogClosed, without resetting the activity.
 */
package com.torsaria.watermarklite;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class ResetDialogCancelListener implements DialogInterface.OnCancelListener {
	final MainActivity activity;
	private final LinearLayout container;
	
	ResetDialogCancelListener(MainActivity activity, LinearLayout container) {
		this.activity = activity;
		this.container = container;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		container.removeAllViews();
		MainActivity.onDialogClosed();
	} // onCancel()
} // ResetDialogCancelListener
