/*
 * Checks the Font Changer page, tab 4. Its rows follow the raw font list and need root to apply.
 * Its spinner lists only the fonts found in the T1mizer fonts folder. Save writes font.ini only
 * when a font was chosen. The Sdcard rule makes the folders each test mounts and removes them
 * afterwards.
 */
package com.t1.optimizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.t1.optimizer.page.page_font;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FontTest {
	@Rule
	public Sdcard sdcard = new Sdcard();

	private static page_font open() {
		return (page_font) RealTabs.openTab(RealTabs.startMain(), 4);
	}

	/** The device's fonts already copied to the sdcard, so that the page does not copy them again. */
	private void mountWithCopiedFonts() throws Exception {
		// A font already under /mnt/sdcard/fonts stands for the device's fonts having been copied.
		sdcard.font("/mnt/sdcard/fonts/DroidSans.ttf");
		sdcard.dir("/mnt/sdcard/T1mizer/fonts");
		sdcard.dir("/sdcard");
	}

	@Test
	public void rowsFollowRawFontAndNeedRootToApply() {
		page_font page = open();
		List<TableRow> rows = RealTabs.rows(page, R.id.page8_dynamic_tablelayout);

		// Four rows, in the order of the raw list, from DroidSans-Bold.ttf to
		// DroidSerif-Regular.ttf.
		assertEquals(4, rows.size());
		assertEquals("DroidSans-Bold.ttf", ((TextView) rows.get(0).getChildAt(0)).getText().toString());
		assertEquals("DroidSerif-Regular.ttf", ((TextView) rows.get(3).getChildAt(0)).getText().toString());
		// The third child, the apply control, stays disabled without root.
		assertFalse(rows.get(0).getChildAt(2).isEnabled());
		assertTrue(ShadowToast.showedToast(page.getString(R.string.no_root_permission)));
	}

	@Test
	public void spinnerListsTheFontsFoundAndSaveWritesFontIni() throws Exception {
		mountWithCopiedFonts();
		sdcard.font("/mnt/sdcard/T1mizer/fonts/DejaVuSans.ttf");
		// A non-font file beside the font; a spinner count of 1 shows it is left out.
		new File("/mnt/sdcard/T1mizer/fonts/readme.txt").createNewFile();

		page_font page = open();
		// Idling lets work that the page posted finish before the spinner and toasts are read.
		ShadowLooper.idleMainLooper();
		Spinner spinner = (Spinner) RealTabs.rows(page, R.id.page8_dynamic_tablelayout).get(0).getChildAt(1);
		assertEquals(1, spinner.getAdapter().getCount());
		assertEquals("DejaVuSans.ttf", spinner.getAdapter().getItem(0));
		assertTrue(ShadowToast.showedToast(page.getString(R.string.font_copied)));

		// With DejaVuSans.ttf as the spinner's only, chosen item, Save writes a single bind-mount
		// line.
		page.findViewById(R.id.page8Save).performClick();
		assertEquals("mount -o bind /sdcard/fonts/ /ebook/fonts/\n",
				new String(Files.readAllBytes(new File("/sdcard/T1mizer/font.ini").toPath())));
	}

	@Test
	public void saveWithNoFontChosenWritesNothing() throws Exception {
		mountWithCopiedFonts();
		page_font page = open();
		page.findViewById(R.id.page8Save).performClick();
		// Nothing chosen means no font.ini is made at all.
		assertFalse(new File("/sdcard/T1mizer/font.ini").exists());
	}
}
