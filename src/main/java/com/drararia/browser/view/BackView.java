/*
 * Swipes the page from either screen edge to move through WebView history, with a saved screenshot
 * of the neighbouring page shown beside it. Three children sit in a row: back image, content,
 * forward image. Each edge has its own EdgeDragHelper, driven by a DragCallback for that edge.
 * When a drag starts, the current page is captured into a map keyed by URL, and the neighbour's
 * screenshot is shown. A release past half the width settles the row and calls goBack or
 * goForward.
 */
package com.drararia.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.browser.R;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

/**
 * 向左向右滑动的界面
 */
public class BackView extends ViewGroup {

    private EdgeDragHelper leftDragHelper;
    private EdgeDragHelper rightDragHelper;
    private View contentView;
    /**
     * Width from the last onLayout; used both to place the children and as the swipe threshold.
     */
    private int pageWidth;
    private ImageView backImage;
    private ImageView forwardImage;
    private WebView webView;
    /**
     * A later capture of the same URL replaces the earlier bitmap, and a lookup for a URL that was
     * never captured gives null.
     */
    private HashMap<String,Bitmap> screenshots;

    public BackView(Context context) {
        super(context);
    }

    public BackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // 1: 左边缘, 2: 右边缘
        DragCallback leftDragCallback=new DragCallback(1);
        DragCallback rightDragCallback=new DragCallback(2);
        leftDragHelper = EdgeDragHelper.create(this, 1.f,leftDragCallback);
        leftDragHelper.setEdgeTrackingEnabled(1);
        rightDragHelper = EdgeDragHelper.create(this, 1.f,rightDragCallback);
        rightDragHelper.setEdgeTrackingEnabled(2);

        // The helpers are created with their callbacks, so each callback receives its helper
        // afterwards and uses it to capture and settle the content view.
        rightDragCallback.setDragHelper(rightDragHelper);
        leftDragCallback.setDragHelper(leftDragHelper);

        screenshots=new HashMap<>();
    }

    class DragCallback extends EdgeDragHelper.Callback {
        private EdgeDragHelper dragHelper;

        // 1: 左边缘, 2: 右边缘
        int edgeMode=0;
        public DragCallback(int edgeMode) {
            this.edgeMode=edgeMode;
        }


        public void setDragHelper(EdgeDragHelper dragHelper) {
            this.dragHelper = dragHelper;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Plain touches never capture a child; the content view is captured only in
            // onEdgeDragStarted.
            return false;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return left;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            Log.e("BackView","onViewDragStateChanged"+state);
            // On drag end, requestLayout moves the children back to the offsets set in onLayout,
            // so after a settle at full width the content returns to 0.
            if (state == 0) {
                //拖动结束, 重新布局
                requestLayout();
            }else if(state == 1){
                //开始拖动
                captureScreenshot();
                updateNavigationImage();
            }
        }

        /**
         * Shows the cached screenshot of the history entry one step back (mode 1) or forward (mode
         * 2); with no cached bitmap the image is set to null, and any exception is only printed.
         */
        private void updateNavigationImage() {
            WebBackForwardList forwardList = webView
                    .copyBackForwardList();
            int currIndex = forwardList.getCurrentIndex();
            try {
                if (edgeMode == 1) {
                    currIndex--;
                    String url = forwardList.getItemAtIndex(currIndex).getUrl();
                    //通过url缓存的键来去取缓存的bitmap
                    Bitmap bp=screenshots.get(url);
                    backImage.setImageBitmap(bp);
                }else if(edgeMode==2){
                    currIndex++;
                    String url = forwardList.getItemAtIndex(currIndex).getUrl();

                    Bitmap bp=screenshots.get(url);
                    forwardImage.setImageBitmap(bp);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // The images move by the same dx as the content, so the three panels stay adjacent.
            ViewCompat.offsetLeftAndRight(backImage, dx);
            ViewCompat.offsetLeftAndRight(forwardImage, dx);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            // With pageWidth 1080, a left-edge release at left 540 or more settles at 1080 and
            // goes back, otherwise it returns to 0; a right-edge release needs |left| strictly
            // above 540 to settle at -1080.
            int contentViewLeft = contentView.getLeft();
            int finalLeft=0;
            if(edgeMode==1){
                finalLeft = pageWidth / 2 <= contentViewLeft ? pageWidth : 0;
                if (finalLeft != 0) {
                    webView.goBack();
                }
            }else if(edgeMode==2){
                finalLeft = pageWidth / 2 < Math.abs(contentViewLeft) ? -pageWidth : 0;
                if(finalLeft != 0){
                    webView.goForward();
                }
            }

            // A true result means the settle animation is running, so a frame is posted to keep
            // computeScroll stepping it.
            if (dragHelper.settleCapturedViewAt(contentView, finalLeft, contentView.getTop())) {
                ViewCompat.postInvalidateOnAnimation(BackView.this);
                invalidate();
            }
        }
        @Override
        public boolean onEdgeLock(int edgeFlags) {
            // True exactly when the WebView has no history entry in this callback's direction.
            boolean result=false;
            if(edgeMode==1){
                result=!webView.canGoBack();
            }else if(edgeMode==2){
                result=!webView.canGoForward();
            }
            return result;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            super.onEdgeDragStarted(edgeFlags, pointerId);
            Log.e("BackView","onEdgeDragStarted");
            dragHelper.captureChildView(contentView, pointerId);
        }

        @Override
        public void onEdgeTouched(int edgeFlags, int pointerId) {
            super.onEdgeTouched(edgeFlags, pointerId);
            Log.e("BackView","onEdgeTouched");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are bound by position, so the layout must list them in this order: back image,
        // content, forward image.
        backImage = (ImageView) getChildAt(0);
        webView = (WebView) findViewById(R.id.webview);
        contentView = getChildAt(1);
        forwardImage=(ImageView)getChildAt(2);

        webView.setOnTouchListener(new BackViewTouchListener(this));
    }

    public void captureScreenshot() {
        // The bitmap is sized to the WebView but filled by drawing this whole view; RGB_565 stores
        // two bytes per pixel and no alpha.
        Bitmap bmp = Bitmap.createBitmap(webView.getWidth(), webView.getHeight(),
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bmp);
        draw(canvas);
        destroyDrawingCache();
        screenshots.put(webView.getUrl(), bmp);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        pageWidth = r - l;
        int count=getChildCount();
        int childLeft=0;
        for(int i=0;i<count;i++){
            // Child i starts at (i-1)*pageWidth: with width 1080 the back image sits at -1080, the
            // content at 0 and the forward image at 1080.
            childLeft=(i-1)*pageWidth;
            getChildAt(i).layout(childLeft,0,childLeft+pageWidth,b-t);
        }
    }

    /**
     * 将事件拦截向 EdgeDragHelper 询问。
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the left helper is not asked once the right helper
        // intercepts.
        return rightDragHelper.shouldInterceptTouchEvent(ev)||leftDragHelper.shouldInterceptTouchEvent(ev);
    }

    /**
     * 将触摸事件处理交给 EdgeDragHelper。
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        leftDragHelper.processTouchEvent(event);
        rightDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 配合 EdgeDragHelper 实现滚动效果
     */
    @Override
    public void computeScroll() {
        // While the left helper is still settling, the right helper is not stepped in that frame.
        if (leftDragHelper.continueSettling(true)||rightDragHelper.continueSettling(true)) {
            // EdgeDragHelper 还没有稳定，要求重绘
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

}
