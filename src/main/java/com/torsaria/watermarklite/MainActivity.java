package com.torsaria.watermarklite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Main screen: the stamp view over the photo, the stamp controls and the buttons.
 */
public class MainActivity extends Activity {
	Uri imageUri;
	AdView adView;
	AdRequest adRequest;
	boolean isDirty;
	AppSettings settings;
	String imagePath;
	StampImageView stampView;
	MediaScannerConnection mediaScanner;
	Handler handler;
	
	private static boolean isDialogOpen = false;	// a reset dialog is shown
	private final StampResource logo = new StampResource(R.drawable.logo);
	private Spinner kindSpinner;
	private Spinner colorSpinner;
	private EditText textField;
	private SeekBar transparencyBar;
	private CheckBox rotationBox;
	private Button saveButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		settings = AppSettings.getInstance(this);
		handler = new Handler();
		mediaScanner = new MediaScannerConnection(this, null);
		mediaScanner.connect();
		
		stampView = (StampImageView) findViewById(R.id.stampView);
		adView = (AdView) findViewById(R.id.adView);
		kindSpinner = (Spinner) findViewById(R.id.stampKind);
		colorSpinner = (Spinner) findViewById(R.id.stampColor);
		textField = (EditText) findViewById(R.id.stampText);
		transparencyBar = (SeekBar) findViewById(R.id.transparency);
		rotationBox = (CheckBox) findViewById(R.id.rotation);
		saveButton = (Button) findViewById(R.id.save);
		findViewById(R.id.camera).setOnClickListener(new CameraCaptureListener(this));
		findViewById(R.id.apply).setOnClickListener(new ActionClickListener(this));
		saveButton.setOnClickListener(new SaveClickListener(this));
		findViewById(R.id.reset).setOnClickListener(new ResetClickListener(this));
		textField.setText(settings.lastInputText);
		
		adRequest = new AdRequest();
		handler.post(new MainAdLoadRunnable(this));
		resetToInitialState();
		
		if (settings.firstStart) {
			new AlertDialog.Builder(this).setMessage(R.string.help)
				.setPositiveButton(R.string.ok, new NoOpDialogListener(this)).show();
			settings.firstStart = false;
		} // if
	} // onCreate()
	
	/**
	 * The text of the text field with "%date%" replaced by today's date.
	 */
	private String stampText() {
		return textField.getText().toString()
			.replace("%date%", DateFormat.getDateInstance(DateFormat.SHORT).format(new Date()));
	} // stampText()
	
	/**
	 * Apply the controls to the stamp view.
	 */
	final void performAction() {
		settings.lastInputText = textField.getText().toString();
		stampView.setStampColor(Color.parseColor((String) colorSpinner.getSelectedItem()));
		stampView.setPaintAlpha(transparencyBar.getProgress());
		stampView.setRotationEnabled(rotationBox.isChecked());
		switch (StampMode.values()[kindSpinner.getSelectedItemPosition()]) {
			case STAMP:
				stampView.setStampResource(logo);
				break;
			case CUSTOM_IMAGE:
				// The picked image arrives in onActivityResult with request code 1.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
				break;
			case TEXT:
				stampView.setTextStamp(stampText());
				break;
			case QR_CODE:
				stampView.setQrCodeText(stampText());
				break;
		} // switch
	} // performAction()
	
	/**
	 * Get the file path (the _data column) of a media content uri.
	 */
	private String getPath(Uri uri) {
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		cursor.moveToFirst();
		String path = cursor.getString(0);
		cursor.close();
		return path;
	} // getPath()
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		} // if
		if (requestCode == 2) {
			// The camera wrote the photo to imageUri.
			imagePath = getPath(imageUri);
			stampView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
			saveButton.setEnabled(true);
		} else if (requestCode == 1) {
			stampView.setImagePath(getPath(data.getData()));
		} // if
	} // onActivityResult()
	
	/**
	 * Ask whether to clear the photo and the stamp.
	 */
	final void reset() {
		if (isDialogOpen) {
			return;
		} // if
		isDialogOpen = true;
		LinearLayout container = new LinearLayout(this);
		TextView question = new TextView(this);
		question.setText(R.string.reset_question);
		question.setPadding(16, 16, 16, 16);
		container.addView(question);
		new AlertDialog.Builder(this).setView(container)
			.setPositiveButton(R.string.clear, new ClearDialogListener(this, container))
			.setNegativeButton(R.string.cancel, new ResetDialogListener(this, container))
			.setOnCancelListener(new ResetDialogCancelListener(this, container))
			.show();
	} // reset()
	
	/**
	 * Called when a reset dialog closes, so that the next reset opens one again.
	 */
	static void onDialogClosed() {
		isDialogOpen = false;
	} // onDialogClosed()
	
	/**
	 * Return to the start: no photo, saving disabled, a centred text stamp.
	 */
	final void resetToInitialState() {
		imagePath = null;
		stampView.setImageDrawable(null);
		saveButton.setEnabled(false);
		kindSpinner.setSelection(StampMode.TEXT.ordinal());
		stampView.centerStamp(getWindowManager().getDefaultDisplay());
		stampView.setTextStamp(stampText());
	} // resetToInitialState()
	
	@Override
	protected void onPause() {
		super.onPause();
		settings.lastInputText = textField.getText().toString();
		settings.saveSettings(this);
	} // onPause()
} // MainActivity
