package com.weltano.learnportuguesefree.game;

/** The learn screen for its topic; the same screen as Learn. */
public class Learn_Months extends Learn {
}
