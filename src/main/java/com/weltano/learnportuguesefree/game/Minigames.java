package com.weltano.learnportuguesefree.game;

import androidx.fragment.app.FragmentActivity;

import common.ExamListener;

/** SKELETON: screen still to be written. */
public class Minigames extends FragmentActivity implements ExamListener {

    public void playWordSound(int wordNumber) {
    }

    @Override
    public boolean isExamActive() {
        return true;
    }

    @Override
    public void onCorrectAnswer(boolean right) {
    }

    @Override
    public void onWrongAnswer(boolean right) {
    }

    @Override
    public void onCoinHelpUsed(String type) {
    }

    @Override
    public void onQuestionReady() {
    }

    @Override
    public void onWordSelected(boolean shuffle, int wordId) {
    }
}
