/*
 * Stream helpers used by HttpClient to copy, write and close streams while keeping most
 * IOExceptions from reaching callers.
 */
package com.drararia.analytics.http;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	/**
	 * Both the given streams are closed when this returns, even on failure, so callers must not
	 * reuse them.
	 */
	public static void copy(InputStream input, OutputStream output)
			throws IOException {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedInputStream(input);
			out = new BufferedOutputStream(output);

			byte[] buffer = new byte[1024 * 100];
			int n = 0;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}
	}

	/**
	 * Write errors are only printed, and the stream is always closed afterwards.
	 */
	public static void writeBytes(byte[] data, OutputStream output) {
		try {
			output.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(output);
		}
	}
	
	/**
	 * Null is accepted and ignored, so it can run in finally blocks before a stream exists.
	 */
	public static void closeQuietly(InputStream ins){
		try {
			if(ins != null){
				ins.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void closeQuietly(OutputStream out){
		try {
			if(out != null){
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
