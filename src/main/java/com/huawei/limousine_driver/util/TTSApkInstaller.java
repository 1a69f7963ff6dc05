/*
 * Copies an APK from the app's assets into its private files folder, opens the file mode so the
 * system installer can read it, and then hands the file to that installer. An exception while
 * opening, reading or writing stops the method with false before chmod or install runs. A true
 * result means only that the install was requested.
 */
package com.huawei.limousine_driver.util;

import android.content.Context;

import com.huawei.mjet.utility.FileUtils;
import com.huawei.mjet.utility.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Installs an APK shipped in the assets.
 */
public class TTSApkInstaller {

	/**
	 * Copies the asset into the app's files folder, readable to other apps, and asks the system to
	 * install it. Returns false when the copy fails.
	 */
	public static boolean installFromAssets(Context context, String assetName) {
		// The copy keeps the asset's name, so a later call with the same name overwrites the
		// earlier file.
		File file = new File(context.getFilesDir(), assetName);
		try {
			InputStream in = context.getAssets().open(assetName);
			FileOutputStream out = new FileOutputStream(file);
			try {
				// readStream returns the whole asset as one byte array, so the file is written in
				// a single call.
				out.write(FileDownloader.readStream(in));
			} finally {
				in.close();
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// The installer runs as another app, so it must be able to read the copy.
		FileUtils.chmodFile(file.getPath(), "666");
		PackageUtils.installPackage(context, file);
		return true;
	}
}
