/*
 * Builds the launch screen: it inflates the main layout, appends a horizontal paged repeater and
 * then a vertical free-scrolling one, and shows the result. createRepeater is package-visible, and
 * the tests call it to build replacement repeaters.
 */
package org.scribe;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrilio.viz.widgets.RFRepeaterWidget;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout main = (LinearLayout) getLayoutInflater().inflate(R.layout.main, null);
		// The horizontal repeater fills the width and wraps its height; the vertical one wraps its
		// width and fills the height.
		main.addView(createRepeater(1, true).getView(), new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		main.addView(createRepeater(2, false).getView(), new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		setContentView(main);
	}

	/**
	 * A repeater of five cells, 200 px wide and 100 px high, each showing the hello text and its
	 * number; orientation 1 is horizontal, 2 vertical.
	 */
	RFRepeaterWidget createRepeater(int orientation, boolean pageScrolling) {
		RFRepeaterWidget widget = new RFRepeaterWidget(this, orientation, pageScrolling, 200, 100);
		// Cells are numbered 1 to 5, so the last cell reads the hello text followed by 5.
		for (int i = 1; i <= 5; i++) {
			TextView cell = new TextView(this);
			cell.setText(getString(R.string.hello) + " " + i);
			widget.getView().addCell(cell);
		}
		return widget;
	}
}
