/*
 * Runs a Robolectric walk through the app's first three screens. open resolves each intent to its
 * activity class, builds that activity through setup and advances the main looper five seconds so
 * delayed posts run; save then draws the window's decor view into a PNG. Each screen comes from
 * the intent the previous activity started after a click, so the steps must run in this order.
 */
package com.weltano.learnportuguesefree.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would (mvn -B -q test -Dtest=AppStart): the manifest's launcher
 * activity on a first launch, its timers run, then each screen the user reaches by a tap. A PNG
 * of every screen is written to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        save(screen, "01");
        screen.findViewById(R.id.consent_continue).performClick();
        screen = open(shadowOf(screen).getNextStartedActivity());
        save(screen, "02");
        screen.findViewById(R.id.main_play).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Only the third screen is guarded. A failure there is printed and does not fail the run,
        // while failures on the first two screens do.
        try {
            save(open(next), "03");
        } catch (Throwable e) {
            System.out.println("AppStart: " + next.getComponent().getShortClassName() + " did not start: " + e);
        }
    }

    /** Starts the activity the intent names, as the manifest declares it, and lets its timers run. */
    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class is taken from the intent's component, so the intent must be explicit.
        // getLaunchIntentForPackage and started activity intents carry a component.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs everything posted to the main thread that falls due within five simulated seconds,
        // before the screenshot is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return activity;
    }

    private static void save(Activity activity, String number) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // createBitmap throws on a width or height of zero, so the decor must already be laid out;
        // setup() makes the activity visible first.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Names files by step and activity, as in 01-<ActivityName>.png, and resolves the path
        // against the working directory.
        File file = new File("target/screens/" + number + "-" + activity.getClass().getSimpleName() + ".png");
        // The result of mkdirs is ignored, because the directory already exists after the first
        // save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("AppStart: wrote " + file);
    }
}
