/*
 * Stores and reads int values by key in the private "ZVCPrefsFile" preferences; the dialog keeps
 * the scanner volume here across ringer mode changes.
 */
package com.symbol.zebravolumecontrol;

import android.content.Context;
import android.content.SharedPreferences;

public class zvcSharedPreference {

	Context mContext;
	SharedPreferences settings = null;
	public zvcSharedPreference(Context context) {
		mContext = context; 
		settings =mContext. getSharedPreferences("ZVCPrefsFile", Context.MODE_PRIVATE);
	}
	
	public void setPrefValue(String prefString,int val){
		if(settings != null){
			SharedPreferences.Editor editor = settings.edit();
		    editor.putInt(prefString, val);
		    // commit writes synchronously.
		    editor.commit(); 
		}
	}
	
	/**
	 * Returns -1 when the key is absent, so a stored -1 looks the same as nothing saved.
	 */
	public int getPrefValue(String prefString){
		int value = -1;
		if(settings != null){
			value =	settings.getInt(prefString, -1);
		}
		return value;
	}
}
