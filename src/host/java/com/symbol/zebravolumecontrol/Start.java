package com.symbol.zebravolumecontrol;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: boots the device, which sets the app up, opens the app from the launcher and prints
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Device device = new Device();
		device.boot();
		VolumeControlUI screen = device.launch();
		System.out.println("Profile: " + ((TextView) screen.findViewById(R.id.selectProfileButton)).getText());
		for (String row : Device.rows(screen))
			System.out.println(row);
	}
}
