/*
 * Works the saved-recordings screen on three empty video files. It checks that rows follow
 * FileHelper's listing and that the first row shows a decoded thumbnail inside its bounds. Tapping
 * the thumbnail plays the video. Rename refuses a name with a slash and then renames the file in
 * place. Delete asks before removing the file. Play and share from the settings dialog use the
 * file's URI. The expected list is kept in step with every change and compared with the grid.
 */
package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevik.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyRecordingsActivityTest {

	MyRecordingsActivity activity;
	GridView grid;

	@Test
	public void listsPlaysRenamesDeletesAndShares() throws Exception {
		FileHelper files = new FileHelper(RuntimeEnvironment.getApplication());
		File folder = new File(files.getSaveFolderPath());
		// Empty files are enough for listing, renaming and deleting. Thumbnail data comes from the
		// shadow retriever below.
		for (String name : new String[] { "Beach.mp4", "Party.mp4", "Trip.mp4" })
			new File(folder, name).createNewFile();
		// The expected order is read from getAllSavedVideos, so the test follows whatever order it
		// returns. replace strips every ".mp4" from each name.
		List<String> expected = new ArrayList<String>();
		for (File f : files.getAllSavedVideos(RuntimeEnvironment.getApplication()))
			expected.add(f.getName().replace(".mp4", ""));

		// The phone's decoder has a frame of the first video: its thumbnail shows inside the row.
		String first = folder + File.separator + expected.get(0) + ".mp4";
		// The retriever answers for the first row's path: 2000 ms long and 480 by 360.
		ShadowMediaMetadataRetriever.addMetadata(first, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		ShadowMediaMetadataRetriever.addMetadata(first, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "480");
		ShadowMediaMetadataRetriever.addMetadata(first, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		// Frame time is in microseconds: 1000000 is one second, halfway through the 2000 ms.
		ShadowMediaMetadataRetriever.addFrame(first, 1000000, Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));

		activity = Robolectric.buildActivity(MyRecordingsActivity.class).setup().get();
		grid = (GridView) activity.findViewById(R.id.gridGallery);
		assertEquals(expected, titles());
		View thumbnail = row(0).findViewById(R.id.imgI);
		assertNotNull(((ImageView) thumbnail).getDrawable());
		assertTrue(thumbnail.getHeight() > 0);
		// The thumbnail must have height and sit fully inside its row: top at least 0, bottom no
		// more than the row's height.
		assertTrue(thumbnail.getTop() >= 0 && thumbnail.getBottom() <= row(0).getHeight());

		row(0).findViewById(R.id.imgI).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(folder, expected.get(0) + ".mp4")), play.getData());

		// Settings for row 1. The same dialog is pressed again for the second rename attempt.
		Dialog settings = openSettings(1);
		press(settings, R.id.renameT);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.nameT)).setText("bad/name");
		rename.findViewById(R.id.buttonYes).performClick();
		assertEquals(activity.getString(R.string.specCharInfo), ShadowToast.getTextOfLatestToast());
		// A refused rename leaves the old file in place.
		assertTrue(new File(folder, expected.get(1) + ".mp4").exists());
		press(settings, R.id.renameT);
		rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.nameT)).setText("Trip 2");
		rename.findViewById(R.id.buttonYes).performClick();
		assertFalse(new File(folder, expected.get(1) + ".mp4").exists());
		assertTrue(new File(folder, "Trip 2.mp4").exists());
		// The renamed row keeps position 1, so only that entry of the expected list changes.
		expected.set(1, "Trip 2");
		assertEquals(expected, titles());

		settings = openSettings(2);
		press(settings, R.id.deleteT);
		Dialog ask = ShadowDialog.getLatestDialog();
		// Delete asks first; the file goes only after Yes.
		assertEquals(activity.getString(R.string.deleteInfo), FinishActivityTest.text(ask, R.id.infoT));
		ask.findViewById(R.id.buttonYes).performClick();
		assertFalse(new File(folder, expected.get(2) + ".mp4").exists());
		// Row 2 drops out, leaving two rows.
		expected.remove(2);
		assertEquals(expected, titles());

		// Row 0 is the first listed video, untouched by the rename and delete.
		press(openSettings(0), R.id.playT);
		play = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(new File(folder, expected.get(0) + ".mp4")), play.getData());
		press(openSettings(0), R.id.shareT);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(new File(folder, expected.get(0) + ".mp4")), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * Idles the main looper first so pending adapter changes are laid out before the child is
	 * read.
	 */
	private View row(int position) {
		ShadowLooper.idleMainLooper();
		return grid.getChildAt(position);
	}

	/**
	 * Idles as row does, then reads the title of every visible child in grid order.
	 */
	private List<String> titles() {
		ShadowLooper.idleMainLooper();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++)
			titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.titleT)).getText().toString());
		return titles;
	}

	/**
	 * Returns the latest dialog, taken to be the one this click opened.
	 */
	private Dialog openSettings(int position) {
		row(position).findViewById(R.id.settingsI).performClick();
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Sends a real down and up touch at (1, 1) in the item's own coordinates instead of
	 * performClick, so the item's touch handling runs. Each event is recycled after dispatch.
	 */
	private static void press(Dialog dialog, int id) {
		View item = dialog.findViewById(id);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0);
			item.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}
