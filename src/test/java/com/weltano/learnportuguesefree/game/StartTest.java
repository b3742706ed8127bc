/*
 * Robolectric tests of the ConsentEU launch flow. A first launch shows the consent panel after
 * 4000 ms, a repeat launch opens Main after 3000 ms, and a player with stored stars skips the
 * panel. launch drives the lifecycle step by step so it can record the clock right after onCreate,
 * and every wait is measured from that mark. Each case is set up through the MisPreferencias
 * preferences before launch, and clicks are checked by what they store and which activity they
 * start.
 */
package com.weltano.learnportuguesefree.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Jobs 1 and 2: the start screen ConsentEU and its EU consent screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

    /**
     * Uptime taken right after onCreate; idleTo counts from it.
     */
    private long launchTime;
    /**
     * Kept so a test can pause and resume the same activity later.
     */
    private ActivityController<ConsentEU> c;

    private ConsentEU launch() {
        // The intent carries MAIN and LAUNCHER as a launcher start would. create runs alone here
        // so the time can be read before the remaining lifecycle steps.
        c = Robolectric.buildActivity(ConsentEU.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create();
        launchTime = SystemClock.uptimeMillis(); // the timer is posted at the end of onCreate
        return c.start().postCreate(null).resume().visible().get();
    }

    /** Idles to ms after onCreate (drawing the spinning loader already moves the clock). */
    private void idleTo(long ms) {
        // Idles only the remaining gap. Example: launchTime 1000, ms 4000 and uptime already at
        // 1200 give an idle of 3800 ms, which ends at 5000.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(launchTime + ms - SystemClock.uptimeMillis()));
    }

    /**
     * Passes only if Main was the next activity started and this screen is finishing.
     */
    private static void assertStartedMain(ConsentEU activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLaunchShowsConsentScreenAfterFourSeconds() {
        ConsentEU activity = launch();
        // Checking 3999 and then 4000 pins the boundary: the panel must still be gone one
        // millisecond early.
        idleTo(3999);
        assertEquals(View.GONE, activity.findViewById(R.id.pantalla_eucontent).getVisibility());
        idleTo(4000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pantalla_eucontent).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.pantalla_loading).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void consentScreenMoreInfoToggleAndContinueOpenMain() {
        ConsentEU activity = launch();
        idleTo(4000);
        View moreInfo = activity.findViewById(R.id.consent_moreinfo);
        View toggle = activity.findViewById(R.id.toggle_relevant_ads);
        assertEquals(View.GONE, toggle.getVisibility());
        // The first moreInfo click reveals the ads toggle and its label without leaving the
        // screen; the second starts an ACTION_VIEW intent.
        moreInfo.performClick();
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_relevant_ads).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        moreInfo.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());

        // The toggle must store relevant_ads as false, and the true default makes a missing key
        // fail. Continue then stores usuario_eumessage true and user_eu_notshowmessage false
        // before opening Main.
        toggle.performClick();
        assertFalse(prefs.getBoolean("relevant_ads", true));
        activity.findViewById(R.id.consent_continue).performClick();
        assertTrue(prefs.getBoolean("usuario_eumessage", false));
        assertFalse(prefs.getBoolean("user_eu_notshowmessage", true));
        assertStartedMain(activity);
    }

    @Test
    public void secondLaunchGoesToMainAfterThreeSeconds() {
        // These two flags mark a launch after consent was already given.
        prefs.edit().putBoolean("usuario_eumessage", true).putBoolean("primer_acceso_app", false).commit();
        ConsentEU activity = launch();
        idleTo(2999);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleTo(3000);
        assertStartedMain(activity);
    }

    @Test
    public void returningPlayerSkipsTheMessageAndAnEntryAdLeadsToMain() {
        // A player who has played (num_estrellas stored) is not asked; a rating above PG shows
        // the entry interstitial, whose closing opens Main.
        prefs.edit().putInt("num_estrellas", 3).putBoolean("primer_acceso_app", false)
                .putString("my_content_rating_admob", "T").commit();
        ConsentEU activity = launch();
        idleTo(4000);
        // The message is marked as seen even though the panel never appears.
        assertTrue(prefs.getBoolean("usuario_eumessage", false));
        assertEquals(View.GONE, activity.findViewById(R.id.pantalla_eucontent).getVisibility());
        assertStartedMain(activity);
        // A real ad covers this screen, which comes back as the ad closes: Main opens once.
        c.pause().resume();
        // The pause and resume must not start Main a second time.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
