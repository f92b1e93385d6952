/*
 * Static helpers for a rooted Android device: file and folder sizes, busybox and storage checks,
 * reading raw text resources, and root file actions. Each root action starts su, writes shell
 * commands ending in exit to its stdin, then waits, with paths passed through shellQuote.
 * installFileFromResource checks Truth.findTruth before using su, and getSelectedPathSize uses
 * isSymlink and a ShellCommand su runner.
 */
package com.t1.optimizer.util;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class CommonUtil{
	
	static LogUtil log = new LogUtil(); 

	/**
	 * Reads the static int field resName of class c by reflection; for a static field the object
	 * given to getInt is ignored. Any failure, such as a missing name, prints the trace and
	 * returns -1.
	 */
	public static int getResId(String resName, Context ctx, Class<?> c) {
		try {
			Field idField = c.getDeclaredField(resName);
			return idField.getInt(idField);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	// need truth
	public static void reboot() {
		try {
			// exit lets the su shell end so waitFor returns.
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("reboot\n");
			os.writeBytes("exit\n");

			os.flush();
			os.close();
			try {
				p.waitFor();
				if (p.exitValue() == 255) {
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {		
		}
	}

	/**
	 * Readability, not mere existence, of either path decides the result.
	 */
	public static boolean isInstalledBusybox() throws Exception{
		String bin_busybox = "/system/bin/busybox";
		String xbin_busybox = "/system/xbin/busybox";
		
		File fBin = new File(bin_busybox);
		File fXbin = new File(xbin_busybox);

		return (fBin.canRead() || fXbin.canRead()) ? true: false;	
	}
	
	public static boolean canUseExternalMemory(){
		return android.os.Environment.getExternalStorageState().equals("mounted")? true: false;  
	}
	
	
	/**
	 * A missing file also gives 0.
	 */
	public static long getFileSize(String fName){
		File fFile = new File(fName);
		return fFile.length(); 
	}
	
	/**
	 * Decodes the raw resource as EUC-KR, splits on newlines and adds the newline back to each
	 * line; with commentYn false, lines starting with # are dropped, so a\n#b\n gives just a\n.
	 * Bytes read before an I/O error are still used.
	 */
	public static ArrayList<String> textResources2List(Context ctx, int textResId, boolean commentYn){
		Resources res = ctx.getResources();
		
		InputStream is = res.openRawResource(textResId);
		ByteArrayOutputStream byteReader = new ByteArrayOutputStream();

		try {
			int readedChar = is.read();
			while (readedChar != -1) {
				byteReader.write(readedChar);
				readedChar = is.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		ArrayList<String> returnList = new ArrayList<String>();
		try {
			String[] stringArray = byteReader.toString("euc-kr").split("\n");
			for (String s : stringArray) {
				if (commentYn){
					returnList.add(s + "\n");
				}else{
					if (!s.startsWith("#")) {
						returnList.add(s + "\n");
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return returnList;
	}
	
	
	// need truth
	public static boolean installFileFromResource(Context ctx, String fileName, String systemPath, int rawId){
		Resources res = ctx.getResources();
		InputStream is = res.openRawResource(rawId);
		ByteArrayOutputStream byteReader = new ByteArrayOutputStream();

		try {
			int readedChar = is.read();
			while (readedChar != -1) {
				byteReader.write(readedChar);
				readedChar = is.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// write the resource to a temp file in the app's cache dir
		if (android.os.Environment.getExternalStorageState().equals("mounted")) {
			File fDir = new File("/mnt/sdcard/T1Mizer");
			fDir.mkdir();
			
			File fFile = new File(ctx.getCacheDir(), fileName);
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(fFile);
				fos.write(byteReader.toByteArray());
				fos.close();
			} catch (Exception e) {
				return false;
			}
			// copy the temp file into systemPath as root
			if (Truth.findTruth() == 2) {
				try {
					Process p = Runtime.getRuntime().exec("su");
					DataOutputStream os = new DataOutputStream(p
							.getOutputStream());
					os.writeBytes("mkdir " + shellQuote(systemPath) + "\n");
					os.writeBytes("cat " + shellQuote(fFile.getAbsolutePath()) +  " > " + shellQuote(systemPath + "/" + fileName) + "\n");
					os.writeBytes("chmod 755 " + shellQuote(systemPath + "/" + fileName)
							+ "\n");

					os.writeBytes("exit\n");

					os.flush();
					os.close();
					try {
						p.waitFor();
						if (p.exitValue() == 255) {
						} else {
							return true;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					return false;
				}
			}
		}
		return false;
	} 
	
	// need truth
	public static boolean deleteFile(Context ctx, String fullPath){
		try {
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			os.writeBytes("chmod 777 "+shellQuote(fullPath)+"\n");
			os.writeBytes("rm "+shellQuote(fullPath)+"\n");
			os.writeBytes("exit\n");

			os.flush();
			os.close();
			try {
				p.waitFor();
				if (p.exitValue() == 255) {
				} else {
					return true;
				}
			} catch (InterruptedException e) {
			}
		} catch (IOException e) {
				return false;
		}
		return false;
	}
	public static void addToast(Context ctx, String str){
		Toast.makeText(ctx,str, Toast.LENGTH_LONG).show();
	}
	// a file is a symlink if its canonical path differs from its path in the canonical parent dir
	public static boolean isSymlink(File file) throws IOException {
		if (file == null) {
			throw new NullPointerException("File must not be null");
		}
        // A path with no parent is compared as is.
        File fileInCanonicalDir = null;
        if (file.getParent() == null) {
            fileInCanonicalDir = file;
        } else { 
            File canonicalDir = file.getParentFile().getCanonicalFile();
            fileInCanonicalDir = new File(canonicalDir, file.getName());
        }
 
        if (fileInCanonicalDir.getCanonicalFile().equals(fileInCanonicalDir.getAbsoluteFile())) {
            return false;
        } else {
            return true;
        }
    }
	public static long getFolderSize(File f) {
		long foldersize = 0;
		// listFiles gives null for a plain file or unreadable folder, which then counts as 0.
		File[] filelist = f.listFiles();
		// 파일 리스트가 있으면
		if (filelist != null) {
			// 파일 리스트를 돌면서..
			for (int q = 0; q < filelist.length; q++) {
				if (filelist[q].isDirectory()) {
					// 리스트가 디렉토리일 경우 재귀 호출한다.
					foldersize += getFolderSize(filelist[q]);
				} else {
					// 디렉토리가 아닌경우 용량을 더한다.
					foldersize += filelist[q].length();
				}
			}
		}
		return foldersize; // 결과를 반환한다.
	}
	
	/**
	 * Returns the size in bytes of the /data/data entry named pathName, or 0 if there is none, it
	 * is a symlink or du fails.
	 */
	public static long getSelectedPathSize(String pathName) throws Exception{
		File f = new File("/data/data");
		File[] files = f.listFiles();
    	long result = 0;
    	// listFiles() returns null when /data/data cannot be listed; nothing is measured then.
    	if (files == null) {
    		return result;
    	}
    	for(File temp: files){
    		if (temp ==  null){
    			continue;
    		}
    		if(isSymlink(temp)){
    			continue;
    		}
    		// Readable entries are skipped, so only those this process cannot read reach the root
    		// du call.
    		if (temp.canRead()){
    			continue;
    		}
    		// found
    		if(temp.getName().equals(pathName)){
    			// busybox du measures the tree as root, in 1 KB blocks, and leaves its modes as they are.
    			ShellCommand.CommandResult r = new ShellCommand().su.runWaitFor("busybox du -s -k " + shellQuote(temp.getAbsolutePath()));
    			if (r.success()) {
    				// du -s -k prints kilobytes, a tab, then the path; 12 kilobytes gives 12 *
    				// 1024 = 12288 bytes.
    				result = Long.valueOf(r.stdout.split("\t")[0].trim()) * 1024;
    			}
    			break;
    		}
    	}
    	return result;
	}
	
	/**
	 * Recursive through busybox as root; failures to start or write to su reach the caller.
	 */
	public static void chmod(String pathName, String permission) throws Exception{
		Process p = Runtime.getRuntime().exec("su");
		DataOutputStream os = new DataOutputStream(p
				.getOutputStream());
		os.writeBytes("busybox chmod -R "+shellQuote(permission)+" " + shellQuote(pathName) + "\n");
		os.writeBytes("exit\n");

		os.flush();
		os.close();
		p.waitFor();
	}

	/**
	 * Wraps s in single quotes and turns each inner quote into '\'' so it's becomes 'it'\''s', one
	 * shell word.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}
}
