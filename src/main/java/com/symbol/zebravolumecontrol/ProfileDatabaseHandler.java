/*
 * Keeps one row of volume settings per audio stream in a SQLite table named profileSettings,
 * seeded from the ConstantValues defaults. initializeDatabase inserts the seven default rows
 * through addStreamSetting, and updateStreamRecord rewrites a row by id. The two read methods run
 * their query on a new worker thread while the caller waits on a lock object for the worker's
 * notify. Each data method opens the database and closes it itself, so no connection stays open
 * between calls.
 */
package com.symbol.zebravolumecontrol;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.AudioManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ProfileDatabaseHandler extends SQLiteOpenHelper {
	int getcount = 0;
	String countQuery = "SELECT  * FROM " + "profileSettings";
	Object threadRecordCountLock = new Object();
	Object threadAllStreamRecordLock = new Object();
	List<StreamSettings> streamList = new ArrayList<StreamSettings>();
	String selectQuery = "SELECT  * FROM " + "profileSettings" + " ORDER BY id ASC";

	public ProfileDatabaseHandler(Context context) {
		// This is version 2, so opening a database file created with an older version runs
		// onUpgrade, which discards all stored rows.
		super(context, "profileSettingsDatabase", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("ZVC","ZVC DB onCreate");
		try {
			// The id column is a plain INTEGER with no key or unique constraint, so inserting the
			// same stream twice leaves two rows with that id. Column order matters because
			// getAllStreamRecords reads columns by index 0 to 8 in exactly this order.
			String CREATE_XML_TABLE = "CREATE TABLE " + "profileSettings" + "("
				+ "id" + " INTEGER," + "profilename" + " TEXT,"
				+ "label" + " TEXT," + "icon" + " TEXT,"
				+ "speakerVolume" + " TEXT," + "receiverVolume" + " TEXT,"
				+ "whsVolume" + " TEXT," + "bthsVolume" + " TEXT,"
				+ "userCanView" + " INTEGER"
				+ ")";
			db.execSQL(CREATE_XML_TABLE);
		} catch (Exception e) {
			Log.i("ZVC","database onCreate" + e.toString());
			e.getMessage();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		try {
			Log.i("ZVC","DB onUpgrade");
			// The table is dropped rather than migrated, so every stored setting is lost and
			// onCreate recreates it empty; nothing here reseeds it.
			db.execSQL("DROP TABLE IF EXISTS " + "profileSettings");
			onCreate(db);
		} catch (Exception e) {
			Log.i("ZVC","onupgrade "+ e.toString() );
			e.getMessage();
		}
	}

	/**
	 *** Adding records to DB
	 ***/
	public void initializeDatabase(Context ctx) {
		try {
			// This builds seven rows, one per listed stream, and none of these ids makes
			// getDefaultStream return null. Nothing checks for existing ids, so calling this on a
			// populated table adds duplicates.
			StreamSettings createStreamRecord[] = {
				ConstantValues.getDefaultStream(AudioManager.STREAM_MUSIC),
				ConstantValues.getDefaultStream(AudioManager.STREAM_RING),
				ConstantValues.getDefaultStream(AudioManager.STREAM_NOTIFICATION),
				ConstantValues.getDefaultStream(AudioManager.STREAM_ALARM),
				ConstantValues.getDefaultStream(AudioManager.STREAM_SYSTEM),
				ConstantValues.getDefaultStream(AudioManager.STREAM_VOICE_CALL),
				// scanner beep stream
				ConstantValues.getDefaultStream(99)
			};
			// addStreamSetting catches its own errors, so one failed insert does not stop the
			// remaining ones.
			for (int count = 0; count < createStreamRecord.length; count++)
				addStreamSetting(createStreamRecord[count]);
		}
		catch (Exception e) {
			Log.i("ZVC","initializeDatabase " + e.toString());
		}
	}

	/**
	 * Opens a writable connection on each call and closes it even when the setting is null, in
	 * which case nothing is inserted. The row id comes from the setting, not from SQLite, and the
	 * insert result is not checked.
	 */
	void addStreamSetting(StreamSettings streamSetting) {
		try{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			if(streamSetting != null){
				values.put("id", streamSetting.getID());
				values.put("profilename", streamSetting.getProfileName());
				values.put("label", streamSetting.getLabel()); 
				values.put("icon", streamSetting.getIcon()); 
				values.put("speakerVolume", streamSetting.getSpeakerVolume()); 
				values.put("receiverVolume", streamSetting.getReceiverVolume()); 
				values.put("whsVolume", streamSetting.getWHSVolume()); 
				values.put("bthsVolume", streamSetting.getBTHSVolume()); 
				values.put("userCanView", streamSetting.getUserCanView());
				db.insert("profileSettings", null, values);
			}
			db.close();
		} catch (Exception e) {
			Log.i("ZVC","addStreamSetting " + e.toString());
			e.getMessage();
		}
	}

	/**
	 *** Getting all stream records
	 ***/
	public List<StreamSettings> getAllStreamRecords() {
		// This stays null if anything throws, so callers get null on failure and an empty list
		// when the table is empty.
		List<StreamSettings> strmlst = null;
		// The list is reset before the worker starts. The worker fills this shared field, and the
		// caller returns that same list object.
		streamList = new ArrayList<StreamSettings>();
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run()  {
					final SQLiteDatabase db = ProfileDatabaseHandler.this.getWritableDatabase();
					synchronized(threadAllStreamRecordLock){
						// ORDER BY id ASC returns rows in stream-id order, so voice call (0) comes
						// first and the 99 row comes last.
						Cursor cursor = db.rawQuery(selectQuery, null);
						if (cursor.moveToFirst()) {
							do {
								StreamSettings streamSettings = new StreamSettings();
								// id and userCanView are stored as INTEGER but read back as
								// strings and parsed to int.
								streamSettings.setID(Integer.parseInt(cursor.getString(0)));
								streamSettings.setProfileName(cursor.getString(1));
								streamSettings.setLabel(cursor.getString(2));
								streamSettings.setIcon(cursor.getString(3));
								streamSettings.setSpeakerVolume(cursor.getString(4));
								streamSettings.setReceiverVolume(cursor.getString(5));
								streamSettings.setWHSVolume(cursor.getString(6));
								streamSettings.setBTHSVolume(cursor.getString(7));
								streamSettings.setUserCanView(Integer.parseInt(cursor.getString(8)));
								streamList.add(streamSettings);
							} while (cursor.moveToNext());
						}
						cursor.close();
						db.close();
						// This wakes the caller blocked in wait below. The worker can only reach
						// it after that wait has released the lock.
						threadAllStreamRecordLock.notify();
					}
				}
			});
			// start the worker while holding the lock so its notify cannot precede the wait
			synchronized(threadAllStreamRecordLock){
				t.start();
				// wait releases the lock so the worker can enter its synchronized block. It
				// returns only after the worker has called notify and left that block.
				threadAllStreamRecordLock.wait();
			}
			strmlst = streamList;
		}
		catch (Exception e) {
			Log.i("ZVC","getAllStreams "  + e.toString());
		}
		return strmlst;
	}

	/**
	 *** Updating single Stream Record
	 ***/
	public int updateStreamRecord(StreamSettings streamSettings) {
		// Returns the count reported by update. That is 0 when no row has the id, more than 1 if
		// the id was inserted twice, and -1 if an exception was thrown.
		int err = -1;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("profilename",streamSettings.getProfileName());
			values.put("label", streamSettings.getLabel()); 
			values.put("icon",streamSettings.getIcon()); 
			values.put("speakerVolume", streamSettings.getSpeakerVolume());
			values.put("receiverVolume",  streamSettings.getReceiverVolume());
			values.put("whsVolume", streamSettings.getWHSVolume());
			values.put("bthsVolume", streamSettings.getBTHSVolume());
			values.put("userCanView", streamSettings.getUserCanView());
			// The id is used only in the WHERE clause and is never changed.
			err = db.update("profileSettings", values, "id" + " = ?",
					new String[] {String.valueOf(streamSettings.getID())});
			db.close();
		}
		catch (Exception e) {
		}
		return err;
	}

	/**
	 *** Get Records Count
	 ***/
	public int getStreamRecordsCount() {
		// -1 signals an exception. Otherwise this is the number of rows fetched by SELECT *, for
		// example 7 right after initializeDatabase on a fresh table.
		int recordCount = -1;
		try {
			Thread t = new Thread(new Runnable() {
				@Override
				public void run()  {
					final SQLiteDatabase db = ProfileDatabaseHandler.this.getReadableDatabase();
					synchronized(threadRecordCountLock){
						Cursor cursor = db.rawQuery(countQuery, null);
						// The count is written to the shared field getcount under the lock, and
						// the caller copies it after wait returns.
						getcount = cursor.getCount();
						Log.i("ZVC","ZVC getStreamRecordsCount:" + getcount);
						cursor.close();
						db.close();
						threadRecordCountLock.notify();
					}
				}
			});
			// start the worker while holding the lock so its notify cannot precede the wait
			synchronized(threadRecordCountLock){
				t.start();
				threadRecordCountLock.wait();
			}
			recordCount = getcount;
		} catch (Exception e) {
			Log.i("ZVC","getStreamRecordsCount "  + e.toString());
		}
		return recordCount;
	}
}
