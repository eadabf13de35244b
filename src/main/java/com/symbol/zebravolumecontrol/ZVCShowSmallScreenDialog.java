/*
 * Shows a compact volume popup as a dialog that builds a ZVCAudioAPI over its own content view and
 * closes itself after three seconds without activity. Volume changes arrive through updateView,
 * which posts message 2 to a handler; the handler picks the shown stream, redraws it and restarts
 * the dismiss timer. Ringer mode broadcasts post message 1, which zeroes or restores the scanner
 * volume and refreshes the ringer controls. zac, mode, currentProfile and masterMuteDB are static,
 * so they are shared with any other instance. audio and zac are only set in onCreate.
 */
package com.symbol.zebravolumecontrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import java.util.List;

public class ZVCShowSmallScreenDialog extends Dialog {

	List<StreamSettings> smallScreen_streamList = null;
	PropertySetting smallScreen_ps = null;
	public static MasterMuteDatabaseHandler masterMuteDB = null;
	static ZVCAudioAPI zac = null;
	AudioManager audio;
	static int masterMuteStatus;
	boolean RingSilent = false;
	boolean mHasVibrator = false;
	/**
	 * Vibration length in milliseconds, passed to Vibrator.vibrate.
	 */
	int vibrateDuration = 300;
	Vibrator vibService = null;
	boolean fullscreen = false;
	static String currentProfile = null; 
	static String mode;
	static boolean inCall = false;
	/**
	 * Idle time in milliseconds before runnable dismisses the dialog.
	 */
	private final int delayTime = 3000;
	BroadcastReceiver ringerModeReceiver = null;

	zvcSharedPreference zvcSharedPref = null;
	
	private final Handler myHandler = new Handler();
	/**
	 * Each touch or volume event removes this pending dismissal and posts it again, so the dialog
	 * closes 3000 ms after the last activity.
	 */
	final Runnable runnable = new Runnable() {
		public void run() {
			smalldialog.dismiss();
		}
	};

	private final Handler VolumeControlHandler = new Handler() {
		@Override
		public void handleMessage (Message msg) {
			switch (msg.what) {
			// Message 1 comes from the ringer mode receiver. In vibrate or silent mode, a positive
			// scanner volume is saved under "ZVCPrevValue" and set to 0, but Integer.MAX_VALUE is
			// not saved. In normal mode, a volume of 0 or below is restored from the saved value,
			// or from the current reading when nothing is saved (-1). Example: volume 5, then
			// silent saves 5 and sets 0, then normal restores 5.
			case 1:
				if ((zac != null) && (zvcSharedPref != null) && smalldialog.isShowing()) {

					if((audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) || (audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT)){
						int currentScannerVol = zac.getScannerVolume();
						if(currentScannerVol > 0){
							if(currentScannerVol != Integer.MAX_VALUE)
								zvcSharedPref.setPrefValue("ZVCPrevValue", currentScannerVol);
							zac.setScannerVolume(0);
						}
					}else if(audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL){
						int prevValue = zvcSharedPref.getPrefValue("ZVCPrevValue");
						if(prevValue == -1){
							prevValue=zac.getScannerVolume();
						}						
						if(zac.getScannerVolume() <= 0){
							zac.setScannerVolume(prevValue);
						}
					}

					zac.setAllStreamsUI();
					zac.setRingerModeButtonHighlight();

					if(!fullscreen)
						zac.refreshSmallUI();
				}
				break;
			// Message 2 comes from updateView, with the stream in arg1 and the flags in arg2. The
			// timer is restarted at the end even when the dialog is not showing.
			case 2:
				int activeStream = msg.arg1;
				int flags = msg.arg2;
				myHandler.removeCallbacks(runnable);

				if ((null != zac) && smalldialog.isShowing()) {
					// Only the voice call to notification streams and Bluetooth SCO are taken. Any
					// other value keeps the previous visibleStream. Bluetooth SCO shares the voice
					// call layout.
					if ((activeStream == AudioManager.STREAM_BLUETOOTH_SCO) || ((activeStream >= AudioManager.STREAM_VOICE_CALL) &&
							(activeStream <= AudioManager.STREAM_NOTIFICATION))) {

						ZVCAudioAPI.visibleStream = activeStream;
					}

					if ((ZVCAudioAPI.visibleStream != AudioManager.STREAM_VOICE_CALL) && (ZVCAudioAPI.visibleStream != AudioManager.STREAM_BLUETOOTH_SCO)) {
						zac.setVisibleStreamsUI(ZVCAudioAPI.visibleStream);

					} else {
						zac.setVisibleStreamsUI(AudioManager.STREAM_VOICE_CALL);
					}

					// Vibrates only when the change carries FLAG_VIBRATE and the internal ringer
					// mode is vibrate; vibrateDevice then applies its own checks.
					if((flags & AudioManager.FLAG_VIBRATE) == AudioManager.FLAG_VIBRATE) {
						if(audio.getRingerModeInternal() == AudioManager.RINGER_MODE_VIBRATE)
							vibrateDevice();
					}
				}
				myHandler.postDelayed(runnable, delayTime);
				break;
			}
		}
	};

	/**
	 * Set to this in the constructor so the runnable and the handler can reach the dialog.
	 */
	ZVCShowSmallScreenDialog smalldialog = null;

	public ZVCShowSmallScreenDialog(Context context, String profile, List<StreamSettings> streamList, 
			PropertySetting propSetting, int activevisiblestream, boolean FullScreen) {
		super(context, android.R.style.Theme_Holo_Dialog_NoActionBar);
		DialogContext = context;
		smallScreen_streamList = streamList;
		smallScreen_ps = propSetting;
		fullscreen = FullScreen;
		currentProfile = profile;
		// Stored statically so ZVCAudioAPI and later messages start from the stream that opened
		// the popup.
		ZVCAudioAPI.visibleStream = activevisiblestream;
		smalldialog = this;
	}

	Context DialogContext;

	@Override
	protected void onStop() {

		// The receiver only exists when onCreate had a non-null propSetting, and unregistering a
		// receiver that was never registered throws.
		if(ringerModeReceiver != null)
		{
			DialogContext.unregisterReceiver(ringerModeReceiver);    	
		}
		super.onStop();
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		myHandler.removeCallbacks(runnable);
		myHandler.postDelayed(runnable, delayTime);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Vibrates only when there is a vibrator, the shown stream is affected by the ringer mode, and
	 * the public ringer mode is vibrate.
	 */
	private void vibrateDevice(){
		if(zac != null){
			if(mHasVibrator){
				if(zac.isRingerModeAffectedStreams(ZVCAudioAPI.visibleStream)){
					if((audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) && (vibService != null))
						vibService.vibrate(vibrateDuration);
				}
			}

		}
	}

	private void listenToRingerMode() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		ringerModeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) 
				{
					// Dropping a pending message 1 merges a burst of broadcasts into a single
					// refresh.
					VolumeControlHandler.removeMessages(1);
					VolumeControlHandler.sendMessage( VolumeControlHandler.obtainMessage(1));
				}
			}
		};
		DialogContext.registerReceiver(ringerModeReceiver, filter);
	}

	public void onCreate(Bundle savedInstanceState) {
		Log.i("ZVC", "ZVC SmallScreenDialog OnCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		audio = (AudioManager)DialogContext.getSystemService(Context.AUDIO_SERVICE);
		masterMuteDB = new MasterMuteDatabaseHandler(DialogContext); 
		MasterMuteSettings mm = masterMuteDB.getMasterMuteRecord();
		masterMuteStatus = mm.getMasterMute();
		vibService = (Vibrator)DialogContext.getSystemService(Context.VIBRATOR_SERVICE);
		zac = null;
		if(smallScreen_ps != null){
			// Checked in priority order: a call or communication mode gives "Receiver", then wired
			// headset, then Bluetooth A2DP or SCO, and otherwise "Speaker".
			if(audio.getMode() == AudioManager.MODE_IN_COMMUNICATION || audio.getMode() == AudioManager.MODE_IN_CALL){
				mode = "Receiver"; 
			}else if(audio.isWiredHeadsetOn()){
				mode = "WHS"; 
			}else if(audio.isBluetoothA2dpOn() || audio.isBluetoothScoOn()){
				mode = "BTHS"; 
			}else{
				mode = "Speaker";
			}
			

			// The layout must be set before the content view is looked up and handed to
			// ZVCAudioAPI.
			setContentView(R.layout.full_volume_popup);
			View view = this.getWindow().getDecorView().findViewById(android.R.id.content);
			zac = new ZVCAudioAPI(DialogContext, smallScreen_streamList, smallScreen_ps, masterMuteDB, view, fullscreen);
			zvcSharedPref = new zvcSharedPreference(DialogContext);

			listenToRingerMode();

			if(vibService != null)
				mHasVibrator = vibService.hasVibrator();
		}

		// zac is static, and null here when propSetting was null, so this block is skipped and
		// no earlier dialog's views are touched.
		if(zac != null){
			zac.setSmallUI();

			//do the removemessage and post message pairs each time an event occurs
			myHandler.postDelayed(runnable, delayTime);  

			findViewById(R.id.selectProfileButton).setVisibility(View.GONE);
			findViewById(R.id.selectProfileButtonBorder).setVisibility(View.GONE);
			ImageButton expand_button = (ImageButton)findViewById(R.id.expand_icon);

			// During calls, or when the voice call or Bluetooth SCO stream is shown, the ringer
			// buttons and the expand arrow are removed.
			if ((audio.getMode() == AudioManager.MODE_IN_COMMUNICATION) || (audio.getMode() == AudioManager.MODE_IN_CALL) ||
					(ZVCAudioAPI.visibleStream == AudioManager.STREAM_VOICE_CALL) || (ZVCAudioAPI.visibleStream == AudioManager.STREAM_BLUETOOTH_SCO)) {
				expand_button.setVisibility(View.GONE);
				findViewById(R.id.muteButtonSelected).setVisibility(View.GONE);
				findViewById(R.id.vibrateButtonSelected).setVisibility(View.GONE);
				findViewById(R.id.unmuteButtonSelected).setVisibility(View.GONE);

				ImageButton mute = (ImageButton)findViewById(R.id.muteButton);
				ImageButton vibrate = (ImageButton)findViewById(R.id.vibrateButton);
				ImageButton unmute = (ImageButton)findViewById(R.id.unmuteButton);

				mute.setVisibility(View.GONE);
				vibrate.setVisibility(View.GONE);
				unmute.setVisibility(View.GONE);

			} else {

				zac.setRingerModeButtonHighlight();
				zac.muteButtonListener();
				zac.unmuteButtonListener();
				// Without a vibrator, the vibrate buttons are made INVISIBLE rather than GONE, so
				// they keep their space in the row.
				if (mHasVibrator) {
					zac.vibrateButtonListener();
				} else {
					findViewById(R.id.vibrateButtonSelected).setVisibility(View.INVISIBLE);
					findViewById(R.id.vibrateButton).setVisibility(View.INVISIBLE);
				}

				// Each new popup starts collapsed, with the arrow pointing down.
				ZVCAudioAPI.menuExpanded = false;
				expand_button.setImageResource(R.drawable.arrow_down_float);
			}

			// Opening on the ring stream in vibrate mode gives immediate vibration feedback.
			if ((ZVCAudioAPI.visibleStream == AudioManager.STREAM_RING) && 
					audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && mHasVibrator && vibService != null){
				vibService.vibrate(vibrateDuration);
			}
		}

	}

	/**
	 * The handler was created on the dialog's thread, so this funnels each update onto that
	 * thread.
	 */
	public void updateView(int activeStream, int flags) {
		VolumeControlHandler.sendMessage(VolumeControlHandler.obtainMessage(2, activeStream, flags));
	}
}
