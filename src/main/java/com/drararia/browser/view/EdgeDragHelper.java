package com.drararia.browser.view;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

/**
 * Drags a child of its parent horizontally, started only from the tracked edges (1 left, 2 right),
 * then settles it where the callback asks. States: 0 idle, 1 dragging, 2 settling.
 */
public class EdgeDragHelper {
    private static final int EDGE_SIZE_DIP = 20;
    private static final int SETTLE_MILLIS = 300;

    private final ViewGroup parent;
    private final Callback callback;
    private final OverScroller scroller;
    private final int edgeSize;
    private final int touchSlop;
    private int trackingEdges;
    private int dragState;
    private View capturedView;
    private int activePointerId = -1;
    private int touchedEdges;
    private boolean edgeLocked;
    private float initialX;
    private float initialY;
    private float lastX;
    private VelocityTracker velocityTracker;

    private EdgeDragHelper(ViewGroup parent, float sensitivity, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        this.scroller = new OverScroller(parent.getContext());
        this.edgeSize = (int) (EDGE_SIZE_DIP * parent.getResources().getDisplayMetrics().density + 0.5f);
        this.touchSlop = (int) (ViewConfiguration.get(parent.getContext()).getScaledTouchSlop() / sensitivity);
    }

    public static EdgeDragHelper create(ViewGroup parent, float sensitivity, Callback callback) {
        return new EdgeDragHelper(parent, sensitivity, callback);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        trackingEdges = edgeFlags;
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        handle(ev);
        return dragState == 1;
    }

    public void processTouchEvent(MotionEvent ev) {
        handle(ev);
    }

    private void handle(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            reset();
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialX = lastX = x;
                initialY = ev.getY();
                touchedEdges = edgesAt((int) x) & trackingEdges;
                if (touchedEdges != 0) {
                    callback.onEdgeTouched(touchedEdges, activePointerId);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragState == 1) {
                    dragBy((int) (x - lastX));
                } else if (dragState == 0) {
                    checkEdgeDrag(x - initialX, ev.getY() - initialY);
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragState == 1) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float xvel = action == MotionEvent.ACTION_UP ? velocityTracker.getXVelocity() : 0;
                    callback.onViewReleased(capturedView, xvel, 0);
                    if (dragState == 1) {
                        setDragState(0);
                    }
                }
                reset();
                break;
        }
    }

    private int edgesAt(int x) {
        int edges = 0;
        if (x < edgeSize) {
            edges |= 1;
        }
        if (x > parent.getWidth() - edgeSize) {
            edges |= 2;
        }
        return edges;
    }

    private void checkEdgeDrag(float dx, float dy) {
        if (touchedEdges == 0 || edgeLocked || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return;
        }
        int edge = dx > 0 ? touchedEdges & 1 : touchedEdges & 2;
        if (edge == 0) {
            return;
        }
        if (callback.onEdgeLock(edge)) {
            edgeLocked = true;
            return;
        }
        callback.onEdgeDragStarted(edge, activePointerId);
    }

    private void dragBy(int dx) {
        int oldLeft = capturedView.getLeft();
        int left = callback.clampViewPositionHorizontal(capturedView, oldLeft + dx, dx);
        if (left != oldLeft) {
            capturedView.offsetLeftAndRight(left - oldLeft);
            callback.onViewPositionChanged(capturedView, left, capturedView.getTop(), left - oldLeft, 0);
        }
    }

    private void reset() {
        activePointerId = -1;
        touchedEdges = 0;
        edgeLocked = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public void captureChildView(View child, int pointerId) {
        capturedView = child;
        activePointerId = pointerId;
        setDragState(1);
    }

    /**
     * Starts moving the captured view to the given place; false when it is there already.
     */
    public boolean settleCapturedViewAt(View child, int finalLeft, int finalTop) {
        capturedView = child;
        int dx = finalLeft - child.getLeft();
        int dy = finalTop - child.getTop();
        if (dx == 0 && dy == 0) {
            scroller.abortAnimation();
            setDragState(0);
            return false;
        }
        scroller.startScroll(child.getLeft(), child.getTop(), dx, dy, SETTLE_MILLIS);
        setDragState(2);
        return true;
    }

    /**
     * Moves the settling view one step; true while it still has to move. With deferCallbacks the
     * return to idle is posted rather than reported from within the caller's layout pass.
     */
    public boolean continueSettling(boolean deferCallbacks) {
        if (dragState != 2) {
            return false;
        }
        boolean keepGoing = scroller.computeScrollOffset();
        int x = scroller.getCurrX();
        int y = scroller.getCurrY();
        int dx = x - capturedView.getLeft();
        int dy = y - capturedView.getTop();
        capturedView.offsetLeftAndRight(dx);
        capturedView.offsetTopAndBottom(dy);
        if (dx != 0 || dy != 0) {
            callback.onViewPositionChanged(capturedView, x, y, dx, dy);
        }
        if (keepGoing && x == scroller.getFinalX() && y == scroller.getFinalY()) {
            scroller.abortAnimation();
            keepGoing = false;
        }
        if (!keepGoing) {
            if (deferCallbacks) {
                parent.post(new ResetScrollRunnable(this));
            } else {
                setDragState(0);
            }
        }
        return keepGoing;
    }

    void setDragState(int state) {
        if (dragState != state) {
            dragState = state;
            callback.onViewDragStateChanged(state);
            if (state == 0) {
                capturedView = null;
            }
        }
    }

    public abstract static class Callback {
        public abstract boolean tryCaptureView(View child, int pointerId);

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        }

        public boolean onEdgeLock(int edgeFlags) {
            return false;
        }

        public void onEdgeTouched(int edgeFlags, int pointerId) {
        }

        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
        }
    }
}
