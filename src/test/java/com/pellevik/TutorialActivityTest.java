package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void theButtonShowsOnTheFifthPageAndOpensTheEditor() {
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		View newVideo = activity.findViewById(R.id.newVideo);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, newVideo.getVisibility());
		// The indicator sits at the bottom, and above the button once that shows.
		View indicator = activity.findViewById(R.id.indicat);
		assertEquals(((View) indicator.getParent()).getHeight(), indicator.getBottom());

		pager.setCurrentItem(4, false);
		assertEquals(View.VISIBLE, newVideo.getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals(newVideo.getTop(), indicator.getBottom());
		pager.setCurrentItem(3, false);
		assertEquals(View.GONE, newVideo.getVisibility());

		pager.setCurrentItem(4, false);
		newVideo.performClick();
		assertEquals(ImageEditorActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
