package com.bririlor.inshake;

import android.app.Activity;
import android.content.Intent;

import com.bririlor.inshake.activities.SplashActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.ApiServer;

/**
 * Starts the app as Android would: the replacement server, InShakeApp, then the launcher screen.
 * It waits through the splash, then taps the ids given in -Dtap (comma-separated), and for each
 * screen prints what it shows and writes a screenshot to target/screens/.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dtap=entrar]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        ApiServer.start();
        try {
            Activity screen = App.open(SplashActivity_.class, new Intent());
            show(screen, 0);
            Thread.sleep(3500);
            App.settle(500);
            screen = App.next();
            show(screen, 1);
            String[] taps = System.getProperty("tap", "").split(",");
            for (int i = 0; i < taps.length; i++) {
                if (taps[i].isEmpty()) continue;
                App.tap(screen, screen.getResources().getIdentifier(taps[i], "id", screen.getPackageName()));
                App.settle(2000);
                Activity next = App.next();
                if (next != null) screen = next;
                App.settle(2000);
                show(screen, i + 2);
            }
        } finally {
            ApiServer.stop();
        }
    }

    private static void show(Activity screen, int step) throws Exception {
        System.out.println(App.dump(screen));
        File file = App.screenshot(screen, new File("target/screens/" + step + "-" + screen.getClass().getSimpleName() + ".png"));
        System.out.println("screenshot: " + file.getPath() + "\n");
    }
}
