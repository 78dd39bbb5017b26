/*
 * Shows a stack of bitmap images, decoded from file paths or drawable resources, that the user
 * selects, drags, scales and rotates by touch. Each touch event goes to a MultiTouchController
 * built around this view, which calls back to find the image under a finger, select it, read its
 * position and write a new one. Img keeps each image's center, scales, angle and bounding box, and
 * refuses moves that leave the screen or scale out of range. Non-sticker images are drawn first
 * and stickers on top. A selected image moves to the end of the list, so it is drawn and hit first
 * within its group.
 */
package com.pellevik.customComponents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.pellevik.helpers.ImageHelper;
import com.pellevik.helpers.MultiTouchController;
import com.pellevik.helpers.MultiTouchController.PointInfo;
import com.pellevik.helpers.MultiTouchController.PositionAndScale;

import java.util.ArrayList;

public class EditorImageView extends View implements MultiTouchController.MultiTouchObjectCanvas<EditorImageView.Img> {

	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	Context context;
	private ArrayList<Img> mImages = new ArrayList<Img>();
	/**
	 * Id of the selected image, -1 when none; ids start at 1 because nextImageID is incremented
	 * before the first image is made, so no image matches -1.
	 */
	int currentImageId = -1;
	int nextImageID = 0;
	
	
	public interface OnSelectInterface {
		public void onSelectImage(int id);
	}

	OnSelectInterface mListener;

	public void setListener(OnSelectInterface s) {
		mListener = s;
	}

	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);

	private PointInfo currTouchPoint = new PointInfo();

	private int mUIMode = UI_MODE_ROTATE;

	// Paint for the outline drawn around the currently selected image.
	private Paint mSelectionOutlinePaint = new Paint();

	/**
	 * Size factor for decoding, set by setScale to the screen density, doubled on screens over 9
	 * inches diagonal or raised by half over 6 inches.
	 */
	float scale = 0;

	public EditorImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setScale();

	}

	public EditorImageView(Context context) {
		// Chains to the three-argument constructor, which already calls setScale.
		this(context, null);
		this.context = context;
	}

	public void setScale() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Diagonal in inches: 1080x1920 at 480 dpi gives about 2203 / 480 = 4.6, so scale stays at
		// the density; 1600x2560 at 320 dpi gives about 9.4 and doubles it.
		double x = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels)
				/ metrics.densityDpi;

		scale = metrics.density;

		if (x > 9)
			scale = scale * 2;
		else if (x > 6)
			scale = (float) (scale * 1.5);

	}

	public EditorImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		setScale();

	}

	public void init(ArrayList<String> imagesPath) {
		nextImageID++;
		Resources res = context.getResources();

		for (int i = 0; i < imagesPath.size(); i++) {
			// Path images get resource id -1 so load decodes them from the file; here they are
			// only created, so loadImages must run before they can be drawn.
			mImages.add(new Img(nextImageID, imagesPath.get(i), -1, res, false));
			nextImageID++;
		}

		// The outline paint is configured only here, so the yellow selection stroke depends on
		// init having run.
		mSelectionOutlinePaint.setColor(Color.YELLOW);
		mSelectionOutlinePaint.setStrokeWidth(5);
		mSelectionOutlinePaint.setStyle(Style.STROKE);
		mSelectionOutlinePaint.setAntiAlias(true);
	}

	public void loadImages() {
		Resources res = context.getResources();
		int n = mImages.size();

		for (int i = 0; i < n; i++)
			mImages.get(i).load(res);
	}

	public void unloadImages() {
		int n = mImages.size();

		for (int i = 0; i < n; i++)
			mImages.get(i).unload();
	}

	@Override
	/** Called to draw the view. */
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int n = mImages.size();
		// first draw background (stickerImages=false)
		for (int i = 0; i < n; i++)
			if (mImages.get(i).isSticker == false)
				mImages.get(i).draw(canvas);

		for (int i = 0; i < n; i++)
			if (mImages.get(i).isSticker == true)
				mImages.get(i).draw(canvas);
	}

	// Cycles through the UI modes
	public void trackballClicked() {
		// Cycles 1 (rotation, uniform scale) to 2 (separate x and y scale, no rotation) to 0
		// (uniform scale only) and back; 3 is never reached, so rotation and separate scaling are
		// never on together.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	@Override
	/** Pass touch events to the MT controller */
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	/** Get the image that is under the single-touch point, or return null (canceling the drag op) if none */
	public Img getDraggableObjectAtPoint(PointInfo touchPoint) {
		Img img = null;
		float x = touchPoint.getX();
		float y = touchPoint.getY();

		int n = mImages.size();

		// sticker images should have priority
		for (int i = n - 1; i >= 0; i--) {
			if (mImages.get(i).isSticker == true) {
				img = mImages.get(i);
				// The hit test uses the unrotated bounding box, so a rotated image is picked by
				// where its box would be before rotation.
				if (img.containsPoint(x, y)) {
					return img;
				}
			}
		}

		for (int i = n - 1; i >= 0; i--) {
			if (mImages.get(i).isSticker == false) {
				img = mImages.get(i);
				if (img.containsPoint(x, y)) {
					return img;
				}
			}
		}
		return null;
	}

	@Override
	/** Select an object for dragging. Called whenever an object is found to be under the point (non-null is returned by getDraggableObjectAtPoint())
	 *  and a drag operation is starting. Called with NULL when drag op ends. */
	public void selectObject(Img img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {

			// Moving the image to the end of the list changes its index, so indexes are not stable
			// ids; the id field is.
			currentImageId = img.id;
			if (mListener != null)
				mListener.onSelectImage(currentImageId);
			// Move image to the top of the stack when selected
			mImages.remove(img);
			mImages.add(img);
		}
		invalidate();

	}

	@Override
	/** Get the current position and scale of the selected image. Called whenever a drag starts or is reset.*/
	public void getPositionAndScale(Img img, PositionAndScale objPosAndScaleOut) {
		// The uniform scale is the mean of the two axes, so switching out of separate scaling with
		// 0.5 and 1.5 carries on from 1.0.
		objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(),
		// scale can be applied to x and y independently
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY()) / 2, (mUIMode
						& UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0,
				img.getAngle());
	}

	@Override
	/** Set the position and scale of the dragged/stretched image.*/
	public boolean setPositionAndScale(Img img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		// A rejected move leaves the image unchanged and skips the redraw; the false result goes
		// back to the controller.
		boolean ok = img.setPos(newImgPosAndScale);
		if (ok)
			invalidate();
		return ok;
	}

	class Img {
		/**
		 * Band in pixels that an image may not be moved entirely into at any edge; it also insets
		 * the random first placement.
		 */
		private static final float SCREEN_MARGIN = 100;

		private Drawable drawable;
		private int id;
		private boolean isSticker;
		private int resourceId;
		private String path;

		private boolean firstLoad;

		// Image state
		private float centerX;
		private float centerY;
		private float scaleX, scaleY;
		private float angle;

		// Image statistics
		private int width, height;
		private float minX, maxX;
		private float minY, maxY;
		private int displayWidth, displayHeight;

		private Bitmap b;

		public Img(int id, String path, int rId, Resources res,boolean sticker) {
			this.id = id;
			this.path = path;
			this.resourceId = rId;
			this.firstLoad = true;
			this.isSticker= sticker;
			getMetrics(res);
		}

		private void getMetrics(Resources res) {
			// determine the screen size
			DisplayMetrics dm = res.getDisplayMetrics();
			// In landscape the width is taken as the longer side and in portrait as the shorter,
			// whichever way the metrics report them.
			displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(
					dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
			displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(
					dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
		}

		public void load(Resources res) {
			// An image that is already loaded is left alone, so repeated loadImages calls do not
			// decode it twice.
			if (drawable == null) {
				getMetrics(res);
				float scaleX, scaleY;
				if (resourceId > 0) {
					// Resource images are requested at twice the size of file images, e.g. 750
					// against 375 pixels when scale is 3.
					b = ImageHelper
							.decodeSampledBitmapFromResource(res, resourceId, (int) (scale * 250 + 0.5f), (int) (scale * 250 + 0.5f));
				} else {
					b = ImageHelper
							.decodeSampledBitmapFromResource(path, (int) (scale * 125 + 0.5f), (int) (scale * 125 + 0.5f));
				}
				drawable = new BitmapDrawable(getResources(), b);

				width = drawable.getIntrinsicWidth();
				height = drawable.getIntrinsicHeight();
				// On a 1080x1920 portrait screen, x falls in [100, 980) and y in [100, 1520).
				float centerX = SCREEN_MARGIN + (float) (Math.random() * (displayWidth - 2 * SCREEN_MARGIN));
				float centerY = SCREEN_MARGIN + (float) (Math.random() * (displayHeight - 5 * SCREEN_MARGIN));
				float w = width;
				scaleX = 1;
				// Images wider than a third of the screen are shrunk to that width: 720 pixels on
				// a 1080-wide screen gives 360 / 720 = 0.5 on both axes.
				if (w > displayWidth / 3)
					scaleX = (float) (displayWidth / 3) / w;
				scaleY = scaleX;
				// Only the first load places the image; after unload it comes back where it was.
				if (firstLoad)
					setPos(centerX, centerY, scaleX, scaleY, 0.0f);
				firstLoad = false;
			}

		}

		public void unload() {
			drawable = null;
			if (b != null) {
				// Recycling frees the pixels; the next load decodes the bitmap again because
				// drawable is now null.
				b.recycle();
				b = null;
			}
		}

		public boolean setPos(PositionAndScale newImgPosAndScale) {
			// Outside separate-scale mode both axes take the single uniform scale, so x and y stay
			// equal.
			return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), (mUIMode
					& UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(),
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY()
							: newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
		}

		private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
			// width / 2 is integer division, so an odd width of 101 gives a half-width of 50
			// before scaling.
			float ws = (width / 2) * scaleX;
			float hs = (height / 2) * scaleY;
			float newMinX = centerX - ws;
			float newMinY = centerY - hs;
			float newMaxX = centerX + ws;
			float newMaxY = centerY + hs;

			// Rejects a move that would put the whole box off screen or inside the outer 100-pixel
			// band, e.g. a left edge past 980 on a 1080-wide screen.
			if (newMinX > displayWidth - SCREEN_MARGIN || newMaxX < SCREEN_MARGIN || newMinY > displayHeight - SCREEN_MARGIN
					|| newMaxY < SCREEN_MARGIN)
				return false;

			// Scales outside 0.25 to 3 on either axis are refused rather than clamped, so a pinch
			// simply stops having effect at the limit.
			if (scaleX > 3 || scaleY > 3 || scaleX < 0.25 || scaleY < 0.25)
				return false;

			// Fields change only after both checks pass, so a failed move leaves every value as it
			// was.
			this.centerX = centerX;
			this.centerY = centerY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.angle = angle;
			this.minX = newMinX;
			this.minY = newMinY;
			this.maxX = newMaxX;
			this.maxY = newMaxY;
			return true;
		}

		public boolean containsPoint(float scrnX, float scrnY) {
			return !(scrnX < minX || scrnX > maxX || scrnY < minY || scrnY > maxY);
		}

		public void draw(Canvas canvas) {
			if (drawable != null) {
				canvas.save();
				// Rotation is about the box center, with the radian angle turned into degrees,
				// e.g. pi / 2 gives 90.
				float dx = (maxX + minX) / 2;
				float dy = (maxY + minY) / 2;
				drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
				canvas.translate(dx, dy);
				canvas.rotate(180.0f * angle / (float) Math.PI);
				canvas.translate(-dx, -dy);
				// The outline is drawn on the rotated canvas before the image, so it turns with
				// the image and the image paints over its inner half.
				if (id == currentImageId) {
					canvas.drawRect((int) minX, (int) minY, (int) maxX, (int) maxY, mSelectionOutlinePaint);
				}
				drawable.draw(canvas);
				canvas.restore();
			} else {
				Log.v("testLog", "drawable null");
			}

		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public float getCenterX() {
			return centerX;
		}

		public float getCenterY() {
			return centerY;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public float getMinX() {
			return minX;
		}

		public float getMaxX() {
			return maxX;
		}

		public float getMinY() {
			return minY;
		}

		public float getMaxY() {
			return maxY;
		}
	}

	public void addImage(int resourceId, boolean isSticker) {
		nextImageID++;
		mImages.add(new Img(nextImageID, null, resourceId, context.getResources(),isSticker));
		// Unlike init, this loads at once, so the new image gets its random placement and shows on
		// the next draw.
		mImages.get(mImages.size() - 1).load(context.getResources());
		invalidate();
	}

	public void removeSelected() {
		for (int i = 0; i < mImages.size(); i++) {

			if (currentImageId == mImages.get(i).id) {

				// The bitmap is recycled before the image leaves the list; nothingSelected then
				// clears the id and tells the listener.
				mImages.get(i).unload();
				mImages.remove(i);
				nothingSelected();
				break;
			}

		}
	}

	@Override
	public void nothingSelected() {
		// The listener receives -1, the same value that marks no selection.
		currentImageId = -1;
		if (mListener != null)
			mListener.onSelectImage(currentImageId);
		invalidate();

	}
}
