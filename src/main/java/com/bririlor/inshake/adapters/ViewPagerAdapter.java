/*
 * Serves pages from a fragment list the caller builds with addFragment and removeFragment, and
 * getCount is the list size. In list mode, getItem picks by index, and creating the pages at
 * positions 1 and 2 also sends Analytics screen views named Home and Category. Otherwise the index
 * wraps around the list.
 */
package com.bririlor.inshake.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bririlor.inshake.InShakeApp;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private Tracker tracker;
    List<Fragment> fragments = new ArrayList<>();

    private boolean listActivity;
    Context mContext;

    public ViewPagerAdapter(FragmentManager fm, Activity activity,boolean listActivity) {
        super(fm);
        this.listActivity = listActivity;
        mContext = activity;

        // The tracker may be null, so each send below checks it first.
        InShakeApp appState = new InShakeApp();
        tracker = appState.getDefaultTracker(activity);
    }

    public void addFragment(Fragment fragment){
        fragments.add(fragment);
    }

    /**
     * Fragments after the removed one move down one index.
     */
    public void removeFragment(int position){
        fragments.remove(position);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment currentFragment;

        // FragmentPagerAdapter calls getItem only when it first creates a page's fragment, so a
        // screen view is sent then and not on each swipe.
        if(listActivity) {
            switch (i) {
                case 0:

                    break;
                case 1:
                    if (tracker != null) {
                        tracker.setScreenName("Home");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }
                    break;
                case 2:
                    if (tracker != null) {
                        tracker.setScreenName("Category");
                        tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    }
                    break;
            }
            currentFragment = fragments.get(i);
        }else{
            // Wraps the index: with 3 fragments, index 4 gives fragment 1.
            currentFragment = fragments.get(i % fragments.size());
        }

        return currentFragment;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
