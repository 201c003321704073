/*
 * Shows the about screen: a toolbar whose navigation icon goes back with a slide animation, styled
 * welcome texts, a button that opens a mail app addressed to the app's email, and a navigation
 * drawer. onCreate builds the toolbar and loads the fonts. It then calls mNavigationDrawer and
 * sendEmail, which only attach listeners. The drawer footer works as log out: it clears stored
 * data through the three controllers, which are created on the first click and kept in fields, and
 * restarts HomeActivity. onResume reports the screen to analytics through BaseActivity.track.
 */
package com.bririlor.inshake.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.DrawerItemClickListener;
import com.bririlor.inshake.adapters.DrawerListAdapter;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.DrawerItem;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Preferences;

import java.util.ArrayList;

/**
 * Shows the about screen.
 */

public class AboutActivity extends BaseActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    private Typeface fontDMR;
    private Typeface fontRR;
    private Button btnSendEmail;
    /**
     * Stays null until the footer is first clicked, then is reused on later clicks.
     */
    private UserController mUserController;
    private RecipeController mRecipeController;
    private CategoryController mCategoryController;
    private Preferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        getWindow().setBackgroundDrawable(null);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // fontRB is applied to the toolbar title twice, since textViewTitleToolbar is found by the
        // same id.
        Typeface fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        TextView titleToolbar = (TextView) findViewById(R.id.title_toolbar);
        titleToolbar.setTypeface(fontRB);

        // Kept in a field because the footer listener later reads and deletes the token.
        preferences = new Preferences();
        preferences.initPreferences(this);

        TextView textViewTitleToolbar = (TextView) findViewById(R.id.title_toolbar);
        TextView textViewWelcome = (TextView) findViewById(R.id.text_view_welcome_to_inshake);
        TextView textViewInshakeIs = (TextView) findViewById(R.id.text_view_inshake_is_your_smoothie_app);
        btnSendEmail = (Button) findViewById(R.id.btn_send_email);


        // Both fonts must be loaded before mNavigationDrawer runs, because it applies them to the
        // drawer title and footer; called earlier, they would still be null.
        fontDMR = Typeface.createFromAsset(getAssets(), "diavlo_medium_regular.ttf");
        fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");
        mNavigationDrawer();

        textViewTitleToolbar.setTypeface(fontRB);
        textViewWelcome.setTypeface(fontRB);
        textViewInshakeIs.setTypeface(fontRR);
        btnSendEmail.setTypeface(fontRR);

        sendEmail();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends another screen view with a
        // language prefix, such as EN_about.
        track("about");
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.coralAppColor));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity finishes so the closing screen slides out left to right; the
        // toolbar navigation icon calls this method too.
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    /**
     * Sets up the send email button to open a mail app.
     */
    private void sendEmail() {
        btnSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI limits the choice to email apps, and the
                // address comes from the inshake_email string.
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:" + getString(R.string.inshake_email)));

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    MyAlertDialog myAlertDialog = new MyAlertDialog(AboutActivity.this);
                    myAlertDialog.showAlertDialog(AboutActivity.this.getResources().getString(R.string.error), AboutActivity.this.getResources().getString(R.string.an_error_has_occurred));
                }
            }
        });


    }

    private void mNavigationDrawer() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        final LinearLayout mDrawerContent = (LinearLayout) findViewById(R.id.drawer_content);
        ListView mDrawerList = (ListView) findViewById(R.id.left_drawer);
        LinearLayout footer = (LinearLayout) findViewById(R.id.drawer_footer);
        TextView textFooter = (TextView) findViewById(R.id.text_footer);
        ImageView imageFooter = (ImageView) findViewById(R.id.image_footer);
        TextView titleDrawer = (TextView) findViewById(R.id.title_drawer);
        final ImageView header = (ImageView) findViewById(R.id.image_drawer);

        // Called before every draw of the header image.
        header.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Keeps the header at a 290:150 width-to-height ratio, so a width of 580 gives a
                // height of 300. Layout params are replaced only when the height differs, so once
                // it matches no further layout is requested; returning true lets the draw go
                // ahead.
                int height = (header.getWidth() * 150) / 290;
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(header.getWidth(), height);
                if (header.getHeight() != height) header.setLayoutParams(lp);
                return true;
            }
        });

        titleDrawer.setTypeface(fontDMR);
        textFooter.setTypeface(fontRR);
        imageFooter.setImageResource(R.drawable.power_off_icon_drawer);

        textFooter.setText(getResources().getString(R.string.log_out));

        ArrayList<DrawerItem> mArrayItemsDrawer = new ArrayList<>();

        // The drawerTitles array must have at least three entries, since indexes 0 to 2 are read.
        String[] mDrawerTitles = getResources().getStringArray(R.array.drawerTitles);

        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[0], R.drawable.home_icon_drawer));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[1], R.drawable.profile_icon_drawable));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[2], R.drawable.ic_settings));

        DrawerListAdapter drawerListAdapter = new DrawerListAdapter(this, mArrayItemsDrawer);
        mDrawerList.setAdapter(drawerListAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(null, mDrawerLayout, mDrawerContent, this, 2));

        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The token, profile and Facebook session are cleared only when a token exists; a
                // failed Facebook logout is printed and ignored.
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

                // Recipes and categories are deleted whether or not a user was logged in.
                if (mRecipeController == null) {
                    mRecipeController = new RecipeController();
                }
                mRecipeController.deleteAllRecipes();


                if (mCategoryController == null) {
                    mCategoryController = new CategoryController();
                }
                mCategoryController.deleteAllCategories();

                Intent returnHomeIntent = new Intent(AboutActivity.this, HomeActivity.class);
                returnHomeIntent.putExtra("user_disconnect_intent", "user_disconnect");
                // CLEAR_TOP removes any activities above an existing HomeActivity in the task, and
                // the extra marks the intent as a disconnect. finish then closes this screen, and
                // the rotate animation replaces the default transition.
                returnHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(returnHomeIntent);
                finish();
                overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
            }
        });
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
