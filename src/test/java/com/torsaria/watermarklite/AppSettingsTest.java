/*
 * Checks how buildOutputPath names output files. With true it returns the folder alone. With false
 * it builds a timestamp name, or one from a custom pattern, and adds a counter when the name is
 * already taken on disk.
 */
package com.torsaria.watermarklite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void outputPathFollowsThePatternAndCountsPastTakenNames() throws Exception {
		AppSettings settings = AppDriver.start().settings;
		settings.storagePath = folder.getRoot().getPath();
		// The true form is just the storage folder with a trailing slash.
		assertEquals(folder.getRoot().getPath() + "/", settings.buildOutputPath("jpg", true));

		SimpleDateFormat pattern = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String before = pattern.format(new Date());
		File first = new File(settings.buildOutputPath("jpg", false));
		String name = first.getName().replace(".jpg", "");
		// The name must sort between the times read before and after the call, which works because
		// yyyyMMdd_HHmmss orders as text in time order.
		assertTrue(name.compareTo(before) >= 0 && name.compareTo(pattern.format(new Date())) <= 0);
		first.createNewFile();
		// Once that file exists, the next call appends a six-digit counter that starts at 000001.
		assertEquals(name + "000001.jpg", new File(settings.buildOutputPath("jpg", false)).getName());

		settings.storageFileName = "stamp@COUNTER";
		new File(settings.buildOutputPath("jpg", false)).createNewFile();
		// @COUNTER becomes the counter, so the first name, stamp000000, is created and the next
		// call moves on to stamp000001.
		assertEquals("stamp000001.jpg", new File(settings.buildOutputPath("jpg", false)).getName());
		assertTrue(new File(folder.getRoot(), "stamp000000.jpg").isFile());
	}
}
