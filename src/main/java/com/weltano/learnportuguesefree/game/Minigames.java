/*
 * Runs a round of questions, each shown in one fragment container. onCreate loads every word's
 * sound, shuffles the word numbers and sets roundSize. showQuestion places a new fragment for the
 * word at wordNumbers[answered], and the fragment reports back through the ExamListener methods.
 * Each report calls nextWord, which counts the answer, stores the results when the round is full,
 * and after 2 seconds shows the next question or leaves. The fragments play sounds through
 * playWordSound and check isExamActive, which follows onPause and onResume.
 */
package com.weltano.learnportuguesefree.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;

import common.DifficultyQuizFragment;
import common.ExamListener;
import common.ImageQuizFragment;
import common.MatchingFragment;
import common.ScreenMetrics;
import common.WordQuizFragment;

/**
 * A round of one question kind over the topic's words: extra "minigame" 1 listening, 2 reading
 * (Minigame_2), 4 memory, 5 writing. Each word comes once in shuffled order, at most 10. The end
 * of the round marks the minigame as done ("<type><kind>_check") and pays one coin per right
 * answer.
 */
public class Minigames extends FragmentActivity implements ExamListener {

    private SharedPreferences prefs;
    private String type, minigame;
    /**
     * answered counts the finished questions and indexes wordNumbers for the next one;
     * rightAnswers becomes the coin reward.
     */
    private int num, roundSize, answered, rightAnswers;
    /**
     * Word numbers 1..num, shuffled once; the round takes the first roundSize of them, so no word
     * repeats.
     */
    private ArrayList<Integer> wordNumbers = new ArrayList<>();
    private ArrayList<Integer> wordSoundIds = new ArrayList<>();
    SoundPool soundPool;
    private TextView progressText;
    /**
     * Read by the fragments through isExamActive; false between onPause and onResume.
     */
    private boolean isActive = true;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minigames);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        type = getIntent().getStringExtra("type");
        num = Integer.parseInt(getIntent().getStringExtra("num"));
        minigame = getIntent().getStringExtra("minigame");

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_GAME).build();
        soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        // Position i holds the sound of word i + 1.
        for (int i = 1; i < num + 1; i++) {
            wordNumbers.add(i);
            wordSoundIds.add(soundPool.load(this, getResources().getIdentifier(type + i, "raw", getPackageName()), 0));
        }
        Collections.shuffle(wordNumbers);
        // At most 10 questions: num 7 gives 7, num 25 gives 10.
        roundSize = Math.min(num, 10);

        progressText = (TextView) findViewById(R.id.tvExp);
        progressText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf"));
        progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (ScreenMetrics.getHypotenusePixels(this) * 0.023));
        findViewById(R.id.home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToTopics();
            }
        });
        showQuestion();
    }

    private void showQuestion() {
        // Shown 1-based: before any answer, with roundSize 10, it reads "1/10".
        progressText.setText((answered + 1) + "/" + roundSize);
        Fragment fragment;
        if (minigame.equals("1")) {
            fragment = new DifficultyQuizFragment();
        } else if (minigame.equals("2")) {
            fragment = new WordQuizFragment();
        } else if (minigame.equals("4")) {
            fragment = new MatchingFragment();
        } else {
            // Any other value, "5" included, gets the writing fragment.
            fragment = new ImageQuizFragment();
        }
        Bundle config = new Bundle();
        config.putString("type", type);
        config.putInt("num", num);
        config.putInt("num_word", wordNumbers.get(answered));
        config.putInt("level", 2);
        // difficult 1 makes DifficultyQuizFragment offer two pictures.
        config.putInt("difficult", 1);
        config.putBoolean("exam", false);
        config.putBoolean("diamond", false);
        // The article setting is read again for each question and passed along with the fixed
        // values above.
        config.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
        fragment.setArguments(config);
        // replace drops the previous question's fragment; commitAllowingStateLoss lets a delayed
        // step commit even after the state was saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_fragment_dinamico, fragment).commitAllowingStateLoss();
    }

    private void nextWord() {
        // Called once per question, since QuestionFragment reports each question only once.
        answered++;
        if (answered == roundSize) {
            // The kind names follow the fragment choice in showQuestion, with the same fallback to
            // writing.
            String kind = minigame.equals("1") ? "listening" : minigame.equals("2") ? "reading" : minigame.equals("4") ? "memory" : "writing";
            // The check key is "<type>" + kind + "_check"; with 7 of 10 right, num_monedas grows
            // by 7.
            prefs.edit().putInt(type + kind + "_check", 1)
                    .putInt("num_monedas", prefs.getInt("num_monedas", 0) + rightAnswers).commit();
        }
        // The 2-second pause leaves the marked answer on screen; answered is read again when the
        // runnable runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (answered == roundSize) {
                    goBackToTopics();
                } else {
                    showQuestion();
                }
            }
        }, 2000);
    }

    private void goBackToTopics() {
        // Removing callbacks first stops a pending play or question from running after release and
        // finish.
        handler.removeCallbacksAndMessages(null);
        soundPool.release();
        startActivity(new Intent(this, Topics_new.class).putExtra("envio", "minigame"));
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Takes a 1-based word number; its sound sits at index wordNumber - 1.
     */
    public void playWordSound(final int wordNumber) {
        // A short wait gives the first sound time to load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                soundPool.play(wordSoundIds.get(wordNumber - 1), 1, 1, 1, 0, 1f);
            }
        }, 200);
    }

    @Override
    public void onBackPressed() {
        goBackToTopics();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public boolean isExamActive() {
        return isActive;
    }

    @Override
    public void onCorrectAnswer(boolean right) {
        // A false argument is ignored, so only true reports move the round on.
        if (right) {
            rightAnswers++;
            nextWord();
        }
    }

    @Override
    public void onWrongAnswer(boolean right) {
        if (right) {
            nextWord();
        }
    }

    @Override
    public void onCoinHelpUsed(String type) {
        // The question's help costs 5 coins, as in the exam.
        prefs.edit().putInt("num_monedas", prefs.getInt("num_monedas", 0) - 5).commit();
    }

    @Override
    public void onQuestionReady() {
    }

    @Override
    public void onWordSelected(boolean shuffle, int wordId) {
    }
}
