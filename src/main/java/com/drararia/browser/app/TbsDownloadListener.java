/*
 * TbsListener that logs X5 kernel download progress, download end and install end through
 * StatLogger.
 */
package com.drararia.browser.app;

import com.drararia.push.util.StatLogger;
import com.tencent.smtt.sdk.TbsListener;

class TbsDownloadListener implements TbsListener {
    final BrowserApp app;

    TbsDownloadListener(BrowserApp app) {
        this.app = app;
    }

    @Override
    public void onDownloadFinish(int code) {
        StatLogger.log("腾讯X5内核 下载结束");
    }

    @Override
    public void onInstallFinish(int code) {
        StatLogger.log("腾讯X5内核 安装完成");
    }

    @Override
    public void onDownloadProgress(int progress) {
        // The download progress value is logged after a percent sign.
        StatLogger.log("腾讯X5内核 下载进度:%" + progress);
    }
}
