/*
 * Shows the word as text with four candidate pictures, and leaves option picking, picture display,
 * the help button and answer handling to QuestionFragment. The pictures array is kept so the help
 * can remove wrong pictures. A click is right when the tapped picture's tag equals numWord.
 */
package common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltano.learnportuguesefree.game.R;

/** Reading: the word is shown (as words.xml has it, with its article) and its picture is picked among 4. */
public class WordQuizFragment extends QuestionFragment {

    /**
     * Set in onCreateView and read by useHelp, so it stays null until the view has been created.
     */
    private ImageView[] pictures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_reading, container, false);
        ((TextView) root.findViewById(R.id.tv_word)).setText(word(numWord));
        pictures = showPictures(root, options(4));
        setupHelp(root);
        return root;
    }

    @Override
    String helpName() {
        return "reading";
    }

    @Override
    void useHelp() {
        removeWrongPictures(pictures, 4);
    }

    @Override
    void onAnswerClick(View v) {
        // Each picture's tag holds the number of the word it shows, which is compared here with
        // the word being asked.
        answer(v, (Integer) v.getTag() == numWord);
    }
}
