/*
 * Callbacks from a QuestionFragment to the activity that hosts it; the fragment casts its activity
 * to this type.
 */
package common;

/**
 * What a question fragment reports to the screen that hosts it (an exam, a trophy exam or a
 * minigame).
 */
public interface ExamListener {

    /** False while the host is paused: a fragment then holds back sounds and delayed steps. */
    boolean isExamActive();

    /** One call per question answered right; only a true argument counts. */
    void onCorrectAnswer(boolean right);

    /** One call per question answered wrong; only a true argument counts. */
    void onWrongAnswer(boolean right);

    /** The fragment used its 5-coin help, named by type. */
    void onCoinHelpUsed(String type);

    /**
     * Called by QuestionFragment.setupHelp once the question's views are built.
     */
    void onQuestionReady();

    /**
     * MatchingFragment calls this with true and the word's number when a word is selected.
     */
    void onWordSelected(boolean shuffle, int wordId);
}
