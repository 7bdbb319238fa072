/*
 * Application entry point that stores the application context for static access, creates the
 * ConfigManager singleton and starts X5 web kernel initialisation. The kernel download policy and
 * the download listener are set before initX5Environment, so both are in place when initialisation
 * starts.
 */
package com.drararia.browser.app;

import android.content.Context;

import com.drararia.browser.helper.ConfigManager;
import com.drararia.push.startup.PushApplication;
import com.tencent.smtt.sdk.QbSdk;

public class BrowserApp extends PushApplication {

    private static Context appContext;
    static boolean initialized = false;

    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        this.initModules();
        initX5();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    private void initModules() {
        // The result is discarded; the call only forces the singleton to be created, which starts
        // its key loading.
        ConfigManager.getInstance(this);
    }

    private void initX5() {
        QbSdk.setDownloadWithoutWifi(true);//非wifi情况下，主动下载x5内核
        X5InitCallback preInitCallback = new X5InitCallback(this);

        /*
         * 设置监听
         * 监听是Tbs内核从服务器下载的状态
         * */
        QbSdk.setTbsListener(new TbsDownloadListener(this));

        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), preInitCallback);
    }
}
