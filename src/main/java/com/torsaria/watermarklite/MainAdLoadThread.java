package com.torsaria.watermarklite;

import android.os.Looper;

/**
 * Load the ad in the main view.
 */
final class MainAdLoadThread extends Thread {
	final MainAdLoadRunnable runnable;
	
	MainAdLoadThread(MainAdLoadRunnable runnable) {
		this.runnable = runnable;
		
	} // MainAdLoadThread

	@Override
	public final void run() {
		// Prepares a Looper for this worker before loading; loop() is never started.
		Looper.prepare();
		runnable.activity.adView.loadAd(runnable.activity.adRequest);
	}
} // MainAdLoadThread
