/*
 * Boots the app under Robolectric as a device launch would, against a local BackendServer, and
 * saves a PNG of what the launcher activity draws. The single test sets the api_base_url system
 * property to the server's address before the activity is built. It then finds the launcher
 * activity through the package manager instead of naming a class, drives it through setup, pumps
 * the main looper, and draws the decor view into a bitmap. The finally block stops the server
 * whether launch or drawing succeeds or fails.
 */
package ru.prideren.englishwords.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;

/**
 * The app's start, as README's start command runs it: the backend stand-in on 127.0.0.1, the
 * base-URL setting pointed at it, the Application from the manifest, then the manifest's launcher
 * activity; a PNG of the first screen goes to target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Passes 0 as the port; the real address is always read back through getBaseUrl rather
        // than assumed.
        BackendServer server = new BackendServer(0);
        System.setProperty("api_base_url", server.getBaseUrl());
        try {
            Context context = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + context.getClass().getName() + ", backend: " + server.getBaseUrl());
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launch intent's component names the manifest's launcher activity; asSubclass
            // throws ClassCastException if that class is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Fifty rounds of a real 100 ms sleep, each followed by draining the main looper, give
            // background work about five seconds to post its results before the screenshot.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                Shadows.shadowOf(Looper.getMainLooper()).idle();
            }

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; a zero width or height would make
            // createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/main.png");
            // mkdirs creates target/screenshots when it is missing; its result is ignored, so a
            // failure only shows when the stream opens.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot of the first screen: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
