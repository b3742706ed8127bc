/*
 * Spelling question. The target word is read from strings, and its non-space letters become
 * shuffled tile buttons in a grid. position tracks the next character of the target to place. Each
 * tap is checked against that character: a match hides the tile, skips any spaces and redraws the
 * partial answer, and reaching the end reports a right answer. The help places one letter through
 * the same path as a tap.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.learnportuguesefree.game.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Writing: the picture is shown and the word's letters are tapped in order from shuffled tiles
 * (spaces are skipped). A tile out of order is a wrong answer.
 */
public class ImageQuizFragment extends QuestionFragment {

    private String target;
    /**
     * Index in target of the next letter to place; it skips spaces after each placed letter and
     * equals target.length() when done.
     */
    private int position = 0;
    private TextView answerText;
    private GridLayout letters;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_writing, container, false);
        ((ImageView) root.findViewById(R.id.iv_picture)).setImageResource(resource(numWord, "drawable"));
        answerText = root.findViewById(R.id.tv_answer);
        letters = root.findViewById(R.id.gl_letters);
        target = word(numWord);
        ArrayList<Character> chars = new ArrayList<>();
        // Spaces get no tile, so there is one tile per letter.
        for (char c : target.toCharArray()) {
            if (c != ' ') chars.add(c);
        }
        Collections.shuffle(chars);
        for (char c : chars) {
            Button tile = new Button(getContext());
            tile.setText(String.valueOf(c));
            tile.setAllCaps(false);
            tile.setTextSize(20);
            tile.setOnClickListener(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // 48 dp converted to pixels, so the tiles keep their size across screen densities.
            params.width = (int) (48 * getResources().getDisplayMetrics().density);
            letters.addView(tile, params);
        }
        showAnswer();
        setupHelp(root);
        return root;
    }

    /** The letters placed so far, then one "_" per letter still to place. */
    private void showAnswer() {
        // For example, target "o gato" at position 3 shows "o g___"; spaces still ahead stay
        // spaces.
        answerText.setText(target.substring(0, position) + target.substring(position).replaceAll("[^ ]", "_"));
    }

    @Override
    String helpName() {
        return "writing";
    }

    /** Places the next letter, as if its tile were tapped. */
    @Override
    void useHelp() {
        for (int i = 0; i < letters.getChildCount(); i++) {
            Button tile = (Button) letters.getChildAt(i);
            // With repeated letters, the first visible tile of that letter is used; any of them
            // fits, since only the character counts.
            if (tile.getVisibility() == View.VISIBLE && tile.getText().charAt(0) == target.charAt(position)) {
                onAnswerClick(tile);
                return;
            }
        }
    }

    @Override
    void onAnswerClick(View v) {
        // Only the letter is compared, so tiles with the same letter are interchangeable; the
        // comparison is case-sensitive.
        if (((Button) v).getText().charAt(0) != target.charAt(position)) {
            answer(v, false);
            return;
        }
        // INVISIBLE keeps the tile's grid cell, so the other tiles do not shift.
        v.setVisibility(View.INVISIBLE);
        position++;
        while (position < target.length() && target.charAt(position) == ' ') position++;
        showAnswer();
        // The answer line, not a tile, is the view marked right.
        if (position == target.length()) answer(answerText, true);
    }
}
