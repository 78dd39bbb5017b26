/*
 * Runs the picture-editing screen: an EditorImageView filling containerR, a panel whose grid lists
 * backgrounds, colours or pins, and buttons to add gallery photos, remove the selected item and go
 * on. The add button starts the multiple-pick action with PICK_IMAGES, and onActivityResult hands
 * the returned paths to the editor through init, loadImages and invalidate, in that order.
 * listMode, set when a panel option fills the grid, tells chooseItem how to read a tapped
 * position. The editor calls onSelectImage back to switch the remove button's look, and next moves
 * on only when writeImage has written the JPEG.
 */
package com.pellevik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.pellevik.adapters.EditorImageItemsAdapter;
import com.pellevik.customComponents.EditorImageView;
import com.pellevik.helpers.Action;
import com.pellevik.helpers.FileHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The picture editor: photos from the gallery, a background picture or colour, and pins, moved on
 * an EditorImageView. Next writes what it shows as the temp JPEG and opens the recording screen.
 */
public class ImageEditorActivity extends CMSFragmentActivity implements EditorImageView.OnSelectInterface {

	/**
	 * Request code matched in onActivityResult; a result for any other code, or a cancelled pick,
	 * is ignored.
	 */
	static final int PICK_IMAGES = 200;
	/** The gallery's result: the picked file paths. */
	public static final String EXTRA_PATHS = "all_path";

	EditorImageView editor;
	View bgsContainerR;
	GridView bgListViewH;
	View removeI;
	/**
	 * 0 backgrounds, 1 colours, 2 pins; it is set together with the grid's adapter, so a tap is
	 * always read in the mode the grid is showing.
	 */
	int listMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor);
		// A new video starts here, from the start screen or the tutorial.
		new FileHelper(this).deleteTempData();

		// The editor fills containerR, so its width and height become the size of the JPEG that
		// writeImage produces.
		editor = new EditorImageView(this);
		editor.setBackgroundResource(R.drawable.bg);
		editor.setListener(this);
		((RelativeLayout) findViewById(R.id.containerR)).addView(editor,
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));

		bgsContainerR = findViewById(R.id.bgsContainerR);
		bgListViewH = (GridView) findViewById(R.id.bgListViewH);
		bgListViewH.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseItem(position);
			}
		});

		findViewById(R.id.addI).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Action.ACTION_MULTIPLE_PICK), PICK_IMAGES);
			}
		});
		removeI = findViewById(R.id.removeI);
		removeI.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editor.removeSelected();
			}
		});
		// All three options share one grid and one panel; only the mode passed differs.
		showListOnClick(R.id.bgI, 0);
		showListOnClick(R.id.bgColorI, 1);
		showListOnClick(R.id.pinsI, 2);
		findViewById(R.id.closeI).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bgsContainerR.setVisibility(View.GONE);
			}
		});

		NextButtonFragment next = (NextButtonFragment) getSupportFragmentManager()
				.findFragmentById(R.id.next_button_fragment);
		next.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If writing fails, the screen stays here and neither the interstitial nor the
				// recording screen starts.
				if (writeImage()) {
					CMSMain.showInterstitial(ImageEditorActivity.this,
							getString(R.string.nextAfterEditPhotoFire_cms_action));
					startActivity(new Intent(ImageEditorActivity.this, RecordingActivity.class));
				}
			}
		});
	}

	/** The option opens the list panel on EditorImageItemsAdapter in that mode. */
	private void showListOnClick(int optionId, final int mode) {
		findViewById(optionId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listMode = mode;
				bgListViewH.setAdapter(new EditorImageItemsAdapter(ImageEditorActivity.this, mode));
				bgsContainerR.setVisibility(View.VISIBLE);
			}
		});
	}

	/** Item N of the list: background bg or bgN, colour N, or pin N+1 on top. */
	void chooseItem(int position) {
		if (listMode == 0) {
			// Position 0 is the default bg drawable; other positions are looked up by name, for
			// example position 3 becomes "bg3", and getIdentifier gives 0 when no drawable has
			// that name.
			editor.setBackgroundResource(position == 0 ? R.drawable.bg
					: getResources().getIdentifier("bg" + position, "drawable", getPackageName()));
		} else if (listMode == 1) {
			editor.setBackgroundColor(
					Color.parseColor(getResources().getStringArray(R.array.colors)[position]));
		} else {
			// Pins are numbered from one, so position 0 loads "pin1".
			editor.addImage(getResources().getIdentifier("pin" + (position + 1), "drawable",
					getPackageName()), true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGES && resultCode == RESULT_OK && data != null) {
			// Arrays.asList gives a fixed-size view, so it is copied into a new ArrayList before
			// going to the editor.
			editor.init(new ArrayList<String>(Arrays.asList(data.getStringArrayExtra(EXTRA_PATHS))));
			editor.loadImages();
			editor.invalidate();
		}
	}

	/** A trackball press moves the editor to its next touch mode. */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			editor.trackballClicked();
		return super.onTrackballEvent(event);
	}

	@Override
	public void onSelectImage(int id) {
		// An id of -1 means nothing is selected, so the remove button shows its disabled image.
		removeI.setBackgroundResource(id == -1 ? R.drawable.remove_image_disabled : R.drawable.remove_image);
	}

	/** Draws the editor, without the selection outline, into the temp JPEG. */
	boolean writeImage() {
		// This must run before draw; otherwise the selected item's outline would be drawn into the
		// bitmap.
		editor.nothingSelected();
		Bitmap picture = Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), Bitmap.Config.ARGB_8888);
		editor.draw(new Canvas(picture));
		try {
			OutputStream out = new FileHelper(this).writeImageFile();
			// JPEG has no alpha channel, so any transparent parts lose their transparency.
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// Frees the bitmap's pixels whether the write succeeded or threw.
			picture.recycle();
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the editor's loaded images before the activity goes away.
		editor.unloadImages();
		super.onDestroy();
	}
}
