/*
 * Keeps one shared static directory path, which stays null until setSnap_Path runs.
 */
package com.garralin.cloudquery_leader.gallery.record;

/**
 * 录音、截图等文件的当前保存目录
 */
public class FileUtils {
	private static String snap_Path;

	public static void setSnap_Path(String path) {
		snap_Path = path;
	}

	public static String getSnap_Path() {
		return snap_Path;
	}
}
