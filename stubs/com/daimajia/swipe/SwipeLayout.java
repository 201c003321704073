// Replacement for AndroidSwipeLayout's SwipeLayout (own code, written from its caller).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row whose surface view (last child) slides sideways under the finger to reveal the bottom view
 * (first child) lying under it; closed, only the surface shows. Released past half the bottom
 * view's width it stays open, showing all of the bottom view; else it closes. The surface slides
 * away from the side the bottom view sits on (left when the bottom view sits at the right end).
 */
public class SwipeLayout extends FrameLayout {

    /** How the bottom view shows: LayDown keeps it still under the sliding surface. */
    public enum ShowMode {
        LayDown
    }

    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /** Only LayDown exists, the way this layout always shows its bottom view. */
    public void setShowMode(ShowMode showMode) {
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        if (getChildCount() > 1) {
            slideTo(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 1) {
            getChildAt(0).setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            checkDragging(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || getChildCount() < 2) {
            return super.onTouchEvent(event);
        }
        View surface = getSurfaceView();
        float open = getOpenTranslation();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(event);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragging(event);
                if (dragging) {
                    getChildAt(0).setVisibility(VISIBLE);
                    float x = startTranslation + event.getX() - downX;
                    x = Math.max(Math.min(0, open), Math.min(Math.max(0, open), x));
                    surface.setTranslationX(x);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    boolean keepOpen = Math.abs(surface.getTranslationX()) > Math.abs(open) / 2;
                    slideTo(keepOpen ? open : 0);
                }
                dragging = false;
                break;
        }
        return true;
    }

    /** Slides the surface to x; once it is back at 0 the bottom view hides again. */
    private void slideTo(final float x) {
        getSurfaceView().animate().translationX(x).withEndAction(new Runnable() {
            @Override
            public void run() {
                getChildAt(0).setVisibility(x == 0 ? INVISIBLE : VISIBLE);
            }
        });
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        startTranslation = getSurfaceView().getTranslationX();
        dragging = false;
    }

    /** A move wider than the touch slop, and more sideways than up or down, starts a drag. */
    private void checkDragging(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(event.getY() - downY)) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private View getSurfaceView() {
        return getChildAt(getChildCount() - 1);
    }

    /** The surface's offset when open: the bottom view's width, away from its side. */
    private float getOpenTranslation() {
        View bottom = getChildAt(0);
        boolean atEnd = bottom.getLeft() + bottom.getRight() > getWidth();
        return atEnd ? -bottom.getWidth() : bottom.getWidth();
    }
}
