package com.weltano.learnportuguesefree.game;

import android.app.Activity;

/** SKELETON: screen still to be written. */
public class Learn extends Activity {
}
