package com.a.a.b;

/**
 * Stand-in for the download library's completion callback: (null, result) on success or
 * (exception, null) on failure, once, on the main thread.
 */
public interface f<T> {
	void a(Exception e, T result);
}
