package com.bririlor.inshake.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.bririlor.inshake.fragments.StartCookFragment;
import com.bririlor.inshake.models.Direction;

import java.util.ArrayList;

/**
 * Pager of the cooking steps: one StartCookFragment per direction, the last one told it is last.
 */
public class AdapterCook extends FragmentStatePagerAdapter {

    private final ArrayList<Direction> directions;

    public AdapterCook(FragmentManager fm, ArrayList<Direction> directions) {
        super(fm);
        // A recipe without directions comes as null.
        this.directions = directions != null ? directions : new ArrayList<Direction>();
    }

    @Override
    public Fragment getItem(int position) {
        return StartCookFragment.newInstance(directions.get(position), position == directions.size() - 1);
    }

    @Override
    public int getCount() {
        return directions.size();
    }
}
