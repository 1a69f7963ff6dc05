/* Stand-in for the vendor's mobile framework (com.huawei.mjet): the response side of one HTTP exchange. */
package com.huawei.mjet.request.method;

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

	public InputStream getInputStream() throws IOException {
		return connection.getInputStream();
	}
}
