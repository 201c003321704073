/*
 * Guides the user through a recipe's directions while a timer runs. onCreate loads the recipe
 * named by the intent, shows its directions in a ViewPager, and keeps a ProgressBar on the current
 * page. onPostCreate then starts a 4 s intro countdown, followed by a countdown of the recipe's
 * full time, or it resumes the saved remaining time when the screen is recreated. The next-step
 * button advances pages, and on the last page it opens FinishCookActivity with the recipe, the
 * time left and a text type. timeToFinish, written on each tick, links the timer, the finish
 * screen and the saved state.
 */
package com.bririlor.inshake.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.AdapterCook;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.Constants;
import com.bririlor.inshake.utils.CountDownTimer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class StartCookActivity extends FragmentActivity implements View.OnClickListener {
  private RelativeLayout filmCountDown, nextStep;
  private ViewPager viewPager;
  private AdapterCook adapterCook;
  private ProgressBar progressBar;
  /**
   * Stays null when the intent has no recipe id. In that case no adapter is set.
   */
  private Recipe recipeStep = null;
  private RecipeController mRecipeController;
  private TextView tvTime, countDown;
  private ImageView btnPauseCountDown;
  private String idRecipe;
  private CountDownTimer countDownTimer;
  private android.os.CountDownTimer introTimer;
  private boolean isCountPaused = false;
  private Handler handler;
  private boolean isShowTimer;
  /**
   * timeRecipe is the full recipe time in ms. timeToFinish is the ms left at the latest tick, 0
   * before the first one, and keeps its last value after the timer finishes.
   */
  private long timeToFinish, timeRecipe;
  /**
   * Holds the last value computed by setTypeTextToFinishRecipe.
   */
  private int typeTextFinish;

  @SuppressLint("DefaultLocale") @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_start_cook);
    //Extracting data from intent
    Intent intent = getIntent();
    tvTime = (TextView) findViewById(R.id.text_view_start_cook_time);
    // Requires the intent to carry extras. Without the id key, timeRecipe stays 0 and the pager
    // has no adapter.
    if (intent.getExtras().containsKey("recipe_detail_id_intent")) {
      idRecipe = intent.getStringExtra("recipe_detail_id_intent");
      if (mRecipeController == null) mRecipeController = new RecipeController();
      recipeStep = mRecipeController.getRecipeById(idRecipe);
      // getTime() is in minutes. For example, 5 becomes 300 000 ms.
      timeRecipe = TimeUnit.MINUTES.toMillis(recipeStep.getTime());
      DateFormat df = new SimpleDateFormat("mm:ss");
      df.setTimeZone(TimeZone.getTimeZone("UTC")); // a duration: no zone offset
      // Formats 300 000 ms as "05:00". mm keeps only minutes within an hour, so 75 minutes shows
      // as "15:00" here, while the tick format shows "75:00".
      String formatted = df.format(new Date(timeRecipe));
      tvTime.setText(formatted);
    }

    //Layouts
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    ImageView btnClose = (ImageView) findViewById(R.id.close_button);
    ImageView btnCloseBack = (ImageView) findViewById(R.id.close_back_button);
    btnPauseCountDown = (ImageView) findViewById(R.id.btn_pause_time_cook);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    countDown = (TextView) findViewById(R.id.time_countDown);
    filmCountDown = (RelativeLayout) findViewById(R.id.container_countDown);
    nextStep = (RelativeLayout) findViewById(R.id.next_step_view);
    //Listeners
    btnClose.setOnClickListener(this);
    btnCloseBack.setOnClickListener(this);
    btnPauseCountDown.setOnClickListener(this);
    nextStep.setOnClickListener(this);

    //Typefaces

    Typeface fontRSB = Typeface.createFromAsset(getAssets(), "raleway_semi_bold.ttf");
    Typeface fontBB = Typeface.createFromAsset(getAssets(), "bitter_bold.ttf");
    countDown.setTypeface(fontBB);
    tvTime.setTypeface(fontRSB);
    //Load default view pager page
    if (recipeStep != null) {
      adapterCook = new AdapterCook(getSupportFragmentManager(), recipeStep.getDirectionsArray());
      viewPager.setAdapter(adapterCook);
      // Max is count - 1 so that the last page index fills the bar. For example, 4 directions give
      // max 3, and page 3 is full.
      progressBar.setMax(adapterCook.getCount() - 1);
      progressBar.setProgress(viewPager.getCurrentItem());
    }
    setScrollViewPagerChange();
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // This runs after onRestoreInstanceState, so isShowTimer already reflects saved state. A fresh
    // start plays the intro, while a restore hides the overlay and counts down the saved remaining
    // time.
    if (!isShowTimer) {
      timerStart();
    } else {
      filmCountDown.setVisibility(View.GONE);
      timerStartProgress(timeToFinish);
    }
  }

  private void setScrollViewPagerChange() {
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // Keeps the bar in step with swipes as well as button taps.
        progressBar.setProgress(viewPager.getCurrentItem());
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    finish();
    overridePendingTransition(0, R.anim.bottom_to_top_out);
  }

  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.close_button:
        onBackPressed();
        break;
      case R.id.next_step_view :
        // On the last page, this opens the finish screen. For example, with 4 pages and current
        // item 3, the recipe, the ms left and the text type are passed on.
        if (adapterCook.getCount()-1 == viewPager.getCurrentItem()) {
          Intent intent = new Intent(this, FinishCookActivity.class);
          // This putExtra compiles only because Recipe is Serializable or Parcelable.
          intent.putExtra(Constants.RECIPE_ID, recipeStep);
          intent.putExtra(Constants.RECIPE_TIME_FINISHED, timeToFinish);
          int textType = setTypeTextToFinishRecipe();
          intent.putExtra(Constants.RECIPE_TIME_TEXT, textType);
          startActivity(intent);
          overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
          finish();
        }
        if (viewPager.getCurrentItem()<=adapterCook.getCount()){
          viewPager.setCurrentItem(viewPager.getCurrentItem()+1);
        }
        progressBar.setProgress(viewPager.getCurrentItem());
        break;
      case R.id.close_back_button:
        finish();
        overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        break;
      case R.id.btn_pause_time_cook:
        if (countDownTimer == null) break; // no recipe timer yet: a tap during the intro does nothing
        if (!isCountPaused) {
          countDownTimer.pause();
          isCountPaused = true;
          btnPauseCountDown.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_play));
        } else {
          countDownTimer.resume();
          isCountPaused = false;
          btnPauseCountDown.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_pause_cook));
        }
        break;
    }

  }

  /**
   * Compares the time left with half the full time. For example, with timeRecipe 600 000 the half
   * is 300 000: 400 000 left gives 0, and 100 000 left gives 1. Value 2 is reached only when the
   * half equals timeToFinish + 10 exactly, such as 299 990 left.
   */
  private int setTypeTextToFinishRecipe() {
    int typeText = 0;
    long halfTimeRecipe = timeRecipe/2;
    if (halfTimeRecipe < timeToFinish) {
      typeText = typeTextFinish = 0;
    } else if (halfTimeRecipe <= timeToFinish + 10 && halfTimeRecipe >= timeToFinish + 10) {
      typeText = typeTextFinish = 2;
    } else {
      typeText = typeTextFinish = 1;
    }

    return typeText;
  }

  private void timerStart() {
    // The intro counts down for 4000 ms with ticks every 1000 ms. The label shows whole seconds by
    // integer division, so 2500 ms shows "2".
    introTimer = new android.os.CountDownTimer(4000, 1000) {
      @Override public void onTick(long millisUntilFinished) {
        countDown.setText(millisUntilFinished / 1000 + "");
      }

      @Override public void onFinish() {
        // The handler is kept so onDestroy can drop the pending runnable. 400 ms after the start
        // label appears, the overlay is hidden and the recipe timer starts from the full time.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override public void run() {
            filmCountDown.setVisibility(View.GONE);
            timerStartProgress(timeRecipe);
          }
        }, 400);
        countDown.setText(R.string.label_start_countdown);
      }
    }.start();
  }

  private void timerStartProgress(long recipeTime) {
    // This is the app's own CountDownTimer, whose pause and resume are driven by the pause button.
    countDownTimer = new CountDownTimer(recipeTime, 1000) {
      @SuppressLint({ "DefaultLocale", "SetTextI18n" }) @Override
      public void onTick(long millisUntilFinished) {
        // Read by the finish-screen extras, setTypeTextToFinishRecipe and onSaveInstanceState.
        timeToFinish = millisUntilFinished;
        // Minutes plus the remaining seconds. For example, 125 000 ms gives 2 min and 125 - 120 =
        // 5 s, shown as "02:05".
        tvTime.setText("" + String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
      }

      @Override public void onFinish() {
        tvTime.setVisibility(View.GONE);
      }
    }.start();
  }

  @Override protected void onDestroy() {
    // Cancels both timers and any pending intro runnable, so no callback touches views after the
    // activity is destroyed.
    if (introTimer != null) introTimer.cancel();
    if (handler != null) handler.removeCallbacksAndMessages(null);
    if (countDownTimer != null) countDownTimer.cancel();
    handler = null;
    super.onDestroy();
  }

  @Override public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    // Lets a recreated screen skip the intro countdown and resume at the remaining time.
    // timeToFinish is 0 until the recipe timer's first tick, so until then the intro runs again.
    savedInstanceState.putBoolean("notShow", timeToFinish > 0);
    savedInstanceState.putLong("time", timeToFinish);
  }

  @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Read by onPostCreate, which runs after this method.
    isShowTimer = savedInstanceState.getBoolean("notShow");
    timeToFinish = savedInstanceState.getLong("time");
  }
}
