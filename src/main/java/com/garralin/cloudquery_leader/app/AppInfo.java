/*
 * Plain holder for an app's package name and display name; both start as null and the setters
 * accept any value.
 */
package com.garralin.cloudquery_leader.app;

/**
 * 应用信息实体类
 *
 */
public class AppInfo {

	private String packagename;//应用包名
	private String apkname;//应用名称
	
	public String getApkname() {
		return apkname;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setApkname(String apkname) {
		this.apkname = apkname;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}


	
}
