package com.a.b;

/**
 * Stand-in for the download library's progress callback: bytes so far and the total (-1 when the
 * server gives none), on the main thread.
 */
public interface q {
	void a(long downloaded, long total);
}
