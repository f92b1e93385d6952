package com.t1.optimizer.vo;

import android.widget.Button;
import android.widget.CheckBox;

/**
 * Holds one app row of the pgdn page: its package name, with the checkbox and buttons of its row.
 */
public class PgdnVO {
	/**
	 * Every field stays null until the page sets it, and the getters return null before that.
	 */
	String fileName;
	CheckBox cb;
	Button apply;
	Button cancel;

	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public CheckBox getCb() {
		return cb;
	}
	public void setCb(CheckBox cb) {
		this.cb = cb;
	}
	public void setApply(Button apply) {
		this.apply = apply;
	}
	public void setCancel(Button cancel) {
		this.cancel = cancel;
	}
}
