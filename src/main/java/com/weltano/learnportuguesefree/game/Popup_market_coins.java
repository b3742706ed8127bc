/*
 * Coin shop screen. The pack buttons stay disabled until the BillingClient connection reports OK,
 * and turn off again if the service disconnects. A tap stores the pack's coin count in packCoins
 * and launches the purchase flow for SKU "coins_<n>". The result arrives in onPurchasesUpdated,
 * which adds packCoins to num_monedas and refreshes the balance, or else shows the unpaid message.
 */
package com.weltano.learnportuguesefree.game;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * The coin market, opened from the coins in the header of Topics_new: the balance (num_monedas)
 * and the coin packs. A pack is bought through Play Billing; only a paid purchase adds its coins.
 */
public class Popup_market_coins extends Activity implements PurchasesUpdatedListener {

	private SharedPreferences prefs;
	private BillingClient billingClient;
	private TextView coinsText, messageText;
	/**
	 * Coins of the pack launched last; onPurchasesUpdated adds this amount, so it is set before
	 * the flow starts.
	 */
	private int packCoins = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_market_coins);
		prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		coinsText = (TextView) findViewById(R.id.tv_coins_market);
		messageText = (TextView) findViewById(R.id.tv_message_market);
		coinsText.setText(String.valueOf(prefs.getInt("num_monedas", 0)));

		final Button[] packs = {(Button) findViewById(R.id.bt_coins_100),
				(Button) findViewById(R.id.bt_coins_500), (Button) findViewById(R.id.bt_coins_1000)};
		// Same order as packs: index 0 is the 100-coin button.
		final int[] coinsOfPack = {100, 500, 1000};
		for (int i = 0; i < packs.length; i++) {
			// Copied to a final local so each listener keeps its own pack's amount.
			final int coins = coinsOfPack[i];
			// The packs are enabled once billing is connected.
			packs[i].setEnabled(false);
			packs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					packCoins = coins;
					messageText.setText("");
					billingClient.launchBillingFlow(Popup_market_coins.this, BillingFlowParams.newBuilder()
							.setSku("coins_" + coins).setType(BillingClient.SkuType.INAPP).build());
				}
			});
		}

		billingClient = BillingClient.newBuilder(this).setListener(this).build();
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				for (Button pack : packs) {
					// Any response other than OK leaves the packs disabled.
					pack.setEnabled(responseCode == BillingClient.BillingResponse.OK);
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				for (Button pack : packs) {
					pack.setEnabled(false);
				}
			}
		});

		// Topics_new reads num_monedas again in its onResume.
		findViewById(R.id.bt_close_market).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
			// For example, 40 coins plus the 500 pack give 540.
			int coins = prefs.getInt("num_monedas", 0) + packCoins;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("num_monedas", coins);
			editor.commit();
			coinsText.setText(String.valueOf(coins));
		} else {
			// Cancelled or failed purchases, and an OK without a purchase list, end up here.
			messageText.setText(R.string.market_unpaid);
		}
	}
}
