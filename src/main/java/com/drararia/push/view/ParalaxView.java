/*
 * Stacks a backdrop, an app bar and a scroll view at this view's top left and moves the first two
 * as the scroll view scrolls, this view listening to it once inflation ends. The backdrop follows
 * at half speed; the bar slides up on downward scrolls past the backdrop and back down on upward
 * ones, turning transparent without a title or coloured with one.
 */
package com.drararia.push.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.push.R;

public class ParalaxView extends ViewGroup implements NestedScrollView.OnScrollChangeListener {

    private View appBar;
    private TextView titleView;
    private NestedScrollView scrollView;
    private View backdropLayout;

    public ParalaxView(Context context) {
        super(context);
    }

    public ParalaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParalaxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        appBar = findViewById(R.id.appbar);
        backdropLayout = findViewById(R.id.backdrop_layout);
        titleView = (TextView) findViewById(R.id.tv_barname);
        scrollView = (NestedScrollView) findViewById(R.id.scroll_view);
        scrollView.setOnScrollChangeListener(this);
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // With the backdrop top not positive, these two steps set its new top to minus half the
        // scroll: at scrollY 200 and top -40 the offset is -(100 - 40) = -60, moving the top to
        // -100.
        int backdropOffset = (int) (scrollY * 0.5f) - Math.abs(backdropLayout.getTop());
        backdropOffset = -backdropOffset;
        int backdropBottom = backdropLayout.getHeight() - appBar.getHeight();
        if (scrollY - oldScrollY > 0) {
            if (Math.abs(appBar.getTop()) < appBar.getHeight()) {
                if (backdropBottom <= scrollY) {
                    appBar.offsetTopAndBottom(oldScrollY - scrollY);
                }
            } else {
                if (Math.abs(appBar.getTop()) > appBar.getHeight()) {
                    // Pins the bar at exactly its own height above the top, fully hidden: top -130
                    // with height 100 gives off -30, leaving top -100.
                    int off = appBar.getTop() + appBar.getHeight();
                    appBar.offsetTopAndBottom(-off);
                    appBar.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        } else {
            if (scrollY - oldScrollY < 0) {
                if (Math.abs(appBar.getTop()) > appBar.getHeight() || appBar.getTop() > 0) {
                    if (Math.abs(appBar.getTop()) > appBar.getHeight()) {
                        // Starting from the hidden position, this shows as much of the bar as the
                        // scroll moved: top -130, height 100 and delta -30 give off -60, leaving
                        // top -70.
                        int off = appBar.getTop() + appBar.getHeight() + (scrollY - oldScrollY);
                        appBar.offsetTopAndBottom(-off);
                    }
                }
                else {
                    int offsetTopAndBottom = Math.abs(oldScrollY - scrollY);
                    int hiddenPart = Math.abs(appBar.getTop());
                    // never move the bar further down than its hidden part
                    if (offsetTopAndBottom - hiddenPart > 0){
                        // A hidden part of 20 and a 50 pixel scroll move the bar 20, to top 0.
                        offsetTopAndBottom = hiddenPart;
                    }
                    // The test amounts to scrollY being at most the backdrop's height; past that
                    // the bar gets its colour and title.
                    if(backdropBottom + appBar.getHeight() >= scrollY){
                        appBar.setBackgroundColor(Color.TRANSPARENT);
                        titleView.setVisibility(INVISIBLE);
                    }else{
                        appBar.setBackgroundColor(getResources().getColor(R.color.drararia_barColor));
                        titleView.setVisibility(VISIBLE);
                    }
                    appBar.offsetTopAndBottom(offsetTopAndBottom);
                }
            }
        }
        backdropLayout.offsetTopAndBottom(backdropOffset);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a size change re-places the backdrop, so other layout passes keep its scroll
        // offset; the bar and scroll view are re-placed on every pass.
        if (changed) {
            backdropLayout.layout(0, 0, r - l, backdropLayout.getMeasuredHeight());
        }
        appBar.layout(0, 0, r - l, appBar.getMeasuredHeight());
        scrollView.layout(0, 0, r - l, b - t);
    }
}
