/*
 * Supplies the two pages of a sign-in/sign-up tab pager. Titles come from the sign_in and sign_up
 * strings, and getItem builds EnterFragment_ for position 0 and EnterLoginFragment_ for position 1
 * through their builders.
 */
package com.bririlor.inshake.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bririlor.inshake.R;
import com.bririlor.inshake.fragments.BaseFragment;
import com.bririlor.inshake.fragments.EnterFragment_;
import com.bririlor.inshake.fragments.EnterLoginFragment_;

public class TabsAdapter extends FragmentPagerAdapter {

    private String titles[];
    private Context mContext;


    public TabsAdapter(FragmentManager fm, Context c) {
        super(fm);

        mContext = c;
        this.titles = new String[] {mContext.getString(R.string.sign_in), mContext.getString(R.string.sign_up)};
    }

    @Override
    public Fragment getItem(int position) {

        BaseFragment fragment = null;
        // getCount is the titles length, 2, so the pager asks only for positions 0 and 1, and any
        // other position would return null.
        switch (position) {
            case 0:
                fragment = EnterFragment_.builder().build();
                break;
            case 1:
                fragment = EnterLoginFragment_.builder().build();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
