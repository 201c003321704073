/*
 * Base fragment that gives subclasses three shared services: analytics screen and event hits, a
 * full-screen looping loading dialog built once and reused, and event bus wiring. onStart
 * registers the fragment on two buses, the global one from BusProvider and a private instance, and
 * clears pending sticky events on both; onStop unregisters from both. Registration is what
 * activates the sticky error handlers below, which hide the loader and show a generic error alert.
 * Subclasses call showLoading and hiddeLoading around their work and track from their lifecycle
 * methods.
 */
package com.bririlor.inshake.fragments;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bririlor.inshake.InShakeApp;
import com.bririlor.inshake.R;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.DebugUtil;
import com.bririlor.inshake.utils.MyAlertDialog;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {

    /**
     * A bus private to this fragment and separate from globalBus, so events posted on it reach
     * only subscribers registered on this same instance.
     */
    EventBus bus = new EventBus();

    protected Dialog progressDialog;
    private AnimationDrawable animationDrawable;

    /**
     * Assigned in onCreate, so track must not be called before onCreate has run; trackEvent
     * reassigns it on every call.
     */
    protected Tracker mTracker;

    /**
     * Null until the first onStart fetches the shared bus from BusProvider.
     */
    public EventBus globalBus;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the application class to be InShakeApp; any other class throws
        // ClassCastException here.
        InShakeApp application = (InShakeApp) getActivity().getApplication();
        mTracker = application.getDefaultTracker(getContext());

    }

    protected void track(String screenName) {
        String localeLanguage = Locale.getDefault().getLanguage();
        // The screen name gets the upper-cased default-locale language as a prefix; with language
        // "en" and screen "categories" the hit is sent as "EN_categories".
        String screenToTrack = localeLanguage.toUpperCase() + "_" + screenName;
        Log.i("track", "Setting screen name: " + screenToTrack);
        mTracker.setScreenName(screenToTrack);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Fetches the tracker again on each call, using the activity as context, and replaces
     * mTracker. The hit is an event in category "EventApp" with the given action, marked
     * non-interaction.
     */
    protected void trackEvent(String event) {
        // Get tracker.
        InShakeApp application = (InShakeApp) getActivity().getApplication();
        mTracker = application.getDefaultTracker(getActivity());
        Log.i("track event", event);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("EventApp")
                .setAction(event)
                .setNonInteraction(true)
                .build());
    }

    @Override public void onStart() {
        super.onStart();

        globalBus = BusProvider.getInstance().getBus();
        try {
            // The isRegistered check matters because EventBus throws if an object registers twice.
            // Registering before removing sticky events means any sticky event already posted is
            // delivered to this fragment's sticky subscribers at registration. Only then is it
            // cleared, so later registrations on the shared bus do not receive it again.
            if (!globalBus.isRegistered(this)) {
                globalBus.register(this);
            }
            globalBus.removeAllStickyEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same register-then-clear sequence on the private bus; each bus has its own try so a
        // failure on one does not skip the other.
        try {
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
            bus.removeAllStickyEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from both buses, each in its own try; the isRegistered checks keep a fragment
     * that never registered from failing.
     */
    @Override public void onStop() {
        super.onStop();
        try {
            if (globalBus.isRegistered(this)) {
                globalBus.unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (bus.isRegistered(this)) {
                bus.unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built once and reused. The animation starts at creation, before the dialog is first shown,
     * and again on each later showLoading, since hiddeLoading stops it.
     */
    private Dialog getProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new Dialog(getContext(), android.R.style.Theme_Black);

            final View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.progress_infinity, null);

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

            ImageView img = (ImageView) view.findViewById(R.id.progressBar1);
            img.setBackgroundResource(R.drawable.inifinite_progress_bar);
            animationDrawable = (AnimationDrawable) img.getBackground();
            animationDrawable.start();
            progressDialog.setContentView(view);

        }

        return progressDialog;
    }

    /**
     * Loader
     */

    public void showLoading() {

        try {

            // Shows the dialog only when it is not already up and the fragment is attached and not
            // being removed. The animation is restarted because hiddeLoading stops it. The first
            // call also builds the dialog inside getProgressDialog.
            if (!getProgressDialog().isShowing()) {
                if (!this.isRemoving() && this.isAdded()) {
                    getProgressDialog().show();
                    animationDrawable.start();
                }
            }
        } catch (Exception e) {

            // Failures while building or showing the dialog are logged rather than thrown, so
            // callers need no try of their own.
            DebugUtil.log(e);
        }
    }

    public void hiddeLoading() {
        // When no dialog exists yet, this builds it, which also starts its animation, only to find
        // it hidden. Any exception from stopping or dismissing is ignored.
        if (getProgressDialog().isShowing()) {

            try {
                animationDrawable.stop();
                getProgressDialog().dismiss();


            } catch (Exception e) {

            }
        }
    }


    /**
     * A sticky, main-thread handler for any String posted on either bus. It and the Throwable
     * overload below act the same way: hide the loader, then show a generic error alert.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onError(String error) {
        hiddeLoading();
        MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
        myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.an_error_has_occurred));
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onError(Throwable error) {
        hiddeLoading();
        MyAlertDialog myAlertDialog = new MyAlertDialog(getActivity());
        myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.an_error_has_occurred));
    }
}
