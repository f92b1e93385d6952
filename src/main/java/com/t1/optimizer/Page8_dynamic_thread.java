/*
 * Builds a screen of rows from a comma-separated raw resource; each row offers, in a spinner, the
 * matching files found under /sdcard/Wibrotabmizer/install2system, plus an apply button. Applying
 * a zip copies its contents into /system through a su shell. The apply button asks for
 * confirmation, records the row's tag and button id, and shows the progress dialog; creating that
 * dialog starts a worker thread that runs doJob, then ProcessThread, then click. The worker
 * reports back through mCompleteHandler, which closes and removes the dialog so the next apply
 * starts a fresh thread. Static helpers report storage sizes with StatFs.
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
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.t1.optimizer.util.Truth;
import com.t1.optimizer.vo.InstallSystemVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Page8_dynamic_thread extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Set at the end of onCreate and passed to Truth.qReboot after a successful apply.
	 */
	Context mCtx;
	static final int PROGRESS_DIALOG = 0;
	ProgressDialog dlgProgress;
	/**
	 * Keyed by each entry's name (second CSV field); the row's text view shows that same name, so
	 * click looks entries up by the text view's text.
	 */
	HashMap<String, InstallSystemVO> install2systemMap;
	int scrollCnt = 0;
	/**
	 * Result of Truth.findTruth(); 0 disables every spinner and button, and the apply work in
	 * click and ProcessThread runs only when it equals 2.
	 */
	int isTruth = 0;
	String SDstate = null;
	/**
	 * Scratch list of absolute file paths filled by resursiveFileList; click clears it before each
	 * walk.
	 */
	ArrayList<String> arr = new ArrayList<String>();
	/**
	 * Written on the UI thread when the user confirms, then read by the worker thread through
	 * ProcessThread.
	 */
	String clickedItem = "";
	int clickedBtnId = 0;

	/**
	 * Reads the whole raw resource as EUC-KR text, turns CRLF into LF, and makes one value object
	 * per line. A line "apk,Foo.apk,/system/app/Foo.apk" yields type apk, name Foo.apk and that
	 * path under key Foo.apk; a zip line keeps only type and name, with an empty path. Read
	 * failures are logged under tag page8, and parsing goes on with whatever text was read.
	 */
	public HashMap<String, InstallSystemVO> readInstall2SystemData(Resources res){
		HashMap<String, InstallSystemVO> result = new HashMap<String, InstallSystemVO>();
		StringBuffer sb = new StringBuffer();
		try {
			InputStream is = res.openRawResource(R.raw.install2system);
			// The buffer is sized from available(), so one read can take in the rest of the
			// resource.
			byte[] data = new byte[is.available()];
			while (is.read(data)!=-1){
				String str=new String(data,"EUC-KR");
				str = str.replace("\r\n", "\n");
				sb.append(str);
			}
			is.close();
		} catch(Exception e){
			Log.d("page8", e.getMessage());
		}
		
		String[] install2systemList = sb.toString().split("\n");
		
		for (String temp : install2systemList){
			InstallSystemVO vo = new InstallSystemVO();
			String[] eachInstall2SystemInfo = temp.split(",");
			if (eachInstall2SystemInfo[0].equals("apk")){
				vo.setType(eachInstall2SystemInfo[0]);
				vo.setName(eachInstall2SystemInfo[1]);
				vo.setPath(eachInstall2SystemInfo[2]);
			} else if (eachInstall2SystemInfo[0].equals("zip")){
				vo.setType(eachInstall2SystemInfo[0]);
				vo.setName(eachInstall2SystemInfo[1]);
				vo.setPath("");
			}
			// Keyed by name, so a later line with the same name replaces the earlier one.
			result.put(eachInstall2SystemInfo[1], vo);
		}

		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		boolean isInstalledBusybox = false;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.page8_dynamic);
		TableLayout tableLayout = (TableLayout) findViewById(R.id.page8_dynamic_tablelayout);
		
		isTruth = Truth.findTruth();
		if (isTruth == 0) {
        	addToast("시스템 접근 권한이 없어서 제거/복원을 할 수 없습니다.");
        }		

		// Each row uses three consecutive ids starting at 1: text view n, spinner n+1, button n+2.
		// click and onClick find a row's views by subtracting 2 and 1 from the button id.
		int buttonCnt = 0;
		Resources r = getResources();
		
		install2systemMap = readInstall2SystemData(r);
		Set<String> set = install2systemMap.keySet();
		String[] install2systemMapKeys = new String[set.size()];
		set.toArray(install2systemMapKeys);
		// The case-insensitive sort makes rows appear alphabetically, whatever the map's order.
		Arrays.sort(install2systemMapKeys, String.CASE_INSENSITIVE_ORDER);
		for(String temp : install2systemMapKeys){
			InstallSystemVO vo = install2systemMap.get(temp);
			String fileName = vo.getName();
			String fullPath = vo.getPath();
			String type = vo.getType();
			
			// isInstalledBusybox is set false above and never changed, so every zip entry is
			// skipped here and only apk rows are built.
			if (type.equals("zip") && !isInstalledBusybox) continue;

			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView textview = new TextView(this);
			buttonCnt++;
			textview.setId(buttonCnt);
			textview.setText(fileName);
			textview.setTag(fullPath);
			textview.setTextSize(12);
			textview.setWidth((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, r.getDisplayMetrics()));
			tr1.addView(textview);

			Spinner spinner = new Spinner(this);
			buttonCnt++;
			spinner.setId(buttonCnt);
			spinner.setOnItemSelectedListener(this);
			spinner.setTag(fileName);
			tr1.addView(spinner);

			Button btApply = new Button(this);
			buttonCnt++;
			btApply.setId(buttonCnt);
			btApply.setText("적용");
			btApply.setOnClickListener(this);	
			btApply.setTag(fileName);
			tr1.addView(btApply);

			if (isTruth != 0) {
				spinner.setEnabled(true);
				btApply.setEnabled(true);
			} else {
				spinner.setEnabled(false);
				btApply.setEnabled(false);
			}
			
			// Horizontal Line
			View view = new View(this);
			// A one-pixel-high dark grey view added after each row serves as the divider.
			view.setBackgroundColor(Color.DKGRAY);

			// Add TableRow to TableLayout
			tableLayout.addView(tr1,
					new TableLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
			tableLayout.addView(view,
					new TableLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT, 1));
			
			// Runs after the row is added; it fills the spinner and may disable both controls
			// again even when isTruth allows them.
			listFileExistCheck(type, fileName, spinner, btApply);
		}
		
		// findTruth is queried a second time here and may show a second warning toast.
		mCtx = this;
		isTruth = Truth.findTruth();
		if (isTruth == 0) {
        	addToast("시스템 접근 권한이 없어서 변경을 할 수 없습니다.");
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Runs on the worker thread and does work only for a zip entry when isTruth is 2. The selected
	 * zip is unpacked into a temp folder on the sdcard, each extracted file is staged in
	 * /system/Wibrotabmizer with mode 644 and root ownership, then all are moved into
	 * /system/<packageType>/. Returns true once su exits without interruption and the temp folder
	 * is removed; the shell's exit status is not checked. An IOException from unzipping or
	 * starting su yields false.
	 */
	private boolean click(View v) {
		boolean isCompleted = false;
		int btnId = v.getId();
		TextView tv = (TextView) findViewById(btnId - 2);
		Spinner sp = (Spinner) findViewById(btnId - 1);
		// The spinner lists bare file names, so the folder is prefixed to get the zip's path.
		String srcFile = "/sdcard/Wibrotabmizer/install2system/" + sp.getSelectedItem();
		
		InstallSystemVO vo = install2systemMap.get(tv.getText().toString());
		String type = vo.getType();
		
		if (isTruth == 2 && type.equals("zip")){
			String tmpDirName = "/sdcard/Wibrotabmizer/install2system/temp";
			String systemTmpDirName = "/system/Wibrotabmizer";
			ArrayList<String> cmdList = new ArrayList<String>();
			
			try {
				unZip(srcFile, tmpDirName);
				File f = new File(tmpDirName);
				
				// arr is shared, so it is cleared first; otherwise files from an earlier apply
				// would get commands too.
				arr.clear();
				resursiveFileList(f);
				
				Process p = Runtime.getRuntime().exec("su");
				DataOutputStream os = new DataOutputStream(p.getOutputStream());
								
				// Removing and recreating the staging folder keeps leftovers from an earlier run
				// out of this batch's move.
				cmdList.add("rm -r " + systemTmpDirName + "/");
				cmdList.add("mkdir " + systemTmpDirName);
				
				String packageType = "";
				for (int i=0; i<arr.size(); i++){
					String item = arr.get(i);
					
					// Paths with no dot anywhere are skipped.
					if (item.indexOf(".")!=-1){
						String dstFile = item.replace(tmpDirName, "");
						String[] dstFileName = dstFile.split("/");
						
						cmdList.add("busybox cp " + shellQuote(item) + " " 
								+ systemTmpDirName + "/" + shellQuote(dstFileName[dstFileName.length-1]));
						cmdList.add("chmod 644 " + systemTmpDirName + "/" + shellQuote(dstFileName[dstFileName.length-1]));
                        cmdList.add("chown root.root " + systemTmpDirName + "/" + shellQuote(dstFileName[dstFileName.length-1]));
						
                        // Example: /sdcard/Wibrotabmizer/install2system/temp/app/Foo.apk becomes
                        // /app/Foo.apk, split to ["", "app", "Foo.apk"]; the copy uses Foo.apk and
                        // packageType becomes app. Each file overwrites packageType, so the last
                        // file's parent folder decides the destination.
                        packageType = dstFileName[dstFileName.length-2];
					}
				}
				
				// The glob is left unquoted so the root shell expands it to every staged file.
				cmdList.add("busybox mv -f " + systemTmpDirName + "/* " + "/system/" + shellQuote(packageType) + "/");
				cmdList.add("rm -r " + systemTmpDirName + "/");
	
				// Each command goes to su's stdin as one line and is flushed at once, so they run
				// in list order.
				for (String temp : cmdList) {
					os.writeBytes(temp + "\n");
					System.out.println(temp);
					os.flush();
				}
				
				// exit ends the su shell so that waitFor can return.
				os.writeBytes("exit\n");
				os.flush();
				os.close();
				
				try {
					p.waitFor();
					deleteDirectory(f);
					isCompleted = true;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			return isCompleted;
		}
		return isCompleted;
	}

	// Wraps a value in single quotes so the root shell treats it as one literal word.
	private static String shellQuote(String s) {
		// Each embedded quote becomes '\'' (close, escaped quote, reopen); for example, it's
		// becomes 'it'\''s'.
		return "'" + s.replace("'", "'\\''") + "'";
	}
	
	/**
	 * Depth-first walk that appends the absolute path of every regular file, not folders, to arr.
	 */
	private void resursiveFileList(File f){
		if(f.isDirectory()) {
			for(File t : f.listFiles()) resursiveFileList(t);
		}
		else {
			arr.add(f.getAbsolutePath());
		}
	}
    
    /**
     * Deletes files and subfolders depth-first so each folder is empty before its own delete.
     * Returns the result of deleting path itself, which is false when it did not exist.
     */
    public boolean deleteDirectory(File path) {
        if( path.exists() ) {
          File[] files = path.listFiles();
          for(int i = 0; i < files.length; i++) {
             if(files[i].isDirectory()) {
               deleteDirectory(files[i]);
             }
             else {
               files[i].delete();                
             }
           }
        }
        return( path.delete() );
     }

	@Override
	public void onClick(final View v) {
		String str = "";
		int btnId = v.getId();
		
		TextView tv = (TextView) findViewById(btnId - 2);
		Spinner sp = (Spinner) findViewById(btnId - 1);

		
		str = tv.getText() + " :\n-> " + "/sdcard/Wibrotabmizer/" +
				((TextView) sp.getSelectedView()).getText() +
				"\n파일로 변경합니다.\n\n" + str;

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(str).setCancelable(false).setPositiveButton("예",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The tag is the entry's name, matched against each value's name in
						// ProcessThread.
						clickedItem = (String) v.getTag();
						clickedBtnId = v.getId();
						showDialog(PROGRESS_DIALOG);

					}
				}).setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle("선택하신 파일로 변경처리를 진행합니까?");
		alert.show();
	}	
	
    @Override
    public Dialog onCreateDialog(int id) {
    	Dialog dlgProgress;
    	
        switch (id) {
	        case PROGRESS_DIALOG:
	            this.dlgProgress = new ProgressDialog(this);
	            this.dlgProgress.setMessage("처리 중...");
	            this.dlgProgress.setIndeterminate(true);
	            // Progress dialog의 스타일을 결정한다.
	            this.dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            this.dlgProgress.setCancelable(false);
	            Thread jobThread = new Thread() {
					public void run() {
						doJob(PROGRESS_DIALOG);
					}
				};// thread
				jobThread.start();
				// The local shadows the field; it takes the same object so the returned dialog is
				// the one the handler later dismisses.
				dlgProgress = this.dlgProgress;
	            break;
	        default:
	            dlgProgress = super.onCreateDialog(id);
	            break;
        }
        return dlgProgress;
	} // onCreateDialog
    
	/**
	 * Checks every map value on the job thread; ProcessThread succeeds only for the value whose
	 * name equals clickedItem, and each success posts message 9.
	 */
	private void doJob(int mode){
		boolean isDone = false;
		for (InstallSystemVO vo : install2systemMap.values()){
			if (ProcessThread(vo)) {
				mCompleteHandler.sendEmptyMessage(9);
				isDone = true;
			}
		}
		// 적용하지 못했어도 진행 창은 닫는다.
		if (!isDone) {
			// The dialog is not cancelable, so message 8 is the only way it closes after a
			// failure.
			mCompleteHandler.sendEmptyMessage(8);
		}
	}
	
	/**
	 * Calls click with the confirmed button, found by its stored id, only when isTruth is 2 and
	 * this value is the confirmed row.
	 */
	private boolean ProcessThread(InstallSystemVO vo) {
		boolean result = false;
		if (isTruth == 2 && vo.getName().equals(clickedItem)){
			result = click(findViewById(clickedBtnId));
		}
		return result;
	}
	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch the
	 * dialog and toasts the worker posts about. what 8 means failure and 9 success; both dismiss
	 * and remove the progress dialog.
	 */
	public Handler mCompleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8:
				dlgProgress.dismiss();
				removeDialog(PROGRESS_DIALOG);
				addToast("처리하지 못했습니다.");
				break;
			case 9:
				dlgProgress.dismiss();
				removeDialog(PROGRESS_DIALOG);
				addToast("선택된 앱이 처리되었습니다.");
				Truth.qReboot(mCtx, isTruth); // 작업완료후 rebooting에 대한 질문.
			}
		}
	};
	
	private void addToast(String str) {
		Toast.makeText(Page8_dynamic_thread.this, str, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Acts only when external storage is mounted. It creates the install2system folder, then lists
	 * each file there whose name starts with the entry's name minus its .type extension and ends
	 * with type. For Foo.apk and apk the prefix is Foo, so Foo_v2.apk is listed and Foo.zip is
	 * not. No match, or isTruth 0, disables the spinner and button.
	 */
	private void listFileExistCheck(String type, String sourceName, Spinner spinner, Button button) {
		// File Exist Check in SDcard.
		SDstate = Environment.getExternalStorageState();
		if (SDstate.equals(Environment.MEDIA_MOUNTED)) {
			// 폴더 생성
			File fDir = new File("/sdcard/Wibrotabmizer/install2system");
			fDir.mkdirs();

			String path = "/sdcard/Wibrotabmizer/install2system/";
			File dir = new File(path);

			ArrayList<String> apkAL = new ArrayList<String>();
			int apkCnt = 0;

			if (dir.listFiles().length > 0) {
				File[] fileList = dir.listFiles();

				for (int i = 0; i < fileList.length; ++i) {
					String eachFileName = fileList[i].getName();
					String sourceNameWithoutExt = sourceName.replace("." + type, "");
					if (eachFileName.startsWith(sourceNameWithoutExt) && isExt(fileList[i].getName(), type)) {
						apkAL.add(fileList[i].getName());
						++apkCnt;
					}
				}
			}

			ArrayAdapter<String> apkAA = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, apkAL);
			apkAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(apkAA);

			if ((apkCnt == 0) || (isTruth == 0)) {
				spinner.setEnabled(false);
				button.setEnabled(false);
			}
		}
	}
	
	/**
	 * A plain suffix test with no dot: isExt("Foo.apk", "apk") is true.
	 */
	public boolean isExt(String name, String ext){
		return name.endsWith(ext);
	}	

	@Override
	public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}	
	
	/**
	 * 내부 메모리 사용 가능한 공간 사이즈 구한다.
	 */
	public static long getInternalMemoryAvailableSize() {
		long size = -1;
		File internalMemPath = Environment.getDataDirectory();
		if (internalMemPath != null) {
			StatFs fs = new StatFs(internalMemPath.getPath());
			long blockSize, availableBlockSize;
			blockSize = fs.getBlockSize();
			availableBlockSize = fs.getAvailableBlocks();
	
			size = blockSize * availableBlockSize;
		}
		return size;
	}	
	
	/**
	 * 내부 메모리 전체 사이즈를 구한다.
	 */
	public static long getInternalMemorySize() {
		long size = -1;
		File internalMemPath = Environment.getDataDirectory();
		if (internalMemPath != null) {
			StatFs fs = new StatFs(internalMemPath.getPath());
			long bkSize, bkCount;
			bkSize = fs.getBlockSize();
			bkCount = fs.getBlockCount();
	
			size = bkSize * bkCount;
		}
		return size;
	}	
	
	/**
	 * 외부 메모리 사용할 수 있는지 여부 확인
	 */
	public static boolean canUseExternalMemory() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Path가 마운트된 위치를 구한다.
	 */
	public static File getExternalMemoryMoutedPath() {
		boolean useExtmem = canUseExternalMemory();

		if (useExtmem) {
			return Environment.getExternalStorageDirectory();
		} else {
			return null;
		}
	}
	
	/**
	 * 외부 메모리에 사용 가능한 공간 구하기
	 */
	public static long getExteranlMemoryAvailableSize() {
		long size = -1;
		boolean useExtmem = canUseExternalMemory();

		if (useExtmem) {
			File exmemPath = getExternalMemoryMoutedPath();
			if (exmemPath != null) {
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize, avaBlocks;
				bkSize = fs.getBlockSize();
				avaBlocks = fs.getAvailableBlocks();

				size = bkSize * avaBlocks;
			}
		}
		return size;
	}
	
	/**
	 * 외부 메모리의 전체 사이즈 구하기
	 */
	public static long getExteranlMemorySize() {
		long size = -1;
		boolean useExtmem = canUseExternalMemory();

		if (useExtmem) {
			File exmemPath = getExternalMemoryMoutedPath();
			if (exmemPath != null) {
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize, bkCount;
				bkSize = fs.getBlockSize();
				bkCount = fs.getBlockCount();

				size = bkSize * bkCount;
			}
		}
		return size;
	}
	
	/**
	 * File.length returns 0 for a missing file, so 0 means either missing or empty.
	 */
	public static long getFileSize(String fName){
		File fFile = new File(fName);
		
		return fFile.length();
	}
	
	/**
     * @param inFileName : zip file
     * @param outDirName : zip will be extracted in this dir. 
     * @throws IOException
     */
    private void unZip(String inFileName, String outDirName) throws IOException {
        File unZipFile=new File(inFileName);
        File dir=new File(outDirName);

        // Entries are written in stream order after entryTarget checks each path; an IOException
        // stops extraction and leaves earlier files already written.
        ZipInputStream zip = new ZipInputStream(new FileInputStream(unZipFile));

        ZipEntry ze = null;
        while((ze=zip.getNextEntry())!=null){
            if(ze.isDirectory()){
                File f = entryTarget(dir, ze.getName());
                if (!f.isDirectory()) {
					f.mkdirs();
				}
            }else{
            	String path = entryTarget(dir, ze.getName()).getAbsolutePath();
            	// A zip may list a file without a separate folder entry, so the parent is created
            	// here.
            	if (ze.getName().indexOf("/")!=-1){
	            	File newFile = new File(path);
	            	File parent = newFile.getParentFile();
	            	if ( !parent.exists() ) {
	                    if ( !parent.mkdirs() )
	                        throw new IOException( "Unable to create folder " + parent );
	            	}
            	}
                FileOutputStream fout = new FileOutputStream(path);
                                               
                // Copies in 1024-byte chunks until the entry ends; closeEntry then moves to the
                // next entry.
                byte[] bytes = new byte[1024];
                for (int c = zip.read(bytes); c != -1; c = zip.read(bytes)) {
                	fout.write(bytes, 0, c);
                }
                zip.closeEntry();
                fout.close();
            }

        }
        zip.close();
    }

    // Resolves a zip entry name against the output folder and keeps it inside that folder.
    private static File entryTarget(File dir, String name) throws IOException {
        File target = new File(dir, name);
        String base = dir.getCanonicalPath();
        String resolved = target.getCanonicalPath();
        // Canonical paths resolve .. and links, so an entry named ../x.apk lands beside temp,
        // fails both tests and throws. Equality allows the folder itself, and the added separator
        // keeps a sibling such as temp2 from passing the prefix test.
        if (!resolved.equals(base) && !resolved.startsWith(base + File.separator)) {
            throw new IOException("Zip entry is outside the target folder: " + name);
        }
        return target;
    }
}
