/*
 * Shows a pushed web page in a WebView with JavaScript on, handing chrome events to
 * ActWebChromeClient and downloads to WebDownloadListener, both given this activity. A
 * file-chooser result comes back through onActivityResult under request code 4 and is passed once
 * to the pending upload callback, which is then cleared.
 */
package com.drararia.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.drararia.push.R;

/**
 * The web page of a push; data3 is its push id, reported with downloads as mode.
 */
public class ActWebview extends Activity {
    ProgressBar progressBar;
    /**
     * Pending file-chooser callback; it gets one onReceiveValue per pick, null when nothing was
     * chosen.
     */
    ValueCallback<Uri[]> uploadCallbackLollipop;
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        mode = getIntent().getIntExtra("data3", 0);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new ActWebChromeClient(this));
        webView.setDownloadListener(new WebDownloadListener(this));
        webView.loadUrl(getIntent().getStringExtra("webview_url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4 && uploadCallbackLollipop != null) {
            Uri picked = resultCode == RESULT_OK && data != null ? data.getData() : null;
            // A cancelled pick or a result without data still answers with null so the page's
            // chooser is released; clearing the field stops a later result from answering the same
            // callback twice.
            uploadCallbackLollipop.onReceiveValue(picked == null ? null : new Uri[]{picked});
            uploadCallbackLollipop = null;
        }
    }
}
