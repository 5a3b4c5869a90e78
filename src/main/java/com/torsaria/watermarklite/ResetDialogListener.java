/*
 * Dialog button handler doing the same as ResetDialogCancelListener: it clears the container and
 * calls MainActivity.onDialogClosed, but, unlike ClearDialogListener, never calls
 * resetToInitialState.
 */
package com.torsaria.watermarklite;

import android.content.DialogInterface;
import android.widget.LinearLayout;

final class ResetDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	private final LinearLayout container;
	
	ResetDialogListener(MainActivity activity, LinearLayout container) {
		this.activity = activity;
		this.container = container;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		container.removeAllViews();
		MainActivity.onDialogClosed();
	} // onClick()
} // ResetDialogListener
