/*
 * Keeps one master mute flag as an integer row in a SQLite table, using table creation, seeding
 * and single-row reads and updates. The constructor counts rows and seeds row id 1 with flag 0
 * when the table is empty, so later reads and updates of id 1 find a row. Each access method opens
 * the database, runs one statement and closes the connection. Errors are logged or swallowed and
 * turned into null or -1 instead of being thrown.
 */
package com.symbol.zebravolumecontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MasterMuteDatabaseHandler extends SQLiteOpenHelper {

	public MasterMuteDatabaseHandler(Context context) {
		super(context, "masterMuteDatabase", null, 1);
		// Seeding happens only on a count of exactly 0; a failed count returns -1 and skips it.
		if(getMasterMuteRecordsCount() == 0){
			addMasterMute(new MasterMuteSettings(1,0));
		}
	}

	@Override	
	public void onCreate(SQLiteDatabase db) {
		try {
			// The table has no key or unique constraint, so only the constructor's count check
			// keeps it at one row.
			String CREATE_MUTE_TABLE = "CREATE TABLE masterMute(id INTEGER,masterMute INTEGER)";
			db.execSQL(CREATE_MUTE_TABLE);
		} catch (Exception e) {
			Log.i("ZVC", "database onCreate" + e.toString());
			e.getMessage();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		try {
			// Dropping and recreating the table discards the stored mute value.
			db.execSQL("DROP TABLE IF EXISTS masterMute");
			// Create tables again
			onCreate(db);
		} catch (Exception e) {
			Log.i("ZVC", "onupgrade " + e.toString());
			e.getMessage();
		}
	}


	/********************************************************************
	 * Purpose: To add master mute record in DB.
	 * Parameters: Instance of MasterMuteSettings
	 ********************************************************************/
	void addMasterMute(MasterMuteSettings mm) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("id", mm.getID());
			values.put("masterMute", mm.getMasterMute()); 
			// Inserting Row
			db.insert("masterMute", null, values);
			db.close(); // Closing database connection
		} catch (Exception e) {
			Log.i("ZVC", "addMasterMute " + e.toString());
			e.getMessage();
		}
	}  

	/********************************************************************
	 * Purpose: To get master mute record from DB
	 * Parameters: None
	 ********************************************************************/
	MasterMuteSettings getMasterMuteRecord() { 
		MasterMuteSettings master = null;
		try{
			SQLiteDatabase db = this.getReadableDatabase();
			// The row is always looked up by id 1, whatever the caller stored; with several id 1
			// rows, moveToFirst takes the first.
			Cursor cursor = db.query("masterMute", new String[] { "id","masterMute" },"id=?",
					new String[] {Integer.toString(1) }, null, null, null, null);
			if (cursor != null)
				cursor.moveToFirst();
			// An empty cursor makes this read throw, which the catch below turns into a null
			// return.
			int id = Integer.parseInt(cursor.getString(0));
			int masterMute = Integer.parseInt(cursor.getString(1));

			master = new MasterMuteSettings(id, masterMute);
			cursor.close();
			db.close(); // Closing database connection
		}catch(Exception e){
			Log.i("ZVC","getMasterMuteRecord " + e.toString());
		}

		return master;
	}



	/********************************************************************
	 * Purpose: To update master mute record in DB.
	 * Parameters: Instance of MasterMuteSettings
	 ********************************************************************/
	public int updateMasterMuteRecord(MasterMuteSettings mm) {
		// Holds the rows affected by the update: 0 when no row has the id, -1 on any exception.
		int err = -1;
		try{
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();

			// Only the flag column is set; the id only selects the row in the where clause.
			values.put("masterMute", mm.getMasterMute()); 

			err = db.update("masterMute",values, "id = ?", new String[] { String.valueOf(mm.getID()) });
			db.close(); // Closing database connection
		}catch(Exception e){
			err = -1;
		}
		return err;
	}



	/********************************************************************
	 * Purpose: To get total number of master mute records from DB.
	 * Parameters: None
	 ********************************************************************/
	public int getMasterMuteRecordsCount() {
		int count = 0;
		try{
			String countQuery = "SELECT  * FROM masterMute";
			SQLiteDatabase db = this.getReadableDatabase();
			// The count comes from fetching every row and reading the cursor's size.
			Cursor cursor = db.rawQuery(countQuery, null);
			count = cursor.getCount();
			cursor.close();
			db.close();	// Closing database connection
		}catch(Exception e){
			Log.i("ZVC","getMasterMuteRecordsCount " +  e.toString());
			// Returning -1 separates a failed query from an empty table.
			count = -1;
		}

		return count;
	}


}
