/*
 * Drives ActWebview's progress bar from page-load progress and answers web file inputs by opening
 * the system picker for images. The page's callback is kept on the activity until a result
 * arrives. JavaScript alerts get the default handling.
 */
package com.drararia.push.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ActWebChromeClient extends WebChromeClient {
	
	final ActWebview activity;
	
	ActWebChromeClient(ActWebview activity) {
		this.activity = activity;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		// At 100 the bar is hidden; any lower value shows it at that value, so 40 gives a visible
		// bar at 40.
		if (newProgress == 100) {
			if (activity.progressBar != null) {
				activity.progressBar.setVisibility(View.GONE);
			}
		} else {
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(newProgress);
		}
	}

	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
		// Only one file request is kept: an earlier callback is answered with null so its page
		// stops waiting, then replaced.
		if (activity.uploadCallbackLollipop != null) {
			activity.uploadCallbackLollipop.onReceiveValue(null);
		}
		activity.uploadCallbackLollipop = filePathCallback;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
		i.setType("image/*");
		// Returning true tells the WebView this client owns the request, so the stored callback
		// must be answered later.
		activity.startActivityForResult(i,
				4);
		return true;
	}

	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

}
