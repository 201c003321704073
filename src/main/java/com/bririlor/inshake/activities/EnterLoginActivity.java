/*
 * Runs the sign-in screen. It shows a login fragment when the device is online and a no-network
 * fragment otherwise, and it finishes with RESULT_OK once a sign-in path succeeds. Email sign-in
 * is handed to a separate activity. Google sign-in is driven here through a GoogleApiClient whose
 * callbacks come back to this activity: signInWithGplus starts it, onConnectionFailed and
 * resolveSignInError run while a resolution is needed, and onConnected fetches a token in the
 * background, disconnects and finishes. Request codes 11 and 12 feed this flow, and every other
 * activity result is forwarded to the hosted fragments.
 */
package com.bririlor.inshake.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.bririlor.inshake.InShakeApp;
import com.bririlor.inshake.R;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.fragments.LoginFragment;
import com.bririlor.inshake.fragments.LoginFragment_;
import com.bririlor.inshake.fragments.NetDisabledFragment;
import com.bririlor.inshake.fragments.ProfileChangePasswordFragment;
import com.bririlor.inshake.fragments.ProfileFragment;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.TokenGoogleAsyncTask;
import com.bririlor.inshake.utils.Utils;

import java.util.Arrays;

public class EnterLoginActivity extends BaseActivity implements NetDisabledFragment.OnTouchScreenInternetListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, View.OnTouchListener, LoginFragment.OnUserIsLoggedInListener, LoginFragment.OnButtonGoogleListener {

    private ProfileFragment profileFragment;
    private ProfileChangePasswordFragment profileChangePasswordFragment;

    private AlertDialog alertDialog, alertDialog2;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar toolbar;
    private Preferences preferences;
    /**
     * Created and shown only by signInWithGplus; the Google callbacks dismiss it when the flow
     * ends or the user backs out.
     */
    private ProgressDialog progressDialog;

    private boolean alertHasShown;
    private boolean profileChangePassword;

    private TextView titleProfile;

    private DrawerLayout mDrawerLayout;

    private LoginButton loginButton;

    private CallbackManager callbackManager;

    /* Google */
    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a Play services resolution activity started by resolveSignInError is open; while
     * it is set, onConnectionFailed ignores new failures, and onActivityResult clears it for
     * request code 11.
     */
    private boolean mIntentInProgress;
    /**
     * Set when the user asks for Google sign-in, so that onConnectionFailed resolves errors right
     * away; cleared on connection or when the resolution does not return RESULT_OK.
     */
    private boolean mSignInClicked;
    /**
     * Holds the last failure that had a resolution; resolveSignInError reads it, so it must be set
     * before that call.
     */
    private ConnectionResult mConnectionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init Google
        mGoogleApiClient = new Utils().initGoogle(mGoogleApiClient, this, this, this);

        InShakeApp application = new InShakeApp();
        Tracker mTracker = application.getDefaultTracker(this);
        mTracker.setScreenName("Login");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        setContentView(R.layout.activity_enter_login);

        getWindow().setBackgroundDrawable(null);

        loginButton = (LoginButton) findViewById(R.id.facebook_login_id);
        // The Facebook button asks for the public profile and email read permissions.
        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Listeners
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleProfile = (TextView) findViewById(R.id.title_toolbar);

        preferences = new Preferences();
        preferences.initPreferences(this);

        // Set custom Font
        Typeface fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        Typeface.createFromAsset(getAssets(), "raleway_semi_bold.ttf");
        titleProfile.setTypeface(fontRB);

        // Picks the first fragment by connectivity at creation time; when offline, the
        // net-disabled fragment is shown, and its touch callback later swaps in the login
        // fragment.
        if (new Request().isOnline(EnterLoginActivity.this)) {

            instFragmentLogin();

        } else {
            instNetDisabledFragment();
        }

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frame_layout_container_profile);
        // Touches on the container that do not land on an EditText hide the keyboard, through
        // onTouch.
        frameLayout.setOnTouchListener(this);

        // Keeps the keyboard hidden when the screen opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    protected void onResume() {
        super.onResume();

        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.coralAppColor));

    }

    @Override
    public void onBackPressed() {
        // Back finishes this activity without setting a result, then plays the left-to-right
        // transition.
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
    }

    private void instFragmentLogin() {

        LoginFragment loginFragment = LoginFragment_.builder().build();

        // Registers this activity so that the fragment's login callbacks reach it.
        loginFragment.setLoginListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses replace rather than add, so switching between the login and net-disabled fragments
        // leaves only one fragment in the container.
        ft.replace(R.id.frame_layout_container_profile, loginFragment);
        ft.commit();

    }

    private void instNetDisabledFragment() {

        NetDisabledFragment netDisabledFragment = new NetDisabledFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.frame_layout_container_profile, netDisabledFragment);
        ft.commit();

    }

    @Override
    public void OnTouchScreenInternet() {
        // Touching the no-network screen swaps in the login fragment; connectivity is not checked
        // again here.
        instFragmentLogin();
    }

    public void onButtonEmail() {

        Intent showLoginActivity = new Intent(EnterLoginActivity.this, LoginActivity_.class);
        showLoginActivity.putExtra("login_activity_to_unlock_intent", "");
        // Request code 110 matches neither Google branch in onActivityResult, so its result is
        // forwarded to the hosted fragments.
        startActivityForResult(showLoginActivity, 110);
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);

    }

    public void onButtonGoogle() {
        signInWithGplus();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Without a resolution there is nothing to retry, so the loading dialog goes, only the
        // Play services error dialog is shown and mConnectionResult keeps its previous value.
        if (!result.hasResolution()) {
            if (progressDialog != null) progressDialog.dismiss();
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }

        // While a resolution activity is already open, further failures are ignored, so only one
        // resolution runs at a time.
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

    /**
     * Activity implements GoogleApiClient.ConnectionCallbacks
     * onConnected()
     */
    @Override
    public void onConnected(Bundle arg0) {

        // Once connected, later failures are no longer resolved automatically until the user asks
        // again.
        mSignInClicked = false;

        TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient,
                EnterLoginActivity.this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted() {

                progressDialog.dismiss();

                if (mGoogleApiClient.isConnected()) {
                    // Clears the default account before disconnecting, so a later Google connect
                    // asks for an account again.
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }

                setResult(RESULT_OK);
                finish();

            }
        });
        tokenGoogleAsyncTask.execute();

    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Reconnects as soon as the connection is suspended.
        mGoogleApiClient.connect();
    }

    private void signInWithGplus() {
        // A tap during a connection attempt that is still running is ignored, so no second dialog
        // or connect is started.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            mGoogleApiClient.connect();

            progressDialog = new ProgressDialog(EnterLoginActivity.this);
            // The dialog cannot be cancelled; it stays until a Google callback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminateDrawable(
                    getResources().getDrawable(R.drawable.inifinite_progress_bar));
            progressDialog.show();

        }
    }

    private void resolveSignInError() {
        // Starts the Play services resolution UI with request code 11; onActivityResult then
        // reconnects.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, 11);
            } catch (IntentSender.SendIntentException e) {
                // If the resolution intent cannot be sent, the flag is cleared and connect is
                // retried, which may deliver a new failure to onConnectionFailed.
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {

        super.onActivityResult(requestCode, responseCode, intent);

        // Google sign in
        if (requestCode == 11) {
            // Any result other than RESULT_OK stops automatic resolution and removes the dialog;
            // connect is still retried below.
            if (responseCode != RESULT_OK) {
                mSignInClicked = false;
                progressDialog.dismiss();
            }
            mIntentInProgress = false;
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

        } else if (requestCode == 12) { // Google grant permission

            // Request code 12: if the client is connected, the token task runs again just as in
            // onConnected; otherwise a connect is started, which leads to onConnected.
            if (mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {

                TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient,
                        EnterLoginActivity.this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
                    @Override
                    public void asyncTaskCompleted() {

                        progressDialog.dismiss();

                        if (mGoogleApiClient.isConnected()) {
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                        }

                        setResult(RESULT_OK);
                        finish();

                    }
                });
                tokenGoogleAsyncTask.execute();

            } else if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }

        } else {
            // Forward other results to the hosted fragments
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, responseCode, intent);
                }
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            new Utils().hideSoftKeyboard(EnterLoginActivity.this);
        }
        // Returning false leaves the event unconsumed, so the touched view still receives it.
        return false;
    }

    @Override
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        setResult(RESULT_OK);
        finish();
    }
}
