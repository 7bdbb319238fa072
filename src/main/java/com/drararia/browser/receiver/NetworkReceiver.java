/*
 * Broadcast receiver whose onReceive body is empty, so every intent delivered to it is ignored.
 */
package com.drararia.browser.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkReceiver extends BroadcastReceiver {

    public NetworkReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
