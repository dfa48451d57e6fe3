/*
 * Performs one blocking HTTPS request for an HttpRequest, using settings from HttpConfig, and
 * returns an HttpResponse. send builds a TLS context that trusts the certificate bundled as the
 * server.crt asset and opens the connection. It then applies the request's content type, the
 * configured headers and the timeouts, and writes the body for POST, PUT and DELETE. Finally it
 * reads either the success body, gunzipped when the server reports gzip, or the status message
 * plus the error body. readStream buffers a whole stream in memory and decodes it with the
 * configured charset.
 */
package com.cydavio.library.http;

import android.content.Context;

import com.cydavio.library.http.config.HttpConfig;
import com.cydavio.library.http.entity.HttpRequest;
import com.cydavio.library.http.entity.HttpResponse;
import com.cydavio.library.utils.LogUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

class HttpConnector {

	static final HostnameVerifier TRUST_ALL_HOSTS = new HostnameVerifier() {
		@Override
		public boolean verify(String s, SSLSession sslSession) {
			return true;
		}
	};

	private HttpConnector() {
	}

	/**
	 * Connection and I/O failures propagate as IOException. Certificate, key-store and TLS setup
	 * failures happen before the connection opens, so they are only printed and the response comes
	 * back with none of its fields filled. The URL must be HTTPS, because the opened connection is
	 * cast to HttpsURLConnection.
	 */
	public static HttpResponse send(HttpRequest request, HttpConfig config, Context context) throws IOException {
		HttpsURLConnection connection = null;
		HttpResponse response = new HttpResponse();

		URL url = new URL(request.url);
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			InputStream caInput = context.getAssets().open("server.crt");
			Certificate ca = cf.generateCertificate(caInput);
			caInput.close();
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty key store, so the bundled certificate is the only
			// trust anchor the TrustManagerFactory sees.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("", ca);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(keyStore);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, tmf.getTrustManagers(), null);
			connection = (HttpsURLConnection) url.openConnection();
			connection.setSSLSocketFactory(sslContext.getSocketFactory());

			// Output is enabled for every method except GET, to match the switch below, which
			// writes a body only for POST, PUT and DELETE.
			connection.setDoOutput(!"GET".equals(request.method));
			connection.setDoInput(true);
			// This fixed ten-second timeout is replaced by the configured one before connecting.
			connection.setConnectTimeout(10 * 1000);
			connection.setRequestMethod(request.method);
			connection.setUseCaches(false);
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("connection", "Keep-Alive");
			if (request.params != null) {
				connection.setRequestProperty("Content-Type", request.params.getContentType().replaceAll("", ""));
			}
			Map<String, String> headers = config.getHeaders();
			if (headers != null && headers.size() > 0) {
				Iterator<Map.Entry<String, String>> it = headers.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, String> entry = it.next();
					connection.setRequestProperty(entry.getKey(), entry.getValue().replaceAll("", ""));
				}
			}
			connection.setConnectTimeout(config.getConnectTimeout());
			connection.setReadTimeout(config.getReadTimeout());
			connection.connect();
			switch (request.method) {
				case "GET":
					break;
				case "POST":
				case "PUT":
				case "DELETE":
					// A failure while writing the body is only logged; the stream is still flushed
					// and closed and the response code is read as usual.
					DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
					try {
						dos = request.params.body.writeTo(dos, config.getCharset());
					} catch (Exception e) {
						LogUtils.log(HttpConnector.class, e.getMessage());
					}
					dos.flush();
					dos.close();
					break;
			}
			response.code = connection.getResponseCode();
			if (response.code == HttpURLConnection.HTTP_OK) {
				BufferedInputStream inputStream = new BufferedInputStream(connection.getInputStream());
				// Only the exact value gzip triggers decompression; any other encoding is decoded
				// as text unchanged.
				if ("gzip".equals(connection.getContentEncoding())) {
					response.body = readStream(new GZIPInputStream(inputStream), config.getCharset());
				} else {
					response.body = readStream(inputStream, config.getCharset());
				}
			} else {
				// a reply without a body (204, or an error without one) has no error stream
				InputStream errorStream = connection.getErrorStream();
				// For example, a 404 with an HTML error page becomes the status text, a colon and
				// the page contents.
				response.message = connection.getResponseMessage() + (errorStream == null ? ""
						: ": " + readStream(new BufferedInputStream(errorStream), config.getCharset()));
			}
			connection.disconnect();
		} catch (CertificateException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyStoreException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} finally {
			// record the status code even when the request failed
			if (connection != null) {
				try {
					response.code = connection.getResponseCode();
				} catch (IOException e) {
					LogUtils.log(HttpConnector.class, e.getMessage());
				}
			}
		}
		return response;
	}

	/**
	 * Collects the stream in 1024-byte chunks and decodes only at the end, so multibyte characters
	 * split across chunk boundaries still decode correctly. An unknown charset name throws
	 * UnsupportedEncodingException, which is an IOException.
	 */
	private static String readStream(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		while ((length = is.read(buffer)) != -1) {
			bos.write(buffer, 0, length);
		}
		return new String(bos.toByteArray(), charset);
	}
}
