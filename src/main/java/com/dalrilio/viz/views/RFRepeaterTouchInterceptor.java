/*
 * Receives every touch on a repeater view, records whether any move event has occurred, and
 * forwards the event to a fling listener built for the same activity and widget. The drag flag
 * stays set until a caller clears it with setDragged.
 */
package com.dalrilio.viz.views;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.dalrilio.viz.listeners.RFRepeaterFlingListener;
import com.dalrilio.viz.widgets.RFRepeaterWidget;

/**
 * Takes every touch on the repeater's view, hands it to the fling listener and notes a drag.
 */
public class RFRepeaterTouchInterceptor implements View.OnTouchListener {
	protected RFRepeaterFlingListener mFlingListener;
	protected boolean mfDragged = false;

	public RFRepeaterTouchInterceptor(Activity activity, RFRepeaterWidget widget) {
		mFlingListener = new RFRepeaterFlingListener(activity, widget);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			mfDragged = true;
		}
		// The cast assumes this listener is installed only on an RFRepeaterView, which is what
		// that view's constructor does.
		mFlingListener.onTouchEvent(ev, (RFRepeaterView) v);
		// Returning true consumes every event, so the view keeps receiving the rest of the gesture
		// whatever the fling listener decides.
		return true;
	}

	public RFRepeaterFlingListener getFlingListener() {
		return mFlingListener;
	}

	public boolean isDragged() {
		return mfDragged;
	}

	public void setDragged(boolean dragged) {
		mfDragged = dragged;
	}
}
