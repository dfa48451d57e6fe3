package com.cydavio.library.http.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings shared by every request: the headers, the timeouts and the charset.
 */
public class HttpConfig {
	private static HttpConfig instance;

	private Map<String, String> headers = new HashMap<String, String>();

	public static synchronized HttpConfig getInstance() {
		if (instance == null) {
			instance = new HttpConfig();
		}
		return instance;
	}

	/** Sets a header sent with every later request; null sends it empty. */
	public void put(String name, String value) {
		headers.put(name, value == null ? "" : value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public int getConnectTimeout() {
		return 10 * 1000;
	}

	public int getReadTimeout() {
		return 20 * 1000;
	}

	public String getCharset() {
		return "UTF-8";
	}
}
