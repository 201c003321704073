package com.bririlor.inshake.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.LoginController_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Fragment subclass that binds the login views and click handlers to the fields of LoginFragment,
 * then calls init() once they are set.
 */
public final class LoginFragment_
    extends LoginFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is current only while init_ runs, so the registration in init_
        // attaches to it. The previous notifier is restored afterwards, so registrations outside
        // this fragment keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so onViewChanged then binds null views
        // and skips the click listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_login is inflated only when the superclass supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_login, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view tree and every bound view are dropped, so none outlive the view. They are bound
        // again on the next onCreateView.
        contentView_ = null;
        btnFacebook = null;
        btnEmail = null;
        titleLogin = null;
        subTitleLogin = null;
        textLogin = null;
        textEmail = null;
        textFacebook = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        loginController = LoginController_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound only after the superclass's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginFragment_ .FragmentBuilder_ builder() {
        return new LoginFragment_ .FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        btnFacebook = ((LinearLayout) hasViews.internalFindViewById(R.id.facebook));
        btnEmail = ((LinearLayout) hasViews.internalFindViewById(R.id.email));
        titleLogin = ((TextView) hasViews.internalFindViewById(R.id.title_fragment_login_comment));
        subTitleLogin = ((TextView) hasViews.internalFindViewById(R.id.subtitle_fragment_login_comment));
        textLogin = ((TextView) hasViews.internalFindViewById(R.id.text_fragment_login_comment));
        textEmail = ((TextView) hasViews.internalFindViewById(R.id.text_button_email));
        textFacebook = ((TextView) hasViews.internalFindViewById(R.id.text_button_facebook));
        {
            View view = hasViews.internalFindViewById(R.id.email);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onEmailClick();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.facebook);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onFacebookClick();
                    }

                }
                );
            }
        }
        // Runs last, after every view field and click listener is in place.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<LoginFragment_ .FragmentBuilder_, LoginFragment>
    {


        @Override
        public LoginFragment build() {
            LoginFragment_ fragment_ = new LoginFragment_();
            // Arguments collected by the builder become the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
