/*
 * Checks the rules and error paths that the jobs rest on, with the same Device and helpers as
 * JobsTest. Each test boots, puts the app in a chosen state through files, volumes, requests,
 * drags or keys, and checks what changed and what stayed. Several tests set a volume by hand
 * before acting, so that an unchanged value shows a preset was not applied. The timing tests move
 * the main looper's clock with idleFor to see the close timers restart on each key or touch.
 */
package com.symbol.zebravolumecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends DeviceTest {

	void restart() throws Exception {
		// Hands the running service a null intent with start id 100, the form a restarted service
		// receives, then lets all that follows run.
		device.service.onStartCommand(null, 0, 100);
		device.run();
	}

	@Test
	public void profileLevelsAreCappedAndMissingOnesTakeTheDefaults() throws Exception {
		device.boot();
		writeProfile("Quiet", QUIET);
		// An empty MuteVibrateState leaves the ringer out of the request; only the profile switch
		// is tested.
		send(request("", "1", "Quiet"));
		StreamSettings music = databaseRows().get(3);
		assertEquals("Quiet music", music.getLabel());
		// Quiet gives 2,20,18 for music; the stored speaker level is 2,15,7.
		assertEquals("2,15,7", music.getSpeakerVolume());
		// Quiet sets no receiver level, so the music row takes 0,15,7.
		assertEquals("0,15,7", music.getReceiverVolume());
		// A stream that Quiet does not mention at all takes a default too.
		assertEquals("0,7,3", databaseRows().get(2).getSpeakerVolume());
	}

	@Test
	public void requestNamingAMissingProfileOrOneOutsideTheFolderChangesNothing() throws Exception {
		device.boot();
		// Music is set to 2 first, so a preset being applied would show as a changed volume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		// The second name climbs out of the profile folder to the shipped factory preset; both
		// must be refused.
		for (String name : new String[] {"Gone", "../../../../system/etc/factoryPreset"}) {
			send(request("1", "1", name));
			assertEquals("factoryPreset", file(ConstantValues.folderPath + "active"));
			assertEquals("Media volume", databaseRows().get(3).getLabel());
			assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	@Test
	public void requestActionTwoAppliesThePresetsAndThreeRestoresTheFactoryPreset() throws Exception {
		device.boot();
		writeProfile("Quiet", QUIET);
		send(request("", "1", "Quiet"));
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		// Action 2 with no profile applies the active profile's presets again, bringing music from
		// 2 back to Quiet's 7.
		send(request("", "2", ""));
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// MuteVibrateState 3 sets normal mode and action 3 restores factoryPreset, whose music
		// level is 9.
		send(request("3", "3", ""));
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals("factoryPreset", file(ConstantValues.folderPath + "active"));
		assertEquals("Media volume", databaseRows().get(3).getLabel());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void factoryPresetIsCopiedAndReloadedOnlyWhenItsMd5Differs() throws Exception {
		device.boot();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		// The copy matches the shipped file, so the restart reloads nothing and music stays at 2.
		restart();
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// One appended space changes the file's MD5, so the next restart copies the shipped file
		// over it and applies its presets again.
		Files.write(Paths.get(ConstantValues.folderPath + "factoryPreset.xml"), " ".getBytes(), StandardOpenOption.APPEND);
		restart();
		assertEquals(new String(Files.readAllBytes(Paths.get("system/etc/factoryPreset.xml"))),
				new String(Files.readAllBytes(Paths.get(ConstantValues.folderPath + "factoryPreset.xml"))));
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void activeProfileWhoseFileIsMissingFallsBackToTheFactoryPreset() throws Exception {
		// The folder and an active file naming a profile that has no file are put in place before
		// boot.
		new File(ConstantValues.folderPath).mkdirs();
		Files.write(Paths.get(ConstantValues.folderPath + "active"), "Gone\n".getBytes());
		device.boot();
		assertEquals("factoryPreset", file(ConstantValues.folderPath + "active"));
		assertEquals("factoryPreset", databaseRows().get(3).getProfileName());
		assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void ringerStreamAtZeroSwitchesToVibrateAndRaisingItSwitchesBack() throws Exception {
		device.boot();
		VolumeControlUI screen = device.launch();
		SeekBar system = (SeekBar) screen.findViewById(R.id.systemSeekbar);
		// Dragging the system bar to 0 switches to vibrate and brings notification to 0 with it.
		device.drag(system, 0);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(0, ((SeekBar) screen.findViewById(R.id.notificationsSeekbar)).getProgress());

		// Raising system to 3 switches back to normal and restores ring 5 and notification 4,
		// their factory levels.
		device.drag(system, 3);
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
		assertEquals(5, ((SeekBar) screen.findViewById(R.id.ringtoneSeekbar)).getProgress());
		assertEquals(4, ((SeekBar) screen.findViewById(R.id.notificationsSeekbar)).getProgress());
	}

	@Test
	public void barsAndVolumesAreKeptInsideTheProfilesMinAndMax() throws Exception {
		device.boot();
		// Alarm is set to 0, below the profile's minimum, so the screen shows 1 and a drag to 0
		// stays at 1.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
		VolumeControlUI screen = device.launch();
		SeekBar alarm = (SeekBar) screen.findViewById(R.id.alarmSeekbar);
		assertEquals(1, alarm.getProgress());
		device.drag(alarm, 0);
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertEquals(1, alarm.getProgress());

		// The compact screen shows the voice call bar one above the volume.
		screen = device.open(new Intent(device.app, VolumeControlUI.class).putExtra("FullScreen", false).putExtra("ActiveStream", 0));
		device.run();
		device.drag((SeekBar) screen.findViewById(R.id.incallSeekbar), 3);
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// The Call profile gives voice call a minimum of 1 and a maximum of 4.
		writeProfile("Call", "<wap-provisioningdoc><characteristic type=\"UIProfile\"><characteristic type=\"Call\">"
				+ "<parm name=\"STREAM_VOICECALL_SPK_LEVEL\" value=\"1,4,3\"/><parm name=\"STREAM_VOICECALL_Ctrl\" value=\"1\"/>"
				+ "</characteristic></characteristic></wap-provisioningdoc>");
		send(request("", "1", "Call"));
		SeekBar call = (SeekBar) device.launch().findViewById(R.id.incallSeekbar);
		// The drag to the bar's end leaves the volume at the profile's maximum of 4.
		device.drag(call, call.getMax());
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
	}

	@Test
	public void popupAndCompactScreenCloseThreeSecondsAfterTheLastKeyOrTouch() throws Exception {
		device.boot();
		volumeKey(3);
		Dialog popup = ShadowDialog.getLatestDialog();
		idleFor(2);
		// A second key at two seconds restarts the timer, so the popup still shows at four seconds
		// and closes at five.
		volumeKey(3);
		idleFor(2);
		assertTrue(popup.isShowing());
		idleFor(1);
		assertFalse(popup.isShowing());

		volumeKey(3);
		popup = ShadowDialog.getLatestDialog();
		long now = SystemClock.uptimeMillis();
		// A touch outside the popup closes it at once.
		popup.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
		assertFalse(popup.isShowing());

		VolumeControlUI screen = device.open(new Intent(device.app, VolumeControlUI.class).putExtra("FullScreen", false));
		device.run();
		idleFor(2);
		// A drag at two seconds restarts the compact screen's timer in the same way.
		device.drag((SeekBar) screen.findViewById(R.id.ringtoneSeekbar), 4);
		idleFor(2);
		assertFalse(screen.isFinishing());
		idleFor(1);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void popupHasNoRingerButtonsInACallOrForStreamZero() throws Exception {
		device.boot();
		// For stream 0 the popup shows neither ringer buttons nor the expand icon.
		volumeKey(0);
		View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, window.findViewById(R.id.muteButton).getVisibility());
		assertEquals(View.GONE, window.findViewById(R.id.expand_icon).getVisibility());
		// Lets this popup close before the next key.
		idleFor(3);

		// In a call, a music key opens a popup without ringer buttons.
		audio.setMode(AudioManager.MODE_IN_CALL);
		volumeKey(3);
		window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(View.GONE, window.findViewById(R.id.unmuteButton).getVisibility());
	}

	@Test
	public void ringerModeChangeBeforeBootStartsNothing() throws Exception {
		device.broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		// Before boot, the broadcast starts no service.
		assertNull(device.service);
	}

	@Test
	public void profileButtonOpensNoListWithOnlyTheFactoryPreset() throws Exception {
		device.boot();
		// With factoryPreset the only profile, the button opens no list at all.
		device.launch().findViewById(R.id.selectProfileButton).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
