/*
 * Dialog button listener whose click does nothing, so pressing that button has no effect beyond
 * the dialog's own default handling.
 */
package com.torsaria.watermarklite;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	NoOpDialogListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// intentionally empty
	} // onClick()
} // NoOpDialogListener
