package com.cydavio.library.http.callback;

/** Receives the parsed reply (HttpRequest.model) of a successful request. */
public interface ObjectCallback {
	void onSuccess(Object data, int status, int tag);
}
