/*
 * Packs a text by gzipping its UTF-8 bytes and Base64-encoding the result, and unpacks it by
 * reversing both steps.
 */
package com.huawei.limousine_driver.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Text packing shared with the server: Base64 (no line breaks) of the gzip of the UTF-8 bytes.
 * Plain Java, so the stand-in server uses the same class.
 */
public class GZIP {

	public static String compress(String str) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(str.getBytes("UTF-8"));
		// close writes the gzip trailer, so the bytes read before it would be incomplete.
		gzip.close();
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	public static String unCompress(String str) throws IOException {
		// The MIME decoder also accepts Base64 with line breaks, so wrapped input still decodes.
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(str)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies 4096-byte chunks until read signals the end with -1.
		while ((n = gzip.read(buffer)) >= 0) {
			out.write(buffer, 0, n);
		}
		gzip.close();
		return out.toString("UTF-8");
	}
}
