/*
 * Starts a StubServer and points AppCatalog and RemoteConfigTask at it before any activity exists,
 * so the app's first requests reach the stub. The launcher class comes from the manifest's launch
 * intent rather than being named, and is built with that intent. Two polling phases then run the
 * main looper: up to 10 seconds until a catalog arrives, then a fixed 40 rounds for icons. After
 * them the screen is printed and drawn to a PNG.
 */
package com.galsavo.mathpuzzles.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsavo.mathpuzzles.R;
import com.galsavo.mathpuzzles.activities.AppCatalog;
import com.galsavo.mathpuzzles.util.RemoteConfigTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, run in Robolectric as Android would run it: serves stubs/server on 127.0.0.1,
 * points the catalog and remote config settings at it, launches the manifest's launcher activity,
 * prints what the screen shows and saves it as target/splash.png.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = new StubServer(new File("stubs/server")).start();
        AppCatalog.storageBaseUrl = server.base();
        RemoteConfigTask.configUrl = server.base() + "puzzle.txt";

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // The loop ends when the catalog is set or after 10000 ms, and timing out fails nothing,
        // so the printout then shows whatever the screen holds. Each round idles the main looper
        // and sleeps 50 ms so that work on other threads can deliver.
        long end = System.currentTimeMillis() + 10000;
        while (AppCatalog.getApps() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Lets Glide fetch and deliver the icons.
        for (int i = 0; i < 40; i++) {
            // 40 rounds of 50 ms add about two seconds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("Screen: " + activity.getTitle());
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.morelist);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = (TextView) grid.getChildAt(i).findViewById(R.id.name);
            System.out.println("  app: " + name.getText());
        }
        Button skip = (Button) activity.findViewById(R.id.skip);
        System.out.println("  button: " + skip.getText()
                + (skip.getVisibility() == View.VISIBLE ? "" : " (hidden)"));

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw()
        // render real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/splash.png");
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved " + png.getPath());
        server.stop();
    }
}
