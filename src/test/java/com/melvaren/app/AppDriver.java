package com.melvaren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.lib.modservice.parser.ImClient;
import com.melvaren.lib.modservice.provider.MMRContentProvider;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.stub.server.StubServer;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ServerConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays Android's part under Robolectric: starts the server stand-in and points the app at it, launches the
 * manifest's launcher activity, runs the services the app starts (each IntentService request on this thread,
 * as its worker would; once launched, any other service is created once and gets each start) and opens the
 * activities it starts.
 */
public final class AppDriver {

    /** Requests that never end by design (the background sync loop); they are not run here. */
    private static final List<String> ENDLESS = Arrays.asList("action.syncBackground", "action.stopSyncBackground");

    /** The endless requests started so far, oldest first, for a test that runs them itself. */
    public static final List<Intent> NOT_RUN = new ArrayList<>();

    /** Started services (not IntentServices) that are running, by class name. */
    private static final Map<String, Service> RUNNING = new HashMap<>();

    /** Whether the app was started from the launcher (then every started service runs, not only IntentServices). */
    private static boolean launched;

    /** The activities opened so far, oldest first. */
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private AppDriver() {
    }

    /** The server stand-in on a free loopback port, and the app's LOCAL server setting pointed at it. */
    public static StubServer startServer() throws IOException {
        StubServer server = new StubServer(0, Files.createTempDirectory("mmr-server").toFile()).start();
        System.setProperty("mmr.server.port", String.valueOf(server.getPort()));
        // MMRApplication.onCreate read the port before it was set; the setting reads it again now.
        ServerConfig.switchEnvironment(ServerConfig.ENV_LOCAL);
        return server;
    }

    /**
     * A fresh install: the services the last launch started are destroyed (IMService logs out of ImClient),
     * their background work has ended, and no user is cached from an earlier application of this JVM.
     */
    public static void freshInstall() {
        for (Service service : RUNNING.values()) {
            service.onDestroy();
        }
        RUNNING.clear();
        // the screens of the last launch close too: their receivers (LocalBroadcastManager is one for the JVM) stop listening
        for (ActivityController<?> screen : OPEN) {
            if (!screen.get().isDestroyed()) {
                close(screen);
            }
        }
        OPEN.clear();
        NOT_RUN.clear();
        launched = false;
        awaitBackground();
        UserManager.release();
        ImClient.release();
    }

    /**
     * MMRContentProvider builds its router once per process (static fields), so in one JVM its handlers keep the
     * first test's application and read that one's preferences (a week ServicePreferences cached for the same
     * book id): the router is built again for this application.
     */
    public static void freshProvider(Context context) {
        ReflectionHelpers.setStaticField(MMRContentProvider.class, "uriRouter", null);
        Robolectric.setupContentProvider(MMRContentProvider.class, ProviderContract.getAuthority(context.getPackageName()));
    }

    /**
     * Waits (a minute at most) until no AsyncTask of an earlier screen or service runs any more: they all
     * share one static serial executor in this JVM, so a task still running holds back every later execute(),
     * and a late one may build UserManager again on an application that is gone.
     */
    public static void awaitBackground() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
                quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (pool.getActiveCount() > 0) {
            for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                if (t.getKey().getName().startsWith("AsyncTask")) {
                    System.err.println("AsyncTask still running: " + t.getKey() + " " + Arrays.toString(t.getValue()));
                }
            }
        }
    }

    /** The activity the launcher starts: MAIN/LAUNCHER resolved through the package manager. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        assertEquals("launcher activities", 1, found.size());
        ActivityInfo info = found.get(0).activityInfo;
        main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launched = true;
        // the one service the screens bind: bindService hands them its binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ManifestOperateService.class),
                Robolectric.buildService(ManifestOperateService.class).create().get().onBind(ManifestOperateService.createIntent(app)));
        return open(Class.forName(info.name).asSubclass(Activity.class), main);
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /**
     * The user leaves the app from the screen on top (the screens before it on the way in have finished):
     * it is closed, then what that starts runs.
     */
    public static void leave() throws Exception {
        ActivityController<?> top = OPEN.remove(OPEN.size() - 1);
        for (ActivityController<?> earlier : new ArrayList<>(OPEN)) {
            if (earlier.get().isFinishing()) { // Android has destroyed the finished screens by now
                close(earlier);
                OPEN.remove(earlier);
            }
        }
        close(top);
        pump();
    }

    /**
     * Closes a screen. Every screen registers the one screen-lock receiver of AppLockLifecycleCallbacks; Android keeps
     * a registration per screen, Robolectric one for all, dropped by the first screen that closes: the next
     * screens' unregistering fails here only (after the app's own onDestroy work has run).
     */
    public static void close(ActivityController<?> screen) {
        try {
            screen.pause().stop().destroy();
        } catch (IllegalArgumentException e) {
            if (!String.valueOf(e.getMessage()).startsWith("Receiver not registered")) {
                throw e;
            }
        }
    }

    /** Runs the services started so far and what they post to the main thread; the clock moves on by 100 ms. */
    public static void pump() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started = shadowOf(app).getNextStartedService();
            if (started == null) {
                return;
            }
            Class<?> type = Class.forName(started.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                if (!ENDLESS.contains(started.getAction())) {
                    Robolectric.buildIntentService(type.asSubclass(IntentService.class), started).create().handleIntent().destroy();
                } else {
                    NOT_RUN.add(started);
                }
            } else if (launched) {
                // from the launcher on, a started service is created once and then gets each start
                Service service = RUNNING.get(type.getName());
                if (service != null && shadowOf(service).isStoppedBySelf()) {
                    // it stopped itself (DbUpgradeService when its work is done): a new start creates it again
                    service.onDestroy();
                    service = null;
                }
                if (service == null) {
                    service = Robolectric.buildService(type.asSubclass(Service.class), started).create().get();
                    RUNNING.put(type.getName(), service);
                }
                service.onStartCommand(started, 0, RUNNING.size());
            }
        }
    }

    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1500; i++) {
            pump();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for the app to start an activity of this type (others started on the way are passed over) and opens it. */
    public static <T extends Activity> T next(Class<T> type) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        waitFor(type.getSimpleName(), () -> {
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertNotNull(found[0]);
        return open(type, found[0]);
    }

    /** The texts a user sees on the screen (TextViews that are shown; an empty field shows its hint). */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText && tv.getHint() != null) {
                text = "[" + tv.getHint() + "]";
            }
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
