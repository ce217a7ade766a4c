/*
 * Base class for the Robolectric app tests: before each test it nulls cached singletons, starts
 * IrisServer with the user alice, and resets the fast-login flag, the API session and HTTP state;
 * after each test it stops the server. Subclasses store an account and start HomeScreenActivity
 * through launch() or signIn(), then use waitFor() so work done on other threads can post back to
 * the main looper until a condition holds.
 */
package org.belrito.iris;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.belrito.iris.activity.HomeScreenActivity;
import org.belrito.iris.http.ApiService;
import org.belrito.iris.http.HttpManager;
import org.belrito.iris.util.PasswordNavigator;
import org.belrito.iris.util.PreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.server.IrisServer;

/** Starts the server stand-in and launches the home screen the way the launcher does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected IrisServer server;

    @Before
    public void startServer() throws Exception {
        // Runs before anything else here calls getInstance(), so classes that cache themselves in
        // a static non-final field named instance build a new object for this test.
        resetSingletons();
        server = new IrisServer().start();
        server.addUser("alice", "secret", "Alice Smith");
        // The home screen claims this flag to start fast login once per process; clearing it lets
        // this test's launch start fast login again.
        PasswordNavigator.fastLoginStarted.set(false);
        ApiService.getInstance().clearSession();
        HttpManager.reset();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Robolectric keeps static fields between tests: every getInstance() singleton starts anew. */
    private static void resetSingletons() throws Exception {
        // The path is relative to the working directory; if target/classes does not exist,
        // Files.walk throws and setup fails.
        Path root = Paths.get("target/classes");
        try (Stream<Path> files = Files.walk(root)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                String name = root.relativize(path).toString();
                // Keeps only compiled classes under both package roots;
                // org/belrito/iris/util/CacheManager.class, for example, loses its six-character
                // ".class" and becomes org.belrito.iris.util.CacheManager.
                if (!name.endsWith(".class") || !(name.startsWith("org/belrito/") || name.startsWith("com/belrito/"))) {
                    continue;
                }
                // Passing false loads each class without running its static initialisers, since
                // most classes are only scanned here.
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, AppTest.class.getClassLoader());
                if (android.app.Application.class.isAssignableFrom(type)) {
                    // PreferenceStore reaches its settings file through IrisApp.getInstance(), so
                    // the running application's static field is left alone.
                    continue; // the application of this test
                }
                for (Field field : type.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Final fields cannot be set this way, and fields with other names, such as
                    // PasswordNavigator.fastLoginStarted, are reset explicitly in startServer.
                    if (field.getName().equals("instance") && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }

    /** Stores the account as the sign-in screen does. */
    protected void storeAccount(String user, String password) {
        // The user name and server address go under raw keys, while the password goes through
        // setPassword and its own key.
        PreferenceStore.putString("uName", user);
        PreferenceStore.setPassword(password);
        PreferenceStore.putString("uServerAdd", server.url());
    }

    protected ActivityController<HomeScreenActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), HomeScreenActivity.class);
        // setup() takes the activity through create, start and resume; the idle() that follows
        // runs whatever those steps posted to the main looper.
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Signed in as alice, with the home screen up. */
    protected HomeScreenActivity signIn() {
        storeAccount("alice", "secret");
        HomeScreenActivity activity = launch().get();
        // Sign-in runs off the main thread, so this waits for LOGIN_STATUS 100 (signed in) and a
        // ready session; -1 means the status has not been written yet.
        waitFor(() -> PreferenceStore.getInt("LOGIN_STATUS", -1) == 100 && ApiService.getInstance().isSessionReady());
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run until the condition holds (work on other threads posts back to it). */
    protected static void waitFor(BooleanSupplier condition) {
        // Allows ten seconds; each pass runs pending main-looper work and then sleeps 20 ms so
        // background threads can make progress.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle so tasks posted just before the loop ended still run, then the assertion
        // fails with its message if time ran out.
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
