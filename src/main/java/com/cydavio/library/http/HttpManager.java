/*
 * Runs HTTP requests off the main thread and reports their outcome to one callback. request wraps
 * the parameter map, and executeRequest builds a fresh HttpRequest and starts a RequestTask. That
 * task's doInBackground sends the request through HttpConnector, lets the subclass's parseResponse
 * interpret a 200 reply and, for ObjectCallback, parses the model; every failure is folded into a
 * response object. onPostExecute then picks onSuccess or onFailure on the main thread based on
 * request.status. Timeouts and unknown hosts start another task for the same request while retries
 * remain.
 */
package com.cydavio.library.http;

import android.content.Context;
import android.util.Log;

import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.http.callback.ObjectCallback;
import com.cydavio.library.http.callback.StringCallback;
import com.cydavio.library.http.config.HttpConfig;
import com.cydavio.library.http.entity.HttpRequest;
import com.cydavio.library.http.entity.HttpResponse;
import com.cydavio.library.http.entity.RequestParams;
import com.cydavio.library.utils.AsyncTaskEx;
import com.cydavio.library.utils.LogUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

import org.json.JSONException;

public abstract class HttpManager {
	/**
	 * When true, request URLs, parameters and response bodies are written to the error log.
	 */
	public boolean debugEnabled = false;

	private HttpConfig config = HttpConfig.getInstance();
	private HttpCallback2 callback;
	private HttpRequest currentRequest;
	private Context context;

	private class RequestTask extends AsyncTaskEx<HttpRequest, Void, HttpRequest> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected HttpRequest doInBackground(HttpRequest... params) {
			// Only the first argument is used; each task handles exactly one request.
			HttpRequest request = params[0];
			try {
				HttpResponse httpResponse = HttpConnector.send(request, config, context);
				request.response = httpResponse;

				if (debugEnabled) {
					Log.e("HttpManager", httpResponse.body);
				}

				// parseResponse runs only on HTTP 200, and the success checks below and in
				// onPostExecute test request.status, not the HTTP code.
				if (httpResponse.code == 200) {
					request = parseResponse(request);
				}

				if (request.status == 200 && request.callback instanceof ObjectCallback && request.model != null) {
					request.model = request.model.parse(request.response.body);
				}

			} catch (JSONException e) {
				// The fixed parse-failure text is used only when no response exists yet; a
				// response already returned by send keeps its own message.
				if (request.response == null) {
					request.response = new HttpResponse();
					request.response.message = "无法解析数据";
				}
			} catch (SocketTimeoutException e) {
				try {
					if (request.retryCount > 0) {
						retryRequest(request);
					}
				} finally {
					if (request.response == null) {
						request.response = new HttpResponse();
						request.response.message = "";
					}
				}
			} catch (UnknownHostException e) {
				try {
					if (request.retryCount > 0) {
						retryRequest(request);
					}
				} finally {
					if (request.response == null) {
						request.response = new HttpResponse();
						request.response.message = "";
					}
				}
			} catch (IOException e) {
				if (request.response == null) {
					request.response = new HttpResponse();
					request.response.message = "";
				}
			} catch (RuntimeException e) {
				if (request.response == null) {
					request.response = new HttpResponse();
					request.response.message = "";
				}
			} catch (Exception e) {
				if (request.response == null) {
					request.response = new HttpResponse();
					request.response.message = "";
				}
			} finally {
				// the result handler always expects a response object
				if (request.response == null) {
					request.response = new HttpResponse();
					request.response.message = null;
				}
			}
			return request;
		}

		private void retryRequest(HttpRequest request) {
			// The count is decremented before the new task starts, so a request created with
			// retryCount 2 is resent at most twice by these handlers.
			request.retryCount -= 1;
			new HttpManager.RequestTask().execute(new HttpRequest[]{request});
		}

		@Override
		protected void onPostExecute(HttpRequest result) {
			super.onPostExecute(result);
			// Results are delivered only when retryCount has dropped below zero and a callback is
			// set.
			if ((result.retryCount < 0) && (result.callback != null)) {
				if (result.status == 200) {
					if ((result.callback instanceof StringCallback)) {
						((StringCallback) result.callback).onSuccess(result.response.body, result.status, result.tag);
					} else if ((result.callback instanceof ObjectCallback)) {
						((ObjectCallback) result.callback).onSuccess(result.model.data, result.status, result.tag);
					}
				} else if ((result.response.message != null) && (result.response.message.contains("<html>"))) {
					LogUtils.log(this.getClass(),result.response.message);
					result.callback.onFailure("服务系统升级中....", result.status, result.tag);
				} else {
					if ((result.response.message != null)) {
						LogUtils.log(this.getClass(),result.response.message);
						result.callback.onFailure(result.response.message, result.status, result.tag);
					} else {
						result.callback.onFailure(result.response.message, result.status, result.tag);
					}
				}
			}
		}
	}

	public HttpManager(HttpCallback2 callback, Context context) {
		this.callback = callback;
		this.context = context;
	}

	public final void request(String method, String url, Map<String, String> params) {
		RequestParams p = null;
		// With a null map, no parameters are attached and nothing is logged.
		if (params != null) {
			logRequest(url, params.toString());
			p = new RequestParams();
			p.putAll(params);
		}
		executeRequest(method, url, p);
	}

	private void logRequest(String url, String params) {
		if (this.debugEnabled) {
			Log.e("HttpManager", url);
			Log.e("HttpManager", params);
		}
	}

	private void executeRequest(String method, String url, RequestParams params) {
		if (this.currentRequest == null) {
			this.currentRequest = new HttpRequest();
		}
		this.currentRequest.method = method;
		this.currentRequest.url = url;
		this.currentRequest.params = params;
		this.currentRequest.callback = this.callback;

		// Clearing currentRequest after starting the task makes the next call build a new
		// HttpRequest, so a running task never shares its request object with a later call.
		new RequestTask().execute(currentRequest);

		this.currentRequest = null;
	}

	public abstract HttpRequest parseResponse(HttpRequest request) throws JSONException;

	public HttpConfig getConfig() {
		return this.config;
	}
}
