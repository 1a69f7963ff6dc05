/* Stand-in for the vendor's mobile framework (com.huawei.mjet): digests. */
package com.huawei.mjet.utility;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** Lower-case hex MD5 of the stream's bytes, null if it cannot be read. */
	public static String md5sum(InputStream in) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			LogTools.e(e);
		} catch (NoSuchAlgorithmException e) {
			LogTools.e(e);
		}
		return null;
	}
}
