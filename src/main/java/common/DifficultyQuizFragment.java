/*
 * Builds a picture choice for the asked word. options picks difficult + 1 words and showPictures
 * fills the image slots. A tap on a picture compares its tag with numWord. The word's sound plays
 * when the view is created, and the sound button plays it again.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltano.learnportuguesefree.game.R;

import java.util.ArrayList;

/**
 * Listening: the word is heard (again with the sound button) and its picture is picked among 2,
 * 3 or 4 for "difficult" 1, 2 or 3.
 */
public class DifficultyQuizFragment extends QuestionFragment {

    private ArrayList<Integer> words;
    private ImageView[] pictures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_listening, container, false);
        // difficult 1 gives 2 pictures and 3 gives 4; the topic needs at least that many words.
        words = options(getArguments().getInt("difficult", 1) + 1);
        pictures = showPictures(root, words);
        root.findViewById(R.id.btn_sound).setOnClickListener(this);
        setupHelp(root);
        playWordSound();
        return root;
    }

    @Override
    String helpName() {
        return "listening";
    }

    @Override
    void useHelp() {
        // With 2 pictures shown, one wrong picture goes, leaving only the right one.
        removeWrongPictures(pictures, words.size());
    }

    @Override
    void onAnswerClick(View v) {
        if (v.getId() == R.id.btn_sound) {
            playWordSound();
        } else {
            answer(v, (Integer) v.getTag() == numWord);
        }
    }
}
