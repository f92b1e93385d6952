package com.t1.optimizer.vo;

/**
 * Holds one "type,name,path" line of a raw install list (install2system, font) as a plain data
 * object.
 */
public class InstallSystemVO {
	/**
	 * These fields are package-private, so classes in this package can read them directly.
	 */
	String type;
	String name;
	String path;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
}
