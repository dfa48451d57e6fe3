/*
 * Holds a request's form fields in insertion order and writes them as one url-encoded body:
 * name=value pairs joined by '&', with each name and value encoded in the given charset.
 */
package com.cydavio.library.http.entity;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a request, sent as application/x-www-form-urlencoded.
 */
public class RequestParams {
	public final Body body = new Body();

	public void putAll(Map<String, String> params) {
		body.fields.putAll(params);
	}

	public String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	public static class Body {
		private Map<String, String> fields = new LinkedHashMap<String, String>();

		public DataOutputStream writeTo(DataOutputStream out, String charset) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// The separator goes before every pair except the first.
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(field.getKey(), charset)).append('=');
				// Example: fields a="x y" and b=null write "a=x+y&b=". A null value keeps its name
				// and '=', and no fields at all write zero bytes.
				if (field.getValue() != null) {
					sb.append(URLEncoder.encode(field.getValue(), charset));
				}
			}
			out.write(sb.toString().getBytes(charset));
			return out;
		}
	}
}
