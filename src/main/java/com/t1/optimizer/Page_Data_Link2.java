/*
 * Lists each folder under /data/data with its size from a root du scan, and lets the user move one
 * folder's data to /data/sdext2/T1Mizer or bring it back. onCreate fills appLinkMap from
 * readSystem, sorts it by size and builds one table row per folder; the row's apply and restore
 * buttons both carry the folder's AppLinkVO as their tag. A click stores the pressed button's id
 * in clickedBtnId, asks for confirmation, and then shows a progress dialog whose creation starts a
 * worker thread running doJob. doJob finds the appLinkMap entry that matches the clicked button,
 * runs a su shell script for it, and posts the outcome to mCompleteHandler, which closes the
 * dialog and flips the row's buttons on the UI thread. Static helpers report internal and external
 * storage sizes through StatFs.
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
import android.os.StatFs;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.t1.optimizer.util.CommonUtil;
import com.t1.optimizer.util.LogUtil;
import com.t1.optimizer.util.ShellCommand;
import com.t1.optimizer.util.Truth;
import com.t1.optimizer.vo.AppLinkVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Page_Data_Link2 extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	public void test() {
		ShellCommand cmd = new ShellCommand();
		ShellCommand.CommandResult r = cmd.sh.runWaitFor("busybox du -h -a /data/app");
		if (!r.success()) {
			System.out.println("Error " + r.stderr);
		} else


		{
			String[] each_result = r.stdout.split("\n");
			for(String s : each_result)
			{
				if(s.startsWith("0"))
				{

				}
			}
		}
	}

	/**
	 * Runs du one level deep as root with human-readable sizes and returns one AppLinkVO per child
	 * folder, holding only the size text and the full path. For the line "4.0K\t/data/data/abc"
	 * the size string is "4.0K" and the name is "/data/data/abc". A failed command gives an empty
	 * list.
	 */
	public ArrayList<AppLinkVO> getDataSize() {
		ShellCommand cmd = new ShellCommand();
		ArrayList<AppLinkVO>list = new ArrayList<AppLinkVO>();

		ShellCommand.CommandResult r = cmd.su.runWaitFor("busybox du -d 1 -h /data/data");
		if (!r.success()) {
		} else {
			String[] each_result = r.stdout.split("\n");
			for(String s : each_result) {
				// du separates the size from the path with a tab. A line without a tab, such as
				// the empty text after the last newline, splits to length 1 and is skipped.
				String[] temp = s.split("\t");
				if(temp.length >= 2) {
					// With -d 1, du also prints a total for /data/data itself, and that line is
					// left out here.
					if(!temp[1].equals("/data/data")) {
						AppLinkVO vo = new AppLinkVO();

						vo.setSizeString(temp[0].trim());
						vo.setApkName(temp[1].trim());

						list.add(vo);
					}
				}
			}
		}

		return list;
	}

	/**
	 * Builds the map that the rest of the screen works on, keyed by full folder path, so each
	 * folder appears once. Each value holds the size as text and as a number, the bare folder name
	 * as desc and data path, and whether the folder is currently a symbolic link. A failed command
	 * gives an empty map.
	 */
	public HashMap<String, AppLinkVO> readSystem()
	{
		HashMap<String, AppLinkVO> returnMap = new HashMap<String, AppLinkVO>();
		ShellCommand cmd = new ShellCommand();

		// There is no -h flag, so the first column is a plain number that Long.valueOf can parse.
		// A non-numeric column would throw NumberFormatException and stop the scan.
		// -L follows links, so a folder that was moved to the sdcard is still listed.
		ShellCommand.CommandResult r = cmd.su.runWaitFor("busybox du -d 1 -L /data/data");
		if (!r.success()) {
		} else {
			String[] each_result = r.stdout.split("\n");
			for(String s : each_result) {
				String[] temp = s.split("\t");
				if(temp.length >= 2) {
					if(!temp[1].equals("/data/data")) {
						AppLinkVO vo = new AppLinkVO();

						vo.setSizeString(temp[0].trim());
						vo.setApkName(temp[1].trim());
						
						// Strips the parent path, so "/data/data/abc" becomes "abc".
						vo.setDesc(temp[1].trim().replace("/data/data/",""));
						// The data path is the bare folder name, as Move2Ext2 and Move2Internal use it.
						vo.setDataPath(vo.getDesc());
						try {
							// If the link check throws, the flag keeps its default and the folder
							// is still added.
							vo.setSymLink( CommonUtil.isSymlink(new File(temp[1].trim())));
							log.w(vo.isSymLink());										
						} catch (IOException e) {
							e.printStackTrace();
						}
						long size = Long.valueOf(temp[0].trim());
						log.w("apk name : " + vo.getApkName() + "\t" + "size : " + size);
						vo.setSize(size);

			  			returnMap.put(temp[1].trim(), vo);

					}
				}
			}
			
			return returnMap;
		}
		return returnMap;
	}

	int scrollCnt      = 0;
	/**
	 * Root status from Truth.findTruth. A value of 0 disables both buttons of every row and shows
	 * a toast, and the move helpers run only when it equals 2.
	 */
	int isTruth        = 0;
	String SDstate = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_app_link);

		TableLayout tableLayout = (TableLayout)this.findViewById(R.id.page_app_link_dynamic_tablelayout);				
		// Checked before the rows are built, because each row's button states depend on it.
		isTruth = Truth.findTruth();
		if(isTruth == 0) {
			addToast(getString(R.string.no_root_permission));
		}

		// Without the required package, onCreate returns here, and neither appLinkMap nor any row
		// is built.
		if(checkLink2SD()) {
			Toast.makeText(this, getString(R.string.datalink_link2sd_installed), Toast.LENGTH_SHORT).show();			
		} else {
			Toast.makeText(this, getString(R.string.datalink_link2sd_required), Toast.LENGTH_SHORT).show();			
			return;
		}

		Resources r = getResources();

		appLinkMap = readSystem();
		// The comparator looks sizes up in appLinkMap, so only keys from that same map may be put
		// into sorted_map.
		ValueComparator bvc =  new ValueComparator(appLinkMap);

		// sorted by size, largest first
		TreeMap<String, AppLinkVO> sorted_map = new TreeMap<String, AppLinkVO>(bvc);

		sorted_map.putAll(appLinkMap);

		// The keys are copied out in the TreeMap's order, so rows appear largest folder first.
		Set set = sorted_map.keySet();
		String[] appLinkMapKeys = new String[set.size()];
		set.toArray(appLinkMapKeys);
		int buttonCnt = 0;
		Button bt;
		TextView textview;
		View view;
		for(String temp : appLinkMapKeys) {
			AppLinkVO vo = sorted_map.get(temp);

			String fullPath = "/data/data/" + vo.getDataPath();
			String desc = vo.getDesc();
			// File.isDirectory follows links, so a moved folder still gets a row as long as its
			// link target exists.
			boolean isExist = checkPathExist(fullPath);
			if(isExist) {
				TableRow tr1 = new TableRow(this);
				tr1.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				// ids run label, apply, restore per row; onClick relies on this order
				textview = new TextView(this);
				// The first row gets ids 1, 2 and 3 and the second row gets 4, 5 and 6. From the
				// apply button, id minus 1 is the label, and from the restore button, id minus 2
				// is the label.
				textview.setId(++buttonCnt);
				textview.setText(desc + "(" + vo.getSizeString() + ")");
				// The tag holds the bare folder name, which onClick reads back for the
				// confirmation text.
				textview.setTag(desc);
				textview.setTextSize(12);
				textview.setTextColor(Color.BLACK);
				textview.setWidth((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, r.getDisplayMetrics())));
				tr1.addView(textview);
				vo.setTv(textview);



				bt = new Button(this);
				bt.setId(++buttonCnt);
				bt.setText(getString(R.string.apply));
				bt.setOnClickListener(this);
				// Both buttons share one AppLinkVO, and Move2Ext2Thread matches rows by that
				// object's data path.
				bt.setTag(vo);
				tr1.addView(bt);
				vo.setBtnApply(bt);

				bt = new Button(this);
				bt.setId(++buttonCnt);
				bt.setText(getString(R.string.restore));
				bt.setOnClickListener(this);
				bt.setTag(vo);
				tr1.addView(bt);
				vo.setBtnRestore(bt);
				
				
				if(isTruth != 0) {
					// A folder that is already a link has been moved, so only restore is offered
					// for it. A plain folder only offers apply.
					if(!vo.isSymLink()) {
						vo.getBtnApply().setEnabled(true);
						vo.getBtnRestore().setEnabled(false);
					} else {
						vo.getBtnApply().setEnabled(false);
						vo.getBtnRestore().setEnabled(true);
					}
				} else {
					vo.getBtnApply().setEnabled(false);
					vo.getBtnRestore().setEnabled(false);
				}

				view = new View(this);
				view.setBackgroundColor(Color.DKGRAY);

				tableLayout.addView(tr1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
				// The height of 1 turns the empty gray view into a divider line under each row.
				tableLayout.addView(view, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,1));			
			}
		}

		mCtx = this;

		isTruth = Truth.findTruth();
		if(isTruth == 0) {
			addToast(getString(R.string.no_root_permission));
		}

	}

	/**
	 * Resolves the parent to its canonical form and keeps the last name as it is. The canonical
	 * and absolute forms of the result then differ only when that last element is itself a link.
	 * For example, /data/data/abc linked to /data/sdext2/T1Mizer/abc gives true.
	 */
	public boolean isSymlink (File file) throws IOException {
	    if (file == null) throw new NullPointerException("File must not be null");
	    File canon;
	    if (file.getParent() == null) {
	        canon = file;
	    } else {
	        File canonDir = file.getParentFile().getCanonicalFile();
	        canon = new File(canonDir, file.getName());
	    }
	    return ! canon.getCanonicalFile().equals(canon.getAbsoluteFile());
	}
	
	/**
	 * True only for a directory that exists, following links. A missing path or a plain file gives
	 * false.
	 */
	private boolean checkPathExist(String path) {
		File t = new File(path);
		if (t.isDirectory()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Looks in /data/app for an entry whose lowercased name contains the text checked below and
	 * that is not itself a link, which is tested by its absolute path equaling its canonical path.
	 * An unreadable listing gives false.
	 */
	private boolean checkLink2SD() {
		boolean result = false;

		File t = new File("/data/app");
		File[] files = t.listFiles();
		if(files == null) {
			return result;
		}

		for(File f : files) {
			if(f.getName().toLowerCase().indexOf("link2sd") != -1) {
				try {
					if(f.getAbsolutePath().equals(f.getCanonicalPath())) {
						return true;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Deletes files and recurses into subfolders before removing the folder itself. The return
	 * value reports only that final delete.
	 */
	public boolean deleteDirectory(File path) {
		if(path.exists()) {
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++){

				if(files[i].isDirectory()) {
					deleteDirectory(files[i]);
				}
				else {
					files[i].delete();
				}
			}
		}
		return path.delete();
	}

	/**
	 * Shared between onCreateDialog, which creates it, and mCompleteHandler, which dismisses it.
	 */
	ProgressDialog dlgProgress;    
	/**
	 * Each of these two values is used as a dialog id, as a doJob mode and, in message 8, as arg1.
	 */
	static final int PROGRESS_DIALOG = 0;
	static final int PROGRESS_DIALOG_RESTORE = 1;
	Context mCtx;
	LogUtil log = new LogUtil();
	@Override
	public void onClick(View v) {
		String str = "";
		String mode = ((Button)v).getText().toString();
		int btnId = v.getId();
		
		if(mode.equals(getString(R.string.apply))) {
			TextView tv = (TextView)findViewById(btnId - 1);
			clickedBtnId = v.getId();
			clickedItem = (String)tv.getTag();
			// The message names the folder and the place it will be moved to.
			str = tv.getTag() + " :\n-> /data/sdext2/data\n" + str;

		} else if(mode.equals(getString(R.string.restore))) {
			TextView tv = (TextView)findViewById(btnId - 2);
			clickedBtnId = v.getId();
			clickedItem = (String)tv.getTag();
			str = tv.getTag() + " :\n-> /data/data\n" + str;
		}
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(str).setCancelable(false)
		.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// The yes handler reads mode again to pick which progress dialog, and so which
				// job, to start.
				if(mode.equals(getString(R.string.apply))) {
					showDialog(PROGRESS_DIALOG);
				} else {
					showDialog(PROGRESS_DIALOG_RESTORE);
				}

			}
		}).setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				//이벤트 처리
				dialog.cancel();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.continueProcess));
		alert.show();

		return;

	}

	HashMap<String, AppLinkVO> appLinkMap;

	
	String clickedItem = "";
	/**
	 * Id of the last pressed apply or restore button. The worker thread reaches the row's
	 * AppLinkVO through it.
	 */
	int clickedBtnId = 0;
	@Override
	public Dialog onCreateDialog(int id) {
		switch (id) {

		// Progress
		case PROGRESS_DIALOG:
			dlgProgress = new ProgressDialog(Page_Data_Link2.this);
			dlgProgress.setMessage(getString(R.string.processing));
			dlgProgress.setIndeterminate(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.setCancelable(false);

			// Thread
			Thread jobThread = new Thread() {
				public void run() {
					doJob(PROGRESS_DIALOG);
				}
			};
			// The job runs off the UI thread and reports back only through mCompleteHandler, while
			// the spinner stays up.
			jobThread.start();
			return dlgProgress;

		case PROGRESS_DIALOG_RESTORE:
			dlgProgress = new ProgressDialog(Page_Data_Link2.this);
			dlgProgress.setMessage(getString(R.string.processing));
			dlgProgress.setIndeterminate(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.setCancelable(false);

			// Thread
			Thread jobThread2 = new Thread() {
				public void run() {
					doJob(PROGRESS_DIALOG_RESTORE);
				}
			};
			jobThread2.start();
			return dlgProgress;

		default:
			break;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * Walks every entry in appLinkMap, but the helper runs a move only for the entry whose data
	 * path matches the clicked button's tag. The first success sends what 1 (apply) or 2 (restore)
	 * with that entry as msg.obj, then stops.
	 */
	private void doJob(int mode) {
		boolean isDone = false;
		switch(mode) {
		case PROGRESS_DIALOG:
			Iterator<AppLinkVO> iterator = appLinkMap.values().iterator();
			while(iterator.hasNext()) {
				AppLinkVO vo = iterator.next();

				if(Move2Ext2Thread(vo)) {

					Message msg = Message.obtain();
					msg.what = 1;
					msg.obj  = vo;
					mCompleteHandler.sendMessage(msg);
					isDone = true;
					break;
				}
			}
			break;
		case PROGRESS_DIALOG_RESTORE:
			Iterator<AppLinkVO> iterator2 = appLinkMap.values().iterator();
			while(iterator2.hasNext()) {
				AppLinkVO vo = iterator2.next();

				if(Move2InternalThread(vo)) {

					Message msg = Message.obtain();
					msg.what = 2;
					msg.obj  = vo;
					mCompleteHandler.sendMessage(msg);
					isDone = true;
					break;
				}
			}

			break;
			
		}
		// Where nothing was moved, message 8 closes the dialog all the same.
		if(!isDone) {
			mCompleteHandler.sendMessage(Message.obtain(mCompleteHandler, 8, mode, 0));
		}
	}

	/**
	 * Orders map keys by the sizes stored for them in base, so a key that is missing from base
	 * cannot be compared. With sizes 300 and 120, compare returns -1 and the 300 entry comes
	 * first.
	 */
	private class ValueComparator implements Comparator<Object> 
	{
	    Map<String, AppLinkVO> base;
	    public ValueComparator( Map<String, AppLinkVO> base) 
	    { 
	        this.base = base;
	    }

	    public int compare(Object a, Object b) 
	    {

	    	AppLinkVO aVO = base.get(a);
	    	AppLinkVO bVO = base.get(b);

	        // Larger sizes sort first. Equal sizes are ordered by key, since TreeMap treats a 0 as
	        // the same key and would keep only one entry per size.
	        if (aVO.getSize() < bVO.getSize()) 
	        {
	            return 1;
	        } 
	        else if(aVO.getSize() == bVO.getSize())
	        {
	            return ((String) a).compareTo((String) b);
	        } 
	        else 
	        {
	            return -1;
	        }
	    }
	}	
	
	
	/**
	 * Runs the move only with root status 2 and only for the entry whose data path equals that of
	 * the clicked button's tag. It then passes the button itself, whose tag Move2Ext2 reads.
	 */
	private boolean Move2Ext2Thread(AppLinkVO vo) {
		boolean result = false;

		if(isTruth == 2) {
			
			Button btn = (Button)findViewById(clickedBtnId); 
			if(vo.getDataPath().equals((((AppLinkVO)btn.getTag()).getDataPath()))) {

				result = Move2Ext2(findViewById(clickedBtnId));

			}
		}

		return result;
	}


	/**
	 * Same gate as Move2Ext2Thread, leading to the restore script instead.
	 */
	private boolean Move2InternalThread(AppLinkVO vo) {
		boolean result = false;

		if(isTruth == 2) {
			
			Button btn = (Button)findViewById(clickedBtnId); 
			if(vo.getDataPath().equals((((AppLinkVO)btn.getTag()).getDataPath()))) {

				result = Move2Internal(findViewById(clickedBtnId));

			}
		}

		return result;
	}

	/**
	 * Looks in /data/data for a folder whose name starts with the data path, and runs the shell
	 * script once for the first such folder. The script always uses the full data path, not f's
	 * name. For "abc", it copies /data/data/abc into /data/sdext2/T1Mizer/, removes the original
	 * and links /data/data/abc to the copy.
	 */
	private boolean Move2Ext2(View v) {
		AppLinkVO vo = (AppLinkVO)v.getTag();

		String path = vo.getDataPath().trim();
		boolean isMoved = false;

		File sDir = new File("/data/data");
		File files[] = sDir.listFiles();

		// listFiles returns null if the dir can't be read, and nothing is moved then.
		if(files == null) {
			return isMoved;
		}
		for(File f : files) {
			if(f.getName().startsWith(path)) {

				ArrayList<String> cmdList = new ArrayList<String>();

				Process p;
				try {
					// Each command is written to su's standard input, and closing the stream ends
					// the input. The exit status then comes from the last command run or from
					// "exit 1".
					p = Runtime.getRuntime().exec("su");
					DataOutputStream os =  new DataOutputStream(p.getOutputStream());  

					// The order matters. The copy must finish before rm deletes the original, and
					// the link can only be created once the original path is gone. A copy that
					// fails stops the shell.
					cmdList.add("mkdir /data/sdext2/T1Mizer");
					cmdList.add("busybox cp -a /data/data/" + vo.getDataPath() + " /data/sdext2/T1Mizer/ || exit 1"); 
					cmdList.add("rm -r /data/data/" + vo.getDataPath()); 					
					cmdList.add("ln -s /data/sdext2/T1Mizer/" + vo.getDataPath() + " /data/data/" + vo.getDataPath());
					cmdList.add("exit");

					for(String temp : cmdList) {
						os.writeBytes(temp + "\n");
						log.w(temp);
					}
					os.flush();
					os.close();

					// An interrupted wait leaves isMoved false.
					try {
						isMoved = p.waitFor() == 0;
					} catch (InterruptedException e) {

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Only the first matching folder is handled.
				break;
			}
		}

		// True only when a folder matched and every command of the shell went through.
		return isMoved;
	}

	/**
	 * The reverse of Move2Ext2. It looks for the folder under /data/sdext2/T1Mizer and copies it
	 * back to /data/data. An unreadable or missing external folder gives false without running
	 * anything.
	 */
	private boolean Move2Internal(View v) {
		AppLinkVO vo = (AppLinkVO)v.getTag();
		
		String path = vo.getDataPath().trim();
		boolean isMoved = false;

		File sDir = new File("/data/sdext2/T1Mizer");
		File files[] = sDir.listFiles();

		if(files == null) {
			return isMoved;
		}
		for(File f : files) {

			if(f.getName().startsWith(path)) {

				ArrayList<String> cmdList = new ArrayList<String>();

				Process p;
				try {
					p = Runtime.getRuntime().exec("su");
					DataOutputStream os =  new DataOutputStream(p.getOutputStream());  

					// The internal dir is removed first so that cp creates a fresh directory
					// instead of copying into the old link; a copy that fails stops the shell
					// and keeps the external one. chmod then sets the directory mode after the
					// copy.
					cmdList.add("rm -r /data/data/" + vo.getDataPath());
					cmdList.add("busybox cp -a /data/sdext2/T1Mizer/" + vo.getDataPath() + " /data/data/ || exit 1");
					cmdList.add("rm -r /data/sdext2/T1Mizer/" + vo.getDataPath());
					// Mode 751 gives the owner read, write and execute, and gives group and others
					// execute only.
					cmdList.add("chmod 751 /data/data/" + vo.getDataPath());
					cmdList.add("exit");

					for(String temp : cmdList) {
						os.writeBytes(temp + "\n");
						log.w(temp);
					}
					os.flush();
					os.close();

					try {
						isMoved = p.waitFor() == 0;
					} catch (InterruptedException e) {

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			}
		}

		return isMoved;
		
	}


	/**
	 * Created as the activity is constructed on the UI thread, so messages sent from the worker
	 * thread are handled there and can touch the views.
	 */
	public Handler mCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch(msg.what) {
			case 1:
				dlgProgress.dismiss();
				// Removing the cached dialog makes the next showDialog call onCreateDialog again
				// and start a fresh worker.
				removeDialog(PROGRESS_DIALOG);
				addToast(getString(R.string.datalink_processed));
				
				AppLinkVO vo = (AppLinkVO)msg.obj;
				vo.getBtnApply().setEnabled(false);
				vo.getBtnRestore().setEnabled(true);
				break;
			case 2:
				dlgProgress.dismiss();
				removeDialog(PROGRESS_DIALOG_RESTORE);
				addToast(getString(R.string.datalink_finished));
				
				AppLinkVO vo2 = (AppLinkVO)msg.obj;
				vo2.getBtnApply().setEnabled(true);
				vo2.getBtnRestore().setEnabled(false);
				break;
			case 8: // nothing was moved
				dlgProgress.dismiss();
				// arg1 carries doJob's mode, which is also the id of the dialog to remove.
				removeDialog(msg.arg1);
				addToast(getString(R.string.failed));
				break;
			}
		}
	};    


	/**
	 * Shows the text as a long toast.
	 */
	private void addToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show(); 
	}


	/**
	 * Plain case-sensitive suffix test, so "A.ZIP" does not match "zip".
	 */
	public boolean isExt(String name, String ext) {
		return name.endsWith(ext);}


	@Override
	public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
	}



	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}



	/**

	 * 사용에 필요한 내부 메모리에 대한 API이다.

	 **/



	//내부 메모리 사용가능한 크기를 반환

	public static long getInternalMemoryAvailableSize(){

		// Stays -1 when no data directory is returned.
		long size = -1;

		//내부 메모리 경로 가져옴

		File internalMemPath = Environment.getDataDirectory();

		if(internalMemPath != null){

			// With 4096-byte blocks and 1000 free blocks, the result is 4,096,000 bytes. Both
			// factors are long, so the product is computed in long.
			StatFs fs = new StatFs(internalMemPath.getPath());

			//flash memory block

			long blockSize = fs.getBlockSize();

			//availabel block

			long availableBlockSize = fs.getAvailableBlocks();

			//내부 메모리 사용가능한 크기 반환

			size = (blockSize * availableBlockSize);

		}

		return size;

	}



	//내부 메모리 전체 크기 반환

	public static long getInternalMemorySize(){

		long size = -1;

		//내부 메모리 경로 가져옴

		File internalMemPath = Environment.getDataDirectory();

		if(internalMemPath != null){

			// The result is the total capacity in bytes, computed as block size times all blocks,
			// whether free or used.
			StatFs fs = new StatFs(internalMemPath.getPath());

			//flash memory block

			long bkSize = fs.getBlockSize();

			//block count

			long bkCount = fs.getBlockCount();



			//메모리 크기 반환

			size = bkSize * bkCount;

		}

		return size;

	}



	/**

	 * SD카드가 사용가능한 것인지 확인한다.

	 * @return boolean SD카드 사용 가능한 경우 true, 불가능한 경우 false

	 **/

	public static boolean canUseExternalMemory(){

		// Only the MEDIA_MOUNTED state counts, so a card mounted read-only is treated as not
		// usable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	}



	//SD 카드 경로 반환

	public static File getExternalMemoryMoutedPath(){

		// Returns null when the card is not mounted.
		return canUseExternalMemory() ? Environment.getExternalStorageDirectory() : null;

	}



	/**

	 * SD카드에 사용가능한 메모리 크기를 반환한다.(단위 : byte )

	 * @return long SD카드에 사용가능한 메모리 크기 반환, SD를 사용할 수 없는 경우에는 -1반환

	 **/

	public static long getExteranlMemoryAvailableSize(){

		long size = -1;

		if(canUseExternalMemory()){ //외부 메모리 사용가능한 경우

			//외부메모리 경로 가져옴

			File exmemPath = getExternalMemoryMoutedPath();

			if(exmemPath != null){

				StatFs fs = new StatFs(exmemPath.getPath());

				//flash memory block

				long bkSize = fs.getBlockSize();

				//availabel block

				long avaBlocks = fs.getAvailableBlocks();



				// The free bytes on the card are the block size times the available block count,
				// computed in long.
				size = bkSize * avaBlocks;

			}

		}

		return size;

	}



	/**

	 * SD카드의 크기를 반환한다.

	 * 사용 가능한 상태로 되어있지 않는 경우 -1 반환

	 **/

	public static long getExteranlMemorySize(){

		long size = -1;

		if(canUseExternalMemory()){

			File exmemPath = getExternalMemoryMoutedPath();

			if(exmemPath != null){

				StatFs fs = new StatFs(exmemPath.getPath());

				//flash memory block

				long bkSize = fs.getBlockSize();

				//block count

				long bkCount = fs.getBlockCount();

				// The total bytes on the card are the block size times the block count.
				size = bkSize * bkCount;

			}

		}

		return size;

	}



	/**

	 * 절대경로를 이용하여 해당 파일의 크기를 반환한다.

	 * @param fName 내부/외부 메모리 절대 경로

	 * @return long 해당 경로 상의 존재하는 파일의 크기. byte단위

	 **/

	public static long getFileSize(String fName){

		File fFile = new File(fName);

		// File.length gives 0 for a path that does not exist.
		return fFile.length();

	}

	/**
	 * Extracts every entry of the archive under outDirName. It creates directory entries as
	 * folders and makes the parent folders of a nested file first. An IOException is thrown if a
	 * parent folder cannot be created.
	 */
	private void unZip(String inFileName, String outDirName) throws IOException {  

		File unZipFile = new File(inFileName);  
		File dir = new File(outDirName);

		ZipInputStream zip = new ZipInputStream(new FileInputStream(unZipFile));  
		ZipEntry ze;  

		// getNextEntry returns null once the last entry has been read, which ends the loop.
		while((ze = zip.getNextEntry()) != null) {  
			if(ze.isDirectory()) {  
				File f = new File(outDirName + "/" +ze.getName());  
				if(!f.isDirectory()) {  
					f.mkdirs();  
				}  
			}else {  
				String path = dir.getAbsolutePath() + File.separator + ze.getName();  

				if(ze.getName().indexOf("/") != -1) {  
					File parent = new File(path).getParentFile();  

					if(!parent.exists()) {  
						if(!parent.mkdirs()) {  
							//failed to make dir structure  
							throw new IOException("Unable to create folder " + parent);  
						}  
					} 
				} 

				FileOutputStream fout = new FileOutputStream(path);  
				byte[] bytes = new byte[1024];                      
				// Copies the current entry in 1024-byte chunks until read returns -1, which marks
				// the end of that entry, not of the archive.
				for(int c = zip.read(bytes); c != -1; c = zip.read(bytes)) {  
					fout.write(bytes, 0, c);  
				}                   
				zip.closeEntry();  
				fout.close();  
			}                         
		}                                       
	}  
}
