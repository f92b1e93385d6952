/*
 * Builds a screen that lists system app files read from a raw resource, with one table row per
 * file holding a checkbox and uninstall, restore and delete buttons, and moves the chosen files
 * between /system/app and a backup folder on the SD card through a su shell. onCreate fills
 * appMap, and each entry in it also keeps its row's widgets; the checkboxes and buttons find their
 * entry through their file-name tag. An uninstall or restore request counts the checked rows and
 * may ask for confirmation; showDialog then builds a progress dialog whose onCreateDialog starts
 * doJob on a worker thread. doJob runs KillAppThread or RestoreAppThread for each checked row and
 * reports back through two handlers, which move the progress bar, swap the row's enabled buttons,
 * and finally close the dialog and clear the selection. The shared progressDialog field links
 * these steps.
 */
package com.t1.optimizer.page;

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

import com.t1.optimizer.R;
import com.t1.optimizer.util.LogUtil;
import com.t1.optimizer.util.Truth;
import com.t1.optimizer.vo.SystemAppVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

public class page_system_app_remover extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Keyed by resolved file name and filled once in onCreate. Each entry also holds its row's
	 * checkbox and buttons, which the listeners, countChecked, doJob and the handlers reach
	 * through it.
	 */
	HashMap<String, SystemAppVO> appMap;
	/**
	 * Only the value 2 lets KillAppThread and RestoreAppThread run the shell; any nonzero value
	 * enables the row buttons in onCreate.
	 */
	int isTruth = 0; // 루트권한 여부 // 루트가 아니면 0 // 슈퍼유저 권한이면 2
	Context mCtx;
	LogUtil log = new LogUtil();
	/**
	 * Each line of the raw list must hold exactly two comma-separated string resource names, a
	 * file name and then a description. Lines with any other number of fields, blank ones
	 * included, are skipped. Both names are resolved through getIdentifier in the com.t1.optimizer
	 * package. If the resource cannot be read, the exception is only logged and the map comes back
	 * empty or partial. A repeated file name replaces the earlier entry.
	 */
	public HashMap<String, SystemAppVO> readSystemAppData(Context ctx)
	{
		HashMap<String, SystemAppVO> map = new HashMap<String, SystemAppVO>();
		Resources res = getResources();
		StringBuffer sb = new StringBuffer();

		try
		{
			InputStream is = res.openRawResource(R.raw.system_app_list);
			byte[] b = new byte[is.available()];
			while (is.read(b) != -1)
			{
				// The bytes are decoded as EUC-KR, and Windows line ends are turned into \n so
				// that the split below yields one entry per line.
				String str = new String(b, "EUC-KR");
				str = str.replace("\r\n", "\n");
				sb.append(str);
			}
			is.close();
		} catch (Exception e)
		{
			Log.d("page7", e.getMessage());
		}

		String[] lines = sb.toString().split("\n");

		for (String eachSystemApp : lines)
		{
			String[] eachSystemInfo = eachSystemApp.split(",");

			if (eachSystemInfo.length == 2)
			{
				SystemAppVO vo = new SystemAppVO();
				log.w("eachSystemInfo[0] : " + eachSystemInfo[0]);
				log.w("eachSystemInfo[1] : " + eachSystemInfo[1]);
				log.w("["+eachSystemInfo[0]+"]");
				log.w(ctx.getResources().getIdentifier(eachSystemInfo[0], "string", "com.t1.optimizer"));
				log.w(ctx.getResources().getIdentifier(eachSystemInfo[1], "string", "com.t1.optimizer"));
				// A name with no string resource makes getIdentifier return 0, and getString then
				// throws; that exception is not caught here.
				vo.setFileName(ctx.getString(ctx.getResources().getIdentifier(eachSystemInfo[0], "string", "com.t1.optimizer")));
				vo.setDescription(ctx.getString(ctx.getResources().getIdentifier(eachSystemInfo[1], "string", "com.t1.optimizer")));
				vo.setImportant(false);
				// keyed by the file name, the tag that the row checkbox and buttons carry
				map.put(vo.getFileName(), vo);
			}
		}

		return map;
	}
	
	
	
	
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appMap = readSystemAppData(this);
		setContentView(R.layout.page_system_app_remover);

		TableLayout tableLayout = (TableLayout) findViewById(R.id.testTableLayout);
		Resources r = getResources();

		// 루트가 아니면 0, 루트면 2
		isTruth = Truth.findTruth();

		// Kill, Restore 버튼 세팅
		if (isTruth != 1 && isTruth == 0)
		{
			// The test reduces to isTruth == 0. Without root the user is warned once, and every
			// row button below stays disabled.
			addToast(getString(R.string.no_root_permission));
		}

		// 선택한 App Kill, Restore 버튼
		Button killSelectedApp = (Button) findViewById(R.id.page7SelectedKill);
		killSelectedApp.setOnClickListener(this);
		Button restoreSelectedApp = (Button) findViewById(R.id.page7SelectedRestore);
		restoreSelectedApp.setOnClickListener(this);

		// 전체선택 checkbox
		CheckBox cbSelect = (CheckBox) findViewById(R.id.page7CheckboxSelect);
		cbSelect.setOnCheckedChangeListener(this);

		// A 10-pixel transparent spacer and a 1-pixel dark gray rule open the table; each row
		// below is followed by its own 1-pixel rule.
		View blankLine = new View(this);
		blankLine.setBackgroundColor(Color.TRANSPARENT);
		TableLayout.LayoutParams paramsBlankLine = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 10);
		tableLayout.addView(blankLine, paramsBlankLine);

		// 매 항목 끝나는 부분 체크해주는 라인
		View beforeLine = new View(this);
		beforeLine.setBackgroundColor(Color.DKGRAY);

		TableLayout.LayoutParams paramsA = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 1);
		tableLayout.addView(beforeLine, paramsA);

		Set<String> set = appMap.keySet();
		String[] appMapKeys = new String[set.size()];
		set.toArray(appMapKeys);

		// HashMap order is arbitrary, so the keys are sorted case-insensitively to list the rows
		// alphabetically; doJob still walks the unsorted values.
		Arrays.sort(appMapKeys, String.CASE_INSENSITIVE_ORDER);

		int buttonCnt = 0;

		for (String temp : appMapKeys)
		{
			SystemAppVO vo = appMap.get(temp);
			String fileName = vo.getFileName();
			String desc = vo.getDescription();

			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			CheckBox checkbox = new CheckBox(this);
			checkbox.setText(fileName + "\n" + desc);
			checkbox.setTag(fileName); // 파일네임
			checkbox.setTextSize(12);

			int width_dp = 250;
			// 250 dp is converted to pixels for this screen's density, e.g. 500 px at density 2.0.
			int width_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width_dp, r.getDisplayMetrics());
			checkbox.setWidth(width_px);
			
			// Row checkboxes share the activity listener. onCheckedChanged tells them apart from
			// the select-all box by id and finds their entry by tag.
			checkbox.setOnCheckedChangeListener(this);

			checkbox.setTextColor(Color.BLACK);
			tr1.addView(checkbox);
			// Stored on the entry so that countChecked, doJob and the handlers can read or change
			// this row's widgets.
			vo.setCb(checkbox);

			Button killApp = new Button(this);
			// Ids count up from 1, three per row, so row n gets 3n-2, 3n-1 and 3n. onClick tells
			// these buttons apart by their label, not their id.
			killApp.setId(++buttonCnt);
			killApp.setText(getString(R.string.uninstall));
			killApp.setOnClickListener(this);
			killApp.setTag(fileName);
			tr1.addView(killApp);
			vo.setKill(killApp);

			Button restoreApp = new Button(this);
			restoreApp.setId(++buttonCnt);
			restoreApp.setText(getString(R.string.restore));
			restoreApp.setOnClickListener(this);
			restoreApp.setTag(fileName);
			tr1.addView(restoreApp);
			vo.setRestore(restoreApp);

			Button deleteApp = new Button(this);
			deleteApp.setId(++buttonCnt);
			deleteApp.setText(getString(R.string.delete));
			deleteApp.setOnClickListener(this);
			deleteApp.setTag(fileName);
			tr1.addView(deleteApp);
			vo.setDel(deleteApp);

			// Without root all three buttons stay off. With root, fileExistCheck then narrows
			// uninstall and restore to the files that are present, while delete stays on.
			if (isTruth != 0)
			{
				killApp.setEnabled(true);
				restoreApp.setEnabled(true);
				deleteApp.setEnabled(true);
			}
			else
			{
				killApp.setEnabled(false);
				restoreApp.setEnabled(false);
				deleteApp.setEnabled(false);
			}

			if (isTruth != 0)
				fileExistCheck(killApp, restoreApp, fileName);
			
			View view = new View(this);
			view.setBackgroundColor(Color.DKGRAY);
			
			tableLayout.addView(tr1, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			tableLayout.addView(view, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, 1));			
		}

		mCtx = this;

		// SDCard에 /sdcard/T1mizer/system_app_backup 이 없을경우 생성
		String SDstate = Environment.getExternalStorageState();

		// The backup folder is created only when external storage is mounted; KillAppThread writes
		// its copies there.
		if (SDstate.equals(Environment.MEDIA_MOUNTED))
		{
			File fDir = new File("/sdcard/T1mizer/system_app_backup");
			if (!fDir.isDirectory())
			{
				fDir.mkdirs();
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}

	/**
	 * For a row checkbox, the entry's checkbox is the same widget as v, so setting it to the state
	 * it already has does not fire this listener again.
	 */
	public void onCheckedChanged(CompoundButton v, boolean isChecked)
	{
		if (v.getId() == R.id.page7CheckboxSelect)
			selectItems(v.isChecked());
		else
		{
			String fileName = (String)v.getTag();
			SystemAppVO vo = appMap.get(fileName);
			vo.getCb().setChecked(isChecked);
		}
	}

	/**
	 * Sets the select-all box and every row checkbox to value. When mCompleteHandler calls this
	 * with false while select-all is checked, unchecking that box fires onCheckedChanged, which
	 * reenters this method once; the inner call finds the box already unchecked, so the recursion
	 * stops there.
	 */
	private void selectItems(boolean value)
	{
		CheckBox cbAll = (CheckBox) findViewById(R.id.page7CheckboxSelect);
		cbAll.setChecked(value);
		Collection<SystemAppVO> collection = appMap.values();
		for(SystemAppVO vo : collection)
		{
			vo.getCb().setChecked(value);
			onCheckedChanged(vo.getCb(),value);
			vo.getCb().setChecked(value);
		}			
	}

	/**
	 * Counts checked rows whose uninstall button (mode 0) or restore button (mode 1) is enabled,
	 * so rows that cannot take that action are left out. For example, three checked rows with one
	 * uninstall button disabled give 2 for mode 0. A count of 0 also shows a toast.
	 */
	private int countChecked(int mode)
	{
		int result = 0;
		
		Collection<SystemAppVO> collection = appMap.values();
		for(SystemAppVO vo : collection)
		{
			if(vo.getCb().isChecked())
			{
				if(mode == 0 && vo.getKill().isEnabled())
					result++;
				else if(mode == 1 && vo.getRestore().isEnabled())
					result++;					
			}
		}
		
		if(result == 0)
			addToast(getString(R.string.no_selected));
		
		return result;
	}

	/**
	 * The two bottom buttons act on all checked rows. A row button is identified by its label:
	 * uninstall or restore checks that row and then runs the same batch, so any rows checked
	 * earlier are processed with it. Delete only shows a message.
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.page7SelectedKill)
		{
			processSelected(0,getString(R.string.uninstall));
		}
		else if (v.getId() == R.id.page7SelectedRestore)
		{
			processSelected(1,getString(R.string.restore));
		}
		else
		{
			String fileName = (String)v.getTag();
			SystemAppVO vo = appMap.get(fileName);
			
			// Kill 버튼의 처리 시작
			if (((Button) v).getText().equals(getString(R.string.uninstall)))
			{
				vo.getCb().setChecked(true);
				processSelected(0,getString(R.string.uninstall));
			}
			// Restore 버튼의 처리 시작
			else if (((Button) v).getText().equals(getString(R.string.restore)))
			{
				vo.getCb().setChecked(true);
				processSelected(1,getString(R.string.restore));
			}
			else if (((Button) v).getText().equals(getString(R.string.delete)))
			{
				addToast(getString(R.string.default_app_msg_5));
				return;
			}
		}
	}
	
	/**
	 * Exactly one eligible row starts the job at once. Any other count, zero included, first asks
	 * for confirmation in a dialog titled with msg, and its yes button starts the same job. The
	 * values 0 and 1 of mode double as the progress dialog ids.
	 */
	private void processSelected(final int mode, String msg)
	{
		int count = countChecked(mode);
		
		if(count == 1)
		{
			if(mode == 0)
				showDialog(KILL_PROGRESS_DIALOG);
			else if(mode == 1)
				showDialog(RESTORE_PROGRESS_DIALOG);
		}
		else
		{
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);

			alt_bld.setMessage(getString(R.string.default_app_msg_7)).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					if(mode == 0)
						showDialog(KILL_PROGRESS_DIALOG);
					else if(mode == 1)
						showDialog(RESTORE_PROGRESS_DIALOG);
				}
			}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
				}
			});

			AlertDialog alert = alt_bld.create();
			alert.setTitle(getString(R.string.default_app_msg_6) + msg);
			alert.show();
		}
	}
	/**
	 * Dialog ids for showDialog. The kill and restore ids equal the mode numbers, which lets doJob
	 * hand its mode back as the id of the dialog to remove.
	 */
	static final int KILL_PROGRESS_DIALOG = 0;
	static final int RESTORE_PROGRESS_DIALOG = 1;
	static final int DELETE_PROGRESS_DIALOG = 2;
	/**
	 * Shared by onCreateDialog, the worker thread in doJob and both handlers; it holds the current
	 * job's dialog.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * showDialog calls this only when no dialog with that id is kept, so each job's dialog is
	 * dropped with removeDialog when the job is done. Otherwise a later request would reuse the
	 * old dialog and start no new thread.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case KILL_PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getString(R.string.default_app_uninstall));
				// The maximum is counted here on the UI thread, before the worker starts, because
				// doJob reads it back from the dialog.
				progressDialog.setMax(countChecked(0));

				Thread jobThread = new Thread()
				{
					@Override
					public void run()
					{
						doJob(KILL_PROGRESS_DIALOG);
					}
				};

				// The job starts as soon as the dialog is built and runs off the UI thread,
				// because it waits for the root shell to finish.
				jobThread.start();

				dialog = progressDialog;
				break;

			case RESTORE_PROGRESS_DIALOG:
				progressDialog = new ProgressDialog(this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setMessage(getString(R.string.default_app_resotre));
				progressDialog.setMax(countChecked(1));

				jobThread = new Thread()
				{
					@Override
					public void run()
					{
						doJob(RESTORE_PROGRESS_DIALOG);
					}
				};

				jobThread.start();

				dialog = progressDialog;
				break;

			default:
				// Any other id, DELETE_PROGRESS_DIALOG included, builds no dialog.
				dialog = null;
		}

		return dialog;
	}

	/**
	 * Runs on the worker thread and walks every checked row in map order, whether or not its
	 * button is enabled, calling the kill or restore routine; a result of 0 means the file was not
	 * moved. Widget changes are posted to the handlers, which run on the UI thread.
	 */
	private void doJob(int mode)
	{
		Message msg;
		
		// total is the progress sent for the next row, and it grows only on success. For example,
		// with max 3 and rows that fail, succeed, succeed, the values sent are 1, 1, 2, so
		// dialogHandler never reaches max and message 9 closes the dialog. With all three
		// succeeding, it sends 1, 2, 3 and dialogHandler closes the dialog at 3.
		int total = 1;
		// counted on the UI thread when the dialog was made
		int max = progressDialog.getMax();
		
		Collection<SystemAppVO> collection = appMap.values();
		for(SystemAppVO vo : collection)
		{
			boolean checked = vo.getCb().isChecked();
			
			if(checked)
			{
				int result = 0;
				if(mode==0)
					result = KillAppThread(vo.getFileName());
				else if(mode==1)
					result = RestoreAppThread(vo.getFileName());

				// The buttons only change for an app that was moved.
				if (result != 0)
				{
					Message completeMsg = mCompleteHandler.obtainMessage();
					// what 1 marks a removed app and what 2 a restored one, matching the cases in
					// mCompleteHandler.
					completeMsg.what=mode==0 ? 1 : 2;
					completeMsg.obj = vo;
					mCompleteHandler.sendMessage(completeMsg);
				}

				msg = dialogHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("mode", mode);
				b.putInt("total", total);
				b.putInt("max", max);
				msg.setData(b);
				dialogHandler.sendMessage(msg);
				
				if (result != 0)
					total = total + 1;
			}
		}
		
		// Sent after the loop whatever the results, with the mode in arg1 as the id of the dialog
		// to remove.
		mCompleteHandler.obtainMessage(9, mode, 0).sendToTarget();
	}

	/**
	 * Created on the activity's thread, so its messages run on the UI thread. It flips a row's
	 * buttons after a move and, on message 9, ends the job.
	 */
	public Handler mCompleteHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					SystemAppVO vo = (SystemAppVO) msg.obj;
					vo.getKill().setEnabled(false);
					vo.getRestore().setEnabled(true);
					break;
				case 2:
					vo = (SystemAppVO) msg.obj;
					vo.getKill().setEnabled(true);
					vo.getRestore().setEnabled(false);
					break;
			}

			if(msg.what == 9)
			{
				// arg1 names the progress dialog of the job, which ends here even if an app failed.
				progressDialog.dismiss();
				removeDialog(msg.arg1);
				addToast(getString(R.string.default_app_processed));
				// Clearing the selection here leaves no row checked for the next batch.
				selectItems(false);
			}
		}
	};

	/**
	 * Moves the bar with each bundle doJob sends for a checked row. When total reaches max, the
	 * job's dialog is closed and removed here.
	 */
	final Handler dialogHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			int mode = msg.getData().getInt("mode");
			int total = msg.getData().getInt("total");
			int max = msg.getData().getInt("max");

			switch (mode)
			{
				case 0:
					progressDialog.setProgress(total);
					System.out.println("total : " + total + " ||| max : " + max);
					if (total >= max)
					{
						progressDialog.dismiss();
						removeDialog(KILL_PROGRESS_DIALOG);
					}
					break;
				case 1:
					progressDialog.setProgress(total);
					if (total >= max)
					{
						progressDialog.dismiss();
						removeDialog(RESTORE_PROGRESS_DIALOG);
					}
					break;
			}
		}
	};
	
	/**
	 * Moves one file from /system/app to the backup folder through a su shell. Returns 1 on
	 * success and 0 otherwise, including when isTruth is not 2, when the source reads as absent,
	 * or when an IOException or interruption occurs. fileName must not be empty, since its last
	 * character is cut off.
	 */
	private int KillAppThread(String fileName)
	{
		Process p = null;
		int result = 0;
		long sizeOfSrcFile, sizeOfChngFile;

		if (isTruth == 2)
		{
			String file = fileName;
			String changedName = fileName;

			try
			{
				DataOutputStream os;

				// The backup name swaps the last character for an underscore, e.g. Notes.apk
				// becomes Notes.ap_; fileExistCheck and RestoreAppThread build the same name.
				changedName = changedName.subSequence(0, changedName.length() - 1) + "_";

				file = "/system/app/" + file;
				changedName = "/sdcard/T1mizer/system_app_backup/" + changedName;

				// 현재 존재하는 Apk의 크기 및 체크
				sizeOfSrcFile = Truth.isExistFile(file);

				// The result of Truth.isExistFile is used as a size, with 0 meaning absent;
				// nothing runs when the source is absent.
				if (sizeOfSrcFile != 0)
				{
					// The odex path keeps everything before the first dot of the whole path, so
					// /system/app/Notes.apk gives /system/app/Notes.odex, and a name with several
					// dots is cut at its first dot.
					StringTokenizer st1 = new StringTokenizer(file, ".");
					StringTokenizer st2 = new StringTokenizer(changedName, ".");
					String odex1 = st1.nextToken();
					String odex2 = st2.nextToken();

					odex1 += ".odex";
					odex2 += ".odex";

					// 현재 존재하는 Odex의 크기 및 체크
					long sizeOfSrcOdex = Truth.isExistFile(odex1);

					// 명령창(터미널)을 열어서 아래의 명령을 입력한다.
					p = Runtime.getRuntime().exec("su");
					os = new DataOutputStream(p.getOutputStream());
					// Remounts /system writable through that fixed block device before any file is
					// changed.
					os.writeBytes("mount -o remount,rw /dev/block/mmcblk2p10 /system\n");
					os.writeBytes("chmod 644 " + file + "\n");
					// a failed backup stops the shell before rm
					os.writeBytes("cat " + file + " > " + changedName + " || exit 1\n");
					os.writeBytes("chmod 644 " + changedName + "\n");
					os.writeBytes("rm " + file + "\n");

					// The odex is copied and removed in the same shell only when it was present
					// beforehand.
					if (sizeOfSrcOdex != 0)
					{
						os.writeBytes("chmod 644 " + odex1 + "\n");
						os.writeBytes("cat " + odex1 + " > " + odex2 + " || exit 1\n");
						os.writeBytes("chmod 644 " + odex2 + "\n");
						os.writeBytes("rm " + odex1 + "\n");
					}

					os.writeBytes("exit\n");
					os.flush();
					os.close();

					try
					{
						p.waitFor();
						// An exit value of 255 leaves result at 0 without checking the files.
						if (p.exitValue() != 255)
						{
							// 백업이 온전하고 원본이 지워졌을 때만 성공이다.
							sizeOfChngFile = Truth.isExistFile(changedName);

							if (sizeOfChngFile == sizeOfSrcFile)
							{
								sizeOfSrcFile = Truth.isExistFile(file);
								if (sizeOfSrcFile == 0)
									result = 1;
							}
						}

					} catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}

			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Mirrors KillAppThread in the other direction: copies the backup back into /system/app and
	 * deletes the backup, returning 2 on success and 0 otherwise. The same naming and odex rules
	 * apply, with the odex paths derived from the backup name and the system name in that order.
	 */
	private int RestoreAppThread(String fileName)
	{
		Process p = null;
		int result = 0;
		long sizeOfSrcFile;

		if (isTruth == 2)
		{
			String file = fileName;
			String changedName = fileName;

			try
			{
				DataOutputStream os;

				changedName = changedName.subSequence(0, changedName.length() - 1) + "_";

				file = "/system/app/" + file;
				changedName = "/sdcard/T1mizer/system_app_backup/" + changedName;

				// 백업된 Apk의 크기 및 체크
				sizeOfSrcFile = Truth.isExistFile(changedName);

				// Nothing runs when no backup exists. sizeOfSrcFile keeps the backup size for the
				// check after the shell ends.
				if (sizeOfSrcFile != 0)
				{
					StringTokenizer st1 = new StringTokenizer(changedName, ".");
					StringTokenizer st2 = new StringTokenizer(file, ".");
					String odex1 = st1.nextToken();
					String odex2 = st2.nextToken();

					odex1 += ".odex";
					odex2 += ".odex";

					// 백업된 Odex의 크기 및 체크
					long sizeofChngOdex = Truth.isExistFile(odex1);

					// 명령창(터미널)을 열어서 아래의 명령을 입력한다.
					p = Runtime.getRuntime().exec("su");
					os = new DataOutputStream(p.getOutputStream());
					os.writeBytes("mount -o remount,rw /dev/block/mmcblk2p10 /system\n");
					os.writeBytes("chmod 644 " + changedName + "\n");
					// a failed copy back keeps the backup
					os.writeBytes("cat " + changedName + " > " + file + " || exit 1\n");
					os.writeBytes("chmod 644 " + file + "\n");
					os.writeBytes("rm " + changedName + "\n");

					if (sizeofChngOdex != 0)
					{
						os.writeBytes("chmod 644 " + odex1 + "\n");
						os.writeBytes("cat " + odex1 + " > " + odex2 + " || exit 1\n");
						os.writeBytes("chmod 644 " + odex2 + "\n");
						os.writeBytes("rm " + odex1 + "\n");
					}

					os.writeBytes("exit\n");
					os.flush();
					os.close();

					try
					{
						p.waitFor();
						if (p.exitValue() != 255)
						{
							// 복구한 apk가 온전하고 백업이 지워졌을 때만 성공이다.
							long sizeOfSrcApk = Truth.isExistFile(file);

							if ((sizeOfSrcApk != 0) && (sizeOfSrcApk == sizeOfSrcFile))
							{
								sizeOfSrcFile = Truth.isExistFile(changedName);
								if (sizeOfSrcFile == 0)
									result = 2;
							}
						}

					} catch (InterruptedException e)
					{
						// 무시
					}
				}

			} catch (IOException e)
			{
				// 무시
			}

		}

		return result;

	}
	
	private void addToast(String str)
	{
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Enables uninstall only when the file is present in /system/app, and restore only when its
	 * backup exists. Both can be on at once if both files are present, or both off if neither is.
	 */
	private void fileExistCheck(Button killApp, Button restoreApp, String appFileName)
	{
		// 기존 apk가 존재하나 체크하고 버튼 조정
		long apSize = 0;
		long reSize = 0;

		String reFileName = appFileName;
		reFileName = reFileName.subSequence(0, reFileName.length() - 1) + "_";

		apSize = Truth.isExistFile("/system/app/" + appFileName);
		reSize = Truth.isExistFile("/sdcard/T1mizer/system_app_backup/" + reFileName);

		if (apSize != 0)
		{
			killApp.setEnabled(true);
		}
		else
		{
			killApp.setEnabled(false);
		}

		if (reSize != 0)
		{
			restoreApp.setEnabled(true);
		}
		else
		{
			restoreApp.setEnabled(false);
		}
	}
}
