package com.t1.optimizer.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs one command in a plain shell (sh) or in a root shell (su), waits for it and keeps its exit
 * code, standard output and standard error.
 */
public class ShellCommand {
	/**
	 * Each runWaitFor call starts a new process, so these two instances can be reused.
	 */
	public SH sh = new SH("sh");
	public SH su = new SH("su");

	public static class SH {
		String shell;

		SH(String shell) {
			this.shell = shell;
		}

		public CommandResult runWaitFor(String command) {
			try {
				// The command goes to the shell's stdin, as the rest of the app does with su.
				final Process p = Runtime.getRuntime().exec(shell);
				DataOutputStream os = new DataOutputStream(p.getOutputStream());
				os.writeBytes(command + "\n");
				// exit ends the shell after the one command, so stdout reaches end of stream and
				// the exit status is the command's.
				os.writeBytes("exit\n");
				os.flush();
				os.close();

				// stderr is read beside stdout, so that neither pipe can fill up and stall the shell.
				final ByteArrayOutputStream err = new ByteArrayOutputStream();
				Thread errReader = new Thread() {
					public void run() {
						copy(p.getErrorStream(), err);
					}
				};
				errReader.start();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				copy(p.getInputStream(), out);
				errReader.join();

				// waitFor comes after both streams are drained.
				return new CommandResult(p.waitFor(), out.toString(), err.toString());
			} catch (Exception e) {
				// -1 marks a shell that could not start or a wait that was interrupted. A null
				// message becomes "null".
				return new CommandResult(-1, "", String.valueOf(e.getMessage()));
			}
		}
	}

	public static class CommandResult {
		public final String stdout;
		public final String stderr;
		final int exitValue;

		CommandResult(int exitValue, String stdout, String stderr) {
			this.exitValue = exitValue;
			this.stdout = stdout;
			this.stderr = stderr;
		}

		public boolean success() {
			return exitValue == 0;
		}
	}

	private static void copy(InputStream is, ByteArrayOutputStream os) {
		byte[] buf = new byte[1024];
		try {
			for (int c = is.read(buf); c != -1; c = is.read(buf)) {
				os.write(buf, 0, c);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
