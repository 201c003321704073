/*
 * Hosts the login screen: a collapsing app bar over swipeable tabs supplied by TabsAdapter, plus
 * routing onward to whichever screen sent the user here. init runs once the views are bound,
 * loading fonts and prebuilding the destination intents that onBackPressed, onUserIsLoggedIn and
 * LogUser all use. Each of those three checks the same extra keys of the starting intent, in the
 * same order, to pick the next screen, then finishes this activity with a slide animation. The
 * OnUserIsLoggedIn bus event follows that route and also hands the event back to the caller as an
 * OK result under LOGIN_RESULT.
 */
package com.bririlor.inshake.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.TabsAdapter;
import com.bririlor.inshake.events.OnLoadingStart;
import com.bririlor.inshake.events.OnLoadingStop;
import com.bririlor.inshake.events.OnScrollUp;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Utils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnTouchListener {

    public static final int LOGIN_REQUEST = 100;
    /**
     * Extra key under which onUserIsLoggedIn stores the received event in the result intent.
     */
    public static String LOGIN_RESULT = "login_result";
    /**
     * Starting intent, captured in init; its extras decide every onward navigation from this
     * screen.
     */
    private Intent intent;
    /**
     * Destination intents built once in init and given their extras only when a route is chosen.
     */
    private Intent showRecipeActivity;
    private Intent showProfileActivity;
    private Intent showListActivity;
    @ViewById(R.id.textView_header)
    TextView tvHeader;
    @ViewById(R.id.toolbar)
    Toolbar toolbar;
    @ViewById(R.id.textView_title)
    TextView tvTitle;
    @ViewById(R.id.appbar)
    AppBarLayout appBarLayout;
    @ViewById(R.id.collapse_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @ViewById(R.id.tabs)
    SmartTabLayout tabLayout;
    @ViewById(R.id.viewPager_tabs)
    ViewPager mViewPager;
    @ViewById(R.id.textView_headerTitle)
    TextView tvHeaderTitle;
    @ViewById(R.id.imageView_close)
    ImageView ivClose;

    /**
     * Fonts loaded from assets in init: fontRB marks the selected tab and fontRM the other,
     * fontDMR the titles, fontRSB the header.
     */
    private Typeface fontRSB;
    private Typeface fontRB;
    private Typeface fontDMR;
    private Typeface fontRM;

    private Preferences preferences = new Preferences();

    @AfterViews
    void init() {

        fontRSB = Typeface.createFromAsset(getAssets(), "raleway_semi_bold.ttf");
        fontDMR = Typeface.createFromAsset(getAssets(), "diavlo_medium_regular.ttf");
        fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        fontRM = Typeface.createFromAsset(getAssets(), "raleway_medium.ttf");

        preferences.initPreferences(this);

        intent = getIntent();
        showListActivity = new Intent(this, ListActivity_.class);
        showRecipeActivity = new Intent(LoginActivity.this, RecipeActivity.class);
        showProfileActivity = new Intent(LoginActivity.this, ProfileActivity.class);

        // Pan rather than resize the window when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setSupportActionBar(toolbar);
        tvTitle.setTypeface(fontDMR);
        tvHeaderTitle.setTypeface(fontDMR);
        tvHeader.setTypeface(fontRSB);

        // Both built-in titles are blanked so only the custom tvTitle and tvHeaderTitle text
        // shows.
        collapsingToolbarLayout.setTitle("");
        toolbar.setTitle("");

        // Hidden until the app bar is nearly collapsed; the offset listener below toggles it.
        tvTitle.setVisibility(View.GONE);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total range is read on the first callback and cached; verticalOffset runs
                // from 0 when expanded down to minus that range when collapsed.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // Shows the title once 40 px or less of the bar remains: with a range of 300,
                // offset -270 leaves 30 and shows it, while -200 leaves 100 and hides it again;
                // isShow keeps the hide from repeating on every callback.
                if (scrollRange + verticalOffset <= 40) {
                    tvTitle.setVisibility(View.VISIBLE);
                    isShow = true;
                } else if (isShow) {
                    tvTitle.setVisibility(View.GONE);
                    isShow = false;
                }
            }
        });

        final TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(tabsAdapter);
        tabLayout.setViewPager(mViewPager);

        // Styles the tabs for the initial page, since onPageSelected fires only on later changes.
        setTextViewTypeFace(mViewPager.getCurrentItem());

        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setTextViewTypeFace(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Bolds the tab at position and sets the other in medium weight; it assumes two tabs whose
     * views are TextViews, and treats any position other than 0 as tab 1.
     */
    private void setTextViewTypeFace(int position) {
        if (position == 0) {
            ((TextView) tabLayout.getTabAt(0)).setTypeface(fontRB);
            ((TextView) tabLayout.getTabAt(1)).setTypeface(fontRM);
        } else {
            ((TextView) tabLayout.getTabAt(1)).setTypeface(fontRB);
            ((TextView) tabLayout.getTabAt(0)).setTypeface(fontRM);
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first, then the route below may start another activity before this one
        // finishes.
        super.onBackPressed();

        // Routes by the first matching key: the comment and favorites-toggle keys reopen
        // RecipeActivity with the recipe id plus that key set to a single space, the favorites key
        // goes through Utils.activityIntent, the profile key opens ProfileActivity, and with none
        // of them the screen just closes.
        if (intent.getExtras().containsKey("login_activity_to_coment_intent")) {
            String _id = intent.getExtras().getString("login_activity_to_coment_intent");
            showRecipeActivity.putExtra("recipe_detail_id_intent", _id);
            showRecipeActivity.putExtra("login_activity_to_coment_intent", " ");
            startActivity(showRecipeActivity);
        } else if (intent.getExtras().containsKey("login_activity_to_add_delete_favorites_intent")) {
            String _id = intent.getExtras().getString("login_activity_to_add_delete_favorites_intent");
            showRecipeActivity.putExtra("recipe_detail_id_intent", _id);
            showRecipeActivity.putExtra("login_activity_to_add_delete_favorites_intent", " ");
            startActivity(showRecipeActivity);
        } else if (intent.getExtras().containsKey("login_activity_to_favorites_intent")) {
            new Utils().activityIntent(null, false, "login_activity", "list_activity", this);
        } else if (intent.getExtras().containsKey("login_activity_to_profile_intent")) {
            startActivity(showProfileActivity);
        }
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the keyboard when a touch lands on anything but an EditText; returning false
        // leaves the event to the view's normal handling.
        if (!(v instanceof EditText)) {
            new Utils().hideSoftKeyboard(LoginActivity.this);
        }
        return false;
    }

    /**
     * sticky = true also delivers an event posted before this subscriber registered, and MAIN runs
     * the navigation and finish on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsLoggedIn(OnUserIsLoggedIn mOnUserIsLoggedIn) {

        // Same key order as onBackPressed, but the favorites route passes a different origin tag,
        // and with no key the list screen opens flagged with user_logged_intent.
        if (intent.getExtras().containsKey("login_activity_to_coment_intent")) {
            String _id = intent.getExtras().getString("login_activity_to_coment_intent");
            showRecipeActivity.putExtra("recipe_detail_id_intent", _id);
            showRecipeActivity.putExtra("login_activity_to_coment_intent", " ");
            startActivity(showRecipeActivity);
        } else if (intent.getExtras().containsKey("login_activity_to_add_delete_favorites_intent")) {
            String _id = intent.getExtras().getString("login_activity_to_add_delete_favorites_intent");
            showRecipeActivity.putExtra("recipe_detail_id_intent", _id);
            showRecipeActivity.putExtra("login_activity_to_add_delete_favorites_intent", " ");
            startActivity(showRecipeActivity);
        } else if (intent.getExtras().containsKey("login_activity_to_favorites_intent")) {
            new Utils().activityIntent(null, false, "list_activity_favorites", "list_activity", this);
        } else if (intent.getExtras().containsKey("login_activity_to_profile_intent")) {
            startActivity(showProfileActivity);
        } else {
            showListActivity.putExtra("user_logged_intent", "");
            startActivity(showListActivity);
        }

        // This local shadows the intent field from here on; it carries the event back to the
        // caller with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra(LOGIN_RESULT, mOnUserIsLoggedIn);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    /**
     * Expands the app bar with animation whenever an OnScrollUp event arrives.
     */
    @Subscribe
    public void onScrollUp(OnScrollUp event) {
        appBarLayout.setExpanded(true, true);
    }

    /**
     * Runs a request through GenericAsyncTask with the given body, URL and key; jsonResponse is
     * not read, so completion alone triggers the same routing as onUserIsLoggedIn, without setting
     * a result, followed by OnLoadingStop.
     */
    private void LogUser(String json, String URL, final int KEY_LOG) {

        GenericAsyncTask task = new GenericAsyncTask(true, true, json, URL, KEY_LOG,
                null, this, new GenericAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(String jsonResponse) {

                if (intent.getExtras().containsKey("login_activity_to_coment_intent")) {
                    String _id = intent.getExtras().getString("login_activity_to_coment_intent");
                    showRecipeActivity.putExtra("recipe_detail_id_intent", _id);
                    showRecipeActivity.putExtra("login_activity_to_coment_intent", " ");
                    startActivity(showRecipeActivity);
                } else if (intent.getExtras().containsKey("login_activity_to_add_delete_favorites_intent")) {
                    String _id = intent.getExtras().getString("login_activity_to_add_delete_favorites_intent");
                    showRecipeActivity.putExtra("recipe_detail_id_intent", _id);
                    showRecipeActivity.putExtra("login_activity_to_add_delete_favorites_intent", " ");
                    startActivity(showRecipeActivity);
                } else if (intent.getExtras().containsKey("login_activity_to_favorites_intent")) {
                    new Utils().activityIntent(null, false, "list_activity_favorites", "list_activity", LoginActivity.this);
                } else if (intent.getExtras().containsKey("login_activity_to_profile_intent")) {
                    startActivity(showProfileActivity);
                } else {
                    showListActivity.putExtra("user_logged_intent", "");
                    startActivity(showListActivity);
                }

                finish();
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                BusProvider.getInstance().post(new OnLoadingStop());
            }
        });
        // OnLoadingStart is posted before execute so it precedes the OnLoadingStop sent from the
        // completion callback.
        BusProvider.getInstance().post(new OnLoadingStart());
        task.execute();
    }
}
