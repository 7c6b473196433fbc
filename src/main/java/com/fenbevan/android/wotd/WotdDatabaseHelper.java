/*
 * Opens the SQLite database "wotd" at schema version 4 through the application context. Its one
 * table, words, holds one row per daily word for a language pair: the date and type, the source
 * and target word and phrase, their romanizations, and an integer fetch time. onCreate creates the
 * table on first use.
 */
package com.fenbevan.android.wotd;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * Wotd - word of the day
 *
 */
class WotdDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "wotd";
    private static final String WORD_TABLE_CREATE =
            "CREATE TABLE words (" +
                    "wotdDate date, " +
                    "wordType text, " +
                    "langFrom text, " +
                    "langTo text, " +
                    "langFromWord text, " +
                    "langToWord text, " +
                    "langFromPhrase text, " +
                    "langToPhrase text, " +
                    "langFromWordRom text, " +
                    "langToWordRom text, " +
                    "langFromPhraseRom text, " +
                    "langToPhraseRom text, " +
                    "fetchTime integer);";

    WotdDatabaseHelper() {
        super(GfContextManager.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(WORD_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Utilities.debug) Utilities.log("##### WotdDatabaseHelper: onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);

        // The table is created only when upgrading from a version below 4; later upgrades leave
        // the schema as it is.
        if (oldVersion < 4) {
            db.execSQL(WORD_TABLE_CREATE);
        }
    }
}
