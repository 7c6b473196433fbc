/*
 * Stores and looks up word-of-the-day rows in the words table of the database that
 * WotdDatabaseHelper opens. saveWord writes every field of a Word as one row. getWord finds the
 * row for a language pair and date and rebuilds a Word from it, or returns null. Each call gets
 * the database from the helper again and keeps it in the shared database field.
 */
package com.fenbevan.android.wotd;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fenbevan.android.workers.utils.Utilities;

class DbHelper {

	private SQLiteDatabase database;

	private WotdDatabaseHelper dbHelper;

	/**
	 * saveWord binds the thirteen placeholders in this column order, and getWord reads the columns
	 * back by the same positions.
	 */
	private static final String INSERT_WOTD_SQL =
	    "INSERT INTO words  (" +
	    		"wotdDate, " +
	    		"wordType, " +
	    		"langFrom, " +
	    		"langTo, " +
	    		"langFromWord, " +
	    		"langToWord, " +
	    		"langFromPhrase, " +
	    		"langToPhrase, " +
	    		"langFromWordRom, " +
	    		"langToWordRom, " +
	    		"langFromPhraseRom, " +
	    		"langToPhraseRom, " +
	    		"fetchTime" +
	    		") VALUES " +
	    		"(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

	private static final String FIND_WOTD_SQL =
	  "SELECT * FROM words WHERE " +
	  "langFrom = ? and " +
	  "langTo = ? and " +
	  "wotdDate = ?";

	public DbHelper() {
	  dbHelper = new WotdDatabaseHelper();
  }

  public void saveWord(Word word) {
    database = dbHelper.getWritableDatabase();
    database.execSQL(INSERT_WOTD_SQL, new Object[] {
        word.date,
        word.wordType,
    		word.getLangFrom(),
    		word.getLangTo(),
    		word.getLangFromWord(),
    		word.getLangToWord(),
    		word.getLangFromPhrase(),
    		word.getLangToPhrase(),
    		word.getLangFromWordRomanization(),
    		word.getLangToWordRomanization(),
    		word.getLangFromPhraseRomanization(),
    		word.getLangToPhraseRomanization(),
        word.getFetchTime() });
  }

  public Word getWord(String langFrom, String langTo, String date) {

    database = dbHelper.getReadableDatabase();

    Cursor cursor = database.rawQuery(FIND_WOTD_SQL,
    		new String[] {langFrom, langTo, (date == null) ? "" : date });

    Word word = null;
    if (cursor.moveToFirst()) {
      word = new Word();
      word.date = date;
      // Positions follow INSERT_WOTD_SQL's column list, with wotdDate at 0 and langFrom and langTo
      // at 2 and 3, which are not read because the arguments are used instead; reordering the
      // table's columns would shift every read.
      word.wordType = cursor.getString(1);
      word.setLangFrom(langFrom);
      word.setLangTo(langTo);
      word.setLangFromWord(cursor.getString(4));
      word.setLangToWord(cursor.getString(5));
      word.setLangFromPhrase(cursor.getString(6));
      word.setLangToPhrase(cursor.getString(7));
      word.setLangFromWordRomanization(cursor.getString(8));
      word.setLangToWordRomanization(cursor.getString(9));
      word.setLangFromPhraseRomanization(cursor.getString(10));
      word.setLangToPhraseRomanization(cursor.getString(11));
      word.setFetchTime(cursor.getInt(12));
    }

    if (Utilities.debug) Utilities.log("##### DbHelper: getLangFromWord: langFromWord = " + word);

    cursor.close();

    // A row missing either phrase counts as not found, so WordManager fetches the word again from
    // the network.
    if (word != null && (Utilities.isEmpty(word.getLangFromPhrase())
    						|| Utilities.isEmpty(word.getLangToPhrase()))) {
      word = null;
    }

    return word;
  }
}
