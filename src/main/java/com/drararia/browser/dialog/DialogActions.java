package com.drararia.browser.dialog;

import android.content.Context;
import android.content.Intent;

/**
 * Hands a confirmed page to the system share sheet.
 */
public class DialogActions {

    public static void onConfirm(Context context, String url, String title, String message, String avatarUrl) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, message + "\n" + url);
        share.putExtra("avatarUrl", avatarUrl);
        Intent chooser = Intent.createChooser(share, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
