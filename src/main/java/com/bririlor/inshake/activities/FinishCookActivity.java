/*
 * Shows the end-of-recipe screen: the cooking time as mm:ss, a title chosen by a result type,
 * three rating choices of which one shows as selected, and share and close buttons. The recipe and
 * both values come from the launching intent, and nothing is set up when the recipe extra is
 * missing. The bookmark choice needs a token from preferences; without one, a login fragment is
 * shown in an overlay, and its login callback reloads the token and closes the overlay. A bookmark
 * is first stored locally through RecipeController and then posted in the background, and the
 * local change is undone if the server does not answer "success".
 */
package com.bririlor.inshake.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.fragments.LoginFragment;
import com.bririlor.inshake.fragments.LoginFragment_;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.utils.Constants;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.views.FontTextView;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public class FinishCookActivity extends BaseActivity implements View.OnClickListener, LoginFragment.OnUserIsLoggedInListener {
    private Recipe recipe;
    private RecipeController mRecipeController;
    /**
     * Stays null until initViews or onUserIsLoggedIn reads it from preferences; while it is null,
     * the bookmark button opens the login overlay.
     */
    private String token = null;
    /**
     * Cooking time in milliseconds, formatted by timeFinished; a missing extra reads as 0, which
     * shows as 00:00.
     */
    private long timeToFinished;
    /**
     * Values 0, 1 and 2 select the good, half and bad time titles; any other value falls back to
     * the good one.
     */
    private int typeToSetText;
    /**
     * Outline images of the three rating buttons; the matching Img views below hold the icon drawn
     * over the selected one.
     */
    private ImageView cbLikeRecipe, cbNoLikeRecipe, cbLikePlusRecipe;
    private ImageView cbLikeRecipeImg, cbNoLikeRecipeImg, cbLikePlusRecipeImg;
    private LinearLayout containerLogin;

    // Preferences
    private Preferences preferences = new Preferences();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finish_cook);


        // Data from the intent
        Serializable object = getIntent().getSerializableExtra(Constants.RECIPE_ID);
        // getExtras() is read directly, so the intent must carry extras; absent keys give 0.
        timeToFinished = getIntent().getExtras().getLong(Constants.RECIPE_TIME_FINISHED);
        typeToSetText = getIntent().getExtras().getInt(Constants.RECIPE_TIME_TEXT);

        // Without a recipe no views are bound and no listeners are set, so the screen does not
        // respond to taps.
        if (object != null) {
            recipe = (Recipe) object;
            initViews();
        }
    }

    private String getTitleFinishCook() {
        String stringToSet;

        switch (typeToSetText) {
            case 0:
                stringToSet = getString(R.string.StepViewFinishGoodTime);
                break;
            case 1:
                stringToSet = getString(R.string.StepViewFinishHalfTime);
                break;
            case 2:
                stringToSet = getString(R.string.StepViewFinishBadTime);
                break;
            // Unknown types, for example 5, show the good-time title just like 0.
            default:
                stringToSet = getString(R.string.StepViewFinishGoodTime);
                break;
        }

        return stringToSet;

    }

    private void initViews() {

        // Like image ( For two images need set background transparent)
        cbLikeRecipe = (ImageView) findViewById(R.id.checkbox_like_recipe);
        cbNoLikeRecipe = (ImageView) findViewById(R.id.checkbox_no_like_recipe);
        cbLikePlusRecipe = (ImageView) findViewById(R.id.checkbox_like_plus_recipe);

        cbLikeRecipeImg = (ImageView) findViewById(R.id.checkbox_like_recipe_img);
        cbNoLikeRecipeImg = (ImageView) findViewById(R.id.checkbox_no_like_recipe_img);
        cbLikePlusRecipeImg = (ImageView) findViewById(R.id.checkbox_like_plus_recipe_img);

        containerLogin = (LinearLayout) findViewById(R.id.finish_recipe_container_login);

        ImageView btnClose = (ImageView) findViewById(R.id.close_finish_back_button);
        btnClose.setOnClickListener(this);

        ImageView btnCloseLogin = (ImageView) findViewById(R.id.close_finish_back_button_login);
        btnCloseLogin.setOnClickListener(this);

        FontTextView btnMoreRecipe = (FontTextView) findViewById(R.id.finish_recipe_btn_show_more);
        btnMoreRecipe.setOnClickListener(this);

        FontTextView labelTimeFinished = (FontTextView) findViewById(R.id.finish_recipe_time_finished);
        labelTimeFinished.setText(timeFinished(timeToFinished));

        FontTextView labelTitle = (FontTextView) findViewById(R.id.finish_recipe_label_title);
        labelTitle.setText(getTitleFinishCook());

        // Buttons
        RelativeLayout btnShareRecipe = (RelativeLayout) findViewById(R.id.finish_recipe_btn_share);
        btnShareRecipe.setOnClickListener(this);

        RelativeLayout buttonLikeRecipe = (RelativeLayout) findViewById(R.id.button_like_recipe);
        buttonLikeRecipe.setOnClickListener(this);

        RelativeLayout buttonNoLikeRecipe = (RelativeLayout) findViewById(R.id.button_no_like_recipe);
        buttonNoLikeRecipe.setOnClickListener(this);

        RelativeLayout buttonLikePlusRecipe = (RelativeLayout) findViewById(R.id.button_like_plus_recipe);
        buttonLikePlusRecipe.setOnClickListener(this);

        // The controller is created once and reused for bookmarks and their reverts.
        if (mRecipeController == null) {
            mRecipeController = new RecipeController();
        }

        preferences.initPreferences(this);
        // Read once here; after a login the value is reloaded in onUserIsLoggedIn.
        token = preferences.loadStringPreferences("token");

    }

    @SuppressLint("DefaultLocale")
    private String timeFinished(long millis) {

        // Minutes are total minutes and seconds are the remainder: 125000 ms gives 2 minutes and
        // 125 - 120 = 5 seconds, so "02:05". Minutes do not wrap at 60, so 3725000 ms shows
        // "62:05".
        return String.format("%02d:%02d",

                TimeUnit.MILLISECONDS.toMinutes(millis),

                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));

    }

    private void openLoginFragment() {

        LoginFragment loginFragment = LoginFragment_.builder().build();

        loginFragment.setLoginListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Placed into finish_login_content; the caller also makes containerLogin visible to reveal
        // it.
        ft.replace(R.id.finish_login_content, loginFragment);
        ft.commit();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.close_finish_back_button:
                finish();
                break;

            case R.id.button_like_recipe:
                // The tapped button's outline is set here and configureClickLike resets the other
                // two, so only this choice shows as selected.
                cbLikeRecipe.setImageResource(R.drawable.like_recipe_selected);
                // ================== Like Recipe =========================
                configureClickLike();
                break;

            case R.id.button_no_like_recipe:
                cbNoLikeRecipe.setImageResource(R.drawable.no_like_recipe_selected);
                // ================== No Like Recipe =========================
                configureClickNoLike();
                break;

            case R.id.button_like_plus_recipe:

                // token is read in initViews and after a login on the overlay; while it is null,
                // tapping shows the login overlay instead of bookmarking.
                if (token == null) {
                    openLoginFragment();
                    containerLogin.setVisibility(View.VISIBLE);
                } else {

                    containerLogin.setVisibility(View.GONE);

                    cbLikePlusRecipe.setImageResource(R.drawable.like_plus_recipe_selected);

                    // ================== Bookmark Recipe =========================

                    configureClickLikePlus();
                    trackEvent("Like");
                    //Add bookmark from SQLite and UserProfile in SQLite
                    mRecipeController.addBookmarkToRecipe(recipe.getId());
                    // The request runs after the local write; PostDeleteBookmarkAsyncTask undoes
                    // that write if the server call fails.
                    postOrDeleteBookmark(true);

                }

                break;

            case R.id.finish_recipe_btn_share:
                shareRecipe();
                break;

            case R.id.finish_recipe_btn_show_more:
                // Show-more closes the screen exactly as the close button does.
                finish();
                break;

            case R.id.close_finish_back_button_login:
                // Closing the overlay also removes the login fragment, so a later bookmark tap
                // builds a new one.
                containerLogin.setVisibility(View.GONE);

                if (getSupportFragmentManager().findFragmentById(R.id.finish_login_content) != null) {
                    getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.finish_login_content)).commit();
                }

                break;

            default:
                break;

        }

    }

    /* Send Button */
    private void shareRecipe() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // Only the recipe description is shared, as plain text, through the system chooser.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, recipe.getDescription());
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Call service rest to add or delete bookmark to recipe
     */
    private void postOrDeleteBookmark(boolean isAddRecipe) {

        // Add and delete use the same URL, the endpoint from makeUrl(12) followed by the recipe
        // id; isAddRecipe chooses which request is sent.
        String urlString = new Request().makeUrl(12, this) + recipe.getId();
        PostDeleteBookmarkAsyncTask bookmarkAsyncTask = new PostDeleteBookmarkAsyncTask(urlString, token, isAddRecipe);
        bookmarkAsyncTask.execute();

    }

    /**
     * AsyncTask to call service rest to add or delete bookmark to recipe
     */
    private class PostDeleteBookmarkAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Values are fixed at construction, so a later change to the activity's token does not
         * affect a request already running.
         */
        private String urlString, token;
        private boolean add;

        public PostDeleteBookmarkAsyncTask(String urlString, String token, boolean add) {
            this.urlString = urlString;
            this.token = token;
            this.add = add;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; the params are unused, because everything comes from the
            // constructor.
            return add ? new Request().postBookmark(urlString, token) : new Request().deleteBookmark(urlString, token);
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);

            // Only the exact string "success" counts as success; null or any other reply shows an
            // error and reverts the local bookmark change.
            if (result == null || !result.equals("success")) {
                // show an error
                MyAlertDialog myAlertDialog = new MyAlertDialog(FinishCookActivity.this);
                myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.an_error_has_occurred));

                // Undoes the local change made before the request: a failed add removes the
                // bookmark, and a failed delete restores it.
                if (add) {
                    mRecipeController.deleteBookmarkToRecipe(recipe.getId());
                } else {
                    mRecipeController.addBookmarkToRecipe(recipe.getId());
                }
            }
        }
    }

    /**
     * Deselects no-like and like-plus and moves the selected icon to like; the like outline itself
     * is set in onClick.
     */
    private void configureClickLike() {

        cbNoLikeRecipe.setImageResource(R.drawable.no_like_recipe_no_selected);
        cbLikePlusRecipe.setImageResource(R.drawable.like_plus_recipe_no_selected);

        cbLikeRecipeImg.setImageResource(R.drawable.ic_finish_recipe_selected);
        cbNoLikeRecipeImg.setImageResource(android.R.color.transparent);
        cbLikePlusRecipeImg.setImageResource(android.R.color.transparent);

    }

    /**
     * Deselects like and like-plus and moves the selected icon to no-like; the no-like outline is
     * set in onClick.
     */
    private void configureClickNoLike() {

        cbLikeRecipe.setImageResource(R.drawable.like_recipe_no_selected);
        cbLikePlusRecipe.setImageResource(R.drawable.like_plus_recipe_no_selected);

        cbLikeRecipeImg.setImageResource(android.R.color.transparent);
        cbNoLikeRecipeImg.setImageResource(R.drawable.ic_finish_recipe_selected);
        cbLikePlusRecipeImg.setImageResource(android.R.color.transparent);

    }

    /**
     * Deselects like and no-like and moves the selected icon to like-plus; it runs only on the
     * path that has a token.
     */
    private void configureClickLikePlus() {

        cbLikeRecipe.setImageResource(R.drawable.like_recipe_no_selected);
        cbNoLikeRecipe.setImageResource(R.drawable.no_like_recipe_no_selected);

        cbLikeRecipeImg.setImageResource(android.R.color.transparent);
        cbNoLikeRecipeImg.setImageResource(android.R.color.transparent);
        cbLikePlusRecipeImg.setImageResource(R.drawable.ic_finish_recipe_selected);

    }


    @Override
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        // Signed in: the bookmark no longer asks, and the overlay closes as its close button does.
        token = preferences.loadStringPreferences("token");
        onClick(findViewById(R.id.close_finish_back_button_login));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login overlay's fragment takes the Facebook login's result.
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            fragment.onActivityResult(requestCode, resultCode, data);
    }
}
