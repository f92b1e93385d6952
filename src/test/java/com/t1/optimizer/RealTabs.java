package com.t1.optimizer;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets Android's own TabHost and ActivityGroup code run under Robolectric (its shadows fake them),
 * and starts Main as the launcher would.
 */
public class RealTabs {
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	/** The system context that this class reads is null under Robolectric. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so starting a tab's activity never needs the system context that is
			// null here.
			return false;
		}
	}

	public static Main startMain() {
		// setup runs create, start and resume, so the tabs exist on return.
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** Shows tab {@code index} of a started Main and returns the page activity in it. */
	public static Activity openTab(Main main, int index) {
		TabHost tabHost = (TabHost) main.findViewById(R.id.tabHost);
		tabHost.setCurrentTab(index);
		// The page is made the first time its tab is shown. Later selections return that same
		// instance.
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The rows that a page added to its table, without the separator lines. */
	public static List<TableRow> rows(Activity page, int tableId) {
		TableLayout table = (TableLayout) page.findViewById(tableId);
		List<TableRow> rows = new ArrayList<TableRow>();
		for (int i = 0; i < table.getChildCount(); i++) {
			View child = table.getChildAt(i);
			// Separator lines are plain views, not TableRows, and are skipped.
			if (child instanceof TableRow) {
				rows.add((TableRow) child);
			}
		}
		return rows;
	}

	/** Runs the main looper until a page's worker thread has closed {@code dialog}, 5 s at most. */
	public static void idleUntilClosed(Dialog dialog) throws InterruptedException {
		// 100 rounds of 50 ms give 5 s at most. A timeout does not throw, so callers assert
		// isShowing themselves.
		for (int i = 0; i < 100 && dialog.isShowing(); i++) {
			// The sleep gives the worker thread time. Idling then runs what it posted to the main
			// thread.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}
}
