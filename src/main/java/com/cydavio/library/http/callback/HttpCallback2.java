package com.cydavio.library.http.callback;

/**
 * Outcome of a request. Success comes as onSuccess and onResponse, failure as onFailure and
 * onError: each pair is one step under two names, so a caller overrides either name and a caller
 * of the callback may call either.
 */
public abstract class HttpCallback2 implements StringCallback {
	/** Set while a pair hands on to its other name, so a pair that nothing overrides ends there. */
	private boolean relaying;

	@Override
	public void onSuccess(String body, int status, int tag) {
		onResponse(body, status, tag);
	}

	public void onFailure(String message, int status, int tag) {
		onError(message, status, tag);
	}

	public void onResponse(String body, int status, int tag) {
		if (!relaying) {
			relaying = true;
			onSuccess(body, status, tag);
			relaying = false;
		}
	}

	public void onError(String message, int status, int tag) {
		if (!relaying) {
			relaying = true;
			onFailure(message, status, tag);
			relaying = false;
		}
	}
}
