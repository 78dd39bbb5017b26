package com.pellevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.pellevik.helpers.Action;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.MultiTouchControllerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImageEditorActivityTest {

	static final int MAGENTA = 0xFFFF00FF, CYAN = 0xFF00FFFF;
	static final int PIN1 = 0xFFD50000, BG = 0xFFFFF3E0, BG1 = 0xFFB3E5FC, COLOR2 = 0xFFE53935;

	ImageEditorActivity activity;

	@Test
	public void photosBackgroundsPinsMoveAndTheNextPictureIsWritten() throws Exception {
		activity = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
		File dir = activity.getCacheDir();
		String big = photo(new File(dir, "big.png"), 200, MAGENTA), small = photo(new File(dir, "small.png"), 100, CYAN);

		activity.findViewById(R.id.addI).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(Action.ACTION_MULTIPLE_PICK, pick.getAction());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra(ImageEditorActivity.EXTRA_PATHS, new String[] { big, small }));
		Bitmap shown = render();
		assertNotNull(find(shown, BG));
		assertNotNull(find(shown, MAGENTA));

		// Remove takes away the selected photo: a tap on a pixel of it selects it.
		Point cyan = pixel(shown, CYAN, null, 0, 0);
		tap(cyan.x, cyan.y);
		activity.findViewById(R.id.removeI).performClick();
		assertNull(find(render(), CYAN));
		Rect magenta = find(render(), MAGENTA);

		// A tap brings the photo to the top; then one finger drags it to the middle across, so the
		// stretches below stay inside the editor.
		tap(magenta.centerX(), magenta.bottom - 2);
		Rect before = find(render(), MAGENTA);
		int dx = editorWidth() / 2 - before.centerX(), dy = before.top > 150 ? -60 : 60;
		touch(MotionEvent.ACTION_DOWN, before.centerX(), before.centerY());
		touch(MotionEvent.ACTION_MOVE, before.centerX() + dx, before.centerY() + dy);
		touch(MotionEvent.ACTION_UP, before.centerX() + dx, before.centerY() + dy);
		Rect dragged = find(render(), MAGENTA);
		assertEquals(before.centerX() + dx, dragged.centerX(), 2);

		// Two fingers moving apart along a line scale it by their distance.
		int cx = dragged.centerX(), cy = dragged.centerY();
		pinch(cx - 40, cy, cx + 40, cy, cx - 60, cy, cx + 60, cy);
		Rect scaled = find(render(), MAGENTA);
		assertEquals(1.5, scaled.width() / (double) dragged.width(), 0.05);
		// A trackball press turns on per-axis scaling: a stretch along x widens it only. Two more
		// presses bring back turning.
		trackballPress();
		pinch(cx - 40, cy, cx + 40, cy, cx - 50, cy, cx + 50, cy);
		Rect stretched = find(render(), MAGENTA);
		assertEquals(1.25, stretched.width() / (double) scaled.width(), 0.05);
		assertEquals(scaled.height(), stretched.height(), 2);
		trackballPress();
		trackballPress();
		scaled = stretched;
		// Turning them by 45 degrees turns it: the box's corners are no longer the photo.
		pinch(cx - 40, cy, cx + 40, cy, cx - 28, cy - 28, cx + 28, cy + 28);
		Bitmap turned = render();
		assertEquals(MAGENTA, turned.getPixel(cx, cy));
		assertTrue(turned.getPixel(scaled.left + 3, scaled.top + 3) != MAGENTA);

		// A background, then a colour, replace what is behind the photos.
		activity.findViewById(R.id.bgI).performClick();
		chooseListItem(1);
		assertNull(find(render(), BG));
		assertNotNull(find(render(), BG1));
		activity.findViewById(R.id.bgColorI).performClick();
		chooseListItem(2);
		assertNull(find(render(), BG1));
		assertNotNull(find(render(), COLOR2));
		activity.findViewById(R.id.closeI).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.bgsContainerR).getVisibility());

		// A pin lands on top, and stays there when the photo is dragged over it.
		activity.findViewById(R.id.pinsI).performClick();
		chooseListItem(0);
		Rect pin = find(render(), PIN1);
		assertNotNull(pin);
		// Grabbed clear of the pin's hit box, whose edges reach a pixel past its drawn ones.
		Point grab = pixel(render(), MAGENTA, new Rect(pin.left - 4, pin.top - 4, pin.right + 4, pin.bottom + 4), cx, cy);
		touch(MotionEvent.ACTION_DOWN, grab.x, grab.y);
		touch(MotionEvent.ACTION_MOVE, pin.centerX(), pin.centerY());
		touch(MotionEvent.ACTION_UP, pin.centerX(), pin.centerY());
		Bitmap over = render();
		assertEquals(PIN1, over.getPixel(pin.centerX(), pin.centerY()));
		assertTrue(find(over, MAGENTA).contains(pin.centerX(), pin.centerY()));
		// Unloaded and loaded again, every image shows where it was.
		activity.editor.unloadImages();
		activity.editor.loadImages();
		Bitmap reloaded = render();
		assertEquals(find(over, MAGENTA), find(reloaded, MAGENTA));
		assertEquals(find(over, PIN1), find(reloaded, PIN1));

		activity.getSupportFragmentManager().findFragmentById(R.id.next_button_fragment).getView().performClick();
		assertEquals(RecordingActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		Bitmap written = BitmapFactory.decodeFile(new FileHelper(activity).returnImageFilePath());
		assertEquals(editorWidth(), written.getWidth());
		assertTrue(near(written.getPixel(pin.centerX(), pin.centerY()), PIN1));
		assertTrue(near(written.getPixel(2, 2), COLOR2) || near(written.getPixel(editorWidth() - 2, 2), COLOR2));
		assertFalse(near(written.getPixel(pin.centerX(), pin.centerY()), COLOR2));
	}

	private String photo(File file, int size, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	private int editorWidth() {
		return activity.editor.getWidth();
	}

	private Bitmap render() {
		Bitmap b = Bitmap.createBitmap(activity.editor.getWidth(), activity.editor.getHeight(), Bitmap.Config.ARGB_8888);
		activity.editor.draw(new Canvas(b));
		return b;
	}

	/** Taps the list's cell where the window shows it. */
	private void chooseListItem(int position) {
		GridView list = (GridView) activity.findViewById(R.id.bgListViewH);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bgsContainerR).getVisibility());
		ShadowLooper.idleMainLooper();
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(cell.getHeight() > 0);
		int[] at = new int[2];
		cell.getLocationInWindow(at);
		View window = activity.getWindow().getDecorView();
		MultiTouchControllerTest.send(window::dispatchTouchEvent, MotionEvent.ACTION_DOWN, at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2);
		MultiTouchControllerTest.send(window::dispatchTouchEvent, MotionEvent.ACTION_UP, at[0] + cell.getWidth() / 2, at[1] + cell.getHeight() / 2);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private void trackballPress() {
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
		activity.dispatchTrackballEvent(e);
		e.recycle();
	}

	/** The box of the pixels of that colour, or null. */
	static Rect find(Bitmap b, int color) {
		Rect box = null;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color) {
					if (box == null)
						box = new Rect(x, y, x + 1, y + 1);
					else
						box.union(x, y);
				}
		return box;
	}

	/** The pixel of that colour, well inside its shape and outside the box to avoid, nearest to (x, y). */
	static Point pixel(Bitmap b, int color, Rect avoid, int x0, int y0) {
		Point best = null;
		for (int y = 2; y < b.getHeight() - 2; y++)
			for (int x = 2; x < b.getWidth() - 2; x++)
				if (b.getPixel(x, y) == color && b.getPixel(x - 2, y - 2) == color && b.getPixel(x + 2, y + 2) == color
						&& (avoid == null || !avoid.contains(x, y))
						&& (best == null || Math.hypot(x - x0, y - y0) < Math.hypot(best.x - x0, best.y - y0)))
					best = new Point(x, y);
		return best;
	}

	static boolean near(int a, int b) {
		return Math.abs(Color.red(a) - Color.red(b)) < 24 && Math.abs(Color.green(a) - Color.green(b)) < 24
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 24;
	}

	private void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	private void touch(int action, float x, float y) {
		MultiTouchControllerTest.send(activity.editor::dispatchTouchEvent, action, x, y);
	}

	private void pinch(float ax, float ay, float bx, float by, float ax2, float ay2, float bx2, float by2) {
		MultiTouchControllerTest.pinch(activity.editor::dispatchTouchEvent, ax, ay, bx, by, ax2, ay2, bx2, by2);
	}
}
