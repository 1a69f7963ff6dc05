/* Stand-in for the vendor's mobile framework (com.huawei.mjet): the response side of one HTTP exchange. */
package com.huawei.mjet.request.method;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class MPHttpMethod {
	private final HttpURLConnection connection;

	public MPHttpMethod(HttpURLConnection connection) {
		this.connection = connection;
	}

	public Map<String, List<String>> getHeaderFields() {
		return connection.getHeaderFields();
	}

	/** The body; a connection that closes before Content-Length bytes came is an IOException. */
	public InputStream getInputStream() throws IOException {
		final long length = connection.getContentLengthLong();
		return new FilterInputStream(connection.getInputStream()) {
			private long count;

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				int n = super.read(b, off, len);
				if (n < 0 && length >= 0 && count < length) {
					throw new EOFException("Connection closed after " + count + " of " + length + " bytes");
				}
				count += Math.max(n, 0);
				return n;
			}
		};
	}
}
