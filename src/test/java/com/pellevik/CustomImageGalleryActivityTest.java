/*
 * Checks the multi-pick gallery against a fake media store of three pictures. Next with nothing
 * picked shows a toast and keeps the screen open. Tapping the first and third cells shows the
 * selection marker, and Next then returns RESULT_OK with those two file paths in the EXTRA_PATHS
 * array.
 */
package com.pellevik;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.pellevik.helpers.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomImageGalleryActivityTest {

	/** The phone's media store, holding three pictures (newest first, as the gallery asks). */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller asks for. RowBuilder.add by column name
			// ignores columns that are not in the projection, so each row fills only the requested
			// DATA and _ID columns.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Ids count down from 3 to 1, so rows come newest first whatever the selection or
			// order arguments say. Row 0 is photo3 and row 2 is photo1.
			for (int id = 3; id >= 1; id--)
				cursor.newRow().add(MediaStore.Images.Media.DATA, "/sdcard/DCIM/photo" + id + ".jpg")
						.add(MediaStore.Images.Media._ID, id);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void nextReturnsTheTappedPicturesAndRefusesNone() {
		// Registered under MediaStore.AUTHORITY, so the gallery's image queries reach this
		// provider. It must be in place before the activity is built.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		CustomImageGalleryActivity activity = Robolectric.buildActivity(CustomImageGalleryActivity.class,
				new Intent(Action.ACTION_MULTIPLE_PICK)).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridGallery);
		// One grid child for each of the provider's three rows.
		assertEquals(3, grid.getChildCount());
		View next = activity.getSupportFragmentManager().findFragmentById(R.id.next_button_fragment).getView();

		next.performClick();
		assertEquals(activity.getString(R.string.min_photo_alert), ShadowToast.getTextOfLatestToast());
		assertEquals(false, activity.isFinishing());

		// Item ids are passed equal to positions. Cells 0 and 2 hold photo3 and photo1.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.imgQueueMultiSelected).getVisibility());
		next.performClick();

		// Row order 3, 2, 1 maps tapped cells 0 and 2 to photo3 then photo1, which is the array
		// expected here.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertArrayEquals(new String[] { "/sdcard/DCIM/photo3.jpg", "/sdcard/DCIM/photo1.jpg" },
				shadowOf(activity).getResultIntent().getStringArrayExtra(ImageEditorActivity.EXTRA_PATHS));
	}
}
