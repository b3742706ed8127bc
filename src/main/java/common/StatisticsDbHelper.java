/*
 * Creates the progress database the first time it is opened, as two tables keyed by topic name and
 * by trophy name. Every topic in Constantes.topics_gold and each of the three trophies is seeded
 * with a row of zeros, so every seeded name has a row to read from the start.
 */
package common;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.weltano.learnportuguesefree.game.Constantes;

/**
 * The game's progress: Statistics holds a topic's stars (star3 = 2 is the diamond) and Trophy
 * whether a trophy exam was passed (1) or passed in diamond mode (2). Both start at 0.
 */
public class StatisticsDbHelper extends SQLiteOpenHelper {

    public StatisticsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Statistics (topic TEXT PRIMARY KEY, star1 INTEGER, star2 INTEGER, star3 INTEGER)");
        db.execSQL("CREATE TABLE Trophy (trophy TEXT PRIMARY KEY, complete INTEGER)");
        // A topic missing from topics_gold gets no Statistics row. A duplicate name would break
        // the PRIMARY KEY, and insert then returns -1 instead of throwing, so the duplicate is
        // skipped without an error.
        for (String topic : Constantes.topics_gold) {
            ContentValues row = new ContentValues();
            row.put("topic", topic);
            row.put("star1", 0);
            row.put("star2", 0);
            row.put("star3", 0);
            db.insert("Statistics", null, row);
        }
        // These three names must match the trophy names that TopicCatalog puts in the grid's
        // trophy rows.
        for (String trophy : new String[]{"bronze", "silver", "gold"}) {
            ContentValues row = new ContentValues();
            row.put("trophy", trophy);
            row.put("complete", 0);
            db.insert("Trophy", null, row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
