package com.symbol.zebravolumecontrol;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Robolectric refuses every implicit service intent, while Android refuses them only
 * from target SDK 21. The app targets below that, so the device takes the implicit intent with
 * which ConnectToService binds the privileged command runner.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowDeviceContext extends ShadowContextImpl {

	@Implementation
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
