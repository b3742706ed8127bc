/*
 * Runs one trophy exam (bronze, silver or gold, optionally in timed "diamond" mode) as an activity
 * that swaps quiz fragments into a single frame and counts their answers through the ExamListener
 * callbacks. onCreate reads the trophy type from the intent, builds a shuffled list of topic words
 * (questionWords) and a shuffled cycle of fragment types (fragmentTypes), shows the first
 * question, then loads ads and sounds. Each answer moves nextFragmentType and nextWord forward and
 * loads the next fragment after a delay, until all questions are answered or mistakes reaches
 * maxWrong. A popup then shows the result, the Trophy table is updated on success, and dismissing
 * the popup leads through an optional interstitial either back to Topics_new or into a fresh
 * restart of this activity. Posted runnables and timers all check activityResumed, and onResume
 * replays any question, popup, timer or help whose delayed step was skipped while paused.
 */
package com.weltano.learnportuguesefree.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import common.ExamListener;
import common.ScreenMetrics;
import common.StatisticsDbHelper;
import common.DifficultyQuizFragment;
import common.ImageQuizFragment;
import common.MatchingFragment;
import common.WordQuizFragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Quiz fragments report results through the ExamListener methods below, which drive all progress;
 * the coin helps, timer and popups share this activity's counters and flags.
 */
public class Exam_trophy extends FragmentActivity implements ExamListener {

    private AdView adView;
    SoundPool soundPool;
    int soundWellDone;
    int soundNoNo;
    int soundWrong;
    int soundDiamond;
    int soundCoins;
    int soundCoin;
    int soundStar;
    int soundRewardedOk;
    int soundExtraLife;
    private ProgressBar progressBarExp;
    private TextView expTextView;
    private TextView head;
    private TextView loadingText;
    private TextView numMonedasTxt;
    private ImageView coinImageView;
    private Animation in_out_coin;
    private Animation in_out_coin_send;
    private Animation in_out_coin_send_extralife;
    /**
     * Counts every answered question, right or wrong, so it reaching totalQuestions ends the exam.
     */
    private int answerCount;
    /**
     * Wrong answers so far; compared with maxWrong after each one.
     */
    private int mistakes;
    /**
     * Wrong answers that end the exam: 1 from onCreate, raised to 2 once the extra life is
     * applied.
     */
    private int maxWrong;
    /**
     * Index into questionWords of the next word to ask; nextWord wraps it to 0 at the end of the
     * list.
     */
    private int position;
    /**
     * Index into fragmentTypes of the next fragment type; nextFragmentType wraps it to 0 after the
     * last entry.
     */
    private int fragmentIndex;
    private int currentFragmentType;
    private int totalQuestions;
    /**
     * Milliseconds playWordSound waits before playing a word; set to 200 in onCreate.
     */
    private int delay;
    /**
     * In-memory coin balance, read from "num_monedas" in onCreate and written back after each paid
     * help finishes its animation.
     */
    private int coins;
    private ImageView myTrophy;
    private ImageView miniGameSpace;
    private LinearLayout background_head;
    private LinearLayout backgroundExamTrophy;
    private LinearLayout loadingScreen;
    String[] word;
    /**
     * Each entry holds three strings: topic name, the topic's word count and a 1-based word
     * number; resource names are built from topic plus word number.
     */
    private ArrayList<ArrayList<String>> questionWords;
    /**
     * 36 fragment types: the values 1 to 9, shuffled separately four times and appended.
     */
    private ArrayList<Integer> fragmentTypes;
    private InterstitialAd mInterstitialAd;
    /**
     * True for the timed run; only then are the countdown views looked up and the timer started.
     */
    private Boolean diamondMode;
    /**
     * Screen diagonal in pixels from ScreenMetrics; text sizes are fractions of it, e.g. 0.023 of
     * a 2000 px diagonal gives 46 px.
     */
    private double screenScale;
    private Typeface typefaceMedium, typefaceBold;
    private int numPreguntas;
    SharedPreferences prefs;
    private String trophyType;
    ArrayList<String> topicNames;
    ArrayList<String> topicWordCounts;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set true in onResume and cleared before in-app navigation or a new question; onPause stores
     * its value under "exit_app".
     */
    public boolean exitApp;
    /**
     * False while a question is waiting in loadQuestion's delay; onResume reloads the question if
     * the delayed step ran while paused.
     */
    public boolean fragmentLoaded;
    private Fragment fragmentDinamico;
    private FrameLayout adContainer;
    /**
     * True when the Trophy row already holds complete=2, so a normal run keeps the stored diamond
     * result.
     */
    private boolean diamondCompleted = false;
    private boolean alreadyCompleted = false;
    /**
     * Set by the popup's reload and diamond buttons; chooses restartActivity over exitToTopics
     * once the popup and any ad are gone.
     */
    private boolean restartRequested = false;
    private boolean timeExpired = false;
    public boolean popupShown = false;
    /**
     * Which result popup is due: 0 none, 1 failure, 2 success. onResume uses it to show a popup
     * whose delayed call was skipped while paused.
     */
    public int popupState = 0;
    /**
     * Cleared in onPause and set again at the end of onResume; every delayed runnable and timer
     * tick here checks it before touching views.
     */
    public boolean activityResumed = true;
    /**
     * Set once the next activity is started so a second exit or restart call in the same instance
     * cannot start another one.
     */
    private boolean navigation = false;
    /**
     * Sound ids from SoundPool.load, one per question in question order; playWordSound picks from
     * it.
     */
    ArrayList<Integer> soundList = new ArrayList<>();

    // Para el timer
    private FrameLayout timerFrame;
    private ProgressBar timer;
    private TextView tv_timer;
    private CountDownTimer myCountDownTimer;
    /**
     * Countdown length in milliseconds: 60000, 100000 or 200000 by trophy, plus 20000 for each
     * extra time applied.
     */
    private int timeLimit;
    /**
     * Milliseconds used so far; recomputed on every tick so a cancelled countdown resumes from the
     * same point.
     */
    private int timerElapsed;
    private boolean lowTimeWarning;
    /**
     * Set when the exam ends by time, by mistakes or by completion; onResume then leaves the timer
     * stopped.
     */
    private boolean gameOver;
    /**
     * Set only in diamond mode after the timer is prepared; onResume restarts the countdown only
     * when it is true.
     */
    private boolean timerStarted = false;
    /**
     * Passed on to a restarted exam as "fallo_respuesta_incorrecta", and read back from that extra
     * in onCreate.
     */
    private boolean failedByAnswer;
    private boolean failedByTime;
    /**
     * True while a coin payment animation runs; the extra life and extra time buttons ignore
     * clicks until it ends.
     */
    private boolean clickDisabled = false;
    /**
     * True during loadQuestion's delay, so helps can't be bought between questions.
     */
    private boolean disableFragment = false;

    private LinearLayout extraTimeLayout;
    private ImageView extraTimeButton;
    private ImageView coinHelpIcon;
    private TextView coinTimeText;
    /**
     * extraTimeOffered limits the offer to one showing; extraTimeButtonClicked blocks repeat
     * clicks; extraTimeAdded makes sure the 20 seconds are added once, whether by the animation
     * end or by onResume.
     */
    private boolean extraTimeOffered = false;
    private boolean extraTimeButtonClicked = false;
    private boolean extraTimeAdded = false;

    private LinearLayout extraLifeLayout;
    private ImageView extraLifeButton;
    private ImageView extraLifeCoinIcon;
    private TextView extraLifeText;
    private ImageView extraLifeGoneIcon;
    /**
     * extraLifeButtonClicked blocks repeat purchases; extraLifeDone marks that maxWrong was
     * raised, so onResume can finish an extra life whose animation was cut short.
     */
    private boolean extraLifeButtonClicked = false;
    private boolean extraLifeDone = false;

    /**
     * Covers the exam while the interstitial is on screen.
     */
    private void showLoadingScreen() {
        loadingScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves for the topics screen. The soundPool is released first because this instance ends
     * here.
     */
    private void exitToTopics() {
        soundPool.release();
        exitApp = false;
        Intent intent = new Intent(Exam_trophy.this, Topics_new.class);
        intent.putExtra("envio", "exam_trophy");
        // A perfect run adds 3 to "my_num_estrellas_valoracion", e.g. 6 becomes 9, and flags the
        // intent with "usuario_contento".
        if (answerCount == totalQuestions && mistakes == 0) { //Sumamos a mis estrellas de valoración desde aquí, asegurandonos que solo se suma si navega al topics y no al siguiente fragment en caso de fallo,etc.
            SharedPreferences.Editor myPrefsEditor = prefs.edit();
            myPrefsEditor.putInt("my_num_estrellas_valoracion", prefs.getInt("my_num_estrellas_valoracion", 0) + 3);
            myPrefsEditor.commit();
            intent.putExtra("usuario_contento", true);
        }
        // The navigation guard lets only the first of several exit or restart calls start an
        // activity, while finish still runs every time.
        if (navigation == false) {
            startActivity(intent);
            navigation = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Builds, but does not start, a countdown for the time still left; every caller cancels the
     * old timer first and calls start() afterwards.
     */
    private void startCountdown() {
        lowTimeWarning = false;
        // Remaining time is timeLimit minus timerElapsed, e.g. 60000 - 45000 = 15000 ms, ticking
        // every 10 ms.
        myCountDownTimer = new CountDownTimer(timeLimit - timerElapsed, 10) {
            public void onTick(long millisRemaining) {
                timer.setProgress((int) millisRemaining);
                // Shows whole seconds rounded up, so 14500 ms left reads 15 and the last second
                // reads 1 rather than 0.
                tv_timer.setText(String.valueOf((millisRemaining / 1000) + 1));
                // Storing the elapsed time on each tick lets a later startCountdown go on from
                // here after a pause or a new question.
                timerElapsed = timeLimit - (int) millisRemaining;

                // Extra Time: under 20 seconds the timer turns red and the extra time help is offered
                if (millisRemaining < 20000 && lowTimeWarning == false) {
                    tv_timer.setTextColor(0xffff0000);
                    tv_timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.019));
                    timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_red));
                    // The red style is applied once per countdown. startCountdown clears
                    // lowTimeWarning, so a countdown rebuilt below 20 s turns red again on its
                    // first tick.
                    lowTimeWarning = true;
                    // More than 9 means at least the 10 coins this help costs.
                    // extraTimeOffered is never cleared, so the extra-time offer appears at
                    // most once per activity.
                    if (prefs.getInt("num_monedas", 0) > 9 && !extraTimeOffered) {
                        extraTimeOffered = true;
                        extraTimeLayout.setVisibility(View.VISIBLE);
                        extraTimeButton.setEnabled(true);
                        extraTimeLayout.setAlpha(1f);
                        coinHelpIcon.setImageResource(R.drawable.icon_help_coin);
                        extraTimeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Ignored during a coin animation or between questions, and after
                                // the first click.
                                if (!clickDisabled && !disableFragment && !extraTimeButtonClicked) {
                                    extraTimeButtonClicked = true;
                                    if (myCountDownTimer != null) {
                                        // Stops the clock while the coins are paid; it restarts
                                        // with the added time when the animation ends.
                                        myCountDownTimer.cancel();
                                    }
                                    useExtraTime();
                                    final CountDownTimer countDownTimerExtraTime = new CountDownTimer(1500, 10) {
                                        @Override
                                        public void onTick(long millisUntilFinished) {
                                            if (activityResumed) {
                                                // Counts the label up from 0 to 10 as the 1500 ms
                                                // run down: at 750 ms left it shows 10 - 5 = 5.
                                                coinTimeText.setText(String.valueOf(10 - millisUntilFinished / 150));
                                            }
                                        }

                                        @Override
                                        public void onFinish() {
                                            if (activityResumed) {
                                                extraTimeButton.setImageResource(getResources().getIdentifier("@drawable/icon_bubble_time_" + trophyType + "2", "drawable", getApplicationContext().getPackageName()));
                                                coinHelpIcon.setVisibility(View.INVISIBLE);
                                                coinTimeText.setVisibility(View.INVISIBLE);

                                                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_extralife);
                                                anim.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationStart(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {
                                                    }

                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // If the activity was paused the 20 seconds are
                                                        // instead added in onResume; extraTimeAdded keeps
                                                        // them from being added twice.
                                                        if (activityResumed && !extraTimeAdded) {
                                                            // timerElapsed is kept, so the time left grows by
                                                            // exactly 20 s: with limit 60000 and 5000 left, the
                                                            // new limit 80000 leaves 25000.
                                                            timeLimit = timeLimit + 20000;
                                                            if (myCountDownTimer != null) {
                                                                myCountDownTimer.cancel();
                                                            }
                                                            startCountdown();
                                                            myCountDownTimer.start();

                                                            // Puts back the trophy colour and normal text size
                                                            // that the red low-time style replaced.
                                                            if (trophyType.equals("bronze")) {
                                                                tv_timer.setTextColor(0xffe55e21);
                                                                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_bronze));
                                                            } else if (trophyType.equals("silver")) {
                                                                tv_timer.setTextColor(0xff626d7f);
                                                                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_silver));
                                                            } else {
                                                                tv_timer.setTextColor(0xffff9801);
                                                                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_gold));
                                                            }

                                                            tv_timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
                                                            // Cleared after startCountdown, so a fresh drop
                                                            // below 20 s can apply the red style again.
                                                            lowTimeWarning = false;
                                                            playStarSound();
                                                            extraTimeLayout.setVisibility(View.INVISIBLE);
                                                            extraTimeAdded = true;
                                                        }
                                                    }
                                                });
                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (activityResumed) {
                                                            extraTimeButton.startAnimation(anim);
                                                        }
                                                    }
                                                }, 200);
                                            }
                                        }
                                    };
                                    new Handler().postDelayed(new Runnable() {
                                        public void run() {
                                            if (activityResumed) {
                                                countDownTimerExtraTime.start();
                                                coinHelpIcon.setImageResource(R.drawable.icon_help_coin_destello);
                                            }
                                        }
                                    }, 300);
                                }
                            }
                        });
                    }
                }
            }

            public void onFinish() {
                // Time is up: disabling every view in the question frame stops further answers to
                // the current fragment.
                FrameLayout questionFrame = findViewById(R.id.fl_fragment_dinamico);
                setChildrenEnabled(false, questionFrame);
                timeExpired = true;
                // Fills the ring to its maximum; the exam now counts as failed by time.
                timer.setProgress(timeLimit);
                gameOver = true;
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));

                tv_timer.setText(String.valueOf(0));
                // Both paid helps are switched off once the exam is over.
                extraTimeButton.setEnabled(false);
                extraLifeButton.setEnabled(false);
                failedByTime = true;
                soundPool.play(soundWrong, 1, 1, 1, 0, 1);
                Bundle bundle = new Bundle();
                bundle.putString("name", trophyType + "_fallo_tiempo");
                mFirebaseAnalytics.logEvent("exam_trophy", bundle);
                // popupState 1 lets onResume show the failure popup if the 2 s delay passes while
                // paused.
                popupState = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityResumed) {
                            showPopup(false);
                        }
                    }
                }, 2000);
            }
        };
    }

    /**
     * Walks the whole view tree below viewGroup depth-first, setting every descendant, not just
     * direct children.
     */
    private void setChildrenEnabled(boolean enabled, ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled(enabled, (ViewGroup) child);
            }
        }
    }

    /**
     * Logs the coins spent as a negative amount, e.g. 10 is logged as "-10".
     */
    private void logCoinsEvent(int coins) {
        Bundle bundle = new Bundle();
        bundle.putString("name", "-" + coins);
        mFirebaseAnalytics.logEvent("monedas_in_out", bundle);
    }

    /**
     * Adaptive banner size for the full screen width in dp, e.g. 1080 px at density 2.625 gives
     * 411.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The cast truncates the width, so a fractional dp width is rounded down.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * Shows the result popup once per instance: true for a finished exam, false for a failure. Its
     * dismissal is what moves the user on.
     */
    private void showPopup(boolean trophy) {
        if (popupShown == false) {
            popupShown = true;
            final View popupView = getLayoutInflater().inflate(R.layout.popup_finishtrophy, null);
            final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // A background drawable together with outside touch means a tap outside also dismisses
            // the popup, which then leads to the topics screen unless a button set
            // restartRequested.
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x9f000000));
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            LinearLayout diamondsStars = popupView.findViewById(R.id.ll_diamond_stars_coins);
            TextView totalStarsText = popupView.findViewById(R.id.tv_stars);
            TextView totalStarsText2 = popupView.findViewById(R.id.tv_stars2);
            TextView totalDiamondsText = popupView.findViewById(R.id.tv_diamonds);
            TextView totalDiamondsText2 = popupView.findViewById(R.id.tv_diamonds2);
            ImageView coinIconPopup = popupView.findViewById(R.id.iv_coins);
            ImageView coinIconPopup2 = popupView.findViewById(R.id.iv_coins2);
            TextView totalCoinsText = popupView.findViewById(R.id.tv_coins);
            TextView totalCoinsText2 = popupView.findViewById(R.id.tv_coins2);

            totalStarsText.setTypeface(typefaceBold);
            totalStarsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            totalStarsText2.setTypeface(typefaceBold);
            totalStarsText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));

            totalDiamondsText.setTypeface(typefaceBold);
            totalDiamondsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            totalDiamondsText2.setTypeface(typefaceBold);
            totalDiamondsText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));

            totalCoinsText.setTypeface(typefaceBold);
            totalCoinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
            totalCoinsText2.setTypeface(typefaceBold);
            totalCoinsText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));

            int numEstrellas, numDiamantes;
            StatisticsDbHelper bdhelper = new
                    StatisticsDbHelper(Exam_trophy.this, Constantes.db_name, null, 2);
            SQLiteDatabase bd = bdhelper.getWritableDatabase();
            // Each query counts rows with a given star column value; a row with star3=2 counts as
            // a diamond.
            Cursor cEstrellas1 = bd.rawQuery
                    ("SELECT * FROM Statistics WHERE star1=1 ", null);
            Cursor cEstrellas2 = bd.rawQuery
                    ("SELECT * FROM Statistics WHERE star2=1 ", null);
            Cursor cEstrellas3 = bd.rawQuery
                    ("SELECT * FROM Statistics WHERE star3=1 ", null);
            Cursor cDiamantes = bd.rawQuery
                    ("SELECT * FROM Statistics WHERE star3=2 ", null);
            // Any non-empty cursor triggers the sum; e.g. 4 rows with star1=1, 3 with star2=1, 2
            // with star3=1 and 1 with star3=2 give 10 stars and 1 diamond.
            if (cEstrellas1.moveToFirst() || cEstrellas2.moveToFirst() || cEstrellas3.moveToFirst() || cDiamantes.moveToFirst()) {
                numEstrellas = cEstrellas1.getCount() + cEstrellas2.getCount() + cEstrellas3.getCount() + cDiamantes.getCount();
                numDiamantes = cDiamantes.getCount();
            } else {
                numEstrellas = 0;
                numDiamantes = 0;
            }
            cEstrellas1.close();
            cEstrellas2.close();
            cEstrellas3.close();
            cDiamantes.close();
            // Cursors, database and helper are closed before the popup is built, so nothing stays
            // open while it is shown.
            bd.close();
            bdhelper.close();

            totalStarsText.setText(String.valueOf(numEstrellas));
            totalDiamondsText.setText(String.valueOf(numDiamantes));
            totalCoinsText.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
            totalStarsText2.setText(String.valueOf(numEstrellas));
            totalDiamondsText2.setText(String.valueOf(numDiamantes));
            totalCoinsText2.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

            ImageView closePopupImageView = popupView.findViewById(R.id.close);
            ImageView popupButtonReload = popupView.findViewById(R.id.reload);
            ImageView playDiamondButton = popupView.findViewById(R.id.play_diamond);
            final ImageView trophyPopup = popupView.findViewById(R.id.iv_trophy_popup);
            ImageView myConfetti = popupView.findViewById(R.id.imageview_confetti);
            final ImageView myDiamond = popupView.findViewById(R.id.iv_diamond_final);
            LinearLayout imageDiamond = popupView.findViewById(R.id.linear_diamond_final);
            ImageView diamanteConseguido1 = popupView.findViewById(R.id.oculto_diamante_conseguido1);
            ImageView diamanteConseguido2 = popupView.findViewById(R.id.oculto_diamante_conseguido2);

            // Images start grey; the success animations below swap in the coloured versions when
            // they begin.
            trophyPopup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
            popupButtonReload.setImageResource(getResources().getIdentifier("@drawable/popup_button_reload_" + trophyType, "drawable", getApplicationContext().getPackageName()));
            myDiamond.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));

            // In diamond mode a success shows the diamond panel in place of the trophy and reload
            // button; both failure branches show the grey diamond trophy.
            if (diamondMode) {
                if (trophy) {
                    trophyPopup.setVisibility(View.INVISIBLE);
                    popupButtonReload.setVisibility(View.INVISIBLE);
                    imageDiamond.setVisibility(View.VISIBLE);
                    diamanteConseguido1.setVisibility(View.VISIBLE);
                    diamanteConseguido2.setVisibility(View.VISIBLE);
                    diamondsStars.setVisibility(View.INVISIBLE);
                } else if (timeExpired) {
                    trophyPopup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                } else {
                    trophyPopup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                }
            }

            // A normal success offers the diamond run: the button sets diamondMode so
            // restartActivity passes diamond=true to the next exam.
            if (!diamondMode && trophy == true) {
                playDiamondButton.setVisibility(View.VISIBLE);
                playDiamondButton.setImageResource(getResources().getIdentifier("@drawable/popup_button_diamond_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                popupButtonReload.setVisibility(View.VISIBLE);
                playDiamondButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restartRequested = true;
                        diamondMode = Boolean.TRUE;
                        popupWindow.dismiss();
                    }
                });
            }
            final Animation in_out_star_diamond_popup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            in_out_star_diamond_popup.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    trophyPopup.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                    playDiamondSound();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // Normal success: after 500 ms the trophy animates and turns coloured with the diamond
            // sound.
            if (!diamondMode && trophy == true) {
                myConfetti.setImageResource(R.drawable.popup_confetti);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityResumed) {
                            trophyPopup.startAnimation(in_out_star_diamond_popup);
                        }
                    }
                }, 500);
            }

            final Animation in_out_star_diamond_popup2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
            in_out_star_diamond_popup2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    myDiamond.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond", "drawable", getApplicationContext().getPackageName()));
                    playDiamondSound();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            // Diamond success: the diamond image animates and turns coloured instead.
            if (diamondMode == true && trophy == true) {
                myConfetti.setImageResource(R.drawable.popup_confetti);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityResumed) {
                            myDiamond.startAnimation(in_out_star_diamond_popup2);
                        }
                    }
                }, 500);
            }

            popupButtonReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    restartRequested = true;
                    popupWindow.dismiss();
                }
            });

            closePopupImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // The popup's buttons only set restartRequested and close it; leaving or
                    // restarting is always decided here on dismiss.
                    showAdOrFinish();

                    if (mInterstitialAd != null) {
                        // With an ad loaded the choice between topics and restart waits until the
                        // ad closes; a failed show takes the same path.
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                if (restartRequested == false) {
                                    exitToTopics();
                                } else {
                                    restartActivity();
                                }
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Dropping the reference once the ad is on screen keeps the same
                                // ad from being shown again.
                                mInterstitialAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                onAdDismissedFullScreenContent();
                            }
                        });
                    }
                }
            });

            // Anchored to its own view, full screen and centred.
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Called once in onCreate before the first countdown; it sets the ring's range to the base
     * timeLimit.
     */
    private void resetCountdown() {
        timerElapsed = 0;
        timer.setMax(timeLimit);
        timer.setProgress(timerElapsed);
    }

    /**
     * Must run after questionWords is built, because the word sounds are loaded in question order
     * from it.
     */
    private void loadSounds() {
        // SoundPool.Builder exists from API 21; older devices use the deprecated constructor. Both
        // allow 5 streams at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        // Loads one word sound for each of the first totalQuestions entries of questionWords, in the
        // same order the questions are asked. If the length filter in onCreate left fewer entries
        // than totalQuestions, get(i) throws here.
        for (int i = 0; i < totalQuestions; i++) {
            String topic = questionWords.get(i).get(0);
            String numWord = questionWords.get(i).get(2);
            // The raw resource name is the topic followed by the word number, the same pattern
            // used for the word's string resource.
            soundList.add(soundPool.load(this, getResources().getIdentifier("@raw/" + topic + numWord, "raw", getApplicationContext().getPackageName()), 0));
        }
        soundExtraLife = soundPool.load(this, R.raw.sound_coins_extralife, 0);
        soundCoins = soundPool.load(this, R.raw.sound_coins, 0);
        soundCoin = soundPool.load(this, R.raw.sound_coin, 0);
        soundNoNo = soundPool.load(this, R.raw.no_no, 0);
        soundStar = soundPool.load(this, R.raw.star_sound, 0);
        soundWrong = soundPool.load(this, R.raw.bam_wrong, 0);
        soundWellDone = soundPool.load(this, R.raw.well_done, 0);
        soundDiamond = soundPool.load(this, R.raw.sound_diamante, 0);
        soundRewardedOk = soundPool.load(this, R.raw.rewarded_ok, 0);
    }

    /**
     * Returns the types round-robin: after the 36th entry the cycle starts again from the first.
     */
    private void nextFragmentType() {
        int type = fragmentTypes.get(fragmentIndex);
        fragmentIndex++;
        if (fragmentIndex == fragmentTypes.size()) {
            fragmentIndex = 0;
        }
        currentFragmentType = type;
    }

    /**
     * Copies topic, word count and word number of the current entry into the shared word array,
     * then advances position with wrap-around.
     */
    private void nextWord() {
        word[0] = questionWords.get(position).get(0);
        word[1] = questionWords.get(position).get(1);
        word[2] = questionWords.get(position).get(2);
        position++;
        if (position == questionWords.size()) {
            position = 0;
        }
    }

    private void updateProgressBar() {
        progressBarExp.setProgress(answerCount);
        expTextView.setText(answerCount + "/" + totalQuestions);
    }

    /**
     * Maps a type to a fragment: 1 to 3 are DifficultyQuizFragment at increasing "difficult"
     * values, 4 and 5 WordQuizFragment, 6 and 7 ImageQuizFragment, 8 to 10 MatchingFragment, and
     * other values ImageQuizFragment.
     */
    private Fragment createFragment(Bundle args, int type, String[] word) {
        Fragment fragment;
        switch (type) {
            case 1:
                fragment = new DifficultyQuizFragment();
                // word[2] always holds digits written by String.valueOf in onCreate, so
                // Integer.valueOf parses it.
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                args.putInt("difficult", 1);
                break;
            case 2:
                fragment = new DifficultyQuizFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                args.putInt("difficult", 2);
                break;
            case 3:
                fragment = new DifficultyQuizFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                args.putInt("difficult", 3);
                break;
            case 4:
                fragment = new WordQuizFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                break;
            case 5:
                fragment = new WordQuizFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                break;
            case 6:
                fragment = new ImageQuizFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                break;
            case 7:
                fragment = new ImageQuizFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                break;
            case 8:
                fragment = new MatchingFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("difficult", 1);
                break;
            case 9:
                fragment = new MatchingFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("difficult", 1);
                break;
            case 10:
                fragment = new MatchingFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("difficult", 1);
                break;
            default:
                fragment = new ImageQuizFragment();
                args.putInt("num_word", Integer.valueOf(word[2]));
                args.putInt("level", 2);
                break;
        }
        args.putString("type_trophy", trophyType);
        args.putString("type", word[0]);
        args.putInt("num", Integer.valueOf(word[1]));
        args.putBoolean("exam", true);
        args.putBoolean("trofeo", true);
        // position has already been advanced by nextWord, so this is the 1-based index of the
        // current word in questionWords, or 0 after a wrap.
        args.putInt("posicion_array", position);
        args.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a new exam of the same trophy; diamondMode may have been switched on by the popup's
     * diamond button, and the failure flags travel along.
     */
    private void restartActivity() {
        soundPool.release();
        Intent intent = new Intent(this, Exam_trophy.class);
        intent.putExtra("type", trophyType);
        intent.putExtra("diamond", diamondMode);
        intent.putExtra("fallo_respuesta_incorrecta", failedByAnswer);
        intent.putExtra("fallo_por_tiempo", failedByTime);
        if (navigation == false) {
            startActivity(intent);
            navigation = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Prepares the next question after delayTranslation ms, leaving time for the answer feedback.
     * While waiting, disableFragment blocks paid helps and fragmentLoaded stays false.
     */
    private void loadQuestion(final int level, final String[] word, int delayTranslation) {
        fragmentLoaded = false;
        disableFragment = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If paused when the delay ends nothing happens; onResume sees fragmentLoaded
                // false and calls here again with 1500 ms.
                if (activityResumed) {
                    // The diamond countdown restarts from timerElapsed so the time keeps running
                    // across questions.
                    if (diamondMode == true) {
                        if (myCountDownTimer != null) {
                            myCountDownTimer.cancel();
                        }
                        startCountdown();
                        myCountDownTimer.start();
                    }
                    fragmentLoaded = true;
                    disableFragment = false;
                    exitApp = false;
                    Bundle args = new Bundle();
                    fragmentDinamico = createFragment(args, level, word);
                    FragmentTransaction transactionExam = getSupportFragmentManager().beginTransaction();
                    // replace swaps out the previous question; onCreate used add for the first
                    // one.
                    transactionExam.replace(R.id.fl_fragment_dinamico, fragmentDinamico);
                    transactionExam.commit();
                }
            }
        }, delayTranslation);
    }

    /**
     * Records a passed exam: complete=2 for a diamond run, 1 for a normal run, and logs the trophy
     * name to analytics.
     */
    private void saveTrophyProgress() {
        StatisticsDbHelper bdhelper = new
                StatisticsDbHelper(this, Constantes.db_name, null, 2);
        SQLiteDatabase bd = bdhelper.getWritableDatabase();
        // A diamond run always writes 2, whatever the row held before.
        if (diamondMode) {
            bd.execSQL("UPDATE Trophy SET complete=2 where trophy=?", new Object[]{trophyType});
            Bundle bundle = new Bundle();
            bundle.putString("name", trophyType + "_diamond");
            mFirebaseAnalytics.logEvent("exam_trophy", bundle);
        } else {
            // A normal run never lowers a diamond result (2) back to 1.
            if (diamondCompleted == false) {
                bd.execSQL("UPDATE Trophy SET complete=1 where trophy=?", new Object[]{trophyType});
            }
            Bundle bundle = new Bundle();
            bundle.putString("name", trophyType);
            mFirebaseAnalytics.logEvent("exam_trophy", bundle);
        }
        bd.close();
        bdhelper.close();
    }

    /**
     * Called right after mistakes is increased. Only with the extra life (maxWrong 2) and a single
     * mistake does the trophy keep its colour; any other mistake count turns it grey.
     */
    private void updateTrophyImage() {
        if (diamondMode == true) {
            if (maxWrong == 2) {
                if (mistakes == 1) {
                    myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond", "drawable", getApplicationContext().getPackageName()));
                } else {
                    myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
                }
            } else {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_grey", "drawable", getApplicationContext().getPackageName()));
            }
        } else {
            if (maxWrong == 2) {
                if (mistakes == 1) {
                    myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType, "drawable", getApplicationContext().getPackageName()));
                } else {
                    myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
                }
            } else {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_grey", "drawable", getApplicationContext().getPackageName()));
            }
        }
    }

    /**
     * Pays 10 coins for the extra life; the button's own listener in onCreate raises maxWrong when
     * its animation ends.
     */
    public void useExtraLife() {
        if (diamondMode == true) {
            Bundle bundle = new Bundle();
            bundle.putString("name", "EXTRA_LIFE_diamond_" + trophyType);
            mFirebaseAnalytics.logEvent("ayuda_extra", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", "EXTRA_LIFE_" + "trophy_" + trophyType);
            mFirebaseAnalytics.logEvent("ayuda_extra", bundle);
        }

        logCoinsEvent(10);
        clickDisabled = true;

        // Over 1.5 s the shown balance counts down from coins to coins - 10, e.g. 23 reads 18 at
        // 750 ms left; it never shows below 0.
        final CountDownTimer countDownTimerExtraLifeCoins = new CountDownTimer(1500, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                long spent = 10 - millisUntilFinished / 150;
                if (coins - spent > 0) {
                    numMonedasTxt.setText(String.valueOf(coins - spent));
                } else {
                    numMonedasTxt.setText("0");
                }
            }

            @Override
            public void onFinish() {
                // The real balance changes only at the end and is clamped at 0 before it is saved.
                coins = coins - 10;
                if (coins < 0) {
                    coins = 0;
                }
                SharedPreferences.Editor myPrefsEditor = prefs.edit();
                myPrefsEditor.putInt("num_monedas", coins);
                myPrefsEditor.commit();
                clickDisabled = false;
            }
        };

        coinImageView.startAnimation(in_out_coin_send_extralife);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityResumed) {
                    // Checks the balance as it will be after this payment: with 15 coins, 5
                    // remain, so extra time (10 coins) greys out while the 5-coin fragment help
                    // stays.
                    if (coins - 10 < 10) {
                        extraTimeButton.setEnabled(false);
                        extraTimeLayout.setAlpha(0.5f);
                        coinHelpIcon.setImageResource(R.drawable.icon_help_coin_grey);
                    }
                    if (coins - 10 < 5) {
                        if (fragmentDinamico instanceof DifficultyQuizFragment) {
                            ((DifficultyQuizFragment) fragmentDinamico).disableCoinHelp();
                        } else if (fragmentDinamico instanceof WordQuizFragment) {
                            ((WordQuizFragment) fragmentDinamico).disableCoinHelp();
                        } else if (fragmentDinamico instanceof ImageQuizFragment) {
                            ((ImageQuizFragment) fragmentDinamico).disableCoinHelp();
                        } else if (fragmentDinamico instanceof MatchingFragment) {
                            ((MatchingFragment) fragmentDinamico).disableCoinHelp();
                        }
                    }
                    countDownTimerExtraLifeCoins.start();
                    playExtraLifeSound();
                }
            }
        }, 150);
    }

    /**
     * Pays 10 coins for extra time; the button listener in startCountdown adds the 20 seconds when
     * its animation ends.
     */
    public void useExtraTime() {
        Bundle bundle = new Bundle();
        bundle.putString("name", "TIEMPO_EXTRA_" + "diamond_" + trophyType);
        mFirebaseAnalytics.logEvent("ayuda_extra", bundle);

        logCoinsEvent(10);
        clickDisabled = true;
        final CountDownTimer countDownTimerExtraTimeCoins = new CountDownTimer(1500, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                long spent = 10 - millisUntilFinished / 150;
                if (coins - spent > 0) {
                    numMonedasTxt.setText(String.valueOf(coins - spent));
                } else {
                    numMonedasTxt.setText("0");
                }
            }

            @Override
            public void onFinish() {
                coins = coins - 10;
                if (coins < 0) {
                    coins = 0;
                }
                SharedPreferences.Editor myPrefsEditor = prefs.edit();
                myPrefsEditor.putInt("num_monedas", coins);
                myPrefsEditor.commit();
                clickDisabled = false;
            }
        };

        coinImageView.startAnimation(in_out_coin_send_extralife);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityResumed) {
                    // As in useExtraLife, but it is the extra life that greys out when fewer than
                    // 10 coins will remain.
                    if (coins - 10 < 10) {
                        extraLifeButton.setEnabled(false);
                        extraLifeLayout.setAlpha(0.5f);
                        extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
                    }
                    if (coins - 10 < 5) {
                        if (fragmentDinamico instanceof DifficultyQuizFragment) {
                            ((DifficultyQuizFragment) fragmentDinamico).disableCoinHelp();
                        } else if (fragmentDinamico instanceof WordQuizFragment) {
                            ((WordQuizFragment) fragmentDinamico).disableCoinHelp();
                        } else if (fragmentDinamico instanceof ImageQuizFragment) {
                            ((ImageQuizFragment) fragmentDinamico).disableCoinHelp();
                        } else if (fragmentDinamico instanceof MatchingFragment) {
                            ((MatchingFragment) fragmentDinamico).disableCoinHelp();
                        }
                    }
                    countDownTimerExtraTimeCoins.start();
                    playExtraLifeSound();
                }
            }
        }, 150);
    }

    /**
     * Loads the interstitial in the background; mInterstitialAd stays null until it arrives and is
     * reset to null if loading fails.
     */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }
        });
    }

    /**
     * Premium users never see the interstitial. Without a loaded ad, navigation happens at once:
     * restart when a popup button set restartRequested, otherwise back to topics. While an ad is
     * shown, the loading screen covers the exam.
     */
    public void showAdOrFinish() {
        if (mInterstitialAd != null && !prefs.getBoolean("isPremium", false)) {
            mInterstitialAd.show(this);
            // The loading screen hides the exam during the ad; navigation then runs from the ad
            // callback set in the popup's dismiss listener.
            showLoadingScreen();
        } else if (restartRequested == false) {
            exitToTopics();
        } else {
            restartActivity();
        }
    }

    @Override
    public void onCorrectAnswer(boolean right) {
        // right false leaves all counters untouched.
        if (right) {
            answerCount++;
            updateProgressBar();

            // Last question answered correctly: the exam is passed, the progress is saved at once
            // and the success popup follows after 3 s.
            if (answerCount == totalQuestions) {
                if (diamondMode == true) {
                    // gameOver keeps onResume from restarting the timer once the exam is over.
                    gameOver = true;
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                    }
                    failedByTime = false;
                    failedByAnswer = false;
                } else {
                    failedByAnswer = false;
                }
                // Extra life and extra time are pointless once the exam is over.
                extraTimeButton.setEnabled(false);
                extraLifeButton.setEnabled(false);

                saveTrophyProgress();
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        soundPool.play(soundWellDone, 1, 1, 1, 0, 1);
                    }
                }, 1000);
                // Set before the delay so onResume can still show the success popup if the
                // activity is paused in between.
                popupState = 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityResumed) {
                            showPopup(true);
                        }
                    }
                }, 3000);
            } else {
                // The clock stops during the 2 s before the next question; loadQuestion starts it
                // again.
                if (diamondMode == true) {
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                    }
                }
                // Type and word must be advanced before loadQuestion copies word into the new
                // fragment's arguments.
                nextFragmentType();
                nextWord();
                loadQuestion(currentFragmentType, word, 2000);
            }
        }
    }

    /**
     * Reports the same foreground flag that guards every delayed step here.
     */
    @Override
    public boolean isExamActive() {
        return activityResumed;
    }

    /**
     * Charges 5 coins when a fragment uses its own coin help; type, the help's name, goes into the
     * analytics event.
     */
    @Override
    public void onCoinHelpUsed(final String type) {
        if (diamondMode == true) {
            Bundle bundle = new Bundle();
            bundle.putString("name", type + "_diamond_" + trophyType);
            mFirebaseAnalytics.logEvent("monedas_ayuda", bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("name", type + "_" + "trophy_" + trophyType);
            mFirebaseAnalytics.logEvent("monedas_ayuda", bundle);
        }

        logCoinsEvent(5);
        clickDisabled = true;

        // A 750 ms run counts the shown balance down by 5, e.g. 12 reads 12, 11 ... 7.
        final CountDownTimer countDownTimerHelpCoins = new CountDownTimer(750, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                long spent = 5 - millisUntilFinished / 150;
                if (coins - spent > 0) {
                    numMonedasTxt.setText(String.valueOf(coins - spent));
                } else {
                    numMonedasTxt.setText("0");
                }
            }

            @Override
            public void onFinish() {
                coins = coins - 5;
                if (coins < 0) {
                    coins = 0;
                }

                SharedPreferences.Editor myPrefsEditor = prefs.edit();
                myPrefsEditor.putInt("num_monedas", coins);
                myPrefsEditor.commit();

                clickDisabled = false;
            }
        };
        coinImageView.startAnimation(in_out_coin_send);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityResumed) {
                    // With fewer than 10 coins left after this payment, e.g. 14 - 5 = 9, both
                    // 10-coin helps grey out.
                    if (coins - 5 < 10) {
                        extraTimeButton.setEnabled(false);
                        extraTimeLayout.setAlpha(0.5f);
                        coinHelpIcon.setImageResource(R.drawable.icon_help_coin_grey);
                        extraLifeButton.setEnabled(false);
                        extraLifeLayout.setAlpha(0.5f);
                        extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
                    }
                    countDownTimerHelpCoins.start();
                    playMonedasSound();
                }
            }
        }, 150);
    }

    public void playMonedasSound() {
        soundPool.play(soundCoins, 1, 1, 1, 0, 1);
    }

    public void playExtraLifeSound() {
        soundPool.play(soundExtraLife, 1, 1, 1, 0, 1);
    }

    /**
     * A wrong answer counts as answered as well as wrong. mistakes reaching maxWrong ends the exam
     * as a failure, even on the last question.
     */
    @Override
    public void onWrongAnswer(boolean right) {
        // right false leaves all counters untouched, as in onCorrectAnswer.
        if (right) {
            mistakes++;
            answerCount++;
            // Called after mistakes is increased, since the trophy image depends on the new count.
            updateTrophyImage();
            updateProgressBar();
            // Checked before the last-question case, so a final answer that uses up the allowed
            // mistakes still fails; e.g. with maxWrong 2 the second mistake ends the exam.
            if (mistakes == maxWrong) {
                extraTimeButton.setEnabled(false);
                extraLifeButton.setEnabled(false);
                if (diamondMode == true) {
                    gameOver = true;
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                    }
                    failedByAnswer = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", trophyType + "_diamond_fallo");
                    mFirebaseAnalytics.logEvent("exam_trophy", bundle);
                } else {
                    failedByAnswer = true;
                    Bundle bundle = new Bundle();
                    bundle.putString("name", trophyType + "_fallo");
                    mFirebaseAnalytics.logEvent("exam_trophy", bundle);
                }
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        soundPool.play(soundWrong, 1, 1, 1, 0, 1);
                    }
                }, 1000);
                popupState = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityResumed) {
                            showPopup(false);
                        }
                    }
                }, 3500);
            } else if (answerCount == totalQuestions) {
                saveTrophyProgress();
                if (diamondMode == true) {
                    gameOver = true;
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                    }
                    failedByTime = false;
                    failedByAnswer = false;
                } else {
                    failedByAnswer = false;
                }
                extraTimeButton.setEnabled(false);
                extraLifeButton.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (activityResumed) {
                            soundPool.play(soundWellDone, 1, 1, 1, 0, 1);
                        }
                    }
                }, 1000);
                popupState = 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activityResumed) {
                            showPopup(true);
                        }
                    }
                }, 3000);
            } else {
                if (diamondMode == true) {
                    if (myCountDownTimer != null) {
                        myCountDownTimer.cancel();
                    }
                }
                nextFragmentType();
                nextWord();
                // A wrong answer waits 2500 ms, 500 more than a right one, before the next
                // question.
                loadQuestion(currentFragmentType, word, 2500);
            }
        }
    }

    /**
     * Plays the word's sound after delay ms unless the activity has been paused by then.
     */
    public void playWordSound(final int numSound) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityResumed) {
                    if (soundList != null) {
                        // numSound is 1-based, so question 1 plays soundList index 0. soundList
                        // matches the first totalQuestions entries of questionWords as loaded in
                        // loadSounds.
                        soundPool.play(soundList.get(numSound - 1), 1, 1, 1, 0, 1);
                    }
                }
            }
        }, delay);
    }

    public void playNoNoSound() {
        soundPool.play(soundNoNo, 1, 1, 1, 0, 1);
    }

    /**
     * Back leaves straight to the topics screen, with no popup or interstitial.
     */
    @Override
    public void onBackPressed() {
        exitToTopics();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_trophy);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        delay = 200;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Question count by trophy: bronze 15, or 10 when "num_preguntas" is 1 or 2; silver 25, or
        // 20 when it is 2; gold always 50.
        numPreguntas = prefs.getInt("num_preguntas", 0);
        trophyType = getIntent().getStringExtra("type");
        if (trophyType.equals("bronze")) {
            totalQuestions = 15;
            if (numPreguntas == 1 || numPreguntas == 2) {
                totalQuestions = 15 - 5;
            }
        } else if (trophyType.equals("silver")) {
            totalQuestions = 25;
            if (numPreguntas == 2) {
                totalQuestions = 25 - 5;
            }
        } else {
            totalQuestions = 50;
        }
        // Only a restarted exam carries these extras; a fresh start reads false for both.
        failedByAnswer = getIntent().getBooleanExtra("fallo_respuesta_incorrecta", false);
        failedByTime = getIntent().getBooleanExtra("fallo_por_tiempo", false);
        coins = prefs.getInt("num_monedas", 0);

        StatisticsDbHelper bdhelper = new
                StatisticsDbHelper(this, Constantes.db_name, null, 2);
        SQLiteDatabase bd = bdhelper.getWritableDatabase();
        // Reads how far this trophy was completed before: 1 passed, 2 passed as diamond.
        Cursor cTrophy = bd.rawQuery("SELECT complete FROM Trophy WHERE trophy=? ", new String[]{trophyType});
        if (cTrophy.moveToFirst()) {
            if (cTrophy.getInt(0) == 1) {
                alreadyCompleted = true;
            }
            if (cTrophy.getInt(0) == 2) {
                diamondCompleted = true;
                alreadyCompleted = true;
            }
        }
        cTrophy.close();
        bd.close();
        bdhelper.close();

        loadingScreen = findViewById(R.id.pantalla_loading);
        topicNames = new ArrayList<>();
        topicWordCounts = new ArrayList<>();
        // Topic names and word counts come from parallel arrays, index i of one matching index i
        // of the other.
        if (trophyType.equals("bronze")) {
            for (int i = 0; i < Constantes.topics_bronze.length; i++) {
                topicNames.add(Constantes.topics_bronze[i]);
                topicWordCounts.add(Constantes.topics_bronze_num[i]);
            }
        } else if (trophyType.equals("silver")) {
            for (int i = 0; i < Constantes.topics_silver.length; i++) {
                topicNames.add(Constantes.topics_silver[i]);
                topicWordCounts.add(Constantes.topics_silver_num[i]);
            }
        } else {
            for (int i = 0; i < Constantes.topics_gold.length; i++) {
                topicNames.add(Constantes.topics_gold[i]);
                topicWordCounts.add(Constantes.topics_gold_num[i]);
            }
        }

        // Four rounds per topic, each with a different random word of the topic
        ArrayList<ArrayList<String>> round1 = new ArrayList<>();
        ArrayList<ArrayList<String>> round2 = new ArrayList<>();
        ArrayList<ArrayList<String>> round3 = new ArrayList<>();
        ArrayList<ArrayList<String>> round4 = new ArrayList<>();
        for (int i = 0; i < topicNames.size(); i++) {
            ArrayList<String> question1 = new ArrayList<>();
            ArrayList<String> question2 = new ArrayList<>();
            ArrayList<String> question3 = new ArrayList<>();
            ArrayList<String> question4 = new ArrayList<>();
            question1.add(topicNames.get(i));
            question2.add(topicNames.get(i));
            question3.add(topicNames.get(i));
            question4.add(topicNames.get(i));
            // Word numbers are 1-based, from 1 to numWords inclusive.
            int numWords = Integer.parseInt(topicWordCounts.get(i));
            question1.add(String.valueOf(numWords));
            question2.add(String.valueOf(numWords));
            question3.add(String.valueOf(numWords));
            question4.add(String.valueOf(numWords));
            ArrayList<Integer> usedWords = new ArrayList<>();
            Random random = new Random();
            // Each following number is redrawn until it is unused, so the four questions of a
            // topic get four different words.
            int wordNumber = random.nextInt(numWords) + 1;
            question1.add(String.valueOf(wordNumber));
            usedWords.add(wordNumber);
            while (usedWords.contains(wordNumber)) {
                wordNumber = random.nextInt(numWords) + 1;
            }
            question2.add(String.valueOf(wordNumber));
            usedWords.add(wordNumber);
            while (usedWords.contains(wordNumber)) {
                wordNumber = random.nextInt(numWords) + 1;
            }
            question3.add(String.valueOf(wordNumber));
            usedWords.add(wordNumber);
            while (usedWords.contains(wordNumber)) {
                wordNumber = random.nextInt(numWords) + 1;
            }
            question4.add(String.valueOf(wordNumber));
            round1.add(question1);
            round2.add(question2);
            round3.add(question3);
            round4.add(question4);
        }
        // Each round is shuffled on its own, so every topic appears once in a round before any
        // topic repeats; e.g. 20 topics give 80 entries before filtering.
        Collections.shuffle(round1);
        Collections.shuffle(round2);
        Collections.shuffle(round3);
        Collections.shuffle(round4);
        questionWords = new ArrayList<>();
        questionWords.addAll(round1);
        questionWords.addAll(round2);
        questionWords.addAll(round3);
        questionWords.addAll(round4);

        // Keep only words of up to 10 characters with at most one space
        int index = 0;
        // index advances only when an entry is kept, because remove shifts the next entry into the
        // same index. Dropped entries shrink questionWords below four entries per topic.
        while (index < questionWords.size()) {
            String topic = questionWords.get(index).get(0);
            String numWord = questionWords.get(index).get(2);
            String text = getResources().getString(getResources().getIdentifier("@string/" + topic + numWord, "string", getApplicationContext().getPackageName()));
            // Both indexes are equal only with no space (both -1) or exactly one space; "bom dia"
            // passes, a text with two spaces does not.
            boolean oneSpaceAtMost = text.lastIndexOf(" ") == text.indexOf(" ");
            if (text.length() <= 10 && oneSpaceAtMost) {
                index++;
            } else {
                questionWords.remove(index);
            }
        }

        fragmentTypes = new ArrayList<>();
        ArrayList<Integer> types1 = new ArrayList<>();
        ArrayList<Integer> types2 = new ArrayList<>();
        ArrayList<Integer> types3 = new ArrayList<>();
        ArrayList<Integer> types4 = new ArrayList<>();
        // Types run from 1 to 9, so each set of nine has every type once.
        for (int i = 1; i < 10; i++) {
            types1.add(i);
        }
        for (int i = 1; i < 10; i++) {
            types2.add(i);
        }
        for (int i = 1; i < 10; i++) {
            types3.add(i);
        }
        for (int i = 1; i < 10; i++) {
            types4.add(i);
        }
        Collections.shuffle(types1);
        Collections.shuffle(types2);
        Collections.shuffle(types3);
        Collections.shuffle(types4);
        fragmentTypes.addAll(types1);
        fragmentTypes.addAll(types2);
        fragmentTypes.addAll(types3);
        fragmentTypes.addAll(types4);
        // Both cursors start at the beginning so the first question uses the first word and the
        // first type.
        position = 0;
        fragmentIndex = 0;

        progressBarExp = findViewById(R.id.pBExp);
        expTextView = findViewById(R.id.tvExp);
        head = findViewById(R.id.tv_head);
        background_head = findViewById(R.id.background_head);
        backgroundExamTrophy = findViewById(R.id.background_exam_trophy);
        // The "tipografia" preference picks the regular font; the bold font is fixed.
        if (prefs.getInt("tipografia", 0) == 0) {
            typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        } else {
            typefaceMedium = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        }
        typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
        screenScale = ScreenMetrics.getHypotenusePixels(this);
        expTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.021));
        expTextView.setTypeface(typefaceMedium);
        loadingText = findViewById(R.id.loading_text);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        loadingText.setTypeface(typefaceMedium);
        head.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        head.setTypeface(typefaceBold);
        // Header text and backgrounds are chosen by trophy name, e.g.
        // "@drawable/shape_head_silver".
        head.setText(getResources().getIdentifier("@string/" + trophyType, "string", getApplicationContext().getPackageName()));
        background_head.setBackgroundResource(getResources().getIdentifier("@drawable/shape_head_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        backgroundExamTrophy.setBackgroundResource(getResources().getIdentifier("@drawable/shape_background_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        miniGameSpace = findViewById(R.id.espacio_minijuegos);
        miniGameSpace.setVisibility(View.GONE);
        numMonedasTxt = findViewById(R.id.tv_num_monedas);
        coinImageView = findViewById(R.id.iv_coin);
        // Read before the extra-time setup and the timer below, which both depend on it.
        diamondMode = getIntent().getBooleanExtra("diamond", false);

        extraLifeLayout = findViewById(R.id.ll_icon_extra_life);
        extraLifeButton = findViewById(R.id.icon_extra_life);
        extraLifeCoinIcon = findViewById(R.id.iv_coin_extralife);
        extraLifeText = findViewById(R.id.tv_coin_extralife);
        extraLifeGoneIcon = findViewById(R.id.iv_extra_life_gone);
        extraLifeText.setTypeface(typefaceBold);
        extraLifeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        extraLifeText.setText(String.valueOf(10));
        in_out_coin_send_extralife = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin_send_extralife);
        // Extra life starts greyed and is enabled only with at least 10 coins, its price.
        extraLifeButton.setEnabled(false);
        extraLifeLayout.setAlpha(0.5f);
        extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
        if (prefs.getInt("num_monedas", 0) > 9) {
            extraLifeButton.setEnabled(true);
            extraLifeLayout.setAlpha(1f);
            extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin);
        }
        extraLifeButton.setImageResource(getResources().getIdentifier("@drawable/icon_extra_life_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        extraLifeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored during a coin animation or between questions, and after the first
                // purchase.
                if (!clickDisabled && !disableFragment && !extraLifeButtonClicked) {
                    extraLifeButtonClicked = true;
                    useExtraLife();
                    final CountDownTimer countDownTimerExtraLife = new CountDownTimer(1500, 10) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (activityResumed) {
                                // Counts the price label from 0 up to 10 over 1.5 s, matching the
                                // balance going down in useExtraLife.
                                extraLifeText.setText(String.valueOf(10 - millisUntilFinished / 150));
                            }
                        }

                        @Override
                        public void onFinish() {
                            if (activityResumed) {
                                extraLifeButton.setImageResource(getResources().getIdentifier("@drawable/icon_extra_life_" + trophyType + "2", "drawable", getApplicationContext().getPackageName()));
                                extraLifeCoinIcon.setVisibility(View.INVISIBLE);
                                extraLifeText.setVisibility(View.INVISIBLE);
                                final Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_extralife);
                                anim.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        if (activityResumed) {
                                            // With the extra life a second mistake is allowed
                                            maxWrong = 2;
                                            playStarSound();
                                            extraLifeLayout.setVisibility(View.GONE);
                                            extraLifeGoneIcon.setVisibility(View.VISIBLE);
                                            // The trophy shows the extra-life variant until a
                                            // mistake calls updateTrophyImage.
                                            if (diamondMode) {
                                                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_extralife", "drawable", getApplicationContext().getPackageName()));
                                            } else {
                                                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_extralife", "drawable", getApplicationContext().getPackageName()));
                                            }
                                            extraLifeDone = true;
                                        }
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }
                                });
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (activityResumed) {
                                            extraLifeButton.startAnimation(anim);
                                        }
                                    }
                                }, 200);
                            }
                        }
                    };
                    // The coin icon flashes and the counting starts 300 ms after the click; if
                    // paused first, onResume finishes the extra life.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (activityResumed) {
                                countDownTimerExtraLife.start();
                                extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_destello);
                            }
                        }
                    }, 300);
                }
            }
        });

        extraTimeLayout = findViewById(R.id.ll_icon_extra_time);
        extraTimeButton = findViewById(R.id.icon_extra_time);
        coinHelpIcon = findViewById(R.id.iv_coin_time);
        coinTimeText = findViewById(R.id.tv_coin_time);
        coinTimeText.setTypeface(typefaceBold);
        coinTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        coinTimeText.setText(String.valueOf(10));
        // Extra time stays hidden until the countdown drops below 20 s in startCountdown.
        extraTimeLayout.setVisibility(View.INVISIBLE);
        if (diamondMode) {
            extraTimeButton.setImageResource(getResources().getIdentifier("@drawable/icon_bubble_time_" + trophyType, "drawable", getApplicationContext().getPackageName()));
        }
        numMonedasTxt.setText(String.valueOf(coins));
        numMonedasTxt.setTypeface(typefaceBold);
        numMonedasTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        numMonedasTxt.setTextColor(0xffffffff);
        coinImageView.setImageResource(R.drawable.coin);
        in_out_coin = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin);
        in_out_coin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                coinImageView.setImageResource(R.drawable.coin);
            }

            @Override
            public void onAnimationStart(Animation animation) {
                coinImageView.setImageResource(R.drawable.coin_destello);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        in_out_coin_send = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin_send);
        findViewById(R.id.home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToTopics();
            }
        });

        word = new String[3];
        Bundle args = new Bundle();
        // The first question skips loadQuestion's delay and is added right away, before the
        // counters are reset below.
        nextFragmentType();
        nextWord();
        fragmentDinamico = createFragment(args, currentFragmentType, word);
        fragmentLoaded = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_fragment_dinamico, fragmentDinamico);
        transaction.commit();
        answerCount = 0;
        mistakes = 0;
        // One mistake ends the exam until the extra life raises this to 2.
        maxWrong = 1;
        progressBarExp.setMax(totalQuestions);
        updateProgressBar();

        if (diamondMode) {
            timerFrame = findViewById(R.id.timer);
            timerFrame.setVisibility(View.VISIBLE);
            timer = findViewById(R.id.progressbar_timer);
            tv_timer = findViewById(R.id.tv_timer);
            tv_timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
            tv_timer.setTypeface(typefaceMedium);
            // The timer ring colour and time limit follow the trophy; a type other than the three
            // names leaves timeLimit at 0.
            if (trophyType.equals("bronze")) {
                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_bronze));
                timeLimit = 60000;
            } else if (trophyType.equals("silver")) {
                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_silver));
                timeLimit = 100000;
            } else if (trophyType.equals("gold")) {
                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_gold));
                timeLimit = 200000;
            }
            gameOver = false;
            resetCountdown();
            timerStarted = true;
            // The first countdown begins 1 s after creation, and only if the activity is in the
            // foreground then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityResumed) {
                        startCountdown();
                        myCountDownTimer.start();
                    }
                }
            }, 1000);
        }

        myTrophy = findViewById(R.id.trophy);
        // tv_timer is only looked up in diamond mode, and only the diamond branches below set its
        // colour.
        if (trophyType.equals("bronze")) {
            if (diamondMode) {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze_diamond", "drawable", getApplicationContext().getPackageName()));
                tv_timer.setTextColor(0xffe55e21);
            } else {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_bronze", "drawable", getApplicationContext().getPackageName()));
            }
            progressBarExp.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbbronze));
            expTextView.setTextColor(0xffe55e21);
        } else if (trophyType.equals("silver")) {
            if (diamondMode) {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_silver_diamond", "drawable", getApplicationContext().getPackageName()));
                tv_timer.setTextColor(0xff626d7f);
            } else {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_silver", "drawable", getApplicationContext().getPackageName()));
            }
            progressBarExp.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbsilver));
            expTextView.setTextColor(0xff626d7f);
        } else {
            if (diamondMode) {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_gold_diamond", "drawable", getApplicationContext().getPackageName()));
                tv_timer.setTextColor(0xffff9801);
            } else {
                myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_gold", "drawable", getApplicationContext().getPackageName()));
            }
            progressBarExp.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbgold));
            expTextView.setTextColor(0xffff9801);
        }
        myTrophy.setVisibility(View.VISIBLE);

        // The banner is only added for non-premium users; the interstitial is always loaded but
        // showAdOrFinish skips it for premium users.
        if (!prefs.getBoolean("isPremium", false)) {
            adContainer = findViewById(R.id.ad_view_container);
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = getAdSize();
            adView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            adView.setAdSize(adSize);
            adView.loadAd(adRequest);
        }
        loadInterstitialAd();
        // Sounds load last, after questionWords and totalQuestions are final.
        loadSounds();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores whether this pause came from leaving the app (exitApp still true from onResume)
        // rather than from in-app navigation.
        if (!exitApp) {
            SharedPreferences.Editor myPrefsEditor = prefs.edit();
            myPrefsEditor.putBoolean("exit_app", false);
            myPrefsEditor.commit();
        } else {
            SharedPreferences.Editor myPrefsEditor = prefs.edit();
            myPrefsEditor.putBoolean("exit_app", true);
            myPrefsEditor.commit();
        }
        // Cancelling keeps timerElapsed at its last tick, so time spent paused is not counted.
        if (diamondMode) {
            if (myCountDownTimer != null) {
                myCountDownTimer.cancel();
            }
        }
        // From here on every posted runnable and timer callback skips its view work.
        activityResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads a question whose delayed load ran while paused, after 1500 ms.
        if (!fragmentLoaded) {
            loadQuestion(currentFragmentType, word, 1500);
        }
        // Shows a result popup whose delayed call was skipped while paused; popupShown keeps it
        // from showing twice.
        if (!popupShown) {
            if (popupState == 1) {
                showPopup(false);
            } else if (popupState == 2) {
                showPopup(true);
            }
        }
        // Restart the paused timer, applying a pending extra time
        if (diamondMode && !activityResumed && !gameOver && timerStarted) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityResumed) {
                        if (myCountDownTimer != null) {
                            myCountDownTimer.cancel();
                        }
                        // Applies extra time that was paid for but whose animation ended while
                        // paused; extraTimeAdded stops the animation path from adding it again.
                        if (extraTimeButtonClicked && !extraTimeAdded) {
                            extraTimeAdded = true;
                            extraTimeLayout.setVisibility(View.INVISIBLE);
                            timeLimit = timeLimit + 20000;
                            if (trophyType.equals("bronze")) {
                                tv_timer.setTextColor(0xffe55e21);
                                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_bronze));
                            } else if (trophyType.equals("silver")) {
                                tv_timer.setTextColor(0xff626d7f);
                                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_silver));
                            } else {
                                tv_timer.setTextColor(0xffff9801);
                                timer.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_gold));
                            }
                            tv_timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
                            lowTimeWarning = false;
                        }
                        startCountdown();
                        myCountDownTimer.start();
                    }
                }
            }, 1000);
        }
        // Finish an extra life whose animation was interrupted
        if (extraLifeButtonClicked && !extraLifeDone) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activityResumed) {
                        maxWrong = 2;
                        extraLifeLayout.setVisibility(View.GONE);
                        extraLifeGoneIcon.setVisibility(View.VISIBLE);
                        if (diamondMode) {
                            myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_diamond_extralife", "drawable", getApplicationContext().getPackageName()));
                        } else {
                            myTrophy.setImageResource(getResources().getIdentifier("@drawable/trophy_" + trophyType + "_extralife", "drawable", getApplicationContext().getPackageName()));
                        }
                        extraLifeDone = true;
                    }
                }
            }, 1000);
        }
        // Until in-app navigation clears it, a following pause counts as leaving the app.
        exitApp = true;
        SharedPreferences.Editor myPrefsEditor = prefs.edit();
        myPrefsEditor.putBoolean("exit_app", false);
        myPrefsEditor.commit();
        // Set last so the checks above can still see that the activity had been paused.
        activityResumed = true;
    }

    public void playRewardedSound() {
        soundPool.play(soundRewardedOk, 1, 1, 1, 0, 1);
    }

    public void playDiamondSound() {
        soundPool.play(soundDiamond, 1, 1, 1, 0, 1);
    }

    public void playStarSound() {
        soundPool.play(soundStar, 1, 1, 1, 0, 1);
    }

    @Override
    public void onWordSelected(boolean shuffle, int wordId) {
    }

    @Override
    public void onQuestionReady() {
    }
}
