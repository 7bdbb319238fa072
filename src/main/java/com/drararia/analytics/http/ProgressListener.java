/*
 * Download progress callback; isCancelled is checked after each chunk to stop early.
 */
package com.drararia.analytics.http;

public interface ProgressListener {
	void onProgress(long current, long total, boolean isDone);
	boolean isCancelled();
}
