/*
 * Builds a root-only screen that copies resource packages from the SD card into the system
 * partition. onCreate reads the raw install2system list and adds one table row per entry, holding
 * a label, a spinner of matching SD-card files and an Apply button. Apply asks for confirmation,
 * stores the row's name and button id in fields, and shows the progress dialog, whose creation
 * starts a worker thread. That thread runs doJob, ProcessThread and click, which unzips the chosen
 * file and feeds copy commands to a su shell. The thread then posts 8 or 9 to mCompleteHandler,
 * which closes the dialog on the UI thread.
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
import com.t1.optimizer.util.CommonUtil;
import com.t1.optimizer.util.LogUtil;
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
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class page_resource_changing extends Activity  implements View.OnClickListener,AdapterView.OnItemSelectedListener{
	
	/**
	 * Created in onCreateDialog and dismissed by mCompleteHandler once the worker thread reports
	 * back.
	 */
	ProgressDialog dlgProgress;
	
	Context mCtx;
	int scrollCnt = 0;
	/**
	 * Root level from Truth.findTruth: 0 disables every spinner and button, and only 2 lets click
	 * do any work.
	 */
	int isTruth = 0;
	String SDstate = null;
	
	/**
	 * Keyed by the second CSV field of each line, which is also the text shown in that row's
	 * label.
	 */
	HashMap<String, InstallSystemVO> install2systemMap;
	LogUtil log = new LogUtil();
	/**
	 * Filled by resursiveFileList with absolute paths of extracted files and then read by click;
	 * it lives in a field so the recursion can append to one list.
	 */
	ArrayList<String> arr = new ArrayList<String>();
	
	/**
	 * Set by the confirmation dialog's Yes button and read later by the worker thread, so they
	 * carry the chosen row across threads.
	 */
	String clickedItem = "";
	int clickedBtnId = 0;
	
	static final int PROGRESS_DIALOG = 0;
	
	/**
	 * Created while the activity is being constructed on the main thread, so handleMessage runs
	 * there and may touch the dialog and show toasts.
	 */
	public Handler mCompleteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
      		// Message 9 is sent from doJob after a successful apply and always leads to the reboot
      		// prompt via qReboot; message 8 closes the dialog when the apply did nothing or failed.
      		switch(msg.what)
      		{
          	case 8:
    			dlgProgress.dismiss();
    			// Removing the managed dialog makes the next showDialog call run onCreateDialog
    			// again, which is what starts a new worker thread for the next apply.
    			removeDialog(PROGRESS_DIALOG);
				addToast(getString(R.string.failed));
          		break;
          	case 9:
    			dlgProgress.dismiss();
    			removeDialog(PROGRESS_DIALOG);
    			
				addToast(getString(R.string.processed));
				Truth.qReboot(mCtx, isTruth);
          		break;
         }
		}
	};
	
    /**
     * Reads the whole raw resource as EUC-KR text, one record per line in the form type,name,path.
     * For example, "zip,Foo.zip,/system/app" becomes an entry keyed "Foo.zip". Every line needs at
     * least two fields. A later line with the same name replaces an earlier one.
     */
    public HashMap<String, InstallSystemVO> readInstall2SystemData(Resources res){
		HashMap<String, InstallSystemVO> result = new HashMap<String, InstallSystemVO>();
        StringBuffer sb = new StringBuffer();

        try{
                InputStream is = res.openRawResource(R.raw.install2system);
                byte[] data = new byte[is.available()];

                // Each successful read is decoded and appended until read returns -1.
                while (is.read(data) != -1){
                        String str = new String(data, "EUC-KR");   //set charset
                        str = str.replace("\r\n", "\n");  //normalize line endings
                        sb.append(str);
                }
                is.close();
        }
        catch(Exception e){
                // On a read failure the error is logged and parsing continues with whatever text
                // was gathered.
                Log.d("page8", e.getMessage());
        }

        String[] install2systemList = sb.toString().split("\n");

        for(String temp : install2systemList){
                InstallSystemVO vo = new InstallSystemVO();
                String[] eachInstall2SystemInfo = temp.split(",");

                // Only the types "apk" and "zip" fill the value object; a line with any other type
                // is still stored under its name but with empty fields.
                if(eachInstall2SystemInfo[0].equals("apk")){
                	vo.setType(eachInstall2SystemInfo[0]);
                	vo.setName(eachInstall2SystemInfo[1]);
                    vo.setPath(eachInstall2SystemInfo[2]);
                }
                else if(eachInstall2SystemInfo[0].equals("zip")){
                	vo.setType(eachInstall2SystemInfo[0]);
                	vo.setName(eachInstall2SystemInfo[1]);
                    vo.setPath(eachInstall2SystemInfo[2]);
                }
                result.put(eachInstall2SystemInfo[1], vo);
        }
        return result;
}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_resource_changing);
        
        TableLayout tableLayout = (TableLayout)findViewById(R.id.tblResourceChanging);
        boolean isInstalledBusybox;
        
        isTruth = Truth.findTruth();
		if(isTruth==0)
		{
			addToast(getString(R.string.no_root_permission));
		}
		
		try {
			// Any exception from the check counts as busybox missing.
			if (!CommonUtil.isInstalledBusybox())
			{
				addToast(getString(R.string.no_busybox));
				isInstalledBusybox = false;
			}
			else
			{
				isInstalledBusybox = true;
			}
		} catch (Exception e) {
			isInstalledBusybox = false;
			e.printStackTrace();
		}
		
		// map initialize from resource 
			Resources r = getResources();				
			install2systemMap = readInstall2SystemData(r);
			Set<String> set = install2systemMap.keySet();
			String[] install2systemMapKeys = new String[set.size()];
			set.toArray(install2systemMapKeys); 
			// Sorting case-insensitively fixes the row order, so "a.zip" is listed before "B.zip".
			Arrays.sort(install2systemMapKeys, String.CASE_INSENSITIVE_ORDER); 
			log.w("install2systemMapKeys.size() : " + install2systemMapKeys.length);
			
			int buttonCnt = 0;
        for(String temp : install2systemMapKeys){
			
			InstallSystemVO vo = install2systemMap.get(temp);
	
			String fileName = vo.getName(); 
			String fullPath = vo.getPath();
			String type = vo.getType();
			
			log.w("fileName : " + fileName);
			log.w("fullPath : " + fullPath);
			log.w("type : " + type);
			log.w("isInstalledBusybox : " + isInstalledBusybox);
			
			// Zip rows are left out without busybox because click relies on busybox cp and mv.
			if(type.equals("zip") && !isInstalledBusybox) continue;
			
			TableRow tr1 = new TableRow(this);
			tr1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView textview = new TextView(this);
			// Each row takes three consecutive ids: label, spinner, button. The first row gets 1,
			// 2 and 3, the second 4, 5 and 6. click and onClick rely on this to find the label at
			// button id minus 2 and the spinner at minus 1.
			buttonCnt++; textview.setId(buttonCnt); 
			textview.setText(fileName);
			// The tag holds the path field from the list.
			textview.setTag( fullPath );
			textview.setTextSize(12);
			textview.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics()));
			textview.setTextColor(Color.BLACK);
			tr1.addView(textview);
			
			Spinner spinner = new Spinner(this);
			buttonCnt++; spinner.setId(buttonCnt); 
			spinner.setOnItemSelectedListener(this);
			spinner.setTag(fileName);
			tr1.addView(spinner);
			
			Button btApply = new Button(this);
			buttonCnt++; btApply.setId(buttonCnt);
			btApply.setText(getString(R.string.apply));
			btApply.setOnClickListener(this);
			// This tag becomes clickedItem and is matched against entry names in ProcessThread.
			btApply.setTag(fileName);
			tr1.addView(btApply);
			
			if(isTruth!=0){
				spinner.setEnabled(true);
				btApply.setEnabled(true);
			}else{
				spinner.setEnabled(false);
				btApply.setEnabled(false);
			}
				
			// A one-pixel dark grey divider is added under each row.
			View view = new View(this);
			view.setBackgroundColor(Color.DKGRAY);
			        		
			tableLayout.addView(tr1, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));			
			tableLayout.addView(view, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1)); 
			
			listFileExistCheck(type,fileName,spinner,btApply);
		}		

        // Kept for mCompleteHandler, which passes it to Truth.qReboot.
        mCtx = this;
        
        isTruth = Truth.findTruth();
		if(isTruth==0)
		{
			addToast(getString(R.string.no_root_permission));
		}
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}

	/**
	 * Runs on the worker thread. Returns true only for a zip entry with root level 2, once the su
	 * shell has been fed its commands and has exited. Success here means only that the shell
	 * process ended; command exit codes are not read.
	 */
	private boolean click(View v) 
	{
		boolean isCompleted = false;
		
		int btnId = v.getId();
		TextView tv = (TextView)findViewById(btnId-2);
		Spinner sp = (Spinner)findViewById(btnId-1);
		
		// The source is the file picked in the row's spinner, inside the SD-card install2system
		// folder.
		String srcFile = "/sdcard/T1Mizer/install2system/"+sp.getSelectedItem();
		String dstFile = tv.getTag().toString();
		
		InstallSystemVO vo = install2systemMap.get(tv.getText().toString());
		String type = vo.getType();
		
		if(isTruth==2 && type.equals("zip")){
			String tmpDirName = "/sdcard/T1Mizer/install2system/temp";
			String systemTmpDirName = "/system/T1Mizer";
			ArrayList<String> cmdList = new ArrayList<String>();
			
			try {
				// Extracts into a temp folder beside the source files; a rejected entry path
				// throws IOException, which ends in a false result.
				unZip(srcFile, tmpDirName);
				
				File f = new File(tmpDirName);
				// Collects every extracted file path into arr, emptied first so that only this
				// apply's files are copied.
				arr.clear();
				resursiveFileList(f);
				
        		Process p = Runtime.getRuntime().exec("su");
        		DataOutputStream os = new DataOutputStream(p.getOutputStream());
        		
        		// Remounts /system read-write on a fixed block device so that the staging folder
        		// can be created.
        		cmdList.add("mount -o rw,remount /dev/block/mmcblk2p10 /system");
        		cmdList.add("rm -r "+systemTmpDirName+"/"); 
				cmdList.add("mkdir "+systemTmpDirName); 
				
				
				String packageType = "";
				
				// copy only entries that look like files (path contains a dot)
				for(int i=0; i<arr.size(); i++)
				{
					String item = arr.get(i);
			    	
					if(item.indexOf(".")!=-1){
						// Strips the temp prefix to get the archive-relative path. For example,
						// ".../temp/app/Foo.apk" gives "/app/Foo.apk", which splits into "", "app"
						// and "Foo.apk". Foo.apk is staged under its base name and packageType
						// becomes "app". A top-level file leaves packageType empty.
						dstFile = item.replace(tmpDirName, "");
						String[] dstFileName = dstFile.split("/");
										
						cmdList.add("busybox cp " + shellQuote(item) + " " + shellQuote(systemTmpDirName + "/" + dstFileName[ dstFileName.length-1 ]));
						cmdList.add("chmod 644" + " " + shellQuote(systemTmpDirName + "/" + dstFileName[ dstFileName.length-1 ]));
						cmdList.add("chown root.root" + " " + shellQuote(systemTmpDirName + "/" + dstFileName[ dstFileName.length-1 ]));
						
						// packageType comes from the last qualifying file, so every staged file
						// moves into that one folder under /system.
						packageType = dstFileName[ dstFileName.length-2 ];
					}
				}
				
				// The glob is left unquoted so the root shell expands it to every staged file.
				cmdList.add("busybox mv -f " + systemTmpDirName + "/*" + " " + shellQuote("/system/" + packageType + "/")); 
				cmdList.add("rm -r "+systemTmpDirName+"/"); 
				
				
        		for (Iterator<String> iter = cmdList.iterator(); iter.hasNext(); )
        		{
        			String temp = iter.next();
        			// One command per line, flushed each time, so the su shell runs them in list
        			// order.
        			os.writeBytes(temp + "\n");
        			System.out.println(temp);
        			log.w(temp);
        			os.flush();
        		}
        		
        		// exit ends the shell so that waitFor can return.
        		os.writeBytes("exit\n");  
        		os.flush();
                os.close();
                
                try {
					p.waitFor();
					
					// The extracted temp folder is deleted only after the shell has finished with
					// its files.
					deleteDirectory(f);
					
					isCompleted = true;
					
				}
                catch (InterruptedException e) {
					e.printStackTrace();
				}
				
                
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			if(isCompleted)
				return true;
		}
		return false;
	}

	// wraps a value in single quotes so the root shell treats it as one literal argument
	private static String shellQuote(String s){
		// For example, a'b becomes 'a'\''b': the inner quote closes the literal, adds an escaped
		// quote and reopens it.
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Walks the tree depth-first and adds only regular files, never directories, to arr.
	 */
	private void resursiveFileList(File f){
		if(f.isDirectory()){
			for(File t : f.listFiles())
			{
				resursiveFileList(t);
			}
		}else{
			arr.add(f.getAbsolutePath());
		}
	}
	
    /**
     * Deletes the contents bottom-up first, because File.delete cannot remove a non-empty
     * directory. Returns the result of deleting path itself, which is false if it never existed.
     */
    public boolean deleteDirectory(File path) {
          if(path.exists()) {  
                  File[] files = path.listFiles();  
                  for(int i=0; i<files.length; i++) {  
                          if(files[i].isDirectory()) {  
                                  deleteDirectory(files[i]);  
                          } else {  
                                  files[i].delete();  
                          }  
                  }  
          }  
          return(path.delete());  
  }  
	
	@Override
	public void onClick(View v){
		
		String str = "";
		int btnId = v.getId();

		TextView tv = (TextView)findViewById(btnId-2);
		Spinner sp = (Spinner)findViewById(btnId-1);
		
		// The confirmation text shows the row label and the spinner's selected file name.
		str += tv.getText().toString() + " :\n-> " + "/sdcard/T1Mizer/" + ((TextView) sp.getSelectedView()).getText() + "\n" + getString(R.string.change_with_file) + "\n\n" + str;
		
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(str).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				
				// The id and tag are captured only on Yes, so No leaves the previous choice
				// untouched and starts no work.
				clickedItem = (String) v.getTag();
				clickedBtnId = v.getId();
				showDialog(PROGRESS_DIALOG);
			}
		}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(getString(R.string.isConfirm));
		alert.show();
        
	}
	
	@Override
	public Dialog onCreateDialog(int id) 
	{
		switch (id) 
		{
		case PROGRESS_DIALOG: 
			dlgProgress = new ProgressDialog(page_resource_changing.this);
			dlgProgress.setMessage(getString(R.string.processing));
			dlgProgress.setIndeterminate(true);
			dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dlgProgress.setCancelable(false);
			Thread jobThread = new Thread() 
			{
				public void run() 
				{
					doJob(PROGRESS_DIALOG);
				}
			};
			// The job starts as soon as the dialog is built, so doJob may finish before the dialog
			// is on screen.
			jobThread.start();
			return dlgProgress;
		}
		return super.onCreateDialog(id);
	}
	
	private void doJob(int mode)
    {
    	// Runs on the worker thread started in onCreateDialog; only the entry whose name matches
    	// clickedItem does any work, and a success posts message 9, anything else message 8, so
    	// the dialog is dismissed on the UI thread.
    	boolean isDone = false;
    	// Every entry is checked against clickedItem, so the label set in onCreate must match the
    	// map key for the chosen row to run.
    	for (InstallSystemVO vo : install2systemMap.values()) 
		{
    		if (ProcessThread(vo))
    		{
    			mCompleteHandler.sendEmptyMessage(9);
    			isDone = true;
    		}
 		}
    	if (!isDone)
    		mCompleteHandler.sendEmptyMessage(8);
    }
	
	private boolean ProcessThread(InstallSystemVO vo)
	{
		boolean result = false;

		// Work runs only when findTruth returned 2; any other value leaves result false.
		if(isTruth==2 && vo.getName().equals(clickedItem))
		{
			// click receives the Apply button and finds its row's label and spinner by id offset.
			result = click( findViewById(clickedBtnId) );
		}
		
		return result;
	}

	private void addToast(String str)
    {
       	Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }
	
	/**
	 * Runs only when external storage is mounted, and creates the install2system folder if it is
	 * missing.
	 */
	private void listFileExistCheck(String type, String sourceName, Spinner spinner,Button button){
		SDstate = Environment.getExternalStorageState();

		if (SDstate.equals(Environment.MEDIA_MOUNTED)){
			
			File fDir = new File("/sdcard/T1Mizer/install2system");
			fDir.mkdirs();
			
			String path = "/sdcard/T1Mizer/install2system/";
			File dir = new File(path);
			ArrayList<String> apkAL = new ArrayList<String>();
			int apkCnt = 0;
						
			  if (dir.listFiles().length>0){
				  File[] fileList = dir.listFiles();
				  for(int i=0;i<fileList.length;i++){
					  // matching condition name
					  String eachFileName = fileList[i].getName();
					  // A file matches when it starts with the entry name minus its ".type" suffix
					  // and ends with the type. For "Foo.zip" of type zip, "Foo_v2.zip" is listed
					  // but "Bar.zip" is not.
					  String sourceNameWithoutExt = sourceName.replace("."+type, "");
					  if(eachFileName.startsWith(sourceNameWithoutExt)){
						  if(isExt(fileList[i].getName(),type)){
								  apkAL.add(fileList[i].getName());  //condition matched -> add to list
								  apkCnt++;
						  }
					  }
				  }			  
				 
			  }			  
			  ArrayAdapter<String> apkAA = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, apkAL);
			  apkAA.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			  spinner.setAdapter(apkAA);
			  
			  // Disabling here overrides the enabling in onCreate when no file matched or root is
			  // absent.
			  if(apkCnt==0 || isTruth==0){
				  spinner.setEnabled(false);
				  button.setEnabled(false);
			  }			  
		}
	}
	
	public boolean isExt(String name, String ext){     
	    // The suffix is compared without a dot, so "Foozip" also counts as zip.
	    return name.endsWith(ext);   
	}

	/**
	 * Selection events are ignored; click and onClick read the spinner's current item directly.
	 */
	@Override
	public void onItemSelected(AdapterView<?> av, View v, int pos, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
    /**
     * Free bytes on the data partition are block size times available blocks, so 4096 × 1000 gives
     * 4,096,000. Returns -1 if the path is null.
     */
    public static long getInternalMemoryAvailableSize(){  
	   	 long availableSize = -1L;
	   	 File internalMemPath = Environment.getDataDirectory();
	   	 if(internalMemPath!=null){
	   		 StatFs fs = new StatFs(internalMemPath.getPath());
	   		 long blockSize = fs.getBlockSize();
	   		 long availableBlockSize = fs.getAvailableBlocks();
	   		 availableSize = blockSize * availableBlockSize;
	   	 }
	   	 return availableSize;
    }  

	/**
	 * Total size of the data partition, computed as block size times block count, or -1 if the
	 * path is null.
	 */
	public static long getInternalMemorySize(){
   	 long size = -1L;
   	 File internalMemPath = Environment.getDataDirectory();
   	 if(internalMemPath!=null)
   	 {
   		 StatFs fs = new StatFs(internalMemPath.getPath());
   		 long bkSize = fs.getBlockSize();
   		 long bkCount = fs.getBlockCount();
   		 size = bkSize*bkCount;
   	 }
   	 return size;
    }
         
    public static boolean canUseExternalMemory(){
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
    }  
   	
    public static File getExternalMemoryMoutedPath(){
    	return canUseExternalMemory() ? Environment.getExternalStorageDirectory() : null;
    }
	
	
	/**
	 * Returns -1 unless external storage is mounted, otherwise free bytes as block size times
	 * available blocks.
	 */
	public static long getExteranlMemoryAvailableSize(){
   	 long size = -1L;
   	 if(canUseExternalMemory()){
   		 File exmemPath = getExternalMemoryMoutedPath();
   		 if(exmemPath!=null){
   			 StatFs fs = new StatFs(exmemPath.getPath());
   			 long bkSize = fs.getBlockSize();
   			 long avaBlocks = fs.getAvailableBlocks();
   			 size = bkSize*avaBlocks;
   		 } 		 
   	 }   	 
   	 return size;		
	}
	
	/**
	 * Same as the free-space method, but multiplies by the total block count instead.
	 */
	public static long getExteranlMemorySize(){
	   	 long size = -1L;
	   	 if(canUseExternalMemory()){
	   		 File exmemPath = getExternalMemoryMoutedPath();
	   		 if(exmemPath!=null){
	   			 StatFs fs = new StatFs(exmemPath.getPath());
	   			 long bkSize = fs.getBlockSize();
	   			 long bkCount = fs.getBlockCount();
	   			 size = bkSize*bkCount;
	   		 }
	   		 
	   		 
	   	 }
	   	 
	   	 return size;		
		}
	
	/**
	 * File.length gives 0 for a missing file, so 0 can mean either empty or absent.
	 */
	public static long getFileSize(String fName){
			File fFile = new File(fName);    
	 	    long length = fFile.length();     
	 	    
			return length;
		}
	

	
	// unzip
	
	private void unZip(String inFileName ,String outDirName) throws IOException{

	    File unZipFile = new File(inFileName);
	    File dir = new File(outDirName);
	    
	    ZipInputStream zip = new ZipInputStream(new FileInputStream(unZipFile));
	   
	    int c;
	    byte[] bytes = new byte[1024];
	
	    for ( ; ; )
	    {
	    	ZipEntry ze = zip.getNextEntry();
	    	if (ze == null)
	    	    break;
	
	    	// The path is checked before anything is written, so a rejected entry stops the whole
	    	// extraction.
	    	checkEntryPath(dir, ze.getName());
	
	    	if (ze.isDirectory()) {
	    		File f = new File(outDirName + "/" + ze.getName());
	    	    if(!f.isDirectory())
	    	    	f.mkdirs();
	    	 } else{

	    		 String path = dir.getAbsolutePath() + File.separator + ze.getName();
	
	    		 if(ze.getName().indexOf("/")!=-1){
		    		 File parent = new File(path).getParentFile();
				     if (!parent.exists() && !parent.mkdirs()) {
				    	 throw new IOException("Unable to create folder " + parent);
				     }
	    		 }
		
				 FileOutputStream fout = new FileOutputStream(path);
			
				 c = zip.read(bytes);
			
					while (c != -1) {
			
						fout.write(bytes,0,c);
						c = zip.read(bytes);
					}
			
				    zip.closeEntry();
				    fout.close();
	    	}
	    }
	    zip.close();
	}

	// makes sure an archive entry resolves to a location inside the output folder
	private static void checkEntryPath(File dir, String entryName) throws IOException{
		String base = dir.getCanonicalPath();
		String target = new File(dir, entryName).getCanonicalPath();
		if (!target.equals(base) && !target.startsWith(base + File.separator)) {
			throw new IOException("Entry is outside of the target folder: " + entryName);
		}
	}
}
