/*
 * Stand-in for com.daimajia.swipe.SwipeLayout (not served by any registry here): a FrameLayout,
 * usable in layout XML, whose last child is the surface and whose other children are bottom
 * views. addDrag puts a bottom view at an edge; a horizontal drag towards the other side, or
 * open(edge), slides the surface off it and shows it, and close() covers it again; the listeners
 * hear onStartOpen, onOpen and onClose. Bottom views not shown are INVISIBLE, so their buttons
 * take no taps. Written from its caller, adapter.JobAdapter (layout item_job, tags
 * "bottomConfirm" and "bottomReject"); it reads no XML attributes.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    /**
     * LayDown: the bottom view stays in place and the surface slides off it (the only mode here).
     */
    public enum ShowMode { LayDown }

    /**
     * The edge a bottom view sits at: Left shows by dragging to the right, Right by dragging to the
     * left.
     */
    public enum DragEdge { Left, Right }

    public enum Status { Open, Close }

    private final Map<DragEdge, View> mBottomViews = new EnumMap<>(DragEdge.class);

    private final EnumSet<DragEdge> mDisabledEdges = EnumSet.noneOf(DragEdge.class);

    private final List<SimpleSwipeListener> mListeners = new ArrayList<>();

    private final int mTouchSlop;

    /** Edge whose bottom view is fully shown, or null. */
    private DragEdge mOpenEdge;

    /** Edge a drag under way has started to show (onStartOpen told), or null. */
    private DragEdge mDragEdge;

    private boolean mDragging;

    private float mDownX;

    private float mDownY;

    private float mDownOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setShowMode(ShowMode showMode) {
        // LayDown is the only mode.
    }

    /**
     * Puts the bottom view at the edge; a later call for the same edge replaces it.
     */
    public void addDrag(DragEdge edge, View bottomView) {
        mBottomViews.put(edge, bottomView);
        if (bottomView != null && bottomView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
            int gravity = Gravity.TOP | (edge == DragEdge.Left ? Gravity.LEFT : Gravity.RIGHT);
            if (params.gravity != gravity) {
                params.gravity = gravity;
                bottomView.setLayoutParams(params);
            }
        }
        reveal(mOpenEdge, openOffset(mOpenEdge));
    }

    public void setLeftSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Left, enabled);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        setSwipeEnabled(DragEdge.Right, enabled);
    }

    private void setSwipeEnabled(DragEdge edge, boolean enabled) {
        if (enabled) {
            mDisabledEdges.remove(edge);
        } else {
            mDisabledEdges.add(edge);
        }
    }

    public void addSwipeListener(SimpleSwipeListener listener) {
        mListeners.add(listener);
    }

    public Status getOpenStatus() {
        return mOpenEdge == null ? Status.Close : Status.Open;
    }

    /**
     * Shows the edge's bottom view, closing the other side first; does nothing when the edge has
     * no bottom view or its swipe is disabled.
     */
    public void open(DragEdge edge) {
        if (!canOpen(edge) || mOpenEdge == edge) {
            reveal(mOpenEdge, openOffset(mOpenEdge));
            return;
        }
        boolean startTold = mDragEdge == edge;
        if (mOpenEdge != null) {
            close();
        }
        if (!startTold) {
            for (SimpleSwipeListener listener : new ArrayList<>(mListeners)) {
                listener.onStartOpen(this);
            }
        }
        mOpenEdge = edge;
        mDragEdge = null;
        reveal(edge, openOffset(edge));
        for (SimpleSwipeListener listener : new ArrayList<>(mListeners)) {
            listener.onOpen(this);
        }
    }

    public void close() {
        boolean wasShown = mOpenEdge != null || mDragEdge != null;
        mOpenEdge = null;
        mDragEdge = null;
        reveal(null, 0);
        if (wasShown) {
            for (SimpleSwipeListener listener : new ArrayList<>(mListeners)) {
                listener.onClose(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackDrag(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasDragging = mDragging;
        if (trackDrag(event)) {
            if (!wasDragging) {
                // The drag is no tap: end the press (and its long press) the view started.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        // Keeps the gesture's later events even when nothing below takes the press.
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!mDragging) {
            reveal(mOpenEdge, openOffset(mOpenEdge));
        }
    }

    /**
     * Follows a horizontal drag; true while one is under way (the event is then taken).
     */
    private boolean trackDrag(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownOffset = openOffset(mOpenEdge);
                mDragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                if (!mDragging) {
                    if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(event.getY() - mDownY)) {
                        return false;
                    }
                    mDragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                dragTo(mDownOffset + dx);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                release();
                return true;
            default:
                return mDragging;
        }
    }

    private void dragTo(float offset) {
        float limited = Math.max(-openOffsetWidth(DragEdge.Right), Math.min(openOffsetWidth(DragEdge.Left), offset));
        DragEdge edge = limited > 0 ? DragEdge.Left : limited < 0 ? DragEdge.Right : null;
        if (edge != null && edge != mOpenEdge && edge != mDragEdge) {
            mDragEdge = edge;
            for (SimpleSwipeListener listener : new ArrayList<>(mListeners)) {
                listener.onStartOpen(this);
            }
        }
        reveal(edge, limited);
    }

    /**
     * At the end of a drag the side opens when at least half of it shows, else the row closes.
     */
    private void release() {
        View surface = getSurfaceView();
        float offset = surface == null ? 0 : surface.getTranslationX();
        if (offset > 0 && offset * 2 >= openOffsetWidth(DragEdge.Left)) {
            open(DragEdge.Left);
        } else if (offset < 0 && -offset * 2 >= openOffsetWidth(DragEdge.Right)) {
            open(DragEdge.Right);
        } else {
            close();
        }
    }

    private boolean canOpen(DragEdge edge) {
        return edge != null && mBottomViews.get(edge) != null && !mDisabledEdges.contains(edge);
    }

    /**
     * How far the surface moves to show the edge's whole bottom view; 0 when it cannot open.
     */
    private float openOffsetWidth(DragEdge edge) {
        return canOpen(edge) ? mBottomViews.get(edge).getWidth() : 0;
    }

    /**
     * Surface translation with the edge open: right for Left, left for Right, 0 for none.
     */
    private float openOffset(DragEdge edge) {
        return edge == DragEdge.Right ? -openOffsetWidth(edge) : openOffsetWidth(edge);
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private void reveal(DragEdge edge, float offset) {
        View shown = edge == null ? null : mBottomViews.get(edge);
        View surface = getSurfaceView();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != surface) {
                child.setVisibility(child == shown ? VISIBLE : INVISIBLE);
            }
        }
        if (surface != null) {
            surface.setTranslationX(offset);
        }
    }
}
