/*
 * Collects Android helpers that keep no state of their own: hiding and showing the soft keyboard,
 * date formatting with the default pattern, building a Google API client with Plus sign-in scopes,
 * saving a bitmap to the media store, resolving a content URI to a file path, launching app
 * screens by string key, one-time setup of the shared Universal Image Loader, theme-aware drawable
 * loading, density scaling, and toggling the fullscreen window flag. Callers create an instance
 * for most helpers; only the two date helpers and the path helper are static.
 */
package com.bririlor.inshake.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.bririlor.inshake.activities.HelpActivity;
import com.bririlor.inshake.activities.HomeActivity;
import com.bririlor.inshake.activities.ListActivity_;
import com.bririlor.inshake.activities.LoginActivity_;
import com.bririlor.inshake.activities.ProfileActivity;
import com.bririlor.inshake.activities.RecipeActivity;
import com.bririlor.inshake.activities.RecipesListCategoryFilteredActivity;
import com.bririlor.inshake.activities.SearchActivity;
import com.bririlor.inshake.activities.StartCookActivity;
import com.bririlor.inshake.activities.TermsActivity;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public Utils() {
    }

    /**
     * Takes the window token from the activity's currently focused view; if no view has focus, the
     * resulting exception is caught and printed, so the call has no effect.
     */
    public void hideSoftKeyboard(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses SimpleDateFormat's default pattern for the default locale, the same one stringToDate
     * parses with, so strings made here can be read back on the same locale.
     */
    public static String formatDate(Date date) {
            SimpleDateFormat format = new SimpleDateFormat(); // using default date format
            return format.format(date); // convert to String
    }

    /**
     * Input that does not match the default pattern raises ParseException to the caller; nothing
     * is caught here.
     */
    public static Date stringToDate(String date) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(); // using default date format
        return format.parse(date);
    }

    /**
     * Unlike hideSoftKeyboard, the token comes from the given view, so the result does not depend
     * on which view in the activity has focus.
     */
    public void hideSoftKeyboardFragment(View view, Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * toggleSoftInput switches the current keyboard state, so the outcome depends on whether the
     * keyboard is already showing; SHOW_FORCED keeps it open until it is hidden explicitly.
     */
    public void showSoftKeyboardFragment(Activity activity) {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a client with the Plus API, the profile and email scopes and two Plus scopes, wired
     * to the given callbacks. The passed-in client is never read, only replaced, and the caller
     * must still call connect() on the returned one.
     */
    public GoogleApiClient initGoogle(GoogleApiClient mGoogleApiClient, Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks , GoogleApiClient.OnConnectionFailedListener onConnectionFailedListener) {
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener)
                    .addApi(Plus.API)
                    .addScope(new Scope("profile"))
                    .addScope(new Scope("email"))
                    .addScope(new Scope("https://www.googleapis.com/auth/plus.login"))
                    .addScope(new Scope("https://www.googleapis.com/auth/plus.me"))
                    .build();
            Log.e("try", "cliente google");
        } catch (Exception e) {
            // If the first build throws, a second build with only the Plus login scope is tried;
            // an exception from this second build is not caught.
            Log.e("catch", "cliente google");
            mGoogleApiClient = new GoogleApiClient.Builder(context)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(onConnectionFailedListener)
                    .addApi(Plus.API)
                    .addScope(Plus.SCOPE_PLUS_LOGIN)
                    .build();
        }

        if (mGoogleApiClient == null) {
            Log.e("return", "null");
        }

        return mGoogleApiClient;

    }

    /**
     * Inserts the bitmap into the shared image store under the title "Title" and returns the
     * content URI of the new entry; any exception is swallowed and null is returned.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        Uri uri = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
            uri = Uri.parse(path);
        }catch(Exception e ){

        }
        return uri;
    }

    /**
     * Queries the DATA column for the URI and returns its value from the first row. The finally
     * block closes the cursor on both the return path and the exception path, and exceptions such
     * as a missing column reach the caller.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps TO_ACTIVITY_KEY to a target screen and starts it, tagging the intent with
     * FROM_ACTIVITY_KEY under intent_key so the target can tell where it was opened from. An
     * unknown key leaves the intent null and nothing is started; a null key makes the String
     * switch throw NullPointerException.
     */
    public void activityIntent(String _id , boolean searchFromFavorites , String FROM_ACTIVITY_KEY, String TO_ACTIVITY_KEY , Context context){

        Intent comeBackIntent = null;

        switch (TO_ACTIVITY_KEY){
            case "home_activity":
                comeBackIntent = new Intent(context, HomeActivity.class);
                break;
            // The recipe and start-cook screens both receive the id under recipe_detail_id_intent,
            // even when it is null.
            case "recipe_activity":
                comeBackIntent = new Intent(context, RecipeActivity.class);
                comeBackIntent.putExtra("recipe_detail_id_intent",_id);
                break;
            case "list_activity":
                comeBackIntent = ListActivity_.intent(context).get();
                break;
            case "recipes_category_filtered_activity":
                comeBackIntent = new Intent(context,RecipesListCategoryFilteredActivity.class);
                break;
            case "search_activity":
                comeBackIntent = new Intent(context,SearchActivity.class);
                // The favorites flag wins over the id: when searchFromFavorites is true the id is
                // ignored, and when it is false with a null id no filter extra is added.
                if(searchFromFavorites){
                    comeBackIntent.putExtra("filter_favorite_recipe","");
                }else if(_id != null){
                    comeBackIntent.putExtra("recipes_list_filtered_activity_intent",_id);
                }
                break;
            case "profile_activity":
                comeBackIntent = new Intent(context,ProfileActivity.class);
                break;
            case "start_cook_activity":
                comeBackIntent = new Intent(context,StartCookActivity.class);
                comeBackIntent.putExtra("recipe_detail_id_intent",_id);
                break;
            case "terms_activity":
                comeBackIntent = new Intent(context,TermsActivity.class);
                break;
            case "help_activity":
                comeBackIntent = new Intent(context,HelpActivity.class);
                break;
            case "login_activity":
                comeBackIntent = new Intent(context,LoginActivity_.class);
                break;
        }

        if(comeBackIntent != null){
            comeBackIntent.putExtra("intent_key", FROM_ACTIVITY_KEY);
            context.startActivity(comeBackIntent);
        }


    }

    /**
     * Configures the process-wide ImageLoader singleton, which has to happen before images are
     * loaded through it. By default, images are cached on disk but not in memory, scaled to
     * exactly the target size and faded in over 300 ms. One thread does the loading, the disk
     * cache holds 100 * 1024 * 1024 = 104,857,600 bytes, and images are stored on disk at no more
     * than 480 by 320 pixels.
     */
    public void imageLoaderInst(Context context){
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        // The application context keeps the singleton from holding a reference to the calling
        // activity.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .threadPoolSize(1)
                .diskCacheSize(100 * 1024 * 1024)
                .diskCacheExtraOptions(480, 320, null)
                .build();

        ImageLoader.getInstance().init(config);
    }

    /**
     * API 21 added the theme-aware overload; older releases fall back to the single-argument form.
     */
    public Drawable getIconDrawable(int id , Context context){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * Scales a medium-density (160 dpi) size for the device bucket. For example, 10 becomes 20 at
     * xhdpi and 15 at hdpi. Densities outside the six listed buckets return the input unchanged.
     */
    public float getPixelsScaleDensity(float pixels , Context context ){

        // Any exception while reading the display metrics is swallowed, so the input comes back
        // unscaled.
        try {
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    pixels *= 0.75f;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    pixels *= 1.5f;
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    pixels *= 2.0f;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    pixels *= 3.0f;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    pixels *= 4.0f;
                    break;
            }
        }catch (Exception e){
        }
        return pixels;
    }

    /**
     * Inverse of getPixelsScaleDensity with the same factors; for example, 30 at hdpi gives 20.
     * Unlisted densities return the input unchanged, and unlike that method, exceptions here are
     * not caught.
     */
    public float getDpScaleDensity( float dp , Context context ){

        switch(context.getResources().getDisplayMetrics().densityDpi){
            case DisplayMetrics.DENSITY_LOW:
               dp /= 0.75f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dp /= 1.5f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dp /= 2.0f;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                dp /= 3.0f;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                dp /= 4.0f;
                break;
        }
        return dp;
    }

    /**
     * Reads the window's current layout parameters, sets or clears only the FLAG_FULLSCREEN bit,
     * and writes them back with setAttributes, which applies the change; all other flags keep
     * their values.
     */
    public void toggleFullscreen(boolean enable , Activity activity) {
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (enable) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        activity.getWindow().setAttributes(attrs);
    }

}
