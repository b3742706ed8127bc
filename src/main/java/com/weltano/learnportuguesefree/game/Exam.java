/*
 * Runs one timed or untimed vocabulary exam for a single topic and shows each question as a
 * fragment inside fl_fragment_dinamico. The questions are built from shuffled question kinds
 * (1..10) and shuffled word numbers. The fragments report back through the ExamListener callbacks,
 * which count answers and mistakes, move to the next question or end the exam. At the end the
 * result is written to the SQLite Statistics table and the coin balance to SharedPreferences, and
 * then a result popup is shown. Dismissing the popup leads to an interstitial ad, then either back
 * to the topic list or a fresh Exam. Diamond mode adds a countdown timer and a single life, while
 * normal mode gives three lives. Many steps are posted through Handler delays, and the isActive
 * flag makes those posts do nothing while the activity is paused, so onResume has to replay
 * whatever they skipped.
 */
package com.weltano.learnportuguesefree.game;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import common.DifficultyQuizFragment;
import common.ExamListener;
import common.ImageQuizFragment;
import common.MatchingFragment;
import common.ScreenMetrics;
import common.StatisticsDbHelper;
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
 * Holds all exam state in fields shared between the lifecycle methods, the listener callbacks and
 * the many delayed runnables. Any new delayed step should check isActive the same way the others
 * do, and onResume should be able to replay it.
 */
public class Exam extends FragmentActivity implements ExamListener {

    /**
     * Set false in goBackToTopics and whenever a question is shown, and set true at the end of
     * onResume. onPause writes its value to the "exit_app" preference.
     */
    public boolean appActive;
    /**
     * Guards startActivity in goBackToTopics and restartExam, so that only the first of them
     * starts a new screen even if both run.
     */
    private boolean navigated = false;
    private LinearLayout headBackground, background, livesBox;
    protected ImageView homeButton, life1Icon, life2Icon, life3Icon, diamondIcon, miniGameSlot;
    private ImageView extraLifeIcon, extraLifeCoinIcon, extraLifeGoneIcon,
            extraTimeIcon, extraTimeCoinIcon, coinIcon;
    private TextView headTitle, loadingText, expText, extraLifeCoinText, extraTimeCoinText, coinCountText;
    private ProgressBar expBar;
    private FrameLayout timerLayout;
    private LinearLayout extraTimeBox, extraLifeBox;

    private Typeface titleTypeface, bodyTypeface;
    private LinearLayout loadingScreen;
    private FirebaseAnalytics analytics;
    private SharedPreferences prefs;
    /**
     * maxLives is the mistake count that fails the exam: 1 in diamond mode (2 after an extra life)
     * and 3 in normal mode. answeredCount counts right and wrong answers alike. totalQuestions is
     * 10, or 8 when the "num_preguntas" preference is 1 or 2. delayMs is the delay before a word
     * sound plays.
     */
    private int maxLives, answeredCount, totalQuestions, delayMs;
    /**
     * Incremented on each wrong answer. In normal mode it is decremented again when a bought extra
     * life is granted, and its final value sets the stars: 3 - mistakes.
     */
    protected int mistakes;
    /**
     * coins is a working copy of the "num_monedas" preference, and it is written back after each
     * paid help. starCount is the topic's level before this exam, read once in onCreate: 0 to 3
     * stars, or 4 when the diamond is already won.
     */
    private int coins, starCount;
    /**
     * levelIndex and wordIndex are cursors into the two shuffled lists. currentLevel and
     * currentWordNumber hold the question being shown or waiting to be shown, so that onResume can
     * rebuild it.
     */
    private int levelIndex, wordIndex, currentLevel, currentWordNumber;
    private ArrayList<Integer> levelOrder, wordNumbers;

    /**
     * The three failure flags are passed on to the next Exam in restartExam.
     */
    private boolean showArticles, examFailedWrong, diamondFailedWrong, diamondFailedTime;
    /**
     * Number of words in the topic, parsed from the "num" extra. It is used as the wrap point in
     * advanceWord and as the sound count in loadSounds.
     */
    private Integer wordCount;
    private String topicId;
    /**
     * 0 while the exam runs, 1 once it is lost (mistakes or time), 2 once all questions are
     * answered. If the activity was paused when the delayed popup post fired, onResume uses this
     * value to show the popup.
     */
    public int resultState = 0;
    /**
     * resultShown makes showResultPopup run at most once, although both the delayed posts and
     * onResume can call it. isActive is false between onPause and onResume, and each delayed
     * runnable checks it.
     */
    public boolean resultShown = false, isActive = true;
    /**
     * extraLifeOffered limits the extra life offer in normal mode to the first mistake. gameOver
     * and timeExpired mark a finished diamond exam, and restartRequested chooses restartExam over
     * goBackToTopics once the popup closes.
     */
    private boolean extraLifeOffered, extraTimeAdded = false, gameOver, timeExpired, restartRequested = false;
    /**
     * extraLifePending is set when the extra life is bought and extraLifeRestored when it has been
     * granted. Between the two, onResume grants the life if the purchase animation ran into a
     * pause.
     */
    private boolean extraLifePending = false, extraLifeRestored = false;
    /**
     * pendingTimeBonus works for extra time the way extraLifePending works for the extra life.
     * timerRunning is set only in diamond mode and lets onResume restart the timer.
     */
    private boolean pendingTimeBonus = false, timerRunning = false;
    /**
     * helpInProgress is true while a coin payment animation runs. inputLocked is true while the
     * next question is waiting to load. While either is true, the extra life and extra time
     * buttons ignore clicks.
     */
    private boolean helpInProgress = false, inputLocked = false;
    /**
     * False from the moment showQuestion is called until its delayed post actually replaces the
     * fragment. If that post was skipped during a pause, onResume sees false and posts the
     * question again.
     */
    public boolean fragmentLoaded;
    /**
     * Screen diagonal in pixels from ScreenMetrics, and every text size here is a fraction of it.
     * For example, 0.023 of a 2200 px diagonal is about 50.6 px.
     */
    private double screenScale;
    private Fragment currentFragment;

    private Animation coinAnim, coinSendAnim, coinSendExtraLifeAnim;

    /**
     * Unboxed in every if test. Besides onCreate, it is set to true by the popup's diamond button,
     * so that restartExam starts the next exam in diamond mode.
     */
    private Boolean diamondMode, extraTimeOffered = false;
    private CountDownTimer gameTimer;
    /**
     * Both values are in milliseconds. timeLimit starts at 60000 and grows by 20000 with extra
     * time. elapsedTime is updated on each tick, so a cancelled timer can be rebuilt for the time
     * that is left.
     */
    private int elapsedTime, timeLimit;
    private ProgressBar timerBar;
    private TextView timerText;
    private FrameLayout adContainer;
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Set once the timer drops below 20 s, so the red styling and the extra time offer are applied
     * only once per timer instance.
     */
    private boolean lowTimeWarning;

    /**
     * Covers the screen while an interstitial ad is showing, until the ad callback navigates away.
     */
    private void showLoading() {
        loadingScreen.setVisibility(View.VISIBLE);
    }

    /**
     * Releases the SoundPool before leaving, because this activity is finished right after and
     * does not come back. The Intent tells Topics_new where it came from.
     */
    private void goBackToTopics() {
        soundPool.release();
        appActive = false;
        Intent intent = new Intent(this, Topics_new.class);
        intent.putExtra("envio", "exam1");
        // answeredCount counts wrong answers too. mistakes == 0 is what makes this a perfect run.
        if (answeredCount == totalQuestions && mistakes == 0) {
            intent.putExtra("usuario_contento", true);
        }
        if (!navigated) {
            startActivity(intent);
            navigated = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Builds the diamond-mode CountDownTimer but does not start it; every caller calls
     * gameTimer.start() right after. The timer runs only for the time that is left: with timeLimit
     * 60000 and elapsedTime 45000 it counts 15000 ms. It ticks every 10 ms.
     */
    private void startTimer() {
        lowTimeWarning = false;
        gameTimer = new CountDownTimer(timeLimit - elapsedTime, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The ring counts down from its maximum, which resetTimerBar sets to the starting
                // timeLimit.
                timerBar.setProgress((int) millisUntilFinished);
                // Rounds the seconds up, so 12345 ms left shows 13 and 400 ms shows 1. The label
                // reads 0 only once onFinish runs.
                timerText.setText(String.valueOf((millisUntilFinished / 1000) + 1));
                // Keeps elapsedTime current, so that cancelling this timer (on pause, between
                // questions or for extra time) and calling startTimer again continues from the
                // same point.
                elapsedTime = timeLimit - (int) millisUntilFinished;

                // The 20 s threshold turns the label and ring red once, and it is also the moment
                // extra time is offered.
                if (millisUntilFinished < 20000 && !lowTimeWarning) {
                    timerText.setTextColor(Color.RED);
                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.019));
                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer_red));
                    lowTimeWarning = true;
                    // Extra time costs 10 coins, so at least 10 are needed. The offer is made at
                    // most once per exam because extraTimeOffered is never cleared.
                    if (prefs.getInt("num_monedas", 0) > 9 && !extraTimeOffered) {
                        extraTimeOffered = true;
                        extraTimeBox.setVisibility(View.VISIBLE);
                        extraTimeIcon.setEnabled(true);
                        extraTimeBox.setAlpha(1.0f);
                        extraTimeCoinIcon.setImageResource(R.drawable.icon_help_coin);
                        extraTimeIcon.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Ignores the tap while another paid help is animating, while the
                                // next question is loading, or once the bonus has already been
                                // bought.
                                if (helpInProgress || inputLocked || pendingTimeBonus) {
                                    return;
                                }
                                pendingTimeBonus = true;
                                if (gameTimer != null) {
                                    // Stops the clock, so time does not run out during the 1.5 s
                                    // payment animation; elapsedTime keeps the point where it
                                    // stopped.
                                    gameTimer.cancel();
                                }
                                useExtraTime();
                                // Counts the spent coins up on the bubble: 10 - 1500/150 = 0 at
                                // the start, 10 - 750/150 = 5 halfway, and 10 near the end.
                                final CountDownTimer t = new CountDownTimer(1500, 10) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        if (isActive) {
                                            extraTimeCoinText.setText(String.valueOf(10 - millisUntilFinished / 150));
                                        }
                                    }

                                    @Override
                                    public void onFinish() {
                                        if (!isActive) {
                                            return;
                                        }
                                        extraTimeIcon.setImageResource(R.drawable.icon_bubble_time_diamond2);
                                        extraTimeCoinIcon.setVisibility(View.INVISIBLE);
                                        extraTimeCoinText.setVisibility(View.INVISIBLE);
                                        final Animation salida1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_extralife);
                                        salida1.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {
                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                // If the activity is paused when the animation ends,
                                                // nothing happens here. onResume then adds the bonus
                                                // through pendingTimeBonus, and nothing is added here
                                                // a second time.
                                                if (isActive && !extraTimeAdded) {
                                                    // The new timer covers the raised limit minus the
                                                    // time already used. For example, 60000 + 20000 -
                                                    // 45000 gives 35000 ms left, which shows as 35 s.
                                                    timeLimit += 20000;
                                                    if (gameTimer != null) {
                                                        gameTimer.cancel();
                                                    }
                                                    // startTimer builds a fresh timer, and the styling
                                                    // below undoes the red low-time look set when the
                                                    // offer appeared.
                                                    startTimer();
                                                    gameTimer.start();
                                                    timerText.setTextColor(0xff9E35B1);
                                                    timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer));
                                                    timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
                                                    lowTimeWarning = false;
                                                    playStarSound();
                                                    extraTimeBox.setVisibility(View.INVISIBLE);
                                                    extraTimeAdded = true;
                                                }
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {
                                            }
                                        });
                                        // The 200 ms pause after the coin countdown lets the
                                        // swapped icon show before the exit animation starts.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isActive) {
                                                    extraTimeIcon.startAnimation(salida1);
                                                }
                                            }
                                        }, 200);
                                    }
                                };
                                // Waits 300 ms after the tap, so the coin icon's send animation
                                // started by useExtraTime plays first.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isActive) {
                                            t.start();
                                            extraTimeCoinIcon.setImageResource(R.drawable.icon_help_coin_destello);
                                        }
                                    }
                                }, 300);
                            }
                        });
                    }
                }
            }

            @Override
            public void onFinish() {
                FrameLayout fl = (FrameLayout) findViewById(R.id.fl_fragment_dinamico);
                setEnabledRecursive(false, fl);
                timeExpired = true;
                timerBar.setProgress(timeLimit);
                gameOver = true;
                diamondIcon.setImageResource(R.drawable.diamond_grey);
                timerText.setText(String.valueOf(0));
                extraTimeIcon.setEnabled(false);
                extraLifeIcon.setEnabled(false);
                diamondFailedTime = true;
                soundPool.play(wrongSound, 1, 1, 1, 0, 1f);
                Bundle parameters = new Bundle();
                parameters.putString("name", "diamond_fallo_tiempo");
                analytics.logEvent("exam", parameters);
                // Marks the exam as lost, so onResume can still show the popup if the activity is
                // paused during the 2 s delay below.
                resultState = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            // Time-outs always award 0: the popup compares the topic's stored
                            // level with nothing gained.
                            showResultPopup(starCount, 0);
                        }
                    }
                }, 2000);
            }
        };
    }

    /**
     * Sets the enabled state of every descendant, depth first. The group passed in is not changed
     * itself.
     */
    private void setEnabledRecursive(boolean enabled, ViewGroup vg) {
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setEnabledRecursive(enabled, (ViewGroup) child);
            }
        }
    }

    /**
     * Logs the amount spent as a negative label, e.g. a cost of 10 is logged as "-10".
     */
    private void logCoinChange(int coste) {
        Bundle parameters = new Bundle();
        parameters.putString("name", "-" + coste);
        analytics.logEvent("monedas_in_out", parameters);
    }

    /**
     * Adaptive banners take their width in dp, which is the pixel width divided by the density.
     * For example, 1080 px at density 2.75 gives 392 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reads the topic's stored level from its star1, star2 and star3 columns. star3 = 2 stands for
     * the diamond (4), and the other columns are checked from the highest down, each meaning a
     * star when it is 1. For example, star1 = 1, star2 = 1, star3 = 0 gives 2. All three cursors
     * are read at their first row, so a Statistics row for topicId is needed.
     */
    private int queryStarCount() {
        int starCount = 0;
        StatisticsDbHelper helper = new StatisticsDbHelper(this, Constantes.db_name, null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        String query = "SELECT star1 FROM Statistics WHERE topic=? ";
        Cursor c = db.rawQuery(query, new String[]{topicId});
        String query2 = "SELECT star2 FROM Statistics WHERE topic=? ";
        Cursor c2 = db.rawQuery(query2, new String[]{topicId});
        String query3 = "SELECT star3 FROM Statistics WHERE topic=? ";
        Cursor c3 = db.rawQuery(query3, new String[]{topicId});
        // Positions all three cursors on their first row before they are read; c is moved only
        // when c3 and c2 both have a row.
        if (c3.moveToFirst() && c2.moveToFirst()) c.moveToFirst();
        if (c3.getInt(0) == 2) starCount = 4;
        else if (c3.getInt(0) == 1) starCount = 3;
        else if (c2.getInt(0) == 1) starCount = 2;
        else if (c.getInt(0) == 1) starCount = 1;
        c.close();
        c2.close();
        c3.close();
        db.close();
        helper.close();
        return starCount;
    }

    /**
     * Shows the full-screen result for this exam. previousStarCount is the topic's level before
     * the exam (0 to 4). newStarCount is what this run earned: 3 - mistakes in normal mode, and 0
     * or 3 in diamond mode. The popup is shown at most once, and the dismiss listener decides
     * where the app goes next.
     */
    private void showResultPopup(final int previousStarCount, final int newStarCount) {
        if (resultShown) return;
        resultShown = true;
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.popup_finishexam, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x9F000000));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        LinearLayout llDiamondStarsCoins = popupView.findViewById(R.id.ll_diamond_stars_coins);

        TextView tvStars = popupView.findViewById(R.id.tv_stars);
        TextView tvStars2 = popupView.findViewById(R.id.tv_stars2);
        TextView tvDiamonds = popupView.findViewById(R.id.tv_diamonds);
        TextView tvDiamonds2 = popupView.findViewById(R.id.tv_diamonds2);
        ImageView ivCoins = popupView.findViewById(R.id.iv_coins);
        ImageView ivCoins2 = popupView.findViewById(R.id.iv_coins2);
        TextView tvCoins = popupView.findViewById(R.id.tv_coins);
        TextView tvCoins2 = popupView.findViewById(R.id.tv_coins2);

        tvStars.setTypeface(titleTypeface);
        tvStars.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        tvStars2.setTypeface(titleTypeface);
        tvStars2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        tvDiamonds.setTypeface(titleTypeface);
        tvDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        tvDiamonds2.setTypeface(titleTypeface);
        tvDiamonds2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        tvCoins.setTypeface(titleTypeface);
        tvCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        tvCoins2.setTypeface(titleTypeface);
        tvCoins2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));

        StatisticsDbHelper helper = new StatisticsDbHelper(this, Constantes.db_name, null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Totals across all topics: each flag set to 1 counts one star, and each star3 = 2 counts
        // one star and one diamond. For example, a topic with star1 = 1, star2 = 1 and star3 = 2
        // adds 3 stars and 1 diamond.
        String query = "SELECT * FROM Statistics WHERE star1=1 ";
        Cursor c = db.rawQuery(query, null);
        String query2 = "SELECT * FROM Statistics WHERE star2=1 ";
        Cursor c2 = db.rawQuery(query2, null);
        String query3 = "SELECT * FROM Statistics WHERE star3=1 ";
        Cursor c3 = db.rawQuery(query3, null);
        String query4 = "SELECT * FROM Statistics WHERE star3=2 ";
        Cursor c4 = db.rawQuery(query4, null);
        int starCount;
        int diamondCount;
        // When every cursor is empty, both totals stay 0.
        if (c.moveToFirst() || c2.moveToFirst() || c3.moveToFirst() || c4.moveToFirst()) {
            starCount = c.getCount() + c2.getCount() + c3.getCount() + c4.getCount();
            diamondCount = c4.getCount();
        } else {
            starCount = 0;
            diamondCount = 0;
        }
        c.close();
        c2.close();
        c3.close();
        c4.close();
        db.close();
        helper.close();
        tvStars.setText(String.valueOf(starCount));
        tvDiamonds.setText(String.valueOf(diamondCount));
        tvCoins.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
        tvStars2.setText(String.valueOf(starCount));
        tvDiamonds2.setText(String.valueOf(diamondCount));
        tvCoins2.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

        final ImageView ivTopicSelect = popupView.findViewById(R.id.iv_topic_select);
        final ImageView ivTopicStars = popupView.findViewById(R.id.iv_topic_stars_popup);
        final ImageView ivTopicDiamond = popupView.findViewById(R.id.iv_topic_diamond_popup);
        FrameLayout frameShapeSquareTopic = popupView.findViewById(R.id.frame_shape_square_topic);
        frameShapeSquareTopic.setBackgroundResource(R.drawable.shape_square_grey_2);
        TextView tvTopicSelect = popupView.findViewById(R.id.tv_topic_select);
        ImageView reload = popupView.findViewById(R.id.reload);
        ImageView diamond = popupView.findViewById(R.id.diamond);
        ImageView confeti = popupView.findViewById(R.id.imageview_confetti);
        // The topic's icon and title are resources named after the topic id followed by 0, e.g.
        // "T0" for topic id T, and "T0_art" holds the article form.
        ivTopicSelect.setImageResource(getResources().getIdentifier("@drawable/" + topicId + 0, "drawable", getApplicationContext().getPackageName()));
        tvTopicSelect.setTypeface(titleTypeface);
        tvTopicSelect.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        if (showArticles) {
            String topicName = getString(getResources().getIdentifier("@string/" + topicId + 0, "string", getApplicationContext().getPackageName()));
            SpannableString titleWords = new SpannableString(getString(getResources().getIdentifier("@string/" + topicId + 0 + "_art", "string", getApplicationContext().getPackageName())));
            tvTopicSelect.setText(titleWords);
            tvTopicSelect.append("\n" + topicName);
        } else
            tvTopicSelect.setText(getResources().getIdentifier("@string/" + topicId + 0, "string", getApplicationContext().getPackageName()));
        // Shows the stored level before any animation, using drawables such as "topic_2star" for
        // previousStarCount 2. A level of 4 picks "topic_4star".
        ivTopicStars.setImageResource(getResources().getIdentifier("@drawable/topic_" + previousStarCount + "star", "drawable", getApplicationContext().getPackageName()));
        // A topic with three stars shows the diamond as still to be won (grey), and a topic with
        // the diamond shows it in color.
        if (previousStarCount == 3) {
            ivTopicDiamond.setImageResource(R.drawable.topic_diamond_grey);
        } else if (previousStarCount == 4) {
            ivTopicDiamond.setImageResource(R.drawable.topic_diamond);
        }
        final ImageView star1Popup = popupView.findViewById(R.id.star1_popup);
        final ImageView star2Popup = popupView.findViewById(R.id.star2_popup);
        final ImageView star3Popup = popupView.findViewById(R.id.star3_popup);
        final LinearLayout llDiamondFinal = popupView.findViewById(R.id.linear_diamond_final);
        final ImageView ivDiamondFinal = popupView.findViewById(R.id.iv_diamond_final);

        ImageView diamanteConseguido1 = popupView.findViewById(R.id.oculto_diamante_conseguido1);
        ImageView diamanteConseguido2 = popupView.findViewById(R.id.oculto_diamante_conseguido2);
        // Diamond mode hides the two outer star slots and uses the middle one for a grey diamond,
        // with a clock variant when the exam was lost on time.
        if (diamondMode) {
            star1Popup.setVisibility(View.GONE);
            if (timeExpired) {
                star2Popup.setImageResource(R.drawable.diamond_grey_time);
            } else {
                star2Popup.setImageResource(R.drawable.diamond_grey);
            }
            star3Popup.setVisibility(View.GONE);
            reload.setImageResource(R.drawable.popup_button_reload_diamond);
            // A diamond win (newStarCount 3) hides the failure image and the retry button and
            // shows the won diamond in their place.
            if (newStarCount == 3) {
                star2Popup.setVisibility(View.INVISIBLE);
                reload.setVisibility(View.INVISIBLE);
                llDiamondFinal.setVisibility(View.VISIBLE);
                diamanteConseguido1.setVisibility(View.VISIBLE);
                diamanteConseguido2.setVisibility(View.VISIBLE);
                llDiamondStarsCoins.setVisibility(View.INVISIBLE);
            }
        }

        //Listener
        if (!diamondMode && ((newStarCount == 3) || (previousStarCount == 3))) {
            diamond.setVisibility(View.VISIBLE);
            diamond.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Chooses a restart over a return to the topic list when the popup closes.
                    restartRequested = true;
                    // Switching the mode before dismissing makes restartExam start the next exam
                    // in diamond mode.
                    diamondMode = true;
                    popupWindow.dismiss();
                }
            });
        }
        //Estrellas
        final Animation star1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
        star1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                star1Popup.setImageResource(R.drawable.star_color_brillo);
                playStar1Sound();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star1Popup.setImageResource(R.drawable.star_color);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final Animation star2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
        star2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                star2Popup.setImageResource(R.drawable.star_color_brillo);
                playStar2Sound();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star2Popup.setImageResource(R.drawable.star_color);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final Animation star3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
        star3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                star3Popup.setImageResource(R.drawable.star_color_brillo);
                playStar3Sound();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star3Popup.setImageResource(R.drawable.star_color);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Animation for the won diamond in diamond mode; both ends of it leave the bright diamond
        // image.
        final Animation star4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
        star4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ivDiamondFinal.setImageResource(R.drawable.diamond_brillo);
                playDiamondSound();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivDiamondFinal.setImageResource(R.drawable.diamond_brillo);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Plays one animation per earned star, 500 ms apart. For example, newStarCount 2 animates
        // star 1 at 500 ms and star 2 at 1000 ms, and newStarCount 0 shows no confetti and no
        // stars.
        if (!diamondMode) {
            if (newStarCount == 1 || newStarCount == 2 || newStarCount == 3) {
                confeti.setImageResource(R.drawable.popup_confetti);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            star1Popup.startAnimation(star1);
                        }
                    }
                }, 500);
            }
            if (newStarCount == 2 || newStarCount == 3) {
                confeti.setImageResource(R.drawable.popup_confetti);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            star2Popup.startAnimation(star2);
                        }
                    }
                }, 1000);
            }
            if (newStarCount == 3) {
                confeti.setImageResource(R.drawable.popup_confetti);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            star3Popup.startAnimation(star3);
                        }
                    }
                }, 1500);
            }
        }
        // The won diamond is animated half a second after the popup opens.
        if (diamondMode && newStarCount == 3) {
            confeti.setImageResource(R.drawable.popup_confetti);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        ivDiamondFinal.startAnimation(star4);
                    }
                }
            }, 500);
        }
        //Aplicar animación sonido
        final Animation salida1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_sound);
        salida1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (newStarCount == 1) {
                    ivTopicStars.setImageResource(R.drawable.topic_1star);
                } else if (newStarCount == 2) {
                    ivTopicStars.setImageResource(R.drawable.topic_2star);
                } else if (newStarCount == 3) {
                    ivTopicStars.setImageResource(R.drawable.topic_3star);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        final Animation salida2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond_popup);
        salida2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                playStar1Sound();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // At 2.5 s, once the stars have played, the badge is raised only if this run beat the
        // stored level. For example, previous 1 and new 2 moves the badge to two stars. Reaching
        // three also greys in the diamond and pulses the diamond button.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive && !diamondMode && newStarCount > previousStarCount) {
                    ivTopicStars.startAnimation(salida1);
                    if (newStarCount == 3) {
                        ivTopicDiamond.setImageResource(R.drawable.topic_diamond_grey);
                        diamond.startAnimation(salida2);
                    }
                }
            }
        }, 2500);
        // Shows the colored topic diamond when it starts, and only when newStarCount is 3.
        final Animation salida3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_sound);
        salida3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (newStarCount == 3)
                    ivTopicDiamond.setImageResource(R.drawable.topic_diamond);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // In diamond mode the two counts match when a topic stored at level 3 is won (3 == 3); a 0
        // == 0 match also starts the animation but changes no image.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive && diamondMode && previousStarCount == newStarCount) {
                    ivTopicDiamond.startAnimation(salida3);
                }
            }
        }, 1500);

        // Retry keeps the current mode and asks for a restart instead of a return to the topic
        // list.
        reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                restartRequested = true;
                popupWindow.dismiss();
            }
        });

        // Closing without choosing leaves restartRequested false, so the dismissal leads back to
        // the topic list.
        ImageView close = popupView.findViewById(R.id.close);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Every way of closing the popup goes through here. Without an ad, showAdOrExit navigates
        // at once. With an ad, the callback below navigates once the ad is closed or fails to
        // show, and clearing the field once it shows keeps the ad from being shown again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                showAdOrExit();
                if (interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            if (!restartRequested) {
                                goBackToTopics();
                            } else {
                                restartExam();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            onAdDismissedFullScreenContent();
                        }
                    });
                }
            }
        });
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Sets the ring's range to the starting limit; it is called once, in onCreate for diamond
     * mode.
     */
    private void resetTimerBar() {
        elapsedTime = 0;
        timerBar.setMax(timeLimit);
        timerBar.setProgress(elapsedTime);
    }

    /**
     * All sounds live in one pool created by loadSounds and released before this activity leaves.
     * wordSoundIds holds one sound id per word, in the same order as wordNumbers.
     */
    SoundPool soundPool;
    int coinsSound, coinSound, noSound, starSound, wrongSound, wellDoneSound;
    int star1Sound, star2Sound, star3Sound, diamondSound, rewardedSound, extraLifeSound;
    ArrayList<Integer> wordSoundIds = new ArrayList<>();

    /**
     * Uses AudioAttributes on API 21 and later, and the older constructor on earlier versions;
     * both allow 5 sounds at once. The word sounds are raw resources named topicId plus word
     * number, loaded in shuffled order, so wordSoundIds.get(i) belongs to wordNumbers.get(i).
     */
    private void loadSounds() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_GAME).build();
            soundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        for (int i = 0; i < wordCount; i++) {
            wordSoundIds.add(soundPool.load(this,
                    getResources().getIdentifier("@raw/" + topicId + wordNumbers.get(i), "raw", getApplicationContext().getPackageName()), 0));
        }
        extraLifeSound = soundPool.load(this, R.raw.sound_coins_extralife, 0);
        coinsSound = soundPool.load(this, R.raw.sound_coins, 0);
        coinSound = soundPool.load(this, R.raw.sound_coin, 0);
        noSound = soundPool.load(this, R.raw.no_no, 0);
        starSound = soundPool.load(this, R.raw.star_sound, 0);
        wrongSound = soundPool.load(this, R.raw.bam_wrong, 0);
        wellDoneSound = soundPool.load(this, R.raw.well_done, 0);
        star1Sound = soundPool.load(this, R.raw.sound_star1, 0);
        star2Sound = soundPool.load(this, R.raw.sound_star2, 0);
        star3Sound = soundPool.load(this, R.raw.sound_star3, 0);
        diamondSound = soundPool.load(this, R.raw.sound_diamante, 0);
        rewardedSound = soundPool.load(this, R.raw.rewarded_ok, 0);
    }

    /**
     * Takes the next question kind from the shuffled 1..10 list and wraps at its end. onCreate
     * takes one, and each non-final answer takes one more, so a 10-question exam uses every kind
     * exactly once.
     */
    private void advanceLevel() {
        int lvl = levelOrder.get(levelIndex);
        levelIndex++;
        if (levelIndex == levelOrder.size()) levelIndex = 0;
        currentLevel = lvl;
    }

    private void advanceWord() {
        // Walks the shuffled words and wraps at wordCount. Rejected words are skipped by
        // recursion, so at least one word of the topic must pass or the recursion never ends.
        int wordNumber = wordNumbers.get(wordIndex);
        wordIndex++;
        if (wordIndex == wordCount) wordIndex = 0;
        // The word text is the string resource named topicId followed by the word number.
        String word = getResources().getString(getResources().getIdentifier("@string/" + topicId + wordNumber, "string", getApplicationContext().getPackageName()));
        // Only words of at most 10 characters containing at most one space are used
        boolean oneWord = word.lastIndexOf(" ") == word.indexOf(" ");
        if (word.length() > 10 || !oneWord) {
            advanceWord();
        } else {
            currentWordNumber = wordNumber;
        }
    }

    /**
     * Shows progress as answered over total, e.g. "3/10", with right and wrong answers both
     * counted.
     */
    private void updateProgress() {
        expBar.setProgress(answeredCount);
        expText.setText(answeredCount + "/" + totalQuestions);
    }

    /**
     * Maps a question kind to a fragment and its arguments. Kinds 1, 5 and 9 are
     * DifficultyQuizFragment at difficulty 1, 2 and 3; kinds 2 and 6 are WordQuizFragment; kinds 3
     * and 7 are ImageQuizFragment; kinds 4, 8 and 10 are MatchingFragment at difficulty 1. Any
     * other value falls back to kind 1.
     */
    private Fragment createFragment(Bundle config, int level, int wordNumber) {
        Fragment fragment;
        switch (level) {
            case 1:
                fragment = new DifficultyQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                config.putInt("difficult", 1);
                break;
            case 2:
                fragment = new WordQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                break;
            case 3:
                fragment = new ImageQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                break;
            case 4:
                fragment = new MatchingFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("difficult", 1);
                break;
            case 5:
                fragment = new DifficultyQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                config.putInt("difficult", 2);
                break;
            case 6:
                fragment = new WordQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                break;
            case 7:
                fragment = new ImageQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                break;
            case 8:
                fragment = new MatchingFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("difficult", 1);
                break;
            case 9:
                fragment = new DifficultyQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                config.putInt("difficult", 3);
                break;
            case 10:
                fragment = new MatchingFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("difficult", 1);
                break;
            default:
                fragment = new DifficultyQuizFragment();
                config.putInt("num_word", wordNumber);
                config.putInt("level", 2);
                config.putInt("difficult", 1);
        }
        // Arguments every fragment receives: topic id, word count, the article preference read
        // fresh, and the exam and diamond flags.
        config.putString("type", topicId);
        config.putInt("num", wordCount);
        config.putBoolean("mostrar_articulos", prefs.getBoolean("mostrar_articulos", true));
        if (diamondMode) {
            config.putBoolean("exam", true);
            config.putBoolean("diamond", true);
        } else {
            config.putBoolean("exam", true);
            config.putBoolean("diamond", false);
        }
        fragment.setArguments(config);
        return fragment;
    }

    /**
     * Starts a fresh Exam for the same topic, with "num" as a String because onCreate parses it.
     * The current mode is passed on, which may have just been switched to diamond by the popup,
     * along with the failure flags of this run.
     */
    private void restartExam() {
        soundPool.release();
        Intent intent = new Intent(this, Exam.class);
        intent.putExtra("type", topicId);
        intent.putExtra("num", String.valueOf(wordCount));
        intent.putExtra("diamond", diamondMode);
        intent.putExtra("exam_fallo_respuesta_incorrecta", examFailedWrong);
        intent.putExtra("diamond_fallo_respuesta_incorrecta", diamondFailedWrong);
        intent.putExtra("diamond_fallo_por_tiempo", diamondFailedTime);
        if (!navigated) {
            startActivity(intent);
            navigated = true;
        }
        finish();
        overridePendingTransition(R.anim.entrada, R.anim.salida);
    }

    /**
     * Swaps in the next question after delayMs. During the wait, fragmentLoaded is false and
     * inputLocked blocks the paid helps. If the activity pauses first, the post does nothing and
     * onResume posts the same level and word again.
     */
    private void showQuestion(final int level, final Integer wordNumber, int delayMs) {
        fragmentLoaded = false;
        inputLocked = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    // In diamond mode each question gets a fresh timer instance, which continues
                    // from elapsedTime instead of starting over.
                    if (diamondMode) {
                        if (gameTimer != null) {
                            gameTimer.cancel();
                        }
                        startTimer();
                        gameTimer.start();
                    }
                    fragmentLoaded = true;
                    inputLocked = false;
                    appActive = false;
                    Bundle config = new Bundle();
                    currentFragment = createFragment(config, level, wordNumber);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.fl_fragment_dinamico, currentFragment);
                    transaction.commit();
                }
            }
        }, delayMs);
    }

    /**
     * Saves this exam's result for the topic. Diamond mode sets star3 = 2. Normal mode sets the
     * star flags for 3 - mistakes stars, but only when the diamond is not already won, so star3 is
     * never lowered from 2 back to 1. Flags are only ever set, never cleared, so a weaker run
     * keeps earlier stars. Each branch also adds the earned count to
     * "my_num_estrellas_valoracion".
     */
    private void saveStatistics() {
        StatisticsDbHelper helper = new StatisticsDbHelper(this, Constantes.db_name, null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (diamondMode) {
            db.execSQL("UPDATE Statistics SET star3=2 where topic=?", new Object[]{topicId});
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("my_num_estrellas_valoracion", prefs.getInt("my_num_estrellas_valoracion", 0) + 3);
            editor.commit();
            Bundle parameters = new Bundle();
            parameters.putString("name", "diamond");
            analytics.logEvent("exam", parameters);
        } else {
            // In normal mode 0, 1 or 2 mistakes give 3, 2 or 1 stars. With 3 mistakes the exam
            // fails before this method is called.
            if (starCount < 4) {
                if (mistakes == 0) {
                    db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topicId});
                    db.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topicId});
                    db.execSQL("UPDATE Statistics SET star3=1 where topic=?", new Object[]{topicId});
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("my_num_estrellas_valoracion", prefs.getInt("my_num_estrellas_valoracion", 0) + 3);
                    editor.commit();
                    Bundle parameters = new Bundle();
                    parameters.putString("name", "exam_3stars");
                    analytics.logEvent("exam", parameters);
                } else if (mistakes == 1) {
                    db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topicId});
                    db.execSQL("UPDATE Statistics SET star2=1 where topic=?", new Object[]{topicId});
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("my_num_estrellas_valoracion", prefs.getInt("my_num_estrellas_valoracion", 0) + 2);
                    editor.commit();
                    Bundle parameters = new Bundle();
                    parameters.putString("name", "exam_2stars");
                    analytics.logEvent("exam", parameters);
                } else if (mistakes == 2) {
                    db.execSQL("UPDATE Statistics SET star1=1 where topic=?", new Object[]{topicId});
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("my_num_estrellas_valoracion", prefs.getInt("my_num_estrellas_valoracion", 0) + 1);
                    editor.commit();
                    Bundle parameters = new Bundle();
                    parameters.putString("name", "exam_1stars");
                    analytics.logEvent("exam", parameters);
                }
            }
        }
        db.close();
        helper.close();
    }

    /**
     * Updates the life display after mistakes has been incremented. In diamond mode with a bought
     * extra life (maxLives 2), the first mistake only removes the extra life and the diamond shows
     * normally again. Otherwise it turns grey.
     */
    private void updateLives() {
        if (diamondMode) {
            if (maxLives == 2) {
                if (mistakes == 1) {
                    diamondIcon.setImageResource(getResources().getIdentifier("@drawable/diamond", "drawable", getApplicationContext().getPackageName()));
                } else {
                    diamondIcon.setImageResource(R.drawable.diamond_grey);
                }
            } else {
                diamondIcon.setImageResource(R.drawable.diamond_grey);
            }
        } else {
            // Greys one star per mistake. Because an extra life decrements mistakes, the next
            // mistake greys star 1 again instead of star 2.
            if (mistakes == 1) {
                life1Icon.setImageResource(R.drawable.star_gris_exam);
                //Offer extra life
                if (!extraLifeOffered) {
                    extraLifeOffered = true;
                    if (prefs.getInt("num_monedas", 0) > 9) {
                        extraLifeBox.setVisibility(View.VISIBLE);
                        extraLifeIcon.setEnabled(true);
                        extraLifeBox.setAlpha(1.0f);
                        extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin);
                    }
                }
            } else if (mistakes == 2) {
                life2Icon.setImageResource(R.drawable.star_gris_exam);
            } else if (mistakes == 3) {
                life3Icon.setImageResource(R.drawable.star_gris_exam);
            }
        }
    }

    /**
     * Charges 10 coins for an extra life and animates the counter, but the life itself is granted
     * by the click handler built in onCreate. Until the 1.5 s countdown ends, coins still holds
     * the old balance, which is why the checks below subtract 10. helpInProgress blocks other paid
     * helps during that time.
     */
    public void useExtraLife() {
        if (diamondMode) {
            Bundle parameters = new Bundle();
            parameters.putString("name", "EXTRA_LIFE_diamond");
            analytics.logEvent("ayuda_extra", parameters);
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("name", "STAR_EXTRA");
            analytics.logEvent("ayuda_extra", parameters);
        }
        logCoinChange(10);
        helpInProgress = true;
        final CountDownTimer t = new CountDownTimer(1500, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows the balance falling as the countdown runs, clamped at 0. For example,
                // coins 25 with 750 ms left shows 25 - (10 - 5) = 20.
                if (coins - (10 - millisUntilFinished / 150) > 0) {
                    coinCountText.setText(String.valueOf(coins - (10 - millisUntilFinished / 150)));
                } else {
                    coinCountText.setText("0");
                }
            }

            @Override
            public void onFinish() {
                // Only the final deduction is saved to preferences, and a balance below 0 is
                // stored as 0.
                coins -= 10;
                if (coins < 0) coins = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("num_monedas", coins);
                editor.commit();
                helpInProgress = false;
            }
        };
        coinIcon.startAnimation(coinSendExtraLifeAnim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    // Checks the balance left after paying: under 10 greys out extra time, and
                    // under 5 disables the 5-coin help in the question now shown.
                    if (coins - 10 < 10) {
                        extraTimeIcon.setEnabled(false);
                        extraTimeBox.setAlpha(0.5f);
                        extraTimeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
                    }
                    if (coins - 10 < 5) {
                        if (currentFragment instanceof DifficultyQuizFragment) {
                            ((DifficultyQuizFragment) currentFragment).disableCoinHelp();
                        } else if (currentFragment instanceof WordQuizFragment) {
                            ((WordQuizFragment) currentFragment).disableCoinHelp();
                        } else if (currentFragment instanceof ImageQuizFragment) {
                            ((ImageQuizFragment) currentFragment).disableCoinHelp();
                        } else if (currentFragment instanceof MatchingFragment) {
                            ((MatchingFragment) currentFragment).disableCoinHelp();
                        }
                    }
                    t.start();
                    playLifeSound();
                }
            }
        }, 150);
    }

    /**
     * Same payment flow as useExtraLife, for the extra time bubble; the 20 s are added by the
     * click handler in startTimer or by onResume.
     */
    public void useExtraTime() {
        Bundle parameters = new Bundle();
        parameters.putString("name", "TIEMPO_EXTRA_DIAMOND");
        analytics.logEvent("ayuda_extra", parameters);
        logCoinChange(10);
        helpInProgress = true;
        final CountDownTimer t = new CountDownTimer(1500, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (coins - (10 - millisUntilFinished / 150) > 0) {
                    coinCountText.setText(String.valueOf(coins - (10 - millisUntilFinished / 150)));
                } else {
                    coinCountText.setText("0");
                }
            }

            @Override
            public void onFinish() {
                coins -= 10;
                if (coins < 0) coins = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("num_monedas", coins);
                editor.commit();
                helpInProgress = false;
            }
        };
        coinIcon.startAnimation(coinSendExtraLifeAnim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    // Checks the balance left after paying: under 10 greys out the extra life, and
                    // under 5 disables the coin help in the current question.
                    if (coins - 10 < 10) {
                        extraLifeIcon.setEnabled(false);
                        extraLifeBox.setAlpha(0.5f);
                        extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
                    }
                    if (coins - 10 < 5) {
                        if (currentFragment instanceof DifficultyQuizFragment) {
                            ((DifficultyQuizFragment) currentFragment).disableCoinHelp();
                        } else if (currentFragment instanceof WordQuizFragment) {
                            ((WordQuizFragment) currentFragment).disableCoinHelp();
                        } else if (currentFragment instanceof ImageQuizFragment) {
                            ((ImageQuizFragment) currentFragment).disableCoinHelp();
                        } else if (currentFragment instanceof MatchingFragment) {
                            ((MatchingFragment) currentFragment).disableCoinHelp();
                        }
                    }
                    t.start();
                    playLifeSound();
                }
            }
        }, 150);
    }

    /**
     * Loads asynchronously; interstitialAd stays null until onAdLoaded runs, and it is set back to
     * null if loading fails.
     */
    public void loadInterstitialAd() {
        String adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        InterstitialAd.load(this, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd loadedInterstitialAd) {
                interstitialAd = loadedInterstitialAd;
            }
        });
    }

    /**
     * Premium users never see the ad. Without an ad, this method navigates at once; with one,
     * navigation waits for the callback set in the popup's dismiss listener.
     */
    public void showAdOrExit() {
        if ((interstitialAd != null) && !prefs.getBoolean("isPremium", false)) {
            interstitialAd.show(this);
            showLoading();
        } else {
            if (!restartRequested) {
                goBackToTopics();
            } else {
                restartExam();
            }
        }
    }

    public void playCoinSound() {
        soundPool.play(coinsSound, 1, 1, 1, 0, 1f);
    }

    public void playLifeSound() {
        soundPool.play(extraLifeSound, 1, 1, 1, 0, 1f);
    }

    /**
     * wordId is a word number, and its position in wordNumbers is also its position in
     * wordSoundIds, because loadSounds filled both in the same order. The sound plays 200 ms
     * later, and only while the activity is active.
     */
    public void playWordSound(final int wordId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive && wordSoundIds != null) {
                    soundPool.play(wordSoundIds.get(wordNumbers.indexOf(wordId)), 1, 1, 1, 0, 1f);
                }
            }
        }, delayMs);
    }

    public void playNoSound() {
        soundPool.play(noSound, 1, 1, 1, 0, 1f);
    }

    public void playRewardedSound() {
        soundPool.play(rewardedSound, 1, 1, 1, 0, 1f);
    }

    public void playDiamondSound() {
        soundPool.play(diamondSound, 1, 1, 1, 0, 1f);
    }

    public void playStar1Sound() {
        soundPool.play(star1Sound, 1, 1, 1, 0, 1f);
    }

    public void playStar2Sound() {
        soundPool.play(star2Sound, 1, 1, 1, 0, 1f);
    }

    public void playStar3Sound() {
        soundPool.play(star3Sound, 1, 1, 1, 0, 1f);
    }

    public void playStarSound() {
        soundPool.play(starSound, 1, 1, 1, 0, 1f);
    }

    /**
     * Back leaves the exam for the topic list at any point, with no result saved.
     */
    @Override
    public void onBackPressed() {
        goBackToTopics();
    }

    /**
     * Order matters here: topicId and the preferences are read before queryStarCount and the title
     * lookups, and wordNumbers is filled before advanceWord and loadSounds use it. The first
     * question is added right away without a delay. Later questions replace it through
     * showQuestion.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam);
        overridePendingTransition(R.anim.entrada, R.anim.salida);
        analytics = FirebaseAnalytics.getInstance(this);
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // Delay in ms before a word sound plays.
        delayMs = 200;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        topicId = getIntent().getStringExtra("type");
        // "num" must be a numeric String. Words are numbered 1..wordCount.
        wordCount = Integer.parseInt(getIntent().getStringExtra("num"));
        showArticles = prefs.getBoolean("mostrar_articulos", true);
        examFailedWrong = getIntent().getBooleanExtra("exam_fallo_respuesta_incorrecta", false);
        diamondFailedWrong = getIntent().getBooleanExtra("diamond_fallo_respuesta_incorrecta", false);
        diamondFailedTime = getIntent().getBooleanExtra("diamond_fallo_por_tiempo", false);
        // Loads the topic's stored level once; saveStatistics and every popup use this value from
        // before the exam.
        starCount = queryStarCount();
        coins = prefs.getInt("num_monedas", 0);
        wordNumbers = new ArrayList<>();
        // The numbers 1..wordCount match resources named topicId followed by the number.
        for (int i = 1; i < wordCount + 1; i++) {
            wordNumbers.add(i);
        }
        // Shuffling gives a different word order and kind order for each exam.
        Collections.shuffle(wordNumbers);
        levelOrder = new ArrayList<>();
        // Question kinds 1 to 10, which createFragment turns into fragments.
        for (int i = 1; i < 11; i++) {
            levelOrder.add(i);
        }
        Collections.shuffle(levelOrder);
        wordIndex = 0;
        levelIndex = 0;

        loadingScreen = (LinearLayout) findViewById(R.id.pantalla_loading);
        headBackground = (LinearLayout) findViewById(R.id.background_head);
        background = (LinearLayout) findViewById(R.id.background);
        expBar = (ProgressBar) findViewById(R.id.pBExp);
        homeButton = (ImageView) findViewById(R.id.home);
        expText = (TextView) findViewById(R.id.tvExp);
        headTitle = (TextView) findViewById(R.id.tv_head);
        loadingText = (TextView) findViewById(R.id.loading_text);
        if (prefs.getInt("tipografia", 0) == 0) {
            bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
        } else {
            bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
        }

        titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
        screenScale = ScreenMetrics.getHypotenusePixels(this);
        expText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.021));
        expText.setTypeface(bodyTypeface);
        headTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        headTitle.setTypeface(titleTypeface);
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.023));
        loadingText.setTypeface(bodyTypeface);

        diamondMode = getIntent().getBooleanExtra("diamond", false);

        if (showArticles) {
            String topicName = getString(getResources().getIdentifier("@string/" + topicId + 0, "string", getApplicationContext().getPackageName()));
            SpannableString titleWords = new SpannableString(getString(getResources().getIdentifier("@string/" + topicId + 0 + "_art", "string", getApplicationContext().getPackageName())));
            headTitle.setText(titleWords);
            headTitle.append(" " + topicName);
        } else
            headTitle.setText(getResources().getIdentifier("@string/" + topicId + 0, "string", getApplicationContext().getPackageName()));

        coinCountText = (TextView) findViewById(R.id.tv_num_monedas);
        coinIcon = (ImageView) findViewById(R.id.iv_coin);
        miniGameSlot = (ImageView) findViewById(R.id.espacio_minijuegos);
        miniGameSlot.setVisibility(View.GONE);

        // Diamond mode styles the header purple, shows the diamond as the single life, and starts
        // a 60 s timer one second after launch.
        if (diamondMode) {
            headBackground.setBackgroundResource(R.drawable.shape_head_diamond);
            headTitle.setTextColor(0xffffffff);
            homeButton.setImageResource(R.drawable.back);
            expBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
            diamondIcon = (ImageView) findViewById(R.id.trophy);
            diamondIcon.setVisibility(View.VISIBLE);
            diamondIcon.setImageResource(getResources().getIdentifier("@drawable/diamond", "drawable", getApplicationContext().getPackageName()));
            expText.setTextColor(0xff9E35B1);
            background.setBackgroundResource(R.drawable.shape_background_diamond);
            maxLives = 1;
            timerLayout = (FrameLayout) findViewById(R.id.timer);
            timerLayout.setVisibility(View.VISIBLE);
            timerBar = (ProgressBar) findViewById(R.id.progressbar_timer);
            timerText = (TextView) findViewById(R.id.tv_timer);
            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
            timerText.setTypeface(bodyTypeface);
            timerText.setTextColor(0xff9E35B1);
            timeLimit = 60000;
            gameOver = false;
            resetTimerBar();
            timerRunning = true;
            // The first timer starts after 1 s; the isActive check skips it if the activity has
            // already been paused, and onResume then starts it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        startTimer();
                        gameTimer.start();
                    }
                }
            }, 1000);
        } else {
            headBackground.setBackgroundResource(R.drawable.shape_head_yellow);
            headTitle.setTextColor(0xff353535);
            homeButton.setImageResource(R.drawable.back_black);
            expBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));
            livesBox = (LinearLayout) findViewById(R.id.vidas);
            livesBox.setVisibility(View.VISIBLE);
            life1Icon = (ImageView) findViewById(R.id.vida1);
            life2Icon = (ImageView) findViewById(R.id.vida2);
            life3Icon = (ImageView) findViewById(R.id.vida3);
            expText.setTextColor(0xfff0c507);
            background.setBackgroundResource(R.drawable.shape_background_yellow);
            // Normal mode shows three star lives.
            maxLives = 3;
        }
        //Extra lives
        extraLifeBox = (LinearLayout) findViewById(R.id.ll_icon_extra_life);
        extraLifeIcon = (ImageView) findViewById(R.id.icon_extra_life);
        extraLifeCoinIcon = (ImageView) findViewById(R.id.iv_coin_extralife);
        extraLifeCoinText = (TextView) findViewById(R.id.tv_coin_extralife);
        extraLifeGoneIcon = (ImageView) findViewById(R.id.iv_extra_life_gone);
        extraLifeCoinText.setTypeface(titleTypeface);
        extraLifeCoinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        extraLifeCoinText.setText(String.valueOf(10));

        coinSendExtraLifeAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin_send_extralife);
        // The extra life starts disabled and greyed. Diamond mode shows it from the start, enabled
        // with at least 10 coins, while normal mode hides it until updateLives offers it at the
        // first mistake.
        extraLifeIcon.setEnabled(false);
        extraLifeBox.setAlpha(0.5f);
        extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
        if (diamondMode) {
            if (prefs.getInt("num_monedas", 0) > 9) {
                extraLifeIcon.setEnabled(true);
                extraLifeBox.setAlpha(1.0f);
                extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin);
            }
            extraLifeIcon.setImageResource(R.drawable.icon_extra_life_diamond);
        } else {
            extraLifeBox.setVisibility(View.INVISIBLE);
            extraLifeIcon.setImageResource(R.drawable.icon_extra_life_star);
        }

        extraLifeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores the tap while another paid help runs, while a question is loading, or
                // once the life has already been bought.
                if (helpInProgress || inputLocked || extraLifePending) {
                    return;
                }
                extraLifePending = true;
                useExtraLife();
                final CountDownTimer t = new CountDownTimer(1500, 10) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Counts the spent coins up from 0 to 10 over 1.5 s on the bubble.
                        if (isActive) {
                            extraLifeCoinText.setText(String.valueOf(10 - millisUntilFinished / 150));
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (!isActive) {
                            return;
                        }
                        if (diamondMode) {
                            extraLifeIcon.setImageResource(R.drawable.icon_extra_life_diamond2);
                        } else {
                            extraLifeIcon.setImageResource(R.drawable.icon_extra_life_star2);
                        }
                        extraLifeCoinIcon.setVisibility(View.INVISIBLE);
                        extraLifeCoinText.setVisibility(View.INVISIBLE);
                        final Animation salida1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_extralife);
                        salida1.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            // The life is granted when the exit animation ends: diamond mode
                            // allows one more mistake by raising maxLives to 2, and normal mode
                            // takes one mistake back. extraLifeRestored keeps onResume from
                            // granting it a second time.
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (isActive && !extraLifeRestored) {
                                    if (diamondMode) {
                                        maxLives = 2;
                                        diamondIcon.setImageResource(R.drawable.diamond_extralife);
                                    } else {
                                        mistakes--;
                                        life1Icon.setImageResource(R.drawable.star_color_exam);
                                    }
                                    playStarSound();
                                    extraLifeBox.setVisibility(View.GONE);
                                    extraLifeGoneIcon.setVisibility(View.VISIBLE);
                                    extraLifeRestored = true;
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isActive) {
                                    extraLifeIcon.startAnimation(salida1);
                                }
                            }
                        }, 200);
                    }
                };
                // Starts the coin countdown 300 ms after the tap, once the coin has been sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            t.start();
                            extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_destello);
                        }
                    }
                }, 300);
            }
        });

        extraTimeBox = (LinearLayout) findViewById(R.id.ll_icon_extra_time);
        extraTimeIcon = (ImageView) findViewById(R.id.icon_extra_time);
        extraTimeCoinIcon = (ImageView) findViewById(R.id.iv_coin_time);
        extraTimeCoinText = (TextView) findViewById(R.id.tv_coin_time);
        extraTimeCoinText.setTypeface(titleTypeface);
        extraTimeCoinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        extraTimeCoinText.setText(String.valueOf(10));

        extraTimeBox.setVisibility(View.INVISIBLE);
        if (diamondMode) {
            extraTimeIcon.setImageResource(R.drawable.icon_bubble_time_diamond);
        }

        coinCountText.setText(String.valueOf(coins));
        coinCountText.setTypeface(titleTypeface);
        coinCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.014));
        coinCountText.setTextColor(0xff353535);
        if (diamondMode)
            coinCountText.setTextColor(0xffffffff);

        coinIcon.setImageResource(R.drawable.coin);
        coinAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin);
        coinAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin_destello);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                coinIcon.setImageResource(R.drawable.coin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        coinSendAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_coin_send);

        homeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBackToTopics();
            }
        });
        // Takes the first kind and word and adds the fragment directly; fragmentLoaded is true, so
        // onResume does not post it again.
        Bundle config = new Bundle();
        advanceLevel();
        advanceWord();
        currentFragment = createFragment(config, currentLevel, currentWordNumber);
        fragmentLoaded = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_fragment_dinamico, currentFragment);
        transaction.commit();

        totalQuestions = 10;
        answeredCount = 0;
        mistakes = 0;
        // A "num_preguntas" setting of 1 or 2 shortens the exam from 10 to 8 questions.
        int nq = prefs.getInt("num_preguntas", 0);
        if (nq == 1 || nq == 2) {
            totalQuestions = totalQuestions - 2;
        }
        expBar.setMax(totalQuestions);
        updateProgress();

        // The banner is only for non-premium users; the interstitial is still loaded, but
        // showAdOrExit skips it for premium users.
        if (!prefs.getBoolean("isPremium", false)) {
            // Create an ad.
            adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
            bannerAd = new AdView(this);
            bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
            adContainer.addView(bannerAd);
            // Build the ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            AdSize adSize = buildAdSize();
            bannerAd.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(this)));
            bannerAd.setAdSize(adSize);
            // Load the banner with the request.
            bannerAd.loadAd(adRequest);
        }
        // Load an ad.
        loadInterstitialAd();
        // Load sounds.
        loadSounds();
    }

    /**
     * Stores appActive as "exit_app" and stops the diamond timer, with elapsedTime keeping the
     * time already used. After isActive turns false, every delayed runnable does nothing until
     * onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!appActive) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", false);
            editor.commit();
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("exit_app", true);
            editor.commit();
        }
        if (diamondMode) {
            if (gameTimer != null) gameTimer.cancel();
        }
        isActive = false;
    }

    /**
     * Replays whatever a pause skipped: a question that never loaded, a result popup that never
     * opened, the diamond timer, a bought extra time, and a bought extra life. isActive is set to
     * true last, so the checks above can still see that the activity was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Gives the skipped question a longer 1.5 s delay.
        if (!fragmentLoaded) {
            showQuestion(currentLevel, currentWordNumber, 1500);
        }
        // Opens the popup for a finished exam, with the same arguments the skipped delayed post
        // would have used.
        if (!resultShown) {
            if (resultState == 1) {
                if (diamondMode) {
                    showResultPopup(starCount, 0);
                } else {
                    showResultPopup(starCount, 3 - mistakes);
                }
            } else if (resultState == 2) {
                if (diamondMode) {
                    showResultPopup(starCount, 3);
                } else {
                    showResultPopup(starCount, 3 - mistakes);
                }
            }
        }
        // !isActive holds only when coming back from a pause, since isActive starts true. On the
        // first resume after onCreate this is skipped, and onCreate's own delayed post starts the
        // timer.
        if (diamondMode && !isActive && !gameOver && timerRunning) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive) {
                        if (gameTimer != null) {
                            gameTimer.cancel();
                        }
                        // Adds the 20 s here when the purchase animation ended while the activity
                        // was paused, so its own handler skipped the bonus.
                        if (pendingTimeBonus && !extraTimeAdded) {
                            extraTimeAdded = true;
                            extraTimeBox.setVisibility(View.INVISIBLE);
                            timeLimit += 20000;
                            timerText.setTextColor(0xff9E35B1);
                            timerBar.setProgressDrawable(getResources().getDrawable(R.drawable.shape_ring_timer));
                            timerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenScale * 0.016));
                            lowTimeWarning = false;
                        }
                        startTimer();
                        gameTimer.start();
                    }
                }
            }, 1000);
        }
        // Grants a bought extra life whose animation ended during a pause, one second after
        // resuming.
        if (extraLifePending && !extraLifeRestored) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActive) {
                        return;
                    }
                    if (diamondMode) {
                        maxLives = 2;
                        diamondIcon.setImageResource(R.drawable.diamond_extralife);
                    } else {
                        mistakes--;
                        life1Icon.setImageResource(R.drawable.star_color_exam);
                    }
                    extraLifeBox.setVisibility(View.GONE);
                    extraLifeGoneIcon.setVisibility(View.VISIBLE);
                    extraLifeRestored = true;
                }
            }, 1000);
        }
        appActive = true;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("exit_app", false);
        editor.commit();
        isActive = true;
    }

    /**
     * Lets the question fragments check whether the exam screen is in the foreground.
     */
    @Override
    public boolean isExamActive() {
        return isActive;
    }

    /**
     * Handles a right answer reported by a fragment; nothing happens when the flag is false. The
     * answer that reaches totalQuestions ends the exam, and any other moves on after 2 s.
     */
    @Override
    public void onCorrectAnswer(boolean right) {
        if (right) {
            answeredCount++;
            updateProgress();
            // The last answer ends the exam, whatever the score.
            if (answeredCount == totalQuestions) {
                // A finished diamond exam stops the clock and counts as a win, and saveStatistics
                // stores star3 = 2.
                if (diamondMode) {
                    gameOver = true;
                    if (gameTimer != null) gameTimer.cancel();
                    diamondFailedWrong = false;
                } else {
                    examFailedWrong = false;
                }
                extraTimeIcon.setEnabled(false);
                extraLifeIcon.setEnabled(false);
                saveStatistics();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            soundPool.play(wellDoneSound, 1, 1, 1, 0, 1f);
                        }
                    }
                }, 1000);
                // The popup opens after 3 s. In normal mode with, say, one earlier mistake, it
                // shows 3 - 1 = 2 stars.
                resultState = 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            if (diamondMode) {
                                showResultPopup(starCount, 3);
                            } else {
                                showResultPopup(starCount, 3 - mistakes);
                            }
                        }
                    }
                }, 3000);
            } else {
                // Stops the clock during the 2 s wait; showQuestion builds a new timer that
                // continues from elapsedTime.
                if (diamondMode) {
                    if (gameTimer != null) gameTimer.cancel();
                }
                advanceLevel();
                advanceWord();
                showQuestion(currentLevel, currentWordNumber, 2000);
            }
        }
    }

    /**
     * Handles a wrong answer; nothing happens when the flag is false. The answer counts as a
     * mistake and as answered. Failing is checked before finishing, so a mistake that reaches
     * maxLives on the last question still loses the exam.
     */
    @Override
    public void onWrongAnswer(boolean right) {
        if (right) {
            mistakes++;
            answeredCount++;
            updateLives();
            updateProgress();
            // Normal mode fails at the third mistake, and the popup then shows 3 - 3 = 0 stars.
            // Diamond mode fails at the first mistake, or at the second with a bought extra life.
            if (mistakes == maxLives) {
                extraTimeIcon.setEnabled(false);
                extraLifeIcon.setEnabled(false);
                if (diamondMode) {
                    gameOver = true;
                    if (gameTimer != null) gameTimer.cancel();
                    diamondFailedWrong = true;
                    Bundle parameters = new Bundle();
                    parameters.putString("name", "diamond_fallo");
                    analytics.logEvent("exam", parameters);
                } else {
                    examFailedWrong = true;
                    Bundle parameters = new Bundle();
                    parameters.putString("name", "exam_fallo");
                    analytics.logEvent("exam", parameters);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            soundPool.play(wrongSound, 1, 1, 1, 0, 1f);
                        }
                    }
                }, 1000);
                resultState = 1;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            if (diamondMode) {
                                showResultPopup(starCount, 0);
                            } else {
                                showResultPopup(starCount, 3 - mistakes);
                            }
                        }
                    }
                }, 3500);
            } else if (answeredCount == totalQuestions) {
                saveStatistics();
                if (diamondMode) {
                    gameOver = true;
                    if (gameTimer != null) gameTimer.cancel();
                    diamondFailedWrong = false;
                } else {
                    examFailedWrong = false;
                }
                extraTimeIcon.setEnabled(false);
                extraLifeIcon.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            soundPool.play(wellDoneSound, 1, 1, 1, 0, 1f);
                        }
                    }
                }, 1000);
                resultState = 2;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive) {
                            if (diamondMode) {
                                showResultPopup(starCount, 3);
                            } else {
                                showResultPopup(starCount, 3 - mistakes);
                            }
                        }
                    }
                }, 3000);
            } else {
                // Wrong answers wait 2.5 s before the next question, half a second longer than
                // right ones.
                if (diamondMode) {
                    if (gameTimer != null) gameTimer.cancel();
                }
                advanceLevel();
                advanceWord();
                showQuestion(currentLevel, currentWordNumber, 2500);
            }
        }
    }

    /**
     * A fragment spent 5 coins on a help; type names the help in the analytics event. The same
     * deferred-payment pattern as useExtraLife runs over 750 ms, and the counter goes 0 to 5 as 5
     * - millis/150.
     */
    @Override
    public void onCoinHelpUsed(final String type) {
        if (diamondMode) {
            Bundle parameters = new Bundle();
            parameters.putString("name", type + "_diamond");
            analytics.logEvent("monedas_ayuda", parameters);
        } else {
            Bundle parameters = new Bundle();
            parameters.putString("name", type + "_examen");
            analytics.logEvent("monedas_ayuda", parameters);
        }
        logCoinChange(5);
        helpInProgress = true;
        final CountDownTimer t = new CountDownTimer(750, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (coins - (5 - millisUntilFinished / 150) > 0) {
                    coinCountText.setText(String.valueOf(coins - (5 - millisUntilFinished / 150)));
                } else {
                    coinCountText.setText("0");
                }
            }

            @Override
            public void onFinish() {
                coins -= 5;
                if (coins < 0) coins = 0;
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("num_monedas", coins);
                editor.commit();
                helpInProgress = false;
            }
        };
        coinIcon.startAnimation(coinSendAnim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    // Once less than 10 coins would be left, both 10-coin helps are greyed out and
                    // disabled.
                    if ((coins - 5) < 10) {
                        extraTimeIcon.setEnabled(false);
                        extraTimeBox.setAlpha(0.5f);
                        extraTimeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
                        extraLifeIcon.setEnabled(false);
                        extraLifeBox.setAlpha(0.5f);
                        extraLifeCoinIcon.setImageResource(R.drawable.icon_help_coin_grey);
                    }
                    t.start();
                    playCoinSound();
                }
            }
        }, 150);
    }

    /**
     * Required by ExamListener; no action is taken here.
     */
    @Override
    public void onQuestionReady() {
    }

    /**
     * Required by ExamListener; a selected word needs no handling here.
     */
    @Override
    public void onWordSelected(boolean shuffle, int wordId) {
    }
}
