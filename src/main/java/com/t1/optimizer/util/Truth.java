/*
 * Provides a root check based on the su binary, busy-wait delays, a reboot confirmation dialog and
 * small file checks. qReboot reboots only when its isTruth argument is 2, the value findTruth
 * returns when su is present.
 */
package com.t1.optimizer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Button;
import android.widget.TextView;

import com.t1.optimizer.R;

import java.io.DataOutputStream;
import java.io.File;

public class Truth {
	int isTruth = 0;
	
	String pkgName;

	TextView tvTruth;
	TextView tvTruthResult;
	private Handler mHandler;
	Button truthIsOverThere, truthIsOverThere_froyo;	
	String threadMsg = "...";
	String btMsg = "...";
	boolean  key = false;
	// 2 if a readable, non-empty /system/bin/su exists, otherwise 0
	public static int  findTruth(){
		 int isTruth = 0;
		 File fTruth = new File("/system/bin/su");
		 if (fTruth.canRead()){
			 if(fTruth.length() != 0)
				 isTruth = 2;
		 }
		 return isTruth;
	}
	/**
	 * Spins the CPU until t milliseconds have passed instead of sleeping, so on the UI thread it
	 * blocks for that long; t of 0 or less returns after one clock read.
	 */
	public static void delay(long t){
		long saveTime = System.currentTimeMillis();
		long currTime = 0;
		while((currTime-saveTime)<t){
		    currTime = System.currentTimeMillis();
		}
	}
	/**
	 * Same busy wait with a fixed 500 ms.
	 */
	public static void delay(){
		long t = 500;
		long saveTime = System.currentTimeMillis();
		long currTime = 0;
		while((currTime-saveTime)<t){
		    currTime = System.currentTimeMillis();
		}
	}
	/**
	 * Shows a non-cancelable yes/no dialog; yes reboots through su only when isTruth is 2, with
	 * errors swallowed, while no just closes it.
	 */
	public static void qReboot(Context context, final int isTruth){
		 AlertDialog.Builder alt_bld = new AlertDialog.Builder(context);
		 alt_bld.setMessage(context.getString(R.string.qRebootMsg1))
		     .setCancelable(false)
		        .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {	           
		        	
		        	if (isTruth == 2){
			    		try {
			    			Process p = Runtime.getRuntime().exec("su");
							DataOutputStream os = new DataOutputStream(p.getOutputStream());
								os.writeBytes("reboot\n");	
								os.writeBytes("exit\n");
								os.flush();
								os.close();
							p.waitFor();
						} catch (Exception e) {
						}
		        	}
		        }
		            })
		        .setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		             }
		        });
		        AlertDialog alert = alt_bld.create();
		        // Title for AlertDialog
		        alert.setTitle(context.getString(R.string.qRebootMsg2));
		        alert.show();
		 }
	// true if same,
	public static boolean isEqualSize(String aName, String bName){
		File fA = new File(aName);
		File fB = new File(bName);
		if(fA != null && fB != null){
			if(fA.canRead() && fB.canRead())
				if(fA.length() == fB.length())
					return true;
		}
		return false;	
	}
	// size if readable and non-empty, otherwise 0
	public static long isExistFile(String name){
		File fName = new File(name);
		if(fName != null){
			if(fName.canRead())
				if(fName.length() != 0)
					return fName.length();
		}
		return 0;	
	}
	
	/**
	 * True only for a readable directory; a readable plain file gives false.
	 */
	public static boolean isExistDir(String name){
		File fName = new File(name);
		if(fName != null){
			if(fName.canRead())
				if(fName.isDirectory())
					return true;
		}
		return false;	
	}
}
