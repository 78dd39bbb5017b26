/*
 * A TextView that, after each layout, measures its text at falling sizes with StaticLayout and
 * applies the largest size that fits inside its padding. maxTextSize is where each search starts;
 * it is taken in the constructor and in any public setTextSize call. resizeText applies sizes
 * through super.setTextSize, so shrinking never lowers that start. A change of text requests
 * layout, which runs the resize again.
 */
package com.pellevik.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text size, from the size it was given down to a minimum, until the
 * text fits its box.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * In sp; resizeText converts it to pixels for the current display.
	 */
	private static final float MIN_TEXT_SIZE = 8;
	private float maxTextSize;

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		// getTextSize is in pixels, so the new start is recorded with the unit already applied.
		maxTextSize = getTextSize();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The room for text is the view's size less compound padding, which includes any
		// drawables.
		resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
				bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		requestLayout();
	}

	/** Takes the largest size, in steps of one pixel, at which the text fits width and height. */
	void resizeText(int width, int height) {
		// Before the first layout the box can be zero, and nothing is measured then.
		if (width <= 0 || height <= 0 || maxTextSize == 0)
			return;
		CharSequence text = getText();
		TextPaint paint = new TextPaint(getPaint());
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE,
				getResources().getDisplayMetrics());
		float size = maxTextSize;
		// Starting at 40 px with a 21 px floor, it tries 40, 39, and so on, stopping at the first
		// fit; if none fits, the loop ends at or below the floor and Math.max raises it back to
		// the floor.
		while (size > minSize) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
			if (layout.getHeight() <= height && widestLine(layout) <= width)
				break;
			size -= 1;
		}
		if (size != getTextSize())
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minSize));
	}

	private static float widestLine(StaticLayout layout) {
		float widest = 0;
		for (int i = 0; i < layout.getLineCount(); i++)
			widest = Math.max(widest, layout.getLineWidth(i));
		return widest;
	}
}
