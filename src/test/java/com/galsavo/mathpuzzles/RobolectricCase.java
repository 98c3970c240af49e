package com.galsavo.mathpuzzles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.galsavo.mathpuzzles.activities.AppCatalog;
import com.galsavo.mathpuzzles.start.StubServer;
import com.galsavo.mathpuzzles.util.LevelProgress;
import com.galsavo.mathpuzzles.util.PrefsHelper;
import com.galsavo.mathpuzzles.util.RateDialog;
import com.galsavo.mathpuzzles.util.RemoteConfigTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: resets the static state that outlives a test, points the servers at a
 * closed local port, and serves files from a local stand-in server when a test asks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RobolectricCase {
    protected static final String CLOSED = "http://127.0.0.1:9/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Application app;
    protected StubServer server;

    @Before
    public void resetStaticState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        setStatic(LevelProgress.class, "pendingLevels", null);
        setStatic(LevelProgress.class, "completedLevels", null);
        setStatic(Glide.class, "glide", null);
        RateDialog.setConfig(new RateDialog.RateConfig());
        AppCatalog.setApps(null);
        AppCatalog.storageBaseUrl = CLOSED;
        RemoteConfigTask.configUrl = CLOSED + "puzzle.txt";
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Serves dir on 127.0.0.1 and returns its address. */
    protected String serve(File dir) throws Exception {
        String base = hold(dir);
        server.start();
        return base;
    }

    /** Like serve, but requests wait until the test calls server.start(). */
    protected String hold(File dir) throws Exception {
        server = new StubServer(dir);
        return server.base();
    }

    /** Serves one file of the given text from a fresh folder and returns its address. */
    protected String serve(String name, String text) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        return serve(dir) + name;
    }

    /** From now on only url opens, as on a phone with a browser and no store app. */
    protected void onlyBrowserOpens(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        shadowOf(app).checkActivities(true);
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(PrefsHelper.prefsName, 0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for at most 10 seconds. */
    protected static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
    }
}
