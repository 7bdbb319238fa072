/*
 * Static helpers that start the system installer for an APK at a file path, or launch an installed
 * app by package name. Both add FLAG_ACTIVITY_NEW_TASK so a non-activity context can start them.
 */
package com.drararia.push.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class AppInstaller {

    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // activity; in that case nothing happens.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
