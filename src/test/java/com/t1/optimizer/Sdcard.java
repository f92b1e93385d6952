package com.t1.optimizer;

import android.os.Environment;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Makes the sdcard folders a test asks for, mounted, and removes what it made. */
public class Sdcard extends ExternalResource {
	private final List<File> made = new ArrayList<File>();

	/** Makes {@code path} and mounts the sdcard, remembering the topmost folder that did not exist. */
	public File dir(String path) {
		// The storage state is set to mounted on every call, even when the folder already exists.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File top = null;
		// Walks up to the first existing ancestor. For /sdcard/T1mizer/fonts with no /sdcard, top
		// ends as /sdcard. top is null when the path already exists, so nothing that was already
		// there is deleted.
		for (File f = new File(path); !f.exists(); f = f.getParentFile()) {
			top = f;
		}
		new File(path).mkdirs();
		if (top != null) {
			made.add(top);
		}
		return new File(path);
	}

	/** Puts a copy of one of this machine's fonts at {@code path}. */
	public File font(String path) throws IOException {
		File f = new File(path);
		dir(f.getParent());
		// Copies a font from the test machine. The test fails if that file is not installed.
		// REPLACE_EXISTING lets the same path be written twice.
		Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), f.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	@Override
	protected void after() {
		for (File f : made) {
			delete(f);
		}
	}

	private static void delete(File f) {
		// listFiles gives null for a plain file, which is then just deleted.
		File[] files = f.listFiles();
		if (files != null) {
			for (File child : files) {
				delete(child);
			}
		}
		f.delete();
	}
}
