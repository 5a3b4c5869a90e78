package com.torsaria.watermarklite;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.Date;

/**
 * Store application wide settings (singleton).
 */
public final class AppSettings {
	/**
	 * Singleton loaded from the "Watermark" preferences. Fields are read and written directly and
	 * persist only through saveSettings.
	 */
	public boolean firstStart = true;
	public boolean addPicturesToGallery;
	public int maxImageDimension;
	public String lastSavedPath = null;
	public String lastInputText;					// last text entered by the user.
	public String storagePath;						// path to store watermarked images in
	public String storageFileName;					// filename definition string
	private static AppSettings instance = null;
	
	/**
	 * Create application settings for a given context.
	 * @param context application context
	 */
	private AppSettings(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Watermark", Context.MODE_PRIVATE);
		// initialize the settings
		firstStart =  settings.getBoolean("firstStart", true);
		addPicturesToGallery =  settings.getBoolean("addPicturesToGallery", true);
		maxImageDimension =  settings.getInt("maxImageDimension", 2048);
		lastInputText =  settings.getString("lastInputText", "%date%");
		storagePath =  settings.getString("imgStoragePath", null);
		storageFileName = settings.getString("imgStorageFn", "@y@m@d_@H@M@S");
				
		// If no storage path has been provided, try to estimate a suitable one.
		if ((storagePath == null) || (storagePath.length() == 0)) {
			String extStorageDirectory;
			// Below API 8 there is no getExternalStoragePublicDirectory, so the path is built from
			// the storage root.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				// Old devices that uses camera directory without sub folders
				extStorageDirectory = Environment.getExternalStorageDirectory().toString() + "/DCIM/Watermark/";				
			} else {
				// Camera directory with public storage access
				extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
					+ "/Watermark/";
			} // if
			new File(extStorageDirectory).mkdirs();				
			storagePath = extStorageDirectory;
		} // if
	} // AppSettings()
	
	/**
	 * Get the settings.
	 * @param context application context
	 * @return settings for that application context
	 */
	public static AppSettings getInstance(Context context) {
		// The first call with a non-null context creates the instance; before that a null context
		// yields null.
		if ((instance == null) && (context != null)) {
			instance = new AppSettings(context);
		} // if
		return instance;
	} // getInstance()
	
	/**
	 * Build an output file path.
	 * @param extension the file extension (without the preceding dot).
	 * @param folderOnly true -> return only the folder/path definition of the complete name, false -> return the whole path + filename.
	 * @return the buffer with the output path.
	 */
	public final String buildOutputPath(String extension, boolean folderOnly) {
		String result = storagePath;
		// Ensure we have a path separator at end
		if (!result.endsWith("/")) { result = result + "/"; } 		
		new File(result).mkdirs();		
		if (!folderOnly) {		
			// Build substituted file-name
			Date d = new Date();
			// Date counts years from 1900 and months from 0, hence the offsets. replace is
			// case-sensitive, so @m (month) and @M (minute) stay distinct.
			String name = storageFileName.replace("@y", String.format("%02d", d.getYear() + 1900))
					.replace("@m", String.format("%02d", d.getMonth() + 1))
					.replace("@d", String.format("%02d", d.getDate()))
					.replace("@H", String.format("%02d", d.getHours()))
					.replace("@M", String.format("%02d", d.getMinutes()))
					.replace("@S", String.format("%02d", d.getSeconds()));
			int counter = 0;
			
			// Check for the magic "one-count" modifier
			boolean hasCounter = name.contains("@COUNTER");
			// With @COUNTER the first try uses 000000. Without it the first try has no number and
			// later tries append one, as name000001.
			File file = new File(result + name.replace("@COUNTER", String.format("%06d", counter)) + "." + extension);
			while (file.exists()) {
				counter++;				
				// Replace the preformatted counter if present, otherwise add a counter at the end of the name				
				String numberedName;
				if (hasCounter) {
					numberedName = name.replace("@COUNTER", String.format("%06d", counter));
				} else {
					numberedName = name + String.format("%06d", counter);
				} // if
				file = new File(result + numberedName + "." + extension);				
			} // while
			return file.getAbsolutePath();
		} else {
			return result;
		} // if..then..else		
	} // buildOutputPath()
	
	/**
	 * Save settings to storage.
	 * @param context context to use
	 */
	public final void saveSettings(Context context) {
		SharedPreferences.Editor settings = context.getSharedPreferences("Watermark", Context.MODE_PRIVATE).edit();
		settings.putBoolean("firstStart", firstStart);
		settings.putBoolean("addPicturesToGallery", addPicturesToGallery);
		settings.putInt("maxImageDimension", maxImageDimension);
		settings.putString("lastInputText", lastInputText);
		settings.putString("imgStoragePath", storagePath);
		settings.putString("imgStorageFn", storageFileName);
		// clear() takes effect before the puts on commit, so only the keys written here remain.
		settings.clear().commit();
	} // saveSettings()
} // AppSettings
