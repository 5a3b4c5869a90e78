/*
 * Takes a white camera photo, applies the logo, presses Save and checks the JPEG written to the
 * storage folder. It checks the file's name, size and stamped pixels, then the preview it opens
 * and its back button. It also checks that a folder that cannot be written records nothing. Two
 * more checks cover the maxImageDimension limit and a turn by the photo's EXIF orientation.
 */
package com.torsaria.watermarklite;

import static com.torsaria.watermarklite.AppDriver.LOGO;
import static com.torsaria.watermarklite.AppDriver.apply;
import static com.torsaria.watermarklite.AppDriver.idle;
import static com.torsaria.watermarklite.AppDriver.near;
import static com.torsaria.watermarklite.AppDriver.save;
import static com.torsaria.watermarklite.AppDriver.start;
import static com.torsaria.watermarklite.AppDriver.takePhoto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SaveImageTest {
	private static MainActivity photoWithLogo(int width, int height) throws Exception {
		MainActivity activity = start();
		takePhoto(activity, width, height, Color.WHITE, Activity.RESULT_OK);
		apply(activity, StampMode.STAMP, "");
		return activity;
	}

	@Test
	public void saveWritesTheStampedJpegAndOpensThePreview() throws Exception {
		// the 640x940 photo fills the 320x470 screen at half size; the logo stands at its centre
		MainActivity activity = photoWithLogo(640, 940);
		Intent preview = save(activity);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertFalse(progress.isShowing());

		File saved = new File(activity.settings.lastSavedPath);
		assertEquals(new File(activity.settings.storagePath), saved.getParentFile());
		assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpg"));
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(640, image.getWidth());
		assertEquals(940, image.getHeight());
		// The 256x128 screen logo doubles to 512x256 in the image, centred at (320, 470), so it
		// spans x 64..576 and y 342..598.
		assertTrue(near(image.getPixel(320, 470), LOGO));
		assertTrue(near(image.getPixel(100, 470), LOGO));
		assertTrue(near(image.getPixel(320, 300), Color.WHITE));
		// (30, 470) lies left of x 64, so the photo shows there.
		assertTrue(near(image.getPixel(30, 470), Color.WHITE));

		assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
		ImagePreviewActivity previewActivity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
		ImageView shown = (ImageView) previewActivity.findViewById(R.id.preview);
		// The preview decodes lastSavedPath at the full 640 width.
		assertEquals(640, shown.getDrawable().getIntrinsicWidth());
		previewActivity.findViewById(R.id.back).performClick();
		idle();
		assertTrue(previewActivity.isFinishing());

		// a folder that cannot be written: nothing is recorded and no preview opens
		activity.settings.storagePath = saved.getPath();
		activity.findViewById(R.id.save).performClick();
		// No preview will open to wait for, so the test joins the worker threads directly.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof SaveImageThread) {
				thread.join();
			}
		}
		idle();
		// lastSavedPath still names the earlier file.
		assertEquals(saved.getPath(), activity.settings.lastSavedPath);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void saveScalesDownLargePhotosAndTurnsByExif() throws Exception {
		MainActivity activity = photoWithLogo(640, 940);
		// A limit of 470 on the 940-pixel side halves the image to 320x470.
		activity.settings.maxImageDimension = 470;
		save(activity);
		Bitmap image = BitmapFactory.decodeFile(activity.settings.lastSavedPath);
		assertEquals(320, image.getWidth());
		assertEquals(470, image.getHeight());

		activity.settings.maxImageDimension = 2048;
		ExifInterface exif = new ExifInterface(activity.imagePath);
		// ROTATE_90 on the source photo swaps the saved width and height to 940x640.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		save(activity);
		image = BitmapFactory.decodeFile(activity.settings.lastSavedPath);
		assertEquals(940, image.getWidth());
		assertEquals(640, image.getHeight());
	}
}
