/*
 * Dialog button listener that holds a url, title, message and avatar url. When the positive button
 * is clicked, it passes them to DialogActions.onConfirm together with the owning controller's
 * context.
 */
package com.drararia.browser.dialog;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final DialogController owner;
    final String url;
    final String title;
    final String message;
    final String avatarUrl;

    /**
     * The strings are captured at construction; the controller is kept so that its context can be
     * read later.
     */
    DialogClickListener(DialogController controller, String url, String title, String message, String avatarUrl) {
        this.owner = controller;
        this.url = url;
        this.title = title;
        this.message = message;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Other buttons, including negative and neutral, do nothing here.
            case DialogInterface.BUTTON_POSITIVE:
                // owner.context is read at click time, not at construction.
                DialogActions.onConfirm(owner.context, url, title, message, avatarUrl);
                break;
        }
    }
}
