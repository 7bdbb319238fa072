package com.drararia.browser.app;

import com.drararia.push.util.StatLogger;
import com.tencent.smtt.sdk.TbsListener;

/**
 * Reports X5 core download and install state to StatLogger; the int codes are logged only for
 * progress.
 */
class TbsDownloadListener implements TbsListener {
    final BrowserApp app;

    TbsDownloadListener(BrowserApp browserApp) {
        this.app = browserApp;
    }

    @Override
    public void onDownloadFinish(int i) {
        StatLogger.log("腾讯X5内核 下载结束");
    }

    @Override
    public void onInstallFinish(int i) {
        StatLogger.log("腾讯X5内核 安装完成");
    }

    @Override
    public void onDownloadProgress(int i) {
        // i is the download progress value, logged after a percent sign.
        StatLogger.log("腾讯X5内核 下载进度:%" + i);
    }
}
