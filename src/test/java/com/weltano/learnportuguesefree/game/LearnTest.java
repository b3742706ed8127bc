/*
 * Robolectric tests of the Learn screens. start builds a screen for a topic type and word count,
 * and id resolves resources named by type plus word number, such as season3, as a string, a
 * drawable or a raw sound. The tests step through the words with next and previous, count
 * soundPool playbacks and read the check flag in MisPreferencias.
 */
package com.weltano.learnportuguesefree.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

    private Learn start(Class<? extends Learn> screen, String type, String num) {
        Intent intent = new Intent(app, screen).putExtra("type", type).putExtra("num", num);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private int id(String name, String kind) {
        // getIdentifier returns 0 for an unknown name, so a missing resource would make the
        // comparisons run against 0 rather than fail at lookup.
        return app.getResources().getIdentifier(name, kind, app.getPackageName());
    }

    @Test
    public void showsEachWordWithPictureAndSoundAndStoresVocabularyCheckAtTheLast() {
        Learn learn = start(Learn.class, "season", "4");
        ImageView picture = learn.findViewById(R.id.iv_learn);
        TextView word = learn.findViewById(R.id.tv_learn);
        for (int n = 1; n <= 4; n++) {
            assertEquals(app.getString(id("season" + n, "string")), word.getText().toString());
            assertEquals(id("season" + n, "drawable"), shadowOf(picture.getDrawable()).getCreatedFromResId());
            // 300 ms of main-looper time lets the shown word's sound be played before its
            // playbacks are counted.
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(1, shadowOf(learn.soundPool).getResourcePlaybacks(id("season" + n, "raw")).size());
            // The vocabulary check stays 0 for words 1 to 3 and becomes 1 only once word 4 is
            // shown.
            assertEquals(n == 4 ? 1 : 0, prefs.getInt("seasonvocabulary_check", 0));
            // Next is clicked only three times, because it is hidden on the last word.
            if (n < 4) learn.findViewById(R.id.next).performClick();
        }
        assertEquals(View.INVISIBLE, learn.findViewById(R.id.next).getVisibility());
        picture.performClick();
        // Tapping the picture plays season4 again, so its playback count rises to two.
        assertEquals(2, shadowOf(learn.soundPool).getResourcePlaybacks(id("season4", "raw")).size());
        learn.findViewById(R.id.previous).performClick();
        assertEquals(app.getString(id("season3", "string")), word.getText().toString());

        learn.findViewById(R.id.home).performClick();
        Intent next = shadowOf(learn).getNextStartedActivity();
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("learn", next.getStringExtra("envio"));
        assertTrue(learn.isFinishing());
    }

    @Test
    public void learnScreensOfTheOwnTopicsLeaveTheArticleOutWhenArticlesAreOff() {
        // With mostrar_articulos off, the expected text is the bare word with no article in front.
        prefs.edit().putBoolean("mostrar_articulos", false).commit();
        TextView word = start(Learn_Months.class, "season", "4").findViewById(R.id.tv_learn);
        assertEquals("primavera", word.getText().toString());
    }
}
