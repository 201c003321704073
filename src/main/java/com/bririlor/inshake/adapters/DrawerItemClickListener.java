/*
 * Handles taps on drawer rows by paging or starting activities, then closing the drawer. The mode
 * depends on whether a ViewPager was passed. With one, row 0 scrolls the pager to page 0 and rows
 * 1 and 2 open ProfileActivity and HelpActivity. Without one, the row equal to positionInstance
 * does nothing, and the other rows open ListActivity_, ProfileActivity or HelpActivity. Every
 * launch uses the same right-to-left transition.
 */
package com.bririlor.inshake.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.bririlor.inshake.R;
import com.bririlor.inshake.activities.HelpActivity;
import com.bririlor.inshake.activities.ListActivity_;
import com.bririlor.inshake.activities.ProfileActivity;

public class DrawerItemClickListener extends FragmentActivity implements AdapterView.OnItemClickListener{

    private ViewPager viewPager;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerContent;
    private Activity activity;
    /**
     * Drawer row of the current screen; consulted only when no ViewPager is given.
     */
    private int positionInstance;

    public DrawerItemClickListener(ViewPager viewPagerToScroll,
                                   DrawerLayout mDrawerLayout,
                                   LinearLayout mDrawerContent,
                                   Activity activity,
                                   int positionInstance){

        viewPager = viewPagerToScroll;
        this.mDrawerLayout = mDrawerLayout;
        this.mDrawerContent = mDrawerContent;
        this.activity = activity;
        this.positionInstance = positionInstance;

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        selectItem(position);
    }

    private void selectItem(int position) {

        // Rows above 2 match no case in either mode and only close the drawer.
        if(viewPager!=null) {

            switch (position) {
                case 0:
                    viewPager.setCurrentItem(position);
                    break;
                case 1:

                    Intent showProfileActivityIntent = new Intent(activity, ProfileActivity.class);
                    activity.startActivity(showProfileActivityIntent);
                    // Called right after startActivity so the right-to-left animation applies to
                    // this launch.
                    activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                    break;
                case 2:

                    Intent showAboutActivityIntent = new Intent(activity, HelpActivity.class);
                    activity.startActivity(showAboutActivityIntent);
                    activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                    break;
            }
        } else {
            // Tapping the current screen's row starts nothing: with positionInstance 1, row 1 only
            // closes the drawer, while row 0 opens ListActivity_.
            if(position != positionInstance) {
                switch (position) {
                    case 0:

                        Intent showListActivityIntent = new Intent(activity, ListActivity_.class);
                        showListActivityIntent.putExtra("list_activity_without_login_intent", "");
                        activity.startActivity(showListActivityIntent);
                        activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                        break;
                    case 1:

                        Intent showProfileActivityIntent = new Intent(activity, ProfileActivity.class);
                        activity.startActivity(showProfileActivityIntent);
                        activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                        break;
                    case 2:

                        Intent showAboutActivityIntent = new Intent(activity, HelpActivity.class);
                        activity.startActivity(showAboutActivityIntent);
                        activity.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                        break;
                }
            }
        }
        // Runs on every tap in both modes, including taps that start nothing.
        mDrawerLayout.closeDrawer(mDrawerContent);
    }


}
