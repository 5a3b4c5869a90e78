package com.torsaria.watermarklite;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

/**
 * Handle start of a photo capture
 */
final class CameraCaptureListener implements View.OnClickListener {
	final MainActivity activity;
	
	CameraCaptureListener(MainActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * Start the camera to capture a new photo.
	 */
	@Override
	public final void onClick(View v) {
		// user picked "Camera" -> open the camera
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "new-photo-name.jpg");
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
		// A MediaStore entry is inserted first so the camera writes to its URI. It is kept in
		// activity.imageUri for the result.
		activity.imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.imageUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
		// Request code 2 identifies this capture when the result comes back.
		activity.startActivityForResult(intent, 2);
	} // onClick()
} // CameraCaptureListener
