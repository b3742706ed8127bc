/*
 * Sets the "minigame" extra to "2" before Minigames.onCreate reads it, so the shared round runs as
 * reading.
 */
package com.weltano.learnportuguesefree.game;

import android.os.Bundle;

/** The reading minigame: Minigames with the reading question kind (minigame "2"). */
public class Minigame_2 extends Minigames {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("minigame", "2");
        super.onCreate(savedInstanceState);
    }
}
