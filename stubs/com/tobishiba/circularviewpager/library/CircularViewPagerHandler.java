// Replacement for the circular-viewpager library's CircularViewPagerHandler (own code, written from
// its callers).
package com.tobishiba.circularviewpager.library;

import android.support.v4.view.ViewPager;

/**
 * The page listener of a pager with a BaseCircularViewPagerAdapter. Once the pager rests on an
 * extra page it moves, without animation, to the real page that the extra one stands for: page 0
 * to page n, page n + 1 to page 1. Page changes go on to the listener set here, with positions
 * as item indexes (pager position - 1): the extra pages arrive as -1 and n.
 */
public class CircularViewPagerHandler implements ViewPager.OnPageChangeListener {

    private final ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CircularViewPagerHandler(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position - 1, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) {
            listener.onPageSelected(position - 1);
        }
        // A page set without animation: no scroll will end, so move now.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            moveToRealPage();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            moveToRealPage();
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /** Posted, so that the pager finishes the change under way before the move. */
    private void moveToRealPage() {
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                int last = viewPager.getAdapter().getCount() - 1;
                int current = viewPager.getCurrentItem();
                if (current == 0) {
                    viewPager.setCurrentItem(last - 1, false);
                } else if (current == last) {
                    viewPager.setCurrentItem(1, false);
                }
            }
        });
    }
}
