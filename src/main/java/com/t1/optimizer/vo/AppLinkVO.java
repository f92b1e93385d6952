/*
 * Holds one entry's apkName, dataPath, type, desc, size, sizeString and symlink flag, together
 * with the views that show it. Only plain getters and setters touch the fields, so nothing is
 * checked or derived; unset strings and views stay null.
 */
package com.t1.optimizer.vo;

import android.widget.Button;
import android.widget.TextView;

public class AppLinkVO {
	String apkName;
	String dataPath;
	String type;
	String desc;
	/**
	 * Views are stored by reference, never created here.
	 */
	Button btnApply;
	Button btnRestore;
	TextView tv;
	/**
	 * No unit is fixed here; it holds whatever setSize receives.
	 */
	long size;
	boolean isSymLink;
	String sizeString;
	
	public String getSizeString() {
		return sizeString;
	}
	public void setSizeString(String sizeString) {
		this.sizeString = sizeString;
	}
	public boolean isSymLink() {
		return isSymLink;
	}
	public void setSymLink(boolean isSymLink) {
		this.isSymLink = isSymLink;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long l) {
		this.size = l;
	}
	public TextView getTv() {
		return tv;
	}
	public void setTv(TextView tv) {
		this.tv = tv;
	}
	public String getApkName() {
		return apkName;
	}


	public void setApkName(String apkName) {
		this.apkName = apkName;
	}


	public String getDataPath() {
		return dataPath;
	}


	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getDesc() {
		return desc;
	}


	public void setDesc(String desc) {
		this.desc = desc;
	}


	public Button getBtnApply() {
		return btnApply;
	}


	public void setBtnApply(Button btnApply) {
		this.btnApply = btnApply;
	}


	public Button getBtnRestore() {
		return btnRestore;
	}


	public void setBtnRestore(Button btnRestore) {
		this.btnRestore = btnRestore;
	}


}
