package com.cydavio.library.http.callback;

/** Receives the reply body of a successful request. */
public interface StringCallback {
	void onSuccess(String body, int status, int tag);
}
