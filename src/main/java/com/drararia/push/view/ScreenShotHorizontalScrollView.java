/*
 * Horizontal strip that, early in each gesture, tells the enclosing pager and vertical scroll view
 * whether they may take the touch away. A down event notes its time and height and finds those
 * parents, keeping them for later gestures. Moves within 200 ms of the down either let the
 * vertical scroll view take over, when the finger has gone over 30 pixels vertically, or block
 * both; the pager is blocked either way. Later moves change nothing, and every event still reaches
 * the normal scrolling.
 */
package com.drararia.push.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

public class ScreenShotHorizontalScrollView extends HorizontalScrollView {

    private long downTime = 0;
    private float downY = 0;

    private ViewPager viewPager;
    private ViewGroup verticalScrollView;

    public ScreenShotHorizontalScrollView(Context context) {
        super(context);
    }

    public ScreenShotHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenShotHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                downY = ev.getY();
                // The nearest pager and vertical scroll view above the strip are the parents told.
                for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
                    if (viewPager == null && parent instanceof ViewPager) {
                        viewPager = (ViewPager) parent;
                    } else if (verticalScrollView == null && (parent instanceof ScrollView || parent instanceof NestedScrollView)) {
                        verticalScrollView = (ViewGroup) parent;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The window is measured by wall clock from the down event.
                if (System.currentTimeMillis() - downTime <= 200) {
                    // A move of 40 pixels at 150 ms lets the vertical scroll view intercept; 10
                    // pixels keeps both parents from intercepting.
                    if (Math.abs(ev.getY() - downY) > 30) {//纵向滑动
                        if (viewPager != null)
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        if (verticalScrollView != null)
                            verticalScrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                    } else {//横向滑动
                        if (viewPager != null)
                            viewPager.requestDisallowInterceptTouchEvent(true);
                        if (verticalScrollView != null)
                            verticalScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
