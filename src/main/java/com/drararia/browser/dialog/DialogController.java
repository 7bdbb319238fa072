package com.drararia.browser.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Asks before a page is shared; the positive button hands it to DialogActions.
 */
public class DialogController {
    final Context context;

    public DialogController(Context context) {
        this.context = context;
    }

    public void show(String url, String title, String message, String avatarUrl) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(url)
                .setPositiveButton("分享", new DialogClickListener(this, url, title, message, avatarUrl))
                .setNegativeButton("取消", null)
                .show();
    }
}
