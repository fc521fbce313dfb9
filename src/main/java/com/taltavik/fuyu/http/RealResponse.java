/*
 * Carries one request's outcome from RequestUtil to CallBackUtil. code and contentLength stay 0
 * when an exception struck before any response arrived.
 */
package com.taltavik.fuyu.http;

import java.io.InputStream;

/**
 * What one HTTP request gave: status code, body stream (success) or error stream, length, or the exception.
 */
public class RealResponse {
    public int code;
    public InputStream inputStream;
    public InputStream errorStream;
    public long contentLength;
    public Exception exception;
}
