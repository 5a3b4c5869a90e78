/*
 * Drives MainActivity through AppDriver the way a person and the camera and gallery apps would.
 * Each test starts a fresh activity with the settings read again, presses its buttons and answers
 * its activity requests. The tests check results by drawing stampView into a bitmap and counting
 * pixels near a colour. The default screen is 320x470, with the stamp box centred at (160, 235).
 */
package com.torsaria.watermarklite;

import static com.torsaria.watermarklite.AppDriver.LOGO;
import static com.torsaria.watermarklite.AppDriver.apply;
import static com.torsaria.watermarklite.AppDriver.count;
import static com.torsaria.watermarklite.AppDriver.draw;
import static com.torsaria.watermarklite.AppDriver.idle;
import static com.torsaria.watermarklite.AppDriver.near;
import static com.torsaria.watermarklite.AppDriver.start;
import static com.torsaria.watermarklite.AppDriver.takePhoto;
import static com.torsaria.watermarklite.AppDriver.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void firstStartShowsTheScreenAndTheHelpOnce() throws Exception {
		MainActivity activity = start();
		assertFalse(activity.findViewById(R.id.save).isEnabled());
		assertTrue(activity.adView.isShown());
		// the initial text stamp, red, today's date
		assertTrue(count(draw(activity.stampView), Color.RED) > 100);
		// The help dialog appears because the freshly read settings report a first start; OK
		// dismisses it and clears firstStart.
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(help.isShowing());
		assertFalse(activity.settings.firstStart);
	}

	@Test
	public void cameraPhotoIsShownAndEnablesSave() throws Exception {
		MainActivity activity = start();
		// RESULT_OK for request code 2 makes onActivityResult read the path behind imageUri,
		// decode it into the view and enable Save.
		takePhoto(activity, 640, 940, Color.GREEN, Activity.RESULT_OK);
		assertTrue(new File(activity.imagePath).isFile());
		assertTrue(activity.findViewById(R.id.save).isEnabled());
		// (10, 10) lies far outside the centred stamp, so it shows the photo itself.
		assertTrue(near(draw(activity.stampView).getPixel(10, 10), Color.GREEN));
		// a cancelled camera leaves the screen as it was
		String path = activity.imagePath;
		// A cancelled result returns early in onActivityResult, so the newly written blue JPEG is
		// never read.
		takePhoto(activity, 640, 940, Color.BLUE, Activity.RESULT_CANCELED);
		assertEquals(path, activity.imagePath);
		assertTrue(activity.findViewById(R.id.save).isEnabled());
		assertTrue(near(draw(activity.stampView).getPixel(10, 10), Color.GREEN));
	}

	@Test
	public void applySetsKindColourAndTransparency() throws Exception {
		MainActivity activity = start();
		((Spinner) activity.findViewById(R.id.stampColor)).setSelection(3); // blue
		apply(activity, StampMode.TEXT, "");
		apply(activity, StampMode.TEXT, "Hello");
		Bitmap screen = draw(activity.stampView);
		assertTrue(count(screen, Color.BLUE) > 100);
		// No red is left, because Apply replaced the initial red text colour.
		assertEquals(0, count(screen, Color.RED));
		// centred in the 256x256 box from y 107 to 363
		assertEquals(0, count(Bitmap.createBitmap(screen, 0, 0, 320, 107), Color.BLUE));
		// The band from the centre line y 235 down holds the text.
		assertTrue(count(Bitmap.createBitmap(screen, 0, 235, 320, 235), Color.BLUE) > 100);
		// performAction stores the raw field text before it draws.
		assertEquals("Hello", activity.settings.lastInputText);

		apply(activity, StampMode.STAMP, "");
		// The screen centre now shows the logo.
		assertTrue(near(draw(activity.stampView).getPixel(160, 235), LOGO));
		((SeekBar) activity.findViewById(R.id.transparency)).setProgress(0);
		// Apply reads the transparency bar, and progress 0 gives paint alpha 0, so no logo pixel
		// remains.
		activity.findViewById(R.id.apply).performClick();
		assertEquals(0, count(draw(activity.stampView), LOGO));
		((SeekBar) activity.findViewById(R.id.transparency)).setProgress(255);

		// Image file: picked in the gallery
		apply(activity, StampMode.CUSTOM_IMAGE, "");
		// Request code 1 routes the gallery answer to setImagePath in onActivityResult.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1, pick.requestCode);
		// A new MediaStore row with no content written yet.
		Uri picked = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		// a file that is not there draws no stamp
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// This Apply also restored alpha 255 from the bar, so a count of zero shows that the
		// picked image replaced the logo.
		assertEquals(0, count(draw(activity.stampView), LOGO));
		// one that fits the box as it is
		AppDriver.writeJpeg(activity, picked, 256, 256, Color.YELLOW);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// The 256x256 yellow image fills the box, so the centre turns yellow.
		assertTrue(near(draw(activity.stampView).getPixel(160, 235), Color.YELLOW));
	}

	@Test
	public void qrCodeHoldsTheTextWithTodaysDateAndEmptyTextDrawsNothing() throws Exception {
		MainActivity activity = start();
		// stampText swaps %date% for today's short date only in what is drawn.
		apply(activity, StampMode.QR_CODE, "On %date%");
		Bitmap screen = draw(activity.stampView);
		int[] pixels = new int[screen.getWidth() * screen.getHeight()];
		screen.getPixels(pixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
		// ZXing reads the QR code straight from the drawn screen pixels.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
			new RGBLuminanceSource(screen.getWidth(), screen.getHeight(), pixels)))).getText();
		assertEquals("On " + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()), read);
		assertEquals("On %date%", activity.settings.lastInputText);

		apply(activity, StampMode.QR_CODE, "");
		// An empty text draws no QR modules, so not one white pixel appears.
		assertEquals(0, count(draw(activity.stampView), Color.WHITE));
	}

	@Test
	public void touchMovesScalesAndTurnsTheStamp() throws Exception {
		MainActivity activity = start();
		StampImageView view = activity.stampView;
		apply(activity, StampMode.STAMP, "");
		// the 2:1 logo stands centred, 256x128, around (160, 235)
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 235));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 300));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 300));
		Bitmap screen = draw(view);
		assertTrue(near(screen.getPixel(100, 300), LOGO));
		// (160, 200) was inside the old box but lies above the new one.
		assertFalse(near(screen.getPixel(160, 200), LOGO));

		// two fingers one above the other, rotation off: the stamp follows the first, unturned
		int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 250));
		view.dispatchTouchEvent(touch(pointer2Down, 160, 250, 160, 150));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 250, 160, 150));
		screen = draw(view);
		// (260, 250) inside and (160, 150) outside fit a flat 256x128 logo centred on the first
		// finger at (160, 250).
		assertTrue(near(screen.getPixel(260, 250), LOGO));
		assertFalse(near(screen.getPixel(160, 150), LOGO));
		// rotation on: turned by 90 degrees around the first finger
		((CheckBox) activity.findViewById(R.id.rotation)).setChecked(true);
		activity.findViewById(R.id.apply).performClick();
		// Apply turns rotation on, so this move takes the angle of the two fingers.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 250, 160, 150));
		screen = draw(view);
		assertFalse(near(screen.getPixel(260, 250), LOGO));
		assertTrue(near(screen.getPixel(160, 150), LOGO));
		// Turned upright, the box is 128x256 and spans x 96..224 and y 122..378, so (160, 150) and
		// (160, 350) fall inside and (260, 250) falls outside.
		assertTrue(near(screen.getPixel(160, 350), LOGO));

		// a pinch from 100 to 240 pixels apart scales the stamp up
		float before = view.scale;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 250, 160, 170));
		// Six steps of 30 take the second finger from y 160 to y 10, so its distance from the
		// first grows from 90 to 240 pixels.
		for (int y = 160; y >= 10; y -= 30) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 250, 160, y));
		}
		// The check asks only for more than 1.2 times the earlier scale.
		assertTrue(view.scale > 1.2f * before);
	}

	@Test
	public void resetAsksClearsOrKeeps() throws Exception {
		MainActivity activity = start();
		takePhoto(activity, 640, 940, Color.GREEN, Activity.RESULT_OK);
		// Counts the dialogs shown so far, so that only those opened by Reset are counted below.
		int shown = ShadowDialog.getShownDialogs().size();
		// Cancel keeps the photo
		activity.findViewById(R.id.reset).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel closes the dialog and keeps the photo, so Save stays enabled.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.findViewById(R.id.save).isEnabled());
		// back or a touch outside keeps it too
		activity.findViewById(R.id.reset).performClick();
		// cancel() stands for back or a touch outside, which run the cancel listener.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(activity.findViewById(R.id.save).isEnabled());
		// a second Reset while a dialog is open opens none
		activity.findViewById(R.id.reset).performClick();
		activity.findViewById(R.id.reset).performClick();
		// The cancelled dialog, the backed-out one and the first of the double press make three.
		// The second press returned early because isDialogOpen was still set.
		assertEquals(shown + 3, ShadowDialog.getShownDialogs().size());
		// Clear returns to the initial state
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// These checks match resetToInitialState: no path, Save disabled and no drawable.
		assertNull(activity.imagePath);
		assertFalse(activity.findViewById(R.id.save).isEnabled());
		assertNull(activity.stampView.getDrawable());
	}

	@Test
	public void settingsPersistToTheNextStart() throws Exception {
		ActivityController<MainActivity> controller = AppDriver.launch();
		((EditText) controller.get().findViewById(R.id.stampText)).setText("Holiday");
		// Pausing runs onPause, which stores the field text and saves the settings.
		controller.pause();
		int shown = ShadowDialog.getShownDialogs().size();
		// start() clears the settings instance, so the next activity reads what the pause saved.
		MainActivity next = start();
		assertEquals("Holiday", ((EditText) next.findViewById(R.id.stampText)).getText().toString());
		// No help dialog appears, because firstStart was already false when the settings were
		// saved.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
