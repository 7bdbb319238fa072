/*
 * Draws a row of circles, one per page of the attached ViewPager's adapter, filling the circle at
 * currentPage and outlining the rest. setViewPager makes this view the pager's page listener, so
 * other code that wants page events registers through setOnPageChangeListener here. Every event is
 * forwarded to that listener, and onPageSelected updates the current circle first.
 */
package com.drararia.push.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle a page of the pager, the current one filled. It takes the pager's page events and
 * hands them on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Radius in pixels. Centers sit three radii apart, which leaves a gap of one radius between
     * circles.
     */
    private float radius = 6;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // This replaces any page listener the pager had before.
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }

    public void setCurrentItem(int item) {
        // Needs setViewPager first, because viewPager is null until then.
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there is no pager or no adapter.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        float step = radius * 3;
        // Centers the row. With radius 6 and 4 pages the step is 18 and the first and last centers
        // are 54 apart, so on a view 200 wide the first center is at 73.
        float left = (getWidth() - step * (count - 1)) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before forwarding, so the redraw marks the selected circle whether or not a
        // listener is set.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
