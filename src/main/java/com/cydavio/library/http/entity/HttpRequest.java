package com.cydavio.library.http.entity;

import com.cydavio.library.http.callback.HttpCallback2;

public class HttpRequest {
	public String method;
	public String url;
	public RequestParams params;
	public HttpCallback2 callback;
	public HttpResponse response;
	/** 200 once the reply is accepted (HttpManager.parseResponse), else an error code */
	public int status;
	/** retries left; below 0 the callback is called */
	public int retryCount = -1;
	public int tag;
	/** typed result for an ObjectCallback */
	public Model model;

	public abstract static class Model {
		public Object data;

		public abstract Model parse(String body);
	}
}
