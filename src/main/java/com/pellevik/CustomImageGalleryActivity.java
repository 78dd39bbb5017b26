/*
 * Shows every picture the media store lists in a multi-select grid and returns the selected file
 * paths to the screen that started it. getGalleryPhotos queries the store once in onCreate, and
 * that list becomes the adapter's data. A grid tap toggles an item's selected flag through the
 * adapter, and the next button reads the flagged paths back from the same adapter. An empty list
 * swaps the grid for the no-media image. With nothing selected, next only shows a toast and the
 * screen stays open.
 */
package com.pellevik;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pellevik.adapters.CustomImageGalleryAdapter;
import com.pellevik.models.CustomImageGallery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * Lets the user pick several of the phone's pictures (Action.ACTION_MULTIPLE_PICK); next returns
 * their paths to the caller.
 */
public class CustomImageGalleryActivity extends CMSFragmentActivity {

	GridView gridGallery;
	CustomImageGalleryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_image_gallery);

		// The loader is a process-wide singleton, so it is set up with defaults only if no earlier
		// screen has done so; the adapter's displayImage calls need it initialised.
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));

		gridGallery = (GridView) findViewById(R.id.gridGallery);
		adapter = new CustomImageGalleryAdapter(this, imageLoader, getGalleryPhotos());
		gridGallery.setAdapter(adapter);
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.changeSelection(view, position);
			}
		});
		if (adapter.isEmpty()) {
			gridGallery.setVisibility(View.GONE);
			findViewById(R.id.imgNoMedia).setVisibility(View.VISIBLE);
		}

		NextButtonFragment next = (NextButtonFragment) getSupportFragmentManager()
				.findFragmentById(R.id.next_button_fragment);
		next.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> selected = adapter.getSelectedPaths();
				if (selected.isEmpty()) {
					Toast.makeText(CustomImageGalleryActivity.this, getString(R.string.min_photo_alert),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// The paths go back as a String array under EXTRA_PATHS, the key
				// ImageEditorActivity.onActivityResult reads, and only a RESULT_OK result is used
				// there.
				setResult(RESULT_OK, new Intent().putExtra(ImageEditorActivity.EXTRA_PATHS,
						selected.toArray(new String[0])));
				finish();
			}
		});
	}

	/** The file paths of the media store's pictures, newest first. */
	private ArrayList<CustomImageGallery> getGalleryPhotos() {
		ArrayList<CustomImageGallery> photos = new ArrayList<CustomImageGallery>();
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID }, null, null,
				MediaStore.Images.Media._ID + " DESC");
		// A null cursor leaves the list empty, and onCreate then shows the no-media image.
		if (cursor != null) {
			// _ID is in the projection, but only the DATA column, the file path, is read into
			// items.
			int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while (cursor.moveToNext()) {
				CustomImageGallery item = new CustomImageGallery();
				item.sdcardPath = cursor.getString(data);
				photos.add(item);
			}
			cursor.close();
		}
		return photos;
	}
}
