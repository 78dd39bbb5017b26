package com.pellevik.helpers;

import android.view.MotionEvent;

/**
 * Turns touches into moves of the objects of a canvas. One finger on an object drags it; two
 * fingers scale it by the change of their distance (per axis when the object asks for x/y scale)
 * and turn it by the change of their angle (when it asks for angle), about its own position. Each
 * move is computed from the state at the grab and goes through setPositionAndScale, whose false
 * leaves the object where it was.
 */
public class MultiTouchController<T> {

	/** Finger spans below this many pixels are too short to scale by. */
	private static final float MIN_SPAN = 10;

	private final MultiTouchObjectCanvas<T> objectCanvas;
	private final PointInfo currPt = new PointInfo();
	private final PointInfo grabPt = new PointInfo();
	private final PositionAndScale grabPosAndScale = new PositionAndScale();
	private final PositionAndScale newPosAndScale = new PositionAndScale();
	private T selectedObject;

	public MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
		this.objectCanvas = objectCanvas;
	}

	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		// The finger that goes up on ACTION_POINTER_UP no longer counts.
		int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
		currPt.set(event, lifted);

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
			if (selectedObject == null) {
				objectCanvas.nothingSelected();
				return true;
			}
			objectCanvas.selectObject(selectedObject, currPt);
			grab();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			if (selectedObject != null)
				grab();
			break;
		case MotionEvent.ACTION_MOVE:
			if (selectedObject != null)
				move();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (selectedObject != null) {
				selectedObject = null;
				objectCanvas.selectObject(null, currPt);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** Takes the fingers and the object's state as the start of the next moves. */
	private void grab() {
		grabPt.set(currPt);
		objectCanvas.getPositionAndScale(selectedObject, grabPosAndScale);
	}

	private void move() {
		PositionAndScale g = grabPosAndScale;
		if (currPt.isMultiTouch() != grabPt.isMultiTouch())
			return;
		if (!currPt.isMultiTouch()) {
			newPosAndScale.set(g.xOff + currPt.x - grabPt.x, g.yOff + currPt.y - grabPt.y, g.updateScale,
					g.scale, g.updateScaleXY, g.scaleX, g.scaleY, g.updateAngle, g.angle);
		} else {
			float scale = g.scale, scaleX = g.scaleX, scaleY = g.scaleY, angle = g.angle;
			if (g.updateScale && grabPt.getSpan() >= MIN_SPAN)
				scale = g.scale * currPt.getSpan() / grabPt.getSpan();
			if (g.updateScaleXY) {
				if (grabPt.getSpanX() >= MIN_SPAN)
					scaleX = g.scaleX * currPt.getSpanX() / grabPt.getSpanX();
				if (grabPt.getSpanY() >= MIN_SPAN)
					scaleY = g.scaleY * currPt.getSpanY() / grabPt.getSpanY();
			}
			if (g.updateAngle)
				angle = g.angle + currPt.getAngle() - grabPt.getAngle();
			newPosAndScale.set(g.xOff, g.yOff, g.updateScale, scale, g.updateScaleXY, scaleX, scaleY,
					g.updateAngle, angle);
		}
		objectCanvas.setPositionAndScale(selectedObject, newPosAndScale, currPt);
	}

	/** Where the touch is: the first finger, and the second one while two are down. */
	public static class PointInfo {
		private float x, y, x2, y2;
		private boolean multiTouch;

		void set(MotionEvent event, int skipIndex) {
			int first = skipIndex == 0 ? 1 : 0;
			int second = skipIndex == first + 1 ? first + 2 : first + 1;
			x = event.getX(first);
			y = event.getY(first);
			multiTouch = second < event.getPointerCount();
			if (multiTouch) {
				x2 = event.getX(second);
				y2 = event.getY(second);
			}
		}

		public void set(PointInfo other) {
			x = other.x;
			y = other.y;
			x2 = other.x2;
			y2 = other.y2;
			multiTouch = other.multiTouch;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}

		public boolean isMultiTouch() {
			return multiTouch;
		}

		float getSpanX() {
			return Math.abs(x2 - x);
		}

		float getSpanY() {
			return Math.abs(y2 - y);
		}

		float getSpan() {
			return (float) Math.hypot(x2 - x, y2 - y);
		}

		/** The angle of the line from the first finger to the second, in radians. */
		float getAngle() {
			return (float) Math.atan2(y2 - y, x2 - x);
		}
	}

	/** An object's position, scale and angle, and which of them a pinch may change. */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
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
	}

	public interface MultiTouchObjectCanvas<T> {
		/** The object under the point, or null. */
		T getDraggableObjectAtPoint(PointInfo touchPoint);

		/** Fills in the object's current state. */
		void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		/** Moves the object; false leaves it as it was. */
		boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		/** An object is grabbed, or null when the fingers let go. */
		void selectObject(T obj, PointInfo touchPoint);

		/** A touch landed on no object. */
		void nothingSelected();
	}
}
