/*
 * Touch listener that asks its BackView to capture a screenshot each time a finger lifts.
 */
package com.drararia.browser.view;

import android.view.MotionEvent;
import android.view.View;

class BackViewTouchListener implements View.OnTouchListener {
    final BackView backView;

    BackViewTouchListener(BackView backView) {
        this.backView = backView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.backView.captureScreenshot();
        }
        // Returning false leaves the event unconsumed, so the touched view still handles the touch
        // as usual.
        return false;
    }
}
