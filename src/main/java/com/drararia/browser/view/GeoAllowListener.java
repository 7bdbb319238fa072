/*
 * Dialog button listener that grants geolocation access to the stored origin through the pending
 * permission callback.
 */
package com.drararia.browser.view;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

class GeoAllowListener implements DialogInterface.OnClickListener {
    final BrowserActivity.PermissionHost owner;
    final GeolocationPermissionsCallback callback;
    final String origin;

    GeoAllowListener(BrowserActivity.PermissionHost owner, GeolocationPermissionsCallback callback, String origin) {
        this.owner = owner;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The second argument allows access, and the third asks that the decision be kept for this
        // origin, not just for this request.
        this.callback.invoke(this.origin, true, true);
    }
}
