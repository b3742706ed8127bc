/*
 * Robolectric tests that play the bronze Exam_trophy by tapping each question fragment's views,
 * then check the result stored in the Trophy table, the end popup and the coin helps. start seeds
 * num_monedas and launches the exam with type bronze and the diamond flag. answer takes the
 * current fragment from fl_fragment_dinamico and picks views by tag or letter to give a right or
 * wrong answer. Time moves only by idling the main looper, with 2500 ms after each answer before
 * the next question is used; complete reads the stored result back.
 */
package com.weltano.learnportuguesefree.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import common.ImageQuizFragment;
import common.MatchingFragment;
import common.StatisticsDbHelper;

/** The trophy exam as a user plays it from a trophy cell of the topics screen. */
@RunWith(RobolectricTestRunner.class)
public class TrophyExamTest {

    /**
     * Ids of the four picture options, and of the three word and picture slots of a matching
     * question.
     */
    private static final int[] OPTIONS = {R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4};
    private static final int[] WORDS = {R.id.tv_match1, R.id.tv_match2, R.id.tv_match3};
    private static final int[] PICTURES = {R.id.iv_match1, R.id.iv_match2, R.id.iv_match3};

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", 0);
    }

    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static Exam_trophy start(boolean diamond, int coins) {
        prefs().edit().putInt("num_monedas", coins).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Exam_trophy.class)
                .putExtra("type", "bronze").putExtra("diamond", diamond);
        Exam_trophy exam = Robolectric.buildActivity(Exam_trophy.class, intent).setup().get();
        idle(100);
        return exam;
    }

    private static Fragment question(Exam_trophy exam) {
        // The question currently shown in the exam's fragment container.
        return exam.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
    }

    /** Answers the shown question by tapping its views; false when it has no wrong choice. */
    private static boolean answer(Exam_trophy exam, boolean right) {
        Fragment f = question(exam);
        View root = f.getView();
        // num_word identifies the right answer in every question type.
        int numWord = f.getArguments().getInt("num_word");
        // Matching: every enabled word is clicked, followed by the first enabled picture whose tag
        // equals the word's tag for a right answer, or differs from it for a wrong one. Disabled
        // words are already matched and are skipped.
        if (f instanceof MatchingFragment) {
            for (int w : WORDS) {
                View word = root.findViewById(w);
                if (!word.isEnabled()) continue;
                word.performClick();
                for (int p : PICTURES) {
                    View picture = root.findViewById(p);
                    if (picture.isEnabled() && picture.getTag().equals(word.getTag()) == right) {
                        picture.performClick();
                        break;
                    }
                }
            }
            return true;
        }
        // Image quiz: the target is the string resource named type plus num_word, with spaces
        // removed. A right answer taps its letters in order; a wrong answer taps one visible tile
        // whose letter differs from the first.
        if (f instanceof ImageQuizFragment) {
            String target = exam.getString(exam.getResources().getIdentifier(
                    f.getArguments().getString("type") + numWord, "string", exam.getPackageName())).replace(" ", "");
            ViewGroup tiles = root.findViewById(R.id.gl_letters);
            for (char c : (right ? target : target.substring(0, 1)).toCharArray()) {
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    TextView tile = (TextView) tiles.getChildAt(i);
                    if (tile.getVisibility() == View.VISIBLE && (tile.getText().charAt(0) == c) == right) {
                        tile.performClick();
                        break;
                    }
                }
            }
            // A wrong tap counts only if it left the tile grid disabled.
            return right || !tiles.isEnabled();
        }
        // Picture choice: each option's tag holds a word number, so the right option has tag equal
        // to num_word. Returns false when no visible option fits.
        for (int id : OPTIONS) {
            View option = root.findViewById(id);
            if (option.getVisibility() == View.VISIBLE && ((Integer) option.getTag() == numWord) == right) {
                option.performClick();
                return true;
            }
        }
        return false;
    }

    /** One wrong answer; a question that cannot be answered wrong is answered right first. */
    private static void answerWrong(Exam_trophy exam) {
        // Each right answer is followed by 2500 ms, so the next question is tried, until one
        // accepts a wrong answer.
        while (!answer(exam, false)) {
            answer(exam, true);
            idle(2500);
        }
    }

    /**
     * Bronze row only: 0 means not passed, 1 a plain pass and 2 a diamond pass, as the tests below
     * expect.
     */
    private static int complete() {
        StatisticsDbHelper helper = new StatisticsDbHelper(RuntimeEnvironment.getApplication(), "db_LearnPortuguese", null, 2);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor c = db.rawQuery("SELECT complete FROM Trophy WHERE trophy='bronze'", null);
        c.moveToFirst();
        int complete = c.getInt(0);
        c.close();
        helper.close();
        return complete;
    }

    private static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup has been shown yet; the tests use that to assert that no end popup
        // appeared.
        return popup == null ? null : popup.getContentView();
    }

    private static Intent tap(Exam_trophy exam, int buttonId) {
        popup().findViewById(buttonId).performClick();
        idle(100);
        return shadowOf(exam).getNextStartedActivity();
    }

    /**
     * Gives each right answer 2500 ms, then 3000 ms more for the end popup.
     */
    private static void pass(Exam_trophy exam, int questions) {
        for (int i = 0; i < questions; i++) {
            assertTrue(answer(exam, true));
            idle(2500);
        }
        idle(3000);
    }

    @Test
    public void bronzePassStoresOneAndOffersTheDiamondRun() {
        Exam_trophy exam = start(false, 0);
        Bundle first = question(exam).getArguments();
        answer(exam, true);
        idle(300);
        // 300 ms after the first answer, the raw sound named type plus num_word must have been
        // played.
        int sound = exam.getResources().getIdentifier(first.getString("type") + first.getInt("num_word"), "raw", exam.getPackageName());
        assertTrue("the word's own sound", shadowOf(exam.soundPool).wasResourcePlayed(sound));
        idle(2200);
        // Fourteen more right answers make 15/15 and store 1; play_diamond restarts the exam with
        // diamond true.
        pass(exam, 14);
        assertEquals(1, complete());
        assertEquals("15/15", ((TextView) exam.findViewById(R.id.tvExp)).getText().toString());
        Intent next = tap(exam, R.id.play_diamond);
        assertEquals(Exam_trophy.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("diamond", false));
    }

    @Test
    public void diamondPassStoresTwoAndKeepsIt() {
        // A diamond run stores 2, and a later plain pass must not lower it to 1.
        Exam_trophy exam = start(true, 0);
        pass(exam, 15);
        assertEquals(2, complete());
        assertEquals(View.VISIBLE, popup().findViewById(R.id.linear_diamond_final).getVisibility());
        pass(start(false, 0), 15);
        assertEquals("a later plain pass keeps the diamond", 2, complete());
    }

    @Test
    public void aMistakeFailsAndStoresNothing() {
        // After one mistake nothing is stored, and reload restarts the exam flagged
        // fallo_respuesta_incorrecta.
        Exam_trophy exam = start(false, 0);
        answerWrong(exam);
        idle(3500);
        assertEquals(0, complete());
        Intent next = tap(exam, R.id.reload);
        assertEquals(Exam_trophy.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("fallo_respuesta_incorrecta", false));
    }

    @Test
    public void timeRunningOutFails() {
        Exam_trophy exam = start(true, 0);
        // After 61000 ms the timer reads 0, later answers are ignored, and reload carries
        // fallo_por_tiempo.
        idle(61000);
        assertEquals("0", ((TextView) exam.findViewById(R.id.tv_timer)).getText().toString());
        answer(exam, true);
        assertEquals("answers are shut", "0/15", ((TextView) exam.findViewById(R.id.tvExp)).getText().toString());
        idle(2000);
        assertEquals(0, complete());
        assertTrue(tap(exam, R.id.reload).getBooleanExtra("fallo_por_tiempo", false));
    }

    @Test
    public void coinHelpsTakeTheirCoinsAndDoWhatTheySay() {
        // Starting from 25 coins: the question's help costs 5 (25 to 20), the extra life 10 (down
        // to 10), and the extra time the last 10 (down to 0).
        Exam_trophy exam = start(true, 25);
        idle(1000);
        question(exam).getView().findViewById(R.id.iv_help_coin).performClick();
        idle(2500);
        assertEquals(20, prefs().getInt("num_monedas", 0));

        exam.findViewById(R.id.icon_extra_life).performClick();
        idle(3000);
        assertEquals(10, prefs().getInt("num_monedas", 0));
        // The extra life absorbs this one mistake, so no end popup appears.
        answerWrong(exam);
        idle(3500);
        assertNull("the extra life lets one mistake pass", popup());

        // The extra-time icon is visible 45 s later. Buying it greys the 5-coin help, and the
        // timer must then read above 25.
        idle(45000);
        assertEquals(View.VISIBLE, exam.findViewById(R.id.ll_icon_extra_time).getVisibility());
        exam.findViewById(R.id.icon_extra_time).performClick();
        idle(300);
        assertFalse("5-coin help greyed", question(exam).getView().findViewById(R.id.iv_help_coin).isEnabled());
        idle(3000);
        assertEquals(0, prefs().getInt("num_monedas", 0));
        int secondsLeft = Integer.parseInt(((TextView) exam.findViewById(R.id.tv_timer)).getText().toString());
        assertTrue("20 s added: " + secondsLeft, secondsLeft > 25);
    }

    @Test
    public void extraTimeBoughtJustBeforeAnAnswerLeavesOneClock() {
        // Extra time bought just before an answer must leave a single countdown: 25000 ms into the
        // next question, no time-out popup has appeared.
        Exam_trophy exam = start(true, 10);
        idle(45000);
        exam.findViewById(R.id.icon_extra_time).performClick();
        assertTrue(answer(exam, true));
        idle(25000);
        assertNull("no clock left over from the next question times out", popup());
    }

    @Test
    public void fewCoinsGreyTheHelpsAndCloseReturnsToTopics() {
        // 4 coins is below both prices, so both helps start disabled. After a mistake, close
        // returns to Topics_new and finishes the exam.
        Exam_trophy exam = start(false, 4);
        assertFalse("10-coin extra life greyed", exam.findViewById(R.id.icon_extra_life).isEnabled());
        assertFalse("5-coin help greyed", question(exam).getView().findViewById(R.id.iv_help_coin).isEnabled());
        answerWrong(exam);
        idle(3500);
        Intent next = tap(exam, R.id.close);
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertTrue(exam.isFinishing());
    }
}
