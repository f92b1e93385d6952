package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResourceChangingTest {
	@Rule
	public Sdcard sdcard = new Sdcard();

	@Test
	public void rowsFollowInstall2systemAndNeedRootToApply() {
		page_resource_changing page = (page_resource_changing) RealTabs.openTab(RealTabs.startMain(), 2);
		List<TableRow> rows = RealTabs.rows(page, R.id.tblResourceChanging);

		// without busybox the zip lines are left out: the apk line remains
		assertEquals(1, rows.size());
		assertEquals("Launcher2.apk", ((TextView) rows.get(0).getChildAt(0)).getText().toString());
		assertFalse(rows.get(0).getChildAt(2).isEnabled());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.no_root_permission)));
	}

	@Test
	public void spinnerListsTheCandidateFilesOfItsRow() throws Exception {
		File dir = sdcard.dir("/sdcard/T1Mizer/install2system");
		new File(dir, "Launcher2_blue.apk").createNewFile();
		new File(dir, "Launcher2_blue.zip").createNewFile();
		new File(dir, "Browser.apk").createNewFile();

		page_resource_changing page = (page_resource_changing) RealTabs.openTab(RealTabs.startMain(), 2);
		Spinner spinner = (Spinner) RealTabs.rows(page, R.id.tblResourceChanging).get(0).getChildAt(1);

		assertEquals(1, spinner.getAdapter().getCount());
		assertEquals("Launcher2_blue.apk", spinner.getAdapter().getItem(0));
	}

	@Test
	public void rebootQuestionAsksAndNoClosesIt() {
		Main main = RealTabs.startMain();
		Truth.qReboot(main, Truth.findTruth());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals(main.getString(R.string.qRebootMsg1), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(main.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}
}
