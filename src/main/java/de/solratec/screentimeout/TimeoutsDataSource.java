package de.solratec.screentimeout;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class will be used to do common operations with a data maintainance of TimeoutObject objects
 *
 */
public class TimeoutsDataSource {

	private SQLiteDatabase db;
	private TimeoutSQLiteHelper dbHelper;
	/**
	 * Order matters: cursorToTimeout reads index 0 as position and index 1 as timeout.
	 */
	private String[] allColumns = {TimeoutSQLiteHelper.COLUMN_POS, TimeoutSQLiteHelper.COLUMN_TIMEOUT};
	
	/**
	 * Basis Konstruktor des SQLite-Ansatzes
	 * @param context
	 */
	public TimeoutsDataSource(Context context) {
		dbHelper = new TimeoutSQLiteHelper(context);
	}

	/**
	 * opens the database
	 * @throws SQLiteException
	 */
	public void open() throws SQLiteException {
		// db is only assigned here, so open must run before any query or update method.
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * closes the database
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * request for the whole content of the database
	 * @return the Cursor fills the db output data into a list
	 */
	public List<TimeoutObject> getAllTimeouts() {
		
		List<TimeoutObject> timeouts = new ArrayList<TimeoutObject>();
		
		Cursor cursor = db.query(TimeoutSQLiteHelper.TABLE_TIMEOUT, allColumns, null, null, null, null, TimeoutSQLiteHelper.COLUMN_POS + " ASC");
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			TimeoutObject timeout = cursorToTimeout(cursor);
			timeouts.add(timeout);
			cursor.moveToNext();
		}
		cursor.close();
		
		return timeouts;
	}

	/**
	 * 
	 * @param cursor the result set
	 * @return the TimeoutObject at the current cursor position
	 */
	private TimeoutObject cursorToTimeout(Cursor cursor) {
		TimeoutObject timeoutObject = new TimeoutObject();
		timeoutObject.setPos(cursor.getInt(0));//POS
		timeoutObject.setTimeoutSec(cursor.getInt(1));
		return timeoutObject;
	}

	/**
	 * adds a new TimeoutObject to the database
	 * @param TimeoutSek timeout value in sec
	 * @return the newTimeoutObject
	 */
	public TimeoutObject addNewTimeout(int TimeoutSek) {
		ContentValues values = new ContentValues();
		values.put(TimeoutSQLiteHelper.COLUMN_TIMEOUT, TimeoutSek);
		// getLastPos returns -1 on an empty table, so the first entry gets position 0.
		int pos = getLastPos()+1;
		values.put(TimeoutSQLiteHelper.COLUMN_POS, pos);
		db.insert(TimeoutSQLiteHelper.TABLE_TIMEOUT, null, values);
		
		Cursor cursor = db.query(TimeoutSQLiteHelper.TABLE_TIMEOUT, allColumns, null, null, null, null, TimeoutSQLiteHelper.COLUMN_POS + " ASC");
		//the new timeout has the highest position
		cursor.moveToLast();
		TimeoutObject newTimeoutObject = cursorToTimeout(cursor);
		cursor.close();
		return newTimeoutObject;
	}

	/**
	 * Inserts a new TimeoutObject into the db with an specific position.
	 * @param position
	 * @param TimeoutSek
	 * @return
	 */
	public boolean insertTimeout(int position, int TimeoutSek) {
		boolean ret = false;
		ContentValues values = new ContentValues();
		
		Cursor cursor = db.query(TimeoutSQLiteHelper.TABLE_TIMEOUT, allColumns, TimeoutSQLiteHelper.COLUMN_POS + ">=?", new String[]{position+""}, null, null, null);
		// If no row has a position >= position, nothing is inserted and false is returned.
		if(cursor.moveToLast()){
			// Shifting starts at the highest position and walks down, so moving i to i+1 never
			// lands on a row still waiting to be moved. This relies on positions being contiguous.
			int i = getLastPos();
			while(!cursor.isBeforeFirst()){
				values.put(TimeoutSQLiteHelper.COLUMN_POS, i+1);
				db.update(TimeoutSQLiteHelper.TABLE_TIMEOUT, values, TimeoutSQLiteHelper.COLUMN_POS + "=?", new String[]{""+i});
				values.clear();
				cursor.moveToPrevious();
				i--;
			}
			ContentValues val = new ContentValues();
			val.put(TimeoutSQLiteHelper.COLUMN_TIMEOUT, TimeoutSek);
			val.put(TimeoutSQLiteHelper.COLUMN_POS, position);
			if(db.insert(TimeoutSQLiteHelper.TABLE_TIMEOUT, null, val)!=-1){
				ret = true;
			}
			val.clear();
		}
		cursor.close();
		return ret;
	}
	
	/**
	 * Adds a specific TimeoutSec in an array with given index pos
	 * If already Values exists they will be incremented by one
	 * @param position Position after which the timeout has to be added
	 * @param TimeoutSek value of the new timeout
	 */
	public boolean addTimeout(int position, int TimeoutSek){
		boolean ret = false;
		ContentValues values = new ContentValues();
		// The new entry goes after position: -1 inserts at the front, 0 right after the first row.
		int pos = position+1;
		//select all timeout witch have a position of A >= pos. In charge of insertion in the Database values with an equal or higher position has to be incremented by one
		// by updating position values of the existing Timeout Objects
		Cursor cursor = db.query(TimeoutSQLiteHelper.TABLE_TIMEOUT, allColumns, TimeoutSQLiteHelper.COLUMN_POS + ">=?", new String[]{pos+""}, null, null, null);
		if(cursor.moveToLast()){
			int i = getLastPos();
			while(!cursor.isBeforeFirst()){
				values.put(TimeoutSQLiteHelper.COLUMN_POS, i+1);
				db.update(TimeoutSQLiteHelper.TABLE_TIMEOUT, values, TimeoutSQLiteHelper.COLUMN_POS + "=?", new String[]{""+i});
				values.clear();
				cursor.moveToPrevious();
				i--;
			}
		}
		cursor.close();
		
		ContentValues val = new ContentValues();
		val.put(TimeoutSQLiteHelper.COLUMN_TIMEOUT, TimeoutSek);
		// The row is inserted even when nothing was shifted, e.g. when position is the last
		// position.
		val.put(TimeoutSQLiteHelper.COLUMN_POS, position+1);
		if(db.insert(TimeoutSQLiteHelper.TABLE_TIMEOUT, null, val)!=-1){
			ret = true;
		}
		val.clear();
		
		return ret;
	}

	/**
	 * Deletes the given TimeoutObject
	 * @param timeout which will be deleted
	 * @return true if exactly one entry was deleted
	 */
	public boolean removeTimeout(TimeoutObject timeout) {
		boolean ret = false;
		int pos = timeout.getPos();
		
		String[] sData = {pos+""};
		// Only a unique position match counts as success. The later rows are then closed up by
		// one.
		if(db.delete(TimeoutSQLiteHelper.TABLE_TIMEOUT, TimeoutSQLiteHelper.COLUMN_POS + " = ?", sData)==1){
			ret=true;
			//Update die Positionen nach dem gelöschten Eintrag
			
			Cursor cursor = db.query(TimeoutSQLiteHelper.TABLE_TIMEOUT, allColumns, TimeoutSQLiteHelper.COLUMN_POS + " > ?", sData, null, null, TimeoutSQLiteHelper.COLUMN_POS + " ASC");
			if(cursor.moveToFirst()){
				pos++;
				while(!cursor.isAfterLast()){
					String[] s = {pos+""};
					ContentValues values = new ContentValues();
					values.put(TimeoutSQLiteHelper.COLUMN_POS, pos-1);
					db.update(TimeoutSQLiteHelper.TABLE_TIMEOUT, values, TimeoutSQLiteHelper.COLUMN_POS + " = ?", s);
					pos++;
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		
		return ret;
	}
	
	/**
	 * searches for highest position value of the Objects
	 * @return last position value as integer 
	 */
	public int getLastPos(){
		int pos = -1;
		Cursor cursor = db.query(TimeoutSQLiteHelper.TABLE_TIMEOUT, allColumns, null, null, null, null, TimeoutSQLiteHelper.COLUMN_POS + " ASC");
		// Stays -1 when the table is empty.
		if(cursor.moveToLast()){
			pos=cursorToTimeout(cursor).getPos();
		}
		cursor.close();
		
		return pos;
	}

	/**
	 * updates the Timeout Value to the given TimeoutSec value at position pos
	 * @param pos
	 * @param sec
	 */
	public void editTimeout(int pos, int sec) {
		String[] sData = {pos+""};
		ContentValues values = new ContentValues();
		// The position is rewritten unchanged, and every row with this position gets the new
		// timeout.
		values.put(TimeoutSQLiteHelper.COLUMN_POS, pos);
		values.put(TimeoutSQLiteHelper.COLUMN_TIMEOUT, sec);
		
		db.update(TimeoutSQLiteHelper.TABLE_TIMEOUT, values, TimeoutSQLiteHelper.COLUMN_POS + " = ?", sData);
	}

}
