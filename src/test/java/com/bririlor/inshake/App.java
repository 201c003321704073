package com.bririlor.inshake;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bririlor.inshake.controllers.CategoryController;
import com.bririlor.inshake.controllers.RecipeController;
import com.bririlor.inshake.controllers.UserController;
import com.bririlor.inshake.models.User;
import com.bririlor.inshake.utils.ParseJson;
import com.bririlor.inshake.utils.Preferences;
import com.bririlor.inshake.utils.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import server.ApiServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app under Robolectric as a user would: opens screens, taps, follows the screens started. */
public final class App {

    private App() {
    }

    /** For each test: a fresh event bus and the replacement server, stopped afterwards. */
    public static ExternalResource server() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                freshBus();
                ApiServer.start();
            }

            @Override
            protected void after() {
                ApiServer.stop();
            }
        };
    }

    /** A fresh event bus for each test, so screens of an earlier test hear nothing. */
    public static void freshBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Signs in at the server and keeps the token and profile, as the app's login does. */
    public static User signIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject answer = new JSONObject(new Request().postUser(new Request().makeUrl(4, context),
                new JSONObject().put("email", email).put("password", password).toString()));
        new Preferences(context).saveStringPreferences("token", answer.getString("token"));
        User user = new ParseJson().parseUser(answer.getJSONObject("user").toString());
        new UserController().createOrUpdateUserProfile(user);
        return user;
    }

    /** Makes the signed-in user premium at the server by test code alone: a purchase with its receipt, then premium. */
    public static void buyPremium() {
        Context context = RuntimeEnvironment.getApplication();
        String token = new Preferences(context).loadStringPreferences("token");
        Request request = new Request();
        request.postSendSubscriptionDetails(request.makeUrl(15, context), "{\"receipt\":{\"signature\":\"test\",\"data\":{}}}", token);
        new UserController().createOrUpdateUserProfile(new ParseJson().parseUser(request.postUserPremium(request.makeUrl(13, context), token)));
    }

    /** Stores the server's recipes and categories, as the list screen's first load does. */
    public static void loadRecipes() {
        Context context = RuntimeEnvironment.getApplication();
        new RecipeController().createOrUpdateAllRecipes(new ParseJson().parseArrayGsonRecipes(
                new Request().getJson(new Request().makeUrl(0, context))));
        new CategoryController().createAllCategories(new ParseJson().parseArrayGsonCategory(
                new Request().getJson(new Request().makeUrl(1, context))));
    }

    /** The title that the screen's action bar (its toolbar) shows. */
    public static String barTitle(Activity screen) {
        return String.valueOf(((AppCompatActivity) screen).getSupportActionBar().getTitle());
    }

    /** Runs the main looper for a while, so that server answers and posted work arrive. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(getMainLooper()).idle();
    }

    /** Settles until the condition holds, for at most five seconds. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(20);
        }
        return true;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(200);
        return activity;
    }

    /** Opens the screen that the app last started, or returns null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return null;
        ComponentName component = intent.getComponent();
        return open((Class<? extends Activity>) Class.forName(component.getClassName()), intent);
    }

    public static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle(300);
    }

    /** Every shown view with an id, and every shown text, under root. */
    public static String dump(View root) {
        StringBuilder out = new StringBuilder();
        dump(root, out, "  ");
        return out.toString();
    }

    private static void dump(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        boolean text = view instanceof TextView && ((TextView) view).getText().length() > 0;
        boolean named = view.getId() >= 0x01000000; // a resource id, not a generated one
        if (named || text) {
            out.append(indent).append(named ? view.getResources().getResourceEntryName(view.getId()) : "")
                    .append(" (").append(view.getClass().getSimpleName()).append(')');
            if (text) out.append(": ").append(((TextView) view).getText());
            out.append('\n');
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), out, indent);
            }
        }
    }

    public static File screenshot(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return file;
    }
}
