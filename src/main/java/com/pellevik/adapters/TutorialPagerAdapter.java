/*
 * Supplies a ViewPager with one inflated page per drawable in PAGES. instantiateItem adds the page
 * to the container and returns the view itself as the page's key, which is why isViewFromObject
 * compares by identity and destroyItem can cast the key back to a view to remove it.
 */
package com.pellevik.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellevik.R;

/** The five tutorial pages, each a tutorial_item showing its picture. */
public class TutorialPagerAdapter extends PagerAdapter {

	private static final int[] PAGES = { R.drawable.tutorial1, R.drawable.tutorial2,
			R.drawable.tutorial3, R.drawable.tutorial4, R.drawable.tutorial5 };

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		View page = LayoutInflater.from(collection.getContext()).inflate(R.layout.tutorial_item,
				collection, false);
		((ImageView) page.findViewById(R.id.tutI)).setImageResource(PAGES[position]);
		// The page was inflated without attaching, so it is added to the pager here, as the pager
		// expects of instantiateItem.
		collection.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object page) {
		collection.removeView((View) page);
	}

	@Override
	public boolean isViewFromObject(View view, Object page) {
		return view == page;
	}
}
