/*
 * Supplies a circular view pager with one HomeFragment per ObjectPosition item.
 */
package com.bririlor.inshake.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bririlor.inshake.fragments.HomeFragment;
import com.bririlor.inshake.models.ObjectPosition;
import com.tobishiba.circularviewpager.library.BaseCircularViewPagerAdapter;

import java.util.List;

public class CircularPagerAdapter extends BaseCircularViewPagerAdapter<ObjectPosition> {


    public CircularPagerAdapter(FragmentManager fragmentManager, List<ObjectPosition> initialItems) {
        super(fragmentManager, initialItems);
    }

    @Override
    protected Fragment getFragmentForItem(ObjectPosition item) {
        // Each call creates a new fragment from the item; this adapter keeps no fragments of its
        // own.
        return HomeFragment.newInstance(item);
    }

}
