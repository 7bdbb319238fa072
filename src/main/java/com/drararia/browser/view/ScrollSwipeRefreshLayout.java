/*
 * Pull-to-refresh layout that refuses to intercept touches while the watched view is scrolled away
 * from its top. As a result, a downward pull starts a refresh only at the top.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.tencent.smtt.sdk.WebView;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    private ViewGroup viewGroup;

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (viewGroup != null){
            if (viewGroup instanceof WebView){
                // A WebView is checked through its web scroll offset and blocks at any value above
                // 0. Other views use getScrollY and still allow a refresh at an offset of 1. With
                // no view set, the default behaviour applies.
                if (((WebView) viewGroup).getWebScrollY() > 0 ){
                    return false;
                }
            }else{
                if (viewGroup.getScrollY() > 1 ){
                    return false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
