/*
 * Starts MainActivity under Robolectric and checks the resulting screen. It checks that the root
 * layout begins with the greeting and then holds the two repeaters. It also checks the app's label
 * and launcher icon, and each repeater's orientation, paging mode and cell count.
 */
package org.scribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrilio.viz.views.RFRepeaterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithHelloLabelIconAndTwoRepeaters() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The inflated main layout is the only view set as content, so it is child 0 of the
		// content frame.
		ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Hello", ((TextView) main.getChildAt(0)).getText().toString());
		ApplicationInfo info = activity.getApplicationInfo();
		assertEquals("Scribe", info.loadLabel(activity.getPackageManager()).toString());
		assertEquals(R.drawable.ic_launcher, info.icon);
		// The icon's intrinsic width is read in pixels at the test's density.
		assertEquals(48, activity.getDrawable(info.icon).getIntrinsicWidth());

		// The repeaters sit at 1 and 2 because onCreate appends them after the inflated children,
		// and the layout's first child is the greeting.
		RFRepeaterView horizontal = (RFRepeaterView) main.getChildAt(1);
		RFRepeaterView vertical = (RFRepeaterView) main.getChildAt(2);
		assertEquals(1, horizontal.getWidget().getOrientation());
		assertTrue(horizontal.getWidget().isPageScrolling());
		assertEquals(5, horizontal.getNumColumns());
		assertEquals(2, vertical.getWidget().getOrientation());
		assertEquals(5, vertical.getNumRows());
		assertEquals("Hello 5", ((TextView) vertical.getChildAt(4)).getText().toString());
	}
}
