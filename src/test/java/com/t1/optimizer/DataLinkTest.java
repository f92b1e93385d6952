/*
 * Checks the two Data2SD pages, tabs 5 and 6, and their helpers. Without root or Link2SD, each
 * page opens empty and toasts the reason. With DuShadow answering every shell command, readSystem
 * and the private ValueComparator are driven directly. The worker dialogs are started with
 * showDialog and followed through the main looper. Before showing a dialog, tests put an empty map
 * in the package-visible appLinkMap so that the work has nothing to move.
 */
package com.t1.optimizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.widget.Button;
import android.widget.TableLayout;

import com.t1.optimizer.util.CommonUtil;
import com.t1.optimizer.util.DuShadow;
import com.t1.optimizer.vo.AppLinkVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class DataLinkTest {
	@Test
	public void data2sdOpensWithoutRootWithAnEmptyList() {
		Page_Data_Link page = (Page_Data_Link) RealTabs.openTab(RealTabs.startMain(), 5);
		// No rows are added when root is missing.
		assertEquals(0, ((TableLayout) page.findViewById(R.id.page_app_link_dynamic_tablelayout)).getChildCount());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.no_root_permission)));
	}

	@Test
	public void data2sdAllWithoutLink2sdSaysItIsRequired() {
		Page_Data_Link2 page = (Page_Data_Link2) RealTabs.openTab(RealTabs.startMain(), 6);
		assertEquals(0, ((TableLayout) page.findViewById(R.id.page_app_link_dynamic_tablelayout)).getChildCount());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.datalink_link2sd_required)));
	}

	@Test
	@Config(shadows = DuShadow.class, instrumentedPackages = "com.t1.optimizer.util")
	public void data2sdAllKeepsBareFolderNamesAndAppsOfEqualSize() throws Exception {
		// Built without setup, so onCreate does not run; DuShadow's du output lists com.b before
		// com.a, both of 8 blocks, then the 16-block total.
		Page_Data_Link2 page = Robolectric.buildActivity(Page_Data_Link2.class).get();
		HashMap<String, AppLinkVO> apps = page.readSystem();
		// The map is keyed by the full path, while the data path keeps only the bare folder name
		// com.a.
		assertEquals("com.a", apps.get("/data/data/com.a").getDataPath());

		// ValueComparator is a private inner class, so reflection reaches its constructor, which
		// takes the outer page and the map it orders by.
		Constructor<?> c = Class.forName("com.t1.optimizer.Page_Data_Link2$ValueComparator")
				.getDeclaredConstructor(Page_Data_Link2.class, Map.class);
		c.setAccessible(true);
		@SuppressWarnings("unchecked")
		TreeMap<String, AppLinkVO> sorted = new TreeMap<String, AppLinkVO>((Comparator<Object>) c.newInstance(page, apps));
		sorted.putAll(apps);
		assertArrayEquals(new String[] { "/data/data/com.a", "/data/data/com.b" }, sorted.keySet().toArray());
	}

	@Test
	public void data2sdAllClosesItsProgressAndSaysSoWhenNothingIsMoved() throws Exception {
		Page_Data_Link2 page = Robolectric.buildActivity(Page_Data_Link2.class).setup().get();
		page.appLinkMap = new HashMap<String, AppLinkVO>();
		page.showDialog(Page_Data_Link2.PROGRESS_DIALOG);
		// The work runs off the main thread, so the test polls for up to 5 s instead of idling
		// once.
		RealTabs.idleUntilClosed(page.dlgProgress);
		assertFalse(page.dlgProgress.isShowing());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.failed)));
	}

	@Test
	public void selectedPathSizeIsNothingWhereTheDataFolderCannotBeListed() throws Exception {
		// The data folder of com.a cannot be listed here, and the size comes back as 0 rather than
		// as an error.
		assertEquals(0, CommonUtil.getSelectedPathSize("com.a"));
	}

	@Test
	public void data2sdRemovesTheRestoreDialogWhenTheRestoreIsDone() {
		Page_Data_Link page = Robolectric.buildActivity(Page_Data_Link.class).setup().get();
		page.appLinkMap = new HashMap<String, AppLinkVO>();
		page.showDialog(Page_Data_Link.PROGRESS_DIALOG_RESTORE);
		Object shown = page.dlgProgress;

		AppLinkVO vo = new AppLinkVO();
		vo.setBtnApply(new Button(page));
		vo.setBtnRestore(new Button(page));
		// what 9 with arg1 naming the restore dialog is posted as the worker would post it; the VO
		// has both buttons, as a row built by the page would.
		Message msg = page.mCompleteHandler.obtainMessage(9, Page_Data_Link.PROGRESS_DIALOG_RESTORE, 0, vo);
		page.mCompleteHandler.sendMessage(msg);
		ShadowLooper.idleMainLooper();

		page.showDialog(Page_Data_Link.PROGRESS_DIALOG_RESTORE);
		// showDialog reuses a dialog that was only dismissed, so a new object proves the handler
		// removed the old one.
		assertNotSame(shown, page.dlgProgress);
	}
}
