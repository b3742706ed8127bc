/*
 * Shows a topic's words one at a time, from word 1 up to the count in the "num" extra. Each word
 * uses the drawable, string and raw resources named "<type><n>". All sounds are loaded into a
 * SoundPool at start. showWord sets the shared position and queues that word's sound; tapping the
 * picture or an arrow works from that same position. Home and Back both leave through
 * goBackToTopics, which drops pending sounds before the pool is released.
 */
package com.weltano.learnportuguesefree.game;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import common.ScreenMetrics;

/**
 * The words of a topic one by one: picture, word and sound. Reaching the last word marks the
 * topic's vocabulary as done ("<type>vocabulary_check").
 */
public class Learn extends Activity {

    private SharedPreferences prefs;
    private String type;
    /**
     * num is the topic's word count; position is the 1-based word on screen, kept within 1..num
     * because the arrows hide at the ends.
     */
    private int num, position;
    private boolean showArticles;
    private ImageView ivWord;
    private Button previous, next;
    private TextView tvWord;
    SoundPool soundPool;
    /**
     * Sound IDs returned by SoundPool.load, one per word, in word order.
     */
    private ArrayList<Integer> wordSoundIds = new ArrayList<>();
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learn);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        type = getIntent().getStringExtra("type");
        // The count arrives as a string extra and must parse as an int, else Integer.parseInt
        // throws NumberFormatException.
        num = Integer.parseInt(getIntent().getStringExtra("num"));
        showArticles = prefs.getBoolean("mostrar_articulos", true);

        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_GAME).build();
        soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        // Position i holds the sound of word i + 1.
        for (int i = 1; i < num + 1; i++) {
            wordSoundIds.add(soundPool.load(this, getResources().getIdentifier(type + i, "raw", getPackageName()), 0));
        }

        ivWord = (ImageView) findViewById(R.id.iv_learn);
        tvWord = (TextView) findViewById(R.id.tv_learn);
        previous = (Button) findViewById(R.id.previous);
        next = (Button) findViewById(R.id.next);
        TextView head = (TextView) findViewById(R.id.tv_head);
        double screenScale = ScreenMetrics.getHypotenusePixels(this);
        if (prefs.getInt("tipografia", 0) == 0) {
            tvWord.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf"));
        } else {
            tvWord.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf"));
        }
        // The size is in pixels, scaled by the screen diagonal, so the text grows with the screen.
        tvWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * Constantes.textsize_learn));
        head.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf"));
        head.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        // String "<type>0" is the topic's title, kept apart from the words at 1..num.
        head.setText(getResources().getIdentifier(type + 0, "string", getPackageName()));

        ivWord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                playWordSound();
            }
        });
        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWord(position - 1);
            }
        });
        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showWord(position + 1);
            }
        });
        findViewById(R.id.home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToTopics();
            }
        });
        // The screen always opens on the first word.
        showWord(1);
    }

    private void showWord(int n) {
        position = n;
        ivWord.setImageResource(getResources().getIdentifier(type + n, "drawable", getPackageName()));
        // For example, "o livro" becomes "livro" with articles off; the space in the pattern
        // leaves words that merely start with o or a untouched.
        String word = getString(getResources().getIdentifier(type + n, "string", getPackageName()));
        // The words carry their article; without articles it is left out.
        tvWord.setText(showArticles ? word : word.replaceFirst("^(os|as|o|a) ", ""));
        // Hiding the arrow at each end keeps position inside 1..num, which the list index in
        // playWordSound relies on.
        previous.setVisibility(n == 1 ? View.INVISIBLE : View.VISIBLE);
        next.setVisibility(n == num ? View.INVISIBLE : View.VISIBLE);
        if (n == num) {
            // Reaching the last word marks the vocabulary done; commit writes synchronously.
            prefs.edit().putInt(type + "vocabulary_check", 1).commit();
        }
        // A short wait gives the first sound time to load.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable reads position when it runs, so after quick taps every queued play
                // sounds the word now shown.
                playWordSound();
            }
        }, 300);
    }

    private void playWordSound() {
        // Word n's sound sits at index n - 1; both volumes are 1, priority 1, no loop, normal
        // rate.
        soundPool.play(wordSoundIds.get(position - 1), 1, 1, 1, 0, 1f);
    }

    private void goBackToTopics() {
        // Pending delayed plays are dropped first, so none reaches the pool after release.
        handler.removeCallbacksAndMessages(null);
        soundPool.release();
        // Topics_new is started with "envio" = "learn", and this screen finishes, so Back from
        // there does not return here.
        startActivity(new Intent(this, Topics_new.class).putExtra("envio", "learn"));
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    @Override
    public void onBackPressed() {
        goBackToTopics();
    }
}
