/*
 * Base activity that subscribes each started screen to a shared EventBus and unsubscribes it on
 * stop. On stop it also saves the last access time for InShakeApp's expiry check. It offers a
 * full-screen loading dialog, built on first use, along with analytics screen views and events.
 * bus is only assigned in onStart, so subclasses can rely on it only after that call.
 */
package com.bririlor.inshake.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.bririlor.inshake.InShakeApp;
import com.bririlor.inshake.R;
import com.bririlor.inshake.utils.BusProvider;
import com.bririlor.inshake.utils.DebugUtil;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Utils;

import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Base activity with event bus registration, a loading dialog and analytics tracking.
 */
public class BaseActivity extends AppCompatActivity {
    protected Dialog progressDialog;
    /**
     * Null until onStart first runs.
     */
    public EventBus bus;
    protected Tracker mTracker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * when a activity start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        bus = BusProvider.getInstance().getBus();
        try {
            // EventBus throws if the same subscriber registers twice, so the check makes repeated
            // starts harmless.
            if (!bus.isRegistered(this)) {
                bus.register(this);
            }
            // Registering first lets this activity receive pending sticky events; they are then
            // removed so the next activity to start does not get them again.
            bus.removeAllStickyEvents();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * when a activity stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        // InShakeApp wipes the user data when this last access is more than an hour old.
        new Preferences(this).saveStringPreferences("last_access", Utils.formatDate(new Date()));
        // If bus was never assigned, the resulting exception is caught and printed.
        try {
            if (bus.isRegistered(this)) {
                bus.unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * builder for progressDialog.
     *
     * @return Dialog
     */
    private Dialog getProgressDialog() {
        // Built once per activity and reused: a full-screen Theme_Black dialog with no title and a
        // transparent background that holds the progress_infinity layout.
        if (progressDialog == null) {
            progressDialog = new Dialog(this, android.R.style.Theme_Black);
            View view = LayoutInflater.from(this).inflate(R.layout.progress_infinity, null);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            progressDialog.setContentView(view);
        }
        return progressDialog;
    }

    /**
     * show loading, if the activity is not finishing.
     */
    public void showLoading() {
        try {
            // Does nothing when the dialog is already visible or the activity is finishing, since
            // a dialog cannot attach to a closing window; any failure is logged, not thrown.
            if (!getProgressDialog().isShowing() && !isFinishing()) {
                getProgressDialog().show();
            }
        } catch (Exception ex) {
            DebugUtil.log(ex);
        }
    }

    /**
     * hide loading.
     */
    public void hiddeLoading() {
        try {
            // getProgressDialog never returns null, so this call builds the dialog if it does not
            // exist yet.
            if (getProgressDialog() != null && getProgressDialog().isShowing()) {
                getProgressDialog().dismiss();

            }
        } catch (Exception e) {
            DebugUtil.log(e);
        }

    }

    protected String getCurrentLanguage() {
        String defaultLanguage = Locale.getDefault().getLanguage();
        // For a default locale language of es this returns ES.
        return defaultLanguage.toUpperCase();
    }


    protected void track(String screenName) {
        InShakeApp application = (InShakeApp) getApplication();
        mTracker = application.getDefaultTracker(this);
        String defaultLanguage = Locale.getDefault().getLanguage();
        // Example: the language en and the screen about give the screen name EN_about.
        String current = defaultLanguage.toUpperCase() + "_" + screenName;
        Log.i("track", "Setting screen name: " + current);
        mTracker.setScreenName(current);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Events go under the category EventApp and are marked non-interaction, so they do not count
     * as user engagement in session metrics; the overload below adds a label.
     */
    protected void trackEvent(String action) {
        InShakeApp application = (InShakeApp) getApplication();
        mTracker = application.getDefaultTracker(this);
        Log.i("track event", action);
        mTracker
                .send(new HitBuilders.EventBuilder()
                        .setCategory("EventApp")
                        .setAction(action)
                        .setNonInteraction(true)
                        .build());
    }

    protected void trackEvent(String action, String label) {
        InShakeApp application = (InShakeApp) getApplication();
        mTracker = application.getDefaultTracker(this);
        Log.i("track event", action);
        mTracker
                .send(new HitBuilders.EventBuilder()
                        .setCategory("EventApp")
                        .setLabel(label)
                        .setAction(action)
                        .setNonInteraction(true)
                        .build());
    }
}
