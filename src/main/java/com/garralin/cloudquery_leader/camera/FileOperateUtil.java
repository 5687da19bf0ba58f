/*
 * Static helpers for the camera module's files: they build timestamped file names, read a whole
 * file into memory, build per-media folder paths under the app directory, and list a directory's
 * files filtered by suffix and substring. listFiles always sorts its result with sortList, newest
 * first.
 */
package com.garralin.cloudquery_leader.camera;

import android.content.Context;

import com.garralin.cloudquery_leader.app.PubDef;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileOperateUtil {
	public static final String TAG = "FileOperateUtil";

	public static final int ROOT = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_THUMBNAIL = 2;
	public static final int TYPE_VIDEO = 3;
	public static final int TYPE_VOICE = 4;

	/**
	 * The pattern gives 14 digits to the second, so two calls in the same second return the same
	 * name. A dot is added only when missing: "jpg" and ".jpg" both give "<14 digits>.jpg".
	 */
	public static String createFileNmae(String extName) {
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss",
				Locale.getDefault()).format(new Date());

		if (!extName.startsWith(".")) {
			fileName += (".");
		}
		fileName += extName;

		return fileName;
	}

	/**
	 * Copies the file through a 1024-byte buffer until read returns -1. An empty file gives a
	 * zero-length array.
	 */
	public static byte[] getBytesFromFile(File f) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] temp = new byte[1024];

		FileInputStream bis = new FileInputStream(f);

		int n;
		while ((n = bis.read(temp)) != -1) {
			bos.write(temp, 0, n);
		}
		bis.close();

		bos.close();

		return bos.toByteArray();
	}

	/**
	 * Only type is used. ROOT or any unknown value appends nothing, so the result is APP_PATH plus
	 * a trailing separator.
	 */
	public static String getFolderPath(Context context, int type,
			String fileName) {
		StringBuilder path = new StringBuilder();

		path.append(PubDef.APP_PATH).append(File.separator);

		switch (type) {
		case TYPE_IMAGE:
			path.append("image");
			break;
		case TYPE_THUMBNAIL:
			path.append("thumb");
			break;
		case TYPE_VIDEO:
			path.append("video");
			break;
		case TYPE_VOICE:
			path.append("voice");
			break;
		}

		return path.toString();
	}

	/**
	 *
	 * @param file
	 *            file
	 * @param extension
	 *            file extension
	 * @param content
	 *            the file name should contains
	 * @return
	 */
	public static List<File> listFiles(File file, final String extension,
			final String content) {
		// Returns null, not an empty list, for a null, missing or non-directory argument. It also
		// returns null when File.listFiles itself returns null.
		if (file == null || !file.exists() || !file.isDirectory()) {
			return null;
		}
		File[] files = file.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// A null or empty content filters on extension alone. An empty extension matches
				// every name, because endsWith("") is true.
				if (content == null || content.equals("")) {
					return name.endsWith(extension);
				} else {
					return name.contains(content) && name.endsWith(extension);
				}
			}
		});

		if (files != null) {
			List<File> fileList = new ArrayList<File>(Arrays.asList(files));
			// Passing false puts the most recently modified file first.
			sortList(fileList, false);
			return fileList;
		}
		return null;
	}

	public static List<File> listFiles(String dir, String extension) {
		return listFiles(new File(dir), extension, null);
	}

	public static List<File> listFiles(String dir, String extension,
			String content) {
		return listFiles(new File(dir), extension, content);
	}

	/**
	 *
	 * @param list
	 * @param returnNewFirst
	 *            true: oldest file first; false: newest file first
	 */
	public static void sortList(List<File> list, final boolean returnNewFirst) {
		// Example: lhs modified at 200 and rhs at 100. With false, compare returns -1, so lhs
		// (newer) comes first. With true it returns 1, giving oldest first, as the parameter doc
		// says.
		Collections.sort(list, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				if (lhs.lastModified() > rhs.lastModified()) {
					return returnNewFirst ? 1 : -1;
				} else if (lhs.lastModified() == rhs.lastModified()) {
					return 0;
				} else {
					return returnNewFirst ? -1 : 1;
				}
			}
		});
	}
}
