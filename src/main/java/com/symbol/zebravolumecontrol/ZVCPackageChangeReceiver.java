/*
 * Starts ZVCService with a "packageEnable" extra when a broadcast's data string names this app's
 * package.
 */
package com.symbol.zebravolumecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ZVCPackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = context.getPackageName();
		String data = intent.getDataString();

		// A substring test, so any data string containing this package name matches.
		if (data.contains(packageName)) {
			Log.i("ZVC", "ZVCPackageChangeReceiver received intent= " + intent.getAction());
			Intent startZVCServiceIntent = new Intent(context, ZVCService.class);
			startZVCServiceIntent.putExtra("packageEnable", true);
			context.startService(startZVCServiceIntent);
		}
	}

}
