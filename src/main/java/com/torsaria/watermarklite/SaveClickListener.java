package com.torsaria.watermarklite;

import android.app.ProgressDialog;
import android.view.View;

/**
 * Save button: shows the progress dialog and saves the image on a worker thread.
 */
final class SaveClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	SaveClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		ProgressDialog dialog = ProgressDialog.show(activity, null, activity.getString(R.string.saving), true);
		new SaveImageThread(this, dialog).start();
	} // onClick()
} // SaveClickListener
