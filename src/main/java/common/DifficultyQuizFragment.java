package common;

import androidx.fragment.app.Fragment;

/** SKELETON: question fragment still to be written. */
public class DifficultyQuizFragment extends Fragment {

    public void disableCoinHelp() {
    }
}
