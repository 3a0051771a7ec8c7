package de.solratec.screentimeout;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Owns the timeouts.db schema. SQLiteOpenHelper calls onCreate when the file does not exist yet
 * and onUpgrade when DB_Version is raised.
 */
public class TimeoutSQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_TIMEOUT = "timeouts";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_TIMEOUT = "timeout";
	public static final String COLUMN_POS = "pos";

	public static final String DB_NAME = "timeouts.db";
	public static final int DB_Version = 1;

	//SQL statement creating the timeouts table
	public static final String DB_CREATE = "create table " 
			+ TABLE_TIMEOUT + "("
			+ COLUMN_ID + " interger primary key, " + COLUMN_POS + " integer, "
			+ COLUMN_TIMEOUT + " integer);";

	
	/**
	 * Implementation, of the SQLiteOpenHelper calls the SQLiteOpenHelper constructor with the name of the DB = timeouts.db and the current Version
	 * @param context
	 */
	public TimeoutSQLiteHelper(Context context) {
		super(context, DB_NAME, null, DB_Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		//creating the table with the DB_CREATE SQL Statement
		db.execSQL(DB_CREATE);
		//insert the first item into the Timeouts table with the standard timeout (120h)
		ContentValues initialValues = new ContentValues();
		// TIMEOUT_OFF, 432000 s, is 120 h, which is above the 86400 s limit of
		// TimeoutObject.getShowTime, so this row is shown as the disabled text.
		initialValues.put(COLUMN_TIMEOUT, Screen_Timeout.TIMEOUT_OFF);
		initialValues.put(COLUMN_POS, 0);//Position in der Anzeige
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		//adding the other default timeouts
		initialValues.put(COLUMN_TIMEOUT, 5);
		initialValues.put(COLUMN_POS, 1);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 10);
		initialValues.put(COLUMN_POS, 2);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 15);
		initialValues.put(COLUMN_POS, 3);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 30);
		initialValues.put(COLUMN_POS, 4);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 45);
		initialValues.put(COLUMN_POS, 5);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 60);
		initialValues.put(COLUMN_POS, 6);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 120);
		initialValues.put(COLUMN_POS, 7);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 300);
		initialValues.put(COLUMN_POS, 8);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 600);
		initialValues.put(COLUMN_POS, 9);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 900);
		initialValues.put(COLUMN_POS, 10);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
		initialValues.put(COLUMN_TIMEOUT, 1800);
		initialValues.put(COLUMN_POS, 11);
		db.insert(TABLE_TIMEOUT, null, initialValues);
		initialValues.clear();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("solratec", "Upgrading db from version "+oldVersion+" to "+newVersion);
		// Dropping the table discards all user-added timeouts, and onCreate then reseeds only the
		// defaults.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMEOUT);
		onCreate(db);
	}

}
