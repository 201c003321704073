/*
 * Runs the profile screen and swaps the fragments shown in one frame container. At start a stored
 * "token" preference counts as logged in and brings up the profile fragment; otherwise the login
 * fragment is shown when online and the no-network fragment when offline. The toolbar texts
 * Edit/Save and Cancel, together with the profileChangePassword and alertHasShown flags, decide
 * what a click or back press does, and the drawer is locked while editing. Fragment callbacks send
 * profile, password and deactivation requests through GenericAsyncTask. Google sign-in goes
 * through GoogleApiClient connect, resolution with request code 11 and TokenGoogleAsyncTask before
 * the profile fragment appears.
 */
package com.bririlor.inshake.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.DrawerItemClickListener;
import com.bririlor.inshake.adapters.DrawerListAdapter;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.fragments.LoginFragment;
import com.bririlor.inshake.fragments.LoginFragment_;
import com.bririlor.inshake.fragments.NetDisabledFragment;
import com.bririlor.inshake.fragments.ProfileChangePasswordFragment;
import com.bririlor.inshake.fragments.ProfileFragment;
import com.bririlor.inshake.models.DrawerItem;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.TokenGoogleAsyncTask;
import com.bririlor.inshake.utils.Utils;

import java.util.ArrayList;

/**
 * Each fragment shown here calls back into this activity through the listener interfaces it
 * implements, and the Google client reports connection events to it. The touch listener is
 * attached to the fragment container.
 */
public class ProfileActivity extends BaseActivity implements ProfileFragment.OnChangePasswordListener,ProfileFragment.OnDisableCountListener
        ,ProfileFragment.OnGetUserModified,ProfileFragment.OnEnableSaveListener,ProfileChangePasswordFragment.OnGetNewPassword,
        ProfileChangePasswordFragment.OnSetEnableSave, LoginFragment.OnButtonGoogleListener,NetDisabledFragment.OnTouchScreenInternetListener
        ,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,View.OnTouchListener
        , LoginFragment.OnUserIsLoggedInListener{

    /**
     * Built in onCreate with this activity passed as both connection callback and failure
     * listener, so onConnected, onConnectionSuspended and onConnectionFailed all land here.
     */
    private GoogleApiClient mGoogleApiClient;// Bookmark: Object of GoogleApiClient
    /**
     * Written only in onConnectionFailed while no resolution intent is running. resolveSignInError
     * reads it, so it must be set before that method runs.
     */
    private ConnectionResult mConnectionResult; // Bookmark: preserve the value of the operation mConnectionResult.
    /**
     * True from startResolutionForResult until onActivityResult gets code 11 or sending the intent
     * throws. While true, onConnectionFailed neither stores nor resolves new results, so two
     * resolution screens are never stacked.
     */
    private boolean mIntentInProgress; // Bookmark:Determinate if there is an intent being processed.
    /**
     * Set by signInWithGplus and cleared by onConnected or by a cancelled resolution. Only while
     * it is true does onConnectionFailed start a resolution by itself.
     */
    private boolean mSignInClicked;
    /**
     * Created in signInWithGplus. The token and cancel paths call dismiss on it without a null
     * check, so they depend on signInWithGplus having run first.
     */
    private Dialog progressDialog; // Bookmark: Dialog spinner progress
    private Toolbar toolbar;
    private TextView titleProfile;
    /**
     * A visible Cancel marks an editing state. onBackPressed checks it to decide between the
     * unsaved-changes path and normal back handling.
     */
    private TextView cancelProfile;
    /**
     * The text of this toolbar label doubles as state: setEditProfile compares it with the edit
     * and save strings to choose an action, so changing those strings changes the behaviour.
     */
    private TextView editProfile;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Assigned only in instFragmentProfile. The Edit/Save, cancel and upload handlers call it
     * without a null check.
     */
    private ProfileFragment profileFragment;
    private ProfileChangePasswordFragment profileChangePasswordFragment;
    /**
     * True while the change-password fragment is in front. Set in instFragmentChangePassword and
     * cleared on every path that leaves that screen.
     */
    private boolean profileChangePassword;
    /**
     * Set just before onBackPressed is called from code after a confirmed cancel or a saved
     * password. onBackPressed then pops the password screen at once instead of asking again, and
     * resets the flag.
     */
    private boolean alertHasShown;
    /**
     * Holds the confirmation dialog built most recently so its positive-button handler can dismiss
     * it. Each new builder overwrites it.
     */
    private AlertDialog alertDialog;
    /**
     * Kept apart from alertDialog so that showing the "account deactivated" notice does not
     * overwrite the field the first dialog's handler uses.
     */
    private AlertDialog alertDialog2;
    private Preferences preferences;
    /**
     * These three controllers are created lazily by the logout and deactivate handlers the first
     * time they are needed.
     */
    private UserController mUserController;
    private RecipeController mRecipeController;
    private CategoryController mCategoryController;
    private CallbackManager callbackManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Google client is built before the layout, with this activity registered for every
        // connection event.
        mGoogleApiClient = new Utils().initGoogle(mGoogleApiClient,this,this,this);

        setContentView(R.layout.activity_profile);
        getWindow().setBackgroundDrawable(null);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        // No built-in title, because the title lives in titleProfile. The home button stays
        // enabled so the custom drawer icon can be clicked. enableNavigationDrawer(true) restores
        // exactly these settings.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        titleProfile = (TextView)findViewById(R.id.title_toolbar);
        cancelProfile = (TextView)findViewById(R.id.cancel_toolbar);
        editProfile = (TextView)findViewById(R.id.edit_profile_toolbar);
        preferences = new Preferences();
        // The preferences helper needs the context before the token lookup below can run.
        preferences.initPreferences(ProfileActivity.this);



        Typeface fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        Typeface fontRSB = Typeface.createFromAsset(getAssets(), "raleway_semi_bold.ttf");
        titleProfile.setTypeface(fontRB);
        cancelProfile.setTypeface(fontRSB);
        editProfile.setTypeface(fontRSB);

        // Must run after setSupportActionBar because the drawer toggle is attached to the toolbar.
        // onPostCreate and enableNavigationDrawer rely on mDrawerToggle being built here.
        mNavigationDrawer();

        // With a token, Edit is shown over the profile. Without one, Edit and Cancel are hidden
        // and the screen is login or, when offline, the no-network fragment, whose touch callback
        // OnTouchScreenInternet repeats this choice later.
        if(preferences.loadStringPreferences("token")!= null) {
            editProfile.setVisibility(View.VISIBLE);
            instFragmentProfile();
        }else{
            if(new Request().isOnline(this)){
                instFragmentLogin();
            }else{
                instNetDisabledFragment();
            }
            editProfile.setVisibility(View.GONE);
            cancelProfile.setVisibility(View.GONE);
        }

        // Both listeners are attached whichever fragment is showing. Edit is only reachable once
        // it is made visible after login.
        setEditProfile();
        setCancelProfile();

        //Bookmark: Hide keyboard when touch outside EditText
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_container_profile);
        // onTouch hides the keyboard when the container itself is touched. The soft-input mode
        // keeps the keyboard closed when the screen first opens.
        frameLayout.setOnTouchListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the screen name "profile" to the inherited track method on every resume, not only
        // on first creation.
        track("profile");
        // The toolbar colour is reapplied on every resume.
        toolbar.setBackgroundColor(ContextCompat.getColor(ProfileActivity.this, R.color.coralAppColor));
    }

    /**
     * Cancel visible means the user is editing the profile or is on the change-password screen.
     * Case 1: change-password screen with confirmation already given (alertHasShown) pops straight
     * back. Case 2: no confirmation yet asks first, and accepting leaves the password screen or
     * closes the activity. Case 3: Cancel hidden runs default back handling, then resyncs the
     * toolbar if the password screen was just popped, or finishes with a slide.
     */
    @Override
    public void onBackPressed() {

        if(cancelProfile.getVisibility() == View.VISIBLE){

            if(profileChangePassword && alertHasShown ){
                // The change-password transaction was added to the back stack, so popping it puts
                // back the profile fragment it replaced.
                getSupportFragmentManager().beginTransaction().remove(profileChangePasswordFragment).commit();
                getSupportFragmentManager().popBackStack();
                enableNavigationDrawer(true);
                profileChangePassword = false;
                titleProfile.setText(getString(R.string.profile));
                editProfile.setTextColor(Color.WHITE);
                editProfile.setClickable(true);
                editProfile.setText(getString(R.string.edit));
                cancelProfile.setVisibility(View.GONE);
                // Resetting here means a later back press with Cancel visible asks for
                // confirmation again.
                alertHasShown = false;

            }else if(!alertHasShown){
                AlertDialog.Builder constructorAlert = new AlertDialog.Builder(ProfileActivity.this);
                constructorAlert.setTitle(null)
                        .setMessage(getString(R.string.you_have_unsaved_changes));
                // The negative button needs no code, because an AlertDialog closes itself when any
                // of its buttons is pressed.
                constructorAlert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                constructorAlert.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // alertDialog refers to this dialog, since it is assigned below before
                        // show() and the click can only come after that.
                        alertDialog.dismiss();
                        if(profileChangePassword){
                            getSupportFragmentManager().beginTransaction().remove(profileChangePasswordFragment).commit();
                            getSupportFragmentManager().popBackStack();
                            enableNavigationDrawer(true);
                            profileChangePassword = false;
                            enableNavigationDrawer(true);
                            titleProfile.setText(getString(R.string.profile));
                            editProfile.setClickable(true);
                            editProfile.setText(getString(R.string.edit));
                            editProfile.setTextColor(Color.WHITE);
                            cancelProfile.setVisibility(View.GONE);

                        }else{
                            // Here the user is in profile edit mode, and accepting closes the
                            // activity without sending the edits.
                            finish();
                            overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
                        }

                    }
                });
                alertDialog = constructorAlert.create();
                alertDialog.show();
            }

        }else{
            // Default handling runs first; with the password transaction on the back stack it pops
            // it. The branches below then bring the toolbar in line with what is now showing.
            super.onBackPressed();
            if(profileChangePassword ){
                enableNavigationDrawer(true);
                profileChangePassword = false;
                enableNavigationDrawer(true);
                titleProfile.setText(getString(R.string.profile));
                editProfile.setTextColor(Color.WHITE);
                editProfile.setClickable(true);
                editProfile.setText(getString(R.string.edit));
                editProfile.setTextColor(Color.WHITE);
                cancelProfile.setVisibility(View.GONE);
                // The profile fragment is in front again, and its fields go back to read-only.
                profileFragment.setEditable(false);
            }else{
                finish();
                overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
            }
        }


    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's indicator into line with the drawer's restored open or closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle has to be told about configuration changes itself.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }



    /**
     * Builds the drawer: a three-item list, a logout footer, a header kept at a fixed aspect
     * ratio, and a toggle that uses a custom icon. The drawerTitles array must hold at least three
     * entries, because indices 0 to 2 are read.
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

        // Keeps the header at 290:150. For example, a width of 580 gives 580 * 150 / 290 = 300.
        // The params are replaced only when the height differs, which avoids a layout pass on
        // every frame. Returning true lets the draw go ahead. The listener is never removed, so it
        // checks before each draw.
        header.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @SuppressWarnings("deprecation")
                    @Override
                    public boolean onPreDraw() {
                        //Height = Width * 150 / 290
                        int height = (header.getWidth() * 150) / 290;
                        // The new params carry only width and height, with none of the layout's
                        // other rules for the header.
                        RelativeLayout.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(header.getWidth(), height);
                        if (header.getHeight() != height) header.setLayoutParams(layoutParams);
                        return true;
                    }
                });


        Typeface fontDMR = Typeface.createFromAsset(getAssets(), "diavlo_medium_regular.ttf");
        titleDrawer.setTypeface(fontDMR);

        Typeface fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");
        textFooter.setTypeface(fontRR);

        imageFooter.setImageResource(R.drawable.power_off_icon_drawer);
        textFooter.setText(getResources().getString(R.string.log_out));


        ArrayList<DrawerItem> mArrayItemsDrawer = new ArrayList<>();
        Resources res = getResources();
        String[] mDrawerTitles = res.getStringArray(R.array.drawerTitles);

        // Icons are paired with titles by array position, so reordering the string array reorders
        // the labels but not the icons.
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[0], R.drawable.home_icon_drawer));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[1], R.drawable.profile_icon_drawable));
        mArrayItemsDrawer.add(new DrawerItem(mDrawerTitles[2], R.drawable.ic_settings));

        DrawerListAdapter drawerListAdapter = new DrawerListAdapter(ProfileActivity.this, mArrayItemsDrawer);

        mDrawerList.setAdapter(drawerListAdapter);
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener(null,
                mDrawerLayout, mDrawerContent, ProfileActivity.this,1));

        // Logout. The token, stored user profile and Facebook session are cleared only if a token
        // exists. Recipes and categories are cleared in every case. A failing Facebook logout is
        // printed and does not stop the rest.
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (preferences.loadStringPreferences("token") != null) {
                    preferences.deleteStringPreferences("token");
                    if (mUserController == null) {
                        mUserController = new UserController();
                    }
                    mUserController.deleteUserProfile();
                    try {
                        LoginManager.getInstance().logOut();
                    }catch (Exception ex){ex.printStackTrace();
                    }
                }

                if (mRecipeController == null){
                    mRecipeController = new RecipeController();
                }
                mRecipeController.deleteAllRecipes();

                if (mCategoryController == null){
                    mCategoryController = new CategoryController();
                }
                mCategoryController.deleteAllCategories();

                Intent returnHomeIntent = new Intent(ProfileActivity.this, HomeActivity.class);
                // The "user_disconnect_intent" extra is set only on this path. Account
                // deactivation starts HomeActivity without it.
                returnHomeIntent.putExtra("user_disconnect_intent","user_disconnect");//Bookmark: Flag to distinguish between normal flow and Log out flow

                // If HomeActivity is already in the task, everything above it is removed, so back
                // from home cannot return to this logged-out screen.
                returnHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(returnHomeIntent);
                finish();

                overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.drawer_close,
                R.string.drawer_open){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The options menu is rebuilt whenever the drawer finishes opening or closing.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // With the built-in indicator disabled, the toggle neither draws the animated icon nor
        // handles its clicks. The custom icon is therefore set here, and the click listener below
        // opens or closes the drawer itself.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_drawer_icon);
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });
    }

    /**
     * true unlocks the drawer and shows its icon. false locks it closed and removes the icon and
     * home button, so the drawer cannot open while the user is editing. Every way out of edit mode
     * calls it again with true.
     */
    private void enableNavigationDrawer(boolean enable){
        if(enable){
            assert getSupportActionBar() != null;
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_action_drawer_icon);

        }else{
            assert getSupportActionBar() != null;
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            mDrawerToggle.setHomeAsUpIndicator(null);
        }

    }

    /**
     * The replace is not added to the back stack, so back from the profile closes the activity.
     * Cancel is hidden because the profile opens read-only.
     */
    private void instFragmentProfile() {
        cancelProfile.setVisibility(View.GONE);
        profileFragment = new ProfileFragment();

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_layout_container_profile, profileFragment);
        ft.commit();

    }

    /**
     * The transaction is added to the back stack so that popBackStack or super.onBackPressed
     * brings back the profile fragment. The flag and toolbar are set first, so the Save click goes
     * to the password branch.
     */
    private void instFragmentChangePassword(){

        enableNavigationDrawer(false);
        titleProfile.setText(getString(R.string.change_your_password).toUpperCase());
        editProfile.setText(getString(R.string.save));
        cancelProfile.setVisibility(View.VISIBLE);
        profileChangePassword = true;
        profileChangePasswordFragment  = new ProfileChangePasswordFragment();

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_layout_container_profile, profileChangePasswordFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void instFragmentLogin(){

        LoginFragment loginFragment = LoginFragment_.builder().build();
        // Registering this activity is what routes a completed login to onUserIsLoggedIn.
        loginFragment.setLoginListener(this);

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_layout_container_profile, loginFragment);
        ft.commit();
    }

    private void instNetDisabledFragment(){

        NetDisabledFragment netDisabledFragment = new NetDisabledFragment();

        android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_layout_container_profile, netDisabledFragment);
        ft.commit();
    }

    /**
     * The choice depends on both the flag and the current text. Edit on the profile locks the
     * drawer, shows Cancel and unlocks the fields. Save on the profile calls getUserProfile, then
     * shows Edit and locks the fields, but leaves the drawer locked and Cancel visible;
     * onGetUserModified's completion restores those. Any other state is the password screen, where
     * the fragment is asked for the new password.
     */
    private void setEditProfile() {
        editProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if(!profileChangePassword && editProfile.getText().toString().equals(getString(R.string.edit))){

                    enableNavigationDrawer(false);
                    editProfile.setText(getString(R.string.save));
                    cancelProfile.setVisibility(View.VISIBLE);
                    profileFragment.setEditable(true);

                }else if(!profileChangePassword && editProfile.getText().toString().equals(getString(R.string.save))){
                    profileFragment.getUserProfile();
                    editProfile.setText(R.string.edit);
                    profileFragment.setEditable(false);
                }else{
                    //Hacer post de la nueva contraseña
                    profileChangePasswordFragment.getNewPassword();
                }
            }
        });
    }

    /**
     * Asks before throwing away edits. On the password screen, accepting sets alertHasShown so the
     * onBackPressed call below pops directly without a second dialog. On the profile, accepting
     * leaves edit mode in place: the drawer is unlocked, Cancel hidden and the fields made
     * read-only.
     */
    private void setCancelProfile() {
        cancelProfile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                AlertDialog.Builder constructorAlert = new AlertDialog.Builder(ProfileActivity.this);
                constructorAlert.setTitle(null)
                        .setMessage(getString(R.string.you_have_unsaved_changes));
                constructorAlert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                constructorAlert.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // alertDialog is this dialog, assigned below before show().
                        alertDialog.dismiss();

                        if(profileChangePassword){
                            alertHasShown = true;
                            onBackPressed();
                            editProfile.setText(getString(R.string.edit));
                            editProfile.setTextColor(Color.WHITE);
                            editProfile.setClickable(true);
                            editProfile.setEnabled(true);

                        }else{
                            enableNavigationDrawer(true);
                            cancelProfile.setVisibility(View.GONE);
                            profileFragment.setEditable(false);
                            editProfile.setText(getString(R.string.edit));
                            editProfile.setTextColor(Color.WHITE);
                            editProfile.setClickable(true);
                            editProfile.setEnabled(true);
                        }

                    }
                });
                alertDialog = constructorAlert.create();
                alertDialog.show();
            }
        });
    }


    /**
     * Only clickability changes here, unlike onSetEnableSave, which also changes enabled. Disabled
     * text is white at alpha 50 of 255, about 20% opacity.
     */
    @Override
    public void onEnableSave(boolean save) {

        editProfile.setClickable(save);
        if(save){
            editProfile.setTextColor(Color.WHITE);
        }else{
            editProfile.setTextColor(Color.argb(50,255,255,255));
        }

    }

    @Override
    public void onChangePassword() {
        trackEvent("ChangePassword");
        // The event is recorded before the password screen replaces the profile.
        instFragmentChangePassword();

    }

    /**
     * Asks for confirmation. If the device is online, accepting sends the request and then shows a
     * second dialog. If offline, nothing happens after the first dialog closes. Accepting the
     * second dialog clears local data the same way logout does and returns home.
     */
    @Override
    public void onDisableCount() {
        trackEvent("DeactivateAccount");

        AlertDialog.Builder constructorAlert = new AlertDialog.Builder(ProfileActivity.this);
        constructorAlert.setTitle(getString(R.string.deactivate_account))
                .setMessage(getString(R.string.are_you_sure_deactivate_acount));
        constructorAlert.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        constructorAlert.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();

                // The URL is built before connectivity is checked and is simply unused when
                // offline.
                String urlString = new Request().makeUrl(3, ProfileActivity.this);
                if(new Request().isOnline(ProfileActivity.this)) {

                    GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, true, null,
                            urlString, 10, null, ProfileActivity.this,
                            new GenericAsyncTask.OnAsyncTaskCompleted() {
                                @Override
                                public void asyncTaskCompleted(String json) {

                                    // The reply text is not inspected: any completion shows the
                                    // deactivated notice.
                                    AlertDialog.Builder constructorAlert = new AlertDialog.Builder(ProfileActivity.this);
                                    constructorAlert.setTitle(getString(R.string.account_deactivated))
                                            .setMessage(getString(R.string.your_account_has_been_deactivated));

                                    constructorAlert.setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            alertDialog2.dismiss();

                                            //Borrar preference e intent a home
                                            if (preferences.loadStringPreferences("token") != null) {
                                                preferences.deleteStringPreferences("token");
                                                // Facebook logout sits in the same try block as
                                                // deleteUserProfile, so an exception from the
                                                // profile delete skips it.
                                                try{
                                                    if (mUserController == null) {
                                                        mUserController = new UserController();
                                                    }
                                                    mUserController.deleteUserProfile();
                                                    LoginManager.getInstance().logOut();
                                                }catch (Exception ex){ex.printStackTrace();}


                                            }

                                            if(mRecipeController != null){
                                                mRecipeController.deleteAllRecipes();
                                            }else {
                                                mRecipeController = new RecipeController();
                                                mRecipeController.deleteAllRecipes();
                                            }

                                            if(mCategoryController != null) {
                                                mCategoryController.deleteAllCategories();
                                            }else {
                                                mCategoryController = new CategoryController();
                                                mCategoryController.deleteAllCategories();
                                            }

                                            Intent returnHomeIntent = new Intent(ProfileActivity.this, HomeActivity.class);
                                            // CLEAR_TOP, as in drawer logout, drops this activity
                                            // from above HomeActivity.
                                            returnHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(returnHomeIntent);
                                            finish();

                                            overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);


                                        }
                                    });
                                    alertDialog2 = constructorAlert.create();
                                    alertDialog2.show();
                                }
                            });

                    genericAsyncTask.execute();

                }

            }
        });
        alertDialog = constructorAlert.create();
        alertDialog.show();


    }

    /**
     * The profile string from the fragment becomes the request body. On completion the fragment
     * reloads through updateData, and the toolbar and drawer leave edit mode. When offline nothing
     * is sent and the screen stays as the Save click left it, with the drawer locked and Cancel
     * visible.
     */
    @Override
    public void onGetUserModified(String newUserProfile) {
        trackEvent("UpdateProfile");
        String urlString = new Request().makeUrl(3, ProfileActivity.this);
        if(new Request().isOnline(ProfileActivity.this)) {
            GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, true, newUserProfile,
                    urlString, 3, null,ProfileActivity.this, new GenericAsyncTask.OnAsyncTaskCompleted() {
                @Override
                public void asyncTaskCompleted(String json) {
                    profileFragment.updateData();
                    editProfile.setClickable(true);
                    editProfile.setText(getString(R.string.edit));
                    editProfile.setTextColor(Color.WHITE);
                    cancelProfile.setVisibility(View.GONE);
                    enableNavigationDrawer(true);
                    editProfile.setTextColor(Color.WHITE);

                }
            });
            genericAsyncTask.execute();

        }
    }

    /**
     * On completion alertHasShown is set before onBackPressed, so with Cancel still visible and
     * profileChangePassword true the back handler pops the password screen at once. Offline,
     * nothing is sent and the password screen stays.
     */
    @Override
    public void onGetNewPassword(String newPassword) {

        String urlString = new Request().makeUrl(9, ProfileActivity.this);
        if(new Request().isOnline(ProfileActivity.this)) {

            GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true,true,newPassword,urlString,9,
                    null,ProfileActivity.this,new GenericAsyncTask.OnAsyncTaskCompleted() {
                @Override
                public void asyncTaskCompleted(String json) {
                    alertHasShown = true;
                    onBackPressed();
                    editProfile.setClickable(true);
                    editProfile.setText(getString(R.string.edit));
                    editProfile.setTextColor(Color.WHITE);
                    cancelProfile.setVisibility(View.GONE);
                    enableNavigationDrawer(true);
                    editProfile.setTextColor(Color.WHITE);
                }
            });
            genericAsyncTask.execute();
        }

    }

    /**
     * Changes both clickable and enabled, so a disabled Save ignores clicks either way.
     */
    @Override
    public void onSetEnableSave(boolean enable) {
        editProfile.setClickable(enable);
        editProfile.setEnabled(enable);
        if(enable){
            editProfile.setTextColor(Color.WHITE);
        }else{
            editProfile.setTextColor(Color.argb(50,255,255,255));
        }
    }



    @Override
    public void onButtonGoogle() {
        // The Google button in the login fragment starts the sign-in flow here.
        signInWithGplus();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a resolution there is nothing to retry. The spinner goes, the Play services
        // error dialog is shown with request code 0, and the method stops.
        if (!result.hasResolution()) {
            // A failure can arrive before any sign-in click, when no spinner exists yet, hence the
            // null check.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }

        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;

            if (mSignInClicked) {
                // The user has already clicked 'sign-in' so we attempt to
                // resolve all
                // errors until the user is signed in, or they cancel.
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Cleared first so that a later failure is not resolved automatically as if the user had
        // just tapped sign-in.
        mSignInClicked = false;

        // Once the token task finishes, the spinner goes, the default account is cleared and the
        // client disconnects, so the next sign-in can pick an account again. The profile fragment
        // then replaces login and Edit is shown.
        TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient,ProfileActivity.this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted() {
                progressDialog.dismiss();

                if (mGoogleApiClient.isConnected()){
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }

                instFragmentProfile();
                editProfile.setVisibility(View.VISIBLE);

            }
        });
        tokenGoogleAsyncTask.execute();

    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Bookmark: Call connect() to attempt to re-establish the connection.
        mGoogleApiClient.connect();
    }

    /**
     * Bookmark: Sign_in button, handle the onClick event
     */

    private void signInWithGplus() {

        // The guard keeps a repeated tap during connecting from starting a second connect and
        // stacking a second spinner.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            mGoogleApiClient.connect();

            // The spinner is a full-screen dialog with no title and a transparent background,
            // holding the progress_infinity layout.
            progressDialog = new Dialog(this, android.R.style.Theme_Black);
            LayoutInflater inflator = LayoutInflater.from(this);
            View view = inflator.inflate(R.layout.progress_infinity,null);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            progressDialog.setContentView(view);
            progressDialog.show();
        }
    }

    /**
     * Bookmark: A helper method to resolve the current ConnectionResult error.
     */

    private void resolveSignInError() {
        // The flag is raised before the resolution screen starts, so failures reported while it is
        // open are ignored. Request code 11 is handled in onActivityResult.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, 11);
            } catch (IntentSender.SendIntentException e) {
                // Bookmark: The intent was canceled before it was sent. Return to the default
                // state and attempt to connect to get an updated
                // ConnectionResult.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Code 11 is the result of a Google resolution screen: the client reconnects unless it is
     * already connecting. Code 12 fetches the token if the client is connected and then shows the
     * profile, but does not make Edit visible; otherwise it reconnects. Any other code is
     * forwarded to the fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            // A cancelled resolution clears mSignInClicked, so the next connection failure is
            // stored but not resolved again automatically, and takes the spinner away.
            if (resultCode != RESULT_OK) {
                // Bookmark: If resultCode != RESULT_OK then the sign in is canceled
                mSignInClicked = false;
                progressDialog.dismiss();
            }

            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

        } else if (requestCode == 12) {

            if(mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()){
                TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient,ProfileActivity.this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
                    @Override
                    public void asyncTaskCompleted() {
                        progressDialog.dismiss();

                        if (mGoogleApiClient.isConnected()){
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                        }

                        instFragmentProfile();

                    }
                });
                tokenGoogleAsyncTask.execute();

            }
            else if(!mGoogleApiClient.isConnecting()){
                mGoogleApiClient.connect();
            }

        }else {
            for (Fragment fragment : getSupportFragmentManager().getFragments()){
                // The support fragment list can contain null entries, which are skipped.
                if (fragment != null){
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        // A completed login replaces the login fragment with the profile and makes Edit reachable.
        instFragmentProfile();
        editProfile.setVisibility(View.VISIBLE);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The listener is attached only to the container, so this runs for touches that reach the
        // container rather than being consumed by a child view. Returning false lets the touch
        // continue to other handlers.
        if (!(v instanceof EditText)) {
            new Utils().hideSoftKeyboard(ProfileActivity.this);
        }
        return false;
    }

    @Override
    public void OnTouchScreenInternet() {
        // Repeats onCreate's choice once the user touches the no-network screen, but goes to login
        // without checking connectivity again.
        if(preferences.loadStringPreferences("token")!= null) {
            editProfile.setVisibility(View.VISIBLE);
            instFragmentProfile();
        }else{
            instFragmentLogin();
            editProfile.setVisibility(View.GONE);
            cancelProfile.setVisibility(View.GONE);
        }
    }
}
