/*
 * Handler that reads a url from each message's data bundle under the key url and passes it to the
 * BrowserController given as its context.
 */
package com.drararia.browser.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drararia.browser.chrome.BrowserController;

public class UrlHandler extends Handler {
    private BrowserController controller;

    /**
     * The context must implement BrowserController; otherwise the failed cast is rethrown with a
     * message naming the context.
     */
    public UrlHandler(Context context){
        try {
            controller = (BrowserController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BrowserController");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message without the url key gives null, which is passed on as it is.
        String url = msg.getData().getString("url");
        controller.loadUrl(url);
    }
}
