package com.melvaren.app;

import android.app.Activity;

import com.melvaren.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start: the server stand-in, then (Robolectric being the Android host) the application from
 * the manifest and its launcher activity. Prints each screen the start leads to and what it shows.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppDriver.startServer();
        try {
            AppDriver.freshInstall();
            Activity first = AppDriver.launch();
            show(first);
            // The splash leads on by itself (silent registration with the server) to the first screen a user works with.
            Activity next = AppDriver.next(com.melvaren.app.ui.loginsplash.LoginSplashActivity.class);
            show(next);
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        for (String text : AppDriver.visibleTexts(activity)) {
            System.out.println("   " + text);
        }
    }
}
