/*
 * Progress listener for the small-icon download. It ignores progress reports and never asks to
 * cancel, so the download runs to completion.
 */
package com.drararia.push.service;

import com.drararia.analytics.http.ProgressListener;

class SilentDownloadListener implements ProgressListener {
	final MyPushIntentService service;

	SilentDownloadListener(MyPushIntentService service) {
		this.service = service;
	}

	@Override
	public void onProgress(long numBytes, long downloadSize, boolean done) {

	}

	@Override
	public boolean isCancelled() {
		return false;
	}

}
