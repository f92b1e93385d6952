/*
 * Checks the System App Remover page, tab 1, opened afresh before each test. It shows twelve rows
 * of file name and description, and without root every control but the checkbox is off. Ticking a
 * row or select all checks rows. Kill selected with nothing chosen toasts, and confirming runs a
 * progress that ends.
 */
package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TableRow;

import com.t1.optimizer.page.page_system_app_remover;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SystemAppRemoverTest {
	page_system_app_remover page;
	List<TableRow> rows;

	@Before
	public void openTab() {
		page = (page_system_app_remover) RealTabs.openTab(RealTabs.startMain(), 1);
		rows = RealTabs.rows(page, R.id.testTableLayout);
	}

	@Test
	public void listsEveryAppWithItsDescriptionAndNoRootLeavesButtonsOff() {
		// Twelve rows; the first label is the file name and its description, split by a newline.
		assertEquals(12, rows.size());
		assertEquals("Bluetooth.apk\n블루투스", ((CheckBox) rows.get(0).getChildAt(0)).getText().toString());
		for (TableRow row : rows) {
			// Starting from 1 skips the checkbox, which stays usable.
			for (int i = 1; i < row.getChildCount(); i++) {
				assertFalse(row.getChildAt(i).isEnabled());
			}
		}
		assertTrue(ShadowToast.showedToast(page.getString(R.string.no_root_permission)));
	}

	@Test
	public void tickingOneRowAndSelectAllCheckTheRows() {
		CheckBox first = (CheckBox) rows.get(0).getChildAt(0);
		first.setChecked(true);
		assertTrue(first.isChecked());

		((CheckBox) page.findViewById(R.id.page7CheckboxSelect)).setChecked(true);
		for (TableRow row : rows) {
			assertTrue(((CheckBox) row.getChildAt(0)).isChecked());
		}
	}

	@Test
	public void killSelectedWithNothingSelectedSaysSoAndGoingOnEndsTheProgress() throws Exception {
		page.findViewById(R.id.page7SelectedKill).performClick();
		assertTrue(ShadowToast.showedToast(page.getString(R.string.no_selected)));

		// The confirmation alert still follows the no_selected toast; pressing its positive button
		// starts the work.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The work runs off the main thread, so the test polls for up to 5 s until the progress
		// closes.
		RealTabs.idleUntilClosed(progress);
		assertFalse(progress.isShowing());
	}
}
