/*
 * Robolectric tests that play each minigame the way a user would. start picks Minigame_2 when no
 * minigame extra is given and Minigames otherwise. answer checks which fragment is shown and taps
 * letter tiles, matching pairs or one of four pictures by their tags. The tests advance the looper
 * 2 s between questions, then check progress, the per-topic check flags and the coins in
 * MisPreferencias, which carry over between kinds within one test.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import common.ImageQuizFragment;
import common.MatchingFragment;

@RunWith(RobolectricTestRunner.class)
public class MinigamesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

    private Minigames start(String minigame, String type, String num) {
        // A null minigame selects Minigame_2, which the kinds table uses for reading.
        Class<? extends Minigames> screen = minigame == null ? Minigame_2.class : Minigames.class;
        Intent intent = new Intent(app, screen).putExtra("type", type).putExtra("num", num).putExtra("minigame", minigame);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private Fragment question(Minigames game) {
        return game.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_dinamico);
    }

    /** Clicks the first of the views whose tag is (right) or is not (wrong) the given word. */
    private void click(View root, int[] ids, Object tag, boolean right) {
        for (int id : ids) {
            View v = root.findViewById(id);
            if (v.getVisibility() == View.VISIBLE && v.getTag().equals(tag) == right) {
                v.performClick();
                return;
            }
        }
    }

    /** Answers the question shown as a user would, right or wrong; returns the word asked. */
    private int answer(Minigames game, boolean right) {
        Fragment q = question(game);
        View root = q.getView();
        int word = q.getArguments().getInt("num_word");
        if (q instanceof ImageQuizFragment) {
            ViewGroup tiles = root.findViewById(R.id.gl_letters);
            // The expected word is the string resource named by the fragment's type argument plus
            // its word number, for example season3.
            String target = game.getString(app.getResources().getIdentifier(q.getArguments().getString("type") + word, "string", app.getPackageName()));
            // Spaces are dropped because the tiles hold only letters. For each letter, the first
            // visible tile whose first character matches is tapped, or for a wrong answer the
            // first that differs. For "ab", the 'a' tile is tapped and then the 'b' tile.
            for (char c : target.replace(" ", "").toCharArray()) {
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    Button tile = (Button) tiles.getChildAt(i);
                    if (tile.getVisibility() == View.VISIBLE && (tile.getText().charAt(0) == c) == right) {
                        tile.performClick();
                        break;
                    }
                }
                // A wrong answer stops after one wrong tile.
                if (!right) break;
            }
        } else if (q instanceof MatchingFragment) {
            // Each word is tapped, then the picture whose tag equals the word's tag, or for a
            // wrong answer one whose tag differs, after which the loop stops.
            for (int id : new int[]{R.id.tv_match1, R.id.tv_match2, R.id.tv_match3}) {
                View w = root.findViewById(id);
                w.performClick();
                click(root, new int[]{R.id.iv_match1, R.id.iv_match2, R.id.iv_match3}, w.getTag(), right);
                if (!right) break;
            }
        } else {
            // The word number is boxed to an Integer here, so it matches the Integer tags on the
            // four pictures.
            click(root, new int[]{R.id.iv_option1, R.id.iv_option2, R.id.iv_option3, R.id.iv_option4}, word, right);
        }
        return word;
    }

    @Test
    public void eachKindPlaysARoundOfEveryWordOnceAtMostTenStoresItsCheckAndPaysACoinPerRightAnswer() {
        // Each row holds the minigame extra, the topic, its word count and the check-name suffix.
        // For example, season with listening stores seasonlistening_check.
        String[][] kinds = {{"1", "season", "4", "listening"}, {null, "color", "14", "reading"},
                {"4", "pet", "6", "memory"}, {"5", "month", "12", "writing"}};
        int coins = 0;
        for (String[] kind : kinds) {
            Minigames game = start(kind[0], kind[1], kind[2]);
            // A round is the word count capped at 10: 4, 10, 6 and 10 for the four kinds.
            int round = Math.min(Integer.parseInt(kind[2]), 10);
            HashSet<Integer> asked = new HashSet<>();
            for (int n = 1; n <= round; n++) {
                assertEquals(n + "/" + round, ((TextView) game.findViewById(R.id.tvExp)).getText().toString());
                asked.add(answer(game, true));
                // The check flag stays 0 until the last answer of the round.
                if (n < round) assertEquals(0, prefs.getInt(kind[1] + kind[3] + "_check", 0));
                ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
            }
            // The set having as many entries as the round has questions shows that no word was
            // asked twice.
            assertEquals(round, asked.size());
            // Coins add up to 4 + 10 + 6 + 10 = 30 over the four kinds, one coin per right answer.
            coins += round;
            assertEquals(1, prefs.getInt(kind[1] + kind[3] + "_check", 0));
            assertEquals(coins, prefs.getInt("num_monedas", 0));
            Intent next = shadowOf(game).getNextStartedActivity();
            assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
            assertEquals("minigame", next.getStringExtra("envio"));
            assertTrue(game.isFinishing());
        }
    }

    @Test
    public void aWrongAnswerEarnsNothingAndTheCoinHelpCostsFive() {
        // Coin trace: start at 10. The wrong first answer earns nothing, the help costs 5 (5
        // left), and three right answers bring the total to 8. The check is still stored even
        // though one answer was wrong.
        prefs.edit().putInt("num_monedas", 10).commit();
        Minigames game = start("1", "season", "4");
        answer(game, false);
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        question(game).getView().findViewById(R.id.iv_help_coin).performClick();
        assertEquals(5, prefs.getInt("num_monedas", 0));
        // The wrong answer used up question 1, so the loop answers questions 2 to 4.
        for (int n = 2; n <= 4; n++) {
            answer(game, true);
            ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        }
        assertEquals(5 + 3, prefs.getInt("num_monedas", 0));
        assertEquals(1, prefs.getInt("seasonlistening_check", 0));
    }
}
