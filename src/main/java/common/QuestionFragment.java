/*
 * Base class of the question fragments. It reads the arguments in onCreate, builds topic resource
 * IDs from "<type><n>", and routes every click through onClick. onClick ignores disabled views and
 * any tap after the question ended. It sends the help coin to useHelp after telling the host, and
 * passes every other tap to the subclass's onAnswerClick. Subclasses call answer once they decide;
 * answer disables the whole view tree and reports to the host. Each subclass calls setupHelp while
 * building its views, which also announces that the question is ready.
 */
package common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.weltano.learnportuguesefree.game.Exam;
import com.weltano.learnportuguesefree.game.Exam_trophy;
import com.weltano.learnportuguesefree.game.Minigames;
import com.weltano.learnportuguesefree.game.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * What the four question fragments share. Arguments: "type" (topic), "num" (its word count),
 * "num_word" (the word asked); Exam_trophy adds "trofeo" and "posicion_array" for the sound.
 * The host is an ExamListener and hears exactly one onCorrectAnswer(true) or
 * onWrongAnswer(true) per question.
 */
abstract class QuestionFragment extends Fragment implements View.OnClickListener {

    protected String type;
    protected int num, numWord;
    protected ImageView helpCoin;
    /**
     * Set by answer so that onClick drops any later tap.
     */
    private boolean answered = false;

    /** The help's name for the host's analytics, for example "listening". */
    abstract String helpName();

    /** Applies the 5-coin help to the question. */
    abstract void useHelp();

    /** A tap on an enabled view of the question other than the help. */
    abstract void onAnswerClick(View v);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read here, so the host calls setArguments before adding the fragment.
        type = getArguments().getString("type");
        num = getArguments().getInt("num");
        numWord = getArguments().getInt("num_word");
    }

    ExamListener host() {
        // The activity must implement ExamListener, or this cast throws ClassCastException.
        return (ExamListener) getActivity();
    }

    /** The topic's resource "<type><n>" of the given kind: string, drawable or raw. */
    int resource(int n, String kind) {
        // For example, type "colors", n 3 and kind "drawable" look up the drawable named colors3.
        return getResources().getIdentifier(type + n, kind, requireContext().getPackageName());
    }

    String word(int n) {
        return getString(resource(n, "string"));
    }

    /** numWord and count - 1 other words of the topic, in random order. */
    ArrayList<Integer> options(int count) {
        // For example, num 5, numWord 2, count 3: others holds 1, 3, 4, 5 shuffled, two of them
        // are kept, 2 is added, and the three are shuffled again.
        ArrayList<Integer> others = new ArrayList<>();
        for (int i = 1; i <= num; i++) {
            if (i != numWord) others.add(i);
        }
        Collections.shuffle(others);
        // subList needs count - 1 other words, so num must be at least count, else it throws
        // IndexOutOfBoundsException.
        ArrayList<Integer> words = new ArrayList<>(others.subList(0, count - 1));
        words.add(numWord);
        Collections.shuffle(words);
        return words;
    }

    /** Shows the pictures of words in iv_option1..4 and hides the options not used. */
    ImageView[] showPictures(View root, ArrayList<Integer> words) {
        ImageView[] pictures = {root.findViewById(R.id.iv_option1), root.findViewById(R.id.iv_option2),
                root.findViewById(R.id.iv_option3), root.findViewById(R.id.iv_option4)};
        for (int i = 0; i < pictures.length; i++) {
            if (i < words.size()) {
                pictures[i].setImageResource(resource(words.get(i), "drawable"));
                pictures[i].setTag(words.get(i));
                pictures[i].setOnClickListener(this);
            } else {
                // GONE takes the unused slots out of the layout.
                pictures[i].setVisibility(View.GONE);
            }
        }
        return pictures;
    }

    /** The help of a picture choice: half of the pictures, all wrong ones, are taken away. */
    void removeWrongPictures(ImageView[] pictures, int shown) {
        int removed = 0;
        // Hides shown / 2 wrong pictures in slot order: 2 shown lose 1, 3 lose 1, 4 lose 2; the
        // right picture is never hidden.
        for (int i = 0; i < shown && removed < shown / 2; i++) {
            if ((Integer) pictures[i].getTag() != numWord) {
                // INVISIBLE keeps the slot, so the remaining pictures stay in place.
                pictures[i].setVisibility(View.INVISIBLE);
                removed++;
            }
        }
    }

    /** The 5-coin help: usable when at least 5 coins are left. Also tells the host the question is up. */
    void setupHelp(View root) {
        helpCoin = root.findViewById(R.id.iv_help_coin);
        helpCoin.setOnClickListener(this);
        // The balance is read once, when the question is built.
        if (requireContext().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getInt("num_monedas", 0) < 5) {
            disableCoinHelp();
        }
        host().onQuestionReady();
    }

    public void disableCoinHelp() {
        helpCoin.setEnabled(false);
        helpCoin.setImageResource(R.drawable.icon_help_coin_grey);
    }

    @Override
    public void onClick(View v) {
        // Disabled views stay silent, also when the host disabled them (time up, next question).
        if (!v.isEnabled() || answered) return;
        if (v == helpCoin) {
            // Disabled before the host is told, so the help is used at most once per question.
            disableCoinHelp();
            host().onCoinHelpUsed(helpName());
            useHelp();
        } else {
            onAnswerClick(v);
        }
    }

    /** Ends the question once: marks the chosen view, disables every view and tells the host. */
    void answer(View chosen, boolean right) {
        // Set first, so no later click reaches onAnswerClick.
        answered = true;
        chosen.setBackgroundColor(right ? 0xff4caf50 : 0xffe53935);
        // Disables every view under the fragment's root, the help coin included.
        setEnabledRecursive((ViewGroup) getView());
        if (right) {
            // The word's sound plays only on a right answer, before the host is told.
            playWordSound();
            host().onCorrectAnswer(true);
        } else {
            host().onWrongAnswer(true);
        }
    }

    private void setEnabledRecursive(ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(false);
            if (child instanceof ViewGroup) setEnabledRecursive((ViewGroup) child);
        }
    }

    /** The word's sound, played by the host: Exam_trophy by posicion_array, the others (Minigame_2 is a Minigames) by num_word. */
    void playWordSound() {
        Activity activity = getActivity();
        // No sound plays while the host is paused.
        if (!host().isExamActive()) return;
        // With trofeo false, control falls through to the later checks.
        if (activity instanceof Exam_trophy && getArguments().getBoolean("trofeo")) {
            ((Exam_trophy) activity).playWordSound(getArguments().getInt("posicion_array"));
        } else if (activity instanceof Exam) {
            ((Exam) activity).playWordSound(numWord);
        } else if (activity instanceof Minigames) {
            ((Minigames) activity).playWordSound(numWord);
        }
    }
}
