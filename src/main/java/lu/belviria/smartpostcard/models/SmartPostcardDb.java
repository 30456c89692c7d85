/*
 * Opens the app's SQLite database through one shared helper, which getHelperInstance builds lazily
 * at the current schema version. A new database is filled by running a schema script, then a
 * country data script, both read from app files. An upgrade runs one migration script named after
 * the old and new versions. Each script is split into statements and run in a single transaction.
 * close drops the shared instance, so the next getHelperInstance call builds a new one.
 */
package lu.belviria.smartpostcard.models;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;

import be.melnenix.djmlibraries.utils.IOHelper;

public class SmartPostcardDb extends SQLiteOpenHelper {

	public static final String		DATABASE_NAME			= "mydb.sqlite";
	private static final int		DATABASE_VERSION_1		= 1;
	private static final int		DATABASE_VERSION_2		= 2;
	private static final int		CURRENT_DATABASE_VERSION= DATABASE_VERSION_2; // CURRENT

	private static SmartPostcardDb	sInstance;

	// Instance
	private final Context			mContext;
	private SQLiteDatabase			mDatabase;

	private SmartPostcardDb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.mContext = context;
	}

	private void execSQLFile(SQLiteDatabase db, String file) {

		// Read in sql file
		String sqlfile = IOHelper.readFileAsString(this.mContext, file);
		// Statements split where a semicolon comes directly before a line break, with or without a
		// carriage return; a semicolon in the middle of a line does not split.
		String[] statements = sqlfile.split(";\r?\n");

		// Begin transaction
		db.beginTransaction();

		try {
			for (String statement : statements) {
				// Skip blank statements
				if (statement.replace('\n', ' ').trim().length() > 0) {
					db.execSQL(statement);
				}
			}
			// Reached only when every statement ran. Any exception skips it, and endTransaction
			// then rolls back the whole script.
			db.setTransactionSuccessful();
		}
		finally {
			// Close transaction
			db.endTransaction();
		}
	}

	public static synchronized SmartPostcardDb getHelperInstance(Context context) {
		// The context from the first call is kept for reading scripts; contexts from later calls
		// are ignored until close resets the instance.
		if (sInstance == null) {

			sInstance = new SmartPostcardDb(context, DATABASE_NAME, new SQLiteDatabase.CursorFactory() {
				@Override
				public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
					return new SQLiteCursor(db, masterQuery, editTable, query);
				}
			}, CURRENT_DATABASE_VERSION);
		}

		return sInstance;
	}

	@Override
	public synchronized void close() {
		super.close();

		if (this.mDatabase != null) {
			this.mDatabase.close();
		}
		this.mDatabase = null;
		sInstance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Initial DB via script
		execSQLFile(db, "SmartPostcard2.sql");

		// Insert country
		execSQLFile(db, "country.sql");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// One script per version pair: going from 1 to 2 reads migration_1-2.sql, so a jump across
		// several versions needs a script for that exact pair.
		execSQLFile(db, "migration_" + oldVersion + "-" + newVersion + ".sql");
	}

}
