/*
 * Runs on the manager's worker thread to send a push device token once per change. It compares the
 * new token with the one stored under "device_tonken" and posts it with the device uuid when it
 * differs and is non-empty. It stores the token only after an HTTP 200, so a failed post is tried
 * again the next time the same token is reported.
 */
package com.drararia.analytics.report;

import android.text.TextUtils;

import com.drararia.analytics.http.HttpClient;
import com.drararia.analytics.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

class DeviceTokenReporter implements Runnable {
    final ReportManager manager;
    final String newToken;

    DeviceTokenReporter(ReportManager manager, String token) {
        this.manager = manager;
        this.newToken = token;
    }

    @Override
    public void run() {
        String deviceToken = PreferenceUtil.getString(this.manager.context, "device_tonken");
        if (!deviceToken.equals(this.newToken) && !TextUtils.isEmpty(this.newToken)) {
            Map<String, Object> params = new HashMap<>();
            // getUuid may itself make a blocking registration post when no uuid is stored yet.
            params.put("uuid", this.manager.getUuid());
            params.put("deviceToken", this.newToken);
            if (HttpClient.post("http://report-server.example:8089/imSdk/restfulApi/deviceTokenReport", params).code == 200) {
                PreferenceUtil.putString(this.manager.context, "device_tonken", this.newToken);
            }
        }
    }
}
