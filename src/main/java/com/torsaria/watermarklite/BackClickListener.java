/*
 * Turns a click on its view into ImagePreviewActivity.onBackPressed, so the button behaves like
 * the system back key.
 */
package com.torsaria.watermarklite;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	final ImagePreviewActivity activity;
	
	BackClickListener(ImagePreviewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.onBackPressed();
	} // onClick()
} // BackClickListener
