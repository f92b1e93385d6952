/*
 * Checks the Framework Changer page, tab 2. Its rows follow the install2system list. A row's
 * spinner lists candidate zips from the sdcard. Applying without root is disabled. An apply with
 * nothing to do closes its progress and toasts failed. The reboot question from Truth closes on
 * No.
 */
package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.t1.optimizer.page.page_resource_changing;
import com.t1.optimizer.util.Truth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceChangingTest {
	@Rule
	public Sdcard sdcard = new Sdcard();

	/**
	 * The zip rows show only where busybox is readable (su stays absent); mounts a new sdcard and
	 * returns its folder of candidate files, which the page makes.
	 */
	private File mountWithBusybox() throws Exception {
		// Sdcard.dir records the topmost folder it had to make, so the busybox file goes away
		// after the test.
		new File(sdcard.dir("/system/xbin"), "busybox").createNewFile();
		sdcard.dir("/sdcard");
		// This folder is not made here; tests that need files in it make it.
		return new File("/sdcard/T1Mizer/install2system");
	}

	@Test
	public void rowsFollowInstall2systemAndNeedRootToApply() throws Exception {
		mountWithBusybox();
		page_resource_changing page = (page_resource_changing) RealTabs.openTab(RealTabs.startMain(), 2);
		List<TableRow> rows = RealTabs.rows(page, R.id.tblResourceChanging);

		// Two rows, in the order of the raw list.
		assertEquals(2, rows.size());
		assertEquals("framework-res.zip", ((TextView) rows.get(0).getChildAt(0)).getText().toString());
		assertEquals("SystemUI.zip", ((TextView) rows.get(1).getChildAt(0)).getText().toString());
		assertFalse(rows.get(0).getChildAt(2).isEnabled());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.no_root_permission)));
	}

	@Test
	public void spinnerListsTheCandidateFilesOfItsRow() throws Exception {
		File dir = mountWithBusybox();
		dir.mkdirs();
		new File(dir, "framework-res_dark.zip").createNewFile();
		new File(dir, "framework-res_dark.apk").createNewFile();
		// The .apk file and the SystemUI zip must stay out of the framework-res row's spinner,
		// leaving a count of 1.
		new File(dir, "SystemUI_dark.zip").createNewFile();

		page_resource_changing page = (page_resource_changing) RealTabs.openTab(RealTabs.startMain(), 2);
		Spinner spinner = (Spinner) RealTabs.rows(page, R.id.tblResourceChanging).get(0).getChildAt(1);

		assertEquals(1, spinner.getAdapter().getCount());
		assertEquals("framework-res_dark.zip", spinner.getAdapter().getItem(0));
	}

	@Test
	public void applyThatDoesNothingClosesItsProgressAndSaysSo() throws Exception {
		page_resource_changing page = (page_resource_changing) RealTabs.openTab(RealTabs.startMain(), 2);
		// Dialog 0 is shown straight away, with no candidate chosen, so the apply has nothing to
		// do.
		page.showDialog(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The work runs off the main thread, so the test polls until the progress closes.
		RealTabs.idleUntilClosed(progress);
		assertFalse(progress.isShowing());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.failed)));
	}

	@Test
	public void rebootQuestionAsksAndNoClosesIt() {
		Main main = RealTabs.startMain();
		// Asks on Main, with whatever findTruth returns.
		Truth.qReboot(main, Truth.findTruth());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals(main.getString(R.string.qRebootMsg1), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(main.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// No is clicked, and after idling the dialog must be gone.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}
}
