/*
 * Checks that each main button starts its screen. It also checks that starting a new video removes
 * the last sound recording, once the editor built from the started intent has been set up.
 */
package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pellevik.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void eachButtonOpensItsScreenAndNewVideoClearsTheLastOne() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An empty file at the sound path stands for a recording left from before.
		File oldRecording = new File(new FileHelper(activity).returnSoundFilePath());
		oldRecording.createNewFile();

		activity.findViewById(R.id.newVideo).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
		// The file is checked only after the editor activity is set up from the captured intent.
		Robolectric.buildActivity(ImageEditorActivity.class, editor).setup();
		assertFalse(oldRecording.exists());

		activity.findViewById(R.id.myRecordings).performClick();
		assertEquals(MyRecordingsActivity.class.getName(), nextScreen(activity));

		activity.findViewById(R.id.tutorial).performClick();
		assertEquals(TutorialActivity.class.getName(), nextScreen(activity));
	}

	/**
	 * Takes the next started intent off the shadow's queue, so each call reads a new one.
	 */
	static String nextScreen(android.app.Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next.getComponent().getClassName();
	}
}
