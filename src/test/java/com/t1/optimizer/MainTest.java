/*
 * Checks Main's tab host: it has seven tabs and opens on About, and switching away from a tab and
 * back returns the same page activity rather than a new one.
 */
package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void mainShowsSevenToolTabsWithAboutFirst() {
		Main main = RealTabs.startMain();
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabHost);

		assertEquals(7, tabHost.getTabWidget().getTabCount());
		assertEquals(0, tabHost.getCurrentTab());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof About);
	}

	@Test
	public void eachTabKeepsItsPageWhenTheUserSwitchesBackToIt() {
		Main main = RealTabs.startMain();
		// Framework Changer and Font Changer, then Data2SD and Data2SD All
		for (int[] tabs : new int[][] { { 2, 4 }, { 5, 6 } }) {
			Activity page = RealTabs.openTab(main, tabs[0]);
			RealTabs.openTab(main, tabs[1]);
			// assertSame, not assertEquals: the page must be the very object first shown, not
			// rebuilt.
			assertSame(page, RealTabs.openTab(main, tabs[0]));
		}
	}
}
