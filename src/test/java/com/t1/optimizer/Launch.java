package com.t1.optimizer;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Starts the app as the launcher would, on Robolectric, and prints what it shows: each tab's
 * label, the text and buttons of the page on show, and the toasts. Run it with the README's
 * start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		// Prints each tab's label, the page on show, then every toast shown so far.
		Main main = RealTabs.startMain();
		TabWidget tabs = ((TabHost) main.findViewById(R.id.tabHost)).getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			// The label's text ends in a newline, which trim drops.
			System.out.println("tab: " + texts(tabs.getChildTabViewAt(i), new StringBuilder()).toString().trim());
		}
		// The local activity manager's current activity is the page inside the selected tab.
		View page = main.getLocalActivityManager().getCurrentActivity().getWindow().getDecorView();
		System.out.println("page on show:\n" + texts(page, new StringBuilder()));
		// A toast's text is kept on its shadow, so the shadow's private field is read by
		// reflection.
		Field text = ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
		for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			System.out.println("toast: " + text.get(Shadow.extract(toast)));
		}
	}

	private static StringBuilder texts(View view, StringBuilder out) {
		// Button extends TextView, so it must be tested first or buttons would print without
		// brackets.
		if (view instanceof Button) {
			out.append("[").append(((Button) view).getText()).append("]\n");
		} else if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append("\n");
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
		return out;
	}
}
