/*
 * One Robolectric test of the coin market, started with the extras that Topics_new's header coins
 * send. It checks the balance taken from num_monedas and taps the 500-coin button. Because no
 * payment completes, it then checks that the unpaid message appears, that neither the screen nor
 * the preferences gain coins, and that close finishes the activity.
 */
package com.weltano.learnportuguesefree.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    // Started with the extras Topics_new's header coins send.
    @Test
    public void unpaidPurchaseAddsNoCoinsAndCloseReturns() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        // Both values are committed before the activity is built, so it reads 2 for market_coins
        // and 30 for the balance when it starts.
        prefs.edit().putInt("market_coins", 2).putInt("num_monedas", 30).commit();
        Intent intent = new Intent(app, Popup_market_coins.class)
                .putExtra("origin", "Topics_new").putExtra("click_coins_or_ayuda", "coins");
        Popup_market_coins market = Robolectric.buildActivity(Popup_market_coins.class, intent).setup().get();
        // Runs whatever the activity posted during creation before its views are read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView balance = market.findViewById(R.id.tv_coins_market);
        assertEquals("30", balance.getText().toString());
        assertTrue(market.findViewById(R.id.bt_coins_500).isEnabled());

        market.findViewById(R.id.bt_coins_500).performClick();
        // Lets the result of the purchase attempt reach the screen before the message is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(market.getString(R.string.market_unpaid),
                ((TextView) market.findViewById(R.id.tv_message_market)).getText().toString());
        assertEquals("30", balance.getText().toString());
        // The stored balance is still 30, so the unpaid attempt wrote nothing.
        assertEquals(30, prefs.getInt("num_monedas", 0));

        market.findViewById(R.id.bt_close_market).performClick();
        assertTrue(market.isFinishing());
    }
}
