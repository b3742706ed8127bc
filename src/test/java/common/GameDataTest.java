/*
 * Checks with Robolectric that the app's shipped data is complete: the database that
 * StatisticsDbHelper opens must hold a zeroed star row for each topic in Constantes.topics_gold
 * and three incomplete trophies. Each topic must also have every string, drawable and raw resource
 * that its word count promises, and none past it.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.weltano.learnportuguesefree.game.Constantes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void databaseIsSeededWithEveryTopicAndTrophyAtZero() {
        StatisticsDbHelper helper = new StatisticsDbHelper(context, Constantes.db_name, null, 2);
        SQLiteDatabase db = helper.getReadableDatabase();
        for (String topic : Constantes.topics_gold) {
            Cursor c = db.rawQuery("SELECT star1, star2, star3 FROM Statistics WHERE topic=?", new String[]{topic});
            assertTrue("no row for " + topic, c.moveToFirst());
            // Summing tests all three stars at once: stars 0, 1, 0 give 1 and fail.
            assertEquals(0, c.getInt(0) + c.getInt(1) + c.getInt(2));
            c.close();
        }
        Cursor trophies = db.rawQuery("SELECT trophy FROM Trophy WHERE complete=0", null);
        // Only rows with complete=0 are counted, so exactly three trophies must start unearned.
        assertEquals(3, trophies.getCount());
        trophies.close();
        helper.close();
    }

    @Test
    public void everyTopicResolvesItsWordsPicturesAndSounds() {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        // The arrays are paired by index, so a length mismatch would pair a topic with another
        // topic's count.
        assertEquals(Constantes.topics_gold.length, Constantes.topics_gold_num.length);
        for (int t = 0; t < Constantes.topics_gold.length; t++) {
            String topic = Constantes.topics_gold[t];
            int count = Integer.parseInt(Constantes.topics_gold_num[t]);
            // Index 0 needs a string, a string named with _art and a drawable, but no raw sound.
            assertNotEquals(topic, 0, res.getIdentifier(topic + 0, "string", pkg));
            assertNotEquals(topic, 0, res.getIdentifier(topic + "0_art", "string", pkg));
            assertNotEquals(topic, 0, res.getIdentifier(topic + 0, "drawable", pkg));
            // Words run from 1 to count inclusive, and each needs all three kinds under one name,
            // e.g. "color3".
            for (int n = 1; n <= count; n++) {
                assertNotEquals(topic + n, 0, res.getIdentifier(topic + n, "string", pkg));
                assertNotEquals(topic + n, 0, res.getIdentifier(topic + n, "drawable", pkg));
                assertNotEquals(topic + n, 0, res.getIdentifier(topic + n, "raw", pkg));
            }
            // The next index must be missing, so the count can't be too low: for a topic "color"
            // with count 14, "color15" must resolve to 0.
            assertEquals("word count of " + topic, 0, res.getIdentifier(topic + (count + 1), "string", pkg));
        }
    }
}
