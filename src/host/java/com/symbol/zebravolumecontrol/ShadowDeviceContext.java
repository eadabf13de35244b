package com.symbol.zebravolumecontrol;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Host part, the device's side of a Context. Robolectric refuses every implicit service intent,
 * while Android refuses them only from target SDK 21: the app targets below that, so the device
 * takes the implicit intent with which ConnectToService binds the privileged command runner.
 * Robolectric lists bound intents among the started services too, so the device keeps the
 * intents that were really started for Device to run.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowDeviceContext extends ShadowContextImpl {

	static final Queue<Intent> startedServices = new ArrayDeque<Intent>();

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
	}

	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		startedServices.add(service);
		return super.startService(service);
	}
}
