/*
 * Runs the welcome screen: a looping background video, an auto-advancing image pager with four
 * indicator circles, and the entry points for email, Google and guest login. Login and
 * forgot-password fragments are stacked into one container and tracked by two boolean flags that
 * onBackPressed reads to decide between hiding the toolbar and leaving to the launcher. Google
 * sign-in moves through signInWithGplus, then onConnectionFailed and resolveSignInError, then
 * onActivityResult code 11, and ends in onConnected. Each successful path, including the guest
 * button, opens the list screen through Utils.activityIntent, finishes this activity and plays the
 * right-to-left transition.
 */
package com.bririlor.inshake.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.bririlor.inshake.R;
import com.bririlor.inshake.adapters.CircularPagerAdapter;
import com.bririlor.inshake.events.login.OnUserIsLoggedIn;
import com.bririlor.inshake.fragments.ForgotPasswordFragment;
import com.bririlor.inshake.fragments.HomeLoginFragment;
import com.bririlor.inshake.fragments.HomeLoginFragment_;
import com.bririlor.inshake.models.ObjectPosition;
import com.bririlor.inshake.utils.GenericAsyncTask;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;
import com.bririlor.inshake.utils.TokenGoogleAsyncTask;
import com.bririlor.inshake.utils.Utils;
import com.bririlor.inshake.views.MyVideoView;
import com.tobishiba.circularviewpager.library.CircularViewPagerHandler;

public class HomeActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        HomeLoginFragment.OnFacebookClickButtonListener, HomeLoginFragment.OnGoogleClickButtonListener,
        HomeLoginFragment.OnInitClickButtonListener, HomeLoginFragment.OnForgotClickButtonListener,
        HomeLoginFragment.OnShowFragmentListener, ForgotPasswordFragment.OnSendClickButtonListener,
        HomeLoginFragment.OnUserIsLoggedInListener {

    private Toolbar toolbar;
    private MyVideoView videoView;

    private ViewPager viewPager;

    private CallbackManager callbackManager;

    private ImageButton circle1;
    private ImageButton circle2;
    private ImageButton circle3;
    private ImageButton circle4;

    /**
     * Page the pager shows first and the page the timer will select next; onPageSelected
     * overwrites it with the current item, so the timer carries on from wherever the user swiped.
     */
    private int pos = 5;
    private Runnable timedTask;
    private Handler handler;

    private Button btn_email;
    private Button btn_login;

    // Google+
    private GoogleApiClient mGoogleApiClient;
    /**
     * Full-screen spinner created only in signInWithGplus; the Google completion callbacks dismiss
     * it, so they rely on that method having run first.
     */
    private Dialog progressDialog;

    private ConnectionResult mConnectionResult;

    /* Is there a ConnectionResult resolution in progress?*/
    private boolean mIntentInProgress;

    /* Is the user intentionally signed in?*/
    private boolean mSignInClicked;

    /**
     * True while the login fragment is on the back stack; read by onBackPressed to decide whether
     * back closes a fragment or leaves the app.
     */
    private boolean fragmentHomeLogin;

    /**
     * True while the forgot-password fragment sits on top of the login fragment, so the next back
     * press only pops it.
     */
    private boolean fragmentForgotPassword;

    private Preferences preferences = new Preferences();

    /**
     * Set by the video error listener so the completion listener stops restarting the clip.
     */
    private boolean videoError = false;

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity is passed in as the client's connection and failure listener, so
        // onConnected, onConnectionSuspended and onConnectionFailed below receive its events.
        mGoogleApiClient = new Utils().initGoogle(mGoogleApiClient, this, this, this);

        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Drawable myIcon = new Utils().getIconDrawable(R.drawable.back, this);
        assert myIcon != null;
        // MULTIPLY tints the back arrow with the coral app colour before it becomes the up
        // indicator.
        myIcon.setColorFilter(ContextCompat.getColor(this, R.color.coralAppColor), PorterDuff.Mode.MULTIPLY);
        getSupportActionBar().setHomeAsUpIndicator(myIcon);

        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        getSupportActionBar().setTitle(null);

        // The toolbar arrow follows the same path as the hardware back key, so the fragment flags
        // stay in step.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoView = (MyVideoView) findViewById(R.id.video_view_home);

        // set statusBar color from api level 21
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Without this flag the window ignores setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.BLACK);
        }

        preferences.initPreferences(this);

        viewPager = (ViewPager) findViewById(R.id.container);
        circle1 = (ImageButton) findViewById(R.id.circle_1);
        circle2 = (ImageButton) findViewById(R.id.circle_2);
        circle3 = (ImageButton) findViewById(R.id.circle_3);
        circle4 = (ImageButton) findViewById(R.id.circle_4);

        TextView titleHome = (TextView) findViewById(R.id.title_home);

        btn_email = (Button) findViewById(R.id.email);
        btn_login = (Button) findViewById(R.id.entrar);

        Typeface fontDMR = Typeface.createFromAsset(getAssets(),"diavlo_medium_regular.ttf");
        Typeface fontRSB = Typeface.createFromAsset(getAssets(),"raleway_semi_bold.ttf");
        titleHome.setTypeface(fontDMR);
        btn_login.setTypeface(fontRSB);
        btn_email.setTypeface(fontRSB);

        // login con email
        loginEmail();
        // entrar sin registrar
        login();

        // The adapter must be set before setCurrentItem, or there are no pages to select.
        instViewPager();

        viewPager.setCurrentItem(pos);
        setCircleSelected(0);
        setClicksCircles();
        // Starts the 3-second timer and creates the handler that onDestroy later uses to cancel
        // it.
        setTimerTask();

        playVideoHome();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11: Google sign-in resolution, 12: Google token request
        if (requestCode == 11) {
            // A cancelled resolution clears the sign-in intent, so a further failure stores its
            // result without opening another resolution screen.
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }
            mIntentInProgress = false;
            // Reconnecting after a resolution gives the client a fresh result: onConnected on
            // success, onConnectionFailed again otherwise.
            if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }else if(requestCode == 12){
            // Fetches the token only on a live connection; otherwise the branch below connects,
            // and onConnected performs the same token request.
            if (mGoogleApiClient.isConnected()  && !mGoogleApiClient.isConnecting()) {
                TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient,
                                                                                     this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
                    @Override
                    public void asyncTaskCompleted() {
                        if (mGoogleApiClient.isConnected()){
                            // Clearing the default account before disconnecting means the next
                            // Google login asks for an account again.
                            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                            mGoogleApiClient.disconnect();
                        }
                        progressDialog.dismiss();

                        new Utils().activityIntent(null, false, "home_activity",
                                                   "list_activity", HomeActivity.this);
                        finish();
                        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                    }
                });

                tokenGoogleAsyncTask.execute();
            }else if (!mGoogleApiClient.isConnecting()) {
                mGoogleApiClient.connect();
            }
        }
        else {
            // Request codes other than 11 and 12 go to every attached fragment; the null check
            // skips empty slots in the fragment list.
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                if (fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        track("welcome");
        // Reloads the clip and starts it each time the activity returns to the foreground, since
        // onPause only pauses playback.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.homescreenanimation));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        // Stops the pager's timer, which would otherwise repost itself every 3 s for good.
        handler.removeCallbacks(timedTask);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super pops the top back-stack entry; with an empty back stack it finishes the activity,
        // and the else branch below then opens the launcher.
        super.onBackPressed();

        if (fragmentHomeLogin) {
            // Back from forgot-password returns to the login fragment, so the toolbar stays
            // visible and only this flag is cleared.
            if (fragmentForgotPassword)
                fragmentForgotPassword = false;
            else {
                // Back from the login fragment returns to the bare welcome screen, where the
                // toolbar is hidden again.
                toolbar.setVisibility(View.GONE);
                fragmentHomeLogin = false;
            }
        } else {
            // With no fragment open, back takes the user to the home screen instead of a previous
            // activity.
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
        }

    }

    private void playVideoHome() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float heightPixels = outMetrics.heightPixels;
        float widthPixels = outMetrics.widthPixels;

        // Height keeps the clip's 1080×1920 portrait ratio at full screen width: a 720-pixel-wide
        // screen gives (int)(1920×720) / 1080 = 1280; for 721 the integer division gives 1384320 /
        // 1080 = 1281.
        videoView.resizeVideo((int) widthPixels, (int) (1920 * widthPixels) / 1080);

        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.homescreenanimation));

        videoView.setKeepScreenOn(true);

        // Loops the clip by reloading it at each end, unless an error has already hidden the view.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (!videoError) {
                    videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.homescreenanimation));
                    videoView.start();
                }
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                videoView.pause();
                mediaPlayer.stop();
                videoView.setVisibility(View.GONE);
                videoError = true;
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener, which would reload the clip.
                return true;
            }
        });

        videoView.start();
    }

    /**
     * implementa un timer de las imagenes del viewPager
     */
    private void setTimerTask() {
        // A Handler created on the main thread, so the task runs on the UI thread and may touch
        // the pager.
        handler = new Handler();
        timedTask = new Runnable() {
            @Override
            public void run() {
                // Selects pos, then advances it and reposts itself every 3000 ms. Starting at 5,
                // the pager shows 5, then 6 three seconds later, and so on, until onDestroy
                // removes the callback.
                viewPager.setCurrentItem(pos);
                pos++;
                handler.postDelayed(timedTask, 3000L);
            }
        };
        // The first run is synchronous, so the first page change happens at once, inside onCreate.
        timedTask.run();
    }


    /**
     * configura el viewPagerAdapter, cargando las imagenes a mostrar
     */
    private void instViewPager() {
        // The adapter gets its pages from ObjectPosition.createSamplePositions; the pager wraps
        // around through CircularViewPagerHandler.
        CircularPagerAdapter viewPagerAdapter =
                new CircularPagerAdapter(getSupportFragmentManager(), ObjectPosition.createSamplePositions());
        viewPager.setAdapter(viewPagerAdapter);

        CircularViewPagerHandler circularViewPagerHandler =
                new CircularViewPagerHandler(viewPager);

        circularViewPagerHandler.setOnPageChangeListener(createOnPageChangeListener());

        // The circular handler is the pager's listener and receives the indicator listener above,
        // so page changes reach the indicator only through it.
        viewPager.setOnPageChangeListener(circularViewPagerHandler);
    }

    /**
     * Set onPageChangeListener, to change the image in the viewPager. Also, set the circle selected
     */
    private ViewPager.OnPageChangeListener createOnPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reads the pager's current item instead of using position, so the timer's next
                // tick starts from the page on screen.
                pos = viewPager.getCurrentItem();
                setCircleSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }


    /**
     * muestra el circulo seleccionado en la vista. Es para hacerlo mas user-friendly
     *
     * @param position Posicion actual del viewPager
     */

    private void setCircleSelected(int position) {
        // Maps any page index onto the four circles, e.g. page 6 → 6 % 4 = 2 → third circle.
        // Java's % keeps the sign, so -1 gives -1, which the last case maps to the fourth circle.
        switch (position % 4) {
            case 0:
                // ImageView.setImageAlpha exists only from Jelly Bean; older versions fall back to
                // the int setAlpha. 250 marks the selected circle and 50 dims the others.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    circle1.setImageAlpha(250);
                    circle2.setImageAlpha(50);
                    circle3.setImageAlpha(50);
                    circle4.setImageAlpha(50);
                } else {
                    circle1.setAlpha(250);
                    circle2.setAlpha(50);
                    circle3.setAlpha(50);
                    circle4.setAlpha(50);
                }
                break;

            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    circle1.setImageAlpha(50);
                    circle2.setImageAlpha(250);
                    circle3.setImageAlpha(50);
                    circle4.setImageAlpha(50);
                } else {
                    circle1.setAlpha(50);
                    circle2.setAlpha(250);
                    circle3.setAlpha(50);
                    circle4.setAlpha(50);
                }
                break;

            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    circle1.setImageAlpha(50);
                    circle2.setImageAlpha(50);
                    circle3.setImageAlpha(250);
                    circle4.setImageAlpha(50);
                } else {
                    circle1.setAlpha(50);
                    circle2.setAlpha(50);
                    circle3.setAlpha(250);
                    circle4.setAlpha(50);
                }
                break;

            case 3:
            case -1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    circle1.setImageAlpha(50);
                    circle2.setImageAlpha(50);
                    circle3.setImageAlpha(50);
                    circle4.setImageAlpha(250);
                } else {
                    circle1.setAlpha(50);
                    circle2.setAlpha(50);
                    circle3.setAlpha(50);
                    circle4.setAlpha(250);
                }
                break;
        }
    }

    /**
     * Fujo lateral si se aprieta algun circunferencia del viewPager, la idea no es apretar circulos,
     * sino que deslizar el viewPager.
     */
    private void setClicksCircles() {
        circle1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Circles jump to pages 1 to 4; the resulting onPageSelected updates both pos and
                // the indicator.
                viewPager.setCurrentItem(1);
            }
        });

        circle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });

        circle3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
            }
        });

        circle4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(4);
            }
        });
    }

    private void loginEmail() {
        btn_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only adds the login fragment; the toolbar is shown later, when the fragment
                // calls onShowFragment.
                instHomeLoginFragment();
            }
        });
    }

    private void login() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guest entry: opens the list screen with no login call and finishes this
                // activity, so back cannot return here.
                new Utils().activityIntent(null, false, "home_activity",
                                                   "list_activity", HomeActivity.this);
                finish();
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
            }
        });
    }

    private void instHomeLoginFragment() {
        // Set before the transaction so onBackPressed sees the fragment as open even before the
        // commit runs.
        fragmentHomeLogin = true;

        HomeLoginFragment fragment = HomeLoginFragment_.builder().build();
        fragment.setLoginListener(this);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.container_fragment_login, fragment);
        // Adding with a back-stack entry lets super.onBackPressed remove the fragment and show the
        // welcome screen again.
        ft.addToBackStack("FragmentLogin");
        ft.commit();
    }

    private void instForgotPasswordFragment() {
        fragmentForgotPassword = true;
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Added on top of the login fragment in the same container, so one back press pops only
        // this fragment.
        ft.add(R.id.container_fragment_login, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Errors without a resolution only get the Play Services error dialog, in place of the
        // full-screen progress dialog.
        if (!result.hasResolution()) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
            return;
        }

        // While a resolution screen is open, later failures are ignored so a second one cannot
        // start.
        if (!mIntentInProgress) {
            // The latest failure is kept even when the user has not tapped Google, so
            // resolveSignInError has a result to work on.
            mConnectionResult = result;

            // Only a failure following a tap on the Google button opens the resolution screen;
            // background connection attempts stay silent.
            if (mSignInClicked) {
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Log.e("antes ", "resolve singIn error");
                resolveSignInError();
            }
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            //We store the boolean as false because this user has been authenticated correctly.
            mSignInClicked = false;

            Log.e("Anntes", "de pedir token de google");

            // Once the token task completes, the client is disconnected, the spinner closed and
            // the list screen opened, the same end as the request-code-12 branch.
            TokenGoogleAsyncTask tokenGoogleAsyncTask = new TokenGoogleAsyncTask(mGoogleApiClient,
                                                                                 this, new TokenGoogleAsyncTask.OnAsyncTaskCompleted() {
                        @Override
                        public void asyncTaskCompleted() {
                            if (mGoogleApiClient.isConnected()) {
                                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                                mGoogleApiClient.disconnect();
                            }
                            progressDialog.dismiss();

                            new Utils().activityIntent(null, false, "home_activity",
                                    "list_activity", HomeActivity.this);
                            finish();
                            overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
                        }
            });
            tokenGoogleAsyncTask.execute();
        } catch (Exception e) {
            // After an exception the sign-in is marked as still wanted, so the next connection
            // failure opens the resolution screen.
            mSignInClicked = true;
            Toast.makeText(this, "CATCH EXCEPTION", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.e("antes", " de conectar con el cliente EN CONNECTION SUSPENDED");
        // Reconnects at once; success or failure comes back through onConnected or
        // onConnectionFailed.
        mGoogleApiClient.connect();
    }

    @Override
    public void onFacebookClickButton() {

    }

    @Override
    public void onForgotClickButton() {
        instForgotPasswordFragment();
    }

    @Override
    public void onGoogleClickButton() {
        signInWithGplus();
    }

    @Override
    public void onInitClickButton(String userJson) {
        // 4: login request
        String urlString = new Request().makeUrl(4, HomeActivity.this);
        GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, true, userJson, urlString,
                                                                 4, null,
                                                                 HomeActivity.this, new GenericAsyncTask.OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(String response) {
                // Completion alone opens the list screen; the response string is not read here.
                new Utils().activityIntent(null, false, "home_activity",
                                                   "list_activity", HomeActivity.this);
                finish();
                overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
            }
        });

        genericAsyncTask.execute();
    }

    @Override
    public void onShowFragment() {
        // Called when a login fragment becomes visible, so the back arrow appears.
        if (toolbar.getVisibility() != View.VISIBLE)
            toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSendClickButton(String email) {
        // A null email sends nothing; any response to the reset request is ignored.
        if (email != null) {
            // 11: forgot password request
            String urlString = new Request().makeUrl(11, HomeActivity.this);
            GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, true, email, urlString,
                                                                     11, null,
                                                                     HomeActivity.this, new GenericAsyncTask.OnAsyncTaskCompleted() {
                @Override
                public void asyncTaskCompleted(String response) {
                    //DO NOTHING
                }
            });

            genericAsyncTask.execute();
        }
    }

    @Override
    public void onUserIsLoggedIn(OnUserIsLoggedIn onUserIsLoggedIn) {
        // The login fragment reports a login already in place, so this goes straight to the list
        // screen.
        new Utils().activityIntent(null, false, "home_activity",
                                           "list_activity", HomeActivity.this);
        finish();
        overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
    }

    /**
     * Method to try to singIn on the Google APIS
     */
    @SuppressLint("InflateParams")
    private void signInWithGplus() {
        // A tap while the client is already connecting does nothing, so a second spinner is never
        // stacked.
        if (!mGoogleApiClient.isConnecting()) {
            // Must be set before connect so onConnectionFailed knows the user asked for sign-in
            // and opens the resolution screen.
            mSignInClicked = true;
            Log.e("antes", " de conectar con el cliente");
            mGoogleApiClient.connect();
            //createProgressDialog
            progressDialog = new Dialog(this, android.R.style.Theme_Black);
            // Inflated with a null root because the dialog has no parent view yet, which is why
            // the lint warning is suppressed.
            View progressView = LayoutInflater.from(this).inflate(R.layout.progress_infinity, null);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            progressDialog.setContentView(progressView);
            progressDialog.show();
        }
    }

    /**
     * Method that is used to resolve an error to login the user on Google.
     */
    private void resolveSignInError() {
        // Expects mConnectionResult to have been stored by onConnectionFailed, the only caller.
        if (mConnectionResult.hasResolution()) {
            try {
                // Set before starting the screen; onActivityResult with code 11 clears it and
                // reconnects.
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, 11);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent. Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mIntentInProgress = false;
                Log.e("antes ", "connect en resolve signInError");
                mGoogleApiClient.connect();
            }
        }
    }
}
