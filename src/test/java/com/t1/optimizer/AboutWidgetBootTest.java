/*
 * Runs three Robolectric checks: the About page that Main shows first, the one-by-one Wi-Fi widget
 * driven by update, state and click broadcasts, and the boot receiver. The widget test keeps one
 * WifiManager and one ShadowAppWidgetManager across its steps, so the order of broadcast, idle and
 * assertion matters. A broadcast is delivered only when the main looper is idled. The boot test
 * times a whole broadcast to show that the receiver does not block while the sdcard is missing.
 */
package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.TextView;

import com.t1.optimizer.widget.widgetWifi_1_1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutWidgetBootTest {
	@Test
	public void aboutShowsItsTextAndTheNoRootToast() {
		// Main opens on tab 0, so the current activity of its LocalActivityManager is the About
		// page, as MainTest also checks.
		Main main = RealTabs.startMain();
		About about = (About) main.getLocalActivityManager().getCurrentActivity();
		assertEquals(about.getString(R.string.about_text), ((TextView) about.findViewById(R.id.tvabout)).getText().toString());
		// The test run has no root, so the About page is expected to toast aboutMsg2 next to its
		// text.
		assertTrue(ShadowToast.showedToast(about.getString(R.string.aboutMsg2)));
	}

	@Test
	public void widgetClickTogglesWifiAndStateChangesRedrawIt() {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Starting with Wi-Fi off makes the first click a turn-on, which the later checks for
		// wifi_on2 and widget_wifi_on depend on.
		wifi.setWifiEnabled(false);
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		ComponentName provider = new ComponentName(app, widgetWifi_1_1.class);
		// Two ids bound to one provider let assertDrawn prove that a redraw reaches every placed
		// widget, not only the one clicked.
		widgets.bindAppWidgetId(1, provider);
		widgets.bindAppWidgetId(2, provider);
		// the update that the system sends when the widgets are placed, and again from time to time
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1, 2 });
		// Not idled here; this update is delivered together with the state change at the next
		// idle.
		app.sendBroadcast(update);
		// then Wi-Fi reports its state, off; Android names the receiver in what it hands a manifest
		// receiver, which Robolectric leaves out
		Intent stateChanged = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).setComponent(provider);
		app.sendBroadcast(stateChanged);
		ShadowLooper.idleMainLooper();
		// After both broadcasts, both widgets must show the off image, matching the disabled
		// WifiManager.
		assertDrawn(R.drawable.wifi_off2, widgets);

		// Only widget 1 is clicked; widget 2 must still switch to the on image.
		button(widgets, 1).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.widget_wifi_on), ShadowToast.getTextOfLatestToast());
		assertDrawn(R.drawable.wifi_on2, widgets);

		// A repeated state broadcast after the click must keep the on image rather than flip it
		// back.
		app.sendBroadcast(stateChanged);
		ShadowLooper.idleMainLooper();
		assertDrawn(R.drawable.wifi_on2, widgets);

		// A later periodic update must also keep the on image.
		app.sendBroadcast(update);
		ShadowLooper.idleMainLooper();
		assertDrawn(R.drawable.wifi_on2, widgets);
	}

	private static ImageButton button(ShadowAppWidgetManager widgets, int id) {
		// getViewFor returns the view the shadow built from the widget's latest RemoteViews, so
		// the button reflects the last redraw.
		return (ImageButton) widgets.getViewFor(id).findViewById(R.id.imageButtonWifi);
	}

	private static void assertDrawn(int drawable, ShadowAppWidgetManager widgets) {
		for (int id = 1; id <= 2; id++) {
			// getCreatedFromResId tells which drawable resource the button was last given, for
			// example wifi_off2 before the click.
			assertEquals(drawable, shadowOf(button(widgets, id).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void bootReachesTheReceiverWhichFinishesWhenNothingIsInstalled() {
		Application app = RuntimeEnvironment.getApplication();
		// With the sdcard mounted and nothing installed, the receiver is expected to run to its
		// end.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(boot);
		// Exactly one receiver answers BOOT_COMPLETED, and it is StartupIntentReceiver, so the
		// broadcasts below reach it.
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof StartupIntentReceiver);

		app.sendBroadcast(boot);
		ShadowLooper.idleMainLooper();

		// with the sdcard not mounted yet, the receiver waits for it without holding up the boot
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		long start = System.currentTimeMillis();
		app.sendBroadcast(boot);
		ShadowLooper.idleMainLooper();
		// More than 5000 ms around one broadcast and idle would mean the receiver held the main
		// thread waiting for the sdcard.
		assertTrue(System.currentTimeMillis() - start < 5000);
	}
}
