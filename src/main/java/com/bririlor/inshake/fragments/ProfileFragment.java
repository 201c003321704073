/*
 * Shows the signed-in user's name, surname, email and picture, lets the host turn editing on and
 * off, and validates edits to decide whether the host's save action is enabled. The host activity
 * must implement four callback interfaces, which onAttach casts it to. The profile is loaded from
 * UserController in onCreate, and again by updateData, but only when a "token" preference exists.
 * onResume copies the profile into the views and wires the listeners, and setEditable and
 * updateData call onResume to redraw. getUserProfile writes the edited fields back through
 * UserController and hands the host the result as JSON.
 */
package com.bririlor.inshake.fragments;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ProfileFragment extends BaseFragment implements TextWatcher {

    private OnChangePasswordListener changePasswordListener;
    private OnDisableCountListener disableCountListener;
    private OnGetUserModified getUserModified;
    private OnEnableSaveListener enableSaveListener;

    private View rootView;

    private ImageView imageUserProfile;
    private EditText nameUserProfile;
    private EditText surnameUserProfile;
    private EditText emailUserProfile;
    private TextView disableCountUserProfile;

    private LinearLayout linearChangePass;

    private Typeface fontRSB;

    /**
     * Whether the three text fields accept input; onResume applies it to the views.
     */
    private boolean editable;

    private Preferences preferences;

    private UserController mUserController;

    /**
     * Null when no "token" preference was found; onResume then leaves the fields and the picture
     * untouched.
     */
    private User userProfile;

    public interface OnChangePasswordListener {
        void onChangePassword();
    }

    public interface OnDisableCountListener {
        void onDisableCount();
    }

    public interface OnGetUserModified {
        void onGetUserModified(String userProfile);
    }

    public interface OnEnableSaveListener {
        void onEnableSave(boolean enabled);
    }

    /**
     * Calls onResume directly so the new state reaches the fields at once. onResume uses the
     * views, so onCreateView must already have run.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        this.onResume();
    }

    /**
     * preferences is set in onCreate, so this must be called after it. A missing token keeps the
     * previous userProfile.
     */
    public void updateData() {
        if (mUserController == null) {
            mUserController = new UserController();
        }

        if (preferences.loadStringPreferences("token") != null) {
            userProfile = mUserController.getUserProfile();
        }

        this.onResume();
    }

    /**
     * newUserProfile is the same object as userProfile, so the edits change the cached profile
     * before it is stored and serialised. The display name joins the two fields with one space:
     * "First" and "Last" give "First Last".
     */
    public void getUserProfile() {
        User newUserProfile = userProfile;
        newUserProfile.setFirstName(nameUserProfile.getText().toString());
        newUserProfile.setLastName(surnameUserProfile.getText().toString());
        newUserProfile.setDisplayName(nameUserProfile.getText().toString() + " " + surnameUserProfile.getText().toString());
        newUserProfile.setEmail(emailUserProfile.getText().toString());
        // Stored through UserController before the host receives the Gson JSON of the same object.
        mUserController.createOrUpdateUserProfile(userProfile);
        Gson gson = new Gson();
        getUserModified.onGetUserModified(gson.toJson(newUserProfile));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fontRSB = Typeface.createFromAsset(getActivity().getAssets(), "raleway_semi_bold.ttf");

        preferences = new Preferences();
        preferences.initPreferences(getActivity());

        if (preferences.loadStringPreferences("token") != null) {
            if (mUserController == null) {
                mUserController = new UserController();
            }
            userProfile = mUserController.getUserProfile();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        imageUserProfile = (ImageView) rootView.findViewById(R.id.image_view_profile_user_image);
        nameUserProfile = (EditText) rootView.findViewById(R.id.edit_text_profile_user_name);
        surnameUserProfile = (EditText) rootView.findViewById(R.id.edit_text_profile_user_surnames);
        emailUserProfile = (EditText) rootView.findViewById(R.id.edit_text_profile_user_email);
        linearChangePass = (LinearLayout) rootView.findViewById(R.id.linear_profile_change_password);
        TextView changePassUserProfile = (TextView) rootView.findViewById(R.id.text_view_profile_change_password);
        disableCountUserProfile = (TextView) rootView.findViewById(R.id.text_view_profile_disable_count);

        nameUserProfile.setTypeface(fontRSB);
        surnameUserProfile.setTypeface(fontRSB);
        emailUserProfile.setTypeface(fontRSB);
        changePassUserProfile.setTypeface(fontRSB);
        disableCountUserProfile.setTypeface(fontRSB);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On a repeat call, the watchers from the previous resume are still attached, so these
        // setText calls run onTextChanged. Text equal to the profile then disables save.
        if (userProfile != null) {
            nameUserProfile.setText(userProfile.getFirstName());
            surnameUserProfile.setText(userProfile.getLastName());
            emailUserProfile.setText(userProfile.getEmail());
            ImageLoader imageLoader = ImageLoader.getInstance();
            // The picture is cached in memory and on disk, stretched to the view and drawn with
            // corner radius 1000. The image_profile drawable is shown while loading, on failure,
            // or when the URI is empty.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .displayer(new RoundedBitmapDisplayer(1000))
                    .cacheOnDisk(true)
                    .resetViewBeforeLoading(true)
                    .showImageForEmptyUri(R.drawable.image_profile)
                    .showImageOnFail(R.drawable.image_profile)
                    .showImageOnLoading(R.drawable.image_profile)
                    .build();
            imageLoader.displayImage(userProfile.getPicture(), imageUserProfile, options);
        }

        nameUserProfile.setEnabled(editable);
        surnameUserProfile.setEnabled(editable);
        emailUserProfile.setEnabled(editable);

        // The text colour is reset to textColor whether or not the fields are enabled.
        nameUserProfile.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
        surnameUserProfile.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));
        emailUserProfile.setTextColor(ContextCompat.getColor(getActivity(), R.color.textColor));

        // Removed first, so repeated resumes keep one watcher on each field.
        nameUserProfile.removeTextChangedListener(this);
        surnameUserProfile.removeTextChangedListener(this);
        emailUserProfile.removeTextChangedListener(this);
        nameUserProfile.addTextChangedListener(this);
        surnameUserProfile.addTextChangedListener(this);
        emailUserProfile.addTextChangedListener(this);

        // A new click listener replaces the previous one on each resume.
        linearChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only accounts where getMejor().isHas() holds may open the change-password
                // screen. Without a loaded profile (no token) the tap does nothing.
                if (userProfile == null) return;
                if(userProfile.getProviders().getMejor().isHas()) {
                    changePasswordListener.onChangePassword();
                } else {
                    MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
                    myAlertDialog.showAlertDialog(getString(R.string.social_media_account),getString(R.string.it_looks_like_you_already));
                }
            }
        });

        disableCountUserProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only forwards the tap to the host activity.
                disableCountListener.onDisableCount();
            }
        });

        // Hides the soft keyboard after every refresh, including those started by setEditable and
        // updateData.
        new Utils().hideSoftKeyboardFragment(rootView, getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            changePasswordListener = (OnChangePasswordListener) activity;
            disableCountListener = (OnDisableCountListener) activity;
            getUserModified = (OnGetUserModified) activity;
            enableSaveListener = (OnEnableSaveListener) activity;
        } catch (ClassCastException e) {
            // Fails at attach time if any of the four interfaces is missing.
            throw new ClassCastException(activity.toString()
                    + " must implement Interfaces");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        changePasswordListener = null;
        disableCountListener = null;
        getUserModified = null;
        enableSaveListener = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips validation until onCreateView has created all three fields.
        if (nameUserProfile == null || surnameUserProfile == null || emailUserProfile == null) {

        } else {
            String name = nameUserProfile.getText().toString();
            String surname = surnameUserProfile.getText().toString();
            String email = emailUserProfile.getText().toString();

            // Save is disabled when any field is empty, when the email lacks "@" or ".", when it
            // contains a space, or when all values match the stored profile. Saving therefore
            // needs a real change.
            if (name.length() == 0 || surname.length() == 0 || email.length() == 0 || !email.contains("@") || !email.contains(".") || email.contains(" ") || (name.equals(userProfile.getFirstName()) && surname.equals(userProfile.getLastName()) && email.equals(userProfile.getEmail()))) {
                enableSaveListener.onEnableSave(false);
            } else {
                int aIndex = emailUserProfile.getText().toString().indexOf("@");
                int pIndex = emailUserProfile.getText().toString().lastIndexOf(".");

                boolean emailOK = (aIndex > 0 && aIndex < pIndex - 1 && pIndex < email.length() - 1);

                if (emailOK) {
                    enableSaveListener.onEnableSave(true);
                } else {
                    enableSaveListener.onEnableSave(false);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
