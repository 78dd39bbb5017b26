/*
 * Drives MultiTouchController with made-up motion events and checks what it asks the canvas to do.
 * Board is the canvas: a single 100 by 100 object centred at its x and y. It reports its position
 * and scale when asked and takes new ones on each move unless refuse is set. send builds a
 * MotionEvent for one or two pointers, and pinch plays a whole two-finger gesture through it. One
 * test covers dragging and selection, the other scaling and turning.
 */
package com.pellevik.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.pellevik.helpers.MultiTouchController.PointInfo;
import com.pellevik.helpers.MultiTouchController.PositionAndScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MultiTouchControllerTest {

	/** One 100x100 object; moves are accepted unless refuse is set. */
	static class Board implements MultiTouchController.MultiTouchObjectCanvas<Board> {
		/**
		 * Centre, uniform scale, per-axis scales and angle in radians; setPositionAndScale writes
		 * the controller's values back into them.
		 */
		float x = 100, y = 100, scale = 1, scaleX = 1, scaleY = 1, angle;
		/**
		 * xyScale switches to per-axis scaling, rotate allows angle changes, and refuse rejects
		 * every move.
		 */
		boolean xyScale, rotate, refuse;
		Board selected;
		int nothingSelected;

		@Override
		public Board getDraggableObjectAtPoint(PointInfo p) {
			// A hit when the touch is within 50 of the centre on both axes.
			return Math.abs(p.getX() - x) <= 50 && Math.abs(p.getY() - y) <= 50 ? this : null;
		}

		@Override
		public void getPositionAndScale(Board obj, PositionAndScale out) {
			out.set(x, y, !xyScale, scale, xyScale, scaleX, scaleY, rotate, angle);
		}

		@Override
		public boolean setPositionAndScale(Board obj, PositionAndScale p, PointInfo touch) {
			if (refuse)
				return false;
			x = p.getXOff();
			y = p.getYOff();
			scale = p.getScale();
			scaleX = p.getScaleX();
			scaleY = p.getScaleY();
			angle = p.getAngle();
			return true;
		}

		@Override
		public void selectObject(Board obj, PointInfo touch) {
			selected = obj;
		}

		@Override
		public void nothingSelected() {
			nothingSelected++;
		}
	}

	Board board = new Board();
	MultiTouchController<Board> controller = new MultiTouchController<Board>(board);

	@Test
	public void oneFingerDragsFromTheGrabAndARefusedMoveLeavesTheObject() {
		// A touch outside the square selects nothing.
		touch(MotionEvent.ACTION_DOWN, 300, 300);
		assertEquals(1, board.nothingSelected);
		assertNull(board.selected);

		// Grabs the object 10 left of and 10 below its centre.
		touch(MotionEvent.ACTION_DOWN, 90, 110);
		assertSame(board, board.selected);
		// The object keeps that offset: the finger at (110, 150) puts the centre at (120, 140).
		touch(MotionEvent.ACTION_MOVE, 110, 150);
		assertEquals(120, board.x, 0.01);
		assertEquals(140, board.y, 0.01);

		board.refuse = true;
		// A refused move leaves x at 120.
		touch(MotionEvent.ACTION_MOVE, 500, 500);
		assertEquals(120, board.x, 0.01);
		board.refuse = false;
		// The next accepted move still uses the grab offset: (100, 100) gives (110, 90).
		touch(MotionEvent.ACTION_MOVE, 100, 100);
		assertEquals(110, board.x, 0.01);
		assertEquals(90, board.y, 0.01);

		// Lifting clears the selection without another nothingSelected call.
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertNull(board.selected);
		assertEquals(1, board.nothingSelected);
	}

	@Test
	public void twoFingersScaleByTheirDistanceAndTurnByTheirAngleAboutTheObject() {
		// Fingers 100 apart move to 200 apart about the same midpoint (100, 100): scale 2, no
		// turn, centre unchanged.
		pinch(50, 100, 150, 100, 0, 100, 200, 100);
		assertEquals(2, board.scale, 0.01);
		assertEquals(0, board.angle, 0.01);
		assertEquals(100, board.x, 0.01);

		board.rotate = true;
		// A horizontal pair turns vertical, giving an angle of π/2. Distance and midpoint stay the
		// same, so the scale of 2 from before is kept.
		pinch(50, 100, 150, 100, 100, 50, 100, 150);
		assertEquals(Math.PI / 2, board.angle, 0.01);
		assertEquals(2, board.scale, 0.01);
		assertEquals(100, board.y, 0.01);

		board.xyScale = true;
		board.rotate = false;
		// Per-axis scaling: the x spread goes from 100 to 200, doubling scaleX. The y spread stays
		// 50, so scaleY stays 1. With rotate off, the earlier angle is kept.
		pinch(50, 75, 150, 125, 0, 75, 200, 125);
		assertEquals(2, board.scaleX, 0.01);
		assertEquals(1, board.scaleY, 0.01);
		assertEquals(Math.PI / 2, board.angle, 0.01);
	}

	private void touch(int action, float x, float y) {
		send(controller::onTouchEvent, action, x, y);
	}

	private void pinch(float ax, float ay, float bx, float by, float ax2, float ay2, float bx2, float by2) {
		pinch(controller::onTouchEvent, ax, ay, bx, by, ax2, ay2, bx2, by2);
	}

	/** Sends a touch of one finger (x, y) or two (x, y, x2, y2). */
	public static void send(Consumer<MotionEvent> to, int action, float... xy) {
		// Pointer i takes xy[2i] and xy[2i+1] and has id i; an odd trailing value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down time is 0 and event time is the current uptime. The event is recycled after the
		// handler returns, so the handler must not keep it.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		to.accept(e);
		e.recycle();
	}

	/** Two fingers go down at the first points, move to the second ones and lift. */
	public static void pinch(Consumer<MotionEvent> to, float ax, float ay, float bx, float by, float ax2, float ay2,
			float bx2, float by2) {
		// Puts pointer index 1, the second finger, into the action's index bits.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		send(to, MotionEvent.ACTION_DOWN, ax, ay);
		send(to, MotionEvent.ACTION_POINTER_DOWN | second, ax, ay, bx, by);
		send(to, MotionEvent.ACTION_MOVE, ax2, ay2, bx2, by2);
		send(to, MotionEvent.ACTION_POINTER_UP | second, ax2, ay2, bx2, by2);
		send(to, MotionEvent.ACTION_UP, ax2, ay2);
	}
}
