/*
 * Runs one backend request off the main thread and turns the reply into alerts, local storage
 * updates or a callback. The constructor reads the saved token once. onPreExecute may show a
 * full-screen progress dialog. doInBackground picks a Request call by KEY_LOG and returns its
 * body, or "no_internet" when offline. onPostExecute dismisses the dialog and matches known reply
 * strings to MyAlertDialog messages; any other body is treated as data and routed by KEY_LOG to
 * the callback or to the category and user controllers. A successful login then chains a second
 * instance through refreshRecipes, which reloads recipes on a worker thread and posts bus events.
 */
package com.bririlor.inshake.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.bririlor.inshake.R;
import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.events.OnLoadingStart;
import com.bririlor.inshake.events.OnRecipesShouldBeRefreshed;
import com.bririlor.inshake.models.Category;
import com.bririlor.inshake.models.User;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class GenericAsyncTask extends AsyncTask<String, Integer, String> {

    /**
     * The token is read only in the constructor, so a token saved later by this instance's own
     * login branch is not seen here, only by instances built afterwards, such as the one in
     * refreshRecipes.
     */
    private String urlString, json, token;
    private boolean showProgressDialog, showNoInternet;
    private Dialog progressDialog;
    /**
     * Selects both the Request call in doInBackground and how onPostExecute reads the reply. Keys
     * not listed in doInBackground, such as 4 and 6, fall to its default and post json through
     * postUser.
     */
    private int KEY_LOG;
    private Activity activity;
    private GoogleApiClient googleApiClient;
    /**
     * Called on the main thread from onPostExecute, with no null check. It gets null on the alert
     * and login paths and the raw body for data replies under keys 0, 13, 15 and 16; a key 1 data
     * reply fills categories without calling it.
     */
    private OnAsyncTaskCompleted mCallback = null;
    /**
     * The controllers are created lazily on first use. mRecipeController is first assigned from
     * the worker thread in refreshRecipes.
     */
    private RecipeController mRecipeController;
    private CategoryController mCategoryController;
    private UserController mUserController;
    private Preferences preferences;

    public GenericAsyncTask(boolean showNoInternet, boolean showProgressDialog, String json, String urlString,
                            int KEY_LOG, GoogleApiClient googleApiClient, Activity activity,
                            OnAsyncTaskCompleted callback) {

        this.showNoInternet = showNoInternet;
        this.showProgressDialog = showProgressDialog;
        this.json = json;
        this.urlString = urlString;
        this.KEY_LOG = KEY_LOG;
        this.googleApiClient = googleApiClient;
        this.activity = activity;
        this.mCallback = callback;

        // The no-argument Preferences constructor leaves its store unset, so initPreferences has
        // to run before loadStringPreferences.
        preferences = new Preferences();
        preferences.initPreferences(activity);
        token = preferences.loadStringPreferences("token");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Theme_Black with a transparent window background and no title leaves only the inflated
        // progress_infinity layout visible over the whole screen.
        if (showProgressDialog) {
            progressDialog = new Dialog(activity, android.R.style.Theme_Black);
            View view = LayoutInflater.from(activity).inflate(R.layout.progress_infinity, null);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            progressDialog.setContentView(view);
            // On a finishing or restricted activity the dialog is created but never shown;
            // onPostExecute checks isShowing before dismissing it.
            if(!progressDialog.isShowing() && !activity.isFinishing() && !activity.isRestricted()) {
                progressDialog.show();
            }
        }
    }


    @Override
    protected String doInBackground(String... params) {
        String jsonReturned;
        // When offline no request is made, and the sentinel body "no_internet" is matched in
        // onPostExecute like any server reply.
        if (new Request().isOnline(activity)) {
            switch (KEY_LOG) {
                case 0:
                    // A null or empty token selects the token-less getJson overload, so these
                    // reads still work before any login. Key 16 below always passes the token,
                    // even when it is null.
                    if (token != null && !token.equals("")) {
                        jsonReturned = new Request().getJson(urlString, token);
                    } else {
                        jsonReturned = new Request().getJson(urlString);
                    }
                    break;
                case 1:
                    /*Get Categories*/
                    if (token != null && !token.equals("")) {
                        jsonReturned = new Request().getJson(urlString, token);
                    } else {
                        jsonReturned = new Request().getJson(urlString);
                    }
                    break;
                case 2:
                    /*Sing Up*/
                    jsonReturned = new Request().postUser(urlString, json);
                    break;
                case 3:
                    /*Edit User*/
                    jsonReturned = new Request().putUser(urlString, json, token);
                    break;
                case 5:
                    jsonReturned = new Request().postFacebookUser(urlString, json);
                    break;
                case 9:
                    jsonReturned = new Request().putPassword(urlString, json, token);
                    break;
                case 10:
                    jsonReturned = new Request().deleteUser(urlString, token);
                    break;
                case 11:
                    /*password forgot*/
                    jsonReturned = new Request().postForgot(urlString, json);
                    break;
                case 13:
                    /*Add premium*/
                    jsonReturned = new Request().postUserPremium(urlString, token);
                    break;
                case 14:
                    /*Remove premium*/
                    jsonReturned = new Request().postUserRemovePremium(urlString, token);
                    break;
                case 15:
                    /*send In App Purchases*/
                    jsonReturned = new Request().postSendSubscriptionDetails(urlString, json, token);
                    break;
                case 16:
                    jsonReturned = new Request().getJson(urlString, token);
                    break;
                default:
                    // Every key without a case here, including the login keys, posts the json body
                    // through postUser.
                    jsonReturned = new Request().postUser(urlString, json);
                    break;
            }
        } else {
            jsonReturned = "no_internet";
        }

        return jsonReturned;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // If the activity is finishing, nothing below runs: no dismiss, no alert and no callback,
        // so a caller waiting on mCallback is not told.
        if (!activity.isFinishing()) {
            if (showProgressDialog) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {

                    }
                }
            }

            MyAlertDialog myAlertDialog = new MyAlertDialog(activity);
            // A null body matches no branch, so no alert shows and the callback is not called.
            if (result != null) {
                switch (result) {
                    // "success" only acts for keys 10 and 11; for any other key it is consumed
                    // silently.
                    case "success":

                        switch (KEY_LOG) {
                            case 10:
                                // For key 10 the local profile is removed first, then the saved
                                // token, and only then is the caller told with null.
                                if (mUserController == null) mUserController = new UserController();
                                mUserController.deleteUserProfile();
                                preferences.deleteStringPreferences("token");
                                mCallback.asyncTaskCompleted(null);
                                break;

                            case 11:
                                // Key 11 calls back only when the user presses OK, so the caller
                                // continues after the email notice has been seen.
                                myAlertDialog.showAlertDialog(activity.getString(R.string.email_sent), activity.getString(R.string.chek_your_email), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mCallback.asyncTaskCompleted(null);
                                    }
                                });
                                break;
                        }
                        break;
                    case "error_wrong_email_or_password":
                        switch (KEY_LOG) {
                            // The same reply text gets sign-in wording only for key 4 and a
                            // generic error for every other key.
                            case 4:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.error_during_sing_in), activity.getString(R.string.error_wrong_email_or_password));
                                break;
                            default:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
                                break;
                        }
                        break;
                    case "error":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
                        break;
                    case "error_current_password_incorrect":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.incorrect_password), activity.getString(R.string.the_password_you_entered_is_incorrect));
                        break;
                    case "error_change_password":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.there_was_an_error_changing_your_password));
                        break;
                    case "error_log_user_facebook_email":
                        // An empty title leaves only the message text, and the caller is told at
                        // once without waiting for OK.
                        myAlertDialog.showAlertDialog("", activity.getString(R.string.error_email_facebook));
                        mCallback.asyncTaskCompleted(null);
                        break;
                    case "error_log_user_not_found":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.user_does_not_exist), null);
                        break;
                    case "error_signed_up_social_account":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.social_media_account), activity.getString(R.string.it_looks_like_you_already));
                        break;
                    case "error_no_account_found":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.email_does_not_exist), activity.getString(R.string.we_couldnt_find_account));
                        break;
                    case "error_create_token":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
                        break;
                    case "user_update":
                        // This parses the json that was sent with the edit request, not the reply
                        // body. With no saved token nothing happens and the callback is not
                        // called.
                        if (token != null) {
                            new ParseJson().parseUser(json);
                            mCallback.asyncTaskCompleted(null);
                        }
                        break;
                    case "password_update":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.password_success), activity.getString(R.string.your_password_has_been_success));
                        mCallback.asyncTaskCompleted(null);
                        break;
                    case "error_user_profile_no_update":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.error_editing_profile), activity.getString(R.string.there_was_error_updating));
                        break;
                    case "error_email_is_already_taken":
                        switch (KEY_LOG) {
                            case 3:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.error_editing_profile), activity.getString(R.string.the_email_address_you_entered));
                                break;
                            default:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.user_exists), activity.getString(R.string.please_enter_another_email_address));
                                break;
                        }
                        break;
                    case "no_internet":
                        // With showNoInternet false the offline case is silent and mCallback is
                        // not called, so such a caller gets no signal at all.
                        if (showNoInternet) {
                            myAlertDialog.showAlertDialog(activity.getString(R.string.error_internet), null);
                            mCallback.asyncTaskCompleted(null);
                        }
                        break;
                    case "error_user_log_something_went_wrong":
                        switch (KEY_LOG) {
                            case 2:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.error_during_sing_up), activity.getString(R.string.there_was_an_error_in_the_registration_process));
                                break;
                            case 3:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.error_editing_profile), activity.getString(R.string.there_was_error_updating));
                                break;
                            case 4:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.error_during_sing_in), activity.getString(R.string.there_was_an_error_with_the_user_login));
                                break;
                            default:
                                myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
                                break;
                        }
                        break;
                    case "error_resetting_password":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.error_resetting_password), activity.getString(R.string.there_was_an_error));
                        break;
                    case "error_delete_user":
                        myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
                        break;
                    // Any body that is not a known sentinel counts as data. For example, a recipe
                    // list under key 0 goes straight to the callback, while under the login keys
                    // it reaches the token parser below.
                    default:
                        switch (KEY_LOG) {
                            case 0:
                                mCallback.asyncTaskCompleted(result);
                                break;
                            case 1:
                                if (mCategoryController == null) mCategoryController = new CategoryController();
                                // Each parsed category is upserted; stored categories that are
                                // absent from the reply are left as they are.
                                ArrayList<Category> arrayListCategories = new ParseJson().parseArrayGsonCategory(result);
                                for (Category category : arrayListCategories) {
                                    mCategoryController.createOrUpdateCategory(category);
                                }
                                break;
                            // Key 11 with a body other than "success" does nothing.
                            case 11:
                                break;
                            case 13:
                                /*Add premium*/
                                mCallback.asyncTaskCompleted(result);
                                break;
                            case 15:
                                /*send In App Purchases*/
                                if (result.equals("error")) {
                                    myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
                                } else {
                                    mCallback.asyncTaskCompleted(result);
                                }
                                // Recipes reload whatever the body is, with a null callback, so
                                // for key 15 mCallback is told only by the branch above.
                                refreshRecipes(null);
                                break;
                            case 16:
                                mCallback.asyncTaskCompleted(result);
                                break;
                            // Login and sign-up responses are expected as {"token": ..., "user":
                            // {...}}. If "user" is missing or the body is no JSON, the saved token
                            // is removed again and the error alert shows.
                            default:
                                /*Return json token*/
                                try {
                                    JSONObject jsonObjectResult = new JSONObject(result);
                                    String userToken = jsonObjectResult.getString("token");
                                    preferences.saveStringPreferences("token", userToken);
                                    User user = new ParseJson().parseUser(jsonObjectResult.getJSONObject("user").toString());
                                    if (mUserController == null)
                                        mUserController = new UserController();
                                    mUserController.deleteUserProfile();
                                    mUserController.createOrUpdateUserProfile(user);

                                    // Only a caller that passes a connected client, such as
                                    // TokenGoogleAsyncTask, has its Google account cleared and
                                    // disconnected, and only after the token and profile have been
                                    // stored. Callers passing null skip this step.
                                    if (googleApiClient != null && googleApiClient.isConnected()) {
                                        Plus.AccountApi.clearDefaultAccount(googleApiClient);
                                        googleApiClient.disconnect();
                                    }
                                    // mCallback is handed to the reload rather than called here,
                                    // so the login caller is told only after the recipes have been
                                    // rewritten.
                                    refreshRecipes(mCallback);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    preferences.deleteStringPreferences("token");
                                    myAlertDialog.showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
                                }
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Starts a nested key-0 task that fetches all recipes, with the offline alert and progress
     * dialog on. A non-null body replaces every stored recipe on a separate thread, then dismisses
     * the dialog, notifies callback and posts OnRecipesShouldBeRefreshed on the main thread.
     */
    private void refreshRecipes(final OnAsyncTaskCompleted callback) {
        // The nested task is built with key 0, no json and no Google client. Its constructor reads
        // the token the login branch has just saved, and its data branch passes the raw body
        // straight to the callback below.
        GenericAsyncTask genericAsyncTask = new GenericAsyncTask(true, true, null, new Request().makeUrl(0, activity), 0, null, activity, new OnAsyncTaskCompleted() {
            @Override
            public void asyncTaskCompleted(final String result) {
                if (result != null) {
                    // The progressDialog here belongs to the outer task; it is shown again after
                    // the nested task dismissed its own, so a spinner stays up during the database
                    // work. An offline nested fetch calls back with null, which skips the reload
                    // and keeps the stored recipes.
                    if (!progressDialog.isShowing()) progressDialog.show();
                    @SuppressLint("HandlerLeak")
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // As in onPostExecute, a window already gone is ignored.
                            try {
                                if (progressDialog.isShowing()) progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                            if (callback != null) callback.asyncTaskCompleted(null);
                            BusProvider.getInstance().post(new OnRecipesShouldBeRefreshed());
                        }
                    };
                    // All recipes are deleted and rewritten off the main thread. The message is
                    // sent only after both steps return.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecipeController == null) mRecipeController = new RecipeController();
                            mRecipeController.deleteAllRecipes();
                            mRecipeController.createOrUpdateAllRecipes(new ParseJson().parseArrayGsonRecipes(result));
                            // handleMessage never reads the value 1; any message triggers it.
                            handler.sendEmptyMessage(1);
                        }
                    });
                    thread.start();
                }
            }
        });
        genericAsyncTask.execute();
        // OnLoadingStart is posted right after execute, while the fetch is still pending.
        BusProvider.getInstance().post(new OnLoadingStart());
    }

    /**
     * Implemented by each caller; mCallback describes when it is called and whether it receives
     * the body or null.
     */
    public interface OnAsyncTaskCompleted {
        void asyncTaskCompleted(String json);
    }
}
