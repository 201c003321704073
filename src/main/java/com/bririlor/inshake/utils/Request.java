package com.bririlor.inshake.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bririlor.inshake.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Plain HTTP calls to the app's REST server; run them off the UI thread. Each call answers the
 * response body, or the status word that its callers switch on (see GenericAsyncTask), chosen from
 * the HTTP status code. The token goes as "Authorization: Bearer &lt;token&gt;".
 */
public class Request {

    /**
     * Paths on R.string.api_base_url by makeUrl key. Callers append "/" + id to keys 0, 7 and 8,
     * and the recipe id straight after key 12.
     */
    private static final String[] PATHS = {"recipes", "categories", "auth/signup", "users/me",
            "auth/signin", "auth/facebook", "auth/google", "comments", "comments", "users/me/password",
            "users/me", "auth/forgot", "bookmarks/", "users/me/premium/add", "users/me/premium/remove",
            "users/me/purchases", "users/me"};

    /** The HTTP status of the last call; 0 when the server could not be reached. */
    private int code;

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String makeUrl(int key, Context context) {
        return context.getString(R.string.api_base_url) + PATHS[key];
    }

    public String getJson(String url) {
        return getJson(url, null);
    }

    /** The body, or null when the server answers an error or can't be reached. */
    public String getJson(String url, String token) {
        String body = send("GET", url, null, token);
        return ok() ? body : null;
    }

    /** Sign-up and sign-in (e-mail or Google): the {"token","user"} body or an error word. */
    public String postUser(String url, String json) {
        String body = send("POST", url, json, null);
        if (ok()) return body;
        switch (code) {
            case 401:
                return "error_wrong_email_or_password";
            case 404:
                return "error_log_user_not_found";
            case 406:
                return "error_log_user_facebook_email";
            case 409:
                return "error_email_is_already_taken";
            default:
                return "error_user_log_something_went_wrong";
        }
    }

    public String postFacebookUser(String url, String json) {
        return postUser(url, json);
    }

    public String putUser(String url, String json, String token) {
        send("PUT", url, json, token);
        return ok() ? "user_update" : code == 409 ? "error_email_is_already_taken" : "error_user_profile_no_update";
    }

    public String putPassword(String url, String json, String token) {
        send("PUT", url, json, token);
        return ok() ? "password_update" : code == 400 ? "error_current_password_incorrect" : "error_change_password";
    }

    public String deleteUser(String url, String token) {
        send("DELETE", url, null, token);
        return ok() ? "success" : "error_delete_user";
    }

    public String postForgot(String url, String json) {
        send("POST", url, json, null);
        if (ok()) return "success";
        return code == 404 ? "error_no_account_found" : code == 409 ? "error_signed_up_social_account" : "error_resetting_password";
    }

    /** The created comment's body, or null when it was not created. */
    public String postComment(String url, String json, String token) {
        String body = send("POST", url, json, token);
        return ok() ? body : null;
    }

    public String deleteComment(String url, String token) {
        send("DELETE", url, null, token);
        return ok() ? "success" : "error";
    }

    public String postBookmark(String url, String token) {
        send("POST", url, null, token);
        return ok() ? "success" : "error";
    }

    public String deleteBookmark(String url, String token) {
        send("DELETE", url, null, token);
        return ok() ? "success" : "error";
    }

    /** The updated user's body, or "error". */
    public String postUserPremium(String url, String token) {
        String body = send("POST", url, null, token);
        return ok() ? body : "error";
    }

    public String postUserRemovePremium(String url, String token) {
        send("POST", url, null, token);
        return ok() ? "success" : "error";
    }

    public String postSendSubscriptionDetails(String url, String json, String token) {
        String body = send("POST", url, json, token);
        return ok() ? body : "error";
    }

    private boolean ok() {
        return code >= 200 && code < 300;
    }

    /** Sends one request and answers the response body (null when unreachable); sets code. */
    private String send(String method, String url, String json, String token) {
        HttpURLConnection connection = null;
        code = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
            if (method.equals("POST") || method.equals("PUT")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write((json == null ? "" : json).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in == null) return "";
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return body;
        } catch (IOException e) {
            DebugUtil.log(e);
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
