/*
 * Lists the system apps named in a raw resource as table rows, each with a checkbox and kill,
 * restore and delete buttons. For checked apps, it moves the files between /system/app and a
 * backup folder on external storage through an su shell. readSystemAppData fills appMap once in
 * onCreate, and each SystemAppVO then keeps its row's checkbox and buttons, so handlers reach them
 * through the file name stored in every view's tag. A click goes through processSelected and
 * showDialog to onCreateDialog, which starts a worker thread running doJob. The worker posts
 * progress to dialogHandler, and button updates and a closing message to mCompleteHandler, both of
 * which change views on the main thread.
 */
package com.t1.optimizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.t1.optimizer.vo.SystemAppVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

public class Page7_dynamic extends Activity implements
		View.OnClickListener, CheckBox.OnCheckedChangeListener {

	/**
	 * Keyed by the app's file name, which is also the tag of every view in its row; read by the
	 * worker thread in doJob as well as by the UI handlers.
	 */
	HashMap<String, SystemAppVO> appMap;
	
	/**
	 * Holds whichever progress dialog onCreateDialog built last; doJob reads its max, and both
	 * handlers dismiss it.
	 */
	ProgressDialog progressDialog;
	/**
	 * Result of Truth.findTruth at create time: 0 leaves every row button disabled, any nonzero
	 * value enables them, and only 2 lets KillAppThread and RestoreAppThread run their shell
	 * commands.
	 */
	int isTruth = 0;
	Context mCtx;

	/**
	 * Receives doJob's messages on the main thread: what 1 follows a successful kill and what 2 a
	 * successful restore, so the row's buttons flip to the one action now possible.
	 */
	public Handler mCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 1:
				SystemAppVO vo = (SystemAppVO)msg.obj;
				vo.getKill().setEnabled(false);
				vo.getRestore().setEnabled(true);
				break;
			case 2:
				vo = (SystemAppVO)msg.obj;
				vo.getKill().setEnabled(true);
				vo.getRestore().setEnabled(false);
				break;
			case 9:
				// arg1 names the progress dialog of the job, which ends here even if an app failed.
				progressDialog.dismiss();
				removeDialog(msg.arg1);
				addToast("선택된 앱이 처리되었습니다.");
				// Clearing every checkbox after a job keeps moved rows from being picked up again
				// by the next click.
				selectItems(false);
			}
		}
	};

	/**
	 * Reads the whole raw resource into one buffer sized by available(), decodes it as EUC-KR and
	 * turns CRLF into LF before splitting lines. Only lines with exactly two comma fields, file
	 * name and description, become entries, so a description containing a comma drops its line. A
	 * repeated file name keeps the last line. On a read error the message is logged and the map
	 * holds whatever text was gathered, possibly nothing.
	 */
	public HashMap<String, SystemAppVO> readSystemAppData() {
		HashMap<String, SystemAppVO> result = new HashMap<String, SystemAppVO>();
		Resources res = getResources();

		StringBuffer sb = new StringBuffer();

		try {
			InputStream is = res.openRawResource(R.raw.system_app_list);
			byte[] data = new byte[is.available()];

			while (is.read(data) != -1) {
				String str = new String(data, "EUC-KR").replace("\r\n", "\n");
				sb.append(str);
			}
			is.close();
		} catch (Exception e) {
			Log.d("page7", e.getMessage());
		}

		String[] systemAppList = sb.toString().split("\n");

		for (String s : systemAppList) {
			String[] eachSystemInfo = s.split(",");

			if (eachSystemInfo.length == 2) {
				SystemAppVO vo = new SystemAppVO();

				vo.setFileName(eachSystemInfo[0]);
				vo.setDescription(eachSystemInfo[1]);
				vo.setImportant(false);

				result.put(eachSystemInfo[0], vo);
			}
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appMap = readSystemAppData();

		this.setContentView(R.layout.page7_dynamic);

		TableLayout tableLayout = (TableLayout) findViewById(R.id.testTableLayout);
		Resources r = getResources();

		// A zero result only shows a warning here; the row loop below uses isTruth to disable
		// every row button.
		isTruth = com.t1.optimizer.util.Truth.findTruth();
		if(isTruth == 0) {
			addToast("시스템 접근 권한이 없어서 제거/복원을 할 수 없습니다.");
		}
		
		Button killSelectedApp = (Button) findViewById(R.id.page7SelectedKill);
		killSelectedApp.setOnClickListener(this);
		
		Button restoreSelectedApp = (Button) findViewById(R.id.page7SelectedRestore);
		restoreSelectedApp.setOnClickListener(this);

		CheckBox cbSelect = (CheckBox) findViewById(R.id.page7CheckboxSelect);
		cbSelect.setOnCheckedChangeListener(this);

		// blank space
		View blankLine = new View(this);
		blankLine.setBackgroundColor(Color.TRANSPARENT);
		tableLayout.addView(blankLine, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, 10));

		// separator line
		View beforeLine = new View(this);
		beforeLine.setBackgroundColor(Color.DKGRAY);
		tableLayout.addView(beforeLine, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.FILL_PARENT, 1));

		// Rows are laid out in case-insensitive key order, e.g. "alpha.apk" before "Beta.apk",
		// because HashMap iteration order is arbitrary.
		Set<String> set = appMap.keySet();
		String appMapKeys[] = new String[set.size()];
		set.toArray(appMapKeys);

		Arrays.sort(appMapKeys, String.CASE_INSENSITIVE_ORDER);

		int buttonCnt = 0;
		
		for (String s : appMapKeys) {
			SystemAppVO vo = appMap.get(s);
			String fileName = vo.getFileName();
			String desc = vo.getDescription();

			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// Check Box
			CheckBox checkbox = new CheckBox(this);
			checkbox.setText(fileName + "\n" + desc);
			// The tag carries the file name, so onCheckedChanged and onClick can look up the row's
			// SystemAppVO.
			checkbox.setTag(fileName);
			checkbox.setTextSize(12);
			checkbox.setWidth((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 250, r.getDisplayMetrics()));
			checkbox.setOnCheckedChangeListener(this);
			checkbox.setTextColor(Color.BLACK);
			tr1.addView(checkbox);
			vo.setCb(checkbox);
			
			// Button - Kill
			Button killApp = new Button(this);
			// Ids count up from 1 across rows, three per row: the first row gets 1, 2, 3 and the
			// second 4, 5, 6. onClick tells row buttons apart by their label text, not by these
			// ids.
			killApp.setId(++buttonCnt);
			killApp.setText("제거");
			killApp.setOnClickListener(this);
			killApp.setTag(fileName);
			tr1.addView(killApp);
			vo.setKill(killApp);

			// Button - Restore
			Button restoreApp = new Button(this);
			restoreApp.setId(++buttonCnt);
			restoreApp.setText("복구");
			restoreApp.setOnClickListener(this);
			restoreApp.setTag(fileName);
			tr1.addView(restoreApp);
			vo.setRestore(restoreApp);

			// Button - Delete
			Button deleteApp = new Button(this);
			deleteApp.setId(++buttonCnt);
			deleteApp.setText("삭제");
			deleteApp.setOnClickListener(this);
			deleteApp.setTag(fileName);
			tr1.addView(deleteApp);
			vo.setDel(deleteApp);
			
			if(isTruth != 0) {
				killApp.setEnabled(true);
				restoreApp.setEnabled(true);
				deleteApp.setEnabled(true);
			} else {
				killApp.setEnabled(false);
				restoreApp.setEnabled(false);
				deleteApp.setEnabled(false);
			}

			// With access, the buttons are then narrowed by what is on disk: kill needs the app
			// file and restore needs its backup.
			if(isTruth != 0)
				fileExistCheck(killApp, restoreApp, fileName);
			
			// separator line
			View view = new View(this);
			view.setBackgroundColor(Color.DKGRAY);

			tableLayout.addView(tr1, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.WRAP_CONTENT));
			tableLayout.addView(view, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT, 1));
		}

		mCtx = this;
		//백업폴더 생성
		String SDstate = Environment.getExternalStorageState();
		// The backup folder is made only when external storage is mounted; the kill commands copy
		// files into it.
		if(SDstate.equals(Environment.MEDIA_MOUNTED)) {
			File fDir = new File("/sdcard/T1mizer/system_app_backup");
			if(!fDir.isDirectory()) {
				fDir.mkdirs();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// The select-all box applies its state to every row; a row box is looked up by its tag and
		// set to the state it already has.
		if (v.getId() == R.id.page7CheckboxSelect) {
			selectItems(v.isChecked());
		} else {
			String fileName = (String) v.getTag();
			SystemAppVO vo = appMap.get(fileName);

			vo.getCb().setChecked(isChecked);
		}
	}

	/**
	 * Sets the select-all box and every row box to the same value.
	 */
	private void selectItems(boolean value) {
		CheckBox cbAll = (CheckBox) findViewById(R.id.page7CheckboxSelect);
		cbAll.setChecked(value);

		for (SystemAppVO vo : appMap.values()) {
			vo.getCb().setChecked(value);
			onCheckedChanged(vo.getCb(), value);
			vo.getCb().setChecked(value);
		}
	}

	/**
	 * Counts checked rows whose button for the mode is enabled: mode 0 looks at kill and mode 1 at
	 * restore, so a checked row with that button disabled is not counted. Shows a toast when the
	 * count is zero.
	 */
	private int countChecked(int mode) {
		int result = 0;

		for (SystemAppVO vo : appMap.values()) {
			if (vo.getCb().isChecked()) {
				if (mode == 0 && vo.getKill().isEnabled())
					result++;
				else if (mode == 1 && vo.getRestore().isEnabled())
					result++;
			}
		}

		if (result == 0)
			addToast("선택된 사항이 없습니다.\n체크박스를 선택한 후 다시 버튼을 눌러주시기 바랍니다.");

		return result;
	}

	@Override
	public void onClick(View v) {
		// The two top buttons act on every checked row. A row button is recognised by its label,
		// checks its own row and then takes the same path, so other rows already checked are
		// processed too.
		if (v.getId() == R.id.page7SelectedKill) {
			processSelected(0, "제거");
		} else if (v.getId() == R.id.page7SelectedRestore) {
			processSelected(1, "복구");
		} else {
			String fileName = (String) v.getTag();
			SystemAppVO vo = appMap.get(fileName);

			if (((Button) v).getText().equals("제거")) {
				vo.getCb().setChecked(true);
				processSelected(0, "제거");
			} else if (((Button) v).getText().equals("복구")) {
				vo.getCb().setChecked(true);
				processSelected(1, "복구");
			} else if (((Button) v).getText().equals("삭제")) {
				addToast("삭제는 현재 미구현입니다.");
			}
		}
	}

	private void processSelected(final int mode, final String msg) {
		int count = countChecked(mode);
		
		// One eligible row starts the job at once; any other count, zero included, first shows an
		// alert whose yes button starts it.
		if(count == 1) {
			if(mode == 0) {
				showDialog(KILL_PROGRESS_DIALOG);
			} else if(mode == 1) {
				showDialog(RESTORE_PROGRESS_DIALOG);
			}
		} else {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage("선택된 앱의 모든 " + msg + "는 시간이 오래 걸리고 에러 메시지가 나타날 수 있습니다.\n" +
					"혹은 다운된 듯 보일 수 있습니다.")
			.setCancelable(false)
			.setPositiveButton("예", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if(mode == 0) {
						showDialog(KILL_PROGRESS_DIALOG);
					} else if(mode == 1) {
						showDialog(RESTORE_PROGRESS_DIALOG);
					}
				}
			})
			.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alt_bld.create();
			alert.setTitle("선택된 파일들의 " + msg + "를 실행합니까?");
			alert.show();
		}
	}
	
	/**
	 * Dialog ids equal the mode values 0 and 1 used by doJob and the handlers, so a mode can be
	 * passed straight to removeDialog.
	 */
	final static int KILL_PROGRESS_DIALOG = 0;
	final static int RESTORE_PROGRESS_DIALOG = 1;
	final static int DELETE_PROGRESS_DIALOG = 2;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case KILL_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(Page7_dynamic.this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("선택된 앱을 제거 중입니다...");
			progressDialog.setMax(countChecked(0));
			Thread jobThread = new Thread() {
				public void run() {
					doJob(KILL_PROGRESS_DIALOG);
				}
			};
			jobThread.start();
			return progressDialog;

		case RESTORE_PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(Page7_dynamic.this);
			progressDialog
					.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("선택된 앱을 복구 중입니다...");
			progressDialog.setMax(countChecked(1));
			Thread jobThread2 = new Thread() {
				public void run() {
					doJob(RESTORE_PROGRESS_DIALOG);
				}
			};
			jobThread2.start();
			return progressDialog;

		default:
			return null;
		}
	}

	/**
	 * Gets one progress message per checked row from doJob and dismisses and drops the dialog once
	 * the reported total reaches max.
	 */
	final Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int mode = msg.getData().getInt("mode");
			int total = msg.getData().getInt("total");
			int max = msg.getData().getInt("max");
			
			switch(mode) {
			case 0:
				progressDialog.setProgress(total);
				System.out.println("total : " + total + " ||| max : " + max);
				// Example: with max 2 and both apps moved, the totals are 1 then 2, so the second
				// message closes the dialog; the what 9 message in mCompleteHandler closes it in
				// every case.
				if (total >= max) {
					progressDialog.dismiss();
					removeDialog(KILL_PROGRESS_DIALOG);
				}
				break;
			case 1:
				progressDialog.setProgress(total);
				if (total >= max) {
					progressDialog.dismiss();
					removeDialog(RESTORE_PROGRESS_DIALOG);
				}
			}
		}
	};

	/**
	 * Runs on the worker thread one row at a time, so each su shell has ended before the next one
	 * starts.
	 */
	private void doJob(int mode) {
		// Starts at 1 and grows only after a success, so each message reports the successes so far
		// plus one; three rows where the second fails report 1, 2, 2.
		int total = 1;
		// counted on the UI thread when the dialog was made
		int max = progressDialog.getMax();
		
		for(SystemAppVO vo : appMap.values()) {
			boolean checked = vo.getCb().isChecked();
			if(checked) {
				int result = 0;
				if(mode == 0)
					result = KillAppThread(vo.getFileName());
				else if(mode == 1)
					result = RestoreAppThread(vo.getFileName());
				
				// The buttons only change for an app that was moved.
				if(result != 0) {
					Message completeMsg = mCompleteHandler.obtainMessage();
					completeMsg.what = mode == 0 ? 1 : 2;
					completeMsg.obj = vo;
					mCompleteHandler.sendMessage(completeMsg);
				}
				
				Message msg = dialogHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("mode", mode);
				b.putInt("total", total);
				b.putInt("max", max);
				msg.setData(b);
				dialogHandler.sendMessage(msg);
				
				if(result != 0)
					total++;
			}
		}
		
		// Sent after the loop whatever the results; arg1 carries the mode, which is also the
		// dialog id to remove.
		mCompleteHandler.obtainMessage(9, mode, 0).sendToTarget();
	}

	/**
	 * Moves one app file, and its odex when present, from /system/app to the backup folder.
	 * Returns 1 only when the shell's exit code is not 255, the backup's size equals the
	 * original's and the original then reports size 0. Every other path, including IOException and
	 * InterruptedException, returns 0.
	 */
	private int KillAppThread(String fileName) {
		int result = 0;
		if(isTruth == 2) {
			String srcFile = fileName;
			String dstFile = fileName;

			try {
				// The backup name swaps the last character for an underscore, e.g. "Foo.apk"
				// becomes "Foo.ap_".
				dstFile = dstFile.subSequence(0, dstFile.length() - 1) + "_";
				srcFile = "/system/app/" + srcFile;
				dstFile = "/sdcard/T1mizer/system_app_backup/" + dstFile;

				long srcSize = com.t1.optimizer.util.Truth.isExistFile(srcFile);
				// A zero size from isExistFile is taken to mean there is no source file, so no
				// shell is started.
				if(srcSize == 0) return 0;

				// The odex path is the text before the first dot plus ".odex":
				// "/system/app/Foo.apk" gives "/system/app/Foo.odex", and the backup side gives
				// ".../system_app_backup/Foo.odex".
				StringTokenizer srcFileSt = new StringTokenizer(srcFile, ".");
				StringTokenizer dstFileSt = new StringTokenizer(dstFile, ".");
				String srcFile2 = srcFileSt.nextToken() + ".odex";
				String dstFile2 = dstFileSt.nextToken() + ".odex";
				long srcSize2 = com.t1.optimizer.util.Truth.isExistFile(srcFile2);

				// Each command goes to the su process's stdin as one line; the stream is flushed
				// and closed before waitFor, so the shell sees the end of its input.
				Process p = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(p.getOutputStream());

				// Write command
				os.writeBytes("mount -o remount,rw /dev/block/mmcblk2p10 /system\n");
				os.writeBytes("chmod 644 " + srcFile + "\n");	// 이동할 파일에 대한 권한 변경
				os.writeBytes("cat " + srcFile + " > " + dstFile + " || exit 1\n");	// SDcard에 파일 백업, 실패하면 지우지 않는다
				os.writeBytes("chmod 644 " + dstFile + "\n");	// 백업한 파일에 대한 권한 부여
				os.writeBytes("rm " + srcFile + "\n");
				
				if(srcSize2 != 0) {
					os.writeBytes("chmod 644 " + srcFile2 + "\n");
					os.writeBytes("cat " + srcFile2 + " > " + dstFile2 + " || exit 1\n");
					os.writeBytes("chmod 644 " + dstFile2 + "\n");
					os.writeBytes("rm " + srcFile2 + "\n");
				}
				
				os.writeBytes("exit\n");
				os.flush();
				os.close();

				p.waitFor();
				// Only 255 is treated as failure here; the exit 1 from a failed copy passes this
				// test and is caught by the size check below.
				if (p.exitValue() != 255) {
					// removed only when the backup is whole and the app is gone
					long dstSize = com.t1.optimizer.util.Truth.isExistFile(dstFile);
					if(dstSize == srcSize && com.t1.optimizer.util.Truth.isExistFile(srcFile) == 0)
						result = 1;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}

	/**
	 * Mirrors KillAppThread: it copies the backup, and its odex when present, back into
	 * /system/app and removes the backup. Returns 2 on the same size-and-absence check, which
	 * doJob only tests for being nonzero; errors are swallowed and give 0.
	 */
	private int RestoreAppThread(String fileName) {
		int result = 0;
		if(isTruth == 2) {
			String srcFile = fileName;
			String dstFile;

			try {
				// The backup path is derived as in KillAppThread, so "Foo.apk" is read from
				// ".../system_app_backup/Foo.ap_".
				srcFile = srcFile.subSequence(0, srcFile.length() - 1) + "_";
				dstFile = fileName;
				srcFile = "/sdcard/T1mizer/system_app_backup/" + srcFile;
				dstFile = "/system/app/" + dstFile;

				long srcSize = com.t1.optimizer.util.Truth.isExistFile(srcFile);
				if(srcSize == 0) return 0;
				
				StringTokenizer srcFileSt = new StringTokenizer(srcFile, ".");
				StringTokenizer dstFileSt = new StringTokenizer(dstFile, ".");
				String srcFile2 = srcFileSt.nextToken() + ".odex";
				String dstFile2 = dstFileSt.nextToken() + ".odex";
				long srcSize2 = com.t1.optimizer.util.Truth.isExistFile(srcFile2);

				Process p = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(p.getOutputStream());

				// Write commands
				os.writeBytes("mount -o remount,rw /dev/block/mmcblk2p10 /system\n");
				os.writeBytes("chmod 644 " + srcFile + "\n");
				os.writeBytes("cat " + srcFile + " > " + dstFile + " || exit 1\n");
				os.writeBytes("chmod 644 " + dstFile + "\n");
				os.writeBytes("rm " + srcFile + "\n");
				if(srcSize2 != 0) {
					os.writeBytes("chmod 644 " + srcFile2 + "\n");
					os.writeBytes("cat " + srcFile2 + " > " + dstFile2 + " || exit 1\n");
					os.writeBytes("chmod 644 " + dstFile2 + "\n");
					os.writeBytes("rm " + srcFile2 + "\n");
				}
				
				os.writeBytes("exit\n");
				os.flush();
				os.close();

				try {
					p.waitFor();
					if (p.exitValue() != 255) {
						long dstSize = com.t1.optimizer.util.Truth.isExistFile(dstFile);
						if(dstSize == srcSize && com.t1.optimizer.util.Truth.isExistFile(srcFile) == 0)
							result = 2;
					}
				} catch (InterruptedException e) {
				}
			} catch (IOException e) {
			}
		}
		return result;
	}

	private void addToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sets each button from disk state: kill is enabled when the file in /system/app has a nonzero
	 * size, and restore when its underscore-named backup does, e.g. "Foo.apk" checks
	 * "/sdcard/T1mizer/system_app_backup/Foo.ap_".
	 */
	private void fileExistCheck(Button killApp, Button restoreApp, String appFileName) {
		String reFileName = appFileName;
		reFileName = reFileName.subSequence(0, reFileName.length() - 1) + "_";
		
		long apSize = com.t1.optimizer.util.Truth.isExistFile("/system/app/" + appFileName);
		long reSize = com.t1.optimizer.util.Truth.isExistFile("/sdcard/T1mizer/system_app_backup/" + reFileName);
		
		if(apSize != 0) killApp.setEnabled(true);
		else killApp.setEnabled(false);
		
		if(reSize != 0) restoreApp.setEnabled(true);
		else restoreApp.setEnabled(false);
	}
}
