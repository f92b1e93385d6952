/*
 * A tab container that runs each page as a child activity inside a horizontally scrollable
 * TabHost. onCreate attaches the host to the local activity manager, adds the seven tabs, and
 * sizes every tab from a stored icon-type preference. The current tab index and scroll offset are
 * saved in onSaveInstanceState and read back in onCreate. The offset is rescaled by the display's
 * width and height ratio and applied later through a posted Runnable. The activity finishes itself
 * in onPause.
 */
package com.t1.optimizer;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;
import android.widget.Toast;

import com.t1.optimizer.page.Page_pgdn;
import com.t1.optimizer.page.page_font;
import com.t1.optimizer.page.page_resource_changing;
import com.t1.optimizer.page.page_system_app_remover;
import com.t1.optimizer.util.LogUtil;
import com.t1.optimizer.util.Truth;

import java.io.File;

public class Main extends ActivityGroup {

	private TabHost mTabHost = null;
	private HorizontalScrollView hv;
	
	/**
	 * Scroll offset restored from saved state; the posted Runnable reads it after onCreate
	 * returns.
	 */
	private int hvX = 0;
	private int isTruth = 0;
	
	/**
	 * 0 selects short tabs of height 80, any other value tall tabs of height 135; defaults to 1.
	 */
	int iconType = 1;

	LogUtil log = new LogUtil();
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		mTabHost = (TabHost) findViewById(R.id.tabHost);
		// Setup with the local activity manager must come before addTab, because every tab's
		// content is an Intent that launches an activity inside this group.
		mTabHost.setup(this.getLocalActivityManager());
		
		isTruth = Truth.findTruth();
		
		hv = (HorizontalScrollView) findViewById(R.id.scrollview);
		
		iconType = readIconType();
		setMenu(iconType);
		
		// Sizing runs after setMenu, since before tabs are added the widget has no children and
		// the loop would do nothing.
		int tabs_count=mTabHost.getTabWidget().getChildCount();
		for(int i=0;i<tabs_count;i++){
			if (iconType==0)
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height=80;
			else
				mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height=135;
			
			mTabHost.getTabWidget().getChildAt(i).getLayoutParams().width=160;
		}
		// Keys TABNOW and SCROLLNOW match those written in onSaveInstanceState; a missing key
		// falls back to 0.
		if (savedInstanceState!=null)   {
			mTabHost.setCurrentTab(savedInstanceState.getInt("TABNOW", 0));
			
			hvX = savedInstanceState.getInt("SCROLLNOW", 0);
			WindowManager wm = getWindowManager();
	    	if (wm != null) {
	    		int state = wm.getDefaultDisplay().getOrientation();
	    		int w = wm.getDefaultDisplay().getWidth();
	    		int h = wm.getDefaultDisplay().getHeight();
	    		
	    		// rescale the saved scroll position to the new orientation
	    		if (state==Surface.ROTATION_0)
	    			hvX = (int) ( hvX * ((float) h / (float) w));
	    		else if (state==Surface.ROTATION_90)
	    			hvX = (int) ( hvX * ((float) w / (float) h));
	    		
	    		// Example: a saved offset of 300 at ROTATION_0 on a 480 wide, 800 high display
	    		// becomes 300*800/480 = 500; other rotations leave it unchanged. Posting defers
	    		// the scroll until the UI thread runs the queued Runnable, after onCreate.
	    		hv.post(new Runnable() {
	    	        public void run() {
	    	        	hv.scrollTo(hvX, 0);
	    	        }
	    	    });
	    		
	    	}
			
	    	
		}
		else{
			// A fresh start shows tab 0, which is the About tab added first in setMenu.
			mTabHost.setCurrentTab(0);
			hv.scrollTo(0, 0);
		}
		
		

		// Runs regardless of storage state; an existing directory is left as is and any exception
		// is only printed.
		try {
			File fDir = new File("/mnt/sdcard/T1mizer");
			fDir.mkdir();
			
		} catch (Exception e){
			e.printStackTrace();
		}
		
		
		
		
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putInt("TABNOW", mTabHost.getCurrentTab());
        outState.putInt("SCROLLNOW", hv.getScrollX());
    }
	
	private void addMsg(String str) {
		Toast.makeText(Main.this, str, Toast.LENGTH_SHORT).show();
	}

	private int readIconType() {
		SharedPreferences sp = getSharedPreferences("IconType", MODE_PRIVATE);
		// An absent preference yields 1, the tall tab layout.
		return sp.getInt("ICONTYPE", 1);
	}

	/**
	 * Tabs take indices in call order, About 0 through Data2SD All 6, and the saved TABNOW index
	 * refers to this order.
	 */
	private void setMenu(int iconType) {
		
		
		
		// add tab

		mTabHost.addTab(mTabHost
				.newTabSpec("TabAbout")
				.setIndicator("About", getResources().getDrawable(R.drawable.r1))
				.setContent(new Intent(this, About.class)));
		
		mTabHost.addTab(mTabHost
				.newTabSpec("Tab7")
				.setIndicator(getString(R.string.mainDefaultAppRemover), getResources().getDrawable(R.drawable.r11))
				.setContent(new Intent(this, page_system_app_remover.class)));
		
		mTabHost.addTab(mTabHost
				.newTabSpec("Tab8")
				.setIndicator(getString(R.string.mainFrameworkChanger), getResources().getDrawable(R.drawable.r12))
				.setContent(new Intent(this, page_resource_changing.class)));
		
		mTabHost.addTab(mTabHost
				.newTabSpec("TabPgdn")
				.setIndicator("Pgdn", getResources().getDrawable(R.drawable.r1))
				.setContent(new Intent(this, Page_pgdn.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("Tab9")
				.setIndicator(getString(R.string.mainFontChanger), getResources().getDrawable(R.drawable.r12))
				.setContent(new Intent(this, page_font.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("Tab10")
				.setIndicator("Data2SD", getResources().getDrawable(R.drawable.r12))
				.setContent(new Intent(this, Page_Data_Link.class)));

		mTabHost.addTab(mTabHost
				.newTabSpec("Tab11")
				.setIndicator("Data2SD All", getResources().getDrawable(R.drawable.r12))
				.setContent(new Intent(this, Page_Data_Link2.class)));
		
		
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		log.w("onPause");
		// Calling finish here ends the activity each time it leaves the foreground, rather than
		// keeping it in the back stack.
		finish();
	}
	
	

}
