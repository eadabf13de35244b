package com.symbol.zebravolumecontrol;

import android.content.Context;
import android.util.Log;

import com.symbol.osx.proxyframework.IPrivilegedCommandRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class PropertySetting 
{
	private Context context;
	private static IPrivilegedCommandRunner mPrivilegedCommandRunner;
	
	PropertySetting(Context appContext, IPrivilegedCommandRunner PCR)
	{
		context = appContext;
		mPrivilegedCommandRunner = PCR;		
	}
	
	/********************************************************************
	 * Purpose: To run a privileged command (e.g. chown) on a file
	 * through a script executed by the privileged command runner
	 * Parameters: command prefix, file path
	 ********************************************************************/
	public int chownFile(String command, String filePath) {
		String scriptName ="chownZVCFiles";
		String scriptValue = command+filePath + "\n";
		int processID = -1;
		FileWriter script = null;
		File file = null;

		try {
			scriptName=context.getFilesDir().getAbsolutePath()+"/"+scriptName;
			file = new File(scriptName);
			file.delete();
			file.createNewFile();
			script = new FileWriter(file);
			script.write(scriptValue);
			script.flush();
			script.close();
		} catch (IOException e) { 
			Log.e("ZVC", "reducedSettings IOEception exception!", e);
		}
		try {   

			// Check if the Remote Service is running or not.
			if (mPrivilegedCommandRunner != null) {  
				processID =  mPrivilegedCommandRunner.execute("/system/bin/sh " + scriptName);
				// Call a wait() method which pauses execution until the command has finished.  
				mPrivilegedCommandRunner.wait(processID, 1);
				Log.i("ZVC", "chown success: " + filePath);
			}else{
				Log.e("ZVC", "mPrivilegedCommandRunner is null!"); 
			}
		} catch (Exception e) {   
			Log.e("ZVC", "reducedSettings mPrivilegedCommandRunner exception!", e); }

		return processID;
	}
}
