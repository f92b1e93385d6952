package com.t1.optimizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.t1.optimizer.page.page_font;
import com.t1.optimizer.util.CommonUtil;
import com.t1.optimizer.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class StartupIntentReceiver extends BroadcastReceiver{
	final String PGDN = "/data/local/bin/pgdn";
	LogUtil log = new LogUtil();
	
    @Override
    public void onReceive(Context context, Intent intent) {
		// Only the pgdn launch depends on the boot action; the font thread below starts for every
		// broadcast this receiver gets.
		if(intent.getAction().equals(android.content.Intent.ACTION_BOOT_COMPLETED)){
			if(isPgdnInstalled()){
				try {
					
					Process p = Runtime.getRuntime().exec("su");
					DataOutputStream os = new DataOutputStream(p.getOutputStream());
		            // The root shell is not waited for, so pgdn keeps running after onReceive
		            // returns.
		            os.writeBytes(PGDN + "\n");
					os.writeBytes("exit\n");
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The wait and the font script run on a thread of their own, so that the boot broadcast is
		// not held up for as long as the external storage takes to mount.
		new Thread() {
			public void run() {
				// Wait up to 15 seconds for the external storage to be mounted
				String SDstate = Environment.getExternalStorageState();
				int count = 15;
				while( !SDstate.equals(Environment.MEDIA_MOUNTED)){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						break;
					}
					SDstate = Environment.getExternalStorageState();
					count--;
					// Fifteen one-second sleeps cap the wait at about 15 seconds, and an interrupt
					// ends it at once.
					if(count <=0){
						break;
					}
				}

				// If the storage is still not mounted, the font script is skipped without any log.
				if( SDstate.equals(Environment.MEDIA_MOUNTED) ){
				    try{
				        // Run the font script as root: only the bind mount that the Font Changer
				        // writes there is run, any other line is skipped
				        File path = new File("/mnt/sdcard/T1mizer/font.ini");
				        FileInputStream fstream = new FileInputStream(path);
				        
				        BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

						Process p = Runtime.getRuntime().exec("su");
						DataOutputStream os = new DataOutputStream(p.getOutputStream());
						
				        String strLine = null;
				        while ((strLine = br.readLine()) != null)   {
				        	// The match is made on the trimmed line, but the shell receives the
				        	// untrimmed line.
				        	if (strLine.trim().equals(page_font.FONT_INI))
				        		os.writeBytes(strLine + "\n");
				          // Print the content on the console
				          System.out.println (strLine);
				        }
						os.writeBytes("exit\n");
						os.flush();
						os.close();
						// This holds the thread until the root shell has run the matched lines and
						// exited.
						p.waitFor();
						// Close the input stream
				        fstream.close();
				    } catch (FileNotFoundException e) {
				    }catch (IOException e) {
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
    } 
    
	private boolean isPgdnInstalled(){

		long pgdnSize = CommonUtil.getFileSize(PGDN);
		log.w("pgdnSize : " + pgdnSize);
		// A size of zero counts as not installed, so an empty pgdn file is never run.
		if(pgdnSize != 0)
			return true;
		else
			return false;
	}
}
