/*
 * Forwards broadcasts to ZVCService as a start command, marking the cause with a boolean extra and
 * copying any xml and data string extras. Every broadcast received also sets
 * ZVCAudioAPI.shouldReadXml. The static Boot_Completed flag is false again in each new process
 * until a boot broadcast arrives, and it gates ringer-mode broadcasts.
 */
package com.symbol.zebravolumecontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StartZVCService extends BroadcastReceiver{
	static boolean MuDSCompleted = false;
	static boolean Boot_Completed = false;
	@Override
	public void onReceive(Context context, Intent intent){
		Log.i("ZVC", "Start ZVCService received intent= " + intent.getAction());
		ZVCAudioAPI.shouldReadXml=true;
		Intent mIntent = new Intent(context, ZVCService.class);
		if( "android.media.RINGER_MODE_CHANGED".equals(intent.getAction())){
			//dont start if boot is not completed
			if(!Boot_Completed)
				return;

			mIntent.putExtra("RingerModeChanged", true);
		}

		// For example, BOOT_COMPLETED sets the flag and adds bootComplete. A later
		// RINGER_MODE_CHANGED then starts the service with RingerModeChanged and neither of these
		// two cause extras.
		if( "android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
			Boot_Completed = true;
			mIntent.putExtra("bootComplete", true);
		}
		else if( "com.symbol.zebravolumecontrol.profileUpdate".equals(intent.getAction())){
			mIntent.putExtra("profileUpdate", true);
		}

		if(intent.hasExtra("xml"))
		{
			String xml  = intent.getStringExtra("xml");
			mIntent.putExtra("xml", xml);
		}

		if(intent.hasExtra("data"))
		{
			String dataToApply  = intent.getStringExtra("data");
			mIntent.putExtra("data", dataToApply);
		}

		context.startService(mIntent);
	}
}
