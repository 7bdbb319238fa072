/*
 * Declares what a browser controller offers: page navigation and loading, progress and fullscreen
 * display, desktop mode, cache clearing, new windows, custom views with a video loading view, a
 * site info dialog and file choosers. attachActivity ties an implementation to its
 * BrowserActivity.
 */
package com.drararia.browser.chrome;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

import com.drararia.browser.view.BrowserActivity;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;

public interface BrowserController {
    void stopLoading();
    void goBack();
    void refresh();
    void setDesktopMode(boolean flag);
    void setProgress(int newProgress);
    Bitmap getFavicon();
    void loadUrl(String url);
    void setFullScreen(boolean flag);
    boolean canGoBack();
    void clearCache();
    void openNewWindow(Message resultMsg);
    View getVideoLoadingView();
    void showCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback);
    void hideCustomView();
    void showDialog(String appInfo, String domain, final boolean isSSL);
    /**
     * Two chooser entry points: this one returns a single Uri through its callback, while
     * onShowFileChooser returns an array of Uris.
     */
    void openFileChooser(ValueCallback<Uri> uploadMsg);
    void onShowFileChooser(ValueCallback<Uri[]> filePathCallback);
    /**
     * 用于绑定Activity
     */
    void attachActivity(BrowserActivity activity);
}
