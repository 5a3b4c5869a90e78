/*
 * Shows the image at the shared settings' lastSavedPath, with an ad banner and a back button. The
 * ad request is assigned before the ad thread starts with this activity, so it already exists when
 * that thread runs.
 */
package com.torsaria.watermarklite;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

/**
 * Shows the last saved image.
 */
public class ImagePreviewActivity extends Activity {
	AdView adView;
	AdRequest adRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		adView = (AdView) findViewById(R.id.adView);
		ImageView preview = (ImageView) findViewById(R.id.preview);
		preview.setImageBitmap(BitmapFactory.decodeFile(AppSettings.getInstance(this).lastSavedPath));
		findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
		adRequest = new AdRequest();
		new PreviewAdLoadThread(this).start();
	} // onCreate()
} // ImagePreviewActivity
