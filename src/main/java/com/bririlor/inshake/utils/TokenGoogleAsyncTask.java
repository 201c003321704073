package com.bririlor.inshake.utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.bririlor.inshake.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a Google OAuth access token for the connected Plus account and sends it as {"access_token":
 * ...} through GenericAsyncTask with key 6 to log into the app.
 */
public class TokenGoogleAsyncTask extends AsyncTask<String, Void, String> {

    private GoogleApiClient googleApiClient;
    private Activity activity;
    private OnAsyncTaskCompleted mCallback = null;
    private boolean failed;

    public interface OnAsyncTaskCompleted {
        void asyncTaskCompleted();
    }

    public TokenGoogleAsyncTask(GoogleApiClient googleApiClient, Activity activity, OnAsyncTaskCompleted callback) {
        this.googleApiClient = googleApiClient;
        this.activity = activity;
        this.mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        String logJson = null;

        try {
            // getToken expects "oauth2:" followed by space-separated scopes.
            String scopes = "oauth2:https://www.googleapis.com/auth/plus.login " +
                    "https://www.googleapis.com/auth/plus.me " +
                    "https://www.googleapis.com/auth/userinfo.email";
            String token = GoogleAuthUtil.getToken(
                    activity.getApplicationContext(),
                    Plus.AccountApi.getAccountName(googleApiClient) + "",
                    scopes);

            if (token == null) {
                // A toast needs a looper thread, so it is shown from the main thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "TOKEN GOOGLE NULO", Toast.LENGTH_LONG).show();
                    }
                });
            }

            JSONObject jsonLogGPlus = new JSONObject();
            try {
                // String.valueOf turns a null token into the text "null", so a login request is
                // still built and sent.
                jsonLogGPlus.put("access_token", String.valueOf(token));
                Log.e("JSON ", "GOOGLE PLUS access token received");
                logJson = jsonLogGPlus.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(activity, "CATCH 1 AL PEDIR TOKEN A GOOGLE", Toast.LENGTH_LONG).show();
            }

        } catch (UserRecoverableAuthException e) {
            e.printStackTrace();
            // A recoverable error opens the consent screen with request code 12. logJson stays
            // null, so no login request follows.
            activity.startActivityForResult(e.getIntent(), 12);
        } catch (IOException | GoogleAuthException e) {
             e.printStackTrace();
             failed = true;
        }

        return logJson;
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);

        // Any failure above leaves json null. No login is attempted and mCallback is never called;
        // a failed token request says so and disconnects, so that the next Google sign-in connects
        // again.
        if (failed && !activity.isFinishing()) {
            new MyAlertDialog(activity).showAlertDialog(activity.getString(R.string.error), activity.getString(R.string.an_error_has_occurred));
            if (googleApiClient.isConnected()) googleApiClient.disconnect();
        }
        if (json != null){
            try {
                Log.e("Antes de ", "pedir token de GOOGLE A INSHAKE");
                GenericAsyncTask logAsyncTask = new GenericAsyncTask(true, true, json, new Request().makeUrl(6, activity), 6, googleApiClient, activity, new GenericAsyncTask.OnAsyncTaskCompleted() {
                    @Override
                    public void asyncTaskCompleted(String json) {
                        // Called without the result after the login response has been stored and
                        // recipes reloaded, and also for some errors (offline among them), which
                        // store no token: only a stored token is passed on.
                        if (new Preferences(activity).loadStringPreferences("token") != null) {
                            mCallback.asyncTaskCompleted();
                        } else if (googleApiClient.isConnected()) {
                            // Disconnected, so that the next Google sign-in connects again.
                            googleApiClient.disconnect();
                        }
                    }
                });
                logAsyncTask.execute();
            } catch (Exception e) {
                Log.e("error", e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
