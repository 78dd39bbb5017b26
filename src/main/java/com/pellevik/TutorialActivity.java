/*
 * Shows tutorial pages in a ViewPager with a circle indicator, and shows a button that opens
 * ImageEditorActivity only while the page at position 4 is current.
 */
package com.pellevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.pellevik.adapters.TutorialPagerAdapter;
import com.pellevik.helpers.FontsHelper;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity extends CMSFragmentActivity {
	Button newVideo;
	FontsHelper mFontsHelper;
	public CirclePageIndicator indicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		newVideo = (Button) findViewById(R.id.newVideo);
		mFontsHelper = new FontsHelper(this);
		newVideo.setTypeface(mFontsHelper.font);

		newVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing removes the tutorial from the back stack once the editor opens.
				Intent intent = new Intent(TutorialActivity.this,
						ImageEditorActivity.class);
				startActivity(intent);
				finish();
			}
		});

		TutorialPagerAdapter adapter = new TutorialPagerAdapter();
		final ViewPager myPager = (ViewPager) findViewById(R.id.pager);
		myPager.setAdapter(adapter);
		myPager.setCurrentItem(0);

		// Indicator sizes are given in dp and scaled by screen density; for example, density 2.0
		// gives a 20 px radius and a 4 px stroke.
		final float density = getResources().getDisplayMetrics().density;

		indicator = (CirclePageIndicator) findViewById(R.id.indicat);
		indicator.setRadius(10 * density);
		indicator.setPageColor(0xff945b20);
		indicator.setFillColor(0xffffffff);
		indicator.setStrokeColor(0xff945b20);
		indicator.setStrokeWidth(2 * density);
		indicator.setViewPager(myPager);

		// The listener goes on the indicator, which is bound to the pager above and receives its
		// page changes.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position 4 is the fifth page; every other page hides the button with GONE so it
				// takes no space.
				if (position == 4) {
					newVideo.setVisibility(View.VISIBLE);
				} else {
					newVideo.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
}
