/*
 * Drives each user-visible job end to end through Device: boot, launcher, drags, clicks,
 * broadcasts and remote requests. Each test then checks the results where the app leaves them:
 * stream volumes and ringer mode in the AudioManager, files under ConstantValues.folderPath,
 * database rows, the scanner property read back with getprop, and the rows that a screen or popup
 * shows. FACTORY_ROWS and FACTORY_VOLUMES hold what the factory preset leads to after boot. Every
 * test but the package one starts with boot, since the profile folder, database and service exist
 * only after it.
 */
package com.symbol.zebravolumecontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;

/** One test a job of ../shared/JOBS.md, started as the device starts it. */
public class JobsTest extends DeviceTest {

	/**
	 * Listed in the order that Device.rows walks the full screen: label, then progress/max.
	 */
	static final List<String> FACTORY_ROWS = Arrays.asList("Media volume 9/15", "Ringer volume 5/7",
			"Notification volume 4/7", "Alarm volume 6/7", "System volume 3/7", "Scanner beep volume 6/10");

	/**
	 * Reads streams 0 to 5 by their AudioManager numbers, in the order that FACTORY_VOLUMES lists
	 * them.
	 */
	int[] volumes() {
		int[] volumes = new int[6];
		for (int stream = 0; stream < 6; stream++)
			volumes[stream] = audio.getStreamVolume(stream);
		return volumes;
	}

	/** Voice call 3, system 3, ring 5, music 9, alarm 6, notification 4. */
	static final int[] FACTORY_VOLUMES = {3, 3, 5, 9, 6, 4};

	@Test
	public void bootSetsTheProfileUpAndAppliesItsPresets() throws Exception {
		device.boot();
		// The service has bound the privileged command runner that Device serves.
		assertNotNull(ZVCService.mPrivilegedCommandRunner);
		assertEquals("rwxrwxr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(Paths.get(ConstantValues.folderPath))));
		assertEquals(file("system/etc/factoryPreset.xml"), file(ConstantValues.folderPath + "factoryPreset.xml"));
		assertEquals("factoryPreset", file(ConstantValues.folderPath + "active"));
		List<StreamSettings> rows = databaseRows();
		// Seven rows, the last for the scanner beep of factoryPreset.
		assertEquals(7, rows.size());
		assertEquals("factoryPreset", rows.get(6).getProfileName());
		assertEquals("Scanner beep volume", rows.get(6).getLabel());
		assertArrayEquals(FACTORY_VOLUMES, volumes());
		// The property reads 6, the same level that the scanner row shows as 6/10 in FACTORY_ROWS.
		assertEquals("6", Device.getprop(ConstantValues.vvsPropName));
	}

	@Test
	public void packageChangeOfThisAppRunsTheSetupAndOfAnotherDoesNothing() throws Exception {
		// An intent with data goes through Device's own receiver dispatch; no service being
		// created shows the receiver ignored another package.
		device.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.other.app")));
		assertNull(device.service);
		// For this app's own package, the full setup runs without a boot broadcast.
		device.broadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + device.app.getPackageName())));
		assertEquals("factoryPreset", file(ConstantValues.folderPath + "active"));
		assertArrayEquals(FACTORY_VOLUMES, volumes());
	}

	@Test
	public void launcherOpensTheFullScreenAndOkAndBackCloseIt() throws Exception {
		device.boot();
		VolumeControlUI screen = device.launch();
		assertEquals(FACTORY_ROWS, Device.rows(screen));
		assertEquals("v 1.0", ((TextView) screen.findViewById(R.id.versionLabel)).getText().toString());
		assertEquals("factoryPreset", ((Button) screen.findViewById(R.id.selectProfileButton)).getText().toString());
		// A highlight is shown by its view having a background: unmute has one, mute none.
		assertNotNull(screen.findViewById(R.id.unmuteButtonSelected).getBackground());
		assertNull(screen.findViewById(R.id.muteButtonSelected).getBackground());
		for (int button : new int[] {R.id.okButton, R.id.muteButton, R.id.vibrateButton, R.id.unmuteButton})
			assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
		screen.findViewById(R.id.okButton).performClick();
		assertTrue(screen.isFinishing());

		// The first screen has finished, so a fresh one is launched to try the back key.
		screen = device.launch();
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void draggingABarSetsTheVolumeAndPlaysASample() throws Exception {
		device.boot();
		VolumeControlUI screen = device.launch();
		// Drags the music bar to 12 of its 15.
		device.drag((SeekBar) screen.findViewById(R.id.mmSeekbar), 12);
		assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Playing works because Device's media info provider gives every source a length.
		assertTrue(ZVCAudioAPI.mPlayer.isPlaying());

		// Ring at 0 switches to vibrate, and ring, notification and system bars all read 0.
		device.drag((SeekBar) screen.findViewById(R.id.ringtoneSeekbar), 0);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertTrue(Device.rows(screen).containsAll(
				Arrays.asList("Ringer volume 0/7", "Notification volume 0/7", "System volume 0/7")));
	}

	@Test
	public void draggingTheScannerBarSetsThePropertyAndKeepsThePreviousLevel() throws Exception {
		device.boot();
		VolumeControlUI screen = device.launch();
		device.drag((SeekBar) screen.findViewById(R.id.scannerSeekbar), 8);
		assertEquals("8", Device.getprop(ConstantValues.vvsPropName));
		// The level before the drag, 6, is kept under ZVCPrevValue.
		assertEquals(6, new zvcSharedPreference(device.app).getPrefValue("ZVCPrevValue"));
		List<Intent> sent = shadowOf(device.app).getBroadcastIntents();
		// The last broadcast sent tells others of the scanner level change.
		assertEquals("com.symbol.intent.zvc.scanbeepvolumechanged", sent.get(sent.size() - 1).getAction());

		device.drag((SeekBar) screen.findViewById(R.id.scannerSeekbar), 0);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
	}

	@Test
	public void ringerButtonsSetTheModeTheMasterMuteAndTheHighlight() throws Exception {
		device.boot();
		VolumeControlUI screen = device.launch();
		// Columns: button to click, ringer mode expected, master mute value expected, highlight
		// view that should show.
		int[][] cases = {
				{R.id.muteButton, AudioManager.RINGER_MODE_SILENT, 1, R.id.muteButtonSelected},
				{R.id.vibrateButton, AudioManager.RINGER_MODE_VIBRATE, 1, R.id.vibrateButtonSelected},
				{R.id.unmuteButton, AudioManager.RINGER_MODE_NORMAL, 0, R.id.unmuteButtonSelected}};
		for (int[] c : cases) {
			screen.findViewById(c[0]).performClick();
			assertEquals(c[1], audio.getRingerMode());
			assertEquals(c[2], new MasterMuteDatabaseHandler(device.app).getMasterMuteRecord().getMasterMute());
			// Exactly one highlight has a background after each click.
			for (int highlight : new int[] {R.id.muteButtonSelected, R.id.vibrateButtonSelected, R.id.unmuteButtonSelected})
				assertEquals(highlight == c[3], screen.findViewById(highlight).getBackground() != null);
		}
	}

	@Test
	public void choosingAProfileMakesItActiveAndReopensTheScreenWithIt() throws Exception {
		device.boot();
		// Written after boot so that the list includes it.
		writeProfile("Quiet", QUIET);
		VolumeControlUI screen = device.launch();
		screen.findViewById(R.id.selectProfileButton).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Quiet", shadowOf(list).getItems()[0].toString());
		shadowOf(list).clickOnItem(0);
		// The positive button confirms the item picked.
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The choice starts work that only run() carries out; it also opens a new screen, which
		// becomes device.screen.
		device.run();
		assertEquals("Quiet", file(ConstantValues.folderPath + "active"));
		assertEquals("Quiet", databaseRows().get(0).getProfileName());
		assertEquals(7, ZVCService.streams.size());
		assertTrue(device.screen != screen);
		assertEquals("Quiet", ((Button) device.screen.findViewById(R.id.selectProfileButton)).getText().toString());
		// The label comes from the Quiet file while the bar still reads 9 of 15.
		assertEquals("Quiet music 9/15", Device.rows(device.screen).get(0));
	}

	@Test
	public void volumeKeyShowsThePopupWhichClosesThreeSecondsLater() throws Exception {
		device.boot();
		// Stream 3 is music, so the popup starts with only the music row.
		volumeKey(3);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		View window = popup.getWindow().getDecorView();
		assertEquals(Arrays.asList("Media volume 9/15"), Device.rows(window));
		assertEquals(View.VISIBLE, window.findViewById(R.id.muteButton).getVisibility());
		window.findViewById(R.id.expand_icon).performClick();
		assertEquals(FACTORY_ROWS, Device.rows(window));

		// A second key updates the popup already showing; the test reads the same window.
		volumeKey(2);
		assertTrue(Device.rows(window).contains("Ringer volume 5/7"));
		// Three seconds after the last key the popup closes.
		idleFor(3);
		assertFalse(popup.isShowing());
	}

	@Test
	public void compactScreenShowsOneRowAndClosesItself() throws Exception {
		device.boot();
		VolumeControlUI screen = device.open(new Intent(device.app, VolumeControlUI.class)
				.putExtra("FullScreen", false).putExtra("ActiveStream", AudioManager.STREAM_MUSIC));
		// run() lets the work started by the screen finish before the rows are read.
		device.run();
		assertEquals(Arrays.asList("Media volume 9/15"), Device.rows(screen));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.expand_icon).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.selectProfileButton).getVisibility());
		idleFor(3);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void ringerModeChangeMutesAndRestoresTheScannerAndRedrawsTheScreen() throws Exception {
		device.boot();
		VolumeControlUI screen = device.launch();
		// The test sends the ringer mode broadcast itself after changing the mode.
		audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		device.broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// Silent sets the scanner property to 0 while ZVCPrevValue keeps 6, which normal mode
		// restores.
		assertEquals("0", Device.getprop(ConstantValues.vvsPropName));
		assertEquals(6, new zvcSharedPreference(device.app).getPrefValue("ZVCPrevValue"));
		assertNotNull(screen.findViewById(R.id.muteButtonSelected).getBackground());
		assertTrue(Device.rows(screen).contains("Scanner beep volume 0/10"));

		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		device.broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		assertEquals("6", Device.getprop(ConstantValues.vvsPropName));
		assertNotNull(screen.findViewById(R.id.unmuteButtonSelected).getBackground());
	}

	@Test
	public void remoteRequestSetsTheRingerModeAndSwitchesProfile() throws Exception {
		device.boot();
		writeProfile("Quiet", QUIET);
		// MuteVibrateState 2 asks for vibrate and action 1 switches to Quiet.
		send(request("2", "1", "Quiet"));
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals("Quiet", file(ConstantValues.folderPath + "active"));
		// Quiet's music level 2,20,18 is stored as 2,15,7, and the stream goes to 7, the third
		// field.
		assertEquals("2,15,7", databaseRows().get(3).getSpeakerVolume());
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
