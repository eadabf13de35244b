/*
 * Holds the app's shared path, command and property-name strings and its default icon resource
 * ids, and builds the default settings for each supported stream. getDefaultStream maps an
 * AudioManager stream id, or 99, to a fresh StreamSettings built from the matching default volume
 * string. It stores that object in the matching static field before returning it, and
 * ProfileDatabaseHandler seeds its table from these objects.
 */
package com.symbol.zebravolumecontrol;

import android.media.AudioManager;

import java.io.File;

public class ConstantValues {
	public static String TLC    = "AudioVolUIMgr";


	/**
	 * File.separator is used with no leading separator, so this is a relative path. It ends in a
	 * separator so a file name can be appended directly, as logFile does.
	 */
	public static String folderPath = "enterprise" +
		File.separator + "usr" +
		File.separator + "persist" +
		File.separator + "audiovoluimgr"	+ File.separator;

	public static String factoryPresetPath = "system" +
		File.separator + "etc" +
		File.separator ;
	public static String factoryPresetName = "factoryPreset";

	public static String logFile    = folderPath  + "AudioLog.txt";

	/**
	 * The trailing spaces let a path be appended to form a full shell command; chownCommand also
	 * ends in a space for the same reason.
	 */
	public static String chmodCommand   = "/system/bin/chmod 775  ";

	public static String chownCommand   = "/system/bin/chown system:system ";
	public static String getVVSPropCommand   = "getprop persist.symbol.scanner.beepVol";

	/**
	 * This is the same property that getVVSPropCommand queries, held without the command prefix.
	 */
	public static String vvsPropName  = "persist.symbol.scanner.beepVol";

	//Names in stream name in xml
	public static String musicName = "Music";
	public static String ringtoneName = "Ringtone";
	public static String notificationName = "Notification";
	public static String alarmName = "Alarm";
	public static String systemName = "System";
	public static String voicecallName = "Voicecall";
	public static String scannerName = "Scanner";

        public static int mmDefaultIcon = R.drawable.ic_audio_vol;
        public static int ringDefaultIcon = R.drawable.ic_audio_ring_notif;
        public static int notifDefaultIcon = R.drawable.ic_audio_notification;
        public static int systemDefaultIcon = R.drawable.ic_audio_vol;
        public static int alarmDefaultIcon = R.drawable.ic_audio_alarm;
        public static int voiceDefaultIcon = R.drawable.ic_audio_ring_notif;
        public static int vvsDefaultIcon = R.drawable.ic_scanner_beep_white_64;

	//default stream volume
	static String mmDefaultVolume = "0,15,5";
	static String ringtoneDefaultVolume = "0,7,5";
	static String notificationDefaultVolume = "0,7,5";
	static String systemDefaultVolume = "0,7,5";
	static String alarmDefaultVolume = "0,7,5";
	static String voiceCallDefaultVolume = "0,5,5";
	static String vvsDefaultVolume = "0,10,5";

	//default streams
	public static StreamSettings mmDefaultStream = null;
	public static StreamSettings ringDefaultStream = null;
	public static StreamSettings notifDefaultStream = null;
	public static StreamSettings alarmDefaultStream = null;
	public static StreamSettings systemDefaultStream = null;
	public static StreamSettings inCallDefaultStream = null;
	public static StreamSettings vvsDefaultStream = null;


	/**
	 * Every call allocates a new object and overwrites the cached field, so an instance returned
	 * earlier is no longer the stored one. For example, STREAM_RING yields id STREAM_RING, three
	 * empty strings, "0,7,5" in all four volume positions and a last argument of 1. An id not
	 * listed here returns null and changes no field.
	 */
	public static StreamSettings getDefaultStream(int streamName){
		switch(streamName){
		case AudioManager.STREAM_MUSIC:
			mmDefaultStream = new StreamSettings(AudioManager.STREAM_MUSIC, "", "", "", mmDefaultVolume, mmDefaultVolume, mmDefaultVolume, mmDefaultVolume, 1);
			return mmDefaultStream;

		case AudioManager.STREAM_RING:
			ringDefaultStream = new StreamSettings(AudioManager.STREAM_RING, "", "", "", ringtoneDefaultVolume, ringtoneDefaultVolume, ringtoneDefaultVolume, ringtoneDefaultVolume, 1);
			return ringDefaultStream;

		case AudioManager.STREAM_NOTIFICATION:
			notifDefaultStream = new StreamSettings(AudioManager.STREAM_NOTIFICATION, "", "", "", notificationDefaultVolume, notificationDefaultVolume, notificationDefaultVolume, notificationDefaultVolume, 1);
			return notifDefaultStream;

		case AudioManager.STREAM_ALARM:
			alarmDefaultStream = new StreamSettings(AudioManager.STREAM_ALARM, "", "", "", alarmDefaultVolume, alarmDefaultVolume, alarmDefaultVolume, alarmDefaultVolume, 1);
			return alarmDefaultStream;

		case AudioManager.STREAM_SYSTEM:
			systemDefaultStream = new StreamSettings(AudioManager.STREAM_SYSTEM, "", "", "", systemDefaultVolume, systemDefaultVolume, systemDefaultVolume, systemDefaultVolume, 1);
			return systemDefaultStream;

		case AudioManager.STREAM_VOICE_CALL:
			inCallDefaultStream = new StreamSettings(AudioManager.STREAM_VOICE_CALL, "", "", "", voiceCallDefaultVolume, voiceCallDefaultVolume, voiceCallDefaultVolume, voiceCallDefaultVolume, 1);
			return inCallDefaultStream;

		// scanner beep stream
		case 99:
			// Unlike every AudioManager stream above, this entry passes 0 rather than 1 as its
			// last argument.
			vvsDefaultStream = new StreamSettings(99, "", "", "", vvsDefaultVolume, vvsDefaultVolume, vvsDefaultVolume, vvsDefaultVolume, 0);
			return vvsDefaultStream;

		default:
			return null;

		}
	}
}
