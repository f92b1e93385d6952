/*
 * Logs warnings under one fixed tag; overloads convert values to text, and two strings join
 * without a separator.
 */
package com.t1.optimizer.util;

import android.util.Log;

public class LogUtil {
	public void w(String w1, String w2){
		w(w1 + w2);
	}
	public void w(String w){
		
		Log.w("com.T1.optimizer", w);
	}
	
	public void w(int i){
		w(Integer.toString(i));
	}
	
	public void w(boolean b){
		w(Boolean.toString(b));
	}
	public void w(long l){
		w(Long.toString(l));
	}
}
