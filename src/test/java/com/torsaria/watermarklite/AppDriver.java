package com.torsaria.watermarklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Plays the person and the other apps (camera, gallery) around MainActivity in the tests.
 */
final class AppDriver {
	static final int LOGO = 0xFF1565C0;	// the colour of res/drawable/logo.png

	/** Starts MainActivity as in a new process: the settings are read again. */
	static ActivityController<MainActivity> launch() throws Exception {
		Field instance = AppSettings.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		MainActivity.onDialogClosed();
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	static MainActivity start() throws Exception {
		return launch().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a solid-coloured JPEG to a MediaStore entry, as the camera or the gallery has it. */
	static void writeJpeg(Activity activity, Uri uri, int width, int height, int color) throws Exception {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	/** Presses Camera and plays the camera app: answers the request with a result code. */
	static void takePhoto(MainActivity activity, int width, int height, int color, int resultCode) throws Exception {
		activity.findViewById(R.id.camera).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		assertEquals(2, started.requestCode);
		writeJpeg(activity, (Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), width, height, color);
		shadowOf(activity).receiveResult(started.intent, resultCode, null);
	}

	/** Sets the kind and the text, then presses Apply. */
	static void apply(MainActivity activity, StampMode kind, String text) {
		((Spinner) activity.findViewById(R.id.stampKind)).setSelection(kind.ordinal());
		((EditText) activity.findViewById(R.id.stampText)).setText(text);
		activity.findViewById(R.id.apply).performClick();
	}

	/** Presses Save, waits for the worker and returns the intent that it started. */
	static Intent save(MainActivity activity) throws Exception {
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.save).performClick();
		for (int i = 0; i < 500 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertTrue("the save ends in the preview", started != null);
		return started;
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	static boolean near(int pixel, int color) {
		return Color.alpha(pixel) > 200 && Math.abs(Color.red(pixel) - Color.red(color)) < 40
			&& Math.abs(Color.green(pixel) - Color.green(color)) < 40 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
	}

	static int count(Bitmap bitmap, int color) {
		int n = 0;
		for (int y = 0; y < bitmap.getHeight(); y++) {
			for (int x = 0; x < bitmap.getWidth(); x++) {
				n += near(bitmap.getPixel(x, y), color) ? 1 : 0;
			}
		}
		return n;
	}

	/** A touch event with one pointer per x, y pair. */
	static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
