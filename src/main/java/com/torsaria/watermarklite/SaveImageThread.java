package com.torsaria.watermarklite;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;

/**
 * Worker that loads the chosen image, applies EXIF rotation, renders the stamp, writes a JPEG and
 * then opens the preview.
 */
final class SaveImageThread extends Thread {
	final SaveClickListener owner;
	private final ProgressDialog progressDialog;
	
	SaveImageThread(SaveClickListener owner, ProgressDialog dialog) {
		this.owner = owner;
		this.progressDialog = dialog;
	} // SaveImageThread()
	
	@Override
	public final void run() {				
		// Get the output file name        
		String outFn = owner.activity.settings.buildOutputPath("jpg", false);
		
		// Determine whether to scale the image
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode reads the dimensions without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(owner.activity.imagePath, options);
		options.inJustDecodeBounds = false;
		if ((owner.activity.settings.maxImageDimension < options.outHeight) ||
			(owner.activity.settings.maxImageDimension < options.outWidth)) {
			// Set the scaling factor and in case power of 2
			options.inScaled = true;							
			// ceil(longest side / limit), at least 1: a 4000-pixel side with limit 2048 gives
			// 1.95, so 2.
			options.inSampleSize = (int) Math.ceil(Math.max(((float) Math.max(options.outWidth, options.outHeight)) / owner.activity.settings.maxImageDimension, 1.0f));
		} // if
		
		// Apply bitmap options and load the image
		Bitmap image = BitmapFactory.decodeFile(owner.activity.imagePath, options);
		
		// Lookup the orientation of the image before saving the picture
		try {
			ExifInterface exifInterface = new ExifInterface(owner.activity.imagePath);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			Matrix bitmapMatrix = new Matrix();
			// Only the three rotations are applied; any other orientation value leaves the
			// identity matrix.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					bitmapMatrix.postRotate(90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					bitmapMatrix.postRotate(180);
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					bitmapMatrix.postRotate(-90);
					break;
			} // switch
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), bitmapMatrix, false);			
		} catch (Exception e) {
			// Unused since no operation is needed -> just continue 
		} // try...catch
		
		// Render the image and save the result to the given output file
		boolean writeResult = false;
		StampImageView stampView = owner.activity.stampView;
		// renderStampOnBitmap recycles the bitmap passed to it.
		image = stampView.renderStampOnBitmap(image);
		writeResult = (image != null);
		if (writeResult) {
			try (FileOutputStream out = new FileOutputStream(outFn)) {
				// Write compressed JPG file with 100% quality; the stream is closed even on failure
				writeResult = image.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				image.recycle();
			} catch (Exception e) {
				// The file could not be written: nothing is recorded, scanned or previewed
				writeResult = false;
			} // try...catch
		} // if

		// Clean up
		progressDialog.dismiss();
		if (writeResult) {
			// Memorize last saved file
			owner.activity.settings.lastSavedPath = outFn;

			// Add the new image to the gallery
			owner.activity.mediaScanner.scanFile(outFn, null);

			// Switch to the preview by calling as UI/main thread
			owner.activity.handler.post(new StartPreviewRunnable(this));
		} // if							
	} // run()
} // SaveImageThread
