/*
 * An activity that shows the about text and turns some hardware key presses into synthetic touch
 * events, which it dispatches to itself. onCreate fills the text view, with a fallback string if
 * the main one fails. It shows a toast when Truth.findTruth returns 0, and creates a working
 * folder on external storage. onKeyDown and fairworld build down, move and up MotionEvents with
 * fixed coordinates and pass them to dispatchTouchEvent, so a key acts like a tap or a horizontal
 * drag on the screen.
 */
package com.t1.optimizer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.t1.optimizer.util.LogUtil;
import com.t1.optimizer.util.Truth;

import java.io.File;

public class About extends Activity implements View.OnClickListener {

	TextView tvAbout, tvLink;
	Button buttonIcon;
	
	LogUtil log = new LogUtil();
	boolean isRoot = false;
	/**
	 * Holds the value returned by Truth.findTruth in onCreate; zero triggers the aboutMsg2 toast.
	 */
	int isTruth = 0;
	
	/**
	 * Delegates straight to the base class, so key events reach onKeyDown through the normal
	 * Activity path.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	// Turns scan codes 105/106 into a simulated horizontal swipe
	private boolean fairworld(KeyEvent event) {
		int score = event.getScanCode();

		Log.w("FAIRWORLD", "scanCode : " + score);

		Log.w("FAIRWORLD", "THIS IS dispatchKeyEvent()");


		// Only the first ACTION_DOWN of a press counts (repeat count 0), so holding the key does
		// not replay the gesture; 105 drags from x=0 to x=200 along y=100 and returns true to mark
		// the key consumed.
		if (score==105 && 
				event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {

				// The three events carry times 100 ms apart (start, start+100, start+200) but are
				// dispatched one after another at once, so the spacing exists only in the event
				// fields.
				long start = SystemClock.uptimeMillis();
				long current = SystemClock.uptimeMillis();

				MotionEvent down_event = 
						MotionEvent.obtain(start, current, 
								MotionEvent.ACTION_DOWN, 0, 100, 0);

				MotionEvent move_event = 
						MotionEvent.obtain(start+100, current+100, 
								MotionEvent.ACTION_MOVE, 200, 100, 0);

				MotionEvent up_event =
						MotionEvent.obtain(start+200, current+200,
								MotionEvent.ACTION_UP, 200, 100, 0);

				dispatchTouchEvent(down_event);
				dispatchTouchEvent(move_event);
				dispatchTouchEvent(up_event);
				
				return true;

		} else if (score==106 && event.getAction() == KeyEvent.ACTION_DOWN && 
				event.getRepeatCount() == 0) {
			// Scan code 106 runs the same gesture mirrored, from x=200 back to x=0.
			long start = SystemClock.uptimeMillis();
			long current = SystemClock.uptimeMillis();
			
			MotionEvent down_event = 
					MotionEvent.obtain(start, current, 
							MotionEvent.ACTION_DOWN, 200, 100, 0);
			
			MotionEvent move_event = 
					MotionEvent.obtain(start+100, current+100, 
							MotionEvent.ACTION_MOVE, 0, 100, 0);
			
			MotionEvent up_event =
					MotionEvent.obtain(start+200, current+200,
							MotionEvent.ACTION_UP, 0, 100, 0);
			
			dispatchTouchEvent(down_event);
			dispatchTouchEvent(move_event);
			dispatchTouchEvent(up_event);
			
			return true;
		}
		
		// Any other scan code, a key-up or a repeat returns false, leaving the key unhandled.
		return false;
	}

	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// score stays 0 unless the key code is DPAD_RIGHT, so the scan-code 106 branch below can
		// only fire for that key.
		int score = 0;
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
			score = event.getScanCode();
		

		Log.w("FAIRWORLD", "scanCode : " + score);

		Log.w("FAIRWORLD", "THIS IS onKeyDown()");
		Log.w("FAIRWORLD", "keyCode : " + keyCode);


		// This gesture goes down at x=0, moves to x=200 and lifts at x=0 again, all at y=100.
		if (score==106) {
			
			long start = SystemClock.uptimeMillis();
			long current = SystemClock.uptimeMillis();
			
			MotionEvent down_event = 
					MotionEvent.obtain(start, current, 
							MotionEvent.ACTION_DOWN, 0, 100, 0);
			
			MotionEvent move_event = 
					MotionEvent.obtain(start+100, current+100, 
							MotionEvent.ACTION_MOVE, 200, 100, 0);
			
			MotionEvent up_event =
					MotionEvent.obtain(start+200, current+200,
							MotionEvent.ACTION_UP, 0, 100, 0);
			
			dispatchTouchEvent(down_event);
			dispatchTouchEvent(move_event);
			dispatchTouchEvent(up_event);

		}

		// Raw key codes 115 and 114 become instant taps, down and up with identical times, at
		// x=100 and x=400 respectively on y=100.
		if (keyCode == 115) {
				
				long start = SystemClock.uptimeMillis();
				long current = SystemClock.uptimeMillis();

				MotionEvent down_event = 
						MotionEvent.obtain(start, current, 
								MotionEvent.ACTION_DOWN, 100, 100, 0);
				
				MotionEvent up_event =
						MotionEvent.obtain(start, current,
								MotionEvent.ACTION_UP, 100, 100, 0);
				

				dispatchTouchEvent(down_event);
				dispatchTouchEvent(up_event);
				
		} else if (keyCode == 114) {
			
			long start = SystemClock.uptimeMillis();
			long current = SystemClock.uptimeMillis();
			
			MotionEvent down_event = 
					MotionEvent.obtain(start, current, 
							MotionEvent.ACTION_DOWN, 400, 100, 0);
			
			MotionEvent up_event =
					MotionEvent.obtain(start, current,
							MotionEvent.ACTION_UP, 400, 100, 0);
			
			
			dispatchTouchEvent(down_event);
			dispatchTouchEvent(up_event);
		}

		// The base handler still runs after any synthetic touches, so these keys are not reported
		// as consumed here.
		return super.onKeyDown(keyCode, event);
	}

	public boolean onTouchEvent(MotionEvent event) {
		
		Log.w("FAIRWORLD", "onTouchEvent()...");
		
		return super.onTouchEvent(event);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);

		tvAbout = (TextView)findViewById(R.id.tvabout);
		
		// If about_text cannot be fetched or set, the catch shows aboutMsg1 instead.
		try{
			tvAbout.setText(getString(R.string.about_text));	
		}catch (Exception e) {
			e.printStackTrace();
			tvAbout.setText(getString(R.string.aboutMsg1));
		}
		
		isTruth = Truth.findTruth();
		
		if (isTruth==0) {
			// The savedInstanceState check limits the toast to the first creation, not re-creation
			// after a configuration change.
			if (savedInstanceState == null) {
				addMsg(getString(R.string.aboutMsg2));
			}
		}
		
		// The T1mizer folder is created only while external storage is mounted and the path is not
		// already a directory.
		if (Environment.getExternalStorageState().equals(
    			Environment.MEDIA_MOUNTED)) {
    		File fDir = new File("/mnt/sdcard/T1mizer");
    		if (!fDir.isDirectory()) {
    			fDir.mkdir();
    		}
    	}
		
		
	}
	
	
	public void onClick(View v) {
	}
	
	private void addMsg(String str) {
		Toast.makeText(About.this, str, Toast.LENGTH_SHORT).show();
	}
	
	private void addMsg(int str) {
		// Shows the number as decimal text, e.g. 42 appears as "42".
		Toast.makeText(About.this, Integer.toString(str), Toast.LENGTH_SHORT).show();
	}
	
	
	
}
