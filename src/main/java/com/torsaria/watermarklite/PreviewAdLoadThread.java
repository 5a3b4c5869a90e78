package com.torsaria.watermarklite;

import android.os.Looper;

/**
 * Load the ad in the preview view.
 */
final class PreviewAdLoadThread extends Thread {
	final ImagePreviewActivity activity;
	
	PreviewAdLoadThread(ImagePreviewActivity activity) {
		this.activity = activity;		
	} // PreviewAdLoadThread

	@Override
	public final void run() {
		// Gives this worker a Looper before loading; loop() is never started.
		Looper.prepare();
		activity.adView.loadAd(activity.adRequest);
	}
}
