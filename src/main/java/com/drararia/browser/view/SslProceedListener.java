/*
 * Dialog button listener that lets the page load continue despite the SSL error by calling proceed
 * on the stored handler.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

class SslProceedListener implements DialogInterface.OnClickListener {
    final BrowserActivity.BrowserClient host;
    final SslErrorHandler handler;

    SslProceedListener(BrowserActivity.BrowserClient host, SslErrorHandler handler) {
        this.host = host;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.handler.proceed();
    }
}
