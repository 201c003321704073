/*
 * Shows one recipe that is read from the local SQLite store by the id in the launching intent,
 * then fetched again from the server, saved to the store and drawn again. onCreate binds the views
 * and wires the listeners, then fills the screen through instRecipe, which places the ingredients,
 * directions and comments fragments into their containers. The login form, comment form and video
 * player are added on top and pushed to the back stack, and the boolean flags loginFragment,
 * sendComment and video record which one is open. onBackPressed checks those flags in that order
 * and pops one overlay per press; it leaves the screen only when no flag is set. Bookmark, comment
 * and sign-in changes go to the server in background tasks. Each task ends by updating the store
 * and redrawing from it, or by undoing its local change.
 */
package com.bririlor.inshake.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ObjectsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.CommentController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.fragments.CommentsFragment;
import com.bririlor.inshake.fragments.DirectionsFragment;
import com.bririlor.inshake.fragments.IngredientsFragment;
import com.bririlor.inshake.fragments.LoginFragment;
import com.bririlor.inshake.fragments.LoginFragment_;
import com.bririlor.inshake.fragments.SendCommentFragment;
import com.bririlor.inshake.fragments.VideoVimeoFragment;
import com.bririlor.inshake.fragments.VideoYouTubeFragment;
import com.bririlor.inshake.models.Comment;
import com.bririlor.inshake.models.Direction;
import com.bririlor.inshake.models.Ingredient;
import com.bririlor.inshake.models.Recipe;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.MyAlertDialog;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.SPHelper;
import com.bririlor.inshake.utils.TokenGoogleAsyncTask;
import com.bririlor.inshake.utils.Utils;
import com.bririlor.inshake.views.MySimpleScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Implements the listener interfaces that let its fragments call back into it: the comment form's
 * cancel and send buttons, comment deletion, the login form's Google button and logged-in event,
 * and the connection callbacks of the GoogleApiClient built in onCreate.
 */
public class RecipeActivity extends BaseActivity implements SendCommentFragment.OnButtonCancelListener, SendCommentFragment.OnButtonSendListener,
        CommentsFragment.OnCommentDeletedListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoginFragment.OnButtonGoogleListener, LoginFragment.OnUserIsLoggedInListener {

    /**
     * Request code for the share chooser. onActivityResult uses it to find the return from sharing
     * and delete the image file written for it.
     */
    private static final int REQUEST_SHARE = 5439;
    private MySimpleScrollView scrollView;
    private Button btnComment;
    private ImageButton btnSend;
    /**
     * Bookmark state shown by both heart buttons. controlFavorite sets it, a click flips it before
     * the server answers, and PostDeleteBookmarkAsyncTask flips it back when the request fails.
     */
    private boolean isFavorite;
    private ImageButton btnAddFavorites;
    /**
     * The launching intent, kept so that onBackPressed can read its extras when it chooses where
     * to go.
     */
    private Intent showRecipeDetail;
    private ImageButton btnAddFavorites2;
    private Button btnStartCooking;
    private TextView addFavorites;
    private TextView time;
    private ImageView imageRecipe;
    private ImageView imageIcon;
    private TextView rations;
    private ImageView imageShadow;
    private TextView numberAddFavorites;
    /**
     * True from instVideoFragment until back is pressed; onBackPressed checks it only after the
     * login and comment flags.
     */
    private boolean video;
    /**
     * True while the login overlay is on the back stack. It stops a second login fragment from
     * being added, and it makes back pop the login first.
     */
    private boolean loginFragment;
    /**
     * Set when the login overlay was opened from a heart button, so that closing the login reads
     * the bookmark state again.
     */
    private boolean favorite;
    /**
     * Set when the login overlay was opened from the comment button, so that closing the login
     * tries to open the comment form again.
     */
    private boolean comment;
    /**
     * True while the comment form is shown. During that time scrolling, the comment button and the
     * go-to-top control are disabled.
     */
    private boolean sendComment;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Last connection failure that has a resolution; resolveSignInError uses it. It is stored only
     * while no resolution activity is running.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True while the resolution activity started with request code 11 is open, so that
     * onConnectionFailed does not store or resolve failures in the meantime.
     */
    private boolean mIntentInProgress;
    /**
     * Set by signInWithGplus so that a later failure starts its resolution. It is cleared on
     * connection or when the resolution result is not RESULT_OK.
     */
    private boolean mSignInClicked;
    private TextView mButtonStart;
    private LinearLayout btnStartContainer;
    private TextView titleRecipe;
    private TextView descriptionRecipe;
    private TextView rationsRecipe;
    private TextView timeRecipe;
    /**
     * Replaced in onCreate by the stored recipe. It is assigned again after every reload from the
     * store, so it always holds the last copy read from SQLite.
     */
    private Recipe recipeDetail = new Recipe();
    private CallbackManager callbackManager;
    private ImageLoader imageLoader;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Uri uri;
    private Typeface fontRR;
    /**
     * Last value read from the "token" preference; null means the user is not signed in. Every
     * action that needs it reads it again first, and onSend uses whatever the last read left here.
     */
    private String token = null;
    private Preferences preferences = new Preferences();
    private UserController mUserController;
    private RecipeController mRecipeController;
    private CommentController mCommentController;
    /**
     * Bookmark count shown in numberAddFavorites. It is set from the length of the recipe's
     * bookmarks array and changed by one on each local toggle.
     */
    private int numberFavorites;
    private Toolbar toolbar;
    /**
     * Toolbar background alpha from the scroll position, from 0 to 255. It is kept so that closing
     * the login overlay, which forces 255, can put back the alpha that matches the scroll.
     */
    private int alphaSaved;
    private LinearLayout comeTop;
    /**
     * Full-screen progress dialog created and shown by signInWithGplus. The callbacks of the token
     * tasks dismiss it.
     */
    private Dialog progressDialog;

    private AdView mAdView;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    //Methods of lifecycle of the activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the Google client with this activity as both its connection and its failure
        // listener. This method does not call connect; signInWithGplus, the resolution results and
        // the failure paths below do.
        mGoogleApiClient = new Utils().initGoogle(mGoogleApiClient, this, this, this);

        setContentView(R.layout.activity_recipe);
        // Removes the window background, so only the backgrounds of the layout's own views are
        // drawn.
        getWindow().setBackgroundDrawable(null);

        imageLoader = ImageLoader.getInstance();
        // With ADJUST_PAN the window is shifted rather than resized when the keyboard opens, for
        // example while typing in the comment form.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        if (mUserController == null) {
            mUserController = new UserController();
        }
        User user = mUserController.getUserProfile();

        // Look up the AdView as a resource and load a request.
        mAdView = (AdView) findViewById(R.id.adView);

        // A stored profile with role "premium" (any letter case) hides the banner and skips ad
        // initialization. When no profile is stored the user is null, and the ad is initialized,
        // loaded and shown.
        if (user != null && user.getRole().equalsIgnoreCase("premium")) {
            mAdView.setVisibility(View.GONE);
        } else {
            // Initialize Ad Unit
            MobileAds.initialize(getApplicationContext(), getString(R.string.banner_ad_unit_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        }

        preferences.initPreferences(this);

        scrollView = (MySimpleScrollView) findViewById(R.id.scroll_recipe);
        // Scrolling starts enabled. instSendCommentFragment turns it off while the comment form is
        // open, and the comment-form branch of onBackPressed turns it back on.
        scrollView.setIsScrollable(true);
        toolbar = (Toolbar) findViewById(R.id.bar_recipe);
        // The toolbar starts fully transparent over the recipe image. The scroll listener from
        // imageOffset makes it more opaque as the image scrolls away.
        toolbar.getBackground().setAlpha(0);

        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.getBackground().setAlpha(0);
        comeTop = (LinearLayout) findViewById(R.id.come_top);
        btnComment = (Button) findViewById(R.id.btn_comments);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.coralAppColor));
        btnSend = (ImageButton) findViewById(R.id.send_image_button);
        btnAddFavorites = (ImageButton) findViewById(R.id.favorites_image_button);
        btnAddFavorites2 = (ImageButton) findViewById(R.id.image_favorites_recipe);
        btnStartCooking = (Button) findViewById(R.id.btn_start_cooking);
        fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");
        imageIcon = (ImageView) findViewById(R.id.icon_recipe);
        titleRecipe = (TextView) findViewById(R.id.title_recipe);

        mButtonStart = (TextView) findViewById(R.id.recipeDetail_btnStart);
        btnStartContainer = (LinearLayout) findViewById(R.id.recipeDetail_btnStart_container);
        mButtonStart.setTypeface(fontRR);

        // Runnables posted to this main-thread handler run after onCreate returns, once the
        // current message has finished.
        final Handler mainHandler = new Handler(this.getMainLooper());

        descriptionRecipe = (TextView) findViewById(R.id.description_recipe);
        imageRecipe = (ImageView) findViewById(R.id.image_fragment_recipe);
        imageShadow = (ImageView) findViewById(R.id.image_view_shadow);

        final ImageView imagePlay = (ImageView) findViewById(R.id.image_view_play);

        imageRecipe.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The height keeps the 312:201 ratio, with integer division after multiplying.
                // Example: width 1080 gives 1080 * 201 / 312 = 695. The listener runs on every
                // pre-draw, so the params are reapplied whenever the height drifts from this value.
                if (imageRecipe.getHeight() != ((imageRecipe.getWidth() * 201) / 312)) {
                    // On low-density screens the height is left to the content instead of the
                    // ratio. The mismatch check still runs on every pre-draw, but the image then
                    // decides its own height.
                    if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageRecipe.setLayoutParams(layoutParams);

                    } else {
                        int heigthImage = ((imageRecipe.getWidth() * 201) / 312);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heigthImage);
                        imageRecipe.setLayoutParams(layoutParams);
                    }
                }
                // Returning true lets the current frame draw. The new layout params take effect on
                // the next layout pass, and that pass triggers this check again.
                return true;
            }
        });

        // Applies the same 312:201 sizing and the same low-density fallback to the shadow view, so
        // that for any width both views get the same height.
        imageShadow.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        //Change view size to keep the 312x201 shape
                        if (imageShadow.getHeight() != ((imageShadow.getWidth() * 201) / 312)) {

                            if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_LOW) {
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                imageShadow.setLayoutParams(layoutParams);
                            } else {
                                int heigthImage2 = ((imageShadow.getWidth() * 201) / 312);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heigthImage2);
                                imageShadow.setLayoutParams(layoutParams);
                            }
                        }
                        return true;
                    }
                });

        numberAddFavorites = (TextView) findViewById(R.id.number_add_favorites);
        addFavorites = (TextView) findViewById(R.id.added_to_favorite);
        time = (TextView) findViewById(R.id.time);
        timeRecipe = (TextView) findViewById(R.id.time_recipe);
        rations = (TextView) findViewById(R.id.rations);
        rationsRecipe = (TextView) findViewById(R.id.rations_recipe);

        //Retrieve recipe
        showRecipeDetail = getIntent();
        // The recipe id comes from the extra recipe_detail_id_intent. A recipe missing from the
        // store ends the screen before any listener is wired.
        if (showRecipeDetail != null) {

            if (mRecipeController == null) {
                mRecipeController = new RecipeController();
            }

            //Get the recipe with the id in SQLite
            recipeDetail = mRecipeController.getRecipeById(showRecipeDetail.getStringExtra("recipe_detail_id_intent"));

            //If there is no recipe, going back to the previous screen
            if (recipeDetail == null) {
                // finish() does not stop onCreate. It is the else branch that keeps the rest of
                // the setup from running with a null recipe.
                finish();
            } else {

                //Launch task to setup the button start cooking
                mainHandler.post(new Runnable() {
                    // Runs after the synchronous visibility check further down, so it has the last
                    // word. Example: the directions are not empty and the first direction has no
                    // image; the later check makes the start button visible, and this runnable
                    // then hides it.
                    @Override
                    public void run() {
                        if (recipeDetail.getDirectionsArray() != null && !recipeDetail.getDirectionsArray().isEmpty()) {
                            if (recipeDetail.getDirectionsArray().get(0).getImage() == null) {
                                btnStartContainer.setVisibility(View.GONE);
                            } else {
                                btnStartContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                // Opening from login with the extra login_activity_to_coment_intent goes straight
                // to the comment form. That form still reads the token, so without a stored token
                // the login overlay is shown instead.
                if (showRecipeDetail.getExtras().containsKey("login_activity_to_coment_intent")) {
                    instSendCommentFragment();
                }

                // Wires both heart buttons to one listener and sets the first heart state. For a
                // user with a token, this first call also sends a Like or NoLike tracking event.
                addDeleteToFavorites();

                // Wires the share button; the image file is written only when that button is
                // pressed.
                setSendButton();

                setBtnStartCooking();

                imageOffset();

                setComeTop();

                // Wires the text start button, which opens the step-by-step screen and finishes
                // this one.
                startRecipe();

                //Show the play icon over the image only if the recipe has a video
                if (recipeDetail != null && recipeDetail.getVideo() != null) {
                    if (!recipeDetail.getVideo().isEmpty()) {
                        imagePlay.setVisibility(View.VISIBLE);
                        watchVideo();
                    } else {
                        imagePlay.setVisibility(View.GONE);
                    }
                } else {
                    imagePlay.setVisibility(View.GONE);
                }
                // Only wires the swipe listener here. imageOffset decides when swiping is
                // possible: only while the scroll position is 0.
                refreshRecipe();

                setComment();

                // Needs recipeDetail and every view bound above. The reload paths call it again
                // after each read from the store.
                instRecipe();

                //Set the favorite state
                controlFavorite(false);

                //Asynchronous request to the server to obtain the full recipe
                updateRecipeInDDBB();

                //Recipe tracking
                track(recipeDetail.getName());

                //Making visible the button start again or not depending if it has directions
                if (recipeDetail.getDirectionsArray().size() > 0) {
                    // Any non-empty directions list shows the start button here. The runnable
                    // posted earlier may still hide it when the first direction has no image.
                    btnStartContainer.setVisibility(View.VISIBLE);
                } else {
                    btnStartContainer.setVisibility(View.GONE);
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Passes the recipe id to StartCookActivity and writes sp_show_countdown = true to the default
     * preferences file before starting it. Because this activity finishes, back from cooking does
     * not return here.
     */
    private void startRecipe() {
        mButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Move to step by step
                Intent showStartCookActivity = new Intent(RecipeActivity.this, StartCookActivity.class);
                showStartCookActivity.putExtra("recipe_detail_id_intent", recipeDetail.getId());
                SPHelper.write(RecipeActivity.this, "SharedPreferencesHelper_default", "sp_show_countdown", true);
                startActivity(showStartCookActivity);
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner follows the activity's lifecycle. It resumes after the superclass call here,
        // and it is paused and destroyed before the superclass calls in onPause and onDestroy.
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Draws the whole screen from recipeDetail: it replaces three fragments, applies the fonts,
     * picks the category icon and fills in the texts. A null name, description or image and a zero
     * time or portion leave the old view contents as they were. A null bookmarks array shows 0.
     */
    @SuppressLint("SetTextI18n")
    private void instRecipe() {

        //Creating the fragments of the recipe
        instIngredientsFragment(recipeDetail.getIngredientsArray());

        instDirectionsFragment(recipeDetail.getDirectionsArray());

        // Passes true for extraSpace. Only instSendCommentFragment passes false, when it opens the
        // comment form over the list.
        instCommentsFragment(recipeDetail.getCommetsArray(), true);

        //Fonts
        Typeface fontRB = Typeface.createFromAsset(getAssets(), "raleway_bold.ttf");
        Typeface fontBI = Typeface.createFromAsset(getAssets(), "bitter_italic.ttf");
        Typeface fontRR = Typeface.createFromAsset(getAssets(), "raleway_regular.ttf");

        titleRecipe.setTypeface(fontRB);
        descriptionRecipe.setTypeface(fontBI);

        numberAddFavorites.setTypeface(fontRB);
        addFavorites.setTypeface(fontRR);

        time.setTypeface(fontRR);
        timeRecipe.setTypeface(fontRB);

        rations.setTypeface(fontRR);
        rationsRecipe.setTypeface(fontRB);

        btnStartCooking.setTypeface(fontRR);

        //Determine the icon of the recipe
        switch (recipeDetail.getTag()) {
            // Tags 1, 2 and 3 each choose an icon. Any other tag leaves imageIcon showing whatever
            // it had before.
            case 1:
                imageIcon.setImageResource(R.drawable.milkshake_icon_black);
                break;
            case 2:
                imageIcon.setImageResource(R.drawable.juice_icon_black);
                break;
            case 3:
                imageIcon.setImageResource(R.drawable.smoothie_icon_black);
                break;
        }

        //Set the texts of the interface
        if (recipeDetail.getName() != null) {
            titleRecipe.setText(recipeDetail.getName());
        }

        if (recipeDetail.getDescription() != null) {
            descriptionRecipe.setText((recipeDetail.getDescription()));
        }

        if (recipeDetail.getBookmarks() != null) {
            // The count is the length of the bookmarks array: an array with 3 entries shows "3"
            // and sets numberFavorites to 3.
            numberAddFavorites.setText(String.valueOf(recipeDetail.getBookmarks().length));
            numberFavorites = recipeDetail.getBookmarks().length;
        } else {
            numberAddFavorites.setText(String.valueOf(0));
            numberFavorites = 0;
        }

        if (recipeDetail.getTime() != 0) {
            // A time of 5 shows as "5 min". A portion of 2 below shows as "2 " followed by the
            // persons string resource.
            timeRecipe.setText((recipeDetail.getTime()) + " min");
        }

        if (recipeDetail.getPortion() != 0) {
            rationsRecipe.setText(recipeDetail.getPortion() + " " + getResources().getString(R.string.persons));
        }

        if (recipeDetail.getImage() != null) {
            setImageRecipe(recipeDetail.getImage());
        }
    }

    /**
     * Hands opening the cooking screen to Utils.activityIntent with this recipe's id and the two
     * activity keys. Unlike startRecipe, this listener does not finish the activity itself.
     */
    private void setBtnStartCooking() {
        btnStartCooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Utils().activityIntent(recipeDetail.getId(), false, "recipe_activity", "start_cook_activity", RecipeActivity.this);
                RecipeActivity.this.overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
            }
        });
    }

    /**
     * The container colour follows the parity of the comment count. An even count, or null
     * comments, gives oddItemColor; for example, 3 comments give evenItemColor. It is set once in
     * onCreate and is not updated when the comments reload.
     */
    private void setComment() {
        LinearLayout contBtnComment = (LinearLayout) findViewById(R.id.container_button);

        if (recipeDetail.getCommetsArray() != null) {
            if ((recipeDetail.getCommetsArray().size() % 2) == 0) {
                contBtnComment.setBackgroundColor(ContextCompat.getColor(this, R.color.oddItemColor));
            } else {
                contBtnComment.setBackgroundColor(ContextCompat.getColor(this, R.color.evenItemColor));
            }
        } else {
            contBtnComment.setBackgroundColor(ContextCompat.getColor(this, R.color.oddItemColor));
        }
        btnComment.setTypeface(fontRR);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instSendCommentFragment();
            }
        });
    }

    /**
     * Only wired when the recipe has a non-empty video URL. Each tap on the image adds a new video
     * fragment.
     */
    private void watchVideo() {
        imageRecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instVideoFragment(recipeDetail.getVideo());
            }
        });
    }

    /**
     * Scrolling to 0 also fires the scroll listener from imageOffset, which turns swipe refresh
     * back on and clears the toolbar alpha.
     */
    private void setComeTop() {
        TextView textComeTop = (TextView) findViewById(R.id.go_to_up);
        textComeTop.setTypeface(fontRR);
        comeTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.setScrollY(0);
            }
        });
    }

    /**
     * The scroll listener is registered from a Runnable posted to the scroll view, so the view
     * tree observer is read after onCreate has returned.
     */
    private void imageOffset() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                final ViewTreeObserver observer = scrollView.getViewTreeObserver();
                observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        //Refresh layout control
                        if (scrollView.getScrollY() == 0) {
                            swipeRefreshLayout.setEnabled(true);
                        } else {
                            swipeRefreshLayout.setEnabled(false);
                        }
                        //Opaque toolbar when scrolling image
                        if (scrollView.getScrollY() < (imageRecipe.getHeight() - toolbar.getHeight())) {
                            // Alpha grows linearly over the part of the image not covered by the
                            // toolbar, using integer division. Example: image 600, toolbar 150, so
                            // the range is 450; scrollY 225 gives 225 * 255 / 450 = 127.
                            alphaSaved = (scrollView.getScrollY() * 255 / (imageRecipe.getHeight() - toolbar.getHeight()));
                            toolbar.getBackground().setAlpha(alphaSaved);
                        } else {
                            // Past that range the alpha stays at 255, so the toolbar is fully
                            // opaque while content lies under it.
                            if (!(alphaSaved == 255)) {
                                alphaSaved = 255;
                            }
                            toolbar.getBackground().setAlpha(alphaSaved);
                        }
                    }
                });
            }
        });
    }

    private void instIngredientsFragment(ArrayList<Ingredient> list) {
        if (!isFinishing() || isRestricted()) {
            IngredientsFragment ingredientsFragment = new IngredientsFragment();
            ingredientsFragment = IngredientsFragment.newInstance(list);
            //Fragment Transaction to change the fragments
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // replace, with no back stack entry, swaps out the previous ingredients fragment on
            // every reload instead of stacking another, and back never returns to an older list.
            // The directions and comments methods below work the same way.
            ft.replace(R.id.ingredients_content, ingredientsFragment);

            //Commit the transaction
            ft.commit();
        }
    }

    private void instDirectionsFragment(ArrayList<Direction> list) {
        if (!isFinishing() || isRestricted()) {
            DirectionsFragment directionFragment = new DirectionsFragment();
            directionFragment = DirectionsFragment.newInstance(list);
            //Fragment Transaction to change the fragments
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.prepaparation_content, directionFragment);
            ft.commit();
        }
    }

    private void instCommentsFragment(ArrayList<Comment> list, boolean extraSpace) {
        if (!isFinishing() || isRestricted()) {

            CommentsFragment fragmentComments = new CommentsFragment();
            fragmentComments = CommentsFragment.newInstance(list, extraSpace);

            //Fragment Transaction to change the fragments
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.comments_content, fragmentComments);
            ft.commit();
        }
    }

    /**
     * Sets the video flag and hides the toolbar before choosing a player by substring. A URL
     * containing neither "vimeo" nor "youtube" adds no fragment, so the next back press only
     * restores the toolbar and flag and pops whatever is on top of the back stack.
     */
    private void instVideoFragment(String urlVideo) {
        if (!isFinishing() || isRestricted()) {
            video = true;
            toolbar.setVisibility(View.GONE);

            if (urlVideo.contains("vimeo")) {

                // Only Vimeo switches to landscape and fullscreen. Back reverses both
                // (setPortraitOrientation and toggleFullscreen).
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                new Utils().toggleFullscreen(true, this);
                VideoVimeoFragment fragment = new VideoVimeoFragment();
                fragment = VideoVimeoFragment.newInstance(urlVideo);
                //Fragment Transaction to change the fragments
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // add keeps the recipe under the player, and addToBackStack lets the pop in
                // onBackPressed remove exactly this fragment.
                ft.add(R.id.video_content, fragment);
                ft.addToBackStack(null);
                ft.commit();
                track("vimeo_" + recipeDetail);
            } else if (urlVideo.contains("youtube")) {

                VideoYouTubeFragment fragment = new VideoYouTubeFragment();

                fragment = VideoYouTubeFragment.newInstance(urlVideo);

                FragmentManager fm = getSupportFragmentManager();

                //Add the video fragment on top of the recipe
                FragmentTransaction ft = fm.beginTransaction();
                // The YouTube path keeps the current orientation and fullscreen state. On back,
                // setPortraitOrientation changes nothing when the screen is already portrait.
                ft.add(R.id.video_content, fragment);
                ft.addToBackStack(null);
                ft.commit();
                track("youtube_" + recipeDetail);
            }
        }
    }

    private void instSendCommentFragment() {

        //Recover token to check if the user is registered
        token = preferences.loadStringPreferences("token");

        // With a token, the comments are redrawn without extra space and the other controls are
        // locked before the form slides in. Without one, the comment flag is set and login is
        // shown, unless it is already open.
        if (token != null) { //If registered

            swipeRefreshLayout.setEnabled(false);
            instCommentsFragment(recipeDetail.getCommetsArray(), false);
            toolbar.setVisibility(View.GONE);
            comeTop.setClickable(false);
            btnComment.setClickable(false);
            sendComment = true;
            scrollView.setIsScrollable(false);
            SendCommentFragment sendCommentFragment = new SendCommentFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            // The same pair of animations is passed for enter/exit and for pop enter/pop exit, so
            // closing the form with popBackStack is animated too.
            fragmentTransaction.setCustomAnimations(R.anim.bottom_to_top_in, R.anim.bottom_to_top_out, R.anim.bottom_to_top_in, R.anim.bottom_to_top_out);
            fragmentTransaction.add(R.id.send_comment_content, sendCommentFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } else {
            comment = true;
            if (!loginFragment) {
                instLoginFragment();
            }
        }
    }

    private void instLoginFragment() {
        // The flag is set before the fragment is added, so a quick second tap on a heart or the
        // comment button does not add another login. alphaSaved is left untouched for the restore
        // on back.
        loginFragment = true;
        toolbar.getBackground().setAlpha(255);
        LoginFragment loginFragment = LoginFragment_.builder().build();
        // The fragment reports its Google button and its logged-in event to this activity through
        // onButtonGoogle and onUserIsLoggedIn.
        loginFragment.setLoginListener(this);
        //Fragment Transaction to change the fragments
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.login_content, loginFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    //Set the image of the recipe using ImageLoader library
    private void setImageRecipe(String image) {

        // One placeholder image covers loading, empty URIs and failures. Images are cached in
        // memory and on disk, and RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(R.drawable.fondo)
                .showImageOnFail(R.drawable.fondo)
                .showImageOnLoading(R.drawable.fondo)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader.displayImage(image, imageRecipe, options);
    }

    //Refreshes the recipe on swipe
    private void refreshRecipe() {
        //Set the swipe refresh listener to get new data from the current recipe.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //Update recipe with server data
                Handler handler = new Handler();
                // The refresh callback already runs on the main thread. Posting defers the
                // download start until the current callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateRecipeByDownload();
                    }
                });
            }
        });
    }

    //Updates the current recipe from SQLite data
    private void updateRecipefromDDBB() {
        //Change the recipe to have the modifications
        recipeDetail = mRecipeController.getRecipeById(recipeDetail.getId());
        //Update interface of the recipe with the data from SQLite
        instRecipe();
    }

    //Asynchronous task to request the full recipe by the id of the recipe and update it
    private void updateRecipeByDownload() {
        // Fetches the recipe by id and updates only the views whose values changed, then writes
        // the result to the store and reads recipeDetail back from it. The refresh spinner is
        // stopped whether or not a response arrived.
        GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, false, null, new Request().makeUrl(0, this) + "/" + recipeDetail.getId(), 0, null, this, new GenericAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(String asyncTaskResponse) {
                if (asyncTaskResponse != null) {
                    Recipe recipeRequested;
                    ParseJson parseJson = new ParseJson();
                    recipeRequested = parseJson.parseRecipe(asyncTaskResponse);
                    //Check the response to only change existing data
                    if (!recipeDetail.getName().equals(recipeRequested.getName())) {
                        if (recipeRequested.getName() != null) {
                            titleRecipe.setText(recipeRequested.getName());
                        }
                    }
                    if (!recipeDetail.getDescription().equals(recipeRequested.getDescription())) {
                        if (recipeRequested.getDescription() != null) {
                            descriptionRecipe.setText(recipeRequested.getDescription());
                        }
                    }
                    // Unlike the other fields, the bookmark count is always reset from the
                    // response; a missing array gives 0.
                    if (recipeRequested.getBookmarks() != null) {
                        numberAddFavorites.setText(String.valueOf(recipeRequested.getBookmarks().length));
                        numberFavorites = recipeRequested.getBookmarks().length;
                    } else {
                        numberAddFavorites.setText(String.valueOf(0));
                        numberFavorites = 0;
                    }
                    if (!(recipeDetail.getTime() == recipeRequested.getTime())) {
                        if (recipeRequested.getTime() != 0) {
                            timeRecipe.setText((recipeRequested.getTime()) + " min");
                        }
                    }
                    if (!ObjectsCompat.equals(recipeDetail.getImage(), recipeRequested.getImage())) {
                        if (recipeRequested.getImage() != null) {
                            setImageRecipe(recipeRequested.getImage());
                        }
                    }
                    if ((!(recipeDetail.getPortion() == recipeRequested.getPortion()))) {
                        if (recipeRequested.getPortion() != 0) {
                            rationsRecipe.setText(recipeRequested.getPortion() + " " + getResources().getString(R.string.persons));
                        }
                    }
                    // ObjectsCompat.equals compares the two lists, so the fragment is replaced
                    // only when the lists differ by List.equals, which compares elements one by
                    // one.
                    if (!ObjectsCompat.equals(recipeDetail.getIngredientsArray(), recipeRequested.getIngredientsArray())) {
                        instIngredientsFragment(recipeRequested.getIngredientsArray());
                    }
                    if (!recipeDetail.getDirectionsArray().equals(recipeRequested.getDirectionsArray())) {
                        instDirectionsFragment(recipeRequested.getDirectionsArray());
                    }
                    // A response without comments leaves the shown comments fragment as it is.
                    if (recipeRequested.getCommetsArray() != null) {
                        if (!ObjectsCompat.equals(recipeDetail.getCommetsArray(), recipeRequested.getCommetsArray())) {
                            instCommentsFragment(recipeRequested.getCommetsArray(), true);
                        }
                    }
                    //Update Recipe in SQLite
                    mRecipeController.createOrUpdateRecipe(recipeRequested);
                    //Change recipe to have the changes
                    recipeDetail = mRecipeController.getRecipeById(recipeRequested.getId());
                }
                //Stop refresh icon
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        genericAsyncTask.execute();
    }

    @Override
    public void onBackPressed() {
        // While the login overlay is open, back handles only the login, even when the comment form
        // or video is also open underneath.
        if (loginFragment) {
            // Each overlay was added with addToBackStack, so one pop removes exactly that overlay.
            // It is queued first, so that it pops the login and not the comment form queued below.
            getSupportFragmentManager().popBackStack();
            // Puts back the alpha that matches the current scroll position, undoing the 255 set by
            // instLoginFragment.
            toolbar.getBackground().setAlpha(alphaSaved);
            if (favorite) {
                favorite = false;
                controlFavorite(false);
            }
            if (comment) {
                comment = false;
                // Tries the comment form again. If a token is now stored, the form opens. If not,
                // comment is set again, but no second login is added, because loginFragment is
                // still true until the line below.
                instSendCommentFragment();
                controlFavorite(false);
            }
            loginFragment = false;
        } else if (sendComment) {
            sendComment = false;
            scrollView.setIsScrollable(true);
            getSupportFragmentManager().popBackStack();
            toolbar.setVisibility(View.VISIBLE);
            comeTop.setClickable(true);
            btnComment.setClickable(true);
        } else if (video) {
            // The orientation and fullscreen are reset for both players. Turning portrait also
            // scrolls to the top and clears the toolbar alpha, but only if the screen was not
            // already portrait.
            setPortraitOrientation();
            new Utils().toggleFullscreen(false, this);
            video = false;
            toolbar.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
        } else {
            // The intent_key extra takes precedence. An intent that has it starts no other screen
            // even if it also has recipes_list_filtered_activity_intent; only that second extra
            // reopens the filtered list with its value.
            if (showRecipeDetail.getExtras().containsKey("intent_key")) {
                String intentKey = showRecipeDetail.getStringExtra("intent_key");
                switch (intentKey) {
                    case "search_activity":
                        break;
                    case "list_activity_favorites":
                        showRecipeDetail.putExtra("intent_key", "list_activity_favorites");
                        break;

                }
            } else if (showRecipeDetail.getExtras().containsKey("recipes_list_filtered_activity_intent")) {

                Intent comeRecipesListCategoryFilteredActivity = new Intent(this, RecipesListCategoryFilteredActivity.class);
                comeRecipesListCategoryFilteredActivity.putExtra("recipes_list_filtered_activity_intent", showRecipeDetail.getStringExtra("recipes_list_filtered_activity_intent"));
                startActivity(comeRecipesListCategoryFilteredActivity);
            }
            finish();
            // The left-to-right animation is the reverse of the right-to-left one used to open the
            // cooking screen.
            overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
        }
    }

    private void setPortraitOrientation() {
        // A screen that is already portrait keeps its scroll position and toolbar alpha.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            scrollView.setScrollY(0);
            toolbar.getBackground().setAlpha(0);
        }
    }

    //Control bookmark to add favorites
    private void controlFavorite(boolean track) {

        //Control if there is token to allow add a recipe to bookmark
        token = preferences.loadStringPreferences("token");
        // With a token, the heart comes from whether the recipe id is among the stored profile's
        // bookmarks, and track adds a Like or NoLike event. Without a token, both hearts show
        // empty and no event is sent.
        if (token != null) { // If there is token the user can add recipes to bookmarks

            //Checks if the current recipe is between bookmarks of the user to change the interface
            if (mRecipeController.compareBookmarkOfUserProfile(recipeDetail.getId())) {
                btnAddFavorites.setImageResource(R.drawable.heart_check);
                btnAddFavorites2.setImageResource(R.drawable.heart_favorites_recipe_detail);
                isFavorite = true;
                if (track) {
                    trackEvent("Like");
                }
            } else {
                btnAddFavorites.setImageResource(R.drawable.heart_plus);
                btnAddFavorites2.setImageResource(R.drawable.heart_favorites_recipe_detail_unselected);
                isFavorite = false;
                if (track) {
                    trackEvent("NoLike");
                }
            }
        } else {
            btnAddFavorites.setImageResource(R.drawable.heart_plus);
            btnAddFavorites2.setImageResource(R.drawable.heart_favorites_recipe_detail_unselected);
            isFavorite = false;
        }
    }

    //Add recipes to bookmarks
    private void addDeleteToFavorites() {

        // Asign value to isFavorite
        controlFavorite(true);

        //Set click listener to add or delete the recipe to bookmark
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Control if there is token to allow add recipe to bookmark
                token = preferences.loadStringPreferences("token");

                // Offline, the click shows an alert and changes nothing. Online without a token,
                // it sets the favorite flag and opens login, unless login is already open.
                if (new Request().isOnline(RecipeActivity.this)) {
                    if (token != null) { // If there is token the user can add recipes to bookmark
                        if (new Request().isOnline(RecipeActivity.this)) {
                            if (isFavorite) {           //If it's in favorites, delete from bookmark
                                btnAddFavorites.setImageResource(R.drawable.heart_plus);
                                // Removing never shows a negative count. A count already at 0
                                // stays 0 while the heart still turns empty.
                                if (numberFavorites > 0) {
                                    numberAddFavorites.setText(String.valueOf(numberFavorites - 1));
                                    numberFavorites--;
                                } else {
                                    numberAddFavorites.setText(String.valueOf(0));
                                    numberFavorites = 0;
                                }
                                btnAddFavorites2.setImageResource(R.drawable.heart_favorites_recipe_detail_unselected);
                                isFavorite = false;

                                //Delete bookmark from SQLite and UserProfile in SQLite
                                mRecipeController.deleteBookmarkToRecipe(recipeDetail.getId());

                                //Prepare to delete from server
                                String urlString = new Request().makeUrl(12, RecipeActivity.this) + recipeDetail.getId();
                                // The store and the screen change before the server call. If the
                                // delete fails, the task's onPostExecute adds the bookmark back
                                // locally and raises the count again.
                                PostDeleteBookmarkAsyncTask deleteBookmarkAsyncTask = new PostDeleteBookmarkAsyncTask(urlString, token, false);
                                deleteBookmarkAsyncTask.execute();
                            } else {    //If you are not in favorites, add to bookmark
                                btnAddFavorites.setImageResource(R.drawable.heart_check);
                                numberAddFavorites.setText(String.valueOf(numberFavorites + 1));
                                numberFavorites++;
                                btnAddFavorites2.setImageResource(R.drawable.heart_favorites_recipe_detail);
                                isFavorite = true;

                                //Add bookmark from SQLite and UserProfile in SQLite
                                mRecipeController.addBookmarkToRecipe(recipeDetail.getId());

                                //Prepare to add on the server
                                String urlString = new Request().makeUrl(12, RecipeActivity.this) + recipeDetail.getId();
                                // The same undo applies to adding. A failed POST removes the local
                                // bookmark and lowers the count by one.
                                PostDeleteBookmarkAsyncTask postBookmarkAsyncTask = new PostDeleteBookmarkAsyncTask(urlString, token, true);
                                postBookmarkAsyncTask.execute();
                            }
                        }
                    } else { //If there is no token, request to sign in or register
                        favorite = true;
                        if (!loginFragment) {
                            instLoginFragment();
                        }
                    }
                } else {
                    MyAlertDialog myAlertDialog = new MyAlertDialog(RecipeActivity.this);
                    myAlertDialog.showAlertDialog(getResources().getString(R.string.error_internet), getResources().getString(R.string.check_your_internet_connection));
                }

            }
        };

        btnAddFavorites.setOnClickListener(onClickListener);
        btnAddFavorites2.setOnClickListener(onClickListener);
    }

    private void setSendButton() {

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                trackEvent("Share");

                //Intent to share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                //PICTURE SHARE
                //Get Universal Image Loader img Bitmap
                Bitmap bMap = imageLoader.loadImageSync(recipeDetail.getImage());

                // The bitmap is loaded synchronously from the ImageLoader cache or network and
                // turned into a content Uri by Utils.getImageUri. The Uri is kept in the field so
                // onActivityResult can delete the file after sharing.
                uri = new Utils().getImageUri(getApplicationContext(), bMap);

                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                //Intent to get the list of applications that can receive a text and image
                List<Intent> targetedShareIntents = new ArrayList<>();
                Intent shareIntentType = new Intent(Intent.ACTION_SEND);
                shareIntentType.setType("text/plain");


                //Get the list
                List<ResolveInfo> resInfo = getApplicationContext().getPackageManager().queryIntentActivities(shareIntentType, 0);
                for (ResolveInfo resolution : resInfo) {
                    String packageName = resolution.activityInfo.packageName;
                    // Keeps only share targets whose package name contains one of the listed
                    // substrings. A short substring such as "gm" or "line" matches any package
                    // that contains it.
                    if (packageName.contains("talk") || packageName.contains("facebook") ||
                            packageName.contains("whatsapp") || packageName.contains("mms") || packageName.contains("plus")
                            || packageName.contains("email") || packageName.contains("gm") || packageName.contains("twitter")
                            || packageName.contains("telegram") || packageName.contains("line") || packageName.contains("messenger")) {

                        Intent targetedShare = new Intent(Intent.ACTION_SEND);
                        targetedShare.setType("text/plain");
                        //Set data
                        targetedShare.putExtra(Intent.EXTRA_STREAM, uri);
                        // Each target gets the same text: the name, a blank line, the description,
                        // the video URL or an empty line, then a fixed site address.
                        targetedShare.putExtra(Intent.EXTRA_TEXT, recipeDetail.getName() + ":\n\n" + recipeDetail.getDescription() + "\n" + (recipeDetail.getVideo() == null ? "" : recipeDetail.getVideo()) + "\n" + "http://recipes.example/");
                        targetedShare.setPackage(packageName);
                        targetedShareIntents.add(targetedShare);
                    }
                }

                try {
                    //Generate the intent picker
                    Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Share Via");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

                    //Execute
                    startActivityForResult(chooserIntent, REQUEST_SHARE);
                } catch (Exception e) {
                    MyAlertDialog myAlertDialog = new MyAlertDialog(RecipeActivity.this);
                    myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.an_error_has_occurred));
                }
            }
        });
    }

    //Asynchronous task to add or delete bookmark
    private class PostDeleteBookmarkAsyncTask extends AsyncTask<String, Integer, String> {

        private String urlString;
        private String token;
        private boolean add;

        public PostDeleteBookmarkAsyncTask(String urlString, String token, boolean add) {
            this.urlString = urlString;
            this.token = token;
            this.add = add;
        }

        @Override
        protected String doInBackground(String... params) {
            // The add flag chooses between a POST and a DELETE to the same URL. The varargs passed
            // to execute are ignored; only the constructor values are used.
            if (add) {
                return new Request().postBookmark(urlString, token);
            } else {
                return new Request().deleteBookmark(urlString, token);
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Anything but the exact string "success" counts as a failure, including null. The
            // optimistic change is then undone in the store and on screen. Example: an add that
            // showed 4 goes back to 3.
            if (response == null || !response.equals("success")) {
                MyAlertDialog myAlertDialog = new MyAlertDialog(RecipeActivity.this);
                myAlertDialog.showAlertDialog(getString(R.string.error), getString(R.string.an_error_has_occurred));

                //Return to the previous state
                if (add) {
                    btnAddFavorites.setImageResource(R.drawable.heart_plus);
                    btnAddFavorites2.setImageResource(R.drawable.heart_favorites_recipe_detail_unselected);
                    isFavorite = false;

                    //Delete bookmark from SQLite and UserProfile in SQLite
                    mRecipeController.deleteBookmarkToRecipe(recipeDetail.getId());

                    numberFavorites--;
                } else {
                    btnAddFavorites.setImageResource(R.drawable.heart_check);
                    btnAddFavorites2.setImageResource(R.drawable.heart_favorites_recipe_detail);
                    isFavorite = true;

                    //Add bookmark from SQLite and UserProfile in SQLite
                    mRecipeController.addBookmarkToRecipe(recipeDetail.getId());

                    numberFavorites++;
                }
                numberAddFavorites.setText(String.valueOf(numberFavorites));
            }
        }
    }

    //Buttons listeners
    @Override
    public void onCancel() {
        // Puts the comments back with extra space before closing. sendComment is true at this
        // point, so onBackPressed takes its comment-form branch.
        instCommentsFragment(recipeDetail.getCommetsArray(), true);
        onBackPressed();
    }

    @Override
    public void onSend(String text, int valoration) {

        // The author is the stored profile, so the comment can be shown with the user's data
        // before the server replies.
        Comment comment = new Comment();

        comment.setBody(text);

        //Add user information to show the comment on the screen
        User user = mUserController.getUserProfile();
        comment.setAuthor(user);

        //Add rating to the comment
        comment.setRating(valoration);

        //Parse the comment in JSON
        String commentJSON = new ParseJson().parseCommentToJSon(comment);

        //URL to publish the comment on the server
        String urlString = new Request().makeUrl(7, this) + "/" + recipeDetail.getId();
        // Uses the token field as left by the last preference read, which instSendCommentFragment
        // made when it opened the form.
        PostCommentAsyncTask postCommentAsyncTask = new PostCommentAsyncTask(urlString, commentJSON, token);
        postCommentAsyncTask.execute();

        // The form closes at once without waiting for the post. The task later adds the returned
        // comment to the store and redraws.
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Request code to the intent to share
        if (requestCode == REQUEST_SHARE) {

            // Deletes the temporary share image. Any failure here, including a null uri when the
            // chooser never ran, is ignored.
            try {
                //Elimination of the picture saved in memory for sharing
                File fdelete = new File(Utils.getRealPathFromURI(this, uri));
                if (fdelete.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    fdelete.delete();
                }
            } catch (Exception ignored) {
            }

        } else if (requestCode == 11) {

            // Request code 11 is the one passed to startResolutionForResult. A result other than
            // RESULT_OK cancels the pending sign-in, and the client reconnects unless it is
            // already connecting.
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }

            mIntentInProgress = false;

            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        } else if (requestCode == 12) {
            // When the client is connected, the token task runs, and its callback clears the
            // default account, disconnects and redraws the comments. Otherwise the client is asked
            // to connect.
            if (mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient, this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
                    @Override
                    public void asyncTaskCompleted() {
                        progressDialog.dismiss();
                        if (mGoogleApiClient.isConnected()) {
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                        }
                        instCommentsFragment(recipeDetail.getCommetsArray(), true);
                    }
                });
                tokenGoogleAsyncTask.execute();
            } else {
                if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                }
            }
        } else {
            //Pass the result to all fragments
            List<Fragment> list = getSupportFragmentManager().getFragments();
            // Results with any other request code go to every fragment the manager lists, skipping
            // null entries.
            for (Fragment fragment : list) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        // Two back steps run. The superclass step handles the back stack without touching this
        // class's flags. Then this class's onBackPressed, with loginFragment still true, pops once
        // more and runs the favorite and comment follow-ups.
        super.onBackPressed();
        onBackPressed();
        instCommentsFragment(recipeDetail.getCommetsArray(), true);
    }

    //Asynchronous task to add a comment
    private class PostCommentAsyncTask extends AsyncTask<String, Integer, String> {

        private String urlString;
        private String commentJson;
        private String token;

        public PostCommentAsyncTask(String urlString, String commentJson, String token) {
            this.urlString = urlString;
            this.commentJson = commentJson;
            this.token = token;
        }

        @Override
        protected String doInBackground(String... params) {
            return new Request().postComment(urlString, commentJson, token);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // Nothing happens once the activity is finishing. A null response or a JSON error adds
            // no comment, but the screen is still redrawn from the store.
            if (!isFinishing()) {
                if (response != null) {
                    Comment comment = null;
                    try {
                        // The parsed comment gets the stored profile as its author, and is then
                        // added to the recipe in the store.
                        comment = new ParseJson().parseComment(response, mUserController.getUserProfile());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (comment != null) mRecipeController.addCommentToRecipe(recipeDetail.getId(), comment);
                }
                //Update interface with the data from SQLite
                updateRecipefromDDBB();
            }
        }
    }


    /*   LOGIN + G+  */

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Without a resolution, the Play services error dialog is shown with request code 0, and
        // nothing is stored or retried.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
                    0).show();
            return;
        }

        if (!mIntentInProgress) {
            mConnectionResult = result;

            // A failure is resolved only after the user pressed the Google button. Failures from
            // other connects are only stored.
            if (mSignInClicked) {
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Clears the click flag, then fetches the token. The callback clears the default account
        // and disconnects, which leaves the client idle for the next sign-in. It then presses back
        // to close the login and redraws the comments.
        mSignInClicked = false;

        TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient, this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted() {
                progressDialog.dismiss();
                if (mGoogleApiClient.isConnected()) {
                    Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                    mGoogleApiClient.disconnect();
                }
                onBackPressed();
                instCommentsFragment(recipeDetail.getCommetsArray(), true);
            }
        });
        tokenGoogleAsyncTask.execute();
    }

    @Override
    public void onConnectionSuspended(int arg0) {
        // Asks to connect again as soon as the connection is suspended.
        mGoogleApiClient.connect();
    }

    private void signInWithGplus() {
        // Ignored while a connection is already in progress. The click flag is set before connect,
        // so a failure that has a resolution is resolved rather than only stored.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            mGoogleApiClient.connect();
            // The dialog uses a full-screen black theme with a transparent window background and
            // no title. Only the token callbacks dismiss it.
            progressDialog = new Dialog(this, android.R.style.Theme_Black);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.progress_infinity, null);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            progressDialog.setContentView(view);
            progressDialog.show();
        }
    }

    private void resolveSignInError() {
        // The in-progress flag is set before the resolution starts, so onConnectionFailed leaves
        // mConnectionResult alone until the request code 11 result arrives. If sending the intent
        // fails, the flag is reset and the client connects again.
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, 11);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }

    @Override
    public void onButtonGoogle() {
        signInWithGplus();
    }

    @Override
    public void onCommentDeleted(String _id) {

        token = preferences.loadStringPreferences("token");

        //Only the author of the comment can delete it
        if (token != null) {

            if (mCommentController == null) {
                mCommentController = new CommentController();
            }

            if (mUserController.getUserProfile().getId().equals(mCommentController.getCommentById(_id).getAuthor().getId())) {
                //Prepare to delete from server
                String urlString = new Request().makeUrl(8, RecipeActivity.this) + "/" + _id;
                DeleteCommentAsyncTask deleteCommentAsyncTask = new DeleteCommentAsyncTask(urlString, token, _id);
                deleteCommentAsyncTask.execute();
            }
        }
    }

    //Asynchronous task to delete a comment
    private class DeleteCommentAsyncTask extends AsyncTask<Void, Integer, Void> {

        private String urlString;
        private String token;
        private String _idComment;

        public DeleteCommentAsyncTask(String urlString, String token, String _idComment) {
            this.urlString = urlString;
            this.token = token;
            this._idComment = _idComment;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The server response is not checked. The comment is removed from the store on this
            // background thread whatever the server answered, and onPostExecute redraws from the
            // store.
            new Request().deleteComment(urlString, token);

            //Delete comment of the recipe in SQLite
            mRecipeController.deleteCommentToRecipe(recipeDetail.getId(), _idComment);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            //Update interface with the data from SQLite
            updateRecipefromDDBB();
        }
    }

    /*   END - LOGIN + G+  */

    //Asynchronous task to update the recipe
    private void updateRecipeInDDBB() {

        //Asynchronous request to the server to obtain the full recipe
        GenericAsyncTask genericAsyncTask = new GenericAsyncTask(false, false, null, new Request().makeUrl(0, this) + "/" + recipeDetail.getId(), 0, null, this, new GenericAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(String asyncTaskResponse) {
                // Unlike updateRecipeByDownload, no field is compared. The stored copy replaces
                // recipeDetail and instRecipe redraws everything, and no refresh indicator is
                // touched. A finishing activity skips both the store write and the redraw.
                if (!isFinishing()) {
                    if (asyncTaskResponse != null) {
                        Recipe recipeRequested;
                        ParseJson parseJson = new ParseJson();
                        recipeRequested = parseJson.parseRecipe(asyncTaskResponse);
                        //Update recipe in SQLite
                        mRecipeController.createOrUpdateRecipe(recipeRequested);
                        //Update Recipe in the current interface
                        recipeDetail = mRecipeController.getRecipeById(recipeRequested.getId());
                        if (!isFinishing()) {
                            instRecipe();
                        }
                    }
                }
            }
        });
        genericAsyncTask.execute();
    }
}
