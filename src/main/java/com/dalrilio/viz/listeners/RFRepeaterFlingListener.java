/*
 * Turns a finished swipe on a repeater view into an animated scroll along the widget's
 * orientation. onTouchEvent keeps a copy of each down event. On release it derives a velocity from
 * the distance and time between the two events and calls onFling when that velocity along the
 * orientation passes the threshold. onFling starts a horizontal or vertical FlingRunnable, which
 * drives a Scroller and reposts itself on the view to apply each step. The mfInFling flag is
 * shared by the listener and the runnables: it blocks a second fling while one runs and lets a new
 * down event stop the running one.
 */
package com.dalrilio.viz.listeners;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.dalrilio.viz.views.RFRepeaterView;
import com.dalrilio.viz.widgets.RFRepeaterWidget;

public class RFRepeaterFlingListener extends GestureDetector.SimpleOnGestureListener {
	protected static final float SCROLL_FRACTION = 0.2f;
	/**
	 * Multiplier on the velocity measured in onTouchEvent, so a swipe counts as 1.5 times its
	 * measured pixels per second.
	 */
	protected static final float SWIPE_FACTOR = 1.5F;
	/**
	 * Minimum speed in pixels per second along the orientation for a release to count as a fling;
	 * onTouchEvent and onFling both check it.
	 */
	protected static final int SWIPE_THRESHOLD_VELOCITY = 300;
	protected static final int MAX_THRESHOLD_VELOCITY = 2400;
	protected Activity mActivity;
	protected RFRepeaterWidget mRepeaterWidget;
	protected MotionEvent mDownEvent;
	/**
	 * Set to 1 when the fling moves toward larger scroll offsets (negative finger velocity) and -1
	 * otherwise; the paged settling in run() reads it to choose which page edge to check.
	 */
	protected int mScrollDirection = -1;
	protected boolean mfInFling = false;
	private FlingRunnable mFlingRunnable;

	public RFRepeaterFlingListener(Activity activity,
			RFRepeaterWidget repeaterWidget) {
		mActivity = activity;
		mRepeaterWidget = repeaterWidget;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Claims the down event so the gesture detector keeps reporting the rest of the gesture to
		// this listener.
		return true;
	}

	public void stopFling() {
		if (mFlingRunnable != null) {
			// Only raises the runnable's stop flag; the scroll ends when the runnable next runs,
			// not at once.
			mFlingRunnable.stop(true);
		}
	}

	public boolean inFling() {
		return mfInFling;
	}

	public boolean onTouchEvent(MotionEvent ev, RFRepeaterView repeater) {

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mDownEvent != null) {
				// The previous copy is recycled before being replaced, since this listener owns
				// the copy it obtained.
				mDownEvent.recycle();
				mDownEvent = null;
			}
			mDownEvent = MotionEvent.obtain(ev);

			/**
			 * Stop any current scrolling
			 */
			if (inFling()) {
				stopFling();
				// stopFling only flags the runnable, so the flag is cleared here too, letting a
				// new fling start before the old runnable runs again.
				mfInFling = false;
			}

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (mDownEvent != null) {
				// Pixels per second: a 120 px move to the left in 80 ms gives 1000 * -120 / 80 =
				// -1500, times 1.5 = -2250, which passes the 300 threshold.
				long eventTimeDifferent = ev.getEventTime()
						- mDownEvent.getEventTime();
				float velocityX = SWIPE_FACTOR * (1000.0F * (ev.getX() - mDownEvent.getX())
						/ eventTimeDifferent);
				float velocityY = SWIPE_FACTOR * (1000.0F * (ev.getY() - mDownEvent.getY())
						/ eventTimeDifferent);
				
				int orientation = repeater.getWidget().getOrientation();
				
				// orientation 1 is horizontal, 2 is vertical
				if ((Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && orientation == 1) ||
					(Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && orientation == 2)) {

					return onFling(mDownEvent, ev, velocityX, velocityY);
				}

			}

		}
		// Moves, slow releases and releases without a stored down event all fall through to false.
		return false;

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (mfInFling) {
			// Don't do anything if we're already in a fling
			return false;
		}

		boolean scrollingOffAtStart = false;
		boolean scrollingOffAtEnd = false;
		boolean scrollingOffAtTop = false;
		boolean scrollingOffAtBottom = false;


		RFRepeaterView repeaterView = mRepeaterWidget.getView();
		switch (mRepeaterWidget.getOrientation()) {
		case 1:
			if (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				// Only do a fling if we're not out of bounds
				
				int startX = repeaterView.getScrollX();
				
				// A leftward swipe (negative velocity) scrolls content toward larger X, so the
				// direction is 1; a rightward swipe gives -1.
				mScrollDirection = velocityX < 0 ? 1 : -1;
				if (mScrollDirection > 0) {
					mRepeaterWidget.getContentsWidth();
					repeaterView.getColumnWidth();
				}
				else if (mScrollDirection < 0 && startX <= 0 ) {
					// A rightward swipe while already at scroll position 0 has nowhere to go, so
					// it is reported as off the start instead of flinging.
					scrollingOffAtStart = true;
				}
				
				/**
				 * If we have velocity and there is somewhere to scroll to...
				 */
				if (!scrollingOffAtEnd & !scrollingOffAtStart) {
					repeaterView.getTouchInterceptor().setDragged(false);

					mFlingRunnable = new FlingRunnableHorizontal();
					// Negated because the scroll offset moves opposite to the finger.
					mFlingRunnable.startUsingVelocity(startX, (int)-velocityX);
					return true;
				}
			}
			break;

		case 2:
			if (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && velocityY != 0) {
				int startY = mRepeaterWidget.getView().getScrollY();
				
				mScrollDirection = velocityY < 0 ? 1 : -1;
				if (mScrollDirection > 0) {
					mRepeaterWidget.getContentsHeight();
					repeaterView.getRowHeight();
				}
				else if (mScrollDirection < 0 && startY <= 0 ) {
					scrollingOffAtTop = true;
				}
				
				/**
				 * If we have velocity and there is somewhere to scroll to...
				 */
				if (!scrollingOffAtTop && !scrollingOffAtBottom) {
					repeaterView.getTouchInterceptor().setDragged(false);
					mFlingRunnable = new FlingRunnableVertical();
					mFlingRunnable.startUsingVelocity(startY, (int)-velocityY);
					return true;
				}
			}
			break;
		}

		if (scrollingOffAtStart || scrollingOffAtEnd || scrollingOffAtTop || scrollingOffAtBottom) {
			
			// Only reached when no fling started; the widget deals with the edge and the drag
			// state is cleared.
			mRepeaterWidget.handleBounds(scrollingOffAtStart, scrollingOffAtEnd, scrollingOffAtTop, scrollingOffAtBottom);
			repeaterView.getTouchInterceptor().setDragged(false);
		}

		return false;
	}

	private abstract class FlingRunnable implements Runnable {

		protected int mScrollAmount;

		protected Scroller mScroller;
		/**
		 * Read from the widget when the runnable is built; when true, each fling is held to one
		 * column or row and then settles on an edge.
		 */
		protected boolean mfPagedView;
		protected boolean mStop;
		/**
		 * Scroll limits in pixels passed to Scroller.fling and used by the paged settling in
		 * run().
		 */
		protected int mMax;
		protected int mMin;

		public FlingRunnable() {
			mScroller = new Scroller(mActivity, 
					new AccelerateDecelerateInterpolator());
			 mfPagedView = mRepeaterWidget.isPageScrolling();

		}

		
		public abstract void startUsingVelocity(int initialPos,
				int initialVelocity);

		public void stop(boolean stop) {
			mStop = stop;
		}
	}
	private class FlingRunnableHorizontal extends FlingRunnable {
		@Override
		public void startUsingVelocity(int initialX, int initialVelocity) {
			
			mfInFling = true;
			
			RFRepeaterView repeaterView = mRepeaterWidget.getView();
			
			int colWidth = repeaterView.getColumnWidth();
			int numColsScrolled = repeaterView.getScrollX() / colWidth;
			// Total content width minus visible width: 10 columns of 100 px in a 350 px view give
			// 650.
			mMax = (repeaterView.getNumColumns() * colWidth - repeaterView.getMeasuredWidth());
			mMin = 0;
			

			if (mfPagedView) {
				// Paged limits frame the current column: a scrollX of 230 with 100 px columns
				// gives column 2, min 200, max 300, with max capped at the content limit.
				mMax = (numColsScrolled + 1) * colWidth;
				if (mMax > (repeaterView.getNumColumns() * colWidth - repeaterView.getMeasuredWidth())) {
					mMax = (repeaterView.getNumColumns() * colWidth - repeaterView.getMeasuredWidth());
				}
				mMin = (numColsScrolled ) * colWidth;
				if (mMin < 0) {
					mMin = 0;
				}
			}
		
			mScrollAmount = (mMax - mMin);
			
			
			// The Scroller keeps the final X between mMin and mMax; Y stays 0.
			mScroller.fling(initialX, 0, initialVelocity, 0, mMin, mMax, 0, 0);
			repeaterView.post(this);


		}

		@Override
		public void run() {

			RFRepeaterView repeaterView = mRepeaterWidget.getView();

			// Advances the animation to the current time and returns false once it has finished.
			boolean more = mScroller.computeScrollOffset();
			
			final int lastX = mScroller.getCurrX();
			int deltaX = lastX - repeaterView.getScrollX();
			
			// Even the last step reposts unless stopped, so the following run sees a zero delta
			// and goes through the settling branch.
			if (Math.abs(deltaX)>0) {
				if (mStop || !more) {	
					mfInFling = false;
				}

				repeaterView.scrollBy(deltaX, 0);
				
				if (!mStop) {
					repeaterView.post(this);
				} else {
					mfInFling = false;
				}
				mStop = false;
			} else {
				if (mfPagedView) {
					if (mScrollDirection > 0) {
						if (lastX < mMax) {
							// Settles on the nearer page edge: with min 200 and max 300, lastX 260
							// is 40 from max, under half of 100, so it snaps to 300; lastX 230
							// returns to 200.
							if ((mMax - lastX) < ((mMax - mMin) / 2)) {
								repeaterView.scrollTo(mMax, 0);
							} else {
								repeaterView.scrollTo(mMin, 0);
							}
						}
					} else {
						if (lastX > mMin) {
							if ((lastX - mMin) < ((mMax - mMin) / 2)) {
								repeaterView.scrollTo(mMin, 0);
							} else {
								repeaterView.scrollTo(mMax, 0);
							}
						}
					}
				}
				mfInFling = false;
			} 
			
			// The drag state is cleared after every step, moving or not.
			repeaterView.getTouchInterceptor().setDragged(false);

		}
	}

	private class FlingRunnableVertical extends FlingRunnable {
		@Override
		public void startUsingVelocity(int initialY, int initialVelocity) {
			mfInFling = true;
			
			RFRepeaterView repeaterView = mRepeaterWidget.getView();
			
			int rowHeight = repeaterView.getRowHeight();
			// Integer division gives the index of the row at the top edge, used for the paged
			// limits as in the horizontal case.
			int numRowsScrolled = repeaterView.getScrollY() / rowHeight;
			mMax = (repeaterView.getNumRows() * rowHeight - repeaterView.getMeasuredHeight());
			mMin = 0;
			
			
			if (mfPagedView) {
				mMax = (numRowsScrolled + 1) * rowHeight;
				if (mMax > (repeaterView.getNumRows() * rowHeight - repeaterView.getMeasuredHeight())) {
					mMax = (repeaterView.getNumRows() * rowHeight - repeaterView.getMeasuredHeight());
				}
				mMin = (numRowsScrolled ) * rowHeight;
				if (mMin < 0) {
					mMin = 0;
				}
			}
		
			mScrollAmount = (mMax - mMin);
					
			// Mirrors the horizontal fling, with X fixed at 0 and Y bounded by mMin and mMax.
			mScroller.fling(0, initialY, 0, initialVelocity, 0, 0, mMin, mMax);
			
			repeaterView.post(this);

		}

		@Override
		public void run() {

			// Unlike the horizontal runnable, a stopped vertical fling ends here without applying
			// another step.
			if (mStop) {
				mStop = false;
				mfInFling = false;
				return;
			}

			RFRepeaterView repeaterView = mRepeaterWidget.getView();

			
			boolean more = mScroller.computeScrollOffset();
			final int lastY = mScroller.getCurrY();

			int deltaY = lastY - mRepeaterWidget.getView().getScrollY();
			
			if (Math.abs(deltaY)>0) {
						
				if (mStop || !more) {
					mfInFling = false;
				} 
				repeaterView.scrollBy(0, deltaY);
				
				if (!mStop) {
					repeaterView.post(this);
				} else {
					mfInFling = false;
				}
				mStop = false;

			} else {
								
				// Same nearer-edge rule as the horizontal runnable, applied to the Y offset.
				if (mfPagedView) {
					if (mScrollDirection > 0) {
						if (lastY < mMax) {
							if ((mMax - lastY) < ((mMax - mMin) / 2)) {
								repeaterView.scrollTo(0, mMax);
							} else {
								repeaterView.scrollTo(0, mMin);
							}
						}
					} else {
						if (lastY > mMin) {
							if ((lastY - mMin) < ((mMax - mMin) / 2)) {
								repeaterView.scrollTo(0, mMin);
							} else {
								repeaterView.scrollTo(0, mMax);
							}
						}
					}
				}
				mfInFling = false;
			}
			
			repeaterView.getTouchInterceptor().setDragged(false);

		}
	}

}
