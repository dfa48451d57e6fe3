package com.cydavio.library.http.entity;

public class HttpResponse {
	/** HTTP status code */
	public int code;
	public String body;
	/** error text when the request failed */
	public String message;
}
