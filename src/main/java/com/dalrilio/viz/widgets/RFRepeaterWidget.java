/*
 * Holds a repeater's orientation and paging mode, creates its view, and computes the scrollable
 * contents size from the view's cell count and cell size. handleBounds clamps the view's scroll
 * position to those contents. It reads the measured size, so its result holds only after layout.
 */
package com.dalrilio.viz.widgets;

import android.app.Activity;

import com.dalrilio.viz.views.RFRepeaterView;

/**
 * A repeater: equal cells in one column (vertical) or one row (horizontal), scrolled by a fling.
 */
public class RFRepeaterWidget {
	protected int mOrientation;
	protected boolean mfPageScrolling;
	protected RFRepeaterView mView;

	/**
	 * @param orientation 1 for horizontal, 2 for vertical
	 */
	public RFRepeaterWidget(Activity activity, int orientation, boolean pageScrolling,
			int columnWidth, int rowHeight) {
		mOrientation = orientation;
		mfPageScrolling = pageScrolling;
		// The view's constructor calls getOrientation, so mOrientation must be assigned before
		// this line.
		mView = new RFRepeaterView(activity, this, columnWidth, rowHeight);
	}

	public RFRepeaterView getView() {
		return mView;
	}

	public int getOrientation() {
		return mOrientation;
	}

	public boolean isPageScrolling() {
		return mfPageScrolling;
	}

	public int getContentsWidth() {
		// For example, five horizontal 200 px cells give 5 * 200 = 1000; a vertical view has one
		// column, so its width is a single column width.
		return mView.getNumColumns() * mView.getColumnWidth();
	}

	public int getContentsHeight() {
		return mView.getNumRows() * mView.getRowHeight();
	}

	/**
	 * Brings the scroll back inside the contents: to 0 at the start or top, to the contents' size
	 * less the visible size at the end or bottom.
	 */
	public void handleBounds(boolean atStart, boolean atEnd, boolean atTop, boolean atBottom) {
		int x = mView.getScrollX();
		int y = mView.getScrollY();
		if (atStart) {
			x = 0;
		} else if (atEnd) {
			// For example, five 200 px columns in a 480 px wide view end at 1000 - 480 = 520, so
			// the last column sits flush with the right edge.
			x = getContentsWidth() - mView.getMeasuredWidth();
		}
		if (atTop) {
			y = 0;
		} else if (atBottom) {
			y = getContentsHeight() - mView.getMeasuredHeight();
		}
		mView.scrollTo(x, y);
	}
}
