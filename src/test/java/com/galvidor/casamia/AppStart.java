package com.galvidor.casamia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.galvidor.casamia.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import common.ContextProvider;
import standin.AppRestServer;

/**
 * Starts the app in its host, Robolectric, as a launcher tap would (README: "Start the app"): the
 * REST stand-in, then the launcher intent through FBApplication and MainActivity, which starts
 * IntroActivity under request 500. It runs the main looper for 1.5 s (the intro's checks end the
 * process 2 s after they fail), prints the activity stack and the URL the web view was asked to
 * load, and writes a PNG of each screen under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        AppRestServer rest = AppRestServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            ShadowActivity.IntentForResult intro = shadowOf(main).getNextStartedActivityForResult();
            System.out.println("MainActivity started " + intro.intent.getComponent().getClassName()
                    + " under request " + intro.requestCode);
            Activity introActivity = Robolectric.buildActivity(
                    Class.forName(intro.intent.getComponent().getClassName()).asSubclass(Activity.class), intro.intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

            System.out.println("Activity stack:");
            for (Activity activity : ContextProvider.getInstance().activities) {
                System.out.println("  " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
            }
            System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
            System.out.println("Main web view asked to load: " + shadowOf(main.getWebView()).getLastLoadedUrl());
            screenshot(main, "main");
            screenshot(introActivity, "intro");
        } finally {
            rest.stop();
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file);
    }
}
