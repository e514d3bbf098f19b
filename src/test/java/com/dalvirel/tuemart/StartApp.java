/*
 * Runs the app's launcher activity once, the way a phone would start it, and asserts nothing about
 * the screen itself. It resolves the launcher class from the launch intent the package manager
 * builds from the manifest, then builds that activity visible. Next it idles the main looper until
 * the collected screen texts stay unchanged for a second. The texts come from a depth-first walk
 * that skips hidden subtrees, and the decor view is drawn into a bitmap that is saved as a PNG.
 */
package com.dalvirel.tuemart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): opens the launcher activity from the manifest as a phone would, lets the
 * main looper run until the server's first answers are shown, prints the texts on screen and
 * writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be reachable and Retrofit must post to the main thread before the
        // activity makes its first calls.
        ShopTest.awaitServer();
        ShopTest.retrofitCallbacksOnMainThread();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        // Settled once the texts on screen stop changing for a second.
        View root = activity.getWindow().getDecorView();
        String shown = "";
        // The loop stops after 30 seconds at most, or once a full second passes without a change;
        // texts that last change at 2.0 seconds end the wait at about 3.0 seconds.
        long stableSince = System.currentTimeMillis(), end = stableSince + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1000) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            String now = texts(root, new StringBuilder()).toString();
            if (!now.equals(shown)) {
                shown = now;
                stableSince = System.currentTimeMillis();
            }
        }
        System.out.println("=== On screen (" + launcher.getSimpleName() + ") ===\n" + shown);

        // At xhdpi the qualifiers give a 720 by 1280 pixel screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== Screenshot: target/screen.png ===");
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // A hidden view's children are skipped too, because the return happens before the
        // recursion.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are left out, and the others are appended in depth-first tree order, one per
        // line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
