/*
 * Manually run walk-through of the real launch path: it starts ApiServer, opens SplashActivity
 * from a launcher intent, accepts the agreement dialog, grants any requested permissions and waits
 * for the intent that starts MainActivity. It then opens MainActivity with that intent, lets it
 * run two seconds of app time, prints the visible texts and saves a 1080 by 1920 screenshot.
 * Native graphics mode makes the screenshot hold real drawn pixels.
 */
package com.zy.timetools;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zy.timetools.activitys.MainActivity;
import com.zy.timetools.activitys.SplashActivity;
import com.zy.timetools.apiserver.ApiServer;
import com.zy.timetools.dialogs.AgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * The start (not part of the test run): starts the web API replacement, launches SplashActivity as
 * the launcher does, agrees, answers the permission request, lets the splash flow run on to
 * MainActivity, then prints the texts on screen and writes target/start-screen.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        int port = ApiServer.start(0);
        System.setProperty("timetools.api.url", "http://127.0.0.1:" + port + "/Api/");
        try {
            // An explicit launcher intent gives SplashActivity the same action and category as a
            // tap on the app icon.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
            run(300);
            // Only an AgreementDialog among the fragments is clicked; if none is shown, the flow
            // simply goes on.
            for (Fragment fragment : splash.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof AgreementDialog) {
                    System.out.println("agreement dialog: " + texts(((AgreementDialog) fragment).getDialog().getWindow().getDecorView()));
                    ((AgreementDialog) fragment).getDialog().findViewById(R.id.agree).performClick();
                }
            }
            run(300);
            // Robolectric records permission requests instead of showing a dialog, so the grant
            // and the result callback are supplied by hand.
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            if (request != null) {
                System.out.println("permissions asked: " + Arrays.toString(request.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                // The callback is called directly with every permission granted, as the system
                // would after the user agreed.
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
            Intent next = null;
            // Up to 200 rounds of 50 ms, ten seconds of app time, for the splash flow to start
            // MainActivity; each round drains all intents started since the last.
            for (int i = 0; i < 200 && next == null; i++) {
                run(50);
                for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
                    System.out.println("started: " + started);
                    if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName())) {
                        next = started;
                    }
                }
            }
            assertNotNull("the splash flow did not go on to MainActivity", next);
            // Robolectric does not start the next activity by itself, so MainActivity is built
            // from the captured intent.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            run(2000);
            View screen = main.getWindow().getDecorView();
            System.out.println("on screen: " + texts(screen));
            screenshot(main, new File("target/start-screen.png"));
        } finally {
            // Stopped in finally so a failed assert does not leave the server running.
            ApiServer.stop();
        }
    }

    /** Lets the app's main looper run for the given app time, with the network threads' replies. */
    private static void run(long millis) throws InterruptedException {
        // Each step sleeps 10 ms of real time for the network threads and advances the looper
        // clock by 50 ms, so run(300) is six steps.
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Depth-first walk collecting the text of each shown, non-empty TextView, each prefixed
        // with " | ".
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // An exact 1080 by 1920 measure and layout give the decor view a phone-sized frame before
        // it is drawn into the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
