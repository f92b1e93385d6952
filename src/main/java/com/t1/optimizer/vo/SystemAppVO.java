/*
 * Holds one entry's fileName, description, index and importance flag, plus the buttons and check
 * box bound to it. Fields are set through setters or the four-argument constructor and read back
 * unchanged.
 */
package com.t1.optimizer.vo;

import android.widget.Button;
import android.widget.CheckBox;

public class SystemAppVO {
	String fileName;
	String description;
	int index;
	boolean isImportant;
	Button kill;
	Button del;
	Button restore;
	CheckBox cb;
	
	public CheckBox getCb() {
		return cb;
	}
	public void setCb(CheckBox cb) {
		this.cb = cb;
	}
	public Button getKill() {
		return kill;
	}


	public void setKill(Button kill) {
		this.kill = kill;
	}


	public Button getRestore() {
		return restore;
	}


	public void setRestore(Button restore) {
		this.restore = restore;
	}


	public Button getDel() {
		return del;
	}


	public void setDel(Button del) {
		this.del = del;
	}


	public String getFileName() {
		return fileName;
	}


	public void setFileName(String fileName) {
		this.fileName = fileName;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public int getIndex() {
		return index;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	public boolean isImportant() {
		return isImportant;
	}


	public void setImportant(boolean isImportant) {
		this.isImportant = isImportant;
	}

	/**
	 * Leaves every field at its default: null references, index 0, isImportant false.
	 */
	public SystemAppVO(){
	}

	/**
	 * Sets only the four data fields; the buttons and check box stay null until their setters run.
	 */
	public SystemAppVO(
			String fileName,
			String description,
			int index,
			boolean isImportant) {
		this.fileName = fileName;
		this.description = description;
		this.index = index;
		this.isImportant = isImportant;
	}


	/**
	 * Lists the four data fields but none of the widgets.
	 */
	@Override
	public String toString() {
		return "SystemApp [fileName=" + fileName
				+ ", description=" + description + ", index=" + index
				+ ", isImportant=" + isImportant + "]";
	}	
}
