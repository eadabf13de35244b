/*
 * Shows a volume popup that binds to ZVCService, waits briefly for its property settings, then
 * builds a ZVCAudioAPI over the inflated layout and wires either the full dialog or the small
 * auto-closing one. The service is unbound as soon as setup ends, so later work goes through zac
 * and the static fields. Ringer mode broadcasts are funnelled through VolumeControlHandler, which
 * mutes or restores the scanner volume and refreshes the UI. In full mode a profile picker lists
 * the XML files in the profile folder, and on a new choice writes its name to an "active" file and
 * broadcasts an update.
 */
package com.symbol.zebravolumecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VolumeControlUI extends Activity {

	Context context = this;
	AudioManager audio;
	ZVCService mService;
	static String currentSelectedProfile = null;
	static String currentProfile = null;
	static Intent startIntent = null;
	static boolean fullscreen = false;
	static boolean inCall = false;

	/**
	 * Counts every ".xml" file in the profile folder, the factory preset included, so a count of 1
	 * means the picker has nothing to offer.
	 */
	static int xmlValidProfileCount = 0;
	static boolean onCreateVolume = false;
	int selectedIndex;

	int activeStream = -1;
	int vibrateDuration = 300;
	String volumeKeyPress = null;
	boolean RingSilent = false;
	boolean mHasVibrator;
	zvcSharedPreference zvcSharedPref = null;

	/**
	 * Idle time in milliseconds before the small popup closes itself; onUserInteraction restarts
	 * it.
	 */
	private final int delayTime = 3000;
	private Handler myHandler = new Handler();
	public static MasterMuteDatabaseHandler db;

	boolean mBound = false;
	ZVCAudioAPI zac = null;
	BroadcastReceiver ringerModeReceiver = null;
	/**
	 * Message 1 is posted on each ringer mode change. In silent or vibrate mode a positive scanner
	 * volume is saved under "ZVCPrevValue" and set to 0; in normal mode the saved value is
	 * restored if the scanner is at 0 or below. Example: volume 5, switch to vibrate, 5 is saved
	 * and 0 set; back to normal, 0 reads as muted and 5 is written back.
	 */
	private final Handler VolumeControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (zac != null && zvcSharedPref != null) {
					if (audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE || audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						int vol = zac.getScannerVolume();
						if (vol > 0) {
							// A reading of Integer.MAX_VALUE is not saved, but the scanner is
							// still set to 0 below.
							if (vol != Integer.MAX_VALUE)
								zvcSharedPref.setPrefValue("ZVCPrevValue", vol);
							zac.setScannerVolume(0);
						}
					} else if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
						int getPrevScanVol = zvcSharedPref.getPrefValue("ZVCPrevValue");

						// With a stored value of -1 the current volume is used instead, so a
						// scanner at 0 stays at 0.
						if (getPrevScanVol == -1) {
							getPrevScanVol = zac.getScannerVolume();
						}
						if (zac.getScannerVolume() <= 0) {
							zac.setScannerVolume(getPrevScanVol);
						}
					}
					zac.setAllStreamsUI();
					zac.setRingerModeButtonHighlight();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		Intent intent = new Intent(this, ZVCService.class);
		// The layout is not set here; it is inflated only once the service connects.
		bindService(intent, mConnection, BIND_AUTO_CREATE);
		startIntent = getIntent();
		// Extract appropriate data from the Intent
		fullscreen = startIntent.getBooleanExtra("FullScreen", true);
		// Missing extras give the full dialog and the ring stream; the stream is copied to a
		// static field that ZVCAudioAPI reads.
		activeStream = startIntent.getIntExtra("ActiveStream", AudioManager.STREAM_RING);
		ZVCAudioAPI.visibleStream = activeStream;
		onCreateVolume = true;
	}

	private void listenToRingerMode() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		ringerModeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				String action = intent.getAction();
				if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
					// Dropping any pending message means a burst of broadcasts leads to one UI
					// refresh, not several.
					VolumeControlHandler.removeMessages(1);
					VolumeControlHandler.sendMessage(VolumeControlHandler.obtainMessage(1));
				}
			}
		};
		// Registered on the activity context and unregistered in onStop.
		context.registerReceiver(ringerModeReceiver, filter);
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {

			Vibrator v = null;
			List<StreamSettings> streams = null;
			ZVCService.LocalBinder binder = (ZVCService.LocalBinder) service;
			mService = binder.getService();
			mBound = true;
			int nTimeout=0;
			String DataBaseSet = "";
			PropertySetting ps = null;
			v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			Log.i("ZVC", "ZVC onServiceConnected");

			// Wait briefly for the service to provide the property settings

			
			while (mService.getPropertySettings() == null && nTimeout < 10)   {
				try {
					Log.i("ZVC","Loop "+nTimeout);
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				nTimeout++;
			}
			
			ps = mService.getPropertySettings();
			DataBaseSet = mService.getDataBaseSetCompletion();
			// Both values are needed; without them no content view is set and neither UI branch
			// below runs.
			if (ps != null && DataBaseSet != null) {

				Log.i("ZVC", "ZVC VolUI PS not NULL DataBaseSet=" + DataBaseSet);
				streams = mService.getStreams();
				// The profile name is taken from the first stream, so the service must return a
				// non-empty list.
				currentProfile = streams.get(0).getProfileName();

				// Initializing the Controls
				setContentView(R.layout.full_volume_popup);

				if (audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION) {

					inCall = true;

				} else {
					inCall = false;
				}

				db = new MasterMuteDatabaseHandler(context);

				View view = getWindow().getDecorView().findViewById(android.R.id.content);

				zac = new ZVCAudioAPI(context, streams, ps, db, view, fullscreen);
				zvcSharedPref = new zvcSharedPreference(context);

				listenToRingerMode();
				if (v != null) {
					mHasVibrator = v.hasVibrator();
				}

			} else {
				DataBaseSet = "";
				Log.i("ZVC", "ZVC VolUI PS IS NULL DataBaseSet=" + DataBaseSet);

			}

			// The full dialog always wires the ringer buttons and the profile picker; the vibrate
			// buttons are hidden on devices without a vibrator.
			if (fullscreen && (zac != null) && (DataBaseSet != null)) {
				setTheme(android.R.style.Theme_Holo_Dialog);
				zac.setRingerModeButtonHighlight();
				zac.setFullUI();
				zac.muteButtonListener();
				zac.unmuteButtonListener();
				if (mHasVibrator) {
					zac.vibrateButtonListener();
				} else {
					findViewById(R.id.vibrateButtonSelected).setVisibility(View.INVISIBLE);
					ImageButton vibrateButton = (ImageButton) findViewById(R.id.vibrateButton);
					vibrateButton.setVisibility(View.INVISIBLE);
				}
				selectProfileButtonListener();
			} else if ((zac != null) && (DataBaseSet != null)) {
				setTheme(android.R.style.Theme_Holo_Dialog_NoActionBar);
				zac.setSmallUI();
				myHandler.postDelayed(closeControls, delayTime);
				findViewById(R.id.selectProfileButton).setVisibility(View.GONE);
				findViewById(R.id.selectProfileButtonBorder).setVisibility(View.GONE);
				ImageButton imageButton = (ImageButton) findViewById(R.id.expand_icon);

				if (audio.getMode() != AudioManager.MODE_IN_CALL && audio.getMode() != AudioManager.MODE_IN_COMMUNICATION) {

					zac.muteButtonListener();
					zac.unmuteButtonListener();
					if (mHasVibrator) {
						zac.vibrateButtonListener();
					} else {
						findViewById(R.id.vibrateButtonSelected).setVisibility(View.INVISIBLE);
						ImageButton vibrateButton = (ImageButton) findViewById(R.id.vibrateButton);
						vibrateButton.setVisibility(View.INVISIBLE);
					}
					ZVCAudioAPI.menuExpanded = false;
					imageButton.setImageResource(R.drawable.arrow_down_float);
				} else {
					// During a call the ringer mode buttons are hidden
					imageButton.setVisibility(View.GONE);
					findViewById(R.id.muteButtonSelected).setVisibility(View.GONE);
					findViewById(R.id.vibrateButtonSelected).setVisibility(View.GONE);
					findViewById(R.id.unmuteButtonSelected).setVisibility(View.GONE);
					ImageButton muteButton = (ImageButton) findViewById(R.id.muteButton);
					ImageButton vibrateButton = (ImageButton) findViewById(R.id.vibrateButton);
					ImageButton unmuteButton = (ImageButton) findViewById(R.id.unmuteButton);
					
					muteButton.setVisibility(View.GONE);
					vibrateButton.setVisibility(View.GONE);
					unmuteButton.setVisibility(View.GONE);
				}

				// Vibrating
				if (ZVCAudioAPI.visibleStream == AudioManager.STREAM_RING && audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && mHasVibrator) {
					v.vibrate(vibrateDuration);
				}
			} else {
				Log.i("ZVC", "ZVC VolUI FullScreen check both PS and DATABASE null");

			}
			// Runs on every path, including the failed one, so the binding lasts only for this
			// setup.
			unbindService(mConnection);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}
	};

	public void selectProfileButtonListener() {

		Button selectProfileButton = (Button) findViewById(R.id.selectProfileButton);
		selectProfileButton.setVisibility(View.VISIBLE);
		findViewById(R.id.selectProfileButtonBorder).setVisibility(View.VISIBLE);

		if (currentProfile != null) {
			if (!currentProfile.equals(ConstantValues.factoryPresetName)) {
				selectProfileButton.setText(currentProfile);
			} else {
				selectProfileButton.setText(ConstantValues.factoryPresetName);
			}
		}

		selectProfileButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// These values are reset on every click, so a second opening does not count files
				// twice or keep an earlier pick.
				selectedIndex = -1;
				xmlValidProfileCount = 0;
				currentSelectedProfile = currentProfile;

				ArrayList<String> profileNames = new ArrayList<String>();
				// Files are sorted by path before listing, so names appear in alphabetical order.
				final File volCtrlFolder = new File(ConstantValues.folderPath);

				if (volCtrlFolder.exists()) {
					String[] fileNames;
					File[] files = volCtrlFolder.listFiles();
					File file = null;

					Arrays.sort(files);

					fileNames = new String[files.length];

					for (int i = 0; i < files.length; i++) {

						file = files[i];
						fileNames[i] = file.getName();

						if (fileNames[i].endsWith(".xml")) {

							String profileName = fileNames[i];
							// For example "Quiet.xml" becomes "Quiet"; replace removes every
							// ".xml" in the name, not only the suffix.
							profileName = profileName.replace(".xml", "");

							xmlValidProfileCount++;

							// The factory preset is counted above but never offered in the list.
							if (profileName.equals(ConstantValues.factoryPresetName) == false) {

								profileNames.add(profileName);

								if (profileName.equals(currentProfile)) {
									// The index is the position in profileNames, not in files,
									// since skipped files and the preset shift the positions.
									selectedIndex = profileNames.size() - 1;
									Log.i("ZVC", currentProfile + " " + i);

								}
							}

						}
					}

					// Only the factory preset exists, nothing to choose from
					if (xmlValidProfileCount == 1) {

						return;

					}

				}

				// If the folder is missing the dialog still opens, with an empty list.
				final String[] stringArray = profileNames.toArray(new String[profileNames.size()]);

				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Select Volume UI Profile");
				// A selectedIndex of -1 opens the list with nothing checked.
				builder.setSingleChoiceItems(stringArray, selectedIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						currentSelectedProfile = stringArray[which];

					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						currentSelectedProfile = currentProfile;
					}
				});

				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {

						try {
							// Choosing the profile already in use does nothing, and the dialog
							// just closes while the activity stays open.
							if ((currentSelectedProfile != null) && ((currentSelectedProfile.equals(currentProfile)) == false)) {

								ZVCAudioAPI.shouldReadXml = true;
								File active = new File(ConstantValues.folderPath + "active");

								// The file is created first so the ownership change below has a
								// file to act on before it is written.
								active.createNewFile();

								if (ZVCService.mPrivilegedCommandRunner != null) {

									try {
										int processID = ZVCService.mPrivilegedCommandRunner.execute(ConstantValues.chownCommand + ConstantValues.folderPath + "active");
										// Waits for the chown process before the name is written.
										ZVCService.mPrivilegedCommandRunner.wait(processID, 1);
										Log.i("ZVC", "chown success: active profile_screen_update");
									} catch (RemoteException e) {
										e.printStackTrace();
									}
								}

								PrintWriter writer = new PrintWriter(ConstantValues.folderPath + "active");
								writer.println(currentSelectedProfile);
								writer.close();
								// Receivers of this broadcast load the new profile; shouldReadXml
								// was set above for the same reason.
								Intent i = new Intent("com.symbol.zebravolumecontrol.profileUpdate");
								sendBroadcast(i);
								finish();

							}
						} catch (IOException e) {
							// An IOException from creating or writing the file only logs, and the
							// activity stays open.
							Log.e("ZVC", "VolumeControlUI Exception found: " + e.toString());

						}

					}
				});

				Dialog dialog = builder.create();
				dialog.show();

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		onCreateVolume = false;
		// Both volume keys are consumed on press and release, so the system does not handle them
		// while the popup is shown.
		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			if (!fullscreen) {
			}
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			if (!fullscreen) {

			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/** Consumes volume key releases. **/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onUserInteraction() {
		// Each touch in the small popup restarts the timer; a touch at 2 s moves the close from 3
		// s to 5 s.
		if (!fullscreen && myHandler != null) {
			myHandler.removeCallbacks(closeControls);
			myHandler.postDelayed(closeControls, delayTime);
		}
	}

	/**
	 * Stops any preview sound and releases the shared player before closing, as onStop does.
	 */
	private Runnable closeControls = new Runnable() {
		public void run() {
			if (!fullscreen) {

				if (ZVCAudioAPI.streamSound != null) {
					ZVCAudioAPI.streamSound.stop();
				}

				if (ZVCAudioAPI.mPlayer != null) {
					ZVCAudioAPI.mPlayer.release();
					ZVCAudioAPI.mPlayer = null;
				}

				finish();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Resets the expanded state so the small popup starts collapsed.
		if (!fullscreen && ZVCAudioAPI.menuExpanded) {

			ZVCAudioAPI.menuExpanded = false;

		}
	}

	@Override
	public void onStop() {
		if (ZVCAudioAPI.streamSound != null) {
			ZVCAudioAPI.streamSound.stop();
		}

		if (ZVCAudioAPI.mPlayer != null) {
			ZVCAudioAPI.mPlayer.release();
			ZVCAudioAPI.mPlayer = null;
		}

		if (ringerModeReceiver != null) {
			context.unregisterReceiver(ringerModeReceiver);
		}
		super.onStop();
		// Finishing here means the popup is never brought back after it leaves the screen.
		this.finish();
	}

}
