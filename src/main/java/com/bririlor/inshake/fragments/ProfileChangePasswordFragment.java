/*
 * Collects the current password and a new password typed twice, and enables the host's save action
 * only while all three fields are filled. On request it sends the values as JSON. The host
 * activity must implement OnGetNewPassword and OnSetEnableSave, and onAttach casts it to both.
 * onTextChanged copies the three fields into password, newPassword and repeatPassword and toggles
 * save; getNewPassword later reads those copies. The red flag ties hint colouring to whether all
 * fields have been filled at once.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileChangePasswordFragment extends BaseFragment implements TextWatcher {

    private OnGetNewPassword getNewPassword;
    private OnSetEnableSave setEnableSave;

    private View rootView;

    private EditText actualPasswordUser;
    private EditText newPasswordUser;
    private EditText repeatPasswordUser;
    private Typeface fontRSB;

    private String password;
    private String newPassword;
    private String repeatPassword;

    /**
     * Set to true once all three fields are non-empty at the same time. It turns on red hints for
     * fields that are emptied afterwards, and goes back to false only when all three are empty.
     */
    private boolean red;

    private UserController mUserController;

    public interface OnGetNewPassword {
        void onGetNewPassword(String passJson);
    }

    public interface OnSetEnableSave {
        void onSetEnableSave (boolean enabled);
    }

    /**
     * Reads the strings cached by onTextChanged, so that method must have run at least once; until
     * then newPassword is null.
     */
    public void getNewPassword() {
        if (mUserController == null) {
            mUserController = new UserController();
        }

        // Only accounts whose getMejor().isHas() holds may change the password here; all others
        // get the social media account dialog.
        if(mUserController.getUserProfile().getProviders().getMejor().isHas()) {
            // For example, "abc1" typed twice produces {"currentPassword":…,"newPassword":"abc1"}
            // for the host. "abc1" and "abc2" show the passwords-do-not-match dialog, and nothing
            // is sent.
            if (newPassword.equals(repeatPassword)) {
                JSONObject jsonObjectPassword = new JSONObject();
                try {
                    jsonObjectPassword.put("currentPassword", password);
                    jsonObjectPassword.put("newPassword", newPassword);
                    getNewPassword.onGetNewPassword(jsonObjectPassword.toString());
                } catch (JSONException e) {
                    // On failure the exception is only printed, and the host gets no callback.
                    e.printStackTrace();
                }
            } else {
                MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
                myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.the_passwords_do_not_match));
            }
        } else {
            MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
            myAlertDialog.showAlertDialog(getString(R.string.social_media_account),getString(R.string.it_looks_like_you_already));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile_change_password, container, false);

        actualPasswordUser = (EditText) rootView.findViewById(R.id.edit_text_actual_password);
        newPasswordUser = (EditText) rootView.findViewById(R.id.edit_text_new_password);
        repeatPasswordUser = (EditText) rootView.findViewById(R.id.edit_text_repeat_password);

        actualPasswordUser.setTypeface(fontRSB);
        newPasswordUser.setTypeface(fontRSB);
        repeatPasswordUser.setTypeface(fontRSB);

        // Save starts disabled each time the view is built; onAttach has already supplied the
        // callback by this point.
        setEnableSave.onSetEnableSave(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        track("changePassword");

        // The watchers are added once the views exist. One fragment watches all three fields, so
        // onTextChanged rereads every field instead of using s.
        actualPasswordUser.addTextChangedListener(this);
        newPasswordUser.addTextChangedListener(this);
        repeatPasswordUser.addTextChangedListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the soft keyboard when the screen stops.
        new Utils().hideSoftKeyboardFragment(rootView, getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            getNewPassword = (OnGetNewPassword) activity;
            setEnableSave = (OnSetEnableSave) activity;
        } catch (ClassCastException e) {
            // Fails at attach time if the activity lacks either interface.
            throw new ClassCastException(activity.toString()
                    + " must implement Interfaces");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled so that no activity reference is kept after detach; any callback invoked after
        // this point finds null.
        getNewPassword = null;
        setEnableSave = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        password = actualPasswordUser.getText().toString();
        newPassword = newPasswordUser.getText().toString();
        repeatPassword = repeatPasswordUser.getText().toString();

        // Example: with all three fields filled, red is true. Clearing only the new password turns
        // its hint red and disables save. Clearing the other two as well turns all hints gray and
        // resets red.
        if(red) {
            if (password.length() == 0 && (newPassword.length() != 0 || repeatPassword.length() != 0)) {
                actualPasswordUser.setHintTextColor(Color.RED);
            }

            if (newPassword.length() == 0 && (password.length() != 0 || repeatPassword.length() != 0)) {
                newPasswordUser.setHintTextColor(Color.RED);
            }

            if (repeatPassword.length() == 0 && (password.length() != 0 || newPassword.length() != 0)) {
                repeatPasswordUser.setHintTextColor(Color.RED);
            }

            if (password.length() == 0 && newPassword.length() == 0 && repeatPassword.length() == 0) {
                actualPasswordUser.setHintTextColor(Color.GRAY);
                newPasswordUser.setHintTextColor(Color.GRAY);
                repeatPasswordUser.setHintTextColor(Color.GRAY);
                red = false;
                setEnableSave.onSetEnableSave(false);
            }
        }

        // Save is enabled only while every field is non-empty. Whether the two new passwords match
        // is checked later, in getNewPassword.
        if (password.length() != 0 && newPassword.length() != 0 && repeatPassword.length() != 0) {
            red = true;
            setEnableSave.onSetEnableSave(true);
        } else {
            setEnableSave.onSetEnableSave(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
