/*
 * Shows the app's settings and help screen: two switches that persist the new-recipe notification
 * and video-download choices, rows that open social pages, the about and terms screens, and a
 * navigation drawer with a logout footer. onCreate loads the saved preferences first, sets each
 * switch from them, and only then attaches the listeners, so restoring the saved state does not
 * rerun subscribe or write logic. The notification switch keeps the Firebase topic subscription
 * and two preference keys in step. The drawer footer clears the stored token, user profile,
 * recipes and categories before returning to the home screen.
 */
package com.bririlor.inshake.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.DrawerItemClickListener;
import com.bririlor.inshake.adapters.DrawerListAdapter;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.DrawerItem;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.SPHelper;
import com.bririlor.inshake.views.MySimpleScrollView;

import java.util.ArrayList;
import java.util.Locale;

public class HelpActivity extends BaseActivity {

    /**
     * Kept as a field because onResume recolours it and the drawer toggle attaches to it.
     */
    private Toolbar toolbar;
    private LinearLayout containerFacebook;
    private LinearLayout containerTwitter;
    private LinearLayout containerInstagram;
    private LinearLayout containerPinterest;
    private LinearLayout containerAbout;
    private LinearLayout linearHelpNotification;
    private LinearLayout containerTerms;

    private SwitchCompat notification;
    private SwitchCompat downloadVideo;

    /**
     * Must be initialised in onCreate before the switches read from it and before any listener or
     * footer click writes to it.
     */
    private Preferences preferences;

    private MySimpleScrollView scrollView;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    private Typeface fontDMR, fontRR;

    /**
     * These three controllers are created lazily on the first logout click and reused after that.
     */
    private UserController mUserController;
    private RecipeController mRecipeController;
    private CategoryController mCategoryController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        getWindow().setBackgroundDrawable(null);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Initialised before the switch states below are read, since both loads depend on it.
        preferences = new Preferences();
        preferences.initPreferences(this);

        containerFacebook = (LinearLayout) findViewById(R.id.linear_container_facebook);
        containerInstagram = (LinearLayout) findViewById(R.id.linear_container_instagram);
        containerPinterest = (LinearLayout) findViewById(R.id.linear_container_pinterest);
        containerTwitter = (LinearLayout) findViewById(R.id.linear_container_twitter);
        containerAbout = (LinearLayout) findViewById(R.id.linear_information_about);
        containerTerms = (LinearLayout) findViewById(R.id.linear_terms);
        linearHelpNotification = (LinearLayout) findViewById(R.id.linear_help_notification);
        notification = (SwitchCompat) findViewById(R.id.switch_notifications);
        downloadVideo = (SwitchCompat) findViewById(R.id.switch_download_video);

        // Setting the checked state before swithNotification attaches its listener means this
        // restore does not subscribe or unsubscribe anything.
        notification.setChecked(preferences.loadBooleanPreferencesReturnTrue("new_recipes_notifiction"));
        downloadVideo.setChecked(SPHelper.read(this, "SharedPreferencesHelper_default", "sp_download_video", false));


        TextView version = (TextView) findViewById(R.id.version_project);
        version.setText("1.2.7");

        Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        // Loaded before mNavigationDrawer, which applies fontDMR and fontRR to the drawer title
        // and footer.
        fontDMR = Typeface.createFromAsset(getAssets(), "diavlo_medium_regular.ttf");
        fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");
        mNavigationDrawer();

        openFacebook();
        openInstagram();
        openTwitter();
        openPinterest();
        showContainerAbout();
        showTerms();
        swithNotification();
        swithDownloadVideo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        track("about");
        // Reapplied on each resume, along with the tracking call, rather than only once at
        // creation.
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.coralAppColor));

    }


    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the closing transition slides left-to-right, the reverse of the
        // right-to-left animation used when opening about and terms.
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);

    }

    /**
     * Binds the notification switch so that turning it on subscribes the device language topic and
     * turning it off unsubscribes the topic saved earlier.
     */
    private void swithNotification() {
        notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Subscribes or unsubscribes the device language topic on Firebase
                if (!isChecked) {
                    // Unsubscribes the topic stored when notifications were last enabled, falling
                    // back to the current locale language if nothing was stored; the key is then
                    // set to "disable".
                    String subscribed = preferences.loadStringPreferences("notification_language");
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(subscribed != null ? subscribed : Locale.getDefault().getLanguage());
                    preferences.saveStringPreferences("notification_language", "disable");
                    preferences.saveBooleanPreferences("new_recipes_notifiction", false);

                } else {
                    // The topic is the locale's language code, such as "en" for an English locale,
                    // and the same code is saved so a later switch-off unsubscribes that exact
                    // topic even if the locale has changed since.
                    FirebaseMessaging.getInstance().subscribeToTopic(Locale.getDefault().getLanguage());
                    preferences.saveStringPreferences("notification_language", Locale.getDefault().getLanguage());
                    preferences.saveBooleanPreferences("new_recipes_notifiction", true);

                }

            }
        });
    }

    /**
     * Writes the switch state straight to the same file and key that onCreate reads, so the saved
     * value always matches the switch.
     */
    private void swithDownloadVideo() {
        downloadVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SPHelper.write(HelpActivity.this, "SharedPreferencesHelper_default", "sp_download_video", true);
                } else {
                    SPHelper.write(HelpActivity.this, "SharedPreferencesHelper_default", "sp_download_video", false);
                }
            }
        });
    }

    /**
     * Opens the page in whatever app handles the URL; unlike the Pinterest and Instagram rows
     * there is no fallback if nothing handles it.
     */
    private void openFacebook() {
        containerFacebook.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = "https://www.facebook.com/n/?SamplePage-100000000000000/";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);

                    }
                }
        );
    }

    private void openTwitter() {
        containerTwitter.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String url = "https://twitter.com/samplebarapp";
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);

                    }
                }
        );
    }

    private void showContainerAbout() {
        containerAbout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent showAboutActivity = new Intent(HelpActivity.this, AboutActivity.class);
                        startActivity(showAboutActivity);
                        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                    }
                }
        );
    }

    private void showTerms() {
        containerTerms.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent showTermsActivity = new Intent(HelpActivity.this, TermsActivity.class);
                        startActivity(showTermsActivity);
                        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                    }
                }
        );
    }

    /**
     * Tries the app's own URI scheme first; any exception, such as no handler for that scheme,
     * falls through to the web address.
     */
    private void openPinterest() {
        containerPinterest.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("pinterest://www.pinterest.com/samplebarapp")));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://www.pinterest.com/samplebarapp")
                            ));
                        }

                    }
                }
        );
    }

    private void openInstagram() {
        containerInstagram.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("http://instagram.com/_u/samplebarapp");
                        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

                        // Limiting the intent to one package makes startActivity throw
                        // ActivityNotFoundException when that app is absent, which sends the user
                        // to the plain web profile.
                        likeIng.setPackage("com.instagram.android");

                        try {
                            startActivity(likeIng);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://instagram.com/samplebarapp")));
                        }

                    }
                }
        );
    }

    /**
     * Builds the drawer: header sizing, fonts, a three-item list, the logout footer and a toolbar
     * toggle that opens and closes it by hand.
     */
    private void mNavigationDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout mDrawerContent = (LinearLayout) findViewById(R.id.drawer_content);
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);

        LinearLayout footer = (LinearLayout) findViewById(R.id.drawer_footer);
        TextView textFooter = (TextView) findViewById(R.id.text_footer);
        ImageView imageFooter = (ImageView) findViewById(R.id.image_footer);

        TextView titleDrawer = (TextView) findViewById(R.id.title_drawer);
        final ImageView header = (ImageView) findViewById(R.id.image_drawer);

        ViewTreeObserver vto = header.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Keeps the header at a 290:150 width-to-height ratio with integer division; a
                // width of 580 gives 300.
                int height = header.getWidth() * 150 / 290;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(header.getWidth(), height);
                // Layout params change only when the height differs, so after the first resize
                // later pre-draw passes do nothing and no repeated layout is triggered; returning
                // true lets drawing go ahead.
                if (header.getHeight() != height) header.setLayoutParams(params);
                return true;
            }
        });

        titleDrawer.setTypeface(fontDMR);
        textFooter.setTypeface(fontRR);

        imageFooter.setImageResource(R.drawable.power_off_icon_drawer);
        textFooter.setText(getResources().getString(R.string.log_out));

        ArrayList<DrawerItem> mArrayItemsDrawer = new ArrayList<>();
        Resources res = getResources();
        // The titles array must hold at least three entries, since indices 0 to 2 are read
        // directly.
        String[] mDrawerTitles = res.getStringArray(R.array.drawerTitles);

        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[0], R.drawable.home_icon_drawer));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[1], R.drawable.profile_icon_drawable));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[2], R.drawable.ic_settings));


        DrawerListAdapter drawerListAdapter = new DrawerListAdapter(HelpActivity.this, mArrayItemsDrawer);
        mDrawerList.setAdapter(drawerListAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(null, mDrawerLayout, mDrawerContent, this, 2));

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Token, user profile and login session are cleared only when a token is stored,
                // but recipes and categories below are deleted on every click.
                if (preferences.loadStringPreferences("token") != null) {
                    preferences.deleteStringPreferences("token");

                    if (mUserController == null) {
                        mUserController = new UserController();
                    }
                    mUserController.deleteUserProfile();

                    try {
                        LoginManager.getInstance().logOut();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (mRecipeController == null) {
                    mRecipeController = new RecipeController();
                }
                mRecipeController.deleteAllRecipes();

                if (mCategoryController == null) {
                    mCategoryController = new CategoryController();
                }
                mCategoryController.deleteAllCategories();

                Intent returnHomeIntent = new Intent(HelpActivity.this, HomeActivity.class);
                returnHomeIntent.putExtra("user_disconnect_intent", "user_disconnect");
                // CLEAR_TOP together with NEW_TASK removes the screens above the home screen, and
                // the extra tells that screen the user has logged out.
                returnHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(returnHomeIntent);
                finish();
                overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
            }
        });


        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.drawer_close,
                R.string.drawer_open
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // With the built-in indicator off and a custom icon set, the toggle no longer opens the
        // drawer itself, so the click listener below opens or closes it depending on whether it is
        // visible.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_drawer_icon);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerVisible(Gravity.START | Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.START | Gravity.LEFT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START | Gravity.LEFT);
                }
            }
        });
    }

    //this method sync the state of the drawer in the toolbar
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle is always created in onCreate, so it exists by this point; syncing here,
        // after any restored state, matches the icon to whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its icon and state after a configuration change.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

}
