/*
 * Shows the topic grid of a language-learning game as an Android activity and routes taps to the
 * game's other screens. onCreate reads SharedPreferences, picks a topic layout from TopicCatalog
 * and loads star, diamond and trophy progress from the Statistics and Trophy tables. It then hands
 * the grid of topic names to a RecyclerView adapter that draws three cells per row. Tapping a cell
 * opens a PopupWindow (topic activities, level summary, unlock, trophy explanation) or starts an
 * exam activity and finishes this one. loadProgressStats and loadTopicStatuses fill the progress
 * lists and trophy flags that the adapter and popups read, so both must run before the adapter is
 * set. Preferences carry lock flags, scroll position, avatar data and rating counters between
 * launches.
 */
package com.weltano.learnportuguesefree.game;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import common.ScreenMetrics;
import common.StatisticsDbHelper;
import common.TopicCatalog;


public class Topics_new extends Activity implements OnClickListener{

	/**
	 * Step counter for the first-run explanation overlay in showTopicPopup. It is set to 1 when
	 * the overlay appears and raised by each tap on it. Steps 2, 3 and 4 move the highlight to
	 * another control, and any higher value closes the overlay.
	 */
	private int tutorialStep;
	
	private SharedPreferences prefs;
	/**
	 * Read from "mostrar_articulos", default true. When true, topic labels show the article string
	 * on one line and the topic name under it.
	 */
	private Boolean showArticles;
	/**
	 * Read from the "shape" preference and appended to every shape drawable name, so each
	 * background exists in one variant per suffix.
	 */
	private String shapeSuffix;
	private Typeface bodyTypeface;
	private Typeface titleTypeface;
	/**
	 * Screen width in pixels from ScreenMetrics. In designs 13 and 14 on shorter aspect ratios,
	 * onCreate scales it by 0.9 or 0.75 before passing it to the adapter as the text size base.
	 */
	double availableWidth;
	/**
	 * Width in pixels of one topic cell, set in onCreate. Three-column designs use width × 0.98 /
	 * 3, for example 352 for a 1080 px screen, and designs 13 and 14 use a fraction of width / 2.
	 */
	int cellSize;
	/**
	 * Rows of three names from TopicCatalog. A name is either a real topic, whose drawable and
	 * strings are found by name + "0", or a marker the adapter treats specially: vacio1 to vacio3,
	 * level1 to level3, bronze, silver and gold with or without "_diamond", newapplink and
	 * verbtenses.
	 */
	String[][] topicNames;
	/**
	 * Parallel to topicNames and sent as the "num" extra to every game activity. The unlock
	 * popup's search for a playable topic skips cells whose number is "0".
	 */
	String[][] topicNumbers; 
	/**
	 * Parallel to topicNames. loadTopicStatuses fills it with 0 for no stars, 1 to 3 for stars and
	 * 4 for a won diamond. Marker cells are in none of the progress lists, so they stay 0.
	 */
	int[][] topicStatus;
	/**
	 * Screen diagonal in pixels. Text sizes are fractions of it; for example 0.014 of a 2200 px
	 * diagonal gives 30.8 px header text.
	 */
	private double screenUnit;
	double screenRatio;
	/**
	 * Played on a tapped cell before its popup opens. onCreate loads it after the adapter is
	 * built, but no cell can be tapped before then.
	 */
	private Animation clickAnimation;
	private Animation starAnimation;
	private Animation diamondAnimation;
	/**
	 * Header views, looked up in onCreate. The avatar, name, star and diamond views all open the
	 * user popup.
	 */
	private LinearLayout headBackground;
	private ImageView avatarHead;
	private TextView avatarNameHead;
	ImageView starHead;
	ImageView diamondHead;
	TextView starCountView;
	TextView diamondCountView;
	TextView coinsCountView;
	private ImageView coinsHead, marketAlarmHead;
	private LinearLayout explanationMarket;
	private ImageView fingerMarket;
	/**
	 * Totals computed by loadProgressStats. totalStars is the number of star flags set across all
	 * topics, with a won diamond counted as the third star, and totalDiamonds is the number of
	 * topics with a won diamond.
	 */
	int totalStars, totalDiamonds;
	/**
	 * Three per row of the Statistics table; it is 0 when the table is empty.
	 */
	int maxStars;
	/**
	 * Number of rows in the Statistics table. It is also the maximum of the diamond bar in the
	 * user popup.
	 */
	int topicCount;
	private AdView bannerAd;
	private ImageView homeButton;
	/**
	 * Side strip of level bubbles, built only when "burbujas_level" is 2. Each bubble scrolls the
	 * grid to its row.
	 */
	private FrameLayout bubblesFrame;
	private ImageView levelBubbleOne, levelBubbleTwo, levelBubbleThree, trophiesBubble;
	/**
	 * Marker names searched for in topicNames to find the rows that the bubbles scroll to.
	 */
	private String levelOneKey, levelTwoKey, levelThreeKey, bronzeKey;
	/**
	 * Row indices of the level1, level2, level3 and bronze markers. A marker that is not found
	 * leaves its row at 0.
	 */
	private int levelOneRow, levelTwoRow, levelThreeRow, bronzeRow;
    /**
     * Which bubble is currently enlarged, 1 to 4. It starts at -1, so the first scroll event
     * always sets all four images.
     */
    private int bubbleLevel;
	/**
	 * Null until loadRewardedAd's callback delivers an ad. Set back to null after the ad is closed
	 * or fails to show while a lock remains, so a new ad is loaded.
	 */
	private RewardedAd rewardedAd;
	/**
	 * "bloqueo_tematicas" preference. Modes 1 and 3 need 10 stars for silver and 25 for gold,
	 * modes 2 and 4 need 15 and 30, and modes 3 and 4 also offer a rewarded video. Any other value
	 * sets both thresholds to 0 and unlocks everything.
	 */
	private int lockMode;
	private int silverUnlockStars, goldUnlockStars;
	private boolean rewardedUnlock;
	/**
	 * True when the Trophy table has a row for that metal with complete = 1 or complete = 2. A
	 * diamond row therefore also counts as the plain trophy.
	 */
	private boolean bronzeTrophyEarned, silverTrophyEarned, goldTrophyEarned;
	/**
	 * True only when the Trophy table has a row for that metal with complete = 2.
	 */
	private boolean bronzeDiamondEarned, silverDiamondEarned, goldDiamondEarned;
	/**
	 * Topics locked behind the silver and gold thresholds, copied from TopicCatalog in onCreate. A
	 * topic in both lists gets the silver handling, because silver is checked first.
	 */
	ArrayList<String> silverTopics, goldTopics;
	/**
	 * Filled once per onCreate by loadTopicStatuses and only ever appended to. The three star
	 * lists exclude one another from the higher level down. A diamond topic can still sit in
	 * twoStarTopics or oneStarTopics, so every reader checks diamondTopics first or last to give
	 * it priority.
	 */
	ArrayList<String> threeStarTopics = new ArrayList<String>();
	ArrayList<String> twoStarTopics = new ArrayList<String>();
	ArrayList<String> oneStarTopics = new ArrayList<String>();	
	ArrayList<String> diamondTopics = new ArrayList<String>();
	
	 /**
	  * The grid. onPause saves its first visible row to "gv_position", and onCreate and the
	  * rewarded-unlock path scroll back to that row.
	  */
	 private RecyclerView topicsRecycler;
	 private FrameLayout adContainer;
	 
	 /** Animation of number star count between 0 and max score **/
	 private static void updateUserStarCount(TextView txtShow, int maxStars, ValueAnimator animation) {
	  txtShow.setText(animation.getAnimatedValue() + "/" + maxStars);
	  
	 }
	 
	 /** Animation of number diamond count between 0 and max score **/
	 private static void updateUserDiamondCount(TextView txtShow, int topicCount, ValueAnimator animation) {
		 txtShow.setText(animation.getAnimatedValue() + "/" + topicCount);
	}
	 
	 /** Save best progress best-games **/
	 private void saveBestProgress(int totalStars, int totalDiamonds){
	  // Keeps the highest star total ever seen. It writes and logs only when the new total is
	  // higher: with 12 stored, a total of 14 writes 14 and logs "stars_14", and a total of 10
	  // does nothing. This fires one event per new record.
	  if (totalStars > prefs.getInt("num_estrellas", 0)){
	   SharedPreferences.Editor editor = prefs.edit();
	   editor.putInt("num_estrellas", totalStars);
	   editor.commit();
	   Bundle params = new Bundle();
	   params.putString("name", "stars_"+totalStars);
	   analytics.logEvent("Stars", params);
	  }
	  // The same high-water rule for diamonds under "num_diamonds".
	  if (totalDiamonds > prefs.getInt("num_diamonds", 0)){
	   SharedPreferences.Editor editor = prefs.edit();
	   editor.putInt("num_diamonds", totalDiamonds);
	   editor.commit();
	   Bundle params = new Bundle();
	   params.putString("name", "diamonds_"+totalDiamonds);
	   analytics.logEvent("Diamonds", params);
	  }
	 }
	 
	 /** Show toast **/
	 private void showToastFor (String text) {
		 // Uses the application context, so the toast does not hold a reference to this activity.
		 Context context = getApplicationContext();
		 Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		 toast.show();
	 }
	 
	/** Load progress stats from DB and display them in the header **/
	private void loadProgressStats(){
		
		// Opens the statistics database and runs seven queries. One counts all topic rows, four
		// count rows with each star flag (star3 = 2 is a won diamond), and two list trophy names
		// completed plainly or with a diamond.
		StatisticsDbHelper dbHelper = new StatisticsDbHelper(Topics_new.this, Constantes.db_name, null, 2);
		SQLiteDatabase dbLearnPortuguese = dbHelper.getWritableDatabase();		
		Cursor cursor0 = dbLearnPortuguese.rawQuery("SELECT * FROM Statistics",new String[] {});
		Cursor cursor1 = dbLearnPortuguese.rawQuery("SELECT * FROM Statistics WHERE star1=1 ",new String[] {});
		Cursor cursor2 = dbLearnPortuguese.rawQuery("SELECT * FROM Statistics WHERE star2=1 ",new String[] {});
		Cursor cursor3 = dbLearnPortuguese.rawQuery("SELECT * FROM Statistics WHERE star3=1 ",new String[] {});
		Cursor cursor4 = dbLearnPortuguese.rawQuery("SELECT * FROM Statistics WHERE star3=2 ",new String[] {});		
		Cursor cursor5 = dbLearnPortuguese.rawQuery("SELECT trophy FROM Trophy WHERE complete=1 ",new String[] {});
		Cursor cursor6 = dbLearnPortuguese.rawQuery("SELECT trophy FROM Trophy WHERE complete=2 ",new String[] {});
		totalStars = 0;
		maxStars = 0;
		totalDiamonds=0;
		topicCount = 0;
		// Three stars are possible per topic row, so 30 rows give 90. Both counts stay 0 when the
		// table is empty.
		if (cursor0.moveToFirst()){
			maxStars = cursor0.getCount()*3;
			topicCount = cursor0.getCount();
		}
		// A won diamond has star3 = 2 rather than 1, so its rows are added separately to keep the
		// third star in the total. For example, 5 rows with star1, 4 with star2, 2 with star3 = 1
		// and 1 with star3 = 2 give 12 stars and 1 diamond. The check only skips the sum when all
		// four cursors are empty, when it would be zero anyway.
		if (cursor1.moveToFirst() || cursor2.moveToFirst() || cursor3.moveToFirst() || cursor4.moveToFirst()){
			totalStars = cursor1.getCount() + cursor2.getCount() + cursor3.getCount() + cursor4.getCount();
			totalDiamonds = cursor4.getCount();
		}
		// Reset before reading, so each call reflects only what the Trophy table holds now.
		bronzeTrophyEarned = false;
		silverTrophyEarned = false;
		goldTrophyEarned = false;
		// moveToFirst already positions the cursor on the first row, so that row is read before
		// the loop moves on. Names are matched exactly, and any other name is ignored.
		if (cursor5.moveToFirst()){			
			if (cursor5.getString(0).equals("bronze")){
				bronzeTrophyEarned = true;
			} else if (cursor5.getString(0).equals("silver")){
				silverTrophyEarned = true;
			} else if (cursor5.getString(0).equals("gold")){
				goldTrophyEarned = true;
			}
			while (cursor5.moveToNext()){
				if (cursor5.getString(0).equals("bronze")){
					bronzeTrophyEarned = true;
				} else if (cursor5.getString(0).equals("silver")){
					silverTrophyEarned = true;
				} else if (cursor5.getString(0).equals("gold")){
					goldTrophyEarned = true;
				}
			}
		}
		bronzeDiamondEarned = false;
		silverDiamondEarned = false;
		goldDiamondEarned = false;
		// complete = 2 means the diamond version of the trophy was won, and that also sets the
		// plain trophy flag. The silver and gold click rules and the trophy cells then treat it as
		// earned.
		if (cursor6.moveToFirst()){			
			if (cursor6.getString(0).equals("bronze")){
				bronzeDiamondEarned = true;
				bronzeTrophyEarned = true;
			} else if (cursor6.getString(0).equals("silver")){
				silverDiamondEarned = true;
				silverTrophyEarned = true;
			} else if (cursor6.getString(0).equals("gold")){
				goldDiamondEarned = true;
				goldTrophyEarned = true;
			}
			while (cursor6.moveToNext()){
				if (cursor6.getString(0).equals("bronze")){
					bronzeDiamondEarned = true;
					bronzeTrophyEarned = true;
				} else if (cursor6.getString(0).equals("silver")){
					silverDiamondEarned = true;
					silverTrophyEarned = true;
				} else if (cursor6.getString(0).equals("gold")){
					goldDiamondEarned = true;
					goldTrophyEarned = true;
				}
			}
		}
		// Everything read from the database is held in fields by now, so the cursors and the
		// connection are closed before any view is touched.
		cursor0.close();
		cursor1.close();
		cursor2.close();
		cursor3.close();
		cursor4.close();
		cursor5.close();
		cursor6.close();
        dbLearnPortuguese.close();
        dbHelper.close();
        
        // The header counters are looked up here, so this method must run after setContentView and
        // after screenUnit and titleTypeface are set in onCreate.
        starCountView = (TextView) findViewById(R.id.tvExp);
        starCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.014)));
        starCountView.setTypeface(titleTypeface);
       
        diamondCountView = (TextView) findViewById(R.id.tvExp_diamond);
        diamondCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.014)));
        diamondCountView.setTypeface(titleTypeface);
        
        coinsCountView = (TextView) findViewById(R.id.tvExp_coins);
        coinsCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.014)));
        coinsCountView.setTypeface(titleTypeface);
        
        // Only stars and diamonds are written here; refreshCoinsDisplay in onResume fills the
        // coins label.
        starCountView.setText(String.valueOf(totalStars));
        diamondCountView.setText(String.valueOf(totalDiamonds));
        
        saveBestProgress(totalStars, totalDiamonds);
        
	}
	
	/** Google analytics minigames**/
	 private void logMinigameEvent(String contentType) {
		// Logs a "minijuegos" event whose "name" parameter is the game or exam tag passed in.
		Bundle params = new Bundle();
	 	params.putString("name", contentType);
	 	analytics.logEvent("minijuegos", params);
	 }
	 /** Google analytics topics **/
	 private void logTopicEvent(String contentType) {
		// Logs a "tematicas" event whose name is "topico_" + the tag, for example "topico_level1".
		Bundle params = new Bundle();
		params.putString("name", "topico_"+contentType);
		analytics.logEvent("tematicas", params);
	 }
	/** Adaptive banner size for the current screen width **/
	 private AdSize buildAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		float widthPixels = outMetrics.widthPixels;
		float density = outMetrics.density;		
		// The adaptive banner API takes a width in dp, so pixels are divided by density; for
		// example 1080 px at density 2.75 gives 392 dp.
		int adWidth = (int)(widthPixels/density);
		// Get Ad size
		AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
		return adSize;
	 }
	
	/**
	 * Used by every logging helper, so onCreate assigns it before anything that logs.
	 */
	private FirebaseAnalytics analytics;
	
	/** Load correct info tematicas + read DB statistics **/
	private void loadTopicStatuses(){
        
        //----BASE DE DATOS----		         
	     StatisticsDbHelper dbHelper = new StatisticsDbHelper(Topics_new.this, Constantes.db_name, null, 2);
	     // Four queries list topic names: rows with star1 = 1, star2 = 1, star3 = 1 and star3 = 2
	     // (won diamond).
	     SQLiteDatabase dbLearnPortuguese = dbHelper.getWritableDatabase();		
		 Cursor star1Cursor = dbLearnPortuguese.rawQuery("SELECT topic FROM Statistics WHERE star1=1 ",new String[] {});
		 Cursor star2Cursor = dbLearnPortuguese.rawQuery("SELECT topic FROM Statistics WHERE star2=1 ",new String[] {});
		 Cursor star3Cursor = dbLearnPortuguese.rawQuery("SELECT topic FROM Statistics WHERE star3=1 ",new String[] {});
		 Cursor diamondCursor = dbLearnPortuguese.rawQuery("SELECT topic FROM Statistics WHERE star3=2 ",new String[] {});	
		 // Diamond topics are collected first. They are never removed from the star lists below.
		 if (diamondCursor.moveToFirst()){
			diamondTopics.add(diamondCursor.getString(0));
			while (diamondCursor.moveToNext()){
				diamondTopics.add(diamondCursor.getString(0));
			}
		 }
		 if (star3Cursor.moveToFirst()){
			threeStarTopics.add(star3Cursor.getString(0));
			while (star3Cursor.moveToNext()){
				threeStarTopics.add(star3Cursor.getString(0));
			}
		 }
		 // A topic with both star2 and star3 set counts only as three-star, so it is left out of
		 // the two-star list.
		 if (star2Cursor.moveToFirst()){
			if (!threeStarTopics.contains(star2Cursor.getString(0))){
				twoStarTopics.add(star2Cursor.getString(0));
			}
			while (star2Cursor.moveToNext()){
				if (!threeStarTopics.contains(star2Cursor.getString(0))){
					twoStarTopics.add(star2Cursor.getString(0));
				}
			}
		 }
		 // A one-star topic must be in neither higher list, which leaves each topic in at most one
		 // of the three star lists.
		 if (star1Cursor.moveToFirst()) {
			if (!twoStarTopics.contains(star1Cursor.getString(0)) && !threeStarTopics.contains(star1Cursor.getString(0))){
				oneStarTopics.add(star1Cursor.getString(0));
			}
			while (star1Cursor.moveToNext()) {					
				if (!twoStarTopics.contains(star1Cursor.getString(0)) && !threeStarTopics.contains(star1Cursor.getString(0))){
					oneStarTopics.add(star1Cursor.getString(0));
				}
			}
		 }
		 star1Cursor.close();
		 star2Cursor.close();
		 star3Cursor.close();
		 diamondCursor.close();
		 dbLearnPortuguese.close();
		 dbHelper.close();
		        
		 // Every row is read as exactly three columns. The star checks give 1 to 3, and the
		 // diamond check comes last so it overrides them. For example, a topic with star1 and
		 // star2 set and star3 = 2 first gets 2 and then 4.
		 for (int j = 0; j < topicNames.length; j++) {
			for (int k = 0; k < 3; k++) {
				if (oneStarTopics.contains(topicNames[j][k])){
					topicStatus[j][k] = 1;
				} else if (twoStarTopics.contains(topicNames[j][k])){
					topicStatus[j][k] = 2;
				} else if (threeStarTopics.contains(topicNames[j][k])){
					topicStatus[j][k] = 3;
				} else {
					topicStatus[j][k] = 0;
				}
				if (diamondTopics.contains(topicNames[j][k])){
					topicStatus[j][k] = 4;
				}
			}
		}
	}
	
	/**
	 * Created only in the in-app review branch of onCreate. reviewInfo is set asynchronously and
	 * stays null if the request fails or has not finished yet.
	 */
	ReviewManager reviewManager;
	ReviewInfo reviewInfo;
	
	/** InApp Review **/
	 private void requestInAppReview() {
		// Without a ReviewInfo no review flow can be launched, so the call does nothing until the
		// request from onCreate has succeeded.
		if(reviewInfo!=null) {
			reviewManager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>(){
				@Override
				public void onComplete(Task<Void> task) {
				}
			});
		}
	}
	 
	/** Show level1, level2, level3 popup **/
	private void showLevelPopup(final String type) {	
		// Full-screen, focusable popup whose outside taps dismiss it, drawn over a translucent dim
		// backdrop.
		LayoutInflater inflaterPopup = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflaterPopup.inflate(R.layout.popup_level, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));       
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);

		logTopicEvent(type);
		
		ImageView level = (ImageView) layout.findViewById(R.id.iv_level);
		// The level icon is found by name, so each type passed here ("level1" to "level3") needs
		// an icon_<type> drawable.
		level.setImageResource( getResources().getIdentifier("@drawable/icon_" + type, "drawable", getApplicationContext().getPackageName()));
		
		//filtrar los topicos
		ArrayList<String> filteredListLevel = new ArrayList<String>();
		// Designs 13 and 14 add "body" to level 1 and "city" to level 2. Level 2 leaves out
		// anything already in level 1, and level 3 leaves out anything in levels 1 or 2, so a
		// topic listed at several levels counts only at the lowest. Any type other than level1 or
		// level2 falls to the level 3 branch.
		ArrayList<String> filteredListLevel1 = new ArrayList<String>(Arrays.asList(TopicCatalog.LEVEL1_TOPICS));
		if(prefs.getInt("topics_new_design", 0)==13||prefs.getInt("topics_new_design", 0)==14){
			filteredListLevel1.add("body");
		}
		ArrayList<String> filteredListLevel2 = new ArrayList<String>(Arrays.asList(TopicCatalog.LEVEL2_TOPICS));
		if(prefs.getInt("topics_new_design", 0)==13||prefs.getInt("topics_new_design", 0)==14){
			filteredListLevel2.add("city");
		}
        ArrayList<String> filteredListLevel3 = new ArrayList<String>(Arrays.asList(TopicCatalog.LEVEL3_TOPICS));
        if (type.equals("level1")){
        	for (int i=0; i<filteredListLevel1.size(); i++){
        		filteredListLevel.add(filteredListLevel1.get(i));
            }
        } else if (type.equals("level2")){
        	for (int i=0; i<filteredListLevel2.size(); i++){
            	if (!filteredListLevel1.contains(filteredListLevel2.get(i))){
            		filteredListLevel.add(filteredListLevel2.get(i));
            	}
            }
        } else {
        	for (int i=0; i<filteredListLevel3.size(); i++){
        		if (!filteredListLevel1.contains(filteredListLevel3.get(i)) 
        		&& !filteredListLevel2.contains(filteredListLevel3.get(i))){
        			filteredListLevel.add(filteredListLevel3.get(i));
        		}
            }
        }
		
		//************** STARS **************		
		int exp = 0;
		int expDiamond = 0;		
		// A won diamond and three stars both add 3. The diamond case is tested first because a
		// diamond topic can also sit in twoStarTopics or oneStarTopics, and testing those first
		// would count it short.
		for (int j=0; j<filteredListLevel.size(); j++){	   
			if (diamondTopics.contains(filteredListLevel.get(j))){
				 exp=exp+3;
				 expDiamond++;
			} else if  (threeStarTopics.contains(filteredListLevel.get(j))){
				 exp=exp+3;
			} else if  (twoStarTopics.contains(filteredListLevel.get(j))){
				 exp=exp+2;
			} else if  (oneStarTopics.contains(filteredListLevel.get(j))){
				 exp++;
			}	        	 
		}
		ProgressBar pBExp = (ProgressBar) layout.findViewById(R.id.pBExp_stars_popuplevel);
		pBExp.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));        
	    final TextView tvExp = (TextView) layout.findViewById(R.id.tv_stars_popuplevel);
        tvExp.setTypeface(titleTypeface);
        tvExp.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.019)));        
        // These locals hide the fields of the same names and cover only the chosen level. For
        // example, 20 topics with 35 stars give a maximum of 60 and a duration of 1750 ms. The bar
        // then runs to 350 of 600, and the ×10 scale gives the progress animation finer steps.
        int topicCount = filteredListLevel.size();
        int totalStars = exp;
        final int maxStars = topicCount*3;
        int duration = exp*50;                
        pBExp.setMax(maxStars*10);                    
        ObjectAnimator animation = ObjectAnimator.ofInt(pBExp, "progress", totalStars*10);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());	        
        animation.setStartDelay(500);	        
        animation.start();
        // The label starts at 0 and the ValueAnimator counts it up in step with the bar, after the
        // same 500 ms delay.
        tvExp.setText("0"+"/"+maxStars);               
        ValueAnimator vlAnimation = new ValueAnimator();
        vlAnimation.setObjectValues(0,totalStars);
        vlAnimation.setDuration(duration);
        vlAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        vlAnimation.setStartDelay(500);
        vlAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {	            
			@Override
	        public void onAnimationUpdate(ValueAnimator animation) {	            	
				updatePopupStarCount(tvExp, maxStars, animation);
	        }
	    });
	    vlAnimation.start();
	    //************** STARS END**************
       
       //************** DIAMONDS ************** 
        ProgressBar pBExpDiamond = (ProgressBar) layout.findViewById(R.id.pBExp_diamonds_popuplevel);
		pBExpDiamond.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
        final TextView tvExpDiamond = (TextView) layout.findViewById(R.id.tv_diamonds_popuplevel);
        tvExpDiamond.setTypeface(titleTypeface);
        tvExpDiamond.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.019)));        
        // The diamond bar uses a ×100 scale and 100 ms per diamond. For example, 4 diamonds out of
        // 20 topics animate to 400 of 2000 over 400 ms.
        final int diamondTopicCount = filteredListLevel.size();
        int diamondDuration = expDiamond*100;                
        pBExpDiamond.setMax(diamondTopicCount*100);                    
        ObjectAnimator animationDiamond = ObjectAnimator.ofInt(pBExpDiamond, "progress", expDiamond*100);
        animationDiamond.setDuration(diamondDuration);
        animationDiamond.setInterpolator(new AccelerateDecelerateInterpolator());	        
        // diamonds start animating once the stars have finished
        animationDiamond.setStartDelay(duration+500);	        
        animationDiamond.start();
        tvExpDiamond.setText("0"+"/"+diamondTopicCount);               
        ValueAnimator vlAnimationDiamonds = new ValueAnimator();
        vlAnimationDiamonds.setObjectValues(0, expDiamond);
        vlAnimationDiamonds.setDuration(diamondDuration);
        vlAnimationDiamonds.setInterpolator(new AccelerateDecelerateInterpolator());
        vlAnimationDiamonds.setStartDelay(duration+500);
        vlAnimationDiamonds.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {	            
			@Override
	        public void onAnimationUpdate(ValueAnimator animation) {	            	
				updatePopupDiamondCount(tvExpDiamond, diamondTopicCount, animation);
	        }
	    });
	    vlAnimationDiamonds.start();
	    //************** DIAMONDS END**************
	    
	    //TROFEOS
	    ImageView trophy =  (ImageView) layout.findViewById(R.id.iv_trophy_popuplevel);      
	    ImageView diamond = (ImageView) layout.findViewById(R.id.iv_diamond_popuplevel);    
	    if (type.equals("level1")){ 
	       	trophy.setImageResource(R.drawable.trophy_bronze_grey);
            diamond.setImageResource(R.drawable.trophy_bronze_diamond_grey);
            if (bronzeTrophyEarned){            	
            	trophy.setImageResource(R.drawable.trophy_bronze);
            	if (bronzeDiamondEarned){
            		diamond.setImageResource(R.drawable.trophy_bronze_diamond);
            	}
            }
	    } else if (type.equals("level2")){
	        trophy.setImageResource(R.drawable.trophy_silver_grey);
	        diamond.setImageResource(R.drawable.trophy_silver_diamond_grey);    
	        if (silverTrophyEarned){            	
            	trophy.setImageResource(R.drawable.trophy_silver);
            	if (silverDiamondEarned){
            		diamond.setImageResource(R.drawable.trophy_silver_diamond);
            	}
            }
	    } else if (type.equals("level3")){	        
	        trophy.setImageResource(R.drawable.trophy_gold_grey);
	        diamond.setImageResource(R.drawable.trophy_gold_diamond_grey);
	        if (goldTrophyEarned){            	
            	trophy.setImageResource(R.drawable.trophy_gold);
            	if (goldDiamondEarned){
            		diamond.setImageResource(R.drawable.trophy_gold_diamond);
            	}
            }
	    }
	    
	    // The two transparent outside areas and the close button all dismiss the popup.
	    ImageView popup_outside1 = (ImageView) layout.findViewById(R.id.popup_outside1);
    	popup_outside1.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
    	ImageView popup_outside2 = (ImageView) layout.findViewById(R.id.popup_outside2);
    	popup_outside2.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
	    ImageView close = (ImageView) layout.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});			

		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);			
	}		
	/**
	 * Label update for the level popup's star count, in the same form as the user popup's.
	 */
	private static void updatePopupStarCount(TextView txtShow, int maxStars, ValueAnimator animation) {
		txtShow.setText(animation.getAnimatedValue() + "/" + maxStars);		  
	}
	private static void updatePopupDiamondCount(TextView txtShow, int topicCount, ValueAnimator animation) {
		txtShow.setText(animation.getAnimatedValue() + "/" + topicCount);
	}	
	
	/**
	 * Set to true when a topic popup opens and never cleared while the activity lives. Both rate
	 * popups check it just before showing, so a rate prompt posted with a delay in onCreate does
	 * not open over a topic popup.
	 */
	private boolean popupsSuppressed = false;
	
	/** Rating **/
	private void showRatePopup() {
		
		LayoutInflater inflaterPopup = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflaterPopup.inflate(R.layout.popup_rate, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));       
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		TextView google_play = (TextView) layout.findViewById(R.id.rate_googleplay_tv);
		google_play.setTypeface(bodyTypeface);
	    google_play.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.028)));
	    
	    TextView button_rate = (TextView) layout.findViewById(R.id.button_rate);
	    button_rate.setTypeface(bodyTypeface);
	    button_rate.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.066)));
	    
	    TextView button_no = (TextView) layout.findViewById(R.id.button_no);
	    button_no.setTypeface(bodyTypeface);
	    button_no.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.035)));
	    
	    TextView button_later = (TextView) layout.findViewById(R.id.button_later);
	    button_later.setTypeface(bodyTypeface);
	    button_later.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.035)));
	    
	    // The flag is saved before the store is opened, so the prompt does not come back even if
	    // the launch fails. The intent is limited to the Play Store package. Any exception, such
	    // as the store app being absent, is caught silently and the popup still closes.
	    button_rate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs .edit();
			    editor.putBoolean("rate_googlePlay", true);
			    editor.commit();
				try {					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
				}				
				popupWindow.dismiss();					
			}
		});
	    
	    // "No" also saves the flag, so this prompt and the feedback prompt are no longer offered.
	    button_no.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs .edit();
			    editor.putBoolean("rate_googlePlay", true);
			    editor.commit();
				popupWindow.dismiss();					
			}
		});
	    
	    // "Later" only closes the popup without saving the flag, so the prompt can be offered
	    // again on a later visit.
	    button_later.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();					
			}
		});		
	    
	    ImageView close = (ImageView) layout.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});		 
		// All listeners are wired before this check, so skipping the popup leaves nothing half set
		// up.
		if(!popupsSuppressed){
			popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);			
		}		
	}		
	
	/**Rating option 2**/
	private void showRateFeedbackPopup() {		
		LayoutInflater inflaterPopup = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflaterPopup.inflate(R.layout.popup_rate_new, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));       
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);
		
		TextView google_play = (TextView) layout.findViewById(R.id.rate_googleplay_tv);
		google_play.setTypeface(titleTypeface);
	    google_play.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.023)));
	    final ImageView emojiHappy = (ImageView) layout.findViewById(R.id.emoji_happy);
	    
	    TextView text_after_stars = (TextView) layout.findViewById(R.id.text_after_stars);
	    text_after_stars.setTypeface(titleTypeface);
        text_after_stars.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.023)));
	    
	    final TextView button_no = (TextView) layout.findViewById(R.id.button_no);
	    button_no.setTypeface(titleTypeface);
	    button_no.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.023)));	    
	    
	    final TextView rate = (TextView) layout.findViewById(R.id.rate);
	    rate.setTypeface(titleTypeface);
	    rate.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.023)));	    	    	    
	    
	    final TextView send_feedback = (TextView) layout.findViewById(R.id.send_feedback);
	    send_feedback.setTypeface(titleTypeface);
	    send_feedback.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.023)));
	    
	    final EditText edittext = (EditText) layout.findViewById(R.id.edittext);
	    edittext.setTypeface(titleTypeface);
	    edittext.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.016)));	    
	    // The feedback field and the emoji row start hidden. The chosen star count decides which
	    // of them appears.
	    edittext.setVisibility(View.INVISIBLE);
	    
	    final LinearLayout llemoji_text = (LinearLayout) layout.findViewById(R.id.llemoji_text);
	    llemoji_text.setVisibility(View.INVISIBLE);
	    
	    LinearLayout view_layoutparams = (LinearLayout) layout.findViewById(R.id.view_layoutparams);	    
	    // The view that holds the star row is forced to a square whose side is the screen width.
	    int side = (int) ScreenMetrics.getScreenWidth(this);
	  	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);    	
	    view_layoutparams.setLayoutParams(params);
	    
	    final ImageView star1 = (ImageView) layout.findViewById(R.id.star1);
	    final ImageView star2 = (ImageView) layout.findViewById(R.id.star2);
	    final ImageView star3 = (ImageView) layout.findViewById(R.id.star3);
	    final ImageView star4 = (ImageView) layout.findViewById(R.id.star4);
	    final ImageView star5 = (ImageView) layout.findViewById(R.id.star5);
	    
	    // One to three stars show the feedback field with Send and No and hide the emoji and Rate;
	    // the lower ratings all get the same layout.
	    star1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				star1.setImageResource(R.drawable.star_verde); 
                star2.setImageResource(R.drawable.star_vacio);
                star3.setImageResource(R.drawable.star_vacio);
                star4.setImageResource(R.drawable.star_vacio);
                star5.setImageResource(R.drawable.star_vacio);
                edittext.setVisibility(View.VISIBLE);
                send_feedback.setVisibility(View.VISIBLE);
                button_no.setVisibility(View.VISIBLE);
                llemoji_text.setVisibility(View.INVISIBLE);
                rate.setVisibility(View.INVISIBLE);
			}
		});
	    
	    star2.setOnClickListener(new View.OnClickListener(){
          public void onClick(View v) {
        	  star1.setImageResource(R.drawable.star_verde); 
              star2.setImageResource(R.drawable.star_verde);
              star3.setImageResource(R.drawable.star_vacio);
              star4.setImageResource(R.drawable.star_vacio);
              star5.setImageResource(R.drawable.star_vacio); 
              edittext.setVisibility(View.VISIBLE);
              send_feedback.setVisibility(View.VISIBLE);
              button_no.setVisibility(View.VISIBLE);
              llemoji_text.setVisibility(View.INVISIBLE);
              rate.setVisibility(View.INVISIBLE);
          }
      	}); 
        
        star3.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
          	  	star1.setImageResource(R.drawable.star_verde); 
            	star2.setImageResource(R.drawable.star_verde);
                star3.setImageResource(R.drawable.star_verde);
                star4.setImageResource(R.drawable.star_vacio);
                star5.setImageResource(R.drawable.star_vacio);              
                edittext.setVisibility(View.VISIBLE);
                send_feedback.setVisibility(View.VISIBLE);
                button_no.setVisibility(View.VISIBLE);
                llemoji_text.setVisibility(View.INVISIBLE);
                rate.setVisibility(View.INVISIBLE);
            }
        });  
      
        // Four or five stars hide the feedback controls and show the emoji with Rate. button_no is
        // hidden and then shown again, so No stays visible.
        star4.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
          	  	star1.setImageResource(R.drawable.star_verde); 
            	star2.setImageResource(R.drawable.star_verde);
                star3.setImageResource(R.drawable.star_verde);
                star4.setImageResource(R.drawable.star_verde);
                star5.setImageResource(R.drawable.star_vacio); 
                edittext.setVisibility(View.INVISIBLE);
                send_feedback.setVisibility(View.INVISIBLE);
                button_no.setVisibility(View.INVISIBLE);
                llemoji_text.setVisibility(View.VISIBLE);
                emojiHappy.setImageResource(R.drawable.emoji_happy);
                rate.setVisibility(View.VISIBLE);
                button_no.setVisibility(View.VISIBLE);
            }
        });  
      
        star5.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
          	  	star1.setImageResource(R.drawable.star_verde); 
            	star2.setImageResource(R.drawable.star_verde);
                star3.setImageResource(R.drawable.star_verde);
                star4.setImageResource(R.drawable.star_verde);
                star5.setImageResource(R.drawable.star_verde);               
                edittext.setVisibility(View.INVISIBLE);
                send_feedback.setVisibility(View.INVISIBLE);
                button_no.setVisibility(View.INVISIBLE);
                llemoji_text.setVisibility(View.VISIBLE);                
                // Five stars differ from four only in the emoji drawable.
                emojiHappy.setImageResource(R.drawable.emoji_happy2);
                rate.setVisibility(View.VISIBLE);
                button_no.setVisibility(View.VISIBLE);
            }
        });        
        
        button_no.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs .edit();
			    editor.putBoolean("rate_googlePlay", true);
			    editor.commit();
				popupWindow.dismiss();					
			}
		});
	    
        // The same store launch as the plain rate popup, except that a failed launch shows a toast
        // instead of failing silently.
        rate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs .edit();
			    editor.putBoolean("rate_googlePlay", true);
			    editor.commit();				
				try {					
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
					showToastFor("Please install GooglePlay");	
				}				
				popupWindow.dismiss();					
			}
		});
        
        // Sending saves the flag, shows a toast and disables every control so the rating cannot be
        // changed. The popup then closes 1.5 s later.
        send_feedback.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs .edit();
			    editor.putBoolean("rate_googlePlay", true);
			    editor.commit();
			    showToastFor("Message sent!");
			    button_no.setAlpha(0.6f);
				button_no.setEnabled(false);
				edittext.setAlpha(0.8f);
				edittext.setEnabled(false);	
				send_feedback.setAlpha(0.6f);
				send_feedback.setEnabled(false);
				star1.setEnabled(false);
				star2.setEnabled(false);
				star3.setEnabled(false);
				star4.setEnabled(false);
				star5.setEnabled(false);
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			            // The delayed close runs only while the activity is resumed and the popup
			            // is still showing, so a paused or already closed screen is left alone.
			            if (isResumed){
			            	if(popupWindow!=null){
			            		 if(popupWindow.isShowing()){
			            			 popupWindow.dismiss();
			            		 }
			            	}			            			       		
			           }
			        }
			    }, 1500);
			}
		});
		
	    ImageView close = (ImageView) layout.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		if(!popupsSuppressed){
			popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);		
		}
		
	}
	
	/**
	 * Adapter with one item per row of topicNames, each item holding three cells. getItemCount
	 * uses the array passed in, while bindTopic reads the activity's topicNames and topicStatus.
	 * onCreate and the rewarded path both pass topicNames, so the sizes agree.
	 */
	public class TopicsAdapter extends RecyclerView.Adapter<TopicsAdapter.TopicRowHolder>{ 
		private String[][] topics;
		private Double textSizeBase;
		private int cellSize;
		private Typeface fontText;
		
		/**
		 * Sizes reused for every bind. squareParam is a topic cell, rectParam a narrow spacer for
		 * vacio2, vaciodParam a trophy cell, lineParam the thin vacio3 row, levelParam a level
		 * header and newAppParam the double-width app link.
		 */
		private LinearLayout.LayoutParams squareParam;
		private LinearLayout.LayoutParams lineParam;
		private LinearLayout.LayoutParams rectParam;
		private LinearLayout.LayoutParams vaciodParam;
		private LinearLayout.LayoutParams levelParam;
		private LinearLayout.LayoutParams newAppParam;
		  
		/**
		 * textSizeBase is the screen width in pixels (availableWidth); bindTopic takes fractions
		 * of it for the text. Cell sizes derive from size: with 378, a topic cell is
		 * 378 × 491 px (× 1.3) in designs 13 and 14 and 378 × 529 px (× 1.4) otherwise.
		 */
		public TopicsAdapter(String[][] topics, int size, Double textSizeBase, Typeface typeface) {
			this.topics = topics;
			this.textSizeBase = textSizeBase;
			this.cellSize = size;
			this.fontText = typeface;
			squareParam = new LinearLayout.LayoutParams(cellSize, (int)(cellSize*1.3));
			rectParam = new LinearLayout.LayoutParams((int)(cellSize*0.3), (int)(cellSize*1.3));
			vaciodParam = new LinearLayout.LayoutParams((int)(cellSize*1.3), (int)(cellSize*1.3));
			lineParam = new LinearLayout.LayoutParams(cellSize, (int)(cellSize*0.15));		
	        levelParam = new LinearLayout.LayoutParams((int)(cellSize*1.3), (int)(cellSize*0.4));
	        newAppParam = new LinearLayout.LayoutParams(cellSize*2, cellSize);
	        // Designs 13 and 14 use a thinner spacer, smaller trophy cells and narrower level
	        // headers. With 378 these are 56 × 491, 453 × 453 and 415 × 151.
	        if(prefs.getInt("topics_new_design", 0)==13||prefs.getInt("topics_new_design", 0)==14){
	        	 rectParam = new LinearLayout.LayoutParams((int)(cellSize*0.15), (int)(cellSize*1.3));
				 vaciodParam = new LinearLayout.LayoutParams((int)(cellSize*1.2), (int)(cellSize*1.2));
			     levelParam = new LinearLayout.LayoutParams((int)(cellSize*1.1), (int)(cellSize*0.4));			     
			} else {
				squareParam = new LinearLayout.LayoutParams(cellSize, (int)(cellSize*1.4));
			}
		}
		
		/**
		 * Holds the views of one cell. Each is found by its id name through getIdentifier, so the
		 * row layout must contain every one of these ids in each of its three frames.
		 */
		public class TopicCell {
			FrameLayout frame;
			LinearLayout background_shape;
			ImageView image;
			TextView tv;
			ImageView star, diamond;
			LinearLayout background_locked;
			ImageView lock_silver_gold;
			ImageView espacio_trofeo_1, espacio_trofeo_2;
			ImageView espacio_level_1, espacio_level_2;
			ImageView checktrophy;

			TopicCell(FrameLayout frameLayout) {
				frame = frameLayout;
				background_shape = (LinearLayout) frameLayout
						.findViewById(getResources()
								.getIdentifier("ll_background_shape", "id",
										getPackageName()));
				image = (ImageView) frameLayout.findViewById(getResources()
						.getIdentifier("iv", "id", getPackageName()));
				tv  = (TextView)     frameLayout.findViewById(getResources()
						.getIdentifier("tv", "id", getPackageName()));
				star = (ImageView) frameLayout
						.findViewById(getResources().getIdentifier(
								"iv_topic_star", "id", getPackageName()));
				diamond = (ImageView) frameLayout.findViewById(getResources()
						.getIdentifier("iv_topic_diamond", "id",
								getPackageName()));
				background_locked = (LinearLayout) frameLayout
						.findViewById(getResources()
								.getIdentifier("tematica_bloqueada", "id",
										getPackageName()));
				lock_silver_gold = (ImageView) frameLayout
						.findViewById(getResources().getIdentifier(
								"lock_silver_gold", "id", getPackageName()));

				espacio_trofeo_1 = (ImageView) frameLayout
						.findViewById(getResources().getIdentifier(
								"espacio_trofeo_1", "id", getPackageName()));

				espacio_trofeo_2 = (ImageView) frameLayout
						.findViewById(getResources().getIdentifier(
								"espacio_trofeo_2", "id", getPackageName()));

				espacio_level_1 = (ImageView) frameLayout
						.findViewById(getResources().getIdentifier(
								"espacio_level_1", "id", getPackageName()));

				espacio_level_2 = (ImageView) frameLayout
						.findViewById(getResources().getIdentifier(
								"espacio_level_2", "id", getPackageName()));

				checktrophy = (ImageView) frameLayout
						.findViewById(getResources().getIdentifier(
								"iv_checktrophy", "id", getPackageName()));
			}	
		}

		/**
		 * Holder for one row, wrapping the three frames llnieto1 to llnieto3 of mygrid_topics_new
		 * as cells for columns 0 to 2.
		 */
		public class TopicRowHolder extends RecyclerView.ViewHolder {
			LinearLayout llhijo;
			TopicCell cell1;
			TopicCell cell2;
			TopicCell cell3;

			public TopicRowHolder(View itemView) {
				super(itemView);
				llhijo = (LinearLayout) itemView.findViewById(R.id.llhijo);
				FrameLayout frame1 = (FrameLayout) itemView.findViewById(R.id.llnieto1);
				cell1 = new TopicCell(frame1);
				FrameLayout frame2 = (FrameLayout) itemView.findViewById(R.id.llnieto2);
				cell2 = new TopicCell(frame2);
				FrameLayout frame3 = (FrameLayout) itemView.findViewById(R.id.llnieto3);
				cell3 = new TopicCell(frame3);
			}
		} 

		/**
		 * Binds one cell from its row and column. It sets the click handler first, then resets
		 * every optional view, then picks a background by progress, and finally lets the name's
		 * branch override layout, image and background.
		 */
		private void bindTopic(final TopicCell cell, final int row,
				final int column) {
			// The name and number are captured once for the click handler, so a later rebind of
			// the holder does not change what an earlier listener opens.
			final String[] cellContent = new String[] {
					topicNames[row][column],
					topicNumbers[row][column] };

			cell.frame.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Names containing "vacio" ignore taps. Level markers open the level summary,
					// and trophy names start Exam_trophy with "type" and "diamond" extras and
					// finish this screen. Silver needs bronze and gold needs bronze and silver,
					// otherwise the explanation popup opens. Diamond trophies launch directly,
					// because their cells are hidden until the plain trophy is earned.
					if (!cellContent[0].contains("vacio")) {
						if (cellContent[0].contains("level")) {
							cell.frame.startAnimation(clickAnimation);
							showLevelPopup(cellContent[0]);
						} else if (cellContent[0].equals("newapplink")) {
							cell.frame.startAnimation(clickAnimation);
							showNewAppPopup();
						} else if (cellContent[0].equals("verbtenses")) {
							// no action
						} else if (cellContent[0].equals("bronze")) {
							Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
							intent.putExtra("type", "bronze");
							intent.putExtra("diamond", false);
							logTopicEvent("bronze");
							startActivity(intent);
							finish();
						} else if (cellContent[0].equals("bronze_diamond")) {
							Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
							intent.putExtra("type", "bronze");
							intent.putExtra("diamond", true);
							logTopicEvent("bronze_diamond");
							startActivity(intent);
							finish();
						} else if (cellContent[0].equals("silver")) {
							if (bronzeTrophyEarned) {
								Intent intent = new Intent(Topics_new.this,
										Exam_trophy.class);
								intent.putExtra("type", "silver");
								intent.putExtra("diamond", false);
								logTopicEvent("silver");
								startActivity(intent);
								finish();
							} else {
								logTopicEvent("silver_blocked");
								showExplanationPopup(cellContent[0]);
							}
						} else if (cellContent[0].equals("silver_diamond")) {
							Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
							intent.putExtra("type", "silver");
							intent.putExtra("diamond", true);
							logTopicEvent("silver_diamond");
							startActivity(intent);
							finish();
						} else if (cellContent[0].equals("gold")) {
							if (bronzeTrophyEarned && silverTrophyEarned) {
								Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
								intent.putExtra("type", "gold");
								intent.putExtra("diamond", false);
								logTopicEvent("gold");
								startActivity(intent);
								finish();
							} else {
								logTopicEvent("gold_blocked");
								showExplanationPopup(cellContent[0]);
							}
						} else if (cellContent[0].equals("gold_diamond")) {
							Intent intent = new Intent(Topics_new.this, Exam_trophy.class);
							intent.putExtra("type", "gold");
							intent.putExtra("diamond", true);
							logTopicEvent("gold_diamond");
							startActivity(intent);
							finish();
						} else {
							cell.frame.startAnimation(clickAnimation);
							// The lock flags default to true, so a listed topic opens the unlock
							// popup until onCreate or a rewarded ad writes false.
							if (silverTopics.contains(cellContent[0])) {
								if (!prefs.getBoolean("topics_lock_silver",	true)) {
									showTopicPopup(cellContent[0], cellContent[1]);
								} else {
									showUnlockPopup("silver");
								}
							} else if (goldTopics.contains(cellContent[0])) {
								if (!prefs.getBoolean("topics_lock_gold",true)) {
									showTopicPopup(cellContent[0], cellContent[1]);
								} else {
									showUnlockPopup("gold");
								}
							} else {
								showTopicPopup(cellContent[0], cellContent[1]);
							}
						}
					}
				}
			});

			// Each bind starts from the square size and full visibility, because recycled frames
			// may still carry a spacer, trophy or level size from another row.
			cell.frame.setLayoutParams(squareParam);

			String name = topicNames[row][column];

			cell.frame.setVisibility(ImageView.VISIBLE);
			cell.tv.setVisibility(TextView.VISIBLE);
			cell.star.setVisibility(ImageView.INVISIBLE);
			cell.diamond.setVisibility(ImageView.INVISIBLE);
			// Lock overlays, trophy spacers and check badges are hidden again on every bind. Only
			// the branch for this name turns them back on.
			cell.background_locked.setVisibility(LinearLayout.GONE);
			cell.espacio_trofeo_1.setVisibility(ImageView.GONE);
			cell.espacio_trofeo_2.setVisibility(ImageView.GONE);
			cell.espacio_level_1.setVisibility(ImageView.GONE);
			cell.espacio_level_2.setVisibility(ImageView.GONE);
			cell.checktrophy.setVisibility(ImageView.INVISIBLE);

			// Backgrounds follow progress: 4 uses the diamond shape, 3 the yellow one, and
			// anything lower the grey one. The trophy and level branches below replace this
			// background.
			if (topicStatus[row][column] == 4) {
				cell.background_shape
						.setBackgroundResource(getResources()
								.getIdentifier(
										"@drawable/shape_square_diamond_topics"
												+ shapeSuffix,
										"drawable",
										getApplicationContext()
												.getPackageName()));
			} else if (topicStatus[row][column] == 3) {

				cell.background_shape
						.setBackgroundResource(getResources()
								.getIdentifier(
										"@drawable/shape_square_yellow_topics" + shapeSuffix,
										"drawable", getApplicationContext().getPackageName()));
			} else {
				cell.background_shape.setBackgroundResource(getResources()
						.getIdentifier("@drawable/shape_square_grey" + shapeSuffix, "drawable", getApplicationContext().getPackageName()));
			}

			// vacio1 collapses the cell entirely. vacio2 and vacio3 stay invisible but keep a
			// spacer or thin-line size, which shifts the row's layout.
			if (name.equals("vacio1")) {
				cell.frame.setVisibility(FrameLayout.GONE);
			} else if (name.equals("vacio2")) {
				cell.frame.setLayoutParams(rectParam);
				cell.frame.setVisibility(FrameLayout.INVISIBLE);
			} else if (name.equals("vacio3")) {
				cell.frame.setLayoutParams(lineParam);
				cell.frame.setVisibility(FrameLayout.INVISIBLE);
			} else if (name.equals("verbtenses")) {
				cell.image.setImageResource(getResources().getIdentifier(
						"@drawable/verbtenses" + 0, "drawable",
						getApplicationContext().getPackageName()));
				cell.tv.setText(getResources().getIdentifier(
						"@string/" + name + 0, "string",
						getApplicationContext().getPackageName()));
				cell.tv.setTypeface(fontText);
				cell.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						(float) (textSizeBase * 0.035));
			} else if (name.equals("newapplink")) {
				cell.image
						.setImageResource(getResources().getIdentifier(
								"@drawable/newapplink_ic_launcher", "drawable",
								getApplicationContext().getPackageName()));
				cell.tv.setVisibility(TextView.GONE);
				cell.frame.setLayoutParams(newAppParam);
			} else if (name.equals("bronze")) {
				if (bronzeTrophyEarned) {
					cell.checktrophy.setVisibility(ImageView.VISIBLE);
					cell.checktrophy.setImageResource(R.drawable.trophy_bronze_check);
					cell.image.setImageResource(getResources().getIdentifier(
							"@drawable/" + "trophy_bronze", "drawable",
							getApplicationContext().getPackageName()));
					cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
							+ "shape_square_bronze_topics" + shapeSuffix + "_circle", "drawable", getApplicationContext().getPackageName()));
				} else {
					cell.image.setImageResource(getResources()
							.getIdentifier("@drawable/" + "trophy_bronze",
									"drawable",getApplicationContext().getPackageName()));
					cell.background_shape.setBackgroundResource(getResources()
							.getIdentifier("@drawable/"
									+ "shape_square_grey_circle" + shapeSuffix,
									"drawable", getApplicationContext().getPackageName()));
				}
				cell.tv.setVisibility(TextView.GONE);
				cell.frame.setLayoutParams(vaciodParam);
				cell.espacio_trofeo_1.setVisibility(ImageView.VISIBLE);
				cell.espacio_trofeo_2.setVisibility(ImageView.VISIBLE);
			} else if (name.equals("bronze_diamond")) {
				// The diamond trophy cell stays hidden until the plain bronze trophy is earned. It
				// then turns coloured with a check once the diamond is won.
				if (bronzeTrophyEarned) {
					if (bronzeDiamondEarned) {
						cell.checktrophy.setVisibility(ImageView.VISIBLE);
						cell.checktrophy.setImageResource(R.drawable.trophy_bronze_check);
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_bronze_diamond",	"drawable",
								getApplicationContext().getPackageName()));
						cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
								+ "shape_square_bronze_topics" + shapeSuffix + "_circle",
								"drawable", getApplicationContext().getPackageName()));
					} else if (bronzeTrophyEarned) {					
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_bronze_diamond",	"drawable",
								getApplicationContext().getPackageName()));
						cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
								+ "shape_square_grey_circle" + shapeSuffix, "drawable", getApplicationContext().getPackageName()));
					}
					cell.tv.setVisibility(TextView.GONE);
					cell.frame.setLayoutParams(vaciodParam);
					cell.espacio_trofeo_1.setVisibility(ImageView.VISIBLE);
					cell.espacio_trofeo_2.setVisibility(ImageView.VISIBLE);
				} else {
					cell.frame.setVisibility(FrameLayout.GONE);
				}
			} else if (name.equals("silver")) {
				if (silverTrophyEarned) {
					cell.checktrophy.setVisibility(ImageView.VISIBLE);
					cell.checktrophy.setImageResource(R.drawable.trophy_silver_check);
					cell.image.setImageResource(getResources().getIdentifier(
							"@drawable/" + "trophy_silver", "drawable",
							getApplicationContext().getPackageName()));
					cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
									+ "shape_square_silver_topics" + shapeSuffix + "_circle", "drawable", getApplicationContext().getPackageName()));
				} else {
					// An unearned silver trophy shows its lock image until bronze is earned,
					// matching the click rule that needs bronze.
					if (bronzeTrophyEarned) {
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_silver",	"drawable",
								getApplicationContext().getPackageName()));
					} else {
						cell.image.setImageResource(getResources()
								.getIdentifier("@drawable/"	+ "trophy_silver_lock",
										"drawable", getApplicationContext().getPackageName()));
					}
					cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
							+ "shape_square_grey_circle" + shapeSuffix,	"drawable", getApplicationContext().getPackageName()));
				}
				cell.tv.setVisibility(TextView.GONE);
				cell.frame.setLayoutParams(vaciodParam);
				cell.espacio_trofeo_1.setVisibility(ImageView.VISIBLE);
				cell.espacio_trofeo_2.setVisibility(ImageView.VISIBLE);
			} else if (name.equals("silver_diamond")) {
				if (silverTrophyEarned) {
					if (silverDiamondEarned) {
						cell.checktrophy.setVisibility(ImageView.VISIBLE);
						cell.checktrophy.setImageResource(R.drawable.trophy_silver_check);
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_silver_diamond", "drawable",
								getApplicationContext().getPackageName()));
						cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/" 
								+ "shape_square_silver_topics" + shapeSuffix + "_circle", "drawable", getApplicationContext().getPackageName()));
					} else if (silverTrophyEarned) {
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_silver_diamond", "drawable",
								getApplicationContext().getPackageName()));
						cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/" 
								+ "shape_square_grey_circle" + shapeSuffix, "drawable", getApplicationContext().getPackageName()));
					}
					cell.tv.setVisibility(TextView.GONE);
					cell.frame.setLayoutParams(vaciodParam);
					cell.espacio_trofeo_1.setVisibility(ImageView.VISIBLE);
					cell.espacio_trofeo_2.setVisibility(ImageView.VISIBLE);
				} else {
					cell.frame.setVisibility(FrameLayout.GONE);
				}
			} else if (name.equals("gold")) {
				if (goldTrophyEarned) {
					cell.checktrophy.setVisibility(ImageView.VISIBLE);
					cell.checktrophy.setImageResource(R.drawable.trophy_gold_check);
					cell.image.setImageResource(getResources().getIdentifier(
							"@drawable/" + "trophy_gold", "drawable",
							getApplicationContext().getPackageName()));
					cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
									+ "shape_square_gold_topics" + shapeSuffix + "_circle",
									"drawable", getApplicationContext().getPackageName()));
				} else {
					// The gold image unlocks once silver is earned, but tapping gold also needs
					// bronze.
					if (silverTrophyEarned) {
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_gold", "drawable",
								getApplicationContext().getPackageName()));
					} else {
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_gold_lock", "drawable",
								getApplicationContext().getPackageName()));
					}
					cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
							+ "shape_square_grey_circle" + shapeSuffix, "drawable", getApplicationContext().getPackageName()));
				}
				cell.tv.setVisibility(TextView.GONE);
				cell.frame.setLayoutParams(vaciodParam);
				cell.espacio_trofeo_1.setVisibility(ImageView.VISIBLE);
				cell.espacio_trofeo_2.setVisibility(ImageView.VISIBLE);
			} else if (name.equals("gold_diamond")) {
				if (goldTrophyEarned) {
					if (goldDiamondEarned) {
						cell.checktrophy.setVisibility(ImageView.VISIBLE);
						cell.checktrophy.setImageResource(R.drawable.trophy_gold_check);
						cell.image.setImageResource(getResources()
								.getIdentifier(
										"@drawable/" + "trophy_gold_diamond",
										"drawable",
										getApplicationContext()
												.getPackageName()));
						cell.background_shape
								.setBackgroundResource(getResources()
										.getIdentifier(
												"@drawable/"
														+ "shape_square_gold_topics"
														+ shapeSuffix
														+ "_circle",
												"drawable",
												getApplicationContext()
														.getPackageName()));
					} else if (goldTrophyEarned) {
						cell.image.setImageResource(getResources().getIdentifier(
								"@drawable/" + "trophy_gold_diamond", "drawable",
								getApplicationContext().getPackageName()));
						cell.background_shape
								.setBackgroundResource(getResources()
										.getIdentifier(
												"@drawable/"
														+ "shape_square_grey_circle"
														+ shapeSuffix,
												"drawable",
												getApplicationContext()
														.getPackageName()));
					}
					cell.tv.setVisibility(TextView.GONE);
					cell.frame.setLayoutParams(vaciodParam);
					cell.espacio_trofeo_1
							.setVisibility(ImageView.VISIBLE);
					cell.espacio_trofeo_2
							.setVisibility(ImageView.VISIBLE);
				} else {
					cell.frame.setVisibility(FrameLayout.GONE);
				}
			} else if (name.contains("level")) {
				if (name.equals("level1")) {
					cell.image.setImageResource(getResources().getIdentifier(
							"@drawable/" + "icon_level1", "drawable",
							getApplicationContext().getPackageName()));
					cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
							+ "shape_square_bronze_topics" + shapeSuffix, "drawable", getApplicationContext().getPackageName())); 
				} else if (name.equals("level2")) {
					cell.image.setImageResource(getResources().getIdentifier(
							"@drawable/" + "icon_level2", "drawable",
							getApplicationContext().getPackageName()));
					cell.background_shape
							.setBackgroundResource(getResources()
									.getIdentifier(
											"@drawable/"
													+ "shape_square_silver_topics"
													+ shapeSuffix, "drawable",
											getApplicationContext().getPackageName()));
				} else if (name.equals("level3")) {
					cell.image.setImageResource(getResources().getIdentifier(
							"@drawable/" + "icon_level3", "drawable",
							getApplicationContext().getPackageName()));
					cell.background_shape.setBackgroundResource(getResources().getIdentifier("@drawable/"
							+ "shape_square_gold_topics" + shapeSuffix, "drawable", getApplicationContext().getPackageName()));
				}
				cell.tv.setVisibility(TextView.GONE);
				cell.frame.setLayoutParams(levelParam);
				cell.espacio_level_1.setVisibility(ImageView.VISIBLE);
				cell.espacio_level_2.setVisibility(ImageView.VISIBLE);
			} else {
				// Regular topics look up their drawable and string resources by name + "0", and
				// the article by name + "0_art". Every topic name needs those resources.
				// MUESTRA SÓLO EL ICONO DE BLOQUEADO
				
				if (prefs.getBoolean("topics_lock_silver", true)
						&& silverTopics.contains(name)) {
					cell.background_locked.setVisibility(LinearLayout.VISIBLE);
					cell.background_locked.setBackgroundResource(getResources()
							.getIdentifier(
									"@drawable/"
											+ "shape_square_grey_blocked"
											+ shapeSuffix, "drawable",
									getApplicationContext().getPackageName()));
					if (lockMode == 1 || lockMode == 3) {
						cell.lock_silver_gold
								.setImageResource(R.drawable.unlock_lock10);
					} else {
						cell.lock_silver_gold
								.setImageResource(R.drawable.unlock_lock15);
					}
				}
				if (prefs.getBoolean("topics_lock_gold", true)
						&& goldTopics.contains(name)) {
					cell.background_locked.setVisibility(LinearLayout.VISIBLE);
					cell.background_locked.setBackgroundResource(getResources()
							.getIdentifier(
									"@drawable/"
											+ "shape_square_grey_blocked"
											+ shapeSuffix, "drawable",
									getApplicationContext().getPackageName()));
					if (lockMode == 1 || lockMode == 3) {
						cell.lock_silver_gold
								.setImageResource(R.drawable.unlock_lock25);
					} else {
						cell.lock_silver_gold
								.setImageResource(R.drawable.unlock_lock30);
					}
				}
				
				// MUESTRA IMAGEN DEL TOPICO
				
				cell.image
						.setImageResource(getResources().getIdentifier(
								"@drawable/" + name + 0, "drawable",
								getApplicationContext().getPackageName()));
				// Each topic shows a star badge named topic_<status>star, so drawables for status
				// 0 to 4 must exist.
				cell.star.setVisibility(ImageView.VISIBLE);
				cell.star.setImageResource(getResources()
						.getIdentifier(
								"@drawable/topic_"
										+ topicStatus[row][column]
										+ "star", "drawable", getApplicationContext().getPackageName()));

				// MUESTRA DIAMANTE EN TOPICOS
				
				if (topicStatus[row][column] == 3) {
					cell.diamond.setVisibility(ImageView.VISIBLE);
					cell.diamond
							.setImageResource(R.drawable.topic_diamond_grey);
				} else if (topicStatus[row][column] == 4) {
					cell.diamond.setVisibility(ImageView.VISIBLE);
					cell.diamond.setImageResource(R.drawable.topic_diamond);
				}

				// TEXTO DE TEMÁTICA (TÍTULO Y ARTÍCULO)
				if (showArticles) {
					String s = getString(getResources().getIdentifier("@string/" + name + 0, "string", getApplicationContext().getPackageName()));
					SpannableString ss1 = new SpannableString(getString(getResources().getIdentifier("@string/" + name + 0 + "_art", "string", getApplicationContext().getPackageName())));
					int len=ss1.length();
					ss1.setSpan(new ForegroundColorSpan(Color.parseColor("#6A6A6A")), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					cell.tv.setText(ss1);
					cell.tv.append("\n");
					cell.tv.append(s);
				} else {
					cell.tv.setText(getResources().getIdentifier("@string/" + name + 0, "string", getApplicationContext().getPackageName()));
				}
				cell.tv.setTypeface(fontText);
				// textSizeBase is the availableWidth passed to the constructor. A 1080 px width
				// gives about 41 px text (× 0.038) in designs 13 and 14 and 37.8 px (× 0.035)
				// otherwise. In those designs availableWidth may already have been scaled down in
				// onCreate.
				if(prefs.getInt("topics_new_design", 0)==13||prefs.getInt("topics_new_design", 0)==14){
					cell.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSizeBase * Constantes.textsize_grid));
				} else {
					cell.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (textSizeBase * 0.035));
				}
				
			}
		}
		
		@Override
		public TopicRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because the RecyclerView attaches the item itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mygrid_topics_new, parent, false);
			TopicRowHolder holder = new TopicRowHolder(view);
			return holder;
		}
		
		@Override
		public void onBindViewHolder(TopicRowHolder holder, int position) {
			bindTopic(holder.cell1, position, 0);
			bindTopic(holder.cell2, position, 1);
			bindTopic(holder.cell3, position, 2);
		}

		@Override
		public int getItemCount() {
			return topics.length;
		}
	}
	
	/** Popup for tapping on a topic **/
	private void showTopicPopup(final String type, String num) {
		// Set before anything else, so a rate popup posted with a delay will not open over this
		// one.
		popupsSuppressed = true;
		logTopicEvent(type);
		
		final Intent minigames_intent = new Intent(this, Minigames.class);
        final Intent minigame2_intent = new Intent(this, Minigame_2.class);
		final Intent exam_intent= new Intent(this, Exam.class);
		final Intent learn_intent;
		// Four topic names have their own learning screens; every other topic uses the general
		// Learn activity.
		if (type.equals("letter_")){
			learn_intent = new Intent(this, Learn_Abc.class);
		} else if (type.equals("numero")) {
			learn_intent = new Intent(this, Learn_Numbers.class);
		} else if (type.equals("daysweek")) {
			learn_intent = new Intent(this, Learn_Daysweek.class);
		} else if (type.equals("month")) {
			learn_intent = new Intent(this, Learn_Months.class);
		} else {
			learn_intent = new Intent(this, Learn.class);
		}
		// Every launcher carries the topic and number. The exam starts in normal mode, and the
		// star cascade below may switch it to diamond mode.
		learn_intent.putExtra("type", type);
		learn_intent.putExtra("num", num);
		minigames_intent.putExtra("type", type);
		minigame2_intent.putExtra("type", type);
		exam_intent.putExtra("type", type);
		minigames_intent.putExtra("num", num);
		minigame2_intent.putExtra("num", num);
		exam_intent.putExtra("num", num);			
		exam_intent.putExtra("diamond", false);
		
		LayoutInflater inflater = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupWindowView = inflater.inflate(R.layout.popup_select_new2, null);
		final PopupWindow popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));
		popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);       
        popupWindow.setAnimationStyle(R.style.Animation_Popup);
						
		final StatisticsDbHelper dbHelper = new StatisticsDbHelper(this, Constantes.db_name, null, 2);
	    final SQLiteDatabase dbLearnPortuguese = dbHelper.getWritableDatabase();
		// Each query reads one column of the topic's Statistics row, with the topic name bound as
		// a parameter.
		final Cursor cursorStar1 = dbLearnPortuguese.rawQuery("SELECT star1 FROM Statistics WHERE topic=? ", new String[]{type});
		final Cursor cursorStar2 = dbLearnPortuguese.rawQuery("SELECT star2 FROM Statistics WHERE topic=? ", new String[]{type});
		final Cursor cursorStar3 = dbLearnPortuguese.rawQuery("SELECT star3 FROM Statistics WHERE topic=? ", new String[]{type});			
		ImageView iv_topic = (ImageView) popupWindowView.findViewById(R.id.iv_topic_select);
	    iv_topic.setImageResource(getResources().getIdentifier("@drawable/" + type + 0, "drawable", getApplicationContext().getPackageName()));
	    final ImageView iv_topic_star = (ImageView) popupWindowView.findViewById(R.id.iv_topic_stars_popup);
	    ImageView iv_topic_diamond = (ImageView) popupWindowView.findViewById(R.id.iv_topic_diamond_popup);
	    final FrameLayout frame = (FrameLayout) popupWindowView.findViewById(R.id.frame_shape_square_topic); 
	    frame.setBackgroundResource(R.drawable.shape_square_grey_2);
	    final ImageView learn = (ImageView) popupWindowView.findViewById(R.id.learn);			
	    final ImageView listening = (ImageView) popupWindowView.findViewById(R.id.listening);
	    final ImageView reading = (ImageView) popupWindowView.findViewById(R.id.reading);
	    final ImageView memory = (ImageView) popupWindowView.findViewById(R.id.memory);
	    final ImageView writing = (ImageView) popupWindowView.findViewById(R.id.writing);			
	    final ImageView exam_lineal = (ImageView) popupWindowView.findViewById(R.id.exam_lineal);
	    final ImageView stars = (ImageView) popupWindowView.findViewById(R.id.stars);	    
	    
	    // Check marks come from per-topic preference keys made of the topic name plus a suffix;
	    // for topic "food" the listening key is "foodlistening_check". Vocabulary has two keys,
	    // and either one set to 1 marks it.
	    if(prefs.getInt(type+"vocabulary_check_coins_topics", 0)==1||
	    prefs.getInt(type+"vocabulary_check", 0)==1){
	    	learn.setImageResource(R.drawable.popup_minigames_new2_vocabulary_check);
	    }
	    if(prefs.getInt(type+"listening_check", 0)==1){
	    	listening.setImageResource(R.drawable.popup_minigames_new2_listening_check);
	    }
	    if(prefs.getInt(type+"reading_check", 0)==1){
	    	reading.setImageResource(R.drawable.popup_minigames_new2_reading_check);
	    }
	    if(prefs.getInt(type+"memory_check", 0)==1){
	    	memory.setImageResource(R.drawable.popup_minigames_new2_memory_check);
	    }
	    if(prefs.getInt(type+"writing_check", 0)==1){
	    	writing.setImageResource(R.drawable.popup_minigames_new2_writing_check);
	    }
	    
	    final LinearLayout linear_explanation = (LinearLayout) popupWindowView.findViewById(R.id.linear_explanation);
	    final View linear_explanation_click = popupWindowView.findViewById(R.id.linear_explanation_click);
	    final ImageView fingerLearn = (ImageView) popupWindowView.findViewById(R.id.iv_finger_learn);
	    final ImageView fingerMinigames = (ImageView) popupWindowView.findViewById(R.id.iv_finger_minigames);
	    final ImageView fingerCoin = (ImageView) popupWindowView.findViewById(R.id.iv_finger_coin);
	    final ImageView fingerTest = (ImageView) popupWindowView.findViewById(R.id.iv_finger_test);
	    final LinearLayout fingerStarDiamond = (LinearLayout) popupWindowView.findViewById(R.id.iv_finger_star_diamond);
	    final ImageView fingerStar1 = (ImageView) popupWindowView.findViewById(R.id.iv_finger_star1);
	    final ImageView fingerStar2 = (ImageView) popupWindowView.findViewById(R.id.iv_finger_star2);
	    final ImageView fingerStar3 = (ImageView) popupWindowView.findViewById(R.id.iv_finger_star3);   
	    
	    final Animation fingerAnimation =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_finger);
	    
	    final TextView tv_tutorial = (TextView) popupWindowView.findViewById(R.id.tv_tutorial);
	    
	    // tutorial is shown only the first time a topic popup is opened
	    if (!prefs.contains("gv_position") && !prefs.getBoolean("explicacion_mostrada", false)){
	    	tv_tutorial.setTypeface(titleTypeface);
	    	tv_tutorial.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenUnit * 0.028));
	    	// The overlay shows the first step: the flag is saved at once, so it is never shown
	    	// again, and every button except Learn is dimmed.
	    	linear_explanation.setVisibility(ImageView.VISIBLE);		   		
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putBoolean("explicacion_mostrada", true);
	    	editor.commit();
	    	fingerLearn.setVisibility(ImageView.INVISIBLE);
	    	fingerLearn.setImageResource(R.drawable.icon_finger_explanation1);   			
	    	listening.setAlpha(0.3f);
	    	reading.setAlpha(0.3f);
	    	memory.setAlpha(0.3f);
	    	writing.setAlpha(0.3f);
	    	exam_lineal.setAlpha(0.3f);
	    	// The finger animation starts after 500 ms, and only if the screen is still resumed
	    	// and this popup is still open.
	    	final Handler handler = new Handler();
	    	handler.postDelayed(new Runnable() {
	    	    @Override
	    	    public void run() {
	    	    	if (isResumed){
	    	    		if(popupWindow!=null){
	    	    			if(popupWindow.isShowing()){
	    	    				fingerLearn.startAnimation(fingerAnimation);	    	    			
	    	    			}
	    	    		}	
	    	    	}
	    	    }
	    	}, 500);
	    	tutorialStep = 1;
	    } else {
	    	linear_explanation.setVisibility(ImageView.GONE);
	    	// When the overlay is skipped the flag is still saved, so it cannot appear on a later
	    	// first-visit check.
	    	if (prefs.getBoolean("explicacion_mostrada", false) == false){
	    		SharedPreferences.Editor editor = prefs.edit();
	    		editor.putBoolean("explicacion_mostrada", true);
	    		editor.commit();
	    	}
	    }
	    
	    linear_explanation_click.setOnClickListener(new OnClickListener() {	    	
    		public void onClick(View v) {
    			// Each tap advances one step. Step 2 highlights the mini-games, step 3 the exam
    			// with its star hint, step 4 turns the hint into the diamond, and any later tap
    			// restores all buttons and hides the overlay.
    			tutorialStep ++;
    	    	if (tutorialStep == 2){
    	    		fingerLearn.clearAnimation();    
    	    		fingerLearn.setVisibility(ImageView.INVISIBLE);
    	    		learn.setAlpha(0.3f);					
	    			fingerMinigames.setVisibility(ImageView.INVISIBLE);
	    			fingerMinigames.setImageResource(R.drawable.icon_finger_explanation2);
	   				listening.setAlpha(1f);
	   				reading.setAlpha(1f);
	   				memory.setAlpha(1f);
	   				writing.setAlpha(1f);
	   				fingerMinigames.startAnimation(fingerAnimation);  
	   				fingerCoin.setImageResource(R.drawable.coin);  
    	    	} else if (tutorialStep == 3){
    	    		fingerMinigames.clearAnimation();
    	    		fingerMinigames.setVisibility(ImageView.INVISIBLE);
    	    		fingerCoin. setVisibility(ImageView.INVISIBLE);
    	    		learn.setAlpha(0.3f);
    	    		listening.setAlpha(0.3f);
	    			reading.setAlpha(0.3f);
	    			memory.setAlpha(0.3f);
	    			writing.setAlpha(0.3f);	   				
	    			fingerStarDiamond.setVisibility(LinearLayout.VISIBLE);
	    			exam_lineal.setAlpha(1f);
	    			fingerTest.setVisibility(ImageView.INVISIBLE);
	    			fingerTest.setImageResource(R.drawable.icon_finger_explanation3);
	    			fingerTest.startAnimation(fingerAnimation);
    	    	} else if (tutorialStep == 4){
    	    		fingerStar1.setVisibility(ImageView.INVISIBLE);
	   				fingerStar2.setImageResource(R.drawable.diamond);
					fingerStar3.setVisibility(ImageView.INVISIBLE);
					exam_lineal.setImageResource(R.drawable.popup_minigames_new2_diamond);
					fingerTest.setImageResource(R.drawable.icon_finger_explanation4);
					fingerTest.setRotation(90);
    	    	} else {
    	    		fingerTest.clearAnimation();    	    		
    	    		linear_explanation.setVisibility(LinearLayout.GONE);   				
	   				learn.setAlpha(1f);					
	   				listening.setAlpha(1f);
	   				reading.setAlpha(1f);
	   				memory.setAlpha(1f);
	   				writing.setAlpha(1f);
	   				exam_lineal.setImageResource(R.drawable.popup_minigames_new2_exam);
    	    	}
    		}			
    	});
	    
		// Positions the single-row cursors; the star1 cursor is moved only when the star3 and
		// star2 cursors were positioned.
		if (cursorStar3.moveToFirst() && cursorStar2.moveToFirst()){
			cursorStar1.moveToFirst();			
		}
		final String examEvent;
		// star3 = 2 means the diamond is won; star3 = 1 means three stars with the diamond exam
		// open. Both launch the exam in diamond mode. examEvent only labels the analytics event.
		if (cursorStar3.getInt(0)==2){
			exam_intent.putExtra("diamond", true);
			iv_topic_star.setImageResource(R.drawable.topic_4star);
			iv_topic_diamond.setImageResource(R.drawable.topic_diamond);
			exam_lineal.setImageResource(R.drawable.popup_minigames_new2_diamond_check);
			stars.setVisibility(ImageView.VISIBLE);
			examEvent = "exam_diamond_2";				
		} else if (cursorStar3.getInt(0)==1){
			exam_intent.putExtra("diamond", true);
			iv_topic_star.setImageResource(R.drawable.topic_3star);
			iv_topic_diamond.setImageResource(R.drawable.topic_diamond_grey);
			exam_lineal.setImageResource(R.drawable.popup_minigames_new2_diamond);
			stars.setVisibility(ImageView.VISIBLE);
			examEvent = "exam_diamond";
		} else if (cursorStar2.getInt(0)==1){
			iv_topic_star.setImageResource(R.drawable.topic_2star);
			exam_lineal.setImageResource(R.drawable.popup_minigames_new2_exam);
			examEvent = "exam_2star";
		} else if (cursorStar1.getInt(0)==1){
			iv_topic_star.setImageResource(R.drawable.topic_1star);
			exam_lineal.setImageResource(R.drawable.popup_minigames_new2_exam);
			examEvent = "exam_1star";
		} else {
			iv_topic_star.setImageResource(R.drawable.topic_0star);
			exam_lineal.setImageResource(R.drawable.popup_minigames_new2_exam);
			examEvent = "exam";
		}		
		// The result has been read into views and intents, so the cursors and database are closed
		// before the popup is shown.
		cursorStar1.close();
		cursorStar2.close();
		cursorStar3.close();
		dbLearnPortuguese.close();
		dbHelper.close();
	    
	      
	    TextView tv = (TextView) popupWindowView.findViewById(R.id.tv_topic_select);	    
	    tv.setTypeface(titleTypeface);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.023)));        
        // The title shows the article above the name, like the grid cell but without the grey
        // span.
        if (showArticles) {
        	String s = getString(getResources().getIdentifier("@string/" + type + 0, "string", getApplicationContext().getPackageName()));        	
        	SpannableString ss1 = new SpannableString(getString(getResources().getIdentifier("@string/" + type + 0 + "_art", "string", getApplicationContext().getPackageName())));
        	tv.setText(ss1);
        	tv.append("\n"+s);
        } else {
        	tv.setText(getResources().getIdentifier("@string/" + type + 0, "string", getApplicationContext().getPackageName()));	       
        }                
	     
	    // A second exam intent that is always in normal mode. It is reached through the "stars"
	    // button, which is shown only for three-star and diamond topics, so those players can
	    // still replay the normal exam.
	    final Intent exam_intent_stars= new Intent(this, Exam.class);
	    exam_intent_stars.putExtra("type", type);
		exam_intent_stars.putExtra("num", num);
		exam_intent_stars.putExtra("diamond", false);
		
		stars.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				// Each launcher starts its activity, then after 1000 ms closes the popup if it is
				// still open and finishes this screen, which stays behind the new activity until
				// then.
				startActivity(exam_intent_stars);
				logMinigameEvent("exam_3star");
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if(popupWindow!=null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
			            Topics_new.this.finish();
			        }
			    }, 1000);				
			}		
		});
	    
	    learn.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View v) {
				logMinigameEvent("learn");
				startActivity(learn_intent);	
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if(popupWindow!=null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
			            Topics_new.this.finish();
			        }
			    }, 1000);				
			}		
		});
	    
	    listening.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Listening, memory and writing share one intent and differ only in the "minigame"
				// extra, "1", "4" or "5". Each tap overwrites it before starting.
				minigames_intent.putExtra("minigame", "1");				
				startActivity(minigames_intent);
				logMinigameEvent("minijuego1");
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if(popupWindow!=null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
			            Topics_new.this.finish();
			        }
			    }, 1000);				
			}		
		});
	    
	    reading.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				logMinigameEvent("minijuego2");
				startActivity(minigame2_intent);
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if(popupWindow!=null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
			            Topics_new.this.finish();
			        }
			    }, 1000);				
			}		
		});
	      
	    memory.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				minigames_intent.putExtra("minigame", "4");
				logMinigameEvent("minijuego4");
				startActivity(minigames_intent);
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if(popupWindow!=null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
			            Topics_new.this.finish();
			        }
			    }, 1000);				
			}		
		});	    
	    
	    writing.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				minigames_intent.putExtra("minigame", "5");
				logMinigameEvent("minijuego5");
				startActivity(minigames_intent);
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if(popupWindow!=null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
			            Topics_new.this.finish();
			        }
			    }, 1000);				
			}		
		});
	    
	    exam_lineal.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				// examEvent was fixed when the popup was built, so the logged label matches the
				// mode the exam intent was given.
				logMinigameEvent(examEvent);
				startActivity(exam_intent);
				final Handler handler = new Handler();
			    handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	if(popupWindow!=null && popupWindow.isShowing()){
							popupWindow.dismiss();
						}
			            Topics_new.this.finish();
			        }
			    }, 1000);				
			}		
		});
		
		ImageView close = (ImageView) popupWindowView.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
    	    		    	
		popupWindow.showAtLocation(popupWindowView, Gravity.CENTER, 0, 0 );		    
	}
	
	/**Show user profile**/
	private void showUserPopup() {		
		LayoutInflater inflaterPopup = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflaterPopup.inflate(R.layout.popup_user, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));       
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);

		logTopicEvent("popup_user_show");
		
		final LinearLayout ll_popup_user_info = (LinearLayout) layout.findViewById(R.id.ll_popup_user_info);
		final LinearLayout ll_popup_user_edit = (LinearLayout) layout.findViewById(R.id.ll_popup_user_edit);
		// Until "primer_accesso_popup_user" is set, the popup opens on the edit panel; after that
		// it opens on the info panel.
		if (prefs.getInt("primer_accesso_popup_user", 0)==0){
			ll_popup_user_edit.setVisibility(LinearLayout.VISIBLE);
			ll_popup_user_info.setVisibility(LinearLayout.GONE);
		} else {
			ll_popup_user_edit.setVisibility(LinearLayout.GONE);
			ll_popup_user_info.setVisibility(LinearLayout.VISIBLE);
		}		
		
		final ImageView avatar_edit = (ImageView) layout.findViewById(R.id.iv_avatar_popupuser_edit);
		avatar_edit.setImageResource(getResources().getIdentifier("@drawable/" + "icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));
		
		// The fifteen avatar choices are found by id names icon_avatar_1 to icon_avatar_15. Each
		// carries its number as a tag, and a tap previews it and copies the tag to the edit
		// avatar, where OK reads it.
		for (int i=0; i<15; i++){
			final ImageView avatar_option = (ImageView) layout.findViewById(getResources().getIdentifier("icon_avatar_" + (i+1), "id", getApplicationContext().getPackageName()));
			avatar_option.setTag((i+1));
			avatar_option.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					avatar_edit.setImageResource(getResources().getIdentifier("@drawable/" + "icon_avatar_" + avatar_option.getTag(), "drawable", getApplicationContext().getPackageName()));
					avatar_edit.setTag(avatar_option.getTag());
				}
			});
		}
		
		final EditText et_name = (EditText) layout.findViewById(R.id.et_name_popupuser);
		et_name.setTypeface(titleTypeface);
	    et_name.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.016)));
		if (prefs.getInt("primer_accesso_popup_user", 0)==0){
			et_name.setHint("USER           ");
		} else {			
			et_name.setText(prefs.getString("nombre_avatar", "USER"));
		}
		TextView max15 = (TextView) layout.findViewById(R.id.tv_max15);
		max15.setTypeface(titleTypeface);
	    max15.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.014)));
		
		final ImageView ok = (ImageView) layout.findViewById(R.id.iv_popupuser_ok);
		final ImageView avatar = (ImageView) layout.findViewById(R.id.iv_avatar_popupuser);
		final TextView name = (TextView) layout.findViewById(R.id.tv_name_popupuser);
		ok.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// An empty name keeps the saved one. The avatar is saved only if a choice was
				// tapped, which is when the tag is not null.
				if (!et_name.getText().toString().isEmpty()){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("nombre_avatar", et_name.getText().toString());
					editor.commit();
					logTopicEvent("popup_user_ok_name");
				}
				if (avatar_edit.getTag()!=null){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("imagen_avatar_numero", (int) avatar_edit.getTag());
					editor.commit();
					logTopicEvent("popup_user_ok_avatar");
				}
				// Sends the done editor action to the name field before the saved values are
				// shown.
				et_name.onEditorAction(EditorInfo.IME_ACTION_DONE);
				// The popup and the screen header are both refreshed from the saved preferences,
				// so they match whatever was stored.
				avatar.setImageResource(getResources().getIdentifier("@drawable/" + "icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));
				name.setText(prefs.getString("nombre_avatar", "USER"));
				avatarHead.setImageResource(getResources().getIdentifier("@drawable/" + "icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));
				avatarNameHead.setText(prefs.getString("nombre_avatar", "USER"));				
				// The first save marks the popup as visited and closes it; later saves return to
				// the info panel.
				if (prefs.getInt("primer_accesso_popup_user", 0)==0){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("primer_accesso_popup_user", 1);
					editor.commit();
					popupWindow.dismiss();
				} else {					
					ll_popup_user_edit.setVisibility(LinearLayout.GONE);
			    	ll_popup_user_info.setVisibility(LinearLayout.VISIBLE);
				}
			}
		});
		
		avatar.setImageResource(getResources().getIdentifier("@drawable/" + "icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", getApplicationContext().getPackageName()));
		name.setTypeface(titleTypeface);
	    name.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.016)));
		name.setText(prefs.getString("nombre_avatar", "USER"));
		
		ImageView iv_edit_name = (ImageView) layout.findViewById(R.id.iv_edit_name);
		iv_edit_name.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ll_popup_user_edit.setVisibility(LinearLayout.VISIBLE);
		    	ll_popup_user_info.setVisibility(LinearLayout.GONE);		
			}
		});
		
		avatar.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ll_popup_user_edit.setVisibility(LinearLayout.VISIBLE);
		    	ll_popup_user_info.setVisibility(LinearLayout.GONE);		
			}
		});
		
		name.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				ll_popup_user_edit.setVisibility(LinearLayout.VISIBLE);
		    	ll_popup_user_info.setVisibility(LinearLayout.GONE);		
			}
		});
		
		ProgressBar pBExp = (ProgressBar) layout.findViewById(R.id.pBExp_popupuser);
		pBExp.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbuser));
        // The overall bar runs from 0 to 100 percent.
        pBExp.setMax(100);
        
        final TextView tvExp = (TextView) layout.findViewById(R.id.tv_percent_popupuser);
        tvExp.setTypeface(titleTypeface);
        tvExp.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.019)));
          
        ProgressBar pBExpStars = (ProgressBar) layout.findViewById(R.id.pBExp_stars_popupuser);
		pBExpStars.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbyellow));
        
		final TextView tvExpStars = (TextView) layout.findViewById(R.id.tv_stars_popupuser);
        tvExpStars.setTypeface(titleTypeface);
        tvExpStars.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.019)));
        
        // The star bar and label run up to maxStars (three per topic). Each earned star adds
        // 25 ms.
        int duration = totalStars*25;
                
        pBExpStars.setMax(maxStars*10);                    
        ObjectAnimator animation = ObjectAnimator.ofInt(pBExpStars, "progress", totalStars*10);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());	        
        animation.setStartDelay(500);	        
        animation.start();
        tvExpStars.setText("0"+"/"+maxStars);               
        ValueAnimator vlAnimation = new ValueAnimator();
        vlAnimation.setObjectValues(0,totalStars);
        vlAnimation.setDuration(duration);
        vlAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        vlAnimation.setStartDelay(500);
        vlAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {	            
			@Override
	        public void onAnimationUpdate(ValueAnimator animation) {	            	
				updateUserStarCount(tvExpStars, maxStars, animation);
	        }
	    });
	    vlAnimation.start();
	  
	    ProgressBar pBExpDiamonds = (ProgressBar) layout.findViewById(R.id.pBExp_diamonds_popupuser);
		pBExpDiamonds.setProgressDrawable(getResources().getDrawable(R.drawable.shape_pbdiamond));
        
		final TextView tvExpDiamonds = (TextView) layout.findViewById(R.id.tv_diamonds_popupuser);
        tvExpDiamonds.setTypeface(titleTypeface);
        tvExpDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.019)));
        
        // The user popup's diamond maximum is every topic, at 75 ms per diamond.
        final int maxDiamonds = topicCount;
        int diamondDuration = totalDiamonds*75;
                
        pBExpDiamonds.setMax(maxDiamonds*100);                    
        ObjectAnimator animationDiamonds = ObjectAnimator.ofInt(pBExpDiamonds, "progress", totalDiamonds*100);
        animationDiamonds.setDuration(diamondDuration);
        animationDiamonds.setInterpolator(new AccelerateDecelerateInterpolator());	        
        // diamonds start animating once the stars have finished
        animationDiamonds.setStartDelay(duration+500);	        
        animationDiamonds.start();
        tvExpDiamonds.setText("0"+"/"+maxDiamonds);               
        ValueAnimator vlAnimationDiamonds = new ValueAnimator();
        vlAnimationDiamonds.setObjectValues(0,totalDiamonds);
        vlAnimationDiamonds.setDuration(diamondDuration);
        vlAnimationDiamonds.setInterpolator(new AccelerateDecelerateInterpolator());
        vlAnimationDiamonds.setStartDelay(duration+500);
        vlAnimationDiamonds.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {	            
			@Override
	        public void onAnimationUpdate(ValueAnimator animation) {	            	
				updateUserDiamondCount(tvExpDiamonds, maxDiamonds, animation);
	        }
	    });
	    vlAnimationDiamonds.start();
	    
	    ImageView new_trophy_level1 =  (ImageView) layout.findViewById(R.id.iv_trophy_popupuserlevel1);       
	    ImageView new_diamond_level1 = (ImageView) layout.findViewById(R.id.iv_diamond_popupuserlevel1);    
        ImageView new_trophy_level2 =  (ImageView) layout.findViewById(R.id.iv_trophy_popupuserlevel2);       
	    ImageView new_diamond_level2 = (ImageView) layout.findViewById(R.id.iv_diamond_popupuserlevel2);   
        ImageView new_trophy_level3 =  (ImageView) layout.findViewById(R.id.iv_trophy_popupuserlevel3);       
	    ImageView new_diamond_level3 = (ImageView) layout.findViewById(R.id.iv_diamond_popupuserlevel3);
	    // Trophy bonuses add up to at most 20: bronze 2 plus 3 for its diamond, silver 3 plus 4,
	    // gold 4 plus 4.
	    int levels = 0;
	    if (bronzeTrophyEarned){
	    	new_trophy_level1.setImageResource(R.drawable.trophy_bronze);
	    	levels=levels+2;
	    	if (bronzeDiamondEarned){
	    		new_diamond_level1.setImageResource(R.drawable.trophy_bronze_diamond);
	    		levels=levels+3;
	    	}
	    }
	    if (silverTrophyEarned){
	    	new_trophy_level2.setImageResource(R.drawable.trophy_silver);
	    	levels=levels+3;
	    	if (silverDiamondEarned){
	    		new_diamond_level2.setImageResource(R.drawable.trophy_silver_diamond);
	    		levels=levels+4;
	    	}
	    }
	    if (goldTrophyEarned){
	    	new_trophy_level3.setImageResource(R.drawable.trophy_gold);
	    	levels=levels+4;
	    	if (goldDiamondEarned){
	    		new_diamond_level3.setImageResource(R.drawable.trophy_gold_diamond);
	    		levels=levels+4;
	    	}
	    }
	    // overall percentage: trophies plus 40% for diamonds and 40% for stars
	    int level = (int) (levels+40.0f/topicCount*totalDiamonds+40.0f/maxStars*totalStars);
        pBExp.setProgress(level);
        tvExp.setText(level+"%");        
     
        final TextView coinsText = (TextView) layout.findViewById(R.id.tv_coins_popupuser);
        coinsText.setTypeface(titleTypeface);
        coinsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.019)));
        // The coin count is read straight from "num_monedas" each time the popup opens.
        coinsText.setText(String.valueOf(prefs.getInt("num_monedas", 0)));
        ImageView coinsImage = (ImageView) layout.findViewById(R.id.iv_coins_popupuser);
		
		ImageView popup_outside1 = (ImageView) layout.findViewById(R.id.popup_outside1);
    	popup_outside1.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
    	ImageView popup_outside2 = (ImageView) layout.findViewById(R.id.popup_outside2);
    	popup_outside2.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
	    ImageView close = (ImageView) layout.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});		
		
		
		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);			
	}
	
	/** App link inside app **/
	private void showNewAppPopup() {
		LayoutInflater inflaterPopup = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflaterPopup.inflate(R.layout.popup_newapp_link, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));       
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);
		
		logTopicEvent("new_app_link");
		
		// Tapping logs the click, closes the popup and opens an intent limited to the Play Store
		// package. Any exception from the launch is caught silently.
		ImageView linkApp = (ImageView) layout.findViewById(R.id.link_app_king);
		linkApp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					logTopicEvent("new_app_link_CLICK");
					popupWindow.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="));
					intent.setPackage("com.android.vending");
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		
		ImageView popup_outside1 = (ImageView) layout.findViewById(R.id.popup_outside1);
    	popup_outside1.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
    	ImageView popup_outside2 = (ImageView) layout.findViewById(R.id.popup_outside2);
    	popup_outside2.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
	    ImageView close = (ImageView) layout.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});	    
		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
	}
	
	/** Popup to unlock silver or gold topics **/
	private void showUnlockPopup(final String type) {
		LayoutInflater inflaterPopup = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflaterPopup.inflate(R.layout.popup_unlock, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));       
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);		
		ImageView silverOrGold = (ImageView) layout.findViewById(R.id.unlock_silver_gold_topics);
		// The picture and the star target follow the type: "silver" uses the silver threshold, and
		// any other type the gold one.
		if (type.equals("silver")){			
			silverOrGold.setImageResource(R.drawable.unlock_silver_topics);
		} else {
			silverOrGold.setImageResource(R.drawable.unlock_gold_topics);
		}
		
		TextView num_stars = (TextView) layout.findViewById(R.id.num_stars_popup_unlock);
		num_stars.setTypeface(bodyTypeface);
		num_stars.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.028)));
		if (type.equals("silver")){
			// Shows progress toward the threshold, for example "7/10" with 7 stars in lock mode 1.
			num_stars.setText(this.totalStars+"/"+silverUnlockStars);
		} else {
			num_stars.setText(this.totalStars+"/"+goldUnlockStars);
		}
		
		ImageView videoDivision = (ImageView) layout.findViewById(R.id.division_rewarded_playtopics);
		ImageView video = (ImageView) layout.findViewById(R.id.click_open_video_rewarded);
		// The video offer exists only in lock modes 3 and 4, and stays hidden when no ad has
		// loaded yet. The listener is attached either way and checks for an ad again on tap.
		if (rewardedUnlock){
			if (rewardedAd==null){
				video.setVisibility(ImageView.GONE);
				videoDivision.setVisibility(ImageView.GONE);
			}
			video.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle params = new Bundle();
			    	params.putString("name", "click_rewarded");
			    	analytics.logEvent("Rewarded", params);
					if (rewardedAd != null){
						rewardedAd.show(Topics_new.this, new OnUserEarnedRewardListener() {
							@Override
							public void onUserEarnedReward(final RewardItem rewardItem) {
								// The reward clears the lock flag for this metal only. A new
								// adapter is then set so every cell is rebound without the lock
								// overlay, and the grid scrolls back to the saved row.
								if (type.equals("silver")){
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("topics_lock_silver", false);
									editor.commit();
									Bundle params = new Bundle();
									params.putString("name", "rewarded_completado_silver");
									analytics.logEvent("Rewarded", params);
								} else {
									SharedPreferences.Editor editor = prefs.edit();
									editor.putBoolean("topics_lock_gold", false);
									editor.commit();
									Bundle params = new Bundle();
									params.putString("name", "rewarded_completado_gold");
									analytics.logEvent("Rewarded", params);
								}
								topicsRecycler.setAdapter(new TopicsAdapter(topicNames, 
										cellSize, availableWidth, titleTypeface));
								LinearLayoutManager llm = (LinearLayoutManager) topicsRecycler.getLayoutManager();
						        if (llm != null) {
						        	topicsRecycler.getLayoutManager().scrollToPosition(prefs.getInt("gv_position", llm.findFirstVisibleItemPosition()));					        
						        }
						        popupWindow.dismiss();
							}
						});
						// The content callback is set right after show on the same tap. When the
						// ad closes or fails, a shown ad is not reused, so a new one is loaded if
						// either lock is still on.
						rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
							@Override
							public void onAdDismissedFullScreenContent() {
								Bundle params = new Bundle();
								params.putString("name", "rewarded_cerrado");
								analytics.logEvent("Rewarded", params);
								if (prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true)){
									rewardedAd = null;
									loadRewardedAd();
								}
							    popupWindow.dismiss();
							}
							@Override
                            public void onAdShowedFullScreenContent() {
                            }

							@Override
							public void onAdFailedToShowFullScreenContent(AdError adError) {
								Bundle params = new Bundle();
						    	params.putString("name", "rewarded_fail");
						    	analytics.logEvent("Rewarded", params);
						    	if (prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true)){
						    		rewardedAd = null;
									loadRewardedAd();
						    	}
								popupWindow.dismiss();
							}
						});
					}					
				}
			});
		} else {
			video.setVisibility(ImageView.GONE);
			videoDivision.setVisibility(ImageView.GONE);
		}
		
		// Opens the topic popup for the first topic found before closing this popup. If every
		// topic already has three stars or more, the popup only closes.
		ImageView playTopics = (ImageView) layout.findViewById(R.id.play_topics_get_stars);
		playTopics.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
		    	params.putString("name", "click_topics_get_stars");
		    	analytics.logEvent("Rewarded", params);
		    	// open the first playable topic that is not yet complete
		    	rows:
				for (int i=0; i<topicNames.length; i++){
					for (int j=0; j<3; j++){
						// Rows are scanned top to bottom and columns left to right. Status below 3
						// means the topic still has stars to win, and a number of "0" marks cells
						// that are not playable.
						if (topicStatus[i][j]<3 && !topicNumbers[i][j].equals("0")){
							showTopicPopup(topicNames[i][j], topicNumbers[i][j]);
							break rows;
						}
					}
				}
				popupWindow.dismiss();
			}
		});
		ImageView close = (ImageView) layout.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle params = new Bundle();
		    	params.putString("name", "click_close");
		    	analytics.logEvent("Rewarded", params);
				popupWindow.dismiss();
			}
		});
		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);		
	}
	
	/** Silver and Gold explanation popup **/
	private void showExplanationPopup(String type) {
		LayoutInflater inflaterPopup = (LayoutInflater) this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflaterPopup.inflate(R.layout.popup_explanation, null);
		final PopupWindow popupWindow = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x5f000000));       
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.Animation_Popup);
		
		// A single explanation image is shown for both silver and gold, and tapping it closes the
		// popup.
		ImageView levelUpExplanation = (ImageView) layout.findViewById(R.id.explanation);		
		levelUpExplanation.setImageResource(R.drawable.explanation_trophy);
		levelUpExplanation.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		ImageView popup_outside1 = (ImageView) layout.findViewById(R.id.popup_outside1);
    	popup_outside1.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
    	ImageView popup_outside2 = (ImageView) layout.findViewById(R.id.popup_outside2);
    	popup_outside2.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {		
    			popupWindow.dismiss();	   
    		}
    	});
	    ImageView close = (ImageView) layout.findViewById(R.id.close);		
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});	
		popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
	}
	
	/* Coins ---------------------------------------------------------*/
	
	private void refreshCoinsDisplay() {
		// Shows the coin icon and count again, since tapping the coin icon hides them before
		// opening the market.
		coinsHead.setVisibility(ImageView.VISIBLE);
		coinsCountView.setVisibility(TextView.VISIBLE);
		int coins = prefs.getInt("num_monedas", 0);
		coinsCountView.setText(String.valueOf(coins));
		Bundle params = new Bundle();
	 	// Logs which bucket the coin count falls in. The bounds are strictly greater, so 100 logs
	 	// "+75" and 101 logs "+100", 1 to 5 logs "0-5", and a negative count logs the event with
	 	// no name.
	 	if (coins > 1000){
	 		params.putString("name", "+1000");
	 	} else if (coins > 500){
	 		params.putString("name", "+500");
	 	} else if (coins > 100){
	 		params.putString("name", "+100");
	 	} else if (coins > 75){
	 		params.putString("name", "+75");
	 	} else if (coins > 50){
	 		params.putString("name", "+50");
	 	} else if (coins > 40){
	 		params.putString("name", "+40");
	 	} else if (coins > 30){
	 		params.putString("name", "+30");
	 	} else if (coins > 20){
	 		params.putString("name", "+20");
	 	} else if (coins > 10){
	 		params.putString("name", "+10");
	 	} else if (coins > 5){
	 		params.putString("name", "+5");
	 	} else if (coins > 0){
	 		params.putString("name", "0-5");
	 	} else if (coins == 0){
	 		params.putString("name", "0");
	 	}
	 	analytics.logEvent("monedas", params);
	}

	public void loadRewardedAd() {
			// Loads asynchronously. The field is set only in the callback, to the ad on success
			// and to null on failure, so callers must check for null before showing.
			RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
					new AdRequest.Builder().build(),
			     new RewardedAdLoadCallback() {
			         @Override
			         public void onAdFailedToLoad(LoadAdError loadAdError) {
			        	 rewardedAd = null;
			         }

			         @Override
			         public void onAdLoaded(RewardedAd loadedAd) {
			             rewardedAd = loadedAd;
			         }
			     });
	}
	
	@Override
	public void onBackPressed() {		
		// Back and the home button both return to Main with "envio" set to "topics", then finish
		// this screen with the same transition.
		startActivity(new Intent(Topics_new.this, Main.class).putExtra("envio", "topics"));
		finish();
		overridePendingTransition(R.anim.entrada,R.anim.salida);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.topics_new);	
		overridePendingTransition(R.anim.entrada,R.anim.salida);
        
        analytics = FirebaseAnalytics.getInstance(this);
        
		// Volume keys control the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		this.prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        
        showArticles = (prefs.getBoolean("mostrar_articulos", true));
		
		shapeSuffix = prefs.getString("shape", "");
				
		// Body text uses one of two fonts chosen by "tipografia"; titles always use the same bold
		// font.
		if (prefs.getInt("tipografia", 0)==0){
			bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/quicksand.otf");
		} else {
			bodyTypeface = Typeface.createFromAsset(getAssets(), "fonts/proxima_nova_regular.otf");
		}
		titleTypeface = Typeface.createFromAsset(getAssets(), "fonts/comic_bold.ttf");
		
		availableWidth = ScreenMetrics.getScreenWidth(this);

		// Also set in onResume. Delayed runnables posted during onCreate check this flag when they
		// run.
		isResumed = true;
		
		// The design preference is written as 14 on every create, so the branch chain below reads
		// 14.
		SharedPreferences.Editor editor_topics_new_design = prefs.edit();
		editor_topics_new_design.putInt("topics_new_design", 14);
		editor_topics_new_design.commit();
		
		if (prefs.getInt("topics_new_design", 0)==11) {
			topicNames = TopicCatalog.DESIGN11_TOPICS;
	        topicNumbers = TopicCatalog.DESIGN11_NUMBERS;
			topicStatus = new int[topicNames.length][3];
			cellSize = (int) (availableWidth*0.98/3);
		} else if (prefs.getInt("topics_new_design", 0)==12) {
			topicNames = TopicCatalog.DESIGN12_TOPICS;
	        topicNumbers = TopicCatalog.DESIGN12_NUMBERS;
			topicStatus = new int[topicNames.length][3];
			cellSize = (int) (availableWidth*0.98/3);
		} else if (prefs.getInt("topics_new_design", 0)==13) {
			topicNames = TopicCatalog.DESIGN13_TOPICS;
	        topicNumbers = TopicCatalog.DESIGN13_NUMBERS;
			topicStatus = new int[topicNames.length][3];
			// Tall screens keep the full width; shorter ones shrink the cells and the text base.
			// For 1080 px: ratio 2.0 gives 405 px cells, ratio 1.6 gives 378 px cells with width
			// 972, and ratio 1.33 gives 324 px cells with width 810.
			if (ScreenMetrics.getAspectRatio(this) > 1.8){
				cellSize = (int) (availableWidth*0.75/2);				
			} else if (ScreenMetrics.getAspectRatio(this)>1.4){
				cellSize = (int) (0.7*availableWidth/2);
				availableWidth = availableWidth*0.9;
			} else {
				cellSize = (int) (0.6*availableWidth/2);
				availableWidth = availableWidth*0.75;
			}
		} else if (prefs.getInt("topics_new_design", 0)==14) {
			topicNames = TopicCatalog.DESIGN14_TOPICS;
	        topicNumbers = TopicCatalog.DESIGN14_NUMBERS;
			topicStatus = new int[topicNames.length][3];
			if (ScreenMetrics.getAspectRatio(this) > 1.8){
				cellSize = (int) (availableWidth*0.75/2);				
			} else if (ScreenMetrics.getAspectRatio(this)>1.4){
				cellSize = (int) (0.7*availableWidth/2);
				availableWidth = availableWidth*0.9;
			} else {
				cellSize = (int) (0.6*availableWidth/2);
				availableWidth = availableWidth*0.75;
			}
		} else {
			topicNames = TopicCatalog.DEFAULT_TOPICS;
	        topicNumbers = TopicCatalog.DEFAULT_NUMBERS;
			topicStatus = new int[topicNames.length][3];
			cellSize = (int) (availableWidth*0.98/3);
		}
		
		// screenUnit must be set before loadProgressStats, which uses it to size the header text.
		screenUnit = ScreenMetrics.getHypotenusePixels(this);
		
		headBackground = (LinearLayout) findViewById(R.id.background_head);
		headBackground.setBackgroundResource(R.drawable.shape_head_blue);
		
		avatarHead = (ImageView) findViewById(R.id.iv_avatar_head);
		avatarHead.setImageResource(getResources().getIdentifier("@drawable/" + "icon_avatar_" + prefs.getInt("imagen_avatar_numero", 0), "drawable", 
				getApplicationContext().getPackageName()));
		avatarHead.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				showUserPopup();		
			}		
		});
		
		avatarNameHead = (TextView) findViewById(R.id.tv_avatar_name_head);
		avatarNameHead.setTypeface(titleTypeface);
	    avatarNameHead.setTextSize(TypedValue.COMPLEX_UNIT_PX,((float) (screenUnit*0.014))); 
	    avatarNameHead.setText(prefs.getString("nombre_avatar", "USER"));
	    avatarNameHead.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				showUserPopup();			
			}		
		});
		
		starHead = (ImageView) findViewById(R.id.star_head);
		starHead.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				showUserPopup();			
			}		
		});
		
		diamondHead = (ImageView) findViewById(R.id.diamond_head);
		diamondHead.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				showUserPopup();			
			}		
		});
		
		coinsHead = (ImageView) findViewById(R.id.coins_head);
		marketAlarmHead = (ImageView) findViewById(R.id.market_alarm_head);
		explanationMarket = (LinearLayout) findViewById(R.id.LL_explanation_market);
		fingerMarket = (ImageView) findViewById(R.id.iv_finger_explanation_market);
		
		// On API 26 the market is switched off: the coins preference is set to 0, so the check
		// below also takes the hidden branch.
		if (Build.VERSION.SDK_INT==26){
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("market_coins", 0);
			editor.commit();
			marketAlarmHead.setVisibility(ImageView.GONE);
			coinsHead.setEnabled(false);
		}
		
		// Market modes 2 and 3 show the market icon. The alarm version appears while the player
		// has no coins.
		if (prefs.getInt("market_coins", 0)==2 || prefs.getInt("market_coins", 0)==3){
			marketAlarmHead.setVisibility(ImageView.VISIBLE);
			coinsHead.setEnabled(true);
			if (prefs.getInt("num_monedas", 0)==0){
				marketAlarmHead.setImageResource(R.drawable.icon_market_alarm);
			} else {
				marketAlarmHead.setImageResource(R.drawable.icon_market_head);
			}
			// The finger hint appears only when this screen was opened from somewhere other than
			// main and the coin icon has never been tapped. The null check comes first because the
			// extra may be absent.
			if (getIntent().getStringExtra("envio")!= null){
				boolean market_coins_clicked = prefs.getBoolean("click_market_coins", false);
				if (!getIntent().getStringExtra("envio").equals("main") && !market_coins_clicked){
					final Animation fingerAnimationMarket =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_finger_market);
					explanationMarket.setVisibility(LinearLayout.VISIBLE);
		    		fingerMarket.setImageResource(R.drawable.icon_finger_market_coins);	
		    		fingerMarket.setVisibility(ImageView.INVISIBLE);	
		    		final Handler handler = new Handler();
		    		handler.postDelayed(new Runnable() {
		    		    @Override
		    		    public void run() {
		    		    	if (isResumed)fingerMarket.startAnimation(fingerAnimationMarket);
		    		    }
		    		}, 500);
				}
			}
		} else {
			marketAlarmHead.setVisibility(ImageView.GONE);
			coinsHead.setEnabled(false);
		}
		
		// Hides the coin icon and count until onResume shows them again, records the first tap so
		// the hint stops, and opens the coin market with this class as origin.
		coinsHead.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				coinsHead.setVisibility(ImageView.INVISIBLE);
				coinsCountView.setVisibility(TextView.INVISIBLE);
				marketAlarmHead.setImageResource(R.drawable.icon_market_head);
				explanationMarket.setVisibility(LinearLayout.GONE);
				if (!prefs.getBoolean("click_market_coins", false)){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("click_market_coins", true);
					editor.commit(); 
				}
				Intent market_intent = new Intent(Topics_new.this, Popup_market_coins.class);
				market_intent.putExtra("origin", Topics_new.class.getSimpleName());
				market_intent.putExtra("click_coins_or_ayuda", "coins");
				startActivity(market_intent);
			}		
		});
		
		diamondAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond);		
        diamondAnimation.setAnimationListener(new AnimationListener() { 
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		diamondHead.setImageResource(R.drawable.diamond);
        	}
        	@Override
        	public void onAnimationRepeat(Animation animation) {
        	}
        	@Override
        	public void onAnimationStart(Animation animation) {
        		diamondHead.setImageResource(R.drawable.diamond_brillo);
        	}
        });
		
		
		homeButton = (ImageView) findViewById(R.id.home);
		homeButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Topics_new.this, Main.class).putExtra("envio", "topics"));
				Topics_new.this.finish();
				overridePendingTransition(R.anim.entrada,R.anim.salida);
			}		
		});
		
        // Stats load before statuses, and both before the adapter is built, because bindTopic and
        // the popups read the totals, lists and trophy flags they fill.
        loadProgressStats();
		loadTopicStatuses();
		clickAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_click_topic);	    

		starAnimation =  AnimationUtils.loadAnimation(getApplicationContext(), R.anim.in_out_star_diamond);		
	    starAnimation.setAnimationListener(new AnimationListener() {	        
        	@Override
        	public void onAnimationEnd(Animation animation) {
        		starHead.setImageResource(R.drawable.star_color);
        	}
        	@Override
        	public void onAnimationRepeat(Animation animation) {
        	}
        	@Override
        	public void onAnimationStart(Animation animation) {
        		starHead.setImageResource(R.drawable.star_color_brillo);
        	}
        });
	    
	    // Maps the lock mode to star thresholds and to whether a rewarded video may unlock.
	    lockMode = prefs.getInt("bloqueo_tematicas", 0);
	    if (lockMode == 1){
	    	silverUnlockStars = 10;
	    	goldUnlockStars = 25;
	    	rewardedUnlock = false;
	    } else if (lockMode == 2){
	    	silverUnlockStars = 15;
	    	goldUnlockStars = 30;
	    	rewardedUnlock = false;
	    } else if (lockMode == 3){
	    	silverUnlockStars = 10;
	    	goldUnlockStars = 25;
	    	rewardedUnlock = true;
	    } else if (lockMode == 4){
	    	silverUnlockStars = 15;
	    	goldUnlockStars = 30;
	    	rewardedUnlock = true;
	    } else {
	    	silverUnlockStars = 0;
	    	goldUnlockStars = 0;
	    	rewardedUnlock = false;
	    }
	    
	    silverTopics = new ArrayList<String>();
	    goldTopics = new ArrayList<String>();
	    for (int i=0; i<TopicCatalog.SILVER_TOPICS.length; i++){
	    	silverTopics.add(TopicCatalog.SILVER_TOPICS[i]);
	    }
	    for (int i=0; i<TopicCatalog.GOLD_TOPICS.length; i++){
	    	goldTopics.add(TopicCatalog.GOLD_TOPICS[i]);
	    }
	    // Premium players and lock mode 0 have both locks cleared for good. Nothing on this screen
	    // sets a lock flag back to true.
	    if(prefs.getBoolean("isPremium", false)||lockMode==0) {
	    	if (prefs.getBoolean("topics_lock_silver", true)){
		    	SharedPreferences.Editor editorS = prefs.edit();
		    	editorS.putBoolean("topics_lock_silver", false);
		    	editorS.commit();
		    }
		    if (prefs.getBoolean("topics_lock_gold", true)){
		    	SharedPreferences.Editor editorS = prefs.edit();
		    	editorS.putBoolean("topics_lock_gold", false);
		    	editorS.commit();
		    }
		    
	    } else {
	    	// Silver unlocks once stars reach the threshold (> x - 1 is >= x, so 10 stars meet a
	    	// threshold of 10) or bronze is earned. Gold unlocks once stars reach its threshold or
	    	// silver is earned. The preference is written only when it is still locked.
	    	if (!prefs.getBoolean("topics_lock_silver", true) || totalStars > silverUnlockStars - 1 || bronzeTrophyEarned){
	    		if (prefs.getBoolean("topics_lock_silver", true)){
			    	SharedPreferences.Editor editorS = prefs.edit();
			    	editorS.putBoolean("topics_lock_silver", false);
			    	editorS.commit();
			    }
		    }
		    if (!prefs.getBoolean("topics_lock_gold", true) || totalStars > goldUnlockStars - 1 || silverTrophyEarned){
		    	if (prefs.getBoolean("topics_lock_gold", true)){
			    	SharedPreferences.Editor editorS = prefs.edit();
			    	editorS.putBoolean("topics_lock_gold", false);
			    	editorS.commit();
			    }
		    }
	    }	    
	    
		// ----------RECYCLERVIEW--------------------------------------------------------------------
		
		screenRatio = ScreenMetrics.getAspectRatio(this);
			
		// The adapter is built after the lock flags are final, so the first bind already shows the
		// right overlays.
		topicsRecycler = (RecyclerView) findViewById(R.id.myrecyclerView);
		
	    final LinearLayoutManager lLayout = new LinearLayoutManager(this);
        topicsRecycler.setLayoutManager(lLayout);
        topicsRecycler.setAdapter(new TopicsAdapter(topicNames, 
    		cellSize, availableWidth, titleTypeface));
        // Returns to the row saved by onPause in "gv_position".
        topicsRecycler.getLayoutManager().scrollToPosition(prefs.getInt("gv_position", lLayout.findFirstVisibleItemPosition()));  	    
	    
	    // ----------HEADER LEVELS---------------------------------------------------------------------
	    
		bubblesFrame = (FrameLayout) findViewById(R.id.frame_level_burbujas);
	    if (prefs.getInt("burbujas_level", 0)==2){
	    	 // The bubble strip is placed at the right edge, 0.3 of a cell wide and full height.
	    	 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (cellSize*0.3), LayoutParams.MATCH_PARENT);
	         params.gravity = Gravity.RIGHT;
	         bubblesFrame.setLayoutParams(params);
	         levelBubbleOne = (ImageView) findViewById(R.id.iv_level_burbujas_1);
	         levelBubbleTwo = (ImageView) findViewById(R.id.iv_level_burbujas_2);
	         levelBubbleThree = (ImageView) findViewById(R.id.iv_level_burbujas_3);
	         trophiesBubble = (ImageView) findViewById(R.id.iv_level_burbujas_trophies);	         
	         levelOneKey = "level1";
	         levelTwoKey = "level2";
	         levelThreeKey = "level3";
	         bronzeKey = "bronze";
	         levelOneRow = 0; levelTwoRow = 0; levelThreeRow = 0; bronzeRow = 0;
	         // A marker found in several rows keeps the last row, and a missing marker leaves its
	         // row at 0.
	         for (int j = 0; j < topicNames.length; j++) {
	 			for (int k = 0; k < topicNames[j].length; k++) {	
	 				if (topicNames[j][k].equals(levelOneKey)){
	 					levelOneRow = j;
	 				}
	 				if (topicNames[j][k].equals(levelTwoKey)){
	 					levelTwoRow = j;
	 				}	 				
	 				if (topicNames[j][k].equals(levelThreeKey)){
	 					levelThreeRow = j;
	 				}	 				
	 				if (topicNames[j][k].equals(bronzeKey)){
	 					bronzeRow = j;
	 				}	                	
	 			}
	 		}
	         bubbleLevel = -1; 	         
	         topicsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
	             @Override
	             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
	                 super.onScrolled(recyclerView, dx, dy);
	                 LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
	                 if (linearLayoutManager != null) {
	                     // The enlarged bubble follows the last visible row. With level2 at row 8,
	                     // level3 at 20 and bronze at 33: last row 10 gives bubble 1, 15 gives 2,
	                     // 33 gives 3 and 34 gives 4. Images change only when the bubble changes,
	                     // not on every scroll event.
	                     int lastVisibleRow = linearLayoutManager.findLastVisibleItemPosition();
	                     if (lastVisibleRow < levelTwoRow + 3){
		                	 if (bubbleLevel != 1){
			                	 bubbleLevel = 1;
			                	 levelBubbleOne.setImageResource(R.drawable.icon_level_burbujas_1_big);
			                	 levelBubbleTwo.setImageResource(R.drawable.icon_level_burbujas_2);
			                	 levelBubbleThree.setImageResource(R.drawable.icon_level_burbujas_3);
			                	 trophiesBubble.setImageResource(R.drawable.icon_level_burbujas_bronze);
			                 }
		                 } else if (lastVisibleRow < levelThreeRow + 3){
		                	 if (bubbleLevel != 2){
			                	 bubbleLevel = 2;
			                	 levelBubbleOne.setImageResource(R.drawable.icon_level_burbujas_1);
			                	 levelBubbleTwo.setImageResource(R.drawable.icon_level_burbujas_2_big);
			                	 levelBubbleThree.setImageResource(R.drawable.icon_level_burbujas_3);
			                	 trophiesBubble.setImageResource(R.drawable.icon_level_burbujas_bronze);
			                 }
		                 } else if (lastVisibleRow < bronzeRow + 1){
		                	 if (bubbleLevel != 3){
			                	 bubbleLevel = 3;
			                	 levelBubbleOne.setImageResource(R.drawable.icon_level_burbujas_1);
			                	 levelBubbleTwo.setImageResource(R.drawable.icon_level_burbujas_2);
			                	 levelBubbleThree.setImageResource(R.drawable.icon_level_burbujas_3_big);
			                	 trophiesBubble.setImageResource(R.drawable.icon_level_burbujas_bronze);
			                 }
		                 } else {
		                	 if (bubbleLevel != 4){
			                	 bubbleLevel = 4;
			                	 levelBubbleOne.setImageResource(R.drawable.icon_level_burbujas_1);
			                	 levelBubbleTwo.setImageResource(R.drawable.icon_level_burbujas_2);
			                	 levelBubbleThree.setImageResource(R.drawable.icon_level_burbujas_3);
			                	 trophiesBubble.setImageResource(R.drawable.icon_level_burbujas_bronze_big);
			                 }
		                 }
	                 }
	             }
	         });
	        
	         // SNAP_TO_START puts the target row at the top. The four bubbles share this scroller,
	         // and each sets its target before starting it.
	         final RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
	             @Override protected int getVerticalSnapPreference() { return LinearSmoothScroller.SNAP_TO_START; }
	         };
	         
	         levelBubbleOne.setOnClickListener(new OnClickListener() {					
	 			@Override
	 			public void onClick(View v) {
	 				smoothScroller.setTargetPosition(levelOneRow);
	 				lLayout.startSmoothScroll(smoothScroller);		
	 			}		
	 		});
	         levelBubbleTwo.setOnClickListener(new OnClickListener() {					
	 			@Override
	 			public void onClick(View v) {
	 				smoothScroller.setTargetPosition(levelTwoRow);
	 				lLayout.startSmoothScroll(smoothScroller);		
	 			}		
	 		});
	         levelBubbleThree.setOnClickListener(new OnClickListener() {					
	 			@Override
	 			public void onClick(View v) {
	 				smoothScroller.setTargetPosition(levelThreeRow);
	 				lLayout.startSmoothScroll(smoothScroller);		
	 			}		
	 		});
	         trophiesBubble.setOnClickListener(new OnClickListener() {					
	 			@Override
	 			public void onClick(View v) {
	 				smoothScroller.setTargetPosition(bronzeRow);
	 				lLayout.startSmoothScroll(smoothScroller);		
	 			}		
	 		});
	    } else {
	    	bubblesFrame.setVisibility(FrameLayout.INVISIBLE);
	    }
	     
		// ----------RATE----------------------------------------------------------------------------
		
		if ((prefs.getInt("MessageRate0_InAppReview1", 0) == 5
				|| prefs.getInt("MessageRate0_InAppReview1", 0) == 6)
				&& (getIntent().getStringExtra("envio") != null)
				&& (!getIntent().getStringExtra("envio").equals("main"))
				&& (!prefs.getBoolean("rate_googlePlay", false))){
			
			// Mode 5 or 6 plus arrival from a non-main screen and no saved rating may show a
			// prompt. A random draw from 0 to estrellas - 1 must equal 1, so the chance is 1 in
			// estrellas, 5 percent for the default 20, and never when estrellas is 1 or less.
			Random rand = new Random();
        	int estrellas = prefs.getInt("num_estrellas_valoracion", 20);
            int low = 0, high = estrellas-1;
            if (estrellas > 1) {
            	int result = rand.nextInt(high-low+1)+low;
            	if (result==1){
            		final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					@Override
						public void run() {
							// After 2.5 s, and only if still resumed and not finishing, mode 5
							// shows the plain prompt and mode 6 the feedback one. Either may still
							// be skipped by popupsSuppressed.
							if (isResumed && !isFinishing()){
								if (prefs.getInt("MessageRate0_InAppReview1", 0)==5){
									showRatePopup();
								} else {
									showRateFeedbackPopup();									
								}
							}
						}
					}, 2500);
            	}
            }
		}
        
        // ----------REVIEW in-app--------------------------------------------------------------------------------------------                
        if (getIntent().getBooleanExtra("usuario_contento", false)){
			// With the "usuario_contento" extra, mode 1 uses the in-app review. On API levels
			// above Lollipop, once the player's counter passes the threshold, review info is
			// requested, and 2.5 s later the counter is reset and the flow launched if the info
			// has arrived.
			if (prefs.getInt("MessageRate0_InAppReview1", 0)==1) {
				if(android.os.Build.VERSION.SDK_INT> android.os.Build.VERSION_CODES.LOLLIPOP){
					if (prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20)) {
						reviewManager= ReviewManagerFactory.create(this);

						Task<ReviewInfo> request = reviewManager.requestReviewFlow();
						request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
							@Override
							public void onComplete(Task<ReviewInfo> task) {
								if (task.isSuccessful()) {
									reviewInfo = task.getResult();
								}
							}
						});

						final Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
								public void run() {
								if (isResumed){
									SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("my_num_estrellas_valoracion", 0);
									editor.commit();
									requestInAppReview();
								}
							}
						}, 2500);
					}
				}
			}
			else if (prefs.getInt("MessageRate0_InAppReview1", 0)!=0 && prefs.getInt("MessageRate0_InAppReview1", 0)!=2) {
				// Modes 3 and 4 show the feedback prompt once the counter passes the threshold and
				// no rating was saved, resetting the counter when it runs. Other modes in this
				// branch, such as 5 and 6, do nothing here.
				if ((prefs.getInt("MessageRate0_InAppReview1", 0)==3||prefs.getInt("MessageRate0_InAppReview1", 0)==4)
			    && (prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20)
				&& !prefs.getBoolean("rate_googlePlay", false))){
				    final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					    @Override
				            public void run() {
					    if (isResumed){
						    SharedPreferences.Editor editor = prefs.edit();
						    editor.putInt("my_num_estrellas_valoracion", 0);
						    editor.commit();	
						    if (!isFinishing()){
						            showRateFeedbackPopup();
						    }
					    }
					    }
					}, 2500);					    
				}
			}
			else if (prefs.getInt("my_num_estrellas_valoracion", 0) > prefs.getInt("num_estrellas_valoracion", 20)
					&& !prefs.getBoolean("rate_googlePlay", false)){
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
					@Override
						public void run() {
					if (isResumed){
							SharedPreferences.Editor editor = prefs.edit();
							editor.putInt("my_num_estrellas_valoracion", 0);
							editor.commit();
							if (!isFinishing()){
									showRatePopup();
							}
					}
					}
			}, 2500);					  	
			}

		}	
        
        // Looked up before the premium check, because the premium branch hides this container.
        adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
        
        // ----------AD------------------------------------------------------------------------------
       if (!prefs.getBoolean("isPremium", false)) {
		adContainer = (FrameLayout) findViewById(R.id.ad_view_container);
		// Non-premium players get an adaptive banner, full width and as tall in pixels as the
		// banner size computed for this width.
		bannerAd = new AdView(this);	
 		bannerAd.setAdUnitId(getString(R.string.banner_id_topics));
		adContainer.addView(bannerAd);
		AdRequest adRequest = new AdRequest.Builder().build();
		AdSize adSize = buildAdSize(); // adsize according to screen size
		bannerAd.setLayoutParams(new FrameLayout.LayoutParams(
            		FrameLayout.LayoutParams.MATCH_PARENT,
            		adSize.getHeightInPixels(this)));
		bannerAd.setAdSize(adSize);
		bannerAd.loadAd(adRequest);						 
	} else {
	    adContainer.setVisibility(FrameLayout.GONE);	    
	}
       
       // ----------REWARDED------------------------------------------------------------------------
        if (rewardedUnlock){
        	// A rewarded ad is preloaded only in reward-enabled modes and while at least one lock
        	// is on, so it is ready when the unlock popup opens.
        	if (prefs.getBoolean("topics_lock_silver", true) || prefs.getBoolean("topics_lock_gold", true)){
        		loadRewardedAd();
       	 	}
        }
       
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// Saves the first visible row so the next create can restore the scroll position, then
		// marks the screen paused so delayed runnables skip their work.
		LinearLayoutManager llm = (LinearLayoutManager) topicsRecycler.getLayoutManager();
		if (llm != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("gv_position", llm.findFirstVisibleItemPosition());
			editor.commit();
		}
		isResumed = false;
	}
	private boolean isResumed = false;
	
	@Override
	public void onResume(){
		super.onResume();
		isResumed = true;	 
		refreshCoinsDisplay();
		// A purchase made on another screen takes effect here on return, since the banner
		// container is hidden again for premium players.
		if(prefs.getBoolean("isPremium", false)){
			adContainer.setVisibility(FrameLayout.GONE);
		}
	}	
	
	@Override
	public void onClick(View arg0) {		
	}
}
