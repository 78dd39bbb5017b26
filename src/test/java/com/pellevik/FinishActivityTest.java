/*
 * Drives the finish screen once a recording exists. A picture and a fixed video byte array are
 * written first. The test then checks that the preview shows, that back before saving only asks,
 * that bad names are refused without writing, and that a good name saves an exact copy. It also
 * checks that share and tap both point at the working video file, and that back after saving
 * closes the screen.
 */
package com.pellevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevik.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FinishActivityTest {

	/**
	 * Written as the working video; the saved copy must match these bytes exactly.
	 */
	static final byte[] VIDEO = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2' };

	@Test
	public void showsThePictureSavesUnderAGoodNameSharesAndAsksOnBack() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		FileHelper files = new FileHelper(context);
		SaveActivityTest.writePicture(files, 64, 64, 0xFF43A047);
		try (OutputStream out = new FileOutputStream(files.returnVideoFilePath())) {
			out.write(VIDEO);
		}
		// The preview bitmap is checked only after window focus is delivered.
		FinishActivity activity = Robolectric.buildActivity(FinishActivity.class).setup().windowFocusChanged(true).get();
		ImageView preview = (ImageView) activity.findViewById(R.id.imageView);
		assertNotNull(((BitmapDrawable) preview.getDrawable()).getBitmap());

		// Nothing saved yet: back shows the not-saved dialog and the activity keeps running.
		activity.onBackPressed();
		assertEquals(activity.getString(R.string.dialog_video_not_sav), text(ShadowDialog.getLatestDialog(), R.id.infoT));
		assertFalse(activity.isFinishing());

		// A slash and an empty name both get the special-character toast.
		for (String bad : new String[] { "bad/name", "" }) {
			save(activity, bad);
			assertEquals(activity.getString(R.string.specCharInfo), ShadowToast.getTextOfLatestToast());
		}
		// After both refusals the save folder is still empty, so no file was written.
		assertEquals(0, new File(files.getSaveFolderPath()).list().length);
		save(activity, "My clip");
		assertEquals(activity.getString(R.string.dialog_save_message), ShadowToast.getTextOfLatestToast());
		// The typed name, space included, becomes the file name with ".mp4" added.
		assertArrayEquals(VIDEO, Files.readAllBytes(new File(files.getSaveFolderPath(), "My clip.mp4").toPath()));

		activity.findViewById(R.id.shareB).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Sharing uses the working video path, not the copy just saved.
		assertEquals(Uri.fromFile(new File(files.returnVideoFilePath())), share.getParcelableExtra(Intent.EXTRA_STREAM));
		activity.findViewById(R.id.imageContainerR).performClick();
		assertEquals(Uri.fromFile(new File(files.returnVideoFilePath())), shadowOf(activity).getNextStartedActivity().getData());

		// After a save, back finishes at once.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Opens the save dialog, types the name, and confirms. Callers read the toast afterwards.
	 */
	private static void save(FinishActivity activity, String name) {
		activity.findViewById(R.id.saveB).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.nameT)).setText(name);
		dialog.findViewById(R.id.buttonYes).performClick();
	}

	/**
	 * Also used by MyRecordingsActivityTest for its delete confirmation.
	 */
	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
