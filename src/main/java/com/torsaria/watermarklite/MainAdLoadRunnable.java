/*
 * Requests an ad on the activity's adView, then starts a MainAdLoadThread that loads the same
 * adRequest once more.
 */
package com.torsaria.watermarklite;

final class MainAdLoadRunnable implements Runnable {
	final MainActivity activity;
	
	MainAdLoadRunnable(MainActivity activity) {
		this.activity = activity;
	} // MainAdLoadRunnable
	
	@Override
	public final void run() {
		activity.adView.loadAd(activity.adRequest);
		new MainAdLoadThread(this).start();
	} // run()
} // MainAdLoadRunnable
