/*
 * Robolectric tests of the Exam activity for the color topic, which has 14 words. Each test starts
 * an exam, answers through QuestionFragmentsTest and advances the main looper by hand so Exam's
 * delays and timers fire. It then checks the Statistics row, the result popup, the coins in
 * MisPreferencias or the next activity's intent. Timing is part of each test: every answer waits
 * 2.5 s, and the diamond tests count simulated seconds against the sixty-second limit.
 */
package com.weltano.learnportuguesefree.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import common.QuestionFragmentsTest;
import common.StatisticsDbHelper;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {

    /**
     * The preferences that Exam reads for coins and for the question count. Tests write them with
     * commit before start, so the activity sees the values when it is created.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

    private Exam start(boolean diamond) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Exam.class);
        intent.putExtra("type", "color");
        intent.putExtra("num", "14");
        intent.putExtra("diamond", diamond);
        // setup() creates, starts, resumes and shows the activity, so the first question fragment
        // is already attached when start returns.
        return Robolectric.buildActivity(Exam.class, intent).setup().get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    private static Fragment question(Exam exam) {
        return exam.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
    }

    /** Answers the shown question and waits the 2.5 s Exam takes to show the next one. */
    private static void answer(Exam exam, boolean right) {
        QuestionFragmentsTest.answer(question(exam), right);
        idle(2500);
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static int[] stars() {
        // If the database does not exist yet, onCreate seeds it with zeros, so an untouched color
        // row reads [0, 0, 0].
        SQLiteDatabase db = new StatisticsDbHelper(RuntimeEnvironment.getApplication(), Constantes.db_name, null, 2).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT star1, star2, star3 FROM Statistics WHERE topic=?", new String[]{"color"});
        // The code assumes the color row exists; without it, getInt would throw on an empty
        // cursor.
        c.moveToFirst();
        int[] stars = {c.getInt(0), c.getInt(1), c.getInt(2)};
        c.close();
        db.close();
        return stars;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int image(View root, int id) {
        // Reads back the resource id that the shown drawable was created from, so it can be
        // compared with R.drawable constants.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tenRightAnswersStoreAndShowThreeStarsAndCloseReturnsToTopics() {
        Exam exam = start(false);
        // The default round is ten questions, even though the topic has 14 words.
        for (int i = 0; i < 10; i++) answer(exam, true);
        idle(3000);
        // A normal pass stores 1 in all three star columns; the value 2 in star3 only comes from a
        // diamond pass.
        assertEquals("[1, 1, 1]", java.util.Arrays.toString(stars()));
        View result = popup().getContentView();
        assertEquals("3", text(result, R.id.tv_stars));
        assertEquals(View.VISIBLE, result.findViewById(R.id.diamond).getVisibility());
        // A second wait of 3 s lets the popup finish switching its star images before they are
        // checked.
        idle(3000);
        assertEquals(R.drawable.star_color, image(result, R.id.star3_popup));
        assertEquals(R.drawable.topic_3star, image(result, R.id.iv_topic_stars_popup));

        result.findViewById(R.id.close).performClick();
        // The 100 ms wait lets the close click's work run before the started intent is read.
        idle(100);
        Intent next = shadowOf(exam).getNextStartedActivity();
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("exam1", next.getStringExtra("envio"));
        assertTrue(exam.isFinishing());
    }

    @Test
    public void eightQuestionsWhenNumPreguntasIsOne() {
        // With num_preguntas set to 1 the round is eight questions. Getting only the first wrong
        // (seven right out of eight) stores star1 and star2 but not star3.
        prefs.edit().putInt("num_preguntas", 1).commit();
        Exam exam = start(false);
        for (int i = 0; i < 8; i++) answer(exam, i != 0);
        idle(3000);
        assertEquals("[1, 1, 0]", java.util.Arrays.toString(stars()));
        assertNotNull(popup());
    }

    @Test
    public void threeMistakesFailStoreNothingAndReloadRestarts() {
        // Wrong, right, wrong, wrong: the third mistake ends the exam after four answers, and no
        // star column changes.
        Exam exam = start(false);
        answer(exam, false);
        answer(exam, true);
        answer(exam, false);
        answer(exam, false);
        idle(3500);
        assertEquals("[0, 0, 0]", java.util.Arrays.toString(stars()));
        View result = popup().getContentView();
        assertEquals(View.GONE, result.findViewById(R.id.diamond).getVisibility());
        assertEquals(R.drawable.star_vacio, image(result, R.id.star1_popup));

        result.findViewById(R.id.reload).performClick();
        idle(100);
        Intent next = shadowOf(exam).getNextStartedActivity();
        assertEquals(Exam.class.getName(), next.getComponent().getClassName());
        assertEquals("color", next.getStringExtra("type"));
        assertEquals("14", next.getStringExtra("num"));
        // Reload restarts the same topic and word count outside diamond mode, and flags the
        // restart as following a failure.
        assertFalse(next.getBooleanExtra("diamond", true));
        assertTrue(next.getBooleanExtra("exam_fallo_respuesta_incorrecta", false));
    }

    @Test
    public void diamondPassStoresStar3Two() {
        // One simulated second passes at the start of the diamond exam before the first answer.
        Exam exam = start(true);
        idle(1000);
        for (int i = 0; i < 10; i++) answer(exam, true);
        idle(3000);
        assertEquals(2, stars()[2]);
        View result = popup().getContentView();
        assertEquals(View.VISIBLE, result.findViewById(R.id.linear_diamond_final).getVisibility());
        assertEquals("1", text(result, R.id.tv_diamonds2));
    }

    @Test
    public void diamondFailsWhenTheSixtySecondsRunOutOrAtTheFirstMistake() {
        // Timeline: 1 s, then 2.5 s for the first answer, then 58 s with no popup yet. After 2 s
        // more the help coin is disabled, so time has run out. A further right answer leaves the
        // counter at 1/10, and the popup then shows the grey diamond for a timeout.
        Exam exam = start(true);
        idle(1000);
        answer(exam, true);
        idle(58000);
        assertNull(popup());
        idle(2000);
        assertFalse(question(exam).getView().findViewById(R.id.iv_help_coin).isEnabled());
        QuestionFragmentsTest.answer(question(exam), true);
        assertEquals("1/10", text(exam.getWindow().getDecorView(), R.id.tvExp));
        idle(2000);
        View result = popup().getContentView();
        assertEquals(R.drawable.diamond_grey_time, image(result, R.id.star2_popup));
        assertEquals(0, stars()[2]);

        // A fresh diamond exam fails at its first wrong answer without waiting for the clock, and
        // shows the plain grey diamond.
        exam = start(true);
        answer(exam, false);
        idle(3500);
        assertEquals(R.drawable.diamond_grey, image(popup().getContentView(), R.id.star2_popup));
        assertEquals(0, stars()[2]);
    }

    @Test
    public void coinHelpsTakeTheirCoinsAndDoWhatTheySay() {
        // Coin trace: start at 30. The question's coin help costs 5 (25 left), an extra life costs
        // 10 (15 left), and extra time in a diamond exam costs 10 (5 left).
        prefs.edit().putInt("num_monedas", 30).commit();
        Exam exam = start(false);
        question(exam).getView().findViewById(R.id.iv_help_coin).performClick();
        idle(1000);
        assertEquals(25, prefs.getInt("num_monedas", 0));

        answer(exam, true);
        answer(exam, false);
        // The wrong answer greys the first life. Buying the extra life colours it again and shows
        // the marker for an extra life already used.
        assertEquals(R.drawable.star_gris_exam, image(exam.getWindow().getDecorView(), R.id.vida1));
        exam.findViewById(R.id.icon_extra_life).performClick();
        idle(3000);
        assertEquals(15, prefs.getInt("num_monedas", 0));
        assertEquals(R.drawable.star_color_exam, image(exam.getWindow().getDecorView(), R.id.vida1));
        assertEquals(View.VISIBLE, exam.findViewById(R.id.iv_extra_life_gone).getVisibility());

        Exam diamond = start(true);
        // The extra-time button is visible after 42 s of the diamond clock. Buying it lifts the
        // timer above 30, and the extra life stays disabled in diamond mode.
        idle(42000);
        assertEquals(View.VISIBLE, diamond.findViewById(R.id.ll_icon_extra_time).getVisibility());
        diamond.findViewById(R.id.icon_extra_time).performClick();
        idle(3000);
        assertEquals(5, prefs.getInt("num_monedas", 0));
        assertTrue(Integer.parseInt(text(diamond.getWindow().getDecorView(), R.id.tv_timer)) > 30);
        assertFalse(diamond.findViewById(R.id.icon_extra_life).isEnabled());
    }

    @Test
    public void extraTimeBoughtJustBeforeAnAnswerLeavesOneClock() {
        prefs.edit().putInt("num_monedas", 10).commit();
        Exam diamond = start(true);
        idle(42000);
        diamond.findViewById(R.id.icon_extra_time).performClick();
        // The answer comes straight after the purchase, and 25 s later there must still be no
        // timeout popup.
        QuestionFragmentsTest.answer(question(diamond), true);
        idle(25000);
        assertNull("no clock left over from the next question times out", popup());
    }

    @Test
    public void coinHelpsAreGreyedWithFewCoins() {
        // Nine coins is below the 10 that the extra life and the extra time cost: the life icon is
        // disabled at half alpha and the time icon stays hidden. Four coins is below the 5 that
        // the question help costs.
        prefs.edit().putInt("num_monedas", 9).commit();
        Exam diamond = start(true);
        assertFalse(diamond.findViewById(R.id.icon_extra_life).isEnabled());
        assertEquals(0.5f, diamond.findViewById(R.id.ll_icon_extra_life).getAlpha(), 0);
        idle(42000);
        assertEquals(View.INVISIBLE, diamond.findViewById(R.id.ll_icon_extra_time).getVisibility());

        prefs.edit().putInt("num_monedas", 4).commit();
        Exam exam = start(false);
        assertFalse(question(exam).getView().findViewById(R.id.iv_help_coin).isEnabled());
        answer(exam, false);
        assertEquals(View.INVISIBLE, exam.findViewById(R.id.ll_icon_extra_life).getVisibility());
    }
}
