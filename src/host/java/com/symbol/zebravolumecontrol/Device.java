package com.symbol.zebravolumecontrol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.symbol.osx.proxyframework.IPrivilegedCommandRunner;
import com.symbol.osx.proxyframework.PrivilegedCommandRunner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Host part: plays the device for the app under Robolectric, for the start and the tests alike.
 * Each Device is a freshly booted one: the files that the app writes under the working directory
 * are gone and the app's static fields hold what a new process gives them. It serves the
 * privileged command runner at the intent that ConnectToService binds, runs ZVCService for each
 * intent that the app starts and serves its binder to the screens that bind it, waits for the
 * app's background tasks, and opens each activity that is started.
 */
public class Device {

	public final Application app = RuntimeEnvironment.getApplication();
	public ZVCService service;
	/** The screen opened last. */
	public VolumeControlUI screen;
	private int startId;

	public Device() throws Exception {
		for (String dir : new String[] {"enterprise", "data"}) {
			if (new File(dir).exists()) {
				try (Stream<java.nio.file.Path> paths = Files.walk(new File(dir).toPath())) {
					paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
				}
			}
		}
		ZVCService.streams = new ArrayList<StreamSettings>();
		ZVCService.activeProfileName = "";
		ZVCService.xdRequest = "";
		ZVCService.mPrivilegedCommandRunner = null;
		ZVCService.ps = null;
		ZVCService.dataBaseSet = null;
		ZVCService.db = null;
		StartZVCService.Boot_Completed = false;
		ZVCAudioAPI.shouldReadXml = false;
		ZVCAudioAPI.menuExpanded = false;
		ZVCAudioAPI.streamSound = null;
		ZVCAudioAPI.mPlayer = null;
		VolumeControlUI.currentSelectedProfile = null;
		ZVCShowSmallScreenDialog.zac = null;
		ShadowDeviceContext.startedServices.clear();
		Field runner = ConnectToService.class.getDeclaredField("mPrivilegedCommandRunner");
		runner.setAccessible(true);
		runner.set(null, null);

		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IPrivilegedCommandRunner.class.getName()),
				new ComponentName("com.symbol.osx.proxyframework", "PrivilegedCommandRunner"),
				new PrivilegedCommandRunner());
		// The audio service publishes the streams that the ringer mode affects: ring, notification,
		// system and system enforced.
		Settings.System.putInt(app.getContentResolver(), Settings.System.MODE_RINGER_STREAMS_AFFECTED, 166);
		// The media framework plays any sound that it is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** Sends a broadcast to the app's receivers and runs all that follows from it. */
	public void broadcast(Intent intent) throws Exception {
		if (intent.getData() == null) {
			app.sendBroadcast(intent);
		} else {
			// Robolectric registers the manifest's receivers without their data schemes, so the
			// device hands an intent with data to each receiver that the package manager resolves.
			for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0))
				((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
		run();
	}

	/** Boots the device. */
	public void boot() throws Exception {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
	}

	/** Opens the app from the launcher and returns its screen once it shows. */
	public VolumeControlUI launch() throws Exception {
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		run();
		return screen;
	}

	/**
	 * Runs until nothing is left: the main looper, the services and activities that the app
	 * started, and its background tasks.
	 */
	public void run() throws Exception {
		while (true) {
			idle();
			Intent started = ShadowDeviceContext.startedServices.poll();
			if (started != null) {
				startService(started);
				continue;
			}
			Intent activity = shadowOf(app).getNextStartedActivity();
			if (activity != null) {
				open(activity);
				continue;
			}
			return;
		}
	}

	/** Runs the main looper until the background tasks started so far have finished. */
	public void idle() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (!done.await(20, TimeUnit.MILLISECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void createService(Intent intent) {
		if (service == null) {
			service = Robolectric.buildService(ZVCService.class, intent).create().get();
		}
	}

	private void startService(Intent intent) throws Exception {
		createService(intent);
		service.onStartCommand(intent, 0, ++startId);
	}

	/** Opens VolumeControlUI with the intent that started it and returns it. */
	public VolumeControlUI open(Intent intent) {
		// The screen binds ZVCService as it is created: the device creates the service if need be
		// and hands its binder over.
		Intent bind = new Intent(app, ZVCService.class);
		createService(bind);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, ZVCService.class), service.onBind(bind));
		ActivityController<VolumeControlUI> controller = Robolectric.buildActivity(VolumeControlUI.class, intent);
		screen = controller.setup().get();
		return screen;
	}

	/** A finger drags the bar to the value and lets go, through the window that shows it. */
	public void drag(SeekBar bar, int value) throws Exception {
		int[] at = new int[2];
		bar.getLocationInWindow(at);
		int available = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float x = at[0] + bar.getPaddingLeft() + available * (float) value / bar.getMax();
		float y = at[1] + bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View window = bar.getRootView();
		window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
		run();
	}

	/** The value of a property, read back with getprop. */
	public static String getprop(String name) throws Exception {
		Process getprop = new ProcessBuilder("getprop", name).start();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(getprop.getInputStream()))) {
			return out.readLine();
		}
	}

	/** What a screen shows: the label and bar (value/max) of each visible row. */
	public static List<String> rows(Activity screen) {
		return rows(screen.getWindow().getDecorView());
	}

	/** The visible rows in a view and the views inside it. */
	public static List<String> rows(View view) {
		List<String> rows = new ArrayList<String>();
		if (view.getVisibility() != View.VISIBLE)
			return rows;
		if (view instanceof RelativeLayout) {
			ViewGroup row = (ViewGroup) view;
			String label = "";
			SeekBar bar = null;
			for (int i = 0; i < row.getChildCount(); i++) {
				if (row.getChildAt(i) instanceof SeekBar)
					bar = (SeekBar) row.getChildAt(i);
				else if (row.getChildAt(i) instanceof TextView)
					label = ((TextView) row.getChildAt(i)).getText().toString();
			}
			if (bar != null)
				rows.add(label + " " + bar.getProgress() + "/" + bar.getMax());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				rows.addAll(rows(((ViewGroup) view).getChildAt(i)));
		}
		return rows;
	}
}
