/*
 * Shows the saved recordings in a grid whose cells come from MyRecordingsAdapter, given this
 * activity and the shared ImageLoader singleton; the loader is not initialised here.
 */
package com.pellevik;

import android.os.Bundle;
import android.widget.GridView;

import com.pellevik.adapters.MyRecordingsAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

/** The saved videos, each with its thumbnail and settings menu. */
public class MyRecordingsActivity extends CMSFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_my_recordings);
		GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setAdapter(new MyRecordingsAdapter(this, ImageLoader.getInstance()));
	}
}
