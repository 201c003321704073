package com.bririlor.inshake;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bririlor.inshake.activities.SplashActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the replacement server, InShakeApp, then the launcher screen.
 * It waits through the splash, then takes the steps given in -Dtap (comma-separated), and for each
 * screen prints what it shows (and the dialog over it) and writes screenshots to target/screens/.
 * A step is a view id to tap, id=text to type into a field (a search field also submits it; a
 * number picker takes the number), swipe:X to swipe X leftwards, back (to the dialog on top if
 * one shows), offline or online, or else the text (or description) of a shown view to tap (a
 * list's row or a card takes the tap as a whole). Screens started go on a stack; a screen that
 * finishes hands its result to the one under it, which comes back.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dtap=entrar]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    private NetworkInfo network;
    private String toast;

    @Test
    public void start() throws Exception {
        ApiServer.start();
        try {
            screens.push(Robolectric.buildActivity(SplashActivity_.class, new Intent()).setup());
            App.settle(200);
            show(0);
            Thread.sleep(3500);
            App.settle(500);
            follow();
            show(1);
            String[] steps = System.getProperty("tap", "").split(",");
            for (int i = 0; i < steps.length; i++) {
                if (steps[i].isEmpty()) continue;
                System.out.println("> " + steps[i]);
                step(steps[i]);
                App.settle(1500);
                follow();
                App.settle(1500);
                follow();
                show(i + 2);
            }
        } finally {
            ApiServer.stop();
        }
    }

    private void step(String step) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Activity screen = screens.peek().get();
        if (step.equals("back")) {
            if (dialog() != null) {
                dialog().onBackPressed();
            } else {
                screen.onBackPressed();
            }
        } else if (step.equals("offline")) {
            network = manager.getActiveNetworkInfo();
            shadowOf(manager).setActiveNetworkInfo(null);
        } else if (step.equals("online")) {
            shadowOf(manager).setActiveNetworkInfo(network);
        } else if (step.startsWith("swipe:")) {
            touch(find(step.substring(6)), 300);
        } else if (step.contains("=")) {
            int id = id(step.substring(0, step.indexOf('=')));
            String text = step.substring(step.indexOf('=') + 1);
            View field = find(v -> v.getId() == id && (v instanceof EditText || v instanceof SearchView || v instanceof NumberPicker));
            if (field instanceof SearchView) {
                ((SearchView) field).setQuery(text, true);
            } else if (field instanceof NumberPicker) {
                ((NumberPicker) field).setValue(Integer.parseInt(text));
            } else {
                ((EditText) field).setText(text);
            }
        } else {
            tap(find(step));
        }
    }

    /**
     * Taps the view, or the nearest one above it that takes taps: a clickable view or a list's row;
     * else touches it through the window, for views that listen to touches.
     */
    private static void tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
        touch(view, 0);
    }

    /** Scrolls the view into sight, then touches it through the window, dragging dx leftwards. */
    private static void touch(View view, int dx) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        App.settle(100);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        float y = at[1] + view.getHeight() / 2f, x = at[0] + (dx == 0 ? view.getWidth() / 2f : view.getWidth() - 10);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 20; d <= dx; d += 20) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + d, MotionEvent.ACTION_MOVE, x - d, y, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + dx + 50, MotionEvent.ACTION_UP, x - dx, y, 0));
    }

    /** The shown view with this id name, else the one that shows (or is described by) this text. */
    private View find(String name) {
        int id = id(name);
        View view = id == 0 ? null : find(v -> v.getId() == id);
        if (view != null) return view;
        view = find(v -> v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(name)
                || v.getContentDescription() != null && v.getContentDescription().toString().equalsIgnoreCase(name));
        if (view == null) throw new AssertionError("nothing shows " + name);
        return view;
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /**
     * The first shown view that matches, in the dialog on top if one shows, else in the screen;
     * one in sight comes before one scrolled away (or on another page).
     */
    private View find(Predicate<View> match) {
        Dialog dialog = dialog();
        View top = dialog != null ? dialog.getWindow().getDecorView() : null;
        View screen = screens.peek().get().getWindow().getDecorView();
        Predicate<View> inSight = match.and(v -> v.getGlobalVisibleRect(new Rect()));
        for (Predicate<View> test : Arrays.asList(inSight, match)) {
            View found = top == null ? null : find(top, test);
            if (found == null) found = find(screen, test);
            if (found != null) return found;
        }
        return null;
    }

    private static View find(View view, Predicate<View> match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    /**
     * Opens each screen that the app started, on top of the one that started it; then, while the
     * top screen is finishing, closes it and hands its result to the screen under it.
     */
    private void follow() throws Exception {
        while (true) {
            ActivityController<? extends Activity> top = screens.peek();
            ShadowActivity.IntentForResult started = shadowOf(top.get()).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() == null) {
                System.out.println("Started outside the app: " + started.intent + "\n");
            } else if (started != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
                top.pause();
                ActivityController<? extends Activity> next = Robolectric.buildActivity(screen, started.intent).setup();
                requestCodes.put(next.get(), started.requestCode);
                top.stop();
                if (top.get().isFinishing()) screens.remove(top.destroy());
                screens.push(next);
                App.settle(500);
            } else if (top.get().isFinishing() && screens.size() > 1) {
                screens.pop();
                ActivityController<? extends Activity> under = screens.peek();
                top.pause();
                under.restart();
                Integer code = requestCodes.remove(top.get());
                if (code != null && code >= 0) {
                    shadowOf(under.get()).callOnActivityResult(code, shadowOf(top.get()).getResultCode(), shadowOf(top.get()).getResultIntent());
                }
                under.resume().postResume();
                top.stop().destroy();
                App.settle(500);
            } else {
                return;
            }
        }
    }

    private void show(int step) throws Exception {
        Activity screen = screens.peek().get();
        String name = step + "-" + screen.getClass().getSimpleName();
        System.out.println(screen.getClass().getSimpleName() + "\n" + App.dump(screen.getWindow().getDecorView()));
        System.out.println("screenshot: " + App.screenshot(screen.getWindow().getDecorView(), new File("target/screens/" + name + ".png")));
        Dialog dialog = dialog();
        if (dialog != null) {
            View root = dialog.getWindow().getDecorView();
            System.out.println("Dialog over it\n" + App.dump(root));
            System.out.println("screenshot: " + App.screenshot(root, new File("target/screens/" + name + "-dialog.png")));
        }
        String latest = ShadowToast.getTextOfLatestToast();
        if (latest != null && !latest.equals(toast)) System.out.println("Toast: " + latest);
        toast = latest;
        System.out.println();
    }
}
