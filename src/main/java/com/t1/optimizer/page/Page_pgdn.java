/*
 * Lists the device's non-system apps that are not on a bundled black list as table rows, each with
 * a checkbox, and lets the user write the checked ones as profile lines into /mnt/sdcard/.pgdn.
 * onCreate builds the rows and stores each one in appMap by package name. The apply-selected
 * button collects the checked boxes from that map and hands them to makeDotPgdn, and the next
 * onCreate re-checks boxes from the written file. The other buttons check, start, stop or install
 * the pgdn binary at PGDN by running shell commands through ps, grep and su. Per-row apply and
 * cancel buttons are created but always left disabled.
 */
package com.t1.optimizer.page;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.t1.optimizer.R;
import com.t1.optimizer.util.CommonUtil;
import com.t1.optimizer.util.LogUtil;
import com.t1.optimizer.util.Truth;
import com.t1.optimizer.vo.PgdnVO;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Page_pgdn extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	final String PGDN = "/data/local/bin/pgdn";
	Button btnIsPgdnRun, btnRunPgdn, btnKillPgdn, btnInstallPgdn, btnUninstallPgdn, btnApplySelected;
	CheckBox cbSelect;
	LogUtil log = new LogUtil();
	/**
	 * Keyed by package name and filled once in onCreate. Apply-selected and select-all read it, so
	 * a later click sees every row built at startup.
	 */
	HashMap<String, PgdnVO> appMap = new HashMap<String, PgdnVO>();
	/**
	 * Holds the result of Truth.findTruth(); a value of 0 triggers the not-rooted toast.
	 */
	int isTruth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_pgdn);
		
		TableLayout tableLayout = (TableLayout) findViewById(R.id.tblPdgn) ;
		
		// [apply selected]
		btnApplySelected = (Button)findViewById(R.id.btnPgdnApply) ;
		btnApplySelected.setOnClickListener(this);

		// [select all]
		cbSelect = (CheckBox)findViewById(R.id.cbPgdnSelectAll) ;
		cbSelect.setOnCheckedChangeListener(this);
		
		// [is pgdn run] button
		btnIsPgdnRun = (Button)findViewById(R.id.btnIsPgdnRun) ;
		btnIsPgdnRun.setOnClickListener(this);

		// [run pgdn] button
		btnRunPgdn = (Button)findViewById(R.id.btnRunPgdn) ;
		btnRunPgdn.setOnClickListener(this);

		// [kill pgdn] button
		btnKillPgdn = (Button)findViewById(R.id.btnKillPgdn) ;
		btnKillPgdn.setOnClickListener(this);

		// [install pgdn] button
		btnInstallPgdn = (Button)findViewById(R.id.btnInstallPgdn) ;
		btnInstallPgdn.setOnClickListener(this);

		// [uninstall pgdn] button
		btnUninstallPgdn = (Button)findViewById(R.id.btnUninstallPgdn) ;
		btnUninstallPgdn.setOnClickListener(this);
		
		// check if root.
		isTruth = Truth.findTruth();
		if ( isTruth == 0 )
			CommonUtil.addToast(this, getString(R.string.pgdn_not_rooted));

		// get str of .pgdn file
		StringBuffer dotPgdnContent = new StringBuffer();
		String str = null;
		// A missing or unreadable .pgdn file is ignored, so every checkbox starts unchecked.
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader( new FileInputStream(new File("/mnt/sdcard/.pgdn")) ));
			while ((str = br.readLine()) != null)
				dotPgdnContent.append(str + "\n");
			br.close();
		} catch (Exception e) {
		}
		
		CommonUtil.addToast(this, getString(R.string.wait));
		// The wait toast is queued before the package scan, which runs on the UI thread inside
		// onCreate.
		ArrayList<String> list = installedPackageList();
		int buttonCnt = 0;
		for ( String packageName : list ) {
			PgdnVO vo = new PgdnVO() ;
			vo.setFileName(packageName);
			
			TableRow tr = new TableRow(this);
			tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			// [checkbox] : select app.
			CheckBox checkbox = new CheckBox(this);
			checkbox.setTag(packageName);
			// get package korean name.
			String text = packageName + "\n" + getPackageKoreanName(this, packageName);
			checkbox.setText(text);
			checkbox.setTextSize(12);
			checkbox.setTextColor(Color.BLACK);
			checkbox.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics()));
			checkbox.setOnCheckedChangeListener(this);

			// Only a whole profile line for this package, as apply writes it, checks the box.
			if ( dotPgdnContent.toString().indexOf("profile " + packageName + " ") != -1 ) {
				checkbox.setChecked(true);
			}
			
			tr.addView(checkbox);
			vo.setCb(checkbox);

			// [apply] button
			Button btnApply = new Button(this);
			// Ids are small sequential numbers: row n gets apply id 2n-1 and cancel id 2n, so the
			// first row gets 1 and 2. The row checkbox gets no id, which keeps onCheckedChanged
			// from treating it as select-all.
			btnApply.setId(++buttonCnt);
			btnApply.setText(getString(R.string.apply));
			btnApply.setOnClickListener(this);
			btnApply.setTag("[apply]" + packageName);
			tr.addView(btnApply);
			vo.setApply(btnApply);

			// [cancel] button
			Button btnCancel = new Button(this);
			btnCancel.setId(++buttonCnt);
			btnCancel.setText(getString(R.string.uninstall));
			btnCancel.setOnClickListener(this);
			btnCancel.setTag("[cancel]" + packageName);
			tr.addView(btnCancel);
			vo.setCancel(btnCancel);
			
			if ( isTruth != 0 )
				btnApply.setEnabled(true);
			else
				btnApply.setEnabled(false);
			
			// current version has only one function to enable the pdgn which is "apply selected"
			// but not to uninstall one by one.
			btnApply.setEnabled(false);
			btnCancel.setEnabled(false);
			
			View view = new View(this);
			view.setBackgroundColor(Color.WHITE);

			tableLayout.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// A one-pixel-high white view after each row serves as a separator line.
			tableLayout.addView(view, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));

			appMap.put(packageName, vo);
		}

	}

	/**
	 * Returns the first line of the raw name list that contains packageName, with the name, tabs
	 * and newlines stripped out. Returns an empty string when no line matches.
	 */
	private String getPackageKoreanName(Context ctx, String packageName) {
		String keyword = "";
		// Reloads and scans the whole raw list on every call, and onCreate calls this once per
		// row. replaceAll treats packageName as a regex, so each dot matches any character. For
		// example, the line 'com.a.b\tName' yields 'Name'.
		ArrayList<String> list = CommonUtil.textResources2List(ctx, R.raw.pgdn_package_name, false);
		for ( String temp : list ) {
			if ( temp.indexOf(packageName) != -1 ) {
				keyword = temp.replaceAll(packageName, "");
				keyword = keyword.replaceAll("\t", "");
				keyword = keyword.replaceAll("\n", "");
				break;
			}
		}
		return keyword;
	}

	@Override
	public void onClick(View v) {
		// Each branch compares the clicked view by identity with the view found in the layout,
		// then returns. The disabled per-row buttons match no branch.
		if ( v==findViewById(R.id.btnIsPgdnRun) ) {
			// check if pgdn is installed
			if ( !isPgdnInstalled() ) {
				CommonUtil.addToast(this, getString(R.string.pgdn_not_install));
			} else {
				boolean result = isPgdnRun();
				if (result)
					CommonUtil.addToast(this, getString(R.string.pgdn_is_running));
				else
					CommonUtil.addToast(this, getString(R.string.pgdn_is_not_running));
			}
			return;
		}
		if (v==findViewById(R.id.btnRunPgdn)) {
			if (isPgdnRun())
				CommonUtil.addToast(this, getString(R.string.pgdn_is_running));
			else if ( !isPgdnInstalled() ) {
				CommonUtil.addToast(this, getString(R.string.pgdn_not_install));
			} else {
				// runDaemon does not wait for the shell, so this toast appears as soon as the
				// commands are written.
				runDaemon(PGDN);
				CommonUtil.addToast(this, getString(R.string.pgdn_is_running));
			}
			return;
		}
		if ( v==findViewById(R.id.btnKillPgdn) ) {
			// check if pgdn is installed
			if ( !isPgdnInstalled() ) {
				CommonUtil.addToast(this, getString(R.string.pgdn_not_install));
			} else if ( !isPgdnRun() ) {
				CommonUtil.addToast(this, getString(R.string.pgdn_is_not_running));
			} else {
				// getPID returns an empty string when no pgdn line can be parsed.
				killDaemon(this.getPID("pgdn"));
				CommonUtil.addToast(this, getString(R.string.pgdn_is_stopped));
			}
			return;
		}
		if ( v==findViewById(R.id.btnInstallPgdn) ) {
			// The notice does not stop the install; the binary is written again either way.
			if ( isPgdnInstalled() ) {
				CommonUtil.addToast(this, getString(R.string.pgdn_is_installed_already));
			}
			boolean result = CommonUtil.installFileFromResource(this, "pgdn", "/data/local/bin", R.raw.pgdn);
			if ( result )
				CommonUtil.addToast(this, getString(R.string.pgdn_is_installed_completely));
			return;
		}
		if ( v==findViewById(R.id.btnUninstallPgdn) ) {
			return;
		}
		if ( v==findViewById(R.id.btnPgdnApply) ) {
			ArrayList<String> selectedApp = new ArrayList<String>();
			// The map is a HashMap, so selected names come out in no fixed order rather than in
			// table order.
			for ( PgdnVO vo : appMap.values() ) {
				if ( vo.getCb().isChecked() )
					selectedApp.add(vo.getFileName());
			}
			// With isApply true, each selected name becomes a 'profile <name> 115 114' line.
			makeDotPgdn(selectedApp, true);
			CommonUtil.addToast(this, getString(R.string.pgdn_chosen_app_applied));
			return;
		}
		
	}

	private ArrayList<String> installedPackageList() {
		PackageManager pm = getPackageManager();
		ArrayList<String> appList = new ArrayList<String>();
		// Black-listed apps get no row here; makeDotPgdn writes them into the file as '0 0'
		// profiles instead.
		ArrayList<String> blackList = CommonUtil.textResources2List(this, R.raw.pgdn_black_list, false);
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			// skip it if this is system package.
			if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 )
				continue;
			// skip it if this is unexpected one.
			if ( isContain(blackList, packageInfo.packageName) ) 
				continue;
			appList.add(packageInfo.packageName);
		}
		return appList;
	}
	
	/**
	 * Matches exactly after removing newlines and trimming both sides, so 'com.a.b\n' in the list
	 * matches 'com.a.b'. A partial name does not match.
	 */
	private boolean isContain(ArrayList<String> list, String str) {
		boolean isContained = false;
		for ( String temp : list ) {
			String temp2 = temp.replaceAll("\n", "");
			if ( temp2.trim().equals(str.trim()) ) {
				isContained = true;
				break;
			}
		}
		return isContained;
	}

	private boolean isPgdnInstalled() {
		boolean result = false;
		// Any nonzero size reported for the binary counts as installed.
		if ( CommonUtil.getFileSize(PGDN) != 0 ) {
			result = true;
		}
		return result;
	}
	
	private boolean isPgdnRun() {
		boolean result = false;
		try {
			// The pipe needs a shell, so sh runs the whole line.
			Process ps = Runtime.getRuntime().exec(new String[] { "sh", "-c", "ps | busybox grep pgdn" });
			byte[] msg = new byte[128];
			int len = 0;
			String Value = "";
			// Reads the output in 128-byte chunks until the stream ends.
			while ( (len = ps.getInputStream().read(msg)) > 0 ) {
				Value = Value + new String(msg, 0, len);
			}
			// The full binary path is required; a line that contains 'pgdn' only elsewhere does
			// not count.
			if ( Value.indexOf("/data/local/bin/pgdn") != -1 ) {
				result = true; 
			}
		} catch (Exception e) {
			// Any failure while running ps reports the daemon as not running.
			return result;
		}
		return result;
	}
	
	private String getPID(String processName) {
		String result = "";
		String pid = "";
		try {
			// In the steps below, runs of spaces collapse to one tab. For example, six spaces
			// become three after step 2, three tabs after step 3, then two tabs and one tab after
			// steps 4 and 5.
			Process ps = Runtime.getRuntime().exec(new String[] { "sh", "-c", "ps | busybox grep " + processName });
			byte[] msg = new byte[128];
			int len = 0;
			while ( (len = ps.getInputStream().read(msg)) > 0 ) {
				result = result + new String(msg, 0, len);
			}
			// 1. replace line break with TAB.
			result = result.replaceAll("\n", "\t");
			// 2. replace double space with single one.
			result = result.replaceAll("  ", " ");
			// 3. replace space with TAB.
			result = result.replaceAll(" ", "\t");
			// 4. replace double TAB with single TAB.
			result = result.replaceAll("\t\t", "\t");
			// 5. replace double TAB with single TAB.
			result = result.replaceAll("\t\t", "\t");
			// 6. replace double TAB with single TAB.
			result = result.replaceAll("\t\t", "\t");
			// Relies on a fixed ps column layout. grep leaves out the header, so field 1 is the
			// PID of the first matching line.
			pid = result.split("\t")[1];
		} catch ( Exception e ) {
			// With no matching line, the split yields a single field, index 1 throws, and the
			// empty pid is returned.
			return pid;
		}
		return pid;
	}

	private void runDaemon(String daemonName) {
		try {
			// Commands go to the standard input of su, and 'exit' ends that shell. The process is
			// not waited for.
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			
			// run
			os.writeBytes(daemonName + "\n");

			// finish
			os.writeBytes("exit\n");
			os.flush();
			os.close();
		} catch(IOException e){
			e.printStackTrace();
		}
	}

	private void killDaemon(String pid) {
		try {
			// Uses the same su standard-input pattern as runDaemon, sending a forced kill for the
			// given pid.
			Process p = Runtime.getRuntime().exec("su");
			DataOutputStream os = new DataOutputStream(p.getOutputStream());

			// kill
			os.writeBytes("kill -9 " + pid + "\n");

			// finish
			os.writeBytes("exit\n");
			os.flush();
			os.close();
		} catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the whole file on each call: template lines, then one line per selected package,
	 * then one '0 0' line per black-list entry. Nothing is written when external storage is
	 * unavailable. With isApply false, the selected list adds no lines.
	 */
	private boolean makeDotPgdn(ArrayList<String> list2Process, boolean isApply) {
		boolean result = false;
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> blackList = CommonUtil.textResources2List(this, R.raw.pgdn_black_list, false);
		if ( !CommonUtil.canUseExternalMemory() ) {
			return result;
		}
		
		/**
		 * 1. basic information
		 */
		File file = new File("/mnt/sdcard/.pgdn");
		list.addAll(CommonUtil.textResources2List(this, R.raw.dot_pgdn, true));
		
		/**
		 * 2. Add volume key
		 */
		list.add("# These apps support volume-key navigation (needs to be enabled in app's config)\n");
		for ( String str2Process : list2Process ) {
			// For example, com.a.b becomes 'profile com.a.b 115 114', the exact form onCreate
			// searches for when pre-checking a box.
			if ( isApply ) 
				list.add("profile " + str2Process + " 115 114\n");
		}

		/**
		 * 3. Add Sony Reader
		 */
		list.add("# Thses apps native support for the Sony Reader.\n");
		for ( String str2Process: blackList ) {
			// Drops the last two characters of each black-list entry before writing the name. An
			// entry shorter than two characters makes substring throw.
			String temp = "profile " + str2Process.substring(0, str2Process.length()-2) + " 0 0\n";
			list.add(temp);
		}
		
		/**
		 * 4. Store .pgdn file in sdcard.
		 */
		if ( !CommonUtil.canUseExternalMemory() ) {
			return result;
		}
		
		try {
			// FileOutputStream truncates the file, so the previous contents are fully replaced.
			// Strings are encoded with the platform default charset.
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			for ( String str : list ) {
				fos.write(str.getBytes());
			}
			fos.close();
		} catch ( Exception e ) {
			return result;
		}

		return result;
	}

	private void processList() {
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		List <ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		for ( int i = 0; i < appList.size(); i++ ) {
			ActivityManager.RunningAppProcessInfo info = appList.get(i);
		}
	}	
	
	private void serviceList() {
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> rs = am.getRunningServices(50);
		for (int i=0; i<rs.size(); i++) {
			ActivityManager.RunningServiceInfo info = rs.get(i);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton v, boolean isChecked) {
		// Row checkboxes also call this method but have no id. Only select-all reaches
		// selectItems, and the setChecked calls that selectItems makes do not come back into it.
		if ( v.getId() == R.id.cbPgdnSelectAll ) {
			selectItems(v.isChecked());
		}
	}
	
	private void selectItems(boolean value) {
		for ( PgdnVO vo : appMap.values() ) {
			vo.getCb().setChecked(value);
		}
	}
}
