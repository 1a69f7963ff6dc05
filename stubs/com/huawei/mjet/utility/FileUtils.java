/* Stand-in for the vendor's mobile framework (com.huawei.mjet): file helpers. */
package com.huawei.mjet.utility;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/** Free bytes on the volume that holds path (the path itself need not exist yet). */
	public static long getFreeBytes(String path) {
		File f = new File(path).getAbsoluteFile();
		while (f != null && !f.exists()) {
			f = f.getParentFile();
		}
		return f == null ? 0 : f.getUsableSpace();
	}

	/** chmod with an octal mode such as "644". */
	public static void chmodFile(String path, String mode) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", mode, path }).waitFor();
		} catch (IOException e) {
			LogTools.e("FileUtils", "chmod " + mode + " " + path, e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Creates the file and its missing parent folders. */
	public static boolean createFile(String path) throws IOException {
		File f = new File(path);
		File dir = f.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return f.createNewFile();
	}
}
