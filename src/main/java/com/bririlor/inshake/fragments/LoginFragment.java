/*
 * Runs the sign-in choice. Email opens LoginActivity for a result, Facebook goes through
 * LoginManager with its results routed back through the CallbackManager, and Google is handed to
 * the host. Outcomes return either as sticky bus events or as the email activity's result, and
 * every success path forwards an OnUserIsLoggedIn to loginListener. setLoginListener has to be
 * called before init runs, because init reads the Google listener once to decide whether the
 * Google button is shown.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.bririlor.inshake.R;
import com.bririlor.inshake.activities.LoginActivity;
import com.bririlor.inshake.activities.LoginActivity_;
import com.bririlor.inshake.controllers.LoginController;
import com.bririlor.inshake.events.login.OnLoginIsCancelled;
import com.bririlor.inshake.events.login.OnLoginWentWrong;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.utils.MyAlertDialog;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-in choice screen that offers email, Facebook or (where the host has it) Google login.
 */
@EFragment(R.layout.fragment_login)
public class LoginFragment extends BaseFragment {

    @ViewById(R.id.subtitle_fragment_login_comment)
    TextView subTitleLogin;

    @ViewById(R.id.title_fragment_login_comment)
    TextView titleLogin;

    @ViewById(R.id.text_fragment_login_comment)
    TextView textLogin;

    @ViewById(R.id.email)
    LinearLayout btnEmail;

    @ViewById(R.id.text_button_facebook)
    TextView textFacebook;

    @ViewById(R.id.text_button_email)
    TextView textEmail;

    /**
     * Set only by setLoginListener; it stays null when that listener does not also handle Google.
     */
    private OnButtonGoogleListener mCallBackGoogle;

    @ViewById(R.id.facebook)
    LinearLayout btnFacebook;

    @ViewById(R.id.google)
    LinearLayout btnGoogle;

    private Typeface fontDMR, fontRSB, fontRR;

    @Bean
    LoginController loginController;

    private CallbackManager callbackManager;

    @AfterViews
    void init() {

        // Must exist before onActivityResult, which passes every result to it first.
        callbackManager = loginController.registerFacebookCallback(this);

        /* Fonts */
        fontDMR = Typeface.createFromAsset(getActivity().getAssets(), "diavlo_medium_regular.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
        fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");

        titleLogin.setTypeface(fontRSB);
        subTitleLogin.setTypeface(fontDMR);
        textLogin.setTypeface(fontRR);
        textFacebook.setTypeface(fontRSB);
        textEmail.setTypeface(fontRSB);
        // Only a host with Google sign-in shows the Google button.
        btnGoogle.setVisibility(mCallBackGoogle == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The CallbackManager consumes Facebook results. Otherwise, an OK result from the email
        // login screen carries the OnUserIsLoggedIn under LOGIN_RESULT.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            switch (requestCode) {
                case LoginActivity.LOGIN_REQUEST:
                    if (resultCode == Activity.RESULT_OK && loginListener != null) {
                        loginListener.onUserIsLoggedIn((OnUserIsLoggedIn) data.getSerializableExtra(LoginActivity.LOGIN_RESULT));
                    }
                    break;
            }
        }
    }

    @Click(R.id.email)
    void onEmailClick() {
        // Started with LOGIN_REQUEST so that onActivityResult can match the reply.
        Intent showLoginActivity = LoginActivity_.intent(getActivity()).get();
        showLoginActivity.putExtra("login_activity_to_favorites_intent", "");
        startActivityForResult(showLoginActivity, LoginActivity.LOGIN_REQUEST);
        // Slides the new screen in from the right; this has to follow the start call to apply to
        // that screen.
        getActivity().overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    @Click(R.id.google)
    void onGoogleClick() {
        // Reachable only while the Google button is visible, which init allows only when this
        // listener is set.
        mCallBackGoogle.onButtonGoogle();
    }

    @Click(R.id.facebook)
    void onFacebookClick() {
        // Shown before the logout and login; one of the bus handlers below hides it.
        showLoading();
        try {
            // Clears any existing Facebook session so that login runs again; a failure is only
            // printed.
            LoginManager.getInstance().logOut();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
        trackEvent("SignInFacebook");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginWentWrong(OnLoginWentWrong onLoginWentWrong) {
        MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
        // Only 406 has its own message here; every other code gets the generic error.
        switch (onLoginWentWrong.code) {
            case 406:
                myAlertDialog.showAlertDialog("", getString(R.string.error_email_facebook));
                break;
            default:
                myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.an_error_has_occurred));
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginIsCancelled(OnLoginIsCancelled onLoginIsCancelled) {
        hiddeLoading();
    }

    /**
     * Sticky and on the main thread, so a login that finished while the fragment was not
     * subscribed is still delivered, and the handler can hide the loading indicator and pass the
     * event on.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        hiddeLoading();
        if (loginListener != null)
            loginListener.onUserIsLoggedIn(onUserIsLoggedIn);
    }

    /**
     * Host callback for a finished login, used by both the bus path and the activity-result path;
     * each skips it when it is null.
     */
    OnUserIsLoggedInListener loginListener;

    public void setLoginListener(OnUserIsLoggedInListener loginListener) {
        this.loginListener = loginListener;
        // A host that signs in with Google is its Google listener too.
        if (loginListener instanceof OnButtonGoogleListener) mCallBackGoogle = (OnButtonGoogleListener) loginListener;
    }

    public interface OnUserIsLoggedInListener {
        void onUserIsLoggedIn(OnUserIsLoggedIn event);
    }

    public interface OnButtonGoogleListener {
        void onButtonGoogle();
    }
}
