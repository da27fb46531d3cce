package com.hm.eJobsUsers.stub;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hm.eJobsUsers.AppTestBase;
import com.hm.eJobsUsers.MainActivity;
import com.hm.eJobsUsers.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on this machine (the README's start command): runs Run with JUnitCore, which
 * starts the API stand-in, launches SplashActivity as the launcher intent does, follows it to
 * MainActivity, prints the texts on each screen and writes target/screens/N-Activity.png.
 * Not a test: surefire does not pick it up (name, and it lives under stubs/api).
 */
public final class StartApp {

    private StartApp() {
    }

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader());
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run extends AppTestBase {

        private int screen;

        @Test
        public void start() throws IOException {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            show(splash);

            Intent[] next = new Intent[1];
            boolean moved = idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 60000);
            System.out.println("API calls: " + api().callCounts());
            assertTrue("SplashActivity did not start the next screen within 60 s", moved);

            Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
            idleFor(3000);
            show(main);
            System.out.println("API calls: " + api().callCounts());
        }

        /** Prints the visible texts of the activity's window and saves it as a PNG. */
        private void show(Activity activity) throws IOException {
            String name = activity.getClass().getSimpleName();
            View decor = activity.getWindow().getDecorView();
            System.out.println("---- " + name);
            printTexts(decor);
            int w = decor.getWidth(), h = decor.getHeight();
            if (w == 0 || h == 0) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                w = dm.widthPixels;
                h = dm.heightPixels;
                decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
                decor.layout(0, 0, w, h);
            }
            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bmp));
            File file = new File("target/screens/" + (++screen) + "-" + name + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("---- screen saved: " + file.getPath());
        }

        private static void printTexts(View v) {
            if (!v.isShown()) return;
            if (v instanceof TextView) {
                CharSequence text = ((TextView) v).getText();
                if (text != null && text.toString().trim().length() > 0) System.out.println(text.toString().trim());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int k = 0; k < g.getChildCount(); k++) printTexts(g.getChildAt(k));
            }
        }
    }
}
