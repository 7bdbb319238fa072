/*
 * Splash ad container that inflates its layout into itself in every constructor and routes clicks
 * on the skip button and the background frame to its own handler. Skipping hides the view and then
 * reports to the listener; a background click only reports. Both pass the ad field.
 */
package com.velmerix.adview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drararia.push.R;
import com.velmerix.ad.Ad;

public class SplashAd extends ViewGroup implements View.OnClickListener{
    private Ad ad;
    public SplashAd(Context context) {
        super(context);
        initView(context);
    }

    public SplashAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SplashAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private AdListener listener;

    /**
     * With no listener set, skipping still hides the view.
     */
    public void setAdListenner(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Both ids must be in the inflated layout, since a missing one makes findViewById return null
     * and the listener call throw.
     */
    private void initView(Context ctx) {
        View.inflate(ctx, R.layout.ad_splash, this);
        findViewById(R.id.bt_ad_jump).setOnClickListener(this);
        findViewById(R.id.fl_ad_splash_bg).setOnClickListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int j = 0; j < count; j++) {
            View v = getChildAt(j);
            // Every child is placed at this view's own top left, with its measured width and
            // height.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }

    @Override
    public void onClick(View view) {
       // Clicks from any other view are ignored.
       int id =  view.getId();
       if (id == R.id.bt_ad_jump) {
            skip();
        } else if (id == R.id.fl_ad_splash_bg) {
           clickBackground();
        }
    }

    public void skip() {
        // The view is gone before the callback, so the listener already sees it out of the layout.
        setVisibility(View.GONE);
        if(listener != null){
            listener.onAdSkip(ad);
        }
    }

    public void clickBackground() {
        if(listener != null){
            listener.onAdClick(ad);
        }
    }
}
