package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
