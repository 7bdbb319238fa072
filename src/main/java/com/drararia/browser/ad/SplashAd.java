/*
 * Splash advertisement view that inflates a layout with a skip button and a background image, then
 * reports a skip click, a background click or a 4000 ms timeout to a SplashAdListener. Attaching
 * registers the view with AdManager and posts the timeout task; detaching cancels the task and
 * unregisters. Skip and the background click each cancel the pending timeout before notifying, so
 * the timeout cannot fire after either of them. Only skip hides the view.
 */
package com.drararia.browser.ad;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.browser.R;

public class SplashAd extends ViewGroup implements View.OnClickListener {

    private ImageView splashBg;
    /**
     * Passed unchanged to every listener callback.
     */
    AdInfo adInfo;
    /**
     * Created with no looper argument, so it uses the constructing thread's looper, and the
     * timeout runs on that thread.
     */
    private Handler handler;
    Runnable skipRunnable;
    /**
     * May be null; every callback site checks it first.
     */
    SplashAdListener listener;

    public SplashAd(Context context) {
        this(context, null);
    }

    public SplashAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setAdListenner(SplashAdListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        // Attaches the layout's views as children of this view; this must happen before the
        // findViewById calls below.
        inflate(context, R.layout.ad_splash, this);
        findViewById(R.id.bt_ad_jump).setOnClickListener(this);
        splashBg = (ImageView) findViewById(R.id.fl_ad_splash_bg);
        splashBg.setOnClickListener(this);
        handler = new Handler();
        // The same instance is posted and removed, because removeCallbacks matches the runnable by
        // identity.
        skipRunnable = new SkipTimerRunnable(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first so that onLayout can use their measured sizes;
        // super.onMeasure then sets this view's own size from the specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.drararia.browser.event.AdManager.getInstance().register(this);
        // Resets the getAdImage entry to false each time the view is attached.
        com.drararia.browser.event.AdManager.getInstance().put("getAdImage", false);
        // Fires the timeout 4000 ms after attach; skip, a background click and detaching cancel
        // it.
        handler.postDelayed(skipRunnable, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timeout from firing after the view has left the window.
        handler.removeCallbacks(skipRunnable);
        com.drararia.browser.event.AdManager.getInstance().unregister(this);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are laid out from this view's own top left with their measured size.
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.fl_ad_splash_bg:
                onBackgroundClick();
                break;
            case R.id.bt_ad_jump:
                skip();
        }
    }

    public void skip() {
        handler.removeCallbacks(skipRunnable);
        // GONE also removes the view from layout; a background click leaves it visible.
        setVisibility(GONE);
        if (listener != null) listener.onSkip(adInfo);
    }

    public void onBackgroundClick() {
        handler.removeCallbacks(skipRunnable);
        if (listener != null) listener.onAdClick(adInfo);
    }
}
