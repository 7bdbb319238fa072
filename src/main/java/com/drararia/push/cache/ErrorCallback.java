package com.drararia.push.cache;

import com.drararia.push.bean.AppInfo;

import java.util.List;

/**
 * Answer of AppInfoManager.requestAppDetails, delivered on the main thread.
 */
public interface ErrorCallback {
    /**
     * errCode is the response code, which is 200 when the answer held no apps.
     */
    void onError(int errCode, String errDetail);

    void onSuccess(List<AppInfo> apps);
}
