/*
 * Callback passed to QbSdk.initX5Environment that logs whether view initialisation succeeded and
 * when core initialisation ends.
 */
package com.drararia.browser.app;

import com.drararia.push.util.StatLogger;
import com.tencent.smtt.sdk.QbSdk;

class X5InitCallback implements QbSdk.PreInitCallback {
    final BrowserApp app;

    X5InitCallback(BrowserApp app) {
        this.app = app;
    }

    /**
     * Whether view initialisation succeeded; it is only logged.
     */
    public void onViewInitFinished(boolean succeeded) {
        //x5内核初始化完成的回调
        StatLogger.log("View是否初始化完成:" + succeeded);

    }

    /**
     * Logs only; no state is changed.
     */
    public void onCoreInitFinished() {
        StatLogger.log("X5内核初始化完成");
    }
}
