/*
 * Checks whether a run of letters spells a dictionary word, using an SQLite database with one
 * table per word length (3, 4 and 5 letters). The nested open helper creates the three tables the
 * first time the database is opened and fills each one from a raw text resource, one transaction
 * per table; a version change drops and rebuilds all three. The constructor opens the database at
 * once, so a fresh install pays the full import there. isAWord then joins the letters in a shared
 * buffer and looks for an exact match in the table picked by length.
 */
package com.branevex.wordcrank.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.branevex.wordcrank.R;
import com.branevex.wordcrank.WordCrank;
import com.branevex.wordcrank.framework.FixedSizeArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DictionaryDatabase
{

	private final static String TAG = "DictionaryDatabase";
	public static final String WORD_ID = "word_id";
	public static final String WORD = "word";
	public static final String NUM_LETTERS = "num_letters";

	private static final int DATABASE_VERSION = 5;

	private static final String DATABASE_NAME = "dictionary.db";
	private static final String QUERY = "SELECT * FROM ";

	private static final String WHERE = " WHERE word = ?";
	private static final String DATABASE_3_LETTERS_TABLE = "words_3";
	private static final String DATABASE_4_LETTERS_TABLE = "words_4";
	private static final String DATABASE_5_LETTERS_TABLE = "words_5";

	private DictionaryOpenHelper mDatabaseOpenHelper;
	private SQLiteDatabase database;
	/**
	 * Scratch buffer reused by every isAWord call and cleared at its start, so calls must not
	 * overlap.
	 */
	private StringBuilder word;

	public DictionaryDatabase(Context context)
	{
		word = new StringBuilder();
		mDatabaseOpenHelper = new DictionaryOpenHelper(context);
		// getWritableDatabase runs onCreate or onUpgrade when needed, so table creation and the
		// word import happen inside this constructor.
		database = mDatabaseOpenHelper.getWritableDatabase();
	}

	public DictionaryDatabase open() throws SQLException
	{
		try
		{
			// Replaces the handle with a readable one; on failure the handle from the constructor
			// stays in use and only a log entry is left.
			database = mDatabaseOpenHelper.getReadableDatabase();
		} catch (Exception e)
		{
			Log.e(TAG, "exception occurred when attempting to open the database: " + e.getMessage());
		}

		return this;
	}

	public void close()
	{
		if (mDatabaseOpenHelper != null)
		{
			mDatabaseOpenHelper.close();
		}
	}

	/**
	 * Joins the letters in order, e.g. "c","a","t" gives "cat", and returns true only if that
	 * exact string is a row in the table for numLetters. numLetters is not checked against the
	 * letter count, and any query error yields false.
	 */
	public boolean isAWord(FixedSizeArray<String> letters, int numLetters)
	{
		word.setLength(0);
		for (int i = 0; i < letters.getCount(); i++)
		{
			word.append(letters.get(i));
		}
		final String[] whereArgs = { word.toString() };
		Cursor cursor = null;
		// Default: any numLetters other than 4 or 5, such as 6, falls through to the 3-letter
		// table.
		String tableName = DATABASE_3_LETTERS_TABLE;
		boolean tableSwitch = false;

		switch (numLetters)
		{
		case 3:
			tableName = DATABASE_3_LETTERS_TABLE;
			break;
		case 4:
			tableName = DATABASE_4_LETTERS_TABLE;
			break;
		case 5:
			tableName = DATABASE_5_LETTERS_TABLE;
			break;
		}

		try
		{
			// The word is bound as a parameter, and the concatenated table name can only be one of
			// the three constants.
			cursor = database.rawQuery(QUERY  + tableName + WHERE, whereArgs);

			if (cursor == null)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			if (WordCrank.DEVELOPER_MODE)
				Log.e(TAG, "error when running query: " + e.getMessage());
			if(tableSwitch)
			{
				cursor.close();
			}
			
			return false;
		}

		// An empty result means no match; the cursor is closed on both paths.
		if (!cursor.moveToFirst())
		{
			cursor.close();
			return false;
		}

		cursor.close();
		return true;
	}

	private static class DictionaryOpenHelper extends SQLiteOpenHelper
	{

		private final Context mHelperContext;
		private SQLiteDatabase mDatabase;

		/**
		 * word_id is filled in automatically, and every row needs both a word and a letter count.
		 */
		private static final String DATABASE_CREATE_3_LETTERS = "create table " + DATABASE_3_LETTERS_TABLE + " (word_id integer primary key autoincrement," + " word text not null, num_letters integer not null);";

		private static final String DATABASE_CREATE_4_LETTERS = "create table " + DATABASE_4_LETTERS_TABLE + " (word_id integer primary key autoincrement," + " word text not null, num_letters integer not null);";

		private static final String DATABASE_CREATE_5_LETTERS = "create table " + DATABASE_5_LETTERS_TABLE + " (word_id integer primary key autoincrement," + " word text not null, num_letters integer not null);";

		DictionaryOpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mHelperContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			mDatabase = db;
			mDatabase.execSQL(DATABASE_CREATE_3_LETTERS);
			mDatabase.execSQL(DATABASE_CREATE_4_LETTERS);
			mDatabase.execSQL(DATABASE_CREATE_5_LETTERS);
			loadDictionary();
		}

		private void loadDictionary()
		{
			try
			{
				// Locking is turned off for the bulk insert and turned back on in the finally
				// block, even when a load throws; an IOException is rethrown unchecked and so
				// leaves onCreate.
				mDatabase.setLockingEnabled(false);
				loadWords(R.raw.words_3, DATABASE_3_LETTERS_TABLE);
				loadWords(R.raw.words_4, DATABASE_4_LETTERS_TABLE);
				loadWords(R.raw.words_5, DATABASE_5_LETTERS_TABLE);

			} catch (IOException e)
			{
				throw new RuntimeException(e);
			}
			finally
			{
				mDatabase.setLockingEnabled(true);
			}
		}

		/**
		 * Each line is split at "-" and both parts are trimmed, e.g. "cat - 3" gives "cat" and
		 * "3". Lines with fewer than two parts are skipped, and extra parts are ignored. A failed
		 * insert is logged and the load goes on.
		 */
		private void loadWords(int file, String table) throws IOException
		{
			if (WordCrank.DEVELOPER_MODE)
			{
				Log.i(TAG, "Loading words...");
			}
			DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(mDatabase, table);
			final int wordColumn = ih.getColumnIndex(WORD);
			final int lettersColumn = ih.getColumnIndex(NUM_LETTERS);

			final Resources resources = mHelperContext.getResources();
			final InputStream inputStream = resources.openRawResource(file);

			final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			try
			{
				String line;
				String[] parsedLine;
				// The whole file goes in one transaction; it is marked successful only if every
				// line was read without an exception, so endTransaction commits or rolls back the
				// entire table.
				mDatabase.beginTransaction();
				while ((line = reader.readLine()) != null)
				{
					parsedLine = TextUtils.split(line, "-");
					if (parsedLine.length >= 2)
					{
						if (addWord(ih, wordColumn, lettersColumn, parsedLine[0].trim(), parsedLine[1].trim()) < 0)
						{
							Log.e(TAG, "unable to add word: " + parsedLine[0].trim());
						}
					}
				}
				mDatabase.setTransactionSuccessful();
			} 
			finally
			{
				reader.close();
				ih.close();
				mDatabase.endTransaction();
			}
			Log.d(TAG, "DONE loading words.");
		}

		/**
		 * Binds the word and its letter count, still as text, to their column indexes and returns
		 * the new row id, or -1 on failure.
		 */
		public long addWord(DatabaseUtils.InsertHelper ih, int wordColumn, int numLettersColumn, String word, String numLetters)
		{
			ih.prepareForInsert();
			ih.bind(wordColumn, word);
			ih.bind(numLettersColumn, numLetters);
			return ih.execute();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Any version change drops all three tables and reloads them from the raw resources.
			Log.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_3_LETTERS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_4_LETTERS_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_5_LETTERS_TABLE);
			onCreate(db);
		}

	}

}
