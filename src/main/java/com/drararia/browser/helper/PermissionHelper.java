/*
 * Singleton that requests Android runtime permissions from an activity, asking for each one at
 * most once until removePermissions clears it. A static method checks whether all of a list are
 * granted. Below API 23, requestPermissions returns at once and hasPermissions reports true.
 */
package com.drararia.browser.helper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runtime permission helper: keeps track of requested permissions and checks granted ones.
 */
public class PermissionHelper {
    private static PermissionHelper instance;
    public static final int REQUEST_CODE = 100;
    /**
     * Permissions already passed to requestPermissions, whatever the user answered; later requests
     * skip them.
     */
    private final Set<String> requestedPermissions = new HashSet();

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("NewApi")
    public void requestPermissions(Activity activity, String[] permissions) {
        // Before Android M, permissions are granted at install, so there is nothing to request.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }

        if (activity == null) {
            return;
        }

        List<String> applyList = new ArrayList();
        // Example: with CAMERA granted and STORAGE neither granted nor requested before, only
        // STORAGE is asked for.
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                    && !requestedPermissions.contains(permission)) {
                applyList.add(permission);
            }
        }

        if (!applyList.isEmpty()) {
            // Sent with REQUEST_CODE 100, which the activity's result callback can match.
            activity.requestPermissions(applyList.toArray(new String[applyList.size()]), REQUEST_CODE);

            // Recorded when the request is sent, not when the result arrives, so a denied
            // permission is not asked again until removePermissions.
            requestedPermissions.addAll(applyList);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("NewApi")
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        // Starts true, so an empty array or an SDK below M gives true; a null activity on M or
        // later gives false.
        boolean result = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity == null) {
                result = false;
            } else {
                for (String perm : permissions) {
                    // Every entry is checked, and a single denied permission makes the result
                    // false.
                    result &= PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(perm);
                }
            }
        }
        return result;
    }

    /**
     * Lets the given permissions be requested again; names not in the set are ignored.
     */
    public void removePermissions(String[] permissions) {
        for (String permission : permissions) {

            requestedPermissions.remove(permission);
        }
    }
}
