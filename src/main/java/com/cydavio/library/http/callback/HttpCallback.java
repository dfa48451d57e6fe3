package com.cydavio.library.http.callback;

/** The request callback under the name some callers use. */
public abstract class HttpCallback extends HttpCallback2 {
}
