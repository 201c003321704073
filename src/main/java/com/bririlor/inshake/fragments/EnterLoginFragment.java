/*
 * Drives a sign-up form with name, last name, email, password and repeated password fields. The
 * fields feed one shared text watcher, which enables the register button only when the required
 * fields are filled, the email passes a shape check and both passwords match. Focus listeners make
 * the form fill-in-order: focusing a field turns red the hints of any empty fields above it.
 * Pressing the button shows loading and passes a User built from the fields to the login
 * controller's sign-up call along with the bus. The controller's outcome comes back as main-thread
 * bus events that toggle the button, hide loading or show an error dialog.
 */
package com.bririlor.inshake.fragments;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.LoginController;
import com.bririlor.inshake.events.OnLoadingStart;
import com.bririlor.inshake.events.OnLoadingStop;
import com.bririlor.inshake.events.OnScrollUp;
import com.bririlor.inshake.events.login.OnLoginWentWrong;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.MyAlertDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_enter_login)
public class EnterLoginFragment extends BaseFragment implements TextWatcher {

    @ViewById(R.id.container)
    NestedScrollView nestedScrollView;

    @ViewById(R.id.login_name)
    EditText editName;

    @ViewById(R.id.login_last_name)
    EditText editLastName;

    @ViewById(R.id.login_email)
    EditText editEmail;

    @ViewById(R.id.login_pass)
    EditText editPassword;

    @ViewById(R.id.login_pass_repeat)
    EditText editPasswordRepeat;

    @ViewById(R.id.btn_login)
    Button btnLogin;

    @Bean
    LoginController loginController;
    /**
     * Only becomes true when the repeat-password field gains focus, that is, once the user has
     * reached the last field. After that, emptying every field turns all five hints red.
     */
    private boolean red;

    private Typeface fontRB, fontRR, fontRSB;

    /**
     * AndroidAnnotations calls this after the views are injected, so all five fields and the
     * button can be used here.
     */
    @AfterViews
    void init() {
        //Font Raleway
        fontRB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_bold.ttf");
        fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");

        editName.setTypeface(fontRR);
        editLastName.setTypeface(fontRR);
        editEmail.setTypeface(fontRR);
        editPassword.setTypeface(fontRR);
        editPasswordRepeat.setTypeface(fontRR);
        btnLogin.setTypeface(fontRB);

        //Disable button Login
        btnLogin.setEnabled(false);
        // An alpha of 50 paired with disabled and 255 paired with enabled is the visual rule used
        // everywhere in this class.
        btnLogin.getBackground().setAlpha(50);

        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_UP is posted as OnScrollUp. Returning false keeps the touch unconsumed,
                // so the scroll view still handles its own scrolling.
                int action = MotionEventCompat.getActionMasked(event);
                switch (action) {
                    case (MotionEvent.ACTION_UP):
                        BusProvider.getInstance().post(new OnScrollUp());
                    default:
                        break;
                }
                return false;
            }
        });

        //region FOCUS CHANGES
        // Last Name Listener
        editLastName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editLastName != null) {
                    if (hasFocus) {
                        if (editName.getText().length() == 0)
                            editName.setHintTextColor(Color.RED);
                    }
                }
            }
        });
        //Email Listener
        editEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editEmail != null) {
                    if (hasFocus) {
                        // Example: tapping straight into the email field with both names empty
                        // turns both name hints red. Filled fields keep their hint color.
                        if (editName.getText().length() == 0)
                            editName.setHintTextColor(Color.RED);
                        if (editLastName.getText().length() == 0)
                            editLastName.setHintTextColor(Color.RED);
                    }
                }
            }
        });
        //Pass Listener
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editPassword != null) {
                    if (hasFocus) {
                        if (editName.getText().length() == 0)
                            editName.setHintTextColor(Color.RED);
                        if (editLastName.getText().length() == 0)
                            editLastName.setHintTextColor(Color.RED);
                        if (editEmail.getText().length() == 0)
                            editEmail.setHintTextColor(Color.RED);
                    }
                }
            }
        });
        //Pass Repeat Listener
        editPasswordRepeat.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This is the only listener that also acts when focus is lost. Leaving the repeat
                // field empty turns its own hint red.
                if (editPasswordRepeat != null) {
                    if (hasFocus) {
                        if (!red) {
                            red = true;
                        }
                        if (editName.getText().length() == 0)
                            editName.setHintTextColor(Color.RED);
                        if (editLastName.getText().length() == 0)
                            editLastName.setHintTextColor(Color.RED);
                        if (editEmail.getText().length() == 0)
                            editEmail.setHintTextColor(Color.RED);
                        if (editPassword.getText().length() == 0)
                            editPassword.setHintTextColor(Color.RED);
                    } else {
                        if (editPasswordRepeat.getText().length() == 0)
                            editPasswordRepeat.setHintTextColor(Color.RED);
                    }
                }
            }
        });
        //endregion

        //region TEXT CHANGES
        editName.addTextChangedListener(this);
        editLastName.addTextChangedListener(this);
        editEmail.addTextChangedListener(this);
        editPassword.addTextChangedListener(this);
        editPasswordRepeat.addTextChangedListener(this);
        //endregion
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String email = editEmail.getText().toString();
        String password = editPassword.getText().toString();
        String repPassword = editPasswordRepeat.getText().toString();

        // All five fields must be empty at once for the hints to turn red again, and only after
        // red was set by the repeat field.
        if (editName.getText().length() == 0 && editLastName.getText().length() == 0 && editEmail.getText().length() == 0
                && editPassword.getText().length() == 0 && editPasswordRepeat.getText().length() == 0) {
            if (red) {
                editName.setHintTextColor(Color.RED);
                editLastName.setHintTextColor(Color.RED);
                editEmail.setHintTextColor(Color.RED);
                editPassword.setHintTextColor(Color.RED);
                editPasswordRepeat.setHintTextColor(Color.RED);
            }
        }

        //Text Not Empty and Valide Email
        if (!(editName.getText().length() == 0) && !(editEmail.getText().length() == 0)
                //Email Validation
                && (email.contains("@")) && (email.contains(".")) && (!email.contains(" "))
                //Password Validation
                && !(password.length() == 0) && !(repPassword.length() == 0)
                //Password Match Validation
                && password.equals(repPassword)) {
            int aIndex = editEmail.getText().toString().indexOf("@");
            int pIndex = editEmail.getText().toString().lastIndexOf(".");
            if (aIndex > 0 && aIndex < pIndex - 1 && pIndex < email.length() - 1) {
                //Enable Button
                btnLogin.setEnabled(true);
                btnLogin.getBackground().setAlpha(255);
            } else {
                //Disable Button
                btnLogin.setEnabled(false);
                btnLogin.getBackground().setAlpha(50);
            }
        } else {
            //Disable Button
            btnLogin.setEnabled(false);
            btnLogin.getBackground().setAlpha(50);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onResume() {
        super.onResume();
        track("signup_inside");
    }

    @Click(R.id.btn_login)
    void onLoginClick() {
        // Tracking happens before the request is sent, so a sign-up attempt is counted even if the
        // controller later reports an error.
        trackEvent("SignUp");
        showLoading();
        // The User is built from the field text at this moment, and the result returns through the
        // bus handlers below.
        loginController.signUp(createUser(), bus);
    }

    /**
     * Sticky delivery means a success event posted before this fragment registered is still
     * received, so loading is hidden on arrival.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        hiddeLoading();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginWentWrong(OnLoginWentWrong onLoginWentWrong) {
        hiddeLoading();
        MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
        // 409 means the email is already registered, and every other code falls back to the
        // generic error dialog.
        switch (onLoginWentWrong.code) {
            case 409:
                myAlertDialog.showAlertDialog(getString(R.string.user_exists), getString(R.string.please_enter_another_email_address));
                break;
            default:
                myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.an_error_has_occurred));
                break;
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadingStart(OnLoadingStart event) {
        btnLogin.setEnabled(false);
        btnLogin.getBackground().setAlpha(50);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadingStop(OnLoadingStop event) {
        // This restores the button to enabled without re-checking the fields. The check runs again
        // on the next text change.
        btnLogin.setEnabled(true);
        btnLogin.getBackground().setAlpha(255);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //region FUNCTIONS AUX
    private User createUser() {
        User user = new User();

        // Text is copied as typed, with no trimming, so surrounding spaces reach the User.
        user.setFirstName(editName.getText().toString());
        user.setLastName(editLastName.getText().toString());
        // The display name joins the first and last name with one space. Example: "Ana" and "Ruiz"
        // give "Ana Ruiz", while "Ana" with an empty last name gives "Ana " with a trailing space.
        user.setDisplayName(editName.getText().toString() + " " + editLastName.getText().toString());
        user.setEmail(editEmail.getText().toString());
        user.setPassword(editPassword.getText().toString());

        return user;
    }
    //endregion
}
