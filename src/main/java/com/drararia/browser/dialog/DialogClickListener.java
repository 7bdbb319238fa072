package com.drararia.browser.dialog;

import android.content.DialogInterface;

/**
 * Carries the values shown in a dialog so the positive button can hand them on to
 * DialogActions.onConfirm.
 */
class DialogClickListener implements DialogInterface.OnClickListener {
    final DialogController owner;
    final String url;
    final String title;
    final String message;
    final String avatarUrl;

    DialogClickListener(DialogController controller, String wxUrl, String wxTitle, String wxMessage, String avatarUrl) {
        this.owner = controller;
        this.url = wxUrl;
        this.title = wxTitle;
        this.message = wxMessage;
        this.avatarUrl = avatarUrl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // -1 is DialogInterface.BUTTON_POSITIVE; other buttons, including negative and
            // neutral, do nothing here.
            case -1:
                DialogActions.onConfirm(owner.context, url, title, message, avatarUrl);
                break;
        }
    }
}
