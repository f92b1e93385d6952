/*
 * Checks the pgdn page, tab 3, with three packages installed into Robolectric's package manager
 * before each test: two user apps and one flagged as system. The page lists only user apps outside
 * its black list, and select all ticks every row. Apply writes .pgdn on the sdcard, and a reopened
 * page shows the same ticks. The daemon buttons toast that pgdn is missing. The last test only
 * checks that the battery calibration page shows its button.
 */
package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableRow;

import com.t1.optimizer.page.Page_pgdn;
import com.t1.optimizer.page.page_battery_calibration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PgdnTest {
	@Rule
	public Sdcard sdcard = new Sdcard();

	@Before
	public void installApps() {
		install("com.aldiko.android", 0);
		// A user app that is expected to be absent, showing the black list at work.
		install("org.coolreader", 0);
		// FLAG_SYSTEM marks this one as a system app, which the page must leave out.
		install("com.android.systemapp", ApplicationInfo.FLAG_SYSTEM);
	}

	private static void install(String packageName, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static Page_pgdn open() {
		return (Page_pgdn) RealTabs.openTab(RealTabs.startMain(), 3);
	}

	private static List<CheckBox> rows(Page_pgdn page) {
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		for (TableRow row : RealTabs.rows(page, R.id.tblPdgn)) {
			// The first child of each row is its checkbox, whose tag holds the package name.
			boxes.add((CheckBox) row.getChildAt(0));
		}
		return boxes;
	}

	private static CheckBox row(Page_pgdn page, String packageName) {
		for (CheckBox box : rows(page)) {
			if (packageName.equals(box.getTag())) {
				return box;
			}
		}
		// null means the page made no row for the package, which some assertions expect.
		return null;
	}

	@Test
	public void listsUserAppsOutsideTheBlackListWithTheirNames() {
		Page_pgdn page = open();

		// A row's label is the package name and the app's name, split by a newline.
		assertEquals("com.aldiko.android\n알디코 리더", row(page, "com.aldiko.android").getText().toString());
		assertEquals(null, row(page, "org.coolreader"));
		assertEquals(null, row(page, "com.android.systemapp"));

		((CheckBox) page.findViewById(R.id.cbPgdnSelectAll)).setChecked(true);
		for (CheckBox box : rows(page)) {
			assertTrue(box.isChecked());
		}
	}

	@Test
	public void applyWritesDotPgdnAndTheTickedAppsComeBackTicked() throws Exception {
		sdcard.dir("/mnt/sdcard");
		Page_pgdn page = open();
		// Only Aldiko is ticked before Apply.
		row(page, "com.aldiko.android").setChecked(true);
		page.findViewById(R.id.btnPgdnApply).performClick();

		// The ticked app gets keys 115 and 114, while the reader apps with native support are
		// written with 0 0 whether ticked or not.
		String expected = "# .pgdn: key profiles read by the pgdn daemon, written by T1mizer\n"
				+ "# profile <package> <next page key> <previous page key>\n"
				+ "# These apps support volume-key navigation (needs to be enabled in app's config)\n"
				+ "profile com.aldiko.android 115 114\n"
				+ "# Thses apps native support for the Sony Reader.\n"
				+ "profile org.coolreader 0 0\n"
				+ "profile com.flyersoft.moonreader 0 0\n"
				+ "profile org.geometerplus.zlibrary.ui.android 0 0\n";
		assertEquals(expected, new String(Files.readAllBytes(new File("/mnt/sdcard/.pgdn").toPath()), StandardCharsets.UTF_8));
		assertTrue(ShadowToast.showedToast(page.getString(R.string.pgdn_chosen_app_applied)));

		// open builds a new Main and page, so the tick must come from what Apply saved, not from
		// the old views.
		assertTrue(row(open(), "com.aldiko.android").isChecked());
	}

	@Test
	public void pgdnButtonsSayItIsNotInstalled() {
		Page_pgdn page = open();
		for (int id : new int[] { R.id.btnIsPgdnRun, R.id.btnRunPgdn, R.id.btnKillPgdn }) {
			// Reset before each click so that the latest toast comes from this button.
			ShadowToast.reset();
			page.findViewById(id).performClick();
			assertEquals(page.getString(R.string.pgdn_not_install), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void batteryCalibrationShowsItsButton() {
		// Built on its own, not through a tab.
		page_battery_calibration page = Robolectric.buildActivity(page_battery_calibration.class).setup().get();
		Button button = (Button) page.findViewById(R.id.btnBatteryCalibration);
		assertEquals(page.getString(R.string.battery_calibration), button.getText().toString());
	}
}
