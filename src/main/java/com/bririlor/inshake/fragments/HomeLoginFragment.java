/*
 * Email and password sign-in screen with Facebook and Google buttons, hosted by an activity that
 * must implement the listener interfaces declared below. init wires the fonts and the focus, text,
 * touch and click listeners once the views are injected. While the user types, the sign-in button
 * stays disabled until both fields are filled and the email passes a shape check; pressing it
 * sends a SignInRequestVO to LoginController together with the bus. Outcomes come back as sticky
 * bus events handled on the main thread, which hide the loading indicator and then either forward
 * success to loginListener or show an error dialog.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.bririlor.inshake.R;
import com.bririlor.inshake.activities.LoginActivity;
import com.bririlor.inshake.api.vo.auth.request.SignInRequestVO;
import com.bririlor.inshake.controllers.LoginController;
import com.bririlor.inshake.events.login.OnLoginIsCancelled;
import com.bririlor.inshake.events.login.OnLoginWentWrong;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Utils;

import java.util.Arrays;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_home_login)
public class HomeLoginFragment extends BaseFragment implements TextWatcher, View.OnTouchListener {

    @ViewById(R.id.root_view)
    View rootView;

    @ViewById(R.id.facebook_button)
    LinearLayout buttonFacebook;

    @ViewById(R.id.init_button)
    Button buttonInit;

    @ViewById(R.id.forgot_password_button)
    Button buttonForgotPass;

    @ViewById(R.id.email)
    EditText editTextEmail;

    @ViewById(R.id.password)
    EditText editTextPassword;

    @ViewById(R.id.scrollView)
    ScrollView scrollView;

    @ViewById(R.id.title_home)
    TextView title;

    @ViewById(R.id.enter_with)
    TextView enterWith;

    /**
     * Set from the host activity in onAttach and cleared in onDetach, so these are non-null only
     * while the fragment is attached.
     */
    private OnGoogleClickButtonListener googleClickButtonListener;
    private OnInitClickButtonListener initClickButtonListener;
    private OnForgotClickButtonListener forgotClickButtonListener;
    private OnShowFragmentListener showFragmentListener;

    private Typeface fontDMR, fontRSB;
    /**
     * Becomes true the first time the password field gains focus and is never reset; from then on,
     * empty fields get red hints to flag the missing input.
     */
    private boolean red;

    @Bean
    LoginController loginController;

    private CallbackManager callbackManager;

    @AfterViews
    void init() {

        // onActivityResult passes Facebook results to the manager returned here, so this must run
        // before any Facebook login starts.
        callbackManager = loginController.registerFacebookCallback(this);

        fontDMR = Typeface.createFromAsset(getActivity().getAssets(), "diavlo_medium_regular.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");

        title.setTypeface(fontDMR);
        enterWith.setTypeface(fontRSB);
        editTextEmail.setTypeface(fontRSB);
        editTextPassword.setTypeface(fontRSB);
        buttonInit.setTypeface(fontRSB);
        buttonForgotPass.setTypeface(fontRSB);

        // Sign-in starts disabled and dimmed: alpha 50 of 255 gives the disabled look and 255 the
        // enabled one, and onTextChanged switches between the two.
        buttonInit.setEnabled(false);
        buttonInit.getBackground().setAlpha(50);

        // A touch on the background or the scroll view goes to onTouch, which hides the keyboard.
        rootView.setOnTouchListener(this);
        scrollView.setOnTouchListener(this);

        // When the email field gains focus after the password field has been visited, an empty
        // password gets a red hint.
        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editTextPassword != null && hasFocus) {
                    if (red && editTextPassword.getText().length() == 0) {
                        editTextPassword.setHintTextColor(Color.RED);
                    }
                }
            }
        });
        editTextPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the password field gains focus, the form is marked as visited and an empty
                // email is flagged; when it loses focus, an empty password is flagged only if an
                // email has been typed.
                if (editTextEmail != null) {
                    if (hasFocus) {
                        if (!red)
                            red = true;
                        if (editTextEmail.getText().length() == 0) {
                            editTextEmail.setHintTextColor(Color.RED);
                        }
                    } else {
                        if (editTextPassword.getText().length() == 0 && editTextEmail.getText().length() != 0) {
                            editTextPassword.setHintTextColor(Color.RED);
                        }
                    }
                }
            }
        });
        editTextEmail.addTextChangedListener(this);
        editTextPassword.addTextChangedListener(this);
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // Ends any current Facebook session first so that the login runs again; a
                    // failure here is printed and the login still goes ahead.
                    LoginManager.getInstance().logOut();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The loading indicator stays on screen until one of the bus handlers below hides
                // it.
                showLoading();
                LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile", "email"));
                trackEvent("SignInFacebook");
            }
        });

        buttonInit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Utils().hideSoftKeyboardFragment(rootView, getActivity());
                showLoading();
                // The result arrives later as an OnUserIsLoggedIn, OnLoginWentWrong or
                // OnLoginIsCancelled event.
                loginController.signin(createJsonUser(), bus);
            }
        });

        buttonForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (forgotClickButtonListener != null) {
                    forgotClickButtonListener.onForgotClickButton();
                    trackEvent("ForgotPassword");
                }
            }
        });
    }

    @Click(R.id.google_button)
    void onGoogleClick() {
        // Relies on onAttach having set this listener from the host activity.
        googleClickButtonListener.onGoogleClickButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        track("signin_init");
        // Tells the host activity that this screen is showing, each time it resumes.
        showFragmentListener.onShowFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity lacks any one of the interfaces, the cast fails and is rethrown with a
        // message, so attaching to the wrong host fails at once.
        try {
            googleClickButtonListener = (OnGoogleClickButtonListener) activity;
            initClickButtonListener = (OnInitClickButtonListener) activity;
            forgotClickButtonListener = (OnForgotClickButtonListener) activity;
            showFragmentListener = (OnShowFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement interfaces");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard so it does not stay open after the screen leaves view.
        new Utils().hideSoftKeyboardFragment(rootView, getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        googleClickButtonListener = null;
        initClickButtonListener = null;
        forgotClickButtonListener = null;
        showFragmentListener = null;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        String email = editTextEmail.getText().toString();
        // If both fields are empty after the password field has been visited, both hints turn red.
        if (editTextEmail.getText().length() == 0 && editTextPassword.getText().length() == 0 && red) {
            editTextEmail.setHintTextColor(Color.RED);
            editTextPassword.setHintTextColor(Color.RED);
        }

        if (editTextEmail.getText().length() != 0 && editTextPassword.getText().length() != 0) {
            if (email.contains("@") && email.contains(".") && !email.contains(" ")) {
                int aIndex = email.indexOf("@");
                int pIndex = email.lastIndexOf(".");
                if (aIndex > 0 && aIndex < pIndex - 1 && pIndex < email.length() - 1) {
                    buttonInit.setEnabled(true);
                    buttonInit.getBackground().setAlpha(255);
                } else {
                    buttonInit.setEnabled(false);
                    buttonInit.getBackground().setAlpha(50);
                }
            } else {
                buttonInit.setEnabled(false);
                buttonInit.getBackground().setAlpha(50);
            }
        } else {
            buttonInit.setEnabled(false);
            buttonInit.getBackground().setAlpha(50);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }


    public interface OnFacebookClickButtonListener {
        void onFacebookClickButton();
    }

    public interface OnGoogleClickButtonListener {
        void onGoogleClickButton();
    }

    public interface OnInitClickButtonListener {
        void onInitClickButton(String emailTested);
    }

    public interface OnForgotClickButtonListener {
        void onForgotClickButton();
    }

    public interface OnShowFragmentListener {
        void onShowFragment();
    }

    /**
     * Builds the request from the raw, untrimmed field text, which is the same text onTextChanged
     * last checked.
     */
    private SignInRequestVO createJsonUser() {
        SignInRequestVO requestVO = new SignInRequestVO();
        requestVO.email = editTextEmail.getText().toString();
        requestVO.password = editTextPassword.getText().toString();
        return requestVO;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (!(view instanceof EditText)) {
            new Utils().hideSoftKeyboardFragment(rootView, getActivity());
            if (editTextEmail.getText().length() == 0 && editTextPassword.getText().length() == 0) {
                editTextEmail.setHintTextColor(Color.GRAY);
                editTextPassword.setHintTextColor(Color.GRAY);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Because the subscription is sticky, an event posted while the fragment was not subscribed is
     * still delivered once it subscribes. The main thread mode lets the handler touch views.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        hiddeLoading();
        if (loginListener != null)
            loginListener.onUserIsLoggedIn(onUserIsLoggedIn);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginWentWrong(OnLoginWentWrong onLoginWentWrong) {
        hiddeLoading();
        MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
        // Picks the dialog text by status code: 400, 401, 404 and 406 each have their own message,
        // and any other code gets a generic error.
        switch (onLoginWentWrong.code) {
            case 400:
                myAlertDialog.showAlertDialog(getString(R.string.error_during_sing_in), getString(R.string.there_was_an_error_with_the_user_login));
                break;
            case 401:
                myAlertDialog.showAlertDialog(getString(R.string.error_during_sing_in), getString(R.string.error_wrong_email_or_password));
                break;
            case 404:
                myAlertDialog.showAlertDialog(getString(R.string.user_does_not_exist), null);
                break;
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
     * Set by the host through setLoginListener; both success paths skip the call when this is
     * null.
     */
    OnUserIsLoggedInListener loginListener;

    public void setLoginListener(OnUserIsLoggedInListener loginListener) {
        this.loginListener = loginListener;
    }

    public interface OnUserIsLoggedInListener {
        void onUserIsLoggedIn(OnUserIsLoggedIn event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // CallbackManager returns true when it handled a Facebook result. Only otherwise is the
        // request code checked for the email login screen, whose OnUserIsLoggedIn comes back
        // serialized in the result intent.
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
}
