package com.cydavio.library.http.callback;

/** The request callback under the name some callers use. */
public abstract class RequestCallback extends HttpCallback2 {
}
