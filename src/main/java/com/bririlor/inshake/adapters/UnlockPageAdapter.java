/*
 * Passes its Integer list to a circular view pager base adapter and turns each Integer it is asked
 * for into a page through UnlockFragment.newInstance.
 */
package com.bririlor.inshake.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.bririlor.inshake.fragments.UnlockFragment;
import com.tobishiba.circularviewpager.library.BaseCircularViewPagerAdapter;

import java.util.List;

public class UnlockPageAdapter extends BaseCircularViewPagerAdapter<Integer> {

    public UnlockPageAdapter(FragmentManager fragmentManager, List<Integer> integers) {
        super(fragmentManager, integers);
    }

    @Override
    protected Fragment getFragmentForItem(Integer integer) {
        return UnlockFragment.newInstance(integer);
    }
}
