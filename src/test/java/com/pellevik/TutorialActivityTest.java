/*
 * Walks the tutorial pager and checks that the new-video button and the page indicator follow the
 * page. The button shows only on the fifth of five pages, and after a layout pass the indicator's
 * bottom moves up to the button's top. Tapping the button opens the image editor and finishes the
 * tutorial, and setting up that editor removes a voice file left from an earlier video.
 */
package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pellevik.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void theButtonShowsOnTheFifthPageAndOpensTheEditor() throws Exception {
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		View newVideo = activity.findViewById(R.id.newVideo);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, newVideo.getVisibility());
		// The indicator sits at the bottom, and above the button once that shows.
		View indicator = activity.findViewById(R.id.indicat);
		// Before the button shows, the indicator's bottom equals its parent's height.
		assertEquals(((View) indicator.getParent()).getHeight(), indicator.getBottom());

		// Index 4 is the fifth page; false skips the scroll animation, so visibility changes at
		// once.
		pager.setCurrentItem(4, false);
		assertEquals(View.VISIBLE, newVideo.getVisibility());
		// Layout is posted, so the positions are compared only after the looper runs.
		ShadowLooper.idleMainLooper();
		assertEquals(newVideo.getTop(), indicator.getBottom());
		pager.setCurrentItem(3, false);
		assertEquals(View.GONE, newVideo.getVisibility());

		// A new video from here starts without the last one's voice.
		File staleVoice = new File(new FileHelper(activity).returnSoundFilePath());
		// An empty file at the voice path serves as a leftover recording.
		staleVoice.createNewFile();
		pager.setCurrentItem(4, false);
		newVideo.performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageEditorActivity.class.getName(), editor.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// Robolectric does not launch the started activity, so the editor is built from the
		// captured intent.
		Robolectric.buildActivity(ImageEditorActivity.class, editor).setup();
		assertFalse(staleVoice.exists());
	}
}
