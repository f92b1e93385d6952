package com.t1.optimizer.util;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers every shell command with what busybox du prints for two apps of the same size. */
@Implements(ShellCommand.SH.class)
public class DuShadow {
	@Implementation
	protected ShellCommand.CommandResult runWaitFor(String command) {
		// Exit code 0 and tab-separated du lines. Both apps are 8 and com.b comes first, then the
		// 16 total for /data/data. Every command gets this same answer.
		return new ShellCommand.CommandResult(0, "8\t/data/data/com.b\n8\t/data/data/com.a\n16\t/data/data\n", "");
	}
}
