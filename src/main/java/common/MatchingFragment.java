/*
 * Three-pair matching built from options(3). The word texts appear in one order and the pictures
 * in another, and each view is tagged with its word number. A word tap selects that word; a
 * picture tap checks the picture's tag against the selected word. A match disables both views and
 * counts; a mismatch ends the question wrong, and the third match ends it right. The help performs
 * the same taps for the first open pair.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.learnportuguesefree.game.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Memory: the word and two others of the topic are matched to their pictures, a word first and
 * then its picture. All three pairs matched is a right answer, a wrong pair a wrong one.
 */
public class MatchingFragment extends QuestionFragment {

    private TextView[] wordViews;
    private ImageView[] pictureViews;
    /**
     * The word tapped last and not yet matched, or null; a picture tap with no word selected does
     * nothing.
     */
    private TextView selected;
    /**
     * Pairs matched so far, from 0 to 3.
     */
    private int matched = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_memory, container, false);
        wordViews = new TextView[]{root.findViewById(R.id.tv_match1), root.findViewById(R.id.tv_match2), root.findViewById(R.id.tv_match3)};
        pictureViews = new ImageView[]{root.findViewById(R.id.iv_match1), root.findViewById(R.id.iv_match2), root.findViewById(R.id.iv_match3)};
        // The topic needs at least 3 words.
        ArrayList<Integer> words = options(3);
        // A shuffled copy, so a word's picture usually sits in another row.
        ArrayList<Integer> pictures = new ArrayList<>(words);
        Collections.shuffle(pictures);
        for (int i = 0; i < 3; i++) {
            wordViews[i].setText(word(words.get(i)));
            wordViews[i].setTag(words.get(i));
            wordViews[i].setOnClickListener(this);
            pictureViews[i].setImageResource(resource(pictures.get(i), "drawable"));
            pictureViews[i].setTag(pictures.get(i));
            pictureViews[i].setOnClickListener(this);
        }
        setupHelp(root);
        return root;
    }

    @Override
    String helpName() {
        return "memory";
    }

    /** Matches the first pair still open. */
    @Override
    void useHelp() {
        for (TextView w : wordViews) {
            if (w.isEnabled()) {
                onAnswerClick(w);
                for (ImageView p : pictureViews) {
                    // If this completes the third pair, answer ends the question right, as a tap
                    // would.
                    if (p.getTag().equals(w.getTag())) onAnswerClick(p);
                }
                return;
            }
        }
    }

    @Override
    void onAnswerClick(View v) {
        if (v instanceof TextView) {
            // Selecting another word restores the grey background of the previous one.
            if (selected != null) selected.setBackgroundResource(R.drawable.shape_square_grey);
            selected = (TextView) v;
            selected.setBackgroundColor(0xff2864d7);
            host().onWordSelected(true, (Integer) v.getTag());
        } else if (selected != null) {
            // equals compares the tagged word numbers as values.
            if (!v.getTag().equals(selected.getTag())) {
                answer(v, false);
                return;
            }
            selected.setBackgroundColor(0xff4caf50);
            v.setBackgroundColor(0xff4caf50);
            // QuestionFragment.onClick ignores disabled views, so a matched pair cannot be tapped
            // again.
            selected.setEnabled(false);
            v.setEnabled(false);
            selected = null;
            matched++;
            if (matched == 3) answer(v, true);
        }
    }
}
