package com.drararia.push.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ActWebChromeClient extends WebChromeClient {
	
	final ActWebview webView;
	
	ActWebChromeClient(ActWebview webView) {
		this.webView = webView;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		// At 100 the page has finished loading, so the bar is hidden.
		if (newProgress == 100) {
			if (webView.progressBar != null) {
				webView.progressBar.setVisibility(View.GONE);
			}
		} else {
			webView.progressBar.setVisibility(View.VISIBLE);
			webView.progressBar.setProgress(newProgress);
		}
	}

	public boolean onShowFileChooser(WebView webView,
			ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
		// A pending callback must be answered, with null meaning cancel, before it is replaced.
		// Otherwise the WebView opens no further choosers.
		if (this.webView.uploadCallbackLollipop != null) {
			this.webView.uploadCallbackLollipop.onReceiveValue(null);
		}
		this.webView.uploadCallbackLollipop = filePathCallback;
		Intent i = new Intent(Intent.ACTION_GET_CONTENT, null);
		// Only images are offered, whatever the page's accept types say.
		i.setType("image/*");
		// The result arrives in ActWebview's onActivityResult with request code 4, which must
		// answer uploadCallbackLollipop.
		this.webView.startActivityForResult(i,
				4);
		// Returning true promises the WebView that the callback will be invoked.
		return true;
	}

	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

}
