/*
 * Opens ImagePreviewActivity from the activity behind the save; SaveImageThread posts it through
 * that activity's handler only after the JPEG was written.
 */
package com.torsaria.watermarklite;

import android.content.Intent;

final class StartPreviewRunnable implements Runnable {
	final SaveImageThread saveThread;
	
	StartPreviewRunnable(SaveImageThread saveThread) {
		this.saveThread = saveThread;
	}
	
	@Override
	public final void run() {
		Intent intent = new Intent(saveThread.owner.activity, ImagePreviewActivity.class);
		saveThread.owner.activity.startActivity(intent);
	} // run()
} // StartPreviewRunnable
