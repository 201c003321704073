/*
 * Shows the splash title, then decides where the app goes next. AndroidAnnotations builds the
 * activity from the layout, injects the controllers and the title view, and then calls init. With
 * a stored "token", init navigates straight on through Utils and finishes; otherwise a one-shot 3
 * s timer opens HomeActivity. Both paths record one access. The sticky event handlers have empty
 * bodies.
 */
package com.bririlor.inshake.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.events.OnCategoriesIsRefreshed;
import com.bririlor.inshake.events.OnRecipesIsRefreshed;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_splash) public class SplashActivity extends BaseActivity {
  @Bean CategoryController categoryController;
  @Bean RecipeController recipeController;
  @ViewById(R.id.title_home) TextView title;
  /**
   * Created with the activity. initPreferences(this) in init must run before any load or count
   * call on it.
   */
  private Preferences preferences = new Preferences();

  private Intent showHomeActivity;
  private Timer timer;

  @AfterViews void init() {
    Typeface fontDMR = Typeface.createFromAsset(getAssets(), "diavlo_medium_regular.ttf");
    title.setTypeface(fontDMR);
    // Must come before loadStringPreferences below.
    preferences.initPreferences(this);
    // If the token exist &  already login
    showHomeActivity = new Intent(this, HomeActivity.class);
    // A non-null token means a previous login, so the home screen and the 3 s wait are skipped.
    if (preferences.loadStringPreferences("token") != null) {
      new Utils().activityIntent(null, false, "search_activity", "list_activity",
          this);
      finish();
      overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
    } else {
      launchHomeActivityTimer();
    }
    // Runs on both branches, once per init, so each splash launch counts one access.
    addAccess();
  }

  public void addAccess() {
    if (preferences != null) preferences.addCountAccess();
  }

  /**
   * As sticky subscribers, these receive the most recent event of each type when the activity is
   * registered on the bus, on the main thread. The empty bodies consume the events without acting
   * on them.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void onRecipesIsRefreshed(
      OnRecipesIsRefreshed onRecipesIsRefreshed) {
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void onCategoriesIsRefreshed(
      OnCategoriesIsRefreshed onCategoriesIsRefreshed) {
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void onError(String error) {
  }

  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN) public void onError(Throwable error) {
  }

  private void launchHomeActivityTimer() {
    TimerTask task = new TimerTask() {
      // Runs on the Timer's background thread, not the main thread.
      @Override public void run() {
        startActivity(showHomeActivity);
        finish();
      }
    };
    // Shows the splash screen a little longer at the beginning of the application
    timer = new Timer();
    // A single run after 3000 ms. The timer is kept in a field so onDestroy can cancel it.
    timer.schedule(task, 3000);
  }

  @Override protected void onDestroy() {
    // A splash left before the 3 s opens no home screen, and the timer's thread ends.
    if (timer != null) timer.cancel();
    super.onDestroy();
  }
}
