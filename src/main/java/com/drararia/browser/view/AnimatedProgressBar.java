package com.drararia.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.drararia.browser.R;

/**
 * Page load progress as a bar that eases to each new value and hides once the page is loaded.
 */
public class AnimatedProgressBar extends View {
    private static final long ANIMATION_MILLIS = 500;
    int progress = 0;
    int displayProgress = 0;
    private final Paint paint = new Paint();

    public AnimatedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.drararia_barColor));
    }

    public void setProgress(int newProgress) {
        newProgress = Math.max(0, Math.min(100, newProgress));
        if (newProgress < progress) {
            // a new page started
            displayProgress = 0;
        }
        progress = newProgress;
        setVisibility(VISIBLE);
        ProgressAnimation animation = new ProgressAnimation(this, displayProgress, progress - displayProgress, progress);
        animation.setDuration(ANIMATION_MILLIS);
        animation.setInterpolator(new QuintEaseOutInterpolator());
        startAnimation(animation);
    }

    void onProgressComplete() {
        setVisibility(GONE);
        progress = 0;
        displayProgress = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth() * displayProgress / 100f, getHeight(), paint);
    }
}
