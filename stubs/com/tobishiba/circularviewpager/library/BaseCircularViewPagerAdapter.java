// Replacement for the circular-viewpager library's BaseCircularViewPagerAdapter (own code, written
// from its callers).
package com.tobishiba.circularviewpager.library;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * A pager adapter over n items with one extra page at each end, n + 2 pages in all: page 0 shows
 * the last item, pages 1 to n the items in order, page n + 1 the first item.
 * CircularViewPagerHandler moves from an extra page to the real page it stands for, so the pager
 * seems to loop.
 */
public abstract class BaseCircularViewPagerAdapter<T> extends FragmentStatePagerAdapter {

    private final List<T> items;

    public BaseCircularViewPagerAdapter(FragmentManager fragmentManager, List<T> items) {
        super(fragmentManager);
        this.items = items;
    }

    /** A new page showing the item. */
    protected abstract Fragment getFragmentForItem(T item);

    @Override
    public Fragment getItem(int position) {
        int size = items.size();
        return getFragmentForItem(items.get((position - 1 + size) % size));
    }

    @Override
    public int getCount() {
        return items.size() + 2;
    }
}
