/*
 * Sends gestures through the window's decor view into the repeaters and checks fling behaviour.
 * Free flings must stay inside the contents, and paged flings must stop at a column or row edge.
 * Swipes past the start must start nothing, and a touch down or stopFling must end a fling. A
 * swipe is dispatched as a down, move and up triple. The main looper is then idled frame by frame,
 * with the clock advanced, so animation steps run.
 */
package org.scribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalrilio.viz.listeners.RFRepeaterFlingListener;
import com.dalrilio.viz.views.RFRepeaterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RepeaterFlingTest {
	private MainActivity mActivity;
	private ViewGroup mMain;

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
		mMain = (ViewGroup) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The Activity's repeater at index 1 (horizontal) or 2 (vertical), or one built by the
	 * Activity in the other paging mode in its place. */
	private RFRepeaterView repeater(int index, boolean replaced) {
		RFRepeaterView old = (RFRepeaterView) mMain.getChildAt(index);
		if (!replaced) {
			return old;
		}
		// The index doubles as the orientation, because child 1 is horizontal and child 2 is
		// vertical. Swapping the paging mode gives each orientation both modes: horizontal is
		// paged by default and free when replaced, while vertical is free by default and paged
		// when replaced.
		RFRepeaterView view = mActivity.createRepeater(index,
				!old.getWidget().isPageScrolling()).getView();
		mMain.removeView(old);
		mMain.addView(view, index, old.getLayoutParams());
		// Idling lets the new view be laid out, so its measured size and window location are valid
		// before it is touched.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static RFRepeaterFlingListener listener(RFRepeaterView view) {
		return view.getTouchInterceptor().getFlingListener();
	}

	private static MotionEvent event(long downTime, long time, int action, float x, float y) {
		return MotionEvent.obtain(downTime, time, action, x, y, 0);
	}

	/** A touch at (dx, dy) from a point inside the view, dispatched to the decor view. */
	private void touch(View view, int action, long downTime, long time, float dx, float dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		mActivity.getWindow().getDecorView().dispatchTouchEvent(
				event(downTime, time, action, at[0] + 100 + dx, at[1] + 50 + dy));
	}

	/** A swipe by (dx, dy) over ms milliseconds. */
	private void swipe(View view, float dx, float dy, long ms) {
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t, 0, 0);
		// The move lands halfway in distance and time. For example, a -100 px swipe over 100 ms is
		// at -50 after 50 ms and at -100 after 100 ms.
		touch(view, MotionEvent.ACTION_MOVE, t, t + ms / 2, dx / 2, dy / 2);
		touch(view, MotionEvent.ACTION_UP, t, t + ms, dx, dy);
	}

	private static void frame() {
		// Advancing the clock 16 ms before idling lets each queued animation step see about one
		// frame's time pass.
		SystemClock.sleep(16);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs frames until the fling ends. */
	private static void finish(RFRepeaterView view) {
		// The 500-frame cap stops a never-ending fling from hanging the test; the assertion after
		// the loop then fails instead.
		for (int i = 0; i < 500 && listener(view).inFling(); i++) {
			frame();
		}
		assertFalse(listener(view).inFling());
	}

	@Test
	public void horizontalFreeFlingScrollsForwardWithinContentsAndBack() {
		RFRepeaterView view = repeater(1, true);
		List<Integer> xs = new ArrayList<>();
		// Records each step's change in x, so the test can check that the fling only moves forward
		// and slows down.
		view.setOnScrollChangeListener((v, x, y, oldX, oldY) -> xs.add(x - oldX));
		swipe(view, -100, 0, 100);
		assertTrue(listener(view).inFling());
		finish(view);
		int x = view.getScrollX();
		// A 100 px swipe in 100 ms must carry the scroll past the first 200 px column but no
		// further than 1000 less the view width.
		assertTrue(x > 200 && x <= 5 * 200 - view.getMeasuredWidth());
		// Every step must be positive, and the first must be more than twice the last, which shows
		// deceleration.
		assertTrue(Collections.min(xs) > 0 && xs.get(0) > 2 * xs.get(xs.size() - 1));
		swipe(view, 100, 0, 100);
		finish(view);
		assertTrue(view.getScrollX() < x);
	}

	@Test
	public void horizontalPagedFlingStaysWithinColumn() {
		RFRepeaterView view = repeater(1, false);
		// 450 lies in the column from 400 to 600, so every frame must stay in it and the fling
		// must end at 600.
		view.scrollTo(450, 0);
		swipe(view, -100, 0, 100);
		while (listener(view).inFling()) {
			frame();
			assertTrue(view.getScrollX() >= 400 && view.getScrollX() <= 600);
		}
		assertEquals(600, view.getScrollX());
		// From 650, the expected stop is the contents' end, 1000 less the view width, rather than
		// a column edge.
		view.scrollTo(650, 0);
		swipe(view, -100, 0, 100);
		finish(view);
		assertEquals(5 * 200 - view.getMeasuredWidth(), view.getScrollX());
	}

	@Test
	public void pagedSnapGoesToNearerEdgeInFlingDirection() {
		RFRepeaterView view = repeater(1, false);
		// Each case lists start x, swipe dx and expected x. A 40 px swipe goes to the edge in its
		// own direction (450 to 600, and 550 to 400). From 10 px off an edge, the scroll returns
		// to that edge whichever way the swipe goes (410 to 400, and 590 to 600).
		int[][] cases = { { 450, -40, 600 }, { 410, -40, 400 }, { 550, 40, 400 }, { 590, 40, 600 } };
		for (int[] c : cases) {
			view.scrollTo(c[0], 0);
			swipe(view, c[1], 0, 100);
			finish(view);
			assertEquals("from " + c[0] + " by " + c[1], c[2], view.getScrollX());
		}
	}

	@Test
	public void swipeBackAtStartOrTopStartsNoFlingAndBringsScrollInside() {
		RFRepeaterView view = repeater(1, false);
		// At scroll 0, a rightward swipe would move before the start, so nothing starts.
		swipe(view, 100, 0, 100);
		assertFalse(listener(view).inFling());
		assertEquals(0, view.getScrollX());
		// A scroll already before the start is brought back to 0 without a fling, even for a
		// diagonal swipe.
		view.scrollTo(-40, 0);
		swipe(view, 100, 0, 100);
		assertFalse(listener(view).inFling());
		assertFalse(view.getTouchInterceptor().isDragged());
		assertEquals(0, view.getScrollX());
		view.scrollTo(-40, 0);
		swipe(view, 100, -100, 100);
		assertFalse(listener(view).inFling());
		assertEquals(0, view.getScrollX());
		RFRepeaterView vertical = repeater(2, false);
		// The vertical case mirrors this along y: from -40, a downward swipe returns the scroll to
		// 0.
		vertical.scrollTo(0, -40);
		swipe(vertical, 0, 100, 100);
		assertFalse(listener(vertical).inFling());
		assertEquals(0, vertical.getScrollY());
	}

	@Test
	public void verticalFreeFlingScrollsDownWithinRowsAndBack() {
		RFRepeaterView view = repeater(2, false);
		swipe(view, 0, -100, 100);
		assertTrue(listener(view).inFling());
		finish(view);
		int y = view.getScrollY();
		// The fling must pass the first 100 px row and stop by 500 less the view height.
		assertTrue(y > 100 && y <= 5 * 100 - view.getMeasuredHeight());
		swipe(view, 0, 100, 100);
		finish(view);
		assertTrue(view.getScrollY() < y);
	}

	@Test
	public void verticalPagedFlingStaysWithinRowAndSnaps() {
		RFRepeaterView view = repeater(2, true);
		// Rows are 100 px, so 50 swiped up goes to 100, and 150 swiped down returns to 100.
		view.scrollTo(0, 50);
		swipe(view, 0, -100, 100);
		finish(view);
		assertEquals(100, view.getScrollY());
		view.scrollTo(0, 150);
		swipe(view, 0, 100, 100);
		finish(view);
		assertEquals(100, view.getScrollY());
		// From 190, 10 px short of 200, a 40 px downward swipe still ends at 100.
		view.scrollTo(0, 190);
		swipe(view, 0, 40, 100);
		finish(view);
		assertEquals(100, view.getScrollY());
		int end = 5 * 100 - view.getMeasuredHeight();
		// Near the end, a forward fling stops at the contents' end rather than at a row edge
		// beyond it.
		view.scrollTo(0, end - 10);
		swipe(view, 0, -100, 100);
		finish(view);
		assertEquals(end, view.getScrollY());
	}

	@Test
	public void slowOrCrossSwipeStartsNoFling() {
		RFRepeaterView view = repeater(1, true);
		RFRepeaterFlingListener listener = listener(view);
		// Both a 20 px move in 100 ms and a move across the scroll axis must leave the scroll at
		// (100, 0).
		float[][] moves = { { -20, 0 }, { 0, -100 } };
		for (float[] m : moves) {
			view.scrollTo(100, 0);
			// These events go straight to the listener, bypassing the interceptor and view
			// dispatch.
			assertFalse(listener.onTouchEvent(event(0, 0, MotionEvent.ACTION_DOWN, 150, 50), view));
			assertFalse(listener.onTouchEvent(event(0, 100, MotionEvent.ACTION_UP, 150 + m[0], 50 + m[1]), view));
			frame();
			assertEquals(100, view.getScrollX());
			assertEquals(0, view.getScrollY());
		}
	}

	@Test
	public void touchDownStopsFlingAndSecondFlingIsIgnored() {
		RFRepeaterView view = repeater(1, true);
		swipe(view, -100, 0, 100);
		MotionEvent down = event(0, 0, MotionEvent.ACTION_DOWN, 150, 50);
		// While a fling runs, onFling must refuse a second one.
		assertFalse(listener(view).onFling(down, down, -1500, 0));
		// A new touch down through the decor view must end the fling, after which the scroll stays
		// still.
		touch(view, MotionEvent.ACTION_DOWN, 0, 0, 0, 0);
		assertFalse(listener(view).inFling());
		frame();
		int x = view.getScrollX();
		frame();
		assertEquals(x, view.getScrollX());
	}

	@Test
	public void stopFlingEndsVerticalFlingAndLaterFlingRuns() {
		RFRepeaterView view = repeater(2, false);
		RFRepeaterFlingListener listener = listener(view);
		swipe(view, 0, -100, 100);
		// stopFling ends the running fling within a frame, after which onFling at -1500 px/s
		// upward is accepted.
		listener.stopFling();
		frame();
		assertFalse(listener.inFling());
		MotionEvent down = event(0, 0, MotionEvent.ACTION_DOWN, 100, 50);
		assertTrue(listener.onFling(down, down, 0, -1500));
		assertTrue(listener.inFling());
	}
}
