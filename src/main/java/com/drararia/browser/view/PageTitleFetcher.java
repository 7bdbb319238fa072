/*
 * Runnable that reads the inner HTML of the page's first title element from a WebView. On newer
 * platforms the script result goes to a JsResultCallback, and on older ones the title is passed to
 * a page-side jsInterface.showSource bridge.
 */
package com.drararia.browser.view;

import com.tencent.smtt.sdk.WebView;

class PageTitleFetcher implements Runnable {
    final BrowserActivity.BrowserClient host;
    final WebView webView;

    PageTitleFetcher(BrowserActivity.BrowserClient host, WebView webView) {
        this.host = host;
        this.webView = webView;
    }

    @Override
    public void run() {
        // evaluateJavascript exists only from KitKat on, so earlier versions must run script
        // through loadUrl and return results through a JavaScript interface.
        if (BrowserActivity.sdkVersion >= android.os.Build.VERSION_CODES.KITKAT) {
            this.webView.evaluateJavascript("javascript: document.getElementsByTagName('title')[0].innerHTML", new JsResultCallback(this));
        } else {
            this.webView.loadUrl("javascript:jsInterface.showSource(document.getElementsByTagName('title')[0].innerHTML);");
        }
    }
}
