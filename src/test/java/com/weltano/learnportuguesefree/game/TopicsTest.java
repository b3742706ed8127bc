/*
 * Robolectric tests of the Topics_new screen: the grid of topic cells laid out from
 * TopicCatalog.DESIGN14_TOPICS, the popups opened by cells and header views, tier locks, trophy
 * cells, the avatar editor, rating prompts and the coin market. Each test seeds state in the
 * MisPreferencias preferences and, through SQL updates, in the Statistics and Trophy tables of
 * db_LearnPortuguese, then starts the activity and idles the main looper. cell scrolls the
 * RecyclerView to the row that holds a name. popup reads the latest popup window. image reads the
 * resource id a drawable was created from, so badges and locks are compared as R.drawable ids.
 */
package com.weltano.learnportuguesefree.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import common.StatisticsDbHelper;
import common.TopicCatalog;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    /**
     * Ids of the three cells in one grid row, indexed by the column of a name in DESIGN14_TOPICS.
     */
    private static final int[] CELLS = {R.id.llnieto1, R.id.llnieto2, R.id.llnieto3};
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Topics_new start(Intent intent) {
        Topics_new activity = Robolectric.buildActivity(Topics_new.class, intent).setup().get();
        // Gives tasks posted during setup 100 ms to run before the test reads any views.
        idle(100);
        return activity;
    }

    private Topics_new start() {
        return start(new Intent(app, Topics_new.class));
    }

    /** The cell of a grid name, scrolled into view. */
    private static View cell(Topics_new activity, String name) {
        // Scans each row for the name; its column picks the id from CELLS, so this depends on
        // every row having exactly three entries, which the catalog test asserts.
        for (int row = 0; row < TopicCatalog.DESIGN14_TOPICS.length; row++) {
            int col = Arrays.asList(TopicCatalog.DESIGN14_TOPICS[row]).indexOf(name);
            if (col >= 0) {
                RecyclerView grid = activity.findViewById(R.id.myrecyclerView);
                // The row has to be scrolled to and laid out first; otherwise
                // findViewHolderForAdapterPosition returns null.
                grid.scrollToPosition(row);
                idle(10);
                return grid.findViewHolderForAdapterPosition(row).itemView.findViewById(CELLS[col]);
            }
        }
        // A name found in no row fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    private static PopupWindow popupWindow() {
        // This is the newest popup shown anywhere in the app, so opening another popup makes
        // earlier ones unreachable through these helpers.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static View popup() {
        return popupWindow().getContentView();
    }

    private static int image(View view) {
        // Throws ClassCastException if the view is not an ImageView.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String text(Topics_new activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What Exam and Exam_trophy write when an exam ends. */
    private void sql(String sql, Object... args) {
        // Uses the same database name and version 2 as the app, so the statements reach the rows
        // the screen reads. The helper is closed before the activity opens its own.
        StatisticsDbHelper helper = new StatisticsDbHelper(app, "db_LearnPortuguese", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(sql, args);
        helper.close();
    }

    private void stats(String topic, int star1, int star2, int star3) {
        // UPDATE changes only existing rows, so a topic with no row is silently left as it was.
        sql("UPDATE Statistics SET star1=?, star2=?, star3=? WHERE topic=?", star1, star2, star3, topic);
    }

    private void trophy(String tier, int complete) {
        // The tests use complete 1 for a plain pass and 2 for a diamond pass.
        sql("UPDATE Trophy SET complete=? WHERE trophy=?", complete, tier);
    }

    private void assertStarted(Topics_new activity, Class<?> screen, String type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
    }

    @Test
    public void gridShowsEveryTopicWithItsBadgeAndTheHeaderTotalsAfterAnExam() {
        // Seeds the header: 7 coins, the name Ana and avatar number 3.
        prefs.edit().putInt("num_monedas", 7).putString("nombre_avatar", "Ana").putInt("imagen_avatar_numero", 3).commit();
        Topics_new before = start();
        for (String[] row : TopicCatalog.DESIGN14_TOPICS) {
            for (String name : row) {
                // Only names in topics_gold are topics. Each one's cell text must end with its
                // string resource, named after the topic plus 0 (for example color0).
                if (Arrays.asList(Constantes.topics_gold).contains(name)) {
                    String title = app.getString(app.getResources().getIdentifier(name + 0, "string", app.getPackageName()));
                    assertTrue(name, text(cell(before, name), R.id.tv).endsWith(title));
                }
            }
        }
        // With no statistics, every topic shows the zero-star badge.
        assertEquals(R.drawable.topic_0star, image(cell(before, "color").findViewById(R.id.iv_topic_star)));

        // A star3 of 2 is read as the third star plus a diamond. Stars are 3+3+2+1 = 9 and
        // diamonds are 1, which tvExp and tvExp_diamond must show, and color's badge becomes
        // topic_4star.
        stats("color", 1, 1, 2);
        stats("food", 1, 1, 1);
        stats("vegetable", 1, 1, 0);
        stats("numero", 1, 0, 0);
        Topics_new after = start(new Intent(app, Topics_new.class).putExtra("envio", "exam1"));
        assertEquals("9", text(after, R.id.tvExp));
        assertEquals("1", text(after, R.id.tvExp_diamond));
        assertEquals("7", text(after, R.id.tvExp_coins));
        assertEquals("Ana", text(after, R.id.tv_avatar_name_head));
        assertEquals(R.drawable.icon_avatar_3, image(after.findViewById(R.id.iv_avatar_head)));
        // fruit has no statistics, so it stays at zero stars.
        String[] topics = {"color", "food", "vegetable", "numero", "fruit"};
        int[] badges = {R.drawable.topic_4star, R.drawable.topic_3star, R.drawable.topic_2star, R.drawable.topic_1star, R.drawable.topic_0star};
        for (int i = 0; i < topics.length; i++) {
            assertEquals(topics[i], badges[i], image(cell(after, topics[i]).findViewById(R.id.iv_topic_star)));
        }
        // A diamond shows in full, a third star without a diamond shows grey, and fewer stars hide
        // the icon.
        assertEquals(R.drawable.topic_diamond, image(cell(after, "color").findViewById(R.id.iv_topic_diamond)));
        assertEquals(R.drawable.topic_diamond_grey, image(cell(after, "food").findViewById(R.id.iv_topic_diamond)));
        assertEquals(View.INVISIBLE, cell(after, "numero").findViewById(R.id.iv_topic_diamond).getVisibility());
    }

    @Test
    public void levelPopupCountsTheTopicsUnderItsMarker() {
        stats("color", 1, 1, 2);
        stats("body", 1, 1, 0);
        stats("city", 1, 0, 0);
        Topics_new activity = start();
        // Each popup counts the topics under its marker. level1 holds color and body: 3+2 = 5
        // stars out of 10 topics × 3 = 30, and color's diamond makes 1/10. level2 holds city (1/36
        // over 12 topics), and level3 has 14 topics with none played.
        String[][] expected = {{"level1", "5/30", "1/10"}, {"level2", "1/36", "0/12"}, {"level3", "0/42", "0/14"}};
        for (String[] level : expected) {
            cell(activity, level[0]).performClick();
            // 3000 ms of idling let the level popup appear before it is read.
            idle(3000);
            assertEquals(level[0], level[1], text(popup(), R.id.tv_stars_popuplevel));
            assertEquals(level[0], level[2], text(popup(), R.id.tv_diamonds_popuplevel));
            // The popup is closed so that the next click's popup becomes the latest one.
            popup().findViewById(R.id.close).performClick();
        }
    }

    @Test
    public void topicPopupShowsTheTutorialOnceAndStartsEachActivityWithItsExtras() {
        // The _check flags mark learn and listening as done for color, so those buttons show their
        // check images; memory has no flag and must not.
        prefs.edit().putInt("colorvocabulary_check", 1).putInt("colorlistening_check", 1).commit();
        stats("color", 1, 1, 1);
        Topics_new activity = start();
        cell(activity, "color").performClick();
        View popup = popup();
        // The first topic popup shows the tutorial panel; the loop taps it four times, steps 2 to
        // 5, until the panel is hidden.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.linear_explanation).getVisibility());
        for (int step = 2; step <= 5; step++) {
            popup.findViewById(R.id.linear_explanation_click).performClick();
        }
        assertEquals(View.GONE, popup.findViewById(R.id.linear_explanation).getVisibility());
        assertEquals(R.drawable.popup_minigames_new2_vocabulary_check, image(popup.findViewById(R.id.learn)));
        assertEquals(R.drawable.popup_minigames_new2_listening_check, image(popup.findViewById(R.id.listening)));
        assertFalse(image(popup.findViewById(R.id.memory)) == R.drawable.popup_minigames_new2_memory_check);

        // Each row holds a button id, the activity it must start, and an optional extra key with
        // its value. Every start must also carry type color and num 14.
        Object[][] buttons = {{R.id.learn, Learn.class, null, null}, {R.id.listening, Minigames.class, "minigame", "1"},
                {R.id.reading, Minigame_2.class, null, null}, {R.id.memory, Minigames.class, "minigame", "4"},
                {R.id.writing, Minigames.class, "minigame", "5"}, {R.id.exam_lineal, Exam.class, "diamond", true},
                {R.id.stars, Exam.class, "diamond", false}};
        for (Object[] button : buttons) {
            popup.findViewById((Integer) button[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals("color", intent.getStringExtra("type"));
            assertEquals("14", intent.getStringExtra("num"));
            if (button[2] != null) {
                assertEquals(button[3], intent.getExtras().get((String) button[2]));
            }
        }
        // One second after the clicks, the screen must be finishing.
        idle(1000);
        assertTrue(activity.isFinishing());

        // The tutorial has been seen, so a new screen skips it. For numero the learn button starts
        // Learn_Numbers instead of Learn.
        Topics_new again = start();
        cell(again, "numero").performClick();
        assertEquals(View.GONE, popup().findViewById(R.id.linear_explanation).getVisibility());
        popup().findViewById(R.id.learn).performClick();
        assertStarted(again, Learn_Numbers.class, "numero");
    }

    @Test
    public void lockModesLockSilverAndGoldUntilTheirStarsOrTheTrophyBelow() {
        // mode, stars, bronze trophy, silver locked, gold locked, silver lock image, gold lock image
        Object[][] cases = {{1, 9, 0, true, true, R.drawable.unlock_lock10, R.drawable.unlock_lock25},
                {1, 10, 0, false, true, 0, R.drawable.unlock_lock25},
                {2, 14, 0, true, true, R.drawable.unlock_lock15, R.drawable.unlock_lock30},
                {2, 30, 0, false, false, 0, 0},
                {4, 0, 1, false, true, 0, R.drawable.unlock_lock30},
                {0, 0, 0, false, false, 0, 0}};
        // Columns: bloqueo_tematicas mode, stars, bronze trophy, silver and gold locked, and lock
        // images. Mode 1 opens silver at 10 stars while gold shows lock25. Mode 2 needs 15 and 30.
        // Mode 4 opens silver with the bronze trophy. Mode 0 locks nothing.
        for (Object[] c : cases) {
            // clear leaves only this case's mode, and deleting the database drops the previous
            // case's statistics.
            prefs.edit().clear().putInt("bloqueo_tematicas", (Integer) c[0]).commit();
            app.deleteDatabase("db_LearnPortuguese");
            // Spreads the stars over topics in topics_gold order, up to three each. For 10: left
            // is 10, 7 and 4, giving 1,1,1 three times; left 1 gives 1,0,0; left then falls to -2
            // and the loop stops.
            for (int i = 0, left = (Integer) c[1]; left > 0; i++, left -= 3) {
                stats(Constantes.topics_gold[i], 1, left > 1 ? 1 : 0, left > 2 ? 1 : 0);
            }
            trophy("bronze", (Integer) c[2]);
            Topics_new activity = start();
            String label = Arrays.toString(c);
            // The screen must write both flags, because the true default would make a missing flag
            // read as locked.
            assertEquals(label, c[3], prefs.getBoolean("topics_lock_silver", true));
            assertEquals(label, c[4], prefs.getBoolean("topics_lock_gold", true));
            // wildanimal is checked as a silver-tier cell and holidays as a gold-tier one.
            View silver = cell(activity, "wildanimal");
            View gold = cell(activity, "holidays");
            assertEquals(label, (Boolean) c[3] ? View.VISIBLE : View.GONE, silver.findViewById(R.id.tematica_bloqueada).getVisibility());
            assertEquals(label, (Boolean) c[4] ? View.VISIBLE : View.GONE, gold.findViewById(R.id.tematica_bloqueada).getVisibility());
            // Lock images are compared only when the cell is locked.
            if ((Boolean) c[3]) assertEquals(label, c[5], image(silver.findViewById(R.id.lock_silver_gold)));
            if ((Boolean) c[4]) assertEquals(label, c[6], image(gold.findViewById(R.id.lock_silver_gold)));
        }
    }

    @Test
    public void lockedTopicOpensUnlockPopupWhoseVideoUnlocksTheTierAndPlayOpensATopic() {
        // Mode 3 with a single star shows silver's requirement as 1/10.
        prefs.edit().putInt("bloqueo_tematicas", 3).commit();
        stats("color", 1, 0, 0);
        Topics_new activity = start();
        cell(activity, "wildanimal").performClick();
        View unlock = popup();
        assertEquals("1/10", text(unlock, R.id.num_stars_popup_unlock));
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.click_open_video_rewarded).getVisibility());
        // The rewarded-video button must unlock silver only; gold stays locked.
        unlock.findViewById(R.id.click_open_video_rewarded).performClick();
        idle(100);
        assertFalse(prefs.getBoolean("topics_lock_silver", true));
        assertTrue(prefs.getBoolean("topics_lock_gold", true));
        assertEquals(View.GONE, cell(activity, "wildanimal").findViewById(R.id.tematica_bloqueada).getVisibility());
        // Once unlocked, the cell opens the topic popup with that topic's picture.
        cell(activity, "wildanimal").performClick();
        assertEquals(R.drawable.wildanimal0, image(popup().findViewById(R.id.iv_topic_select)));

        // Gold asks for 25 stars in this mode. Its play_topics_get_stars button opens a topic
        // popup whose picture is letter_0.
        cell(activity, "holidays").performClick();
        assertEquals("1/25", text(popup(), R.id.num_stars_popup_unlock));
        popup().findViewById(R.id.play_topics_get_stars).performClick();
        assertEquals(R.drawable.letter_0, image(popup().findViewById(R.id.iv_topic_select)));
    }

    @Test
    public void trophyCellsStartTheTrophyExamOrExplainTheMissingTrophy() {
        Topics_new activity = start();
        // Without the bronze trophy, the bronze_diamond cell is hidden.
        assertEquals(View.GONE, cell(activity, "bronze_diamond").getVisibility());
        // silver is not yet earned, so its cell only shows the trophy explanation and starts
        // nothing.
        cell(activity, "silver").performClick();
        assertEquals(R.drawable.explanation_trophy, image(popup().findViewById(R.id.explanation)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // bronze starts Exam_trophy with diamond false and finishes this screen.
        cell(activity, "bronze").performClick();
        Intent bronze = shadowOf(activity).getNextStartedActivity();
        assertEquals(Exam_trophy.class.getName(), bronze.getComponent().getClassName());
        assertEquals("bronze", bronze.getStringExtra("type"));
        assertFalse(bronze.getBooleanExtra("diamond", true));
        assertTrue(activity.isFinishing());

        // Bronze at 2 shows the check on bronze_diamond. Silver at 1 lets silver_diamond start a
        // diamond run, and gold then starts a plain run.
        trophy("bronze", 2);
        trophy("silver", 1);
        Topics_new won = start();
        assertEquals(View.VISIBLE, cell(won, "bronze_diamond").findViewById(R.id.iv_checktrophy).getVisibility());
        cell(won, "silver_diamond").performClick();
        Intent silverDiamond = shadowOf(won).getNextStartedActivity();
        assertEquals("silver", silverDiamond.getStringExtra("type"));
        assertTrue(silverDiamond.getBooleanExtra("diamond", false));
        cell(won, "gold").performClick();
        Intent gold = shadowOf(won).getNextStartedActivity();
        assertEquals("gold", gold.getStringExtra("type"));
        assertFalse(gold.getBooleanExtra("diamond", false));
    }

    @Test
    public void userPopupSavesAvatarAndNameAndShowsThemInTheHeader() {
        Topics_new activity = start();
        // Clicking the avatar opens the popup in edit mode.
        activity.findViewById(R.id.iv_avatar_head).performClick();
        View popup = popup();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_popup_user_edit).getVisibility());
        popup.findViewById(R.id.icon_avatar_7).performClick();
        ((EditText) popup.findViewById(R.id.et_name_popupuser)).setText("Rita");
        // OK must store the name and avatar number, close the popup and update the header.
        popup.findViewById(R.id.iv_popupuser_ok).performClick();
        assertEquals("Rita", prefs.getString("nombre_avatar", null));
        assertEquals(7, prefs.getInt("imagen_avatar_numero", 0));
        assertFalse(popupWindow().isShowing());
        assertEquals("Rita", text(activity, R.id.tv_avatar_name_head));
        assertEquals(R.drawable.icon_avatar_7, image(activity.findViewById(R.id.iv_avatar_head)));

        // Clicking the name opens the same popup in info mode, showing the saved name.
        activity.findViewById(R.id.tv_avatar_name_head).performClick();
        assertEquals(View.VISIBLE, popup().findViewById(R.id.ll_popup_user_info).getVisibility());
        assertEquals("Rita", text(popup(), R.id.tv_name_popupuser));
    }

    @Test
    public void ratePromptsAndInAppReviewFollowTheStoredMode() {
        // Every case starts with envio exam1, usuario_contento true and a count of 21; the stored
        // MessageRate0_InAppReview1 mode picks the prompt.
        Intent happy = new Intent(app, Topics_new.class).putExtra("envio", "exam1").putExtra("usuario_contento", true);
        prefs.edit().putInt("MessageRate0_InAppReview1", 0).putInt("my_num_estrellas_valoracion", 21).commit();
        start(happy);
        idle(2500);
        // In mode 0 the count resets to 0, and the popup's button_no still stores rate_googlePlay
        // as true.
        assertEquals(0, prefs.getInt("my_num_estrellas_valoracion", -1));
        popup().findViewById(R.id.button_no).performClick();
        assertTrue(prefs.getBoolean("rate_googlePlay", false));

        // In mode 3, two stars reveal a text field; sending stores rate_googlePlay, and the popup
        // must be closed 1500 ms later.
        prefs.edit().clear().putInt("MessageRate0_InAppReview1", 3).putInt("my_num_estrellas_valoracion", 21).commit();
        start(happy);
        idle(2500);
        View feedback = popup();
        feedback.findViewById(R.id.star2).performClick();
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.edittext).getVisibility());
        feedback.findViewById(R.id.send_feedback).performClick();
        assertTrue(prefs.getBoolean("rate_googlePlay", false));
        idle(1500);
        assertFalse(popupWindow().isShowing());

        // In mode 1 the count resets too, but no popup may show; reviewManager is set while
        // reviewInfo is still null.
        prefs.edit().clear().putInt("MessageRate0_InAppReview1", 1).putInt("my_num_estrellas_valoracion", 21).commit();
        Topics_new review = start(happy);
        idle(2500);
        assertEquals(0, prefs.getInt("my_num_estrellas_valoracion", -1));
        assertTrue(review.reviewManager != null && review.reviewInfo == null);
        assertFalse(popupWindow().isShowing());
    }

    @Test
    public void coinsOpenTheMarketOnlyInMarketModes() {
        // With no market_coins stored, the coins header is disabled.
        assertFalse(start().findViewById(R.id.coins_head).isEnabled());

        // market_coins 2 enables it and shows the alarm icon and explanation. A click opens
        // Popup_market_coins with click_coins_or_ayuda set to coins and stores click_market_coins.
        prefs.edit().putInt("market_coins", 2).commit();
        Topics_new activity = start(new Intent(app, Topics_new.class).putExtra("envio", "exam1"));
        assertEquals(R.drawable.icon_market_alarm, image(activity.findViewById(R.id.market_alarm_head)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LL_explanation_market).getVisibility());
        activity.findViewById(R.id.coins_head).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Popup_market_coins.class.getName(), market.getComponent().getClassName());
        assertEquals("coins", market.getStringExtra("click_coins_or_ayuda"));
        assertTrue(prefs.getBoolean("click_market_coins", false));
    }

    @Test
    public void catalogHoldsEveryTopicOnceWithItsCountAndTheLevelsSplitTheTiers() {
        String[][] names = TopicCatalog.DESIGN14_TOPICS;
        // Any grid name that is not a topic must be one of these, and its number must be "0".
        java.util.List<String> known = Arrays.asList("level1", "level2", "level3", "bronze", "silver", "gold",
                "bronze_diamond", "silver_diamond", "gold_diamond", "vacio1", "vacio2", "vacio3");
        java.util.List<String> seen = new java.util.ArrayList<String>();
        for (int row = 0; row < names.length; row++) {
            assertEquals(3, names[row].length);
            for (int col = 0; col < 3; col++) {
                // Each topic's DESIGN14_NUMBERS entry must equal topics_gold_num at its index in
                // topics_gold.
                int index = Arrays.asList(Constantes.topics_gold).indexOf(names[row][col]);
                if (index >= 0) {
                    seen.add(names[row][col]);
                    assertEquals(names[row][col], Constantes.topics_gold_num[index], TopicCatalog.DESIGN14_NUMBERS[row][col]);
                } else {
                    assertTrue(names[row][col], known.contains(names[row][col]));
                    assertEquals("0", TopicCatalog.DESIGN14_NUMBERS[row][col]);
                }
            }
        }
        // Comparing the two sorted lists proves that every topic appears exactly once; a duplicate
        // or a missing topic would change seen.
        java.util.Collections.sort(seen);
        java.util.List<String> all = new java.util.ArrayList<String>(Arrays.asList(Constantes.topics_gold));
        java.util.Collections.sort(all);
        assertEquals(all, seen);
        // Silver topics are the ones topics_silver adds beyond topics_bronze, and gold topics the
        // ones topics_gold adds beyond topics_silver. This is checked by count and by sample
        // members.
        assertEquals(Constantes.topics_silver.length - Constantes.topics_bronze.length, TopicCatalog.SILVER_TOPICS.length);
        assertEquals(Constantes.topics_gold.length - Constantes.topics_silver.length, TopicCatalog.GOLD_TOPICS.length);
        assertTrue(Arrays.asList(TopicCatalog.SILVER_TOPICS).contains("clothes"));
        assertFalse(Arrays.asList(TopicCatalog.SILVER_TOPICS).contains("tran"));
        assertTrue(Arrays.asList(TopicCatalog.GOLD_TOPICS).contains("holidays"));
    }
}
