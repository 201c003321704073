/*
 * Drives a sign-in form made of an email field and a password field. One text watcher keeps the
 * enter button disabled and dimmed until both fields are filled and the email passes a simple
 * shape check. Focus changes turn the hints of empty fields red. Pressing the button shows loading
 * and hands the login controller a request built from the two fields, together with the bus.
 * Results come back as bus events handled on the main thread: loading start and stop toggle the
 * button, success hides loading, and failure hides loading and shows a dialog chosen by the error
 * code.
 */
package com.bririlor.inshake.fragments;

import android.content.Intent;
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
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.activities.ForgotPasswordActivity;
import com.bririlor.inshake.api.vo.auth.request.SignInRequestVO;
import com.bririlor.inshake.controllers.LoginController;
import com.bririlor.inshake.events.OnLoadingStart;
import com.bririlor.inshake.events.OnLoadingStop;
import com.bririlor.inshake.events.OnScrollUp;
import com.bririlor.inshake.events.login.OnLoginWentWrong;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.MyAlertDialog;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_enter)
public class EnterFragment extends BaseFragment implements TextWatcher{

    @ViewById(R.id.container)
    NestedScrollView nestedScrollView;

    @ViewById(R.id.enter_email)
    EditText editEmail;

    @ViewById(R.id.enter_pass)
    EditText editPassword;

    @ViewById(R.id.btn_enter)
    Button btnEnter;

    @ViewById(R.id.textView_forgotPass)
    TextView tvForgotPass;

    @Bean
    LoginController loginController;

    private Typeface fontRB, fontRM, fontRR, fontRSB;
    /**
     * Becomes true the first time the password field gains focus, and nothing here sets it back to
     * false. Once it is true, clearing both fields turns both hints red in onTextChanged.
     */
    private boolean red;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen records the screen view again.
        track("signin_inside");
    }

    @AfterViews
    void init(){

        //Font Raleway
        fontRB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_bold.ttf");
        fontRM = Typeface.createFromAsset(getActivity().getAssets(), "raleway_medium.ttf");
        fontRR = Typeface.createFromAsset(getActivity().getAssets(), "raleway_regular.ttf");
        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");

        tvForgotPass.setTypeface(fontRM);
        editEmail.setTypeface(fontRR);
        editPassword.setTypeface(fontRR);
        btnEnter.setTypeface(fontRB);

        //Disable button Enter
        btnEnter.setEnabled(false);
        // Alpha runs from 0 to 255. In this class, 50 always goes with the disabled state and 255
        // with the enabled state.
        btnEnter.getBackground().setAlpha(50);

        nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action drops the pointer-index bits, so a finger lift is recognised
                // as ACTION_UP even during multi-touch.
                int action = MotionEventCompat.getActionMasked(event);
                switch(action) {
                    case (MotionEvent.ACTION_UP):
                        BusProvider.getInstance().post(new OnScrollUp());
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the scroll view still scrolls as
                // usual after the scroll-up event is posted.
                return false;
            }
        });

        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackEvent("ForgotPassword");
                Intent intent = new Intent(getActivity(), ForgotPasswordActivity.class);
                startActivity(intent);
            }
        });

        // Gaining focus on the password field turns the email hint red if the email is still
        // empty. Losing focus turns the password's own hint red if it was left empty.
        editPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(editPassword != null){
                    if(hasFocus) {
                        if(!red){
                            red = true;
                        }
                        // A hint only shows while its field is empty, so turning it red is only
                        // visible here. Nothing in this class turns a red hint back.
                        if (editEmail.getText().length() == 0)
                            editEmail.setHintTextColor(Color.RED);
                    }else {
                        if (editPassword.getText().length() == 0)
                            editPassword.setHintTextColor(Color.RED);
                    }
                }
            }
        });

        // Both fields share this fragment as their watcher, so onTextChanged reads both fields
        // again instead of using its own arguments.
        editEmail.addTextChangedListener(this);
        editPassword.addTextChangedListener(this);
    }

    @Click(R.id.btn_enter)
    void onEnterClick(){
        showLoading();
        // The request is built at click time from the current field text, and the outcome comes
        // back later as the bus events handled below.
        loginController.signin(createJsonUser(),bus);
        trackEvent("SignIn");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String email = editEmail.getText().toString();

        // The red hints only come back after the password field has had focus at least once, which
        // is what sets red.
        if (editEmail.getText().length() == 0 && editPassword.getText().length() == 0) {
            if(red) {
                editEmail.setHintTextColor(Color.RED);
                editPassword.setHintTextColor(Color.RED);
            }
        }

        //Text Not Empty and Valide Email
        if(!(editEmail.getText().length() == 0)
                && !(editPassword.getText().length() == 0)
                //Email Validation
                && (email.contains("@"))
                && (email.contains("."))
                && (!email.contains(" "))){
            int aIndex = email.indexOf("@");
            int pIndex = email.lastIndexOf(".");
            if(aIndex > 0
                    && aIndex < pIndex - 1
                    && pIndex < email.length() - 1) {
                //Enable Button
                btnEnter.setEnabled(true);
                btnEnter.getBackground().setAlpha(255);
            }else {
                //Disable Button
                btnEnter.setEnabled(false);
                btnEnter.getBackground().setAlpha(50);
            }
        }else {
            //Disable Button
            btnEnter.setEnabled(false);
            btnEnter.getBackground().setAlpha(50);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * With sticky = true, a matching sticky event that was already posted is delivered as soon as
     * this subscriber registers. MAIN mode makes the view changes run on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadingStart(OnLoadingStart event) {
        btnEnter.setEnabled(false);
        btnEnter.getBackground().setAlpha(50);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoadingStop(OnLoadingStop event) {
        // The button goes back to enabled and opaque without re-running the field check. That
        // check only runs again on the next text change.
        btnEnter.setEnabled(true);
        btnEnter.getBackground().setAlpha(255);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn){
        hiddeLoading();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onLoginWentWrong(OnLoginWentWrong onLoginWentWrong){
        hiddeLoading();
        MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
        // 400 means a generic login error, 401 means a wrong email or password, and 404 means an
        // unknown user. Any other code gets the generic error dialog.
        switch (onLoginWentWrong.code){
            case 400:
                myAlertDialog.showAlertDialog(getString(R.string.error_during_sing_in),getString(R.string.there_was_an_error_with_the_user_login));
                break;
            case 401:
                myAlertDialog.showAlertDialog(getString(R.string.error_during_sing_in),getString(R.string.error_wrong_email_or_password));
                break;
            case 404:
                myAlertDialog.showAlertDialog(getString(R.string.user_does_not_exist),null);
                break;
            default:
                myAlertDialog.showAlertDialog(getString(R.string.error),getString(R.string.an_error_has_occurred));
                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //region FUNCTIONS AUX
    private SignInRequestVO createJsonUser(){
        // The raw field text is copied without trimming, so the request carries exactly what was
        // typed.
        SignInRequestVO requestVO = new SignInRequestVO();
        requestVO.email = editEmail.getText().toString();
        requestVO.password = editPassword.getText().toString();
        return requestVO;
    }
    //endregion

    public interface OnEnterInteractionListener {
        void onEnterInteraction(String value);
    }
}
