/*
 * Builds and drives a volume-control screen from a list of stream settings. For each stream it
 * binds the row, label, icon and seek bar, and clamps volumes to per-output-mode min and max
 * limits. User changes go back through AudioManager, or for stream 99 (the scanner) into a system
 * property that is read by a shell command and set by a privileged command runner. Mute, vibrate
 * and unmute buttons, and seek bars moving to or from zero, switch the ringer mode, update the
 * master-mute record and redraw the ring, notification and system rows. Most state is static and
 * shared, so the constructor, which captures the streams and view and already calls
 * setAllStreamsUI, must run before the other UI or listener methods.
 */
package com.symbol.zebravolumecontrol;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ZVCAudioAPI {
	/**
	 * Used for system services, broadcasts and the OK button's finish(), so it must be an Activity
	 * whenever setFullUI is used.
	 */
	Context context; 
	/**
	 * Scratch value that setSeekBar writes just before it creates a listener; the listener's field
	 * initializer copies it, so each listener keeps its own stream ID.
	 */
	int seekbarStreamID;
	private final ContentResolver mContentResolver;
	/**
	 * True while the small UI shows every user-viewable row; toggled by the arrow listener and
	 * read back by refreshSmallUI.
	 */
	static boolean menuExpanded = false;
	/**
	 * The static fields below are shared by all instances, and each constructor call overwrites
	 * them.
	 */
	static View activityView;
	static AudioManager audio;
	static MasterMuteDatabaseHandler masterMuteDB = null;
	/**
	 * Holds the master-mute value read from the database; the code compares it with 0 and 1, and 1
	 * triggers mute handling for the ring, notification and system streams.
	 */
	static int masterMuteStatus;
	static List<StreamSettings> streams = new ArrayList<StreamSettings>();
	int processID = -1;
	static PropertySetting ps = null;
	/**
	 * Stream ID of the single row shown when the small UI is collapsed; passed to
	 * setStreamVisibility by setSmallUI and refreshSmallUI.
	 */
	static int visibleStream;
	static boolean shouldReadXml = false;
	/**
	 * The ringtone and media player most recently started by playStreamSound; both are stopped or
	 * released when a seek bar touch starts or the OK button is pressed.
	 */
	static Ringtone streamSound;
	static boolean fullscreen = false;
	/**
	 * The constructor replaces these defaults with the list entries that have the matching stream
	 * IDs; the ringer-mode code always works through the ring, notification and system entries.
	 */
	StreamSettings mmStream   = ConstantValues.mmDefaultStream;
	StreamSettings ringStream = ConstantValues.ringDefaultStream;
	StreamSettings notifStream = ConstantValues.notifDefaultStream;
	StreamSettings alarmStream = ConstantValues.alarmDefaultStream;
	StreamSettings systemStream = ConstantValues.systemDefaultStream;
	StreamSettings inCallStream = ConstantValues.inCallDefaultStream;
	StreamSettings vvsStream = ConstantValues.vvsDefaultStream;
	static MediaPlayer mPlayer;		
	/**
	 * Output route string from getDevicemode, used as the key for every getMinVolume and
	 * getMaxVolume lookup.
	 */
	static String mode;
	zvcSharedPreference zvcSharedPref = null;
	
	// function to construct the object for ZVC audio API
	public ZVCAudioAPI(Context _context, List<StreamSettings> streams_temp, PropertySetting ps_temp, MasterMuteDatabaseHandler mmDB_temp, 
			View activityViewTemp, boolean fullscreen_temp) {
		// Store the arguments in the fields.
		context             = _context;
		// Stored statically, so every instance sees the list passed to the most recent constructor
		// call.
		streams			    = streams_temp;
		ps                  = ps_temp;
		masterMuteDB        = mmDB_temp;
		fullscreen          = fullscreen_temp;
		mContentResolver    = context.getContentResolver();
		activityView        = activityViewTemp;
		audio               = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// The master-mute status is read once here; with no database the static value keeps
		// whatever it held before.
		if (masterMuteDB != null) {
			MasterMuteSettings mm = masterMuteDB.getMasterMuteRecord();	
			masterMuteStatus = mm.getMasterMute();
		}
		
		zvcSharedPref = new zvcSharedPreference(context);
		
		// Computed once, before any seek bar is set up, so later route changes are not picked up
		// by this instance.
		mode = getDevicemode();
		
		// Make the directory if it does not already exist.
		try {
			// Runs the permission command and the owner change only when the folder is first
			// created; any exception is swallowed so UI setup still proceeds.
			File file = new File(ConstantValues.folderPath );
			if (!file.exists()) {
				file.mkdirs();				
				Runtime.getRuntime().exec(ConstantValues.chmodCommand +  ConstantValues.folderPath );
				if( ps != null) {
					Log.i("ZVC", "ZVC AudioAPI Makes the volume control folder if it doesn't already exist" );
					ps.chownFile(ConstantValues.chownCommand, ConstantValues.folderPath);
				}
			}
		} catch (Exception e) {
		}

		Log.i("ZVC", "ZVC UI called" );
		
		// Loop to find the streams to be set up on the UI and set findViewByID and the seek bars for each.
		for (int i = 0; i < streams.size(); i++) {
			int streamID = streams.get(i).getID();
			// A null seek bar means the row's views are not bound yet, so they are looked up by
			// stream ID; rows that are already bound are reused.
			if  (streams.get(i).getSeekBar() == null)
			    streams.get(i).getUIElements(streamID); 
			
			// IDs are AudioManager stream types, plus 99 for the scanner; if two entries share an
			// ID, the later one wins.
			if (streamID == AudioManager.STREAM_MUSIC)  {
				mmStream = streams.get(i);
			}
			else if (streamID == AudioManager.STREAM_RING) {
				ringStream = streams.get(i);
			}
			
			else if (streamID == AudioManager.STREAM_ALARM) {
				alarmStream = streams.get(i);
			}
			else if (streamID == AudioManager.STREAM_SYSTEM) {
				systemStream = streams.get(i);
			}
			else if (streamID == AudioManager.STREAM_VOICE_CALL) {
				inCallStream = streams.get(i);
			}
			else if (streamID == AudioManager.STREAM_NOTIFICATION) {
				notifStream = streams.get(i);
			}
			else if (streamID == 99) {
				vvsStream = streams.get(i);
			}
			
		  }
		
		// Set up the UI for all the streams.
	    setAllStreamsUI();
		
	}
	
	/*function to return the current device mode*/
	public String getDevicemode() {
		String devicemode;
		// Example traces: mode IN_CALL with no headset, SCO or speakerphone gives "Receiver";
		// IN_CALL with speakerphone on gives "Speaker"; NORMAL with a wired headset gives "WHS".
		// A2DP alone only counts when the outer condition already holds.
		if ((audio.getMode() != AudioManager.MODE_IN_CALL && audio.getMode() != AudioManager.MODE_IN_COMMUNICATION) ||
				audio.isWiredHeadsetOn() || audio.isBluetoothScoOn() || audio.isSpeakerphoneOn()) {
			if (audio.isWiredHeadsetOn())
				devicemode = "WHS";					// Wired headset is on
			else if (audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn())
				devicemode = "BTHS";    			// Bluetooth headset
			else
				devicemode = "Speaker";				// Internal speaker
		}
		else {
			devicemode = "Receiver";				// Internal Receiver
		}
		
		return devicemode;
	}
	
	/*function to return if the device is in a call or not*/
	public boolean isInCall() {
		boolean inCall = false;
		// Returns false until a constructor has set the static AudioManager.
		if (audio != null) {
			if (audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION)
				inCall = true;
			else
				inCall = false;
		}
		
		return inCall;
	}
	
	// function to set the fullscreen UI components like the version label and ok button.
	public void setFullUI() {
		// Shows the version label and OK button; pressing OK stops any sample sound before
		// finishing the Activity.
		getVersionNumber();
		activityView.findViewById(R.id.okButton).setVisibility(View.VISIBLE);
		final Button okButton = (Button)activityView.findViewById(R.id.okButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {		
				if(streamSound != null)
					streamSound.stop();
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
				((Activity)context).finish();
			}
		});
	}

	// function to set the small UI components like the stream visibility and the arrow button.
	public void setSmallUI()  {
		try {
			// Set all the visibleStreams(stream types selected for display by the user)
			setStreamVisibility(visibleStream);
			activityView.findViewById(R.id.expand_icon).setVisibility(View.VISIBLE);
			// For the voice call and Bluetooth SCO views, no expand listener is attached here.
			if (visibleStream != AudioManager.STREAM_VOICE_CALL && visibleStream != AudioManager.STREAM_BLUETOOTH_SCO)
				   addListenerOnButton(visibleStream);
		} catch (Exception e) {
		}
	}

	// function to setup the UI components for all available streams.
	public void setAllStreamsUI() {
		try {
			if (streams != null) {
			    // Loop through all the available streams to set the UI components.
				for (int i = 0; i < streams.size(); i++) {
					RelativeLayout rl = streams.get(i).getRelativeLayout();
					
					// Make invisible for streams that the user does not want to see.
					// In small UI mode, the voicecall stream is also shown while in a call, in communication or in normal mode.
					// In full screen mode, only the streams the user can view are shown.
					if (streams.get(i).getUserCanView() == 1 || (!fullscreen && streams.get(i).getID() == AudioManager.STREAM_VOICE_CALL && 
							(audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION || audio.getMode() == AudioManager.MODE_NORMAL))) {
						// Set label if not null or empty.
						String newLabel = streams.get(i).getLabel();
						if (newLabel != null  && !newLabel.equals(""))
							streams.get(i).getTextView().setText(newLabel); 
						// set icon if new icon path string is set from the configuration file. Null if no path string is set in the configuration file, else empty string fro incorrect path string.
						String newIcon = streams.get(i).getIcon();
						// A null icon means a default icon is used, passed here as an empty path,
						// which has no file. An empty string leaves the current icon as it is. Any
						// other value is tried as a file path.
						if (newIcon != null) {
							if (!newIcon.equals("")) 
								setStreamIcon(streams.get(i).getID(), newIcon);
						}
						else {
							setStreamIcon(streams.get(i).getID(), "");
						}
						SeekBar seekBar = streams.get(i).getSeekBar();
						rl.setVisibility(View.VISIBLE);
						// Besides setting max and progress, this also attaches the row's change
						// listener.
						setSeekBar(streams.get(i), seekBar);
							
					}
					else { 
						rl.setVisibility(View.GONE);
					}
				}
			}
			else {
				Log.i("ZVC", "ZVC List of all the streams NULL" );
			}
		} catch (Exception e) {
			// An exception ends the loop, so rows after the failing one are left as they were.
			Log.i("ZVC", "ZVC Error setting up the UI: " + e.toString());
		}
	}

	// function to setup the UI components for all visible streams. Some are marked gone by the user in the configuration file and those streams will not be setup for UI operations.
	public void setVisibleStreamsUI(int StreamID) {
		try {
			// StreamID is used as a list index, not matched against getID, so this relies on each
			// list position holding the stream with that ID; an index error is caught and logged.
			if (streams != null && StreamID != 99) {
				RelativeLayout rl = streams.get(StreamID).getRelativeLayout();
				// Set the stream label if not null or not empty.
			   	String newLabel = streams.get(StreamID).getLabel();
			   	if (newLabel != null  && !newLabel.equals(""))
			   		streams.get(StreamID).getTextView().setText(newLabel);
			   	// set the stream icon if not null. If null, set the default icon. If a new string(which is the path string to the icon file) is set in the configuration file, set that. The
			   	// string will be empty in case of an incorrect icon path.
			   	String newIcon = streams.get(StreamID).getIcon();
			   	if (newIcon != null) {
			   		if (!newIcon.equals("")) {
			   			setStreamIcon(streams.get(StreamID).getID(), newIcon);
			   		}
			   	}
			   	else {
			   		setStreamIcon(streams.get(StreamID).getID(), "");
				}
			   	SeekBar seekBar = streams.get(StreamID).getSeekBar();
			   	rl.setVisibility(View.VISIBLE);
			   	setSeekBar(streams.get(StreamID), seekBar);
			}
		} catch (Exception e) {
			Log.i("ZVC", "ZVC Error setting up the UI: " + e.toString());
		}
	}
	
	// function to set the the Icon ImageViews for streams.
	public void setStreamIcon(int streamToSet, String iconPath) {
		StreamSettings stream = null;
		// Looks up the row by ID; if more than one entry matches, the last wins, and with no match
		// nothing changes.
		for (int i = 0; i< streams.size(); i++) {
			if (streams.get(i).getID() == streamToSet)
				stream = streams.get(i);
		}
		if (stream != null) {
			ImageView iv = stream.getImageView();
			int ringerMode = audio.getRingerMode();
			// Precedence: silent or vibrate icons for ring, notification and system come first,
			// then in-call mute icons, then the configured file or the default icon.
			if ((ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) && 
				(streamToSet == AudioManager.STREAM_RING || streamToSet == AudioManager.STREAM_NOTIFICATION || streamToSet == AudioManager.STREAM_SYSTEM)) {
				// In vibrate mode ring gets the vibrate icon and notification the mute icon, while
				// the system icon is left unchanged; silent gives all three mute icons. Each
				// applies only if the ringer mode affects that stream.
				if(ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
					if (isRingerModeAffectedStreams(streamToSet)) {
						if (iv != null) {
							if (streamToSet == AudioManager.STREAM_NOTIFICATION) {
								iv.setImageResource(R.drawable.ic_audio_notification_mute);
							}
							else if (streamToSet == AudioManager.STREAM_RING) {
								iv.setImageResource(R.drawable.ic_audio_ring_notif_vibrate);
							}
						}
					}
				}
				else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {	
					if (isRingerModeAffectedStreams(streamToSet)) {
						if (iv != null) {
							if (streamToSet == AudioManager.STREAM_RING) 
								iv.setImageResource(R.drawable.ic_audio_ring_notif_mute);
							else if (streamToSet == AudioManager.STREAM_NOTIFICATION)
								iv.setImageResource(R.drawable.ic_audio_notification_mute);
							else if (streamToSet == AudioManager.STREAM_SYSTEM)
								iv.setImageResource(R.drawable.ic_audio_vol_mute);
						}
					}
				}
			}
			else if (audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
				// During a call, music, ring and system show the mute icon and notification its
				// mute icon; alarm, voice call and scanner keep their current icon.
				if (streamToSet != AudioManager.STREAM_ALARM && streamToSet != AudioManager.STREAM_VOICE_CALL && streamToSet != 99) {
					if (streamToSet == AudioManager.STREAM_MUSIC || streamToSet == AudioManager.STREAM_RING || streamToSet == AudioManager.STREAM_SYSTEM) {
						iv.setImageResource(R.drawable.ic_audio_vol_mute);
					}
					else if (streamToSet == AudioManager.STREAM_NOTIFICATION) {
						iv.setImageResource(R.drawable.ic_audio_notification_mute);
					}
				}
			}
			else {
				if (iv != null) {
					// An existing file is decoded to a bitmap; a path with no file, or a null
					// path, falls back to the stream's default icon.
					if (iconPath != null) {
						File image = new File(iconPath);
						if (image != null) {
							if (image.exists()) {
								Bitmap myBitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
								iv.setImageBitmap(myBitmap);
							}
							else {
								if (streamToSet == AudioManager.STREAM_MUSIC)
									iv.setImageResource(ConstantValues.mmDefaultIcon);
								else if (streamToSet == AudioManager.STREAM_RING) 
									iv.setImageResource(ConstantValues.ringDefaultIcon);
								else if (streamToSet == AudioManager.STREAM_NOTIFICATION) 
									iv.setImageResource(ConstantValues.notifDefaultIcon);
								else if (streamToSet == AudioManager.STREAM_SYSTEM) 
									iv.setImageResource(ConstantValues.systemDefaultIcon);
								else if (streamToSet == AudioManager.STREAM_ALARM) 
									iv.setImageResource(ConstantValues.alarmDefaultIcon);
								else if (streamToSet == AudioManager.STREAM_VOICE_CALL) 
									iv.setImageResource(ConstantValues.voiceDefaultIcon);
								else if (streamToSet == 99) 
									iv.setImageResource(ConstantValues.vvsDefaultIcon);
							}
						}
					}
					else {
						if (streamToSet == AudioManager.STREAM_MUSIC)
							iv.setImageResource(ConstantValues.mmDefaultIcon);
						else if (streamToSet == AudioManager.STREAM_RING) 
							iv.setImageResource(ConstantValues.ringDefaultIcon);
						else if (streamToSet == AudioManager.STREAM_NOTIFICATION) 
							iv.setImageResource(ConstantValues.notifDefaultIcon);
						else if (streamToSet == AudioManager.STREAM_SYSTEM) 
							iv.setImageResource(ConstantValues.systemDefaultIcon);
						else if (streamToSet == AudioManager.STREAM_ALARM) 
							iv.setImageResource(ConstantValues.alarmDefaultIcon);
						else if (streamToSet == AudioManager.STREAM_VOICE_CALL) 
							iv.setImageResource(ConstantValues.voiceDefaultIcon);
						else if (streamToSet == 99) 
							iv.setImageResource(ConstantValues.vvsDefaultIcon);
					}
				}
			}
		}
	}
	
	// function to set up the listener for the arrow to expand and collapse. Display/ Hide the user configured streams marked gone and show all the streams available on the device.
	public void addListenerOnButton(final int visibleStream) {
		// The visibleStream parameter is captured when the listener is attached and shadows the
		// static field; each click toggles between that one row and every user-viewable row
		// (Integer.MAX_VALUE).
		final ImageButton imageButton = (ImageButton)activityView.findViewById(R.id.expand_icon);
		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!menuExpanded) {
					setStreamVisibility(Integer.MAX_VALUE);
					menuExpanded = true;
					imageButton.setImageResource(R.drawable.arrow_up_float);
				}
				else {
					setStreamVisibility(visibleStream);
					menuExpanded = false;
					imageButton
					.setImageResource(R.drawable.arrow_down_float);
				}
			}
		});
	}
	// function to configure the on click listener for the mute button.
	public void muteButtonListener() {
		ImageButton muteButton = (ImageButton)activityView.findViewById(R.id.muteButton);
		muteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Acts only when the ringer is not already silent. The highlight, ringer mode and
				// master-mute record (1,1) change first, and volumes are read afterwards so the
				// bars show what the mode change left.
				if (audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
				activityView.findViewById(R.id.muteButtonSelected).setBackgroundResource(R.drawable.mode_selected);
				activityView.findViewById(R.id.vibrateButtonSelected).setBackgroundResource(0);
				activityView.findViewById(R.id.unmuteButtonSelected).setBackgroundResource(0);
				audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				Log.i("ZVC", "ZVC Ringer mode set to mute" );		
				if (masterMuteDB != null) 
	    			masterMuteDB.updateMasterMuteRecord(new MasterMuteSettings(1,1));
				
				// Icons are redrawn only for streams that the ringer mode affects; these
				// setProgress calls are not from the user, so no volume is written back.
				if (ringStream != null || notifStream != null || systemStream != null) {
					int currentRingVolume = audio.getStreamVolume(ringStream.getID());
					int currentnotifVolume = audio.getStreamVolume(notifStream.getID());
					int currentSystemVolume = audio.getStreamVolume(systemStream.getID());
					ringStream.getSeekBar().setProgress(currentRingVolume);
					notifStream.getSeekBar().setProgress(currentnotifVolume);
					systemStream.getSeekBar().setProgress(currentSystemVolume);
					if(isRingerModeAffectedStreams(ringStream.getID()))
						setStreamIcon(ringStream.getID(), "");
					if(isRingerModeAffectedStreams(notifStream.getID()))
					   setStreamIcon(notifStream.getID(), "");
					if(isRingerModeAffectedStreams(systemStream.getID()))
						setStreamIcon(systemStream.getID(), "");
				}
				}
			}
		});	
	}
	
	// function to configure the on click listener for the vibrate button.
	public void vibrateButtonListener() {
		ImageButton vibrateButton = (ImageButton)activityView.findViewById(R.id.vibrateButton);
		vibrateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same order as the mute handler, but all three icons are redrawn without the
				// affected-stream check; setStreamIcon itself leaves the system icon alone in
				// vibrate mode.
				if (audio.getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
				activityView.findViewById(R.id.muteButtonSelected).setBackgroundResource(0);
				activityView.findViewById(R.id.vibrateButtonSelected).setBackgroundResource(R.drawable.mode_selected);
				activityView.findViewById(R.id.unmuteButtonSelected).setBackgroundResource(0);
				audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				Log.i("ZVC", "ZVC Ringer mode set to vibrate" );		
				if (masterMuteDB != null) // to prevent crash when master mute database could not be opened.
	    			masterMuteDB.updateMasterMuteRecord(new MasterMuteSettings(1,1));
				if (ringStream != null || notifStream != null || systemStream != null) {
					int currentRingVolume = audio.getStreamVolume(ringStream.getID());
					int currentnotifVolume = audio.getStreamVolume(notifStream.getID());
					int currentSystemVolume = audio.getStreamVolume(systemStream.getID());
					ringStream.getSeekBar().setProgress(currentRingVolume);
					notifStream.getSeekBar().setProgress(currentnotifVolume);
					systemStream.getSeekBar().setProgress(currentSystemVolume);
					setStreamIcon(ringStream.getID(), "");
					setStreamIcon(notifStream.getID(), "");
					setStreamIcon(systemStream.getID(), "");
				} 
				}
			}
		});	
	}

	// function to configure the on click listener for the unmute button.
	public void unmuteButtonListener() {
		ImageButton unmuteButton = (ImageButton)activityView.findViewById(R.id.unmuteButton);
		unmuteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Restores the configured icons first, then writes master mute (1,0) and refreshes
				// the bars. The notification bar is raised to its mode minimum, for example volume
				// 0 and minimum 2 gives progress 2; only the bar changes, not the system volume.
				if (audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				activityView.findViewById(R.id.muteButtonSelected).setBackgroundResource(0);
				activityView.findViewById(R.id.vibrateButtonSelected).setBackgroundResource(0);
				activityView.findViewById(R.id.unmuteButtonSelected).setBackgroundResource(R.drawable.mode_selected);
				audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
				if (ringStream != null || notifStream != null || systemStream != null) {
					setStreamIcon(ringStream.getID(), ringStream.getIcon());
					setStreamIcon(notifStream.getID(), notifStream.getIcon());
					setStreamIcon(systemStream.getID(), systemStream.getIcon());
				Log.i("ZVC", "ZVC Ringer mode set to normal" );		
				if (masterMuteDB != null)// to prevent crash when master mute database could not be opened.
	    			masterMuteDB.updateMasterMuteRecord(new MasterMuteSettings(1,0));
				int currentRingVolume = audio.getStreamVolume(ringStream.getID());
				int currentnotifVolume = audio.getStreamVolume(notifStream.getID());
				if (mode != null) {
					if (currentnotifVolume < notifStream.getMinVolume(mode))
					   currentnotifVolume = notifStream.getMinVolume(mode);
				}
				int currentSystemVolume = audio.getStreamVolume(systemStream.getID());
				ringStream.getSeekBar().setProgress(currentRingVolume);
				notifStream.getSeekBar().setProgress(currentnotifVolume);
				systemStream.getSeekBar().setProgress(currentSystemVolume);
				} 
				}
			}
		});	
	}

	// function to set the currentVisibility of the streams according to the ones not marked gone by the user in the configuration file. 
	public void setStreamVisibility (int visibleStream) {
		if (streams != null) {
			for(int i = 0; i< streams.size(); i++) {
				// Integer.MAX_VALUE selects every row with userCanView 1; any other value shows
				// only the row with that ID, apart from the call exceptions below, which use the
				// static visibleStream.
				if (streams.get(i).getID() == visibleStream || (visibleStream == Integer.MAX_VALUE && streams.get(i).getUserCanView() == 1)) {
					streams.get(i).getRelativeLayout().setVisibility(View.VISIBLE);
				}
				else {
					// If the voicecall stream is the last visible stream, keep it visible while in a call or in communication mode.
					if (streams.get(i).getID() == ZVCAudioAPI.visibleStream && ZVCAudioAPI.visibleStream == AudioManager.STREAM_VOICE_CALL &&
						(audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION ))  {
						streams.get(i).getRelativeLayout().setVisibility(View.VISIBLE);
					}
					// If the bluetooth SCO stream is the last visible stream, show the voicecall stream instead while in a call, in communication or in normal mode.
					else if (streams.get(i).getID() == AudioManager.STREAM_VOICE_CALL && ZVCAudioAPI.visibleStream == AudioManager.STREAM_BLUETOOTH_SCO &&
							(audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION || audio.getMode() == AudioManager.MODE_NORMAL)) {
						streams.get(i).getRelativeLayout().setVisibility(View.VISIBLE);
					}
					else {
						streams.get(i).getRelativeLayout().setVisibility(View.GONE);
					}
				}
			}
		}
	}

	// function to set the seekbar for each stream.
	public void setSeekBar(final StreamSettings streamToSet, SeekBar seekBar) {
		int streamID = streamToSet.getID();
		int currentVolume;
		int defaultMaxVolume;
		int maxVolume = 0;
		int minVolume = 0;
		// Must be set before the listener below is created, because the listener copies it at that
		// moment.
		seekbarStreamID = streamID;

		// If mode has not been set yet, don't set the minVolume and maxVolume from the stream settings.
		if (mode != null) {
			minVolume = streamToSet.getMinVolume(mode);
			maxVolume = streamToSet.getMaxVolume(mode);
		}

		// Get the current and default max volume of the stream, or of the scanner using the getprop command.
		if (streamID != 99) {
			// For voice call over SCO, the SCO stream's volume and maximum are used and the
			// configured maximum is ignored.
			if (streamID == AudioManager.STREAM_VOICE_CALL && audio.isBluetoothScoOn()) {
				currentVolume    = audio.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
				defaultMaxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);
				maxVolume        = defaultMaxVolume;
			}
			else {
				currentVolume    = audio.getStreamVolume(streamID);
				defaultMaxVolume = audio.getStreamMaxVolume(streamID);
			}
		}
		else { // for the scanner
			// The scanner has a fixed maximum of 10; an unreadable volume (Integer.MAX_VALUE) is
			// shown as 10.
			defaultMaxVolume = 10; // default max value
			currentVolume = getScannerVolume();
			if (currentVolume == Integer.MAX_VALUE)
				currentVolume = defaultMaxVolume;
		}

		// In the small UI, offset all the volumes of the voice call stream by 1.
		if (streamID == AudioManager.STREAM_VOICE_CALL && !fullscreen) { 
		   defaultMaxVolume++;  
		   currentVolume ++;  
		   maxVolume ++; 
		   minVolume ++;
		}
		seekBar.setMax(defaultMaxVolume);
		
		// Integer.MAX_VALUE from the settings means no configured limit, so the device maximum is
		// used.
		if (maxVolume == Integer.MAX_VALUE)
			maxVolume = defaultMaxVolume;

		// If the record says master mute is off but the ringer is not normal, the record is
		// switched on and reread, so the mute handling below applies to ring, notification and
		// system.
		if ((masterMuteStatus == 0 && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && masterMuteDB != null)) {
			masterMuteDB.updateMasterMuteRecord(new MasterMuteSettings(1,1));
			masterMuteStatus = masterMuteDB.getMasterMuteRecord().getMasterMute();
		}
		// While in a call (music, ring, notification and system streams) or on master mute (ring, notification and system streams),
		// set the progress only if the volume is muted or within range.
		if (((isInCall() && (streamID == AudioManager.STREAM_MUSIC || streamID == AudioManager.STREAM_RING || streamID == AudioManager.STREAM_NOTIFICATION || streamID == AudioManager.STREAM_SYSTEM)) || 
			((masterMuteStatus == 1 && (streamID == AudioManager.STREAM_RING || streamID == AudioManager.STREAM_NOTIFICATION || streamID == AudioManager.STREAM_SYSTEM))))) {
			if (currentVolume < 1)
			   seekBar.setProgress(currentVolume);
			// condition for all streams that are in correct range, with or without offset.
			else if (currentVolume >= minVolume && currentVolume <= maxVolume) {
			   seekBar.setProgress(currentVolume);
			}
		}
		else {

			// Otherwise the bar is clamped: min 2, max 6 with current 0 shows 2, with current 9
			// shows 6. Only the bar changes here, not the stream volume.
			if (currentVolume < minVolume)
			   seekBar.setProgress(minVolume);
			else if (currentVolume > maxVolume)
			   seekBar.setProgress(maxVolume);
			else 
			   seekBar.setProgress(currentVolume);
		}
		// Set the ringMode icons for ring, notification and system streams if you are on silent or vibrate mode.
		int ringMode = audio.getRingerMode();
		// Setting up any one of the three ringer streams while silent or vibrate redraws the icons
		// of all three.
		if ((ringMode == AudioManager.RINGER_MODE_SILENT || ringMode == AudioManager.RINGER_MODE_VIBRATE) && 
			(streamID == AudioManager.STREAM_RING || streamID == AudioManager.STREAM_NOTIFICATION || streamID == AudioManager.STREAM_SYSTEM)) {
			if (isRingerModeAffectedStreams(ringStream.getID()))
				setStreamIcon(ringStream.getID(), "");
			if (isRingerModeAffectedStreams(notifStream.getID()))
				setStreamIcon(notifStream.getID(), "");
			if (isRingerModeAffectedStreams(systemStream.getID()))
				setStreamIcon(systemStream.getID(), "");
		}

		// function to set the On seekbar change listener for each stream seekbar.
		final SeekBar.OnSeekBarChangeListener streamSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
			// Captured when the listener is built; onProgressChanged later reassigns it from
			// streamToSet.
			int streamID = seekbarStreamID;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
				// play the stream sound if full screen and streamID is between voice call(0) and notification(5). While in a call, only the alarm stream sound is played.
				if (fullscreen && (streamID != 99 && streamID >= AudioManager.STREAM_VOICE_CALL && streamID <= AudioManager.STREAM_NOTIFICATION)) {
					if (streamID == AudioManager.STREAM_ALARM && isInCall())
						playStreamSound(streamID);
					else if (!isInCall())
						playStreamSound(streamID);
				}
				// broadcast that the scanner volume has been changed.
				if (streamID == 99)
				{
					// Sent on release so other components can reread the scanner volume once
					// dragging ends.
					Intent in = new Intent("com.symbol.intent.zvc.scanbeepvolumechanged");
					context.sendBroadcast(in);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// stop any ringtone that is playing.
				if(streamSound != null)
					streamSound.stop();
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				} 
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Only user drags write volumes; the many programmatic setProgress calls in this
				// class pass through without side effects.
				if (fromUser) {
					streamID = streamToSet.getID();
					// During a call only voice call, alarm and scanner are adjusted; other bars
					// still move, but their volume is not written.
					if (!isInCall() || (isInCall() && (streamID == AudioManager.STREAM_VOICE_CALL || streamID == AudioManager.STREAM_ALARM || streamID == 99))) {
						// currentValue is the volume before this change and is used below to
						// detect leaving zero; an unreadable scanner volume counts as 0.
						int currentValue = 0;
						int maxValue = streamToSet.getMaxVolume(mode);

						if (streamID != 99) {
							if (streamID == AudioManager.STREAM_VOICE_CALL && audio.isBluetoothScoOn()) {
								currentValue = audio.getStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO);
								maxValue     =  audio.getStreamMaxVolume(AudioManager.STREAM_BLUETOOTH_SCO);
							}
							else {
								currentValue = audio.getStreamVolume(streamID);
							}
						}
						else {
							currentValue = getScannerVolume();
							if (currentValue == Integer.MAX_VALUE)
								currentValue = 0;
						}
						int minValue = streamToSet.getMinVolume(mode);
						// A missing limit becomes the device maximum, or 10 for the scanner.
						if (maxValue == Integer.MAX_VALUE) {
							if (streamID != 99)
								maxValue = audio.getStreamMaxVolume(streamID);
							else
								maxValue = 10;
						}
						// In the small UI, the voice call bar is offset by 1, as setSeekBar shows it.
						int offset = (streamID == AudioManager.STREAM_VOICE_CALL && !fullscreen) ? 1 : 0;
						maxValue += offset;
						minValue += offset;
						int seekValue = seekBar.getProgress();
						// Keep the seek value within the min and max values.
						if (seekValue > maxValue) {
							seekBar.setProgress(maxValue);
							seekValue = maxValue;
						}
						else if (seekValue < minValue) {
							seekBar.setProgress(minValue);
							seekValue = minValue;
						}
						if (streamID != 99) {
							// Flags 0 write the volume without showing the system volume panel or
							// playing a sound.
							if (streamID == AudioManager.STREAM_VOICE_CALL && audio.isBluetoothScoOn())  
								audio.setStreamVolume(AudioManager.STREAM_BLUETOOTH_SCO, seekValue - offset,0);
							else
								audio.setStreamVolume(streamID, seekValue - offset,0);
						}
						else {
							// Before writing, the previous scanner volume is saved under
							// "ZVCPrevValue" unless it is 0 or -1.
							int vol = getScannerVolume();
							if (vol != 0 && vol != -1 && zvcSharedPref != null)
								zvcSharedPref.setPrefValue("ZVCPrevValue", vol);
							setScannerVolume(seekValue);
						}
                        // if any of the ringer mode affected streams are being changed.
						if (streamID != 99 && streamID != AudioManager.STREAM_VOICE_CALL) {
							// For ringer-affected streams, a master-mute record that is on is
							// cleared in the database. Reaching 0 switches to vibrate and zeroes
							// all three visible bars; rising from 0 switches to normal and reloads
							// the bars from system volumes.
							if (isRingerModeAffectedStreams(streamID)) {
								if (masterMuteStatus == 1 && masterMuteDB != null) {
									masterMuteDB.updateMasterMuteRecord(new MasterMuteSettings(1,0));
								}
								SeekBar ringtoneSB = ringStream.getSeekBar(), notificationSB = notifStream.getSeekBar(), systemSB = systemStream.getSeekBar();
								int ringMin   = ringStream.getMinVolume(mode);
								int notifMin  = notifStream.getMinVolume(mode);
								int systemMin = systemStream.getMinVolume(mode);
								if (seekValue == 0) {
										audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

										if (ringStream.getUserCanView() == 1) {
											setStreamIcon(AudioManager.STREAM_RING, "");
											ringtoneSB.setProgress(seekValue);
										}

										if (notifStream.getUserCanView() == 1) {
											setStreamIcon(AudioManager.STREAM_NOTIFICATION, "");
											notificationSB.setProgress(seekValue);
										}

										if (systemStream.getUserCanView() == 1) {
											setStreamIcon(AudioManager.STREAM_SYSTEM, "");
											systemSB.setProgress(seekValue);
										}
								}
								else if (seekValue > 0 && currentValue <= 0) {
									audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
									int val = audio.getStreamVolume(AudioManager.STREAM_RING);
									if (ringStream.getUserCanView() == 1) {
									   setStreamIcon(AudioManager.STREAM_RING, ringStream.getIcon());
									   ringtoneSB.setProgress(val);
									}
									val = audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
									if (notifStream.getUserCanView() == 1) {
										setStreamIcon(AudioManager.STREAM_NOTIFICATION, notifStream.getIcon());
										// After unmuting, the notification bar shows at least 1,
										// or its minimum if that is 1 or more. Example: volume 0
										// with min 3 gives 3; with min 0 it gives 1.
										if (val < 1) {
											if (notifStream.getMinVolume(mode) < 1) 
												val = 1;
											else 
												val = notifStream.getMinVolume(mode);
										}
										notificationSB.setProgress(val);
									}

									val = audio.getStreamVolume(AudioManager.STREAM_SYSTEM);	
									if (systemStream.getUserCanView() == 1) {
										setStreamIcon(AudioManager.STREAM_SYSTEM, systemStream.getIcon());
										systemSB.setProgress(val);
									}
								}
							}
						}
						else if (streamID == 99)  {
							// The scanner drives the ringer mode too: 0 switches to vibrate.
							// Rising from 0 stores the current scanner volume, shows it, then
							// switches to normal.
							SeekBar vvsScannerSB = vvsStream.getSeekBar();
							if (seekValue == 0) {
								audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								if (vvsStream.getUserCanView() == 1) {
								   vvsScannerSB.setProgress(seekValue);
								}
							}
							else if (seekValue > 0 && currentValue <= 0) {
								int ScannerVolume = getScannerVolume();
								if (zvcSharedPref != null)
								   zvcSharedPref.setPrefValue("ZVCPrevValue", ScannerVolume);
								if (vvsStream.getUserCanView() == 1) {
									vvsScannerSB.setProgress(ScannerVolume);
								}
								audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
							}

						}
						// Refreshed after every accepted drag, since the ringer mode may have just
						// changed.
						setRingerModeButtonHighlight();
					}
				}
			}
		};
		// Replaces any listener that an earlier call attached to this bar.
		seekBar.setOnSeekBarChangeListener(streamSeekBarListener);
	}
	// function to check if a stream which is ringer mode affected.
	public boolean isRingerModeAffectedStreams(int streamType) {
		// The setting is a bitmask with one bit per stream type, and 5 is used when it is absent.
		// Ring and voice call bits are always added, so those two always count as affected.
		int mRingermodeAffectedStreams = Settings.System.getInt(mContentResolver, Settings.System.MODE_RINGER_STREAMS_AFFECTED, 5);
		mRingermodeAffectedStreams |= (1<<AudioManager.STREAM_RING) | (1<<AudioManager.STREAM_VOICE_CALL);
		boolean ringerModeAffectedStream;
		// Example: notification (5) tests bit 1<<5 = 32 of the mask.
		if (((1 << streamType) & mRingermodeAffectedStreams) != 0)
			ringerModeAffectedStream = true;
		else
			ringerModeAffectedStream = false;	

		return ringerModeAffectedStream;
	}

	/* function to actually play the stream sound.*/
	public void playStreamSound(int streamID) {
		// Nothing plays for the scanner or for a stream at volume 0; voice call and system get no
		// sound URI, so nothing plays for them either.
		if (streamID != 99 &&  (audio.getStreamVolume(streamID) > 0)) {
			Uri sound = null;
			if (streamID == AudioManager.STREAM_RING)
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			else if (streamID == AudioManager.STREAM_ALARM)
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			else if (streamID == AudioManager.STREAM_NOTIFICATION)
				sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			else if (streamID == AudioManager.STREAM_MUSIC) {
				// Music plays a bundled clip through MediaPlayer, kept in the static field so a
				// later touch or OK can release it.
				mPlayer = MediaPlayer.create(context, R.raw.media_volume);
				if (mPlayer != null)
				    mPlayer.start();
			}
			
			if (sound != null) {
				// The ringtone is kept statically so onStartTrackingTouch and the OK button can
				// stop it.
				streamSound = RingtoneManager.getRingtone(context, sound);
			
				if (streamSound != null && streamID >= AudioManager.STREAM_VOICE_CALL && streamID <= AudioManager.STREAM_NOTIFICATION) {
					// Played on the chosen stream so the sample is heard at that stream's new
					// volume.
					streamSound.setStreamType(streamID);
					streamSound.play();
				}
			}
		} 
	}

	/* function to display the version of the installed app.*/
	public void getVersionNumber() {
		try {
			String packageName = context.getPackageName();

			String version = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			TextView versionLabel = (TextView)activityView.findViewById(R.id.versionLabel);
			// Shows "v " plus the installed versionName; any failure, such as a missing label, is
			// ignored.
			versionLabel.setText("v " + version);

		}
		catch (Exception e) {

		}
	}

	/* function to get the scanner volume. */
	public int getScannerVolume() {
		// Integer.MAX_VALUE is the sentinel for "could not read": empty output, a lone newline, a
		// failed command or a parse error all return it.
		int volume = Integer.MAX_VALUE;
		StringBuffer output=new StringBuffer();
		Process getPropProcess = null;
		try
		{
			getPropProcess = Runtime.getRuntime().exec(ConstantValues.getVVSPropCommand);
			BufferedReader reader = new BufferedReader(new InputStreamReader(getPropProcess.getInputStream()));
			char[] buffer = new char[4096];
			int read;
			while ((read=reader.read(buffer))>0)
			{
				output.append(buffer, 0, read);
			}
			reader.close();
			if (output != null  &&  !output.toString().equals("") && !output.toString().equals("\n")) {
				// The last character (the trailing newline) is dropped before parsing; example
				// output "7\n" gives 7.
				volume = Integer.parseInt(output.toString().substring(0, output.toString().length() - 1));
			}

		} 
		catch (Exception e) {
			Log.i("ZVC", "ZVC Error reading scanner volume: " + e.toString());
		}
		finally {
			// Also closes the process's streams when reading failed.
			if (getPropProcess != null)
				getPropProcess.destroy();
		}

		return volume;        	

	}

	/*function to set the scanner volume.*/
	public void setScannerVolume(int volume) {
		// -1 means re-apply the current scanner value.
		if (volume == -1)
			volume = getScannerVolume();
		try {
			// Without a privileged runner nothing is written; processID keeps the value returned
			// by the last execute call.
			if(ZVCService.mPrivilegedCommandRunner != null) {
				processID = ZVCService.mPrivilegedCommandRunner.execute("/system/bin/setprop " + ConstantValues.vvsPropName + " " + volume);
			}
		} 
		catch (Exception e) {
			Log.e("ZVC", "beepvolset mPrivilegedCommandRunner exception!", e);
		}
	}

	// function to set the button highlight that shows the current ringer mode.
	public void setRingerModeButtonHighlight() {
		// Exactly one of the three mode buttons is highlighted; any other ringer mode leaves the
		// highlights unchanged.
		if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			activityView.findViewById(R.id.muteButtonSelected).setBackgroundResource(0);
			activityView.findViewById(R.id.vibrateButtonSelected).setBackgroundResource(0);
			activityView.findViewById(R.id.unmuteButtonSelected).setBackgroundResource(R.drawable.mode_selected);
		}
		else if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
			activityView.findViewById(R.id.muteButtonSelected).setBackgroundResource(0);
			activityView.findViewById(R.id.vibrateButtonSelected).setBackgroundResource(R.drawable.mode_selected);
			activityView.findViewById(R.id.unmuteButtonSelected).setBackgroundResource(0);

		}
		else if (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			activityView.findViewById(R.id.muteButtonSelected).setBackgroundResource(R.drawable.mode_selected);
			activityView.findViewById(R.id.vibrateButtonSelected).setBackgroundResource(0);
			activityView.findViewById(R.id.unmuteButtonSelected).setBackgroundResource(0);
		}

	}

	/* function to refresh the UI, when it appears in collapse mode */
	public void refreshSmallUI() {
		// Reapplies the stored expanded or collapsed state and the matching arrow icon when the
		// small UI appears again.
		final ImageButton imageButton = (ImageButton)activityView.findViewById(R.id.expand_icon);
		if (menuExpanded) {
			setStreamVisibility(Integer.MAX_VALUE);
			imageButton.setImageResource(R.drawable.arrow_up_float);
		}
		else {
			setStreamVisibility(visibleStream);
			imageButton.setImageResource(R.drawable.arrow_down_float);
		}
	}
}
