/*
 * Shows each of the four question fragments in a bare Host activity under Robolectric, always on
 * word 3 of topic "color", and checks what each displays and what it reports through ExamListener.
 * show makes a new Host per call and commits the fragment synchronously. answer plays a fragment
 * by clicking views as a player who knows or misses the word. assertJudged combines the two to
 * prove that only the first answer to a question counts, and the coin test writes the coin count
 * to shared preferences before the shows that depend on it.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.weltano.learnportuguesefree.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionFragmentsTest {

    /** A bare host that counts what the fragment reports. */
    public static class Host extends FragmentActivity implements ExamListener {
        /**
         * Only reports passed true are counted; helps keeps every coin help type in the order
         * reported.
         */
        int right, wrong;
        final ArrayList<String> helps = new ArrayList<>();

        public boolean isExamActive() { return true; }
        public void onCorrectAnswer(boolean b) { if (b) right++; }
        public void onWrongAnswer(boolean b) { if (b) wrong++; }
        public void onCoinHelpUsed(String type) { helps.add(type); }
        public void onQuestionReady() { }
        public void onWordSelected(boolean shuffle, int wordId) { }
    }

    /**
     * Replaced by each show, so the tallies always belong to the fragment shown last.
     */
    private Host host;

    /** Hosts fragment for word 3 of "color" (14 words), as Exam configures it. */
    private View show(Fragment fragment, int difficult) {
        host = Robolectric.buildActivity(Host.class).setup().get();
        Bundle args = new Bundle();
        args.putString("type", "color");
        args.putInt("num", 14);
        args.putInt("num_word", 3);
        args.putInt("difficult", difficult);
        fragment.setArguments(args);
        // commitNow adds the fragment synchronously, so its view exists when getView is called
        // next.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView();
    }

    private static void setCoins(int coins) {
        // commit rather than apply writes num_monedas at once, before the next fragment is shown.
        RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE)
                .edit().putInt("num_monedas", coins).commit();
    }

    /** Clicks the views of the shown question as a user who knows (right) or misses (wrong) the word. */
    public static void answer(Fragment fragment, boolean right) {
        View root = fragment.getView();
        int numWord = fragment.getArguments().getInt("num_word");
        if (fragment instanceof ImageQuizFragment) {
            // Writing needs the word's letters: the string resource named type plus num_word, here
            // "color3".
            String word = fragment.getString(fragment.getResources().getIdentifier(
                    fragment.getArguments().getString("type") + numWord, "string", root.getContext().getPackageName()));
            ViewGroup tiles = root.findViewById(R.id.gl_letters);
            TextView shown = root.findViewById(R.id.tv_answer);
            // Each pass finds the first '_' in tv_answer and takes the word's letter at that
            // position: "a______" needs index 1 of "amarelo", 'm'. k stops the loop after
            // word-length passes even if a click fills nothing.
            for (int k = 0; k < word.length() && shown.getText().toString().contains("_"); k++) {
                char c = word.charAt(shown.getText().toString().indexOf('_'));
                for (int i = 0; i < tiles.getChildCount(); i++) {
                    TextView tile = (TextView) tiles.getChildAt(i);
                    // Hidden tiles are skipped; a right player clicks a tile with the needed
                    // letter, and a wrong one clicks the first visible tile without it, then
                    // stops.
                    if (tile.getVisibility() == View.VISIBLE && (tile.getText().charAt(0) == c) == right) {
                        tile.performClick();
                        if (!right) return;
                        break;
                    }
                }
            }
        } else if (fragment instanceof MatchingFragment) {
            int[] words = {R.id.tv_match1, R.id.tv_match2, R.id.tv_match3};
            int[] pictures = {R.id.iv_match1, R.id.iv_match2, R.id.iv_match3};
            // Enabled words are still unmatched; each is clicked, then an enabled picture whose
            // tag equals its tag for a right player, or differs for a wrong one.
            for (int w : words) {
                View word = root.findViewById(w);
                if (!word.isEnabled()) continue;
                word.performClick();
                for (int p : pictures) {
                    View picture = root.findViewById(p);
                    if (picture.isEnabled() && picture.getTag().equals(word.getTag()) == right) {
                        picture.performClick();
                        if (!right) return;
                        break;
                    }
                }
            }
        } else {
            // Picture options carry their word's index as an Integer tag, so the right one is
            // tagged num_word; at most one visible option is clicked.
            for (View option : options(root)) {
                if (option.getVisibility() == View.VISIBLE && ((Integer) option.getTag() == numWord) == right) {
                    option.performClick();
                    return;
                }
            }
        }
    }

    /**
     * The four options in fixed order; some may be hidden.
     */
    private static View[] options(View root) {
        return new View[]{root.findViewById(R.id.iv_option1), root.findViewById(R.id.iv_option2),
                root.findViewById(R.id.iv_option3), root.findViewById(R.id.iv_option4)};
    }

    private static int visible(View[] views) {
        int n = 0;
        for (View v : views) if (v.getVisibility() == View.VISIBLE) n++;
        return n;
    }

    /**
     * The first fragment must already be shown. Right then wrong must leave one right and no
     * wrong, so the later click is ignored. A second fragment on a new host, at difficulty 3,
     * played wrong then right, must leave one wrong and no right, while the first host keeps its
     * one right.
     */
    private void assertJudged(Fragment first, Fragment second) {
        answer(first, true);
        answer(first, false);
        assertEquals(1, host.right);
        assertEquals(0, host.wrong);
        Host rightHost = host;
        show(second, 3);
        answer(second, false);
        answer(second, true);
        assertEquals(1, host.wrong);
        assertEquals(0, host.right);
        assertEquals(1, rightHost.right);
    }

    @Test
    public void listeningShowsTwoThreeOrFourPicturesWithTheWordAndJudges() {
        for (int difficult = 1; difficult <= 3; difficult++) {
            View root = show(new DifficultyQuizFragment(), difficult);
            // Difficulty d shows d + 1 pictures, e.g. 2 shows three, and one visible picture must
            // be tagged 3, the asked word.
            assertEquals(difficult + 1, visible(options(root)));
            boolean hasWord = false;
            for (View option : options(root)) hasWord |= option.getVisibility() == View.VISIBLE && (Integer) option.getTag() == 3;
            assertTrue(hasWord);
        }
        DifficultyQuizFragment first = new DifficultyQuizFragment();
        show(first, 1);
        assertJudged(first, new DifficultyQuizFragment());
    }

    @Test
    public void readingShowsTheWordAndJudges() {
        WordQuizFragment first = new WordQuizFragment();
        View root = show(first, 0);
        assertEquals("amarelo", ((TextView) root.findViewById(R.id.tv_word)).getText().toString());
        assertEquals(4, visible(options(root)));
        assertJudged(first, new WordQuizFragment());
    }

    @Test
    public void writingShowsPictureAndLetterTilesAndJudges() {
        ImageQuizFragment first = new ImageQuizFragment();
        View root = show(first, 0);
        // Seven tiles and seven underscores, one for each letter of the seven-letter answer.
        assertEquals(7, ((ViewGroup) root.findViewById(R.id.gl_letters)).getChildCount());
        assertEquals("_______", ((TextView) root.findViewById(R.id.tv_answer)).getText().toString());
        assertJudged(first, new ImageQuizFragment());
        // The right player spelled the whole word; with no '_' left, answer(first, false) clicked
        // nothing.
        assertEquals("amarelo", ((TextView) first.getView().findViewById(R.id.tv_answer)).getText().toString());
    }

    @Test
    public void memoryShowsTheWordAmongThreePairsAndJudges() {
        MatchingFragment first = new MatchingFragment();
        // Difficulty 1 gives three word and picture pairs; the asked word must be among the words.
        View root = show(first, 1);
        boolean hasWord = false;
        for (int id : new int[]{R.id.tv_match1, R.id.tv_match2, R.id.tv_match3}) {
            hasWord |= ((TextView) root.findViewById(id)).getText().toString().equals("amarelo");
        }
        assertTrue(hasWord);
        assertJudged(first, new MatchingFragment());
    }

    @Test
    public void coinHelpIsUsedOnceWithFiveCoinsAndGreyedWithFewer() {
        setCoins(5);
        View root = show(new DifficultyQuizFragment(), 3);
        ImageView help = root.findViewById(R.id.iv_help_coin);
        help.performClick();
        help.performClick();
        // The help hid two of the four pictures; the second click changed nothing and reported
        // nothing more.
        assertEquals(2, visible(options(root)));
        assertEquals(1, host.helps.size());
        assertFalse(help.isEnabled());

        ImageQuizFragment writing = new ImageQuizFragment();
        root = show(writing, 0);
        root.findViewById(R.id.iv_help_coin).performClick();
        assertEquals("a______", ((TextView) root.findViewById(R.id.tv_answer)).getText().toString());
        // A new host, so helps lists only the writing help, which revealed the first letter.
        assertEquals("[writing]", host.helps.toString());

        MatchingFragment memory = new MatchingFragment();
        root = show(memory, 1);
        root.findViewById(R.id.iv_help_coin).performClick();
        int matched = 0;
        // A matched word is disabled, so the help paired exactly one word.
        for (int id : new int[]{R.id.tv_match1, R.id.tv_match2, R.id.tv_match3}) if (!root.findViewById(id).isEnabled()) matched++;
        assertEquals(1, matched);

        // Setting 4 explicitly makes this case independent of what the earlier helps did to the
        // count.
        setCoins(4);
        root = show(new WordQuizFragment(), 0);
        help = root.findViewById(R.id.iv_help_coin);
        help.performClick();
        assertFalse(help.isEnabled());
        // getCreatedFromResId gives the resource the drawable was loaded from, so the icon must be
        // the grey one.
        assertEquals(R.drawable.icon_help_coin_grey, shadowOf(help.getDrawable()).getCreatedFromResId());
        assertEquals(4, visible(options(root)));
        assertTrue(host.helps.isEmpty());
    }
}
