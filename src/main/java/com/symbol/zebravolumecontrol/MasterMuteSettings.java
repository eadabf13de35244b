/*
 * Value holder pairing a row id with a mute flag, passed into and returned from the database
 * handler.
 */
package com.symbol.zebravolumecontrol;

public class MasterMuteSettings {

	int id , masterMute ;

	/********************************************************************
	 * Purpose: Constructors and getters
	 ********************************************************************/
	// Empty constructor
	public MasterMuteSettings() {

	}

	/**
	 * Callers seed this with id 1 and flag 0.
	 */
	public MasterMuteSettings(int _id, int _masterMute) {       
		id = _id;
		masterMute = _masterMute;
	}

	public int getID() {
		return this.id;
	}

	public int getMasterMute() {
		return this.masterMute;
	}


}
