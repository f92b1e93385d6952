/*
 * Shows one button that deletes /data/system/batterystats.bin through CommonUtil.deleteFile and
 * then shows a toast. On start, it shows a fixed warning toast when Truth.findTruth() returns 0.
 * It also reads the lines of /mnt/sdcard/.pgdn/dot.pgdn into a buffer when that file can be
 * opened.
 */
package com.t1.optimizer.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.t1.optimizer.R;
import com.t1.optimizer.util.CommonUtil;
import com.t1.optimizer.util.LogUtil;
import com.t1.optimizer.util.Truth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class page_battery_calibration extends Activity implements View.OnClickListener {
	Button btnBatteryCalibration;
	LogUtil log = new LogUtil();
	int isTruth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_battery_calibration);
		
		btnBatteryCalibration = (Button)findViewById(R.id.btnBatteryCalibration);
		btnBatteryCalibration.setOnClickListener(this);

		// check if root.
		isTruth = Truth.findTruth();
		if ( isTruth == 0 )
			CommonUtil.addToast(this, "시스템 접근 권한이 없어서 pgdn의 설치 혹은 실행을 할 수 없습니다.");
		
		// get str of .pgdn file
		StringBuffer dotPgdnContent = new StringBuffer();
		String str = null;
		// Any read failure, such as a missing file, is ignored.
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader( new FileInputStream(new File("/mnt/sdcard/.pgdn/dot.pgdn")) ));
			while ((str = br.readLine()) != null)
				dotPgdnContent.append(str + "\n");
			br.close();
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		if ( v==findViewById(R.id.btnBatteryCalibration) ) {
			// Runs on every click; the button stays enabled even when isTruth is 0.
			CommonUtil.deleteFile(this, "/data/system/batterystats.bin");
			CommonUtil.addToast(this, "TEST");
		}
	}

}
