/*
 * An Android screen that lists fonts from a bundled comma-separated resource and lets a user with
 * root overwrite each font's target file with a file picked from the T1mizer fonts folder on the
 * SD card. readFontData fills fontMap, and onCreate turns each entry into a table row made of a
 * label, a spinner and an Apply button. Each spinner is filled by listFileExistCheck with SD-card
 * files whose names end in the entry's type. Apply opens a confirmation dialog, and on Yes, click
 * runs cat and a bind mount through a root shell. Save writes FONT_INI to font.ini, and several
 * static helpers report storage sizes.
 */
package com.t1.optimizer.page;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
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

import com.t1.optimizer.R;
import com.t1.optimizer.util.Truth;
import com.t1.optimizer.vo.InstallSystemVO;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class page_font extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	int scrollCnt=0;
	/**
	 * Root level from Truth.findTruth: 0 disables every row and shows a toast, and click acts only
	 * when it is 2.
	 */
	int isTruth=0;
	Button buttonSave;
	String SDstate=null;
	/**
	 * Font entries keyed by display name; onCreate builds the rows from it and click looks up an
	 * entry's type in it.
	 */
	HashMap<String, InstallSystemVO> fontMap;
	/**
	 * Collects file paths across calls to resursiveFileList and is never cleared.
	 */
	ArrayList<String> arr= new ArrayList();
	/**
	 * Last item picked in any spinner; Save only checks whether it is still empty.
	 */
	String selectedFontName="";
	Context mCtx;
	/** The one line that Save writes to font.ini, and the only one the boot receiver runs. */
	public static final String FONT_INI = "mount -o bind /sdcard/fonts/ /ebook/fonts/";

	/**
	 * Decodes the raw font resource as EUC-KR text with one entry per line in the form
	 * type,name[,path]. The apk and ttf types keep the third field as the path, while zip gets an
	 * empty path. Any other type is still stored but with no fields set. A later line with the
	 * same name replaces an earlier one. A read failure is only logged, so the map may come back
	 * empty.
	 */
	public HashMap<String, InstallSystemVO> readFontData(Resources res) {
		HashMap<String, InstallSystemVO> result = new HashMap<String, InstallSystemVO>();
		StringBuffer sb = new StringBuffer();
		try {
			byte[] data;
			InputStream is = res.openRawResource(R.raw.font);
			data = new byte[is.available()];
			while (is.read(data) != -1) {
				// CRLF becomes LF so that the split on newline leaves no trailing carriage return
				// in the last field, which for apk and ttf lines is the target path.
				String str = new String(data, "EUC-KR").replace("\r\n","\n");
				sb.append(str);
			}
			is.close();
		} catch (Exception e) {
			Log.d("page8",e.getMessage());
		}
		String[] fontList = sb.toString().split("\n");
		for(String temp : fontList) {
	    	InstallSystemVO vo = new InstallSystemVO();
	    	String[] eachFontInfo = temp.split(",");
			if(eachFontInfo[0].equals("apk")) {
		    	vo.setType(eachFontInfo[0]);
		    	vo.setName(eachFontInfo[1]);
		    	vo.setPath(eachFontInfo[2]);
		    }
			else if(eachFontInfo[0].equals("zip")) {
		    	vo.setType(eachFontInfo[0]);
		    	vo.setName(eachFontInfo[1]);
		    	vo.setPath("");
		    }
	        else if(eachFontInfo[0].equals("ttf")) {
	        	vo.setType(eachFontInfo[0]);
		    	vo.setName(eachFontInfo[1]);
		    	vo.setPath(eachFontInfo[2]);
	        }
	        
	    	// The second field is the key, so "ttf,Gothic,/x.ttf" is stored under "Gothic".
	    	result.put(eachFontInfo[1], vo);
		}
		return result;
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_font);
		
		TableLayout tableLayout = (TableLayout) findViewById(R.id.page8_dynamic_tablelayout);
		
		buttonSave = (Button) findViewById(R.id.page8Save);
		buttonSave.setOnClickListener(this);

		isTruth = Truth.findTruth();
		if(isTruth==0) {
			addToast(getString(R.string.no_root_permission));
		}
		
		Resources r = getResources();
		fontMap = readFontData(r);
		// Runs before the rows are built, so on first launch the system fonts are copied to the SD
		// card before any row appears.
		copyFonts(); 
		
		Set<String> set = fontMap.keySet();
		String[] fontMapKeys = new String[set.size()];
		set.toArray(fontMapKeys);
		// Case-insensitive order, so "arial" comes before "Batang".
		Arrays.sort(fontMapKeys,String.CASE_INSENSITIVE_ORDER);
		int buttonCnt = 0;
		for(String temp : fontMapKeys) {
			InstallSystemVO vo = fontMap.get(temp);
			String fileName = vo.getName();
			String fullPath = vo.getPath();
			String type = vo.getType();
			
			TableRow tr1 = new TableRow(this);
            tr1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
	    	TextView textview = new TextView(this);
			// Each row takes three consecutive ids (label n, spinner n+1, button n+2); for
			// example, the second row gets 4, 5 and 6. click and onClick find a row's label and
			// spinner by subtracting 2 and 1 from the button id, so this order must not change.
			textview.setId(++buttonCnt);
			textview.setText(fileName);
			// The label's tag carries the target path that click overwrites; the spinner and
			// button tags carry the name.
			textview.setTag(fullPath);
			textview.setTextColor(Color.BLACK);
			textview.setTextSize(12);
			textview.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, r.getDisplayMetrics()));
			tr1.addView(textview);
			
			Spinner spinner = new Spinner(this);
			spinner.setId(++buttonCnt);
			spinner.setOnItemSelectedListener(this);
			spinner.setTag(fileName);
			tr1.addView(spinner);
			
			Button btApply = new Button(this);
			btApply.setId(++buttonCnt);
			btApply.setText(getString(R.string.apply));
			btApply.setOnClickListener(this);
			btApply.setTag(fileName);
			tr1.addView(btApply);
			
			if (isTruth!=0) {
				spinner.setEnabled(true);
				btApply.setEnabled(true);
			}
			else {
				spinner.setEnabled(false);
				btApply.setEnabled(false);
			}
			
			View view = new View(this);
			view.setBackgroundColor(Color.DKGRAY);
			tableLayout.addView(tr1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			tableLayout.addView(view, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			
			// This can disable the row again when no matching file exists, even with root.
			listFileExistCheck(type, fileName, spinner, btApply);
		}
		
		
		mCtx = this;
		isTruth = Truth.findTruth();
		if(isTruth == 0) {
			addToast(getString(R.string.no_root_permission));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Runs after the user confirms with Yes. v is an Apply button, and its row's label and spinner
	 * sit at id-2 and id-1. Nothing happens unless the root level is 2 and the entry is a ttf; IO
	 * and interrupt errors are ignored.
	 */
	private void click(View v) {
		int btnId = v.getId();
		TextView tv = (TextView) findViewById(btnId-2);
		Spinner sp = (Spinner) findViewById(btnId-1);
		String srcFile = "/mnt/sdcard/T1mizer/fonts/"+sp.getSelectedItem();
		String dstFile = tv.getTag().toString();
		InstallSystemVO vo = fontMap.get(tv.getText().toString());
		String type = vo.getType();
		
		if (isTruth==2) {
			if(type.equals("ttf")) {
				Process p = null;
				try {
					p = Runtime.getRuntime().exec("su");
					
					DataOutputStream os = new DataOutputStream(p.getOutputStream());
					// The selected file is written over the target path as root, and the bind
					// mount then lays /sdcard/fonts over /ebook/fonts.
					os.writeBytes("cat " + shellQuote(srcFile) + " > " + shellQuote(dstFile) + "\n");
					os.writeBytes("mount -o bind /sdcard/fonts/ /ebook/fonts/\n");
					os.writeBytes("exit\n");
					os.flush();
					os.close();
					try {
						// Blocks until the root shell exits, then shows a toast and closes the
						// screen.
						p.waitFor();
						addToast(getString(R.string.after_apply));
						finish();
					} catch (InterruptedException e)
					{
					}
				} catch (IOException e1){
				}
			}
		}
	}

	/** Wraps a path in single quotes so the root shell treats it as one literal argument. */
	private static String shellQuote(String s) {
		// Each embedded quote closes the quoted run, adds an escaped quote and reopens it, so a'b
		// becomes 'a'\''b'.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Depth-first walk that appends the absolute path of every non-directory file under f to arr.
	 */
	private void resursiveFileList(File f){
		if(f.isDirectory()){
			for(File t :f.listFiles()){
				resursiveFileList(t);
			}
		}else{
			arr.add(f.getAbsolutePath());
		}
	}
	/**
	 * Deletes the contents first because a directory must be empty before delete succeeds. The
	 * result reflects only the removal of path itself, and it is false if path did not exist.
	 */
	public boolean deleteDirectory(File path) {
		if( path.exists() ) {
			File[] files = path.listFiles();
			for(int i=0; i<files.length; i++) {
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
	
	/**
	 * Copies every entry of /ebook/fonts to /mnt/sdcard/fonts through a root shell, but only while
	 * the SD card is mounted and the target folder is empty. Later launches only show a toast.
	 */
	private void copyFonts() {
		String srcPath = "/ebook/fonts/";
		String dstPath = "/mnt/sdcard/fonts/";
		SDstate = Environment.getExternalStorageState();
		if (SDstate.equals(Environment.MEDIA_MOUNTED)) {
			File fDir = new File("/mnt/sdcard/fonts");
			fDir.mkdir();
			if (fDir.listFiles().length == 0) {
				Process p = null;
				try {
					p = Runtime.getRuntime().exec("su");
					DataOutputStream os = new DataOutputStream(p.getOutputStream());

					File sDir = new File(srcPath);
					for(File f2: sDir.listFiles()) {
						// dstPath already ends in a slash, so the joined path contains a double
						// slash, which the shell treats as a single one.
						os.writeBytes("cat " + shellQuote(f2.getAbsolutePath()) + " > " + shellQuote(dstPath+"/" + f2.getName()) + "\n");
					}
					os.writeBytes("exit\n");
					os.flush();
					os.close();
					try {
						p.waitFor();
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
					addToast(getString(R.string.after_copy_font));
				}
				catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			else
				addToast(getString(R.string.font_copied));
		}
	
}
	@Override
	public void onClick(View v)
	{
		// Always false here, so Save always takes the write branch.
		boolean initialize=false;
		
		String SDstate="";
		if (v == findViewById(R.id.page8Save)) {
			// SDstate stays empty until a spinner item has been chosen, and then the mounted check
			// below fails and Save writes nothing.
			if(!selectedFontName.equals("")) {
				SDstate = Environment.getExternalStorageState();
				/* sd카드 접근 */
			}
			
			if (SDstate.equals(Environment.MEDIA_MOUNTED)) {
				File fDir = new File("/sdcard/T1mizer");
				fDir.mkdir();
				File fFile = new File("/sdcard/T1mizer/font.ini");
				if (initialize) {
					fFile.delete();
				} 
				else {
					try {
						fFile.createNewFile();
						if (initialize==false) {
							// FileOutputStream truncates, so font.ini always holds exactly the
							// FONT_INI line.
							FileOutputStream fos = new FileOutputStream(fFile);
							String temp = FONT_INI + "\n"; 
							fos.write(temp.getBytes());
							fos.close();
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				}
			}
		}
		else {
			// Any other clicked view is treated as an Apply button; the dialog shows the label
			// text and the selected file name, and only Yes goes on to click.
			String str="";
			int btnId = v.getId();
			TextView tv = (TextView) findViewById(btnId-2);
			Spinner sp = (Spinner) findViewById(btnId-1);
			str = tv.getText() + " :\n-> /mnt/sdcard/T1mizer/" + ((TextView)sp.getSelectedView()).getText() + "\n" + getString(R.string.font_msg1) + "\n\n" + str;

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
			alt_bld.setMessage(str).setCancelable(false)
			.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The same button view is passed on so that click can find its row by id
					// offsets.
					page_font.this.click(v);
				}
			})
			.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = alt_bld.create();
			alert.setTitle(getString(R.string.font_msg2));
			alert.show();
		}
	}

	private void addToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Ensures the T1mizer fonts folder exists and fills the spinner with every file in it whose
	 * name ends in type. The spinner and button are disabled when nothing matches or root is
	 * absent. If the card is not mounted, the spinner is left without an adapter.
	 */
	private void listFileExistCheck(String type, String sourceName, Spinner spinner, Button button) {
		SDstate = Environment.getExternalStorageState();
		if (SDstate.equals(Environment.MEDIA_MOUNTED)){
			File pDir = new File("mnt/sdcard/T1mizer");
			pDir.mkdir();
			File fDir = new File("/mnt/sdcard/T1mizer/fonts");
			fDir.mkdirs();

			String path = "/mnt/sdcard/T1mizer/fonts/";
			File dir = new File(path);
			ArrayAdapter<String> apkAA;
			ArrayList<String> apkAL = new ArrayList<String>();
			int apkCnt = 0;
			if (dir.listFiles().length > 0)	{
				File fileList[] = dir.listFiles();
				for(int i=0;i<fileList.length;i++) {
					// Matching is a case-sensitive suffix test on the raw type string, so "ttf"
					// also matches "a.TTF"? No: it matches "a.ttf" but not "a.TTF".
					if(isExt(fileList[i].getName(), type)) {
						apkAL.add(fileList[i].getName());
						apkCnt++;
					}
				}
			}
			apkAA = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,apkAL);
			apkAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(apkAA);
			if (apkCnt == 0 || isTruth==0)
			{
				spinner.setEnabled(false);
				button.setEnabled(false);
			}
        }
    }
	
	public boolean isExt(String name, String ext) { 
		return name.endsWith(ext); 
	}

	@Override
	public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
		// Shared by all spinners, so this holds whichever one changed last.
		selectedFontName = av.getSelectedItem().toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	/**
	 * Returns free bytes on the data partition as block size times available blocks; for example,
	 * 4096 × 1000 gives 4,096,000. It returns -1 if no data directory is given.
	 */
	public static long getInternalMemoryAvailableSize() {
		long size = -1;
		File internalMemPath = Environment.getDataDirectory();
		if (null != internalMemPath) {
			StatFs fs = new StatFs(internalMemPath.getPath());
			long blockSize = fs.getBlockSize();
			long availableBlockSize = fs.getAvailableBlocks();
			size = blockSize * availableBlockSize;
		}
		return size;
	}

	/**
	 * Same calculation as above but with the total block count, giving the partition's full size.
	 */
	public static long getInternalMemorySize() {
		long size = -1;
		File internalMemPath = Environment.getDataDirectory();
		if (null != internalMemPath) {
			StatFs fs = new StatFs(internalMemPath.getPath());
			long bkSize = fs.getBlockSize();
			long bkCount = fs.getBlockCount();

			size = bkSize * bkCount;

		}
		return size;
	}

	/**
	 * True only for MEDIA_MOUNTED, so a read-only card counts as unusable.
	 */
	public static boolean canUseExternalMemory() {
		String state = Environment.getExternalStorageState();
		boolean canUse = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 외부 메모리 상태가 읽기/쓰기 모두 가능한 상태
			canUse = true;
		} else {
			// 외부 메모리 상태가  읽기/쓰기 모두 불가능한 상태
			canUse = false;
		}
		return canUse;
	}

	public static File getExternalMemoryMoutedPath() {

		File exmemPath = null;

		if (canUseExternalMemory()) {
			// 외장 메모리에 접근이 가능한 상태이므로, 외장메로리 경로를 얻어옴

			exmemPath = Environment.getExternalStorageDirectory();
		}
		return exmemPath;
	}

	/**
	 * Free bytes on external storage, computed as block size times available blocks, or -1 when
	 * the card is not usable.
	 */
	public static long getExteranlMemoryAvailableSize() {
		long size = -1;
		if (canUseExternalMemory()) {
			// 외부 메모리에 접근이 가능한 상태이므로, 가용 메모리를 얻어옴
			File exmemPath = getExternalMemoryMoutedPath();
			if (null != exmemPath) {
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize = fs.getBlockSize();
				long avaBlocks = fs.getAvailableBlocks();
				size = bkSize * avaBlocks;
			}
		}
		return size;
	}

	/**
	 * Total bytes on external storage, or -1 when the card is not usable.
	 */
	public static long getExteranlMemorySize() {
		long size = -1;
		if (canUseExternalMemory()) {
			// 외부 메모리에 접근이 가능한 상태이므로, 전체 메모리 용량을 얻어옴
			File exmemPath = getExternalMemoryMoutedPath();
			if (null != exmemPath) {
				StatFs fs = new StatFs(exmemPath.getPath());
				long bkSize = fs.getBlockSize();
				long bkCount = fs.getBlockCount();
				size = bkSize * bkCount;

			}
		}
		return size;
	}
	
	/**
	 * File.length gives 0 for a path that does not exist.
	 */
	public static long getFileSize(String fName) {
		File fFile = new File(fName);
		
		return fFile.length();
	}

	/**
	 * Extracts every entry of the zip into outDirName, creating directories for directory entries
	 * and for the parents of nested file entries. It throws IOException when a parent folder
	 * cannot be made.
	 */
	private void unZip(String inFileName,String outDirName)throws IOException{ 
	    File unZipFile = new File(inFileName);
	    File dir = new File(outDirName); 
	    ZipInputStream zip = new ZipInputStream(new FileInputStream(unZipFile));
	    ZipEntry ze;
	    while((ze = zip.getNextEntry())!=null){ 
	        if(ze.isDirectory()){
	            File f = new File(outDirName+"/"+ze.getName());
	            if(!f.isDirectory()) 
	                f.mkdirs();
	        } else { 
	            String path = dir.getAbsolutePath()+File.separator+ze.getName(); 
	            if(ze.getName().indexOf("/") != -1) {
	                File temp = new File(path); 
	                File parent = temp.getParentFile(); 
	                if(!parent.exists() && !parent.mkdirs()){ 
	                    throw new IOException("Unable to create folder "+parent); 
	                } 
	            }
	            FileOutputStream fout = new FileOutputStream(path); 
	                byte[]bytes = new byte[1024];
	            // Copies in 1024-byte chunks until the entry's stream returns -1, which marks the
	            // end of that entry only.
	            for(int c = zip.read(bytes); c != -1; c = zip.read(bytes)) { 
	                fout.write(bytes,0,c); 
	            } 
	            zip.closeEntry(); 
	            fout.close();
	        }
	        
	  }
	}

}
