/*
 * Animation that steps an AnimatedProgressBar's displayed value from a start value toward a target
 * and tells the bar when a load reaching 100 has finished animating.
 */
package com.drararia.browser.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

class ProgressAnimation extends Animation {
    final AnimatedProgressBar bar;
    final int from;
    final int delta;
    final int to;

    ProgressAnimation(AnimatedProgressBar bar, int from, int delta, int to) {
        this.bar = bar;
        this.from = from;
        this.delta = delta;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, with from 20, delta 30 and to 50, an interpolated time of 0.5 gives 20 + 15
        // = 35.
        int value = this.from + (int) (this.delta * interpolatedTime);
        // Values past the target are not drawn, so the bar never shows more than the target.
        if (value <= this.to) {
            this.bar.displayProgress = value;
            this.bar.invalidate();
        }

        // Completion fires only in the animation's last moment and only once the bar's real
        // progress has reached 100.
        if (1.0F - interpolatedTime < 0.0005 && this.bar.progress >= 100) {
            this.bar.onProgressComplete();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return false;
    }
}
