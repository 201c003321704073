/*
 * One flag, checked on every event, decides whether touches reach ScrollView's own handling.
 */
package com.bririlor.inshake.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be switched off; it can still be scrolled from code.
 */
public class MySimpleScrollView extends ScrollView {

    private boolean isScrollable = true;

    public MySimpleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsScrollable(boolean isScrollable) {
        this.isScrollable = isScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While off, each touch is reported unhandled and never scrolls.
        return isScrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while off keeps this view from taking over a drag, so touches pass to
        // its children.
        return isScrollable && super.onInterceptTouchEvent(ev);
    }
}
