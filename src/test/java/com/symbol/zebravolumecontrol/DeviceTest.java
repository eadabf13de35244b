/*
 * Gives every test a new Device and the AudioManager that the app uses, plus helpers that write
 * profile files, build configuration requests, read the app's files and database, and start
 * ZVCService as the device does. The helpers that start the service end with device.run(), so all
 * that follows from the start has run before the test checks it. Both fields are null until setUp
 * has run.
 */
package com.symbol.zebravolumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

/** A freshly started device for each test, and the ways that the tests reach the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTest {

	/** A second profile, UIProfile at the top, with one stream set. */
	static final String QUIET = "<wap-provisioningdoc><characteristic type=\"UIProfile\"><characteristic type=\"Quiet\">"
			+ "<parm name=\"STREAM_MUSIC_Label\" value=\"Quiet music\"/><parm name=\"STREAM_MUSIC_SPK_LEVEL\" value=\"2,20,18\"/>"
			+ "</characteristic></characteristic></wap-provisioningdoc>";

	Device device;
	AudioManager audio;

	@Before
	public void setUp() throws Exception {
		// Building the Device deletes the app's folders and resets its static fields, so no test
		// sees another's state; nothing is booted yet.
		device = new Device();
		audio = (AudioManager) device.app.getSystemService(Context.AUDIO_SERVICE);
	}

	static String file(String path) throws Exception {
		// Trimming lets a file that ends in a newline compare equal to the bare name that the
		// tests expect.
		return new String(Files.readAllBytes(Paths.get(path))).trim();
	}

	static void writeProfile(String name, String xml) throws Exception {
		// The profile folder must already exist, which boot sees to; the name gets .xml appended.
		Files.write(Paths.get(ConstantValues.folderPath + name + ".xml"), xml.getBytes());
	}

	static String request(String muteVibrateState, String action, String profile) {
		// Only MuteVibrateState, CurrentProfileAction and CurrentProfileName vary;
		// SetCurrentProfileOption is always 2, and the values go in as given.
		return "<wap-provisioningdoc><characteristic type=\"AudioVolUIMgr\">"
				+ "<parm name=\"MuteVibrateState\" value=\"" + muteVibrateState + "\"/>"
				+ "<parm name=\"CurrentProfileAction\" value=\"" + action + "\"/>"
				+ "<characteristic type=\"CurrentUIProfile\"><parm name=\"CurrentProfileName\" value=\"" + profile + "\"/>"
				+ "<parm name=\"SetCurrentProfileOption\" value=\"2\"/></characteristic>"
				+ "</characteristic></wap-provisioningdoc>";
	}

	List<StreamSettings> databaseRows() {
		return new ProfileDatabaseHandler(device.app).getAllStreamRecords();
	}

	/** A remote configuration request, started at ZVCService. */
	void send(String xml) throws Exception {
		// ShadowDeviceContext queues this intent, and run() then hands it to
		// ZVCService.onStartCommand.
		device.app.startService(new Intent(device.app, ZVCService.class).putExtra("xml", xml));
		device.run();
	}

	/** A volume key for the stream, as the device hands it to ZVCService. */
	void volumeKey(int stream) throws Exception {
		device.app.startService(new Intent(device.app, ZVCService.class).putExtra("ReducedScreen", true).putExtra("ActiveStream", stream));
		device.run();
	}

	void idleFor(int seconds) {
		// Moves the main looper's clock on so that delayed messages, such as the close timers,
		// fire; unlike run(), it starts no queued service or activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
