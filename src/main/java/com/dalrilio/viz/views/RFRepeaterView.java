/*
 * Lays out a widget's cells in a single line, all the same size, and builds the touch interceptor
 * that routes gestures to the widget's fling listener. The widget creates this view in its own
 * constructor and passes itself in, so getWidget links back to it. The cell count and cell sizes
 * are what the widget uses to work out its contents extent.
 */
package com.dalrilio.viz.views;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrilio.viz.widgets.RFRepeaterWidget;

/**
 * The repeater's view: a LinearLayout in the widget's orientation whose children are the cells,
 * each one column wide and one row high.
 */
public class RFRepeaterView extends LinearLayout {
	protected RFRepeaterWidget mWidget;
	protected int mColumnWidth;
	protected int mRowHeight;
	protected RFRepeaterTouchInterceptor mTouchInterceptor;

	public RFRepeaterView(Activity activity, RFRepeaterWidget widget, int columnWidth,
			int rowHeight) {
		super(activity);
		mWidget = widget;
		mColumnWidth = columnWidth;
		mRowHeight = rowHeight;
		// Orientation 1 makes a row of cells; any other value stacks them vertically.
		setOrientation(widget.getOrientation() == 1 ? HORIZONTAL : VERTICAL);
		mTouchInterceptor = new RFRepeaterTouchInterceptor(activity, widget);
		setOnTouchListener(mTouchInterceptor);
	}

	public void addCell(View cell) {
		// Every cell gets the same fixed size, which is why the contents size is the cell count
		// times one cell's size.
		addView(cell, new LayoutParams(mColumnWidth, mRowHeight));
	}

	public RFRepeaterWidget getWidget() {
		return mWidget;
	}

	public int getColumnWidth() {
		return mColumnWidth;
	}

	public int getRowHeight() {
		return mRowHeight;
	}

	/**
	 * All children count as columns only when the view is horizontal. For example, five cells laid
	 * out horizontally give 5 columns and 1 row.
	 */
	public int getNumColumns() {
		return getOrientation() == HORIZONTAL ? getChildCount() : 1;
	}

	public int getNumRows() {
		return getOrientation() == VERTICAL ? getChildCount() : 1;
	}

	public RFRepeaterTouchInterceptor getTouchInterceptor() {
		return mTouchInterceptor;
	}
}
