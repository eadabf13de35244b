/*
 * Runs as an Android service that keeps audio volume profiles for the device. It takes the active
 * profile name from a small "active" file, loads per-stream settings from profile XML into a
 * database, and applies preset volumes to Android audio streams and to a scanner-volume system
 * property. onStartCommand branches on intent extras. Boot and restarts run a background setup
 * that makes sure the profile folder and the factory preset copy exist and fills the database. XML
 * or data requests are parsed on a background thread, ringer-mode changes mute or restore the
 * scanner volume, and other extras refresh the profile UI or show a small overlay dialog. Most
 * state sits in static fields shared by the service, its async tasks and bound clients, and
 * privileged setprop, chmod and chown commands run only once the proxy binding has supplied a
 * command runner.
 */
package com.symbol.zebravolumecontrol;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.symbol.osx.proxyframework.IPrivilegedCommandRunner;
import com.symbol.tool.xmlparser.XmlDoc;
import com.symbol.tool.xmlparser.XmlHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Lifecycle callbacks run on the main thread while the two AsyncTask subclasses do file, database
 * and XML work in the background; both read and write the same static fields, and only the small
 * dialog reference is guarded by a lock.
 */
public class ZVCService extends Service {

	/**
	 * Cached stream rows from the database; setProfile and setStreamsToPresetVolume replace the
	 * whole list, and being static it lives as long as the process.
	 */
	public static List<StreamSettings> streams = new ArrayList<StreamSettings>();
	/**
	 * An empty string means the active profile has not been resolved yet, which is what makes
	 * onCreate and onStartCommand read the active file.
	 */
	public static String activeProfileName = "";
	/**
	 * Single static slot carrying request text from onStartCommand or the setup task to
	 * parseRequestXML; a request that arrives before the background task reads the slot replaces
	 * the earlier one.
	 */
	static String xdRequest="";
	/**
	 * Taken from mhelperConnection once the proxy binding is up; every privileged command in this
	 * class first checks it for null.
	 */
	static IPrivilegedCommandRunner mPrivilegedCommandRunner = null;
	/**
	 * Built only by the setup task; while it is null, onBind and the ReducedScreen path start that
	 * task.
	 */
	static PropertySetting ps = null;
	/**
	 * Null until the database has been filled for the active profile, then "complete"; bound
	 * clients read it through getDataBaseSetCompletion.
	 */
	static String dataBaseSet = null;
	/**
	 * Last StreamSettings that readXML built for each stream, kept after being written to db.
	 */
	static StreamSettings mmStream = null;
	static StreamSettings ringtoneStream= null;
	static StreamSettings notificationStream= null;
	static StreamSettings systemStream= null;
	static StreamSettings alarmStream= null;
	static StreamSettings voiceCallStream= null;
	static StreamSettings vvsStream= null;
	/**
	 * Lookup table that turns each half-byte of an MD5 digest into a lowercase hex character.
	 */
	private static final char[] hexDigits = "0123456789abcdef".toCharArray();
	/**
	 * Set by the setup task when the folder copy of the factory preset has to be copied again,
	 * which also decides whether the database is rebuilt.
	 */
	static boolean factoryPreset_copy=false;
	/**
	 * Shared database handler; getStreams and the setup task replace it with fresh instances, and
	 * the setup task may delete and recreate the database behind it.
	 */
	public static
	ProfileDatabaseHandler db = null;

	AudioManager audio;
	/**
	 * Per-request values filled by parseRequestXML and cleared by resetGlobalStrings at the end of
	 * a completed parse.
	 */
	String muteVibrateState,currentProfileAction,uiProfileAction,profileNameToActivate,setCurrentProfileOption,mode;

	/**
	 * Static service context set in onCreate, used by background code to open and delete the
	 * database.
	 */
	static Context c;
	boolean  shouldReadXml = true;

	private final IBinder mBinder = new LocalBinder();
	ConnectToService mhelperConnection = null;
	/**
	 * Stream passed to the small dialog; read from the ReducedScreen intent, with the ring stream as
	 * the default.
	 */
	int activeStream = -1;

	/**
	 * When true, parseRequestXML takes the profile and mute actions from the request; when false
	 * it keeps whatever action values the caller set beforehand.
	 */
	boolean factoryPresetParse = false;
	zvcSharedPreference zvcSharedPref=null;
	int processID = -1 ;

	/**
	 * At most one overlay dialog exists; it is created, dismissed and cleared only while holding
	 * mSmallDialogLock, so a touch-outside dismissal and a new key press cannot interleave.
	 */
	ZVCShowSmallScreenDialog mSmallDialog = null;
	private final Object mSmallDialogLock = new Object();

	/**
	 * Binder handed out by onBind so clients in the same process can reach this instance directly.
	 */
	public class LocalBinder extends Binder {
		ZVCService getService() {
			// Return this service instance so bound clients can call its public methods
			return ZVCService.this;
		}
	}

	/**
	 * Called by the system when the service is first created.  Do not call this method directly.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so the background tasks started later have a context for the database.
		c = this;
		Log.i("ZVC", "ZVC Service onCreate");
		// Binding completes asynchronously, and getPrivilegedCommandRunner stays null until it does,
		// which is why the setup task polls for it.
		mhelperConnection = new ConnectToService(getApplicationContext());
		mhelperConnection.bindProxyServices();
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		zvcSharedPref = new zvcSharedPreference(this);
		// Resolved only once per process, since the static name outlives a single service
		// instance.
		if(activeProfileName.equals("")){


			File activeFile = new File (ConstantValues.folderPath+"active");

			if(!activeFile.exists()){
				activeProfileName=ConstantValues.factoryPresetName;
			}else{
				// readFile joins trimmed lines, so a name written with println comes back without
				// its newline; an empty or unreadable file falls back to the factory preset and
				// rewrites the file.
				activeProfileName = readFile(ConstantValues.folderPath+"active");
				if(activeProfileName == null || activeProfileName.equals(""))
				{
					activeProfileName= ConstantValues.factoryPresetName;
					activateFactoryPreset();
				}
			}
		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("ZVC", "ZVC service onBind");
		// Either value missing means setup has not completed in this process, so it is started in
		// the background; the binder is returned at once in both cases.
		if((ps == null) ||(dataBaseSet==null) ){
			Log.i("ZVC", "ZVC service onBind PS/Database is null");
			new zvcSetupAsyncTask().execute("");
		}
		else{
		 	dataBaseSet = "complete" ;
		 	Log.i("ZVC", "ZVC service onBind PS created already dataBaseSet:"+dataBaseSet);
		}
		return mBinder;
	}



	/**
	 * The service is starting, due to a call to startService().
	 */
	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("ZVC", "ZVC onStartCommand");
		// Repeated here for starts that happen with an empty name; unlike onCreate, a missing
		// active file leaves the name unchanged.
		if(activeProfileName.equals("")){
			File activeFile = new File (ConstantValues.folderPath+"active");
			if(activeFile.exists()){
				activeProfileName = readFile(ConstantValues.folderPath+"active");
				if(activeProfileName == null || activeProfileName.equals(""))
				{
					activeProfileName= ConstantValues.factoryPresetName;
					activateFactoryPreset();
				}
			}
		}

		//if intent is null or if start is called due to installation
		if(intent == null || intent.hasExtra("bootComplete") || intent.hasExtra("packageEnable") ) {
			//check and if needed copy factory preset xml to volume control folder
			StartZVCService.Boot_Completed=true;
			// The system passes a null intent when it restarts this sticky service, so restarts,
			// boot and package enable all rerun the full setup.
			new zvcSetupAsyncTask().execute("");
		}

		//If RingerModeChanged: set the vvs volume based on the Ringer mode and save the prefvalue
		else if(intent.hasExtra("RingerModeChanged")){
			// Refreshes the runner from the binding when one is available; a runner cached earlier
			// is kept otherwise, and the service stops only when neither exists.
			if(mhelperConnection.getPrivilegedCommandRunner() != null){
				mPrivilegedCommandRunner = (IPrivilegedCommandRunner)mhelperConnection.getPrivilegedCommandRunner();
			}


			if(mPrivilegedCommandRunner == null){
				Log.e("ZVC", "ringermodechange mPrivilegedCommandRunner is null!");
				Log.e("ZVC", "Stop service");
				stopSelf();
				return START_NOT_STICKY;
			}
			if(zvcSharedPref!=null){

				// Example: scanner volume 3 and the ringer goes silent, so 3 is saved under
				// ZVCPrevValue and the property is set to 0; back in normal mode with a reading of
				// 0, the saved 3 is written back.
				if((audio.getRingerMode()==AudioManager.RINGER_MODE_VIBRATE)||(audio.getRingerMode()==AudioManager.RINGER_MODE_SILENT)){


					// getScannerVolume returns Integer.MAX_VALUE when the property cannot be read,
					// which passes the greater-than-zero test here but is not saved.
					int prevVvs = getScannerVolume();
					if(prevVvs>0){ // if scanner volume is above zero save it before muting
						if(prevVvs!=Integer.MAX_VALUE)
							zvcSharedPref.setPrefValue("ZVCPrevValue",prevVvs);
						try {
							processID = mPrivilegedCommandRunner.execute("/system/bin/setprop "+ConstantValues.vvsPropName+" 0");
							Log.i("ZVC", "ZVC Ringmode changed to silent/vibrate="+0);
						} catch (Exception e) {
							Log.e("ZVC", "modechange mPrivilegedCommandRunner exception!", e);
						}

					}

				}else if(audio.getRingerMode()==AudioManager.RINGER_MODE_NORMAL ){
					// -1 is treated as no saved value, in which case the current reading is used
					// instead.
					int savedVvs = zvcSharedPref.getPrefValue("ZVCPrevValue");
					if(savedVvs==-1){
						savedVvs = getScannerVolume();
					}

					// Restores only while the scanner volume reads 0 or less; a positive reading
					// is left as it is.
					if((getScannerVolume()<=0)){
						try {
							processID = mPrivilegedCommandRunner.execute("/system/bin/setprop "+ConstantValues.vvsPropName+" "+savedVvs);
						} catch (Exception e) {
							Log.e("ZVC", "modechange mPrivilegedCommandRunner exception!", e);
						}
					}
				}

			}
		}

		//If started by Xml
		else if(intent.hasExtra("xml")){
			// zacAsyncTask parses the stored text off the main thread and always turns
			// factoryPresetParse on, so the request's profile and mute actions are applied.
			xdRequest= intent.getStringExtra("xml");
			new zacAsyncTask().execute("");
			}
		//If started by Data
		else if(intent.hasExtra("data")){
			xdRequest= intent.getStringExtra("data");
			new zacAsyncTask().execute("");
			}

		/*CALLED when switching from LauncherUI*/
		else if (intent.hasExtra("profileUpdate")){

			// Cleared so the flag reads incomplete until readXML sets it again, which it does only
			// when ps exists.
			dataBaseSet = null; /*to cover case if database is not set*/
			// ProfileChange not started from xml/data
			setProfile();
			// setProfile has already run on the main thread; starting an activity from a service
			// context needs FLAG_ACTIVITY_NEW_TASK.
			Intent profileIntent = new Intent(this, VolumeControlUI.class);
			profileIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(profileIntent);
			}

		/*CALLED when pressing the up/down volume controls*/
		else if (intent.hasExtra("ReducedScreen")){

				// Each key press opens a fresh database handler, and these locals shadow the
				// static streams and ps.
				List<StreamSettings> streams = getStreams();
				PropertySetting ps = getPropertySettings();
				activeStream = intent.getIntExtra("ActiveStream", AudioManager.STREAM_RING);
			 if(ps != null)
				{
				// The first key press creates and shows the dialog, and later presses while it is
				// visible only pass the new stream to updateView; a dialog that exists but is not
				// showing is left alone.
				synchronized (mSmallDialogLock) {
				    if (mSmallDialog == null)
				    {
						mSmallDialog = new ZVCShowSmallScreenDialog(this, activeProfileName,
								streams, ps, activeStream,
								false) {
							@Override
							public boolean onTouchEvent(MotionEvent event) {
								// ACTION_OUTSIDE is delivered because of FLAG_WATCH_OUTSIDE_TOUCH
								// set below; a tap outside dismisses the dialog and drops the
								// reference, so the next key press builds a new one.
								boolean ret = false;
								if (isShowing()
										&& event.getAction() == MotionEvent.ACTION_OUTSIDE) {
									synchronized (mSmallDialogLock) {
										if (mSmallDialog != null) {
											mSmallDialog.dismiss();
											mSmallDialog = null;
										}
									}
									ret = true;
								}
								return ret;
							}
						};
				        if (mSmallDialog != null)
				        {
				        	// Every other way the dialog can be dismissed also clears the
				        	// reference under the lock, so a dismissed dialog is never reused.
				        	mSmallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    synchronized (mSmallDialogLock) {
                                        mSmallDialog = null;
                                    }
                                }
                            });
					        // A system alert window lets the service, which has no activity, draw
					        // over other apps; not focusable and not touch modal let touches
					        // outside the dialog reach the app underneath.
					        mSmallDialog.getWindow().setType(
					                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					        mSmallDialog.getWindow().addFlags(
					                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
					                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					        mSmallDialog.show();
				        }
				    }
				    else if (mSmallDialog.isShowing()) {
				        mSmallDialog.updateView(activeStream, 0); //just update streams
				    }
				}



				}
				else
				{
					// Without property settings the dialog cannot be built, so setup is started
					// and this key press shows nothing.
					new zvcSetupAsyncTask().execute("");
				}
			}

		else{
			// Any other start reparses whatever request text is left in xdRequest when a profile
			// is active, and otherwise loads the profile into the database.
			if(!activeProfileName.equals("")){
				new zacAsyncTask().execute("");

			}else{
				setProfile();
			}

		}

		Log.i("ZVC", "Do not stop service");
		// A sticky restart comes back with a null intent, which takes the setup branch above.
		return START_STICKY;
	}

	/**
	 * Reads the scanner volume by running ConstantValues.getVVSPropCommand and parsing what it
	 * prints.
	 */
	private int  getScannerVolume(){
		// Integer.MAX_VALUE is what gets returned when the command fails, prints nothing, prints
		// only a newline or prints something that is not a number.
		int vvsVol = Integer.MAX_VALUE;
		/*STEP1 read the scanner volume*/
		Process process = null;
		StringBuffer output = new StringBuffer();
		try {

			process = Runtime.getRuntime().exec(ConstantValues.getVVSPropCommand);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			int read;
			char[] buffer = new char[4096];

			while ((read = reader.read(buffer)) > 0) {
				output.append(buffer, 0, read);
			}
			reader.close();
			if(!(output==null)&&!output.toString().equals("")&&!output.toString().equals("\n")){
				// Drops the last character, taken to be the trailing newline: output "7\n" gives
				// 7.
				vvsVol = Integer.parseInt((output.toString()).substring(0, (output.toString()).length()-1));	
			}
			
			return vvsVol;
			
		} catch (Exception e) {
		} finally {
			if (process != null)
				process.destroy();
		}
		return vvsVol;
	}

	/**
	 * Parses the request text in xdRequest in the background, always with factoryPresetParse on.
	 */
	private class zacAsyncTask extends AsyncTask<String, Void, String>
	{

	     @Override
	     protected String doInBackground(String... params) {
			// if service started by xml string
	    	factoryPresetParse = true;
			parseRequestXML(xdRequest);

	  	return "";
	     }

	}

	/**
	 * Waits for the privileged runner, builds ps and db, makes sure the profile folder and its
	 * factory preset copy are current, then fills the database from the active profile when
	 * needed.
	 */
	private class zvcSetupAsyncTask extends AsyncTask<String, Void, String>
	{

	     @Override
	     protected String doInBackground(String... params) {

			Log.i("ZVC", "ZVC service zvcSetupAsyncTask");
			//perform get db set ps
			int time =0;
				// Polls up to 10 times, 200 ms apart, so the binding gets about two seconds; after
				// that the task returns with ps still null.
				while((mhelperConnection.getPrivilegedCommandRunner()==null)&&(time < 10)){
					try {
						Log.i("ZVC", "ps Loop "+time);
					Thread.sleep(200);
					}catch(InterruptedException e){
						e.printStackTrace();
					}
					time++;
				}
			if(mhelperConnection.getPrivilegedCommandRunner() == null){
				Log.i("ZVC", "ZVC service mhelperConnection.getPrivilegedCommandRunner is NULL");
				return "";
			}
			mPrivilegedCommandRunner = (IPrivilegedCommandRunner)mhelperConnection.getPrivilegedCommandRunner();
			ps = new PropertySetting(getApplicationContext(), mPrivilegedCommandRunner);
			db = new ProfileDatabaseHandler(c);
			// Counted before any rebuild; a count of zero later means the database must be filled
			// from XML.
			int dataBaseRecordCount = db.getStreamRecordsCount();

			/*STEP 2 : Check if active + factory preset file exists in volume control folder*/
			try{
				InputStream system_factory_stream = null;
				InputStream enterprise_factory_stream = null;
				/*get the folder from audiovolumecontrol*/
				 File volctrlFolder = new File(ConstantValues.folderPath);
				/* if folder doesn't exits, create the folder copy the factory preset xml file*/
				 if (!volctrlFolder.exists()	) {
						// A newly created folder gets chmod and then chown through the runner,
						// each waited on before the next, and always needs the factory preset
						// copied in.
						volctrlFolder.mkdirs();
						Log.i("ZVC", "ZVC NEW Creating audiovol folder and setting permission");
						try{
							if(mPrivilegedCommandRunner!= null){
								processID = mPrivilegedCommandRunner.execute(ConstantValues.chmodCommand+ConstantValues.folderPath);
								mPrivilegedCommandRunner.wait(processID, 1);
								Log.i("ZVC", "chmod success: audiovolfolder");
								processID = mPrivilegedCommandRunner.execute(ConstantValues.chownCommand+ConstantValues.folderPath);
								mPrivilegedCommandRunner.wait(processID, 1);
								Log.i("ZVC", "chown success: audiovolfolder");
							}
						}catch (Exception e){
							Log.e("ZVC", e.toString());
						}
					factoryPreset_copy=true;
				}
				else
				{
					// Compares the MD5 of the system factory preset with the folder copy; if
					// either file is missing or hashing fails, checkSumMatch stays false and the
					// copy is redone.
					boolean checkSumMatch = false;
					try{
						File system_factory = new File(ConstantValues.factoryPresetPath+ConstantValues.factoryPresetName+".xml");
						File enterprise_factory = new File(ConstantValues.folderPath+ConstantValues.factoryPresetName+".xml");
						if(system_factory.exists())
							system_factory_stream = new FileInputStream(system_factory);
						if(enterprise_factory.exists())
							enterprise_factory_stream = new FileInputStream(enterprise_factory);
						if((system_factory_stream != null) && (enterprise_factory_stream != null)){
							checkSumMatch = checkSum_factoryPreset(enterprise_factory_stream,system_factory_stream);
						}
					}
					catch(Exception e)
					{
						Log.e("ZVC", e.toString());
					}finally{
						// Closing in finally releases both streams even when hashing throws; an
						// exception from close goes to the outer catch and ends the setup.
						if(system_factory_stream!=null)
							system_factory_stream.close();
						if(enterprise_factory_stream!=null)
							enterprise_factory_stream.close();
					}
					if(checkSumMatch == false){
						factoryPreset_copy=true;
					}
					else
						factoryPreset_copy=false;
						
				}
				// Overwrites the folder copy in 1 KB chunks; if the system file is missing,
				// nothing is written.
				if(factoryPreset_copy){
					Log.i("ZVC","ZVC zvcSetupAsync Need to copy FactoryPreset db_count"+dataBaseRecordCount);
					//copy the factory preset xml file
					InputStream in = null;
					OutputStream out = null;
					try {
						File system_factory = new File(ConstantValues.factoryPresetPath+ConstantValues.factoryPresetName+".xml");
						if(system_factory.exists()){
							in = new FileInputStream(system_factory);
							out = new FileOutputStream(volctrlFolder + File.separator + ConstantValues.factoryPresetName + ".xml");
							byte[] buffer = new byte[1024];
							int length;
							while ((length = in.read(buffer)) > 0) {
								out.write(buffer, 0, length);
							}
						}
					} catch (Exception e) {
						Log.e("ZVC", "ZVC zvcSetupAsync FAIL to copy FactoryPreset ");
						Log.e("ZVC", e.toString());
					}finally{
						if(in!=null)
							in.close();
						if(out != null)
							out.close();
					}
				}
				String factoryPresetPathString=ConstantValues.factoryPresetPath;
				String activeProfileString = null;
				File activeProfileFile;
				File activeFile = new File (ConstantValues.folderPath+"active");


				if(activeFile.exists()){
					activeProfileString = readFile(ConstantValues.folderPath+"active");
				}
				// An absent or empty active file means the factory preset, and
				// activateFactoryPreset writes that name back to the file.
				if(activeProfileString == null || activeProfileString.equals("")){
					activeProfileString = ConstantValues.factoryPresetName;
					Log.i("ZVC", "ZVC_async active file null");
					activateFactoryPreset();
				}
				/*STEP 3 read the current active xml profile from active_profilename.xml file*/

				if(activeProfileString!=null&&activeProfileString.equals(ConstantValues.factoryPresetName))
				{
					 // The factory preset is always read from the system path, any other profile
					 // from the profile folder.
					 activeProfileFile = new File(factoryPresetPathString+activeProfileString+".xml");/*will pick from system/etc folder*/
				}
				else
					 activeProfileFile = new File(ConstantValues.folderPath+activeProfileString+".xml");/*will pick from audiovolumecontrol folder*/
				// Reset so completion is reported only after one of the branches below has
				// finished.
				dataBaseSet = null;
				// After a fresh factory preset copy, if the active profile is the factory preset
				// or its file is missing, a non-empty database is deleted and reopened empty so it
				// gets rebuilt below.
				if(((activeProfileString.equals("factoryPreset"))&&factoryPreset_copy)||((!activeProfileFile.exists())&&factoryPreset_copy))
					{
						if(dataBaseRecordCount != 0)
				{
					//DB is not empty and factory prest copied again
					c.deleteDatabase("profileSettingsDatabase");
					db = new ProfileDatabaseHandler(c);
					dataBaseRecordCount = db.getStreamRecordsCount();
				}
					}
					// Three rebuild cases follow: no active file, an active file naming a profile
					// whose XML is missing, or an empty database; if none applies, the stored rows
					// are kept and marked complete.
					if(!activeFile.exists())
						{
						Log.i("ZVC", "ZVC service zvcSetupAsyncTask Active file not exist load again and DataBaseRedcordCount"+dataBaseRecordCount);
						activateFactoryPreset();
						db.initializeDatabase(c);
						// Each rebuild parses the whole profile XML as if it were a request, so
						// its own action parameters decide whether the profile is reread and
						// preset volumes applied.
						xdRequest = XmlHelper.getXmlDocByFilepath(ConstantValues.factoryPresetPath+ConstantValues.factoryPresetName+".xml").toString();
						factoryPresetParse = true;
						parseRequestXML(xdRequest);
						activeProfileName= ConstantValues.factoryPresetName;
						}
					else{
					    // The missing profile is replaced by the factory preset, and the active
					    // file is rewritten to name it.
					    if(activeFile.exists()&&!activeProfileFile.exists()){/*if the active profile xml is missing, load from the factory preset file*/

							db.initializeDatabase(c);
							xdRequest = XmlHelper.getXmlDocByFilepath(ConstantValues.factoryPresetPath+ConstantValues.factoryPresetName+".xml").toString();
							factoryPresetParse = true;
							parseRequestXML(xdRequest);
							activeProfileName=ConstantValues.factoryPresetName;
							activateFactoryPreset();
						}
						else if((activeFile.exists())&&(dataBaseRecordCount==0))
						{
						   db.initializeDatabase(c);
						   if(activeProfileString.equals(ConstantValues.factoryPresetName)){
								xdRequest = XmlHelper.getXmlDocByFilepath(ConstantValues.factoryPresetPath+ConstantValues.factoryPresetName+".xml").toString();
								factoryPresetParse = true;
							} else{
								xdRequest = XmlHelper.getXmlDocByFilepath(ConstantValues.folderPath+activeProfileString+".xml").toString();
								factoryPresetParse = false;
							}
						 activeProfileName=activeProfileString;
						 // With factoryPresetParse off these preset values survive parsing, so the
						 // profile is reread into the database and its preset volumes applied;
						 // with it on, the document's own action values replace them.
						 setCurrentProfileOption = "2";
						 currentProfileAction =	"1";
						 parseRequestXML(xdRequest);
					    }
					    else
					    {
							// Active profile and rows already exist, so nothing is parsed.
							dataBaseSet = "complete";
							Log.i("ZVC", "ZVC zvcSetupAsyncTask Active exists not to load, DataBaseRedcordCount:"+dataBaseRecordCount+" and dataBaseSet:"+dataBaseSet);

					    }
						}

					}catch (Exception e){
						Log.e("ZVC", "ZVC service setup failed: " + e.toString());
						}
			Log.i("ZVC", "ZVC service start complete");


	  	return "";
	     }

	}

	/**
	 * Points the active file at the factory preset: creates it, sets permissions through the
	 * runner when one exists, then writes "factoryPreset"; any failure is only logged.
	 */
	private void activateFactoryPreset()
	{
		try{
			new File(ConstantValues.folderPath+"active").createNewFile();

			if(mPrivilegedCommandRunner!= null){
				processID = mPrivilegedCommandRunner.execute(ConstantValues.chmodCommand+ConstantValues.folderPath+"active");
				mPrivilegedCommandRunner.wait(processID, 1);
				Log.i("ZVC", "chmod success: init active");
				processID = mPrivilegedCommandRunner.execute(ConstantValues.chownCommand+ConstantValues.folderPath+"active");
				mPrivilegedCommandRunner.wait(processID, 1);
				Log.i("ZVC", "chown success: init active");
			}			
			// PrintWriter truncates the file, so the previous name is replaced, not appended to.
			PrintWriter writer = new PrintWriter(ConstantValues.folderPath+"active");
			writer.println("factoryPreset");
			writer.close();
			}catch(Exception e){
				Log.e("ZVC", "ERROR Active File Folder creation  not happened");
			}
	}

	/**
	 * Rereads the active profile XML into the database only while ZVCAudioAPI.shouldReadXml is
	 * set, then always reloads the static streams list from the database.
	 */
	public void setProfile(){
		shouldReadXml = ZVCAudioAPI.shouldReadXml;
		if(shouldReadXml)
			readXML();
		if (db==null)
			db = new ProfileDatabaseHandler(c);
		streams = db.getAllStreamRecords();
	}

	/**
	 * Writes one database row per stream for the active profile, reading each stream's label,
	 * icon, four output levels and control flag from its UIProfile characteristic.
	 */
	public void readXML(){
					activeProfileName = readFile(ConstantValues.folderPath+"active");
					if(activeProfileName == null || activeProfileName.equals(""))
					{
						activeProfileName= ConstantValues.factoryPresetName;
					}
				XmlDoc charParmsDoc,activeProfile = null;
				String activeProfileString = null;

				charParmsDoc = null;
				if(activeProfileName.equals(ConstantValues.factoryPresetName))
					activeProfileString = XmlHelper.getXmlDocByFilepath(ConstantValues.factoryPresetPath+activeProfileName+".xml").toString();
				else
					activeProfileString = XmlHelper.getXmlDocByFilepath(ConstantValues.folderPath+activeProfileName+".xml").toString();
			if(activeProfileString!=null)
			   charParmsDoc = new XmlDoc(activeProfileString);
			if(charParmsDoc!=null)
			{
				// Two layouts are accepted: UIProfile at the top level, or UIProfile children
				// under AudioVolUIMgr, where the last matching child wins.
				String[] TLC_strings = XmlHelper.getCharacteristicTypes(charParmsDoc);
				if(TLC_strings[0].equals("UIProfile")){

					try {
						XmlDoc[] ProfilelevelDoc = null;
						ProfilelevelDoc = XmlHelper.getXmlDocForInnerCharacteristics(charParmsDoc,"UIProfile");
						if(ProfilelevelDoc!=null)
							activeProfile = ProfilelevelDoc[0];
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				else if(TLC_strings[0].equals("AudioVolUIMgr")){
						XmlDoc[] doc = XmlHelper.getXmlDocForInnerCharacteristics(charParmsDoc,TLC_strings[0]);
						if(doc!=null)
						{
							for (int i=0;i < doc.length; i++){
								// Relies on the one-level type names coming back in the same order
								// as doc, so index i names doc[i].
								if((XmlHelper.getInnerCharTypesOneLvl(charParmsDoc,TLC_strings[0])[i]).equals("UIProfile")){
									try {
										XmlDoc[] ProfilelevelDoc = null;
										ProfilelevelDoc = XmlHelper.getXmlDocForInnerCharacteristics(doc[i],"UIProfile");
									if(ProfilelevelDoc!= null)
											activeProfile = ProfilelevelDoc[0];
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			if(activeProfile != null){
				if (db==null)
					db = new ProfileDatabaseHandler(c);
				/*STEP 4 Initialize the db with active profile streams values MUSIC*/
						String tempVisible;
						int Visible;
						// Missing parameters are stored as getParmValue returns them; only the
						// control flag gets a default.
						String Label = XmlHelper.getParmValue(activeProfile, "STREAM_MUSIC_Label");
						String Icon = XmlHelper.getParmValue(activeProfile, "STREAM_MUSIC_Icon");
						String spk_level = XmlHelper.getParmValue(activeProfile, "STREAM_MUSIC_SPK_LEVEL");
						String rec_level = XmlHelper.getParmValue(activeProfile, "STREAM_MUSIC_RCVR_LEVEL");
						String whs_level = XmlHelper.getParmValue(activeProfile, "STREAM_MUSIC_WHS_LEVEL");
						String bths_level = XmlHelper.getParmValue(activeProfile, "STREAM_MUSIC_BTHS_LEVEL");
						// The control flag is trimmed before parsing, so " 0 " gives 0, while a
						// missing or non-numeric value gives 1.
						tempVisible = XmlHelper.getParmValue(activeProfile, "STREAM_MUSIC_Ctrl");
						if(tempVisible!=null)
						{
							try {
						    	Visible =  Integer.parseInt(tempVisible.trim());
							} catch (Exception e) { // invalid value falls back to visible
								Log.i("ZVC","ERROR readXML multimediaVisible NULL");
								Visible=1;
							}
						}else
							Visible=1;

						 mmStream = new StreamSettings(AudioManager.STREAM_MUSIC,activeProfileName, Label, Icon, spk_level, rec_level, whs_level, bths_level, Visible);
						 db.updateStreamRecord(mmStream);
						 /*STEP 5 Initialize the db with active profile streams values RINGTONE*/

						 Label = XmlHelper.getParmValue(activeProfile, "STREAM_RING_Label");
						 Icon = XmlHelper.getParmValue(activeProfile, "STREAM_RING_Icon");
						 spk_level = XmlHelper.getParmValue(activeProfile, "STREAM_RING_SPK_LEVEL");
						 rec_level = XmlHelper.getParmValue(activeProfile, "STREAM_RING_RCVR_LEVEL");
						 whs_level = XmlHelper.getParmValue(activeProfile, "STREAM_RING_WHS_LEVEL");
						 bths_level = XmlHelper.getParmValue(activeProfile, "STREAM_RING_BTHS_LEVEL");
						 tempVisible = XmlHelper.getParmValue(activeProfile, "STREAM_RING_Ctrl");
						 if(tempVisible!=null)
							{
								try {
							    	Visible =  Integer.parseInt(tempVisible.trim());
								} catch (Exception e) { // invalid value falls back to visible
									Visible=1;
								}
							}else
								Visible=1;

						ringtoneStream= new StreamSettings(AudioManager.STREAM_RING,activeProfileName, Label, Icon, spk_level, rec_level, whs_level, bths_level, Visible);
						db.updateStreamRecord(ringtoneStream);

						 /*STEP 6 Initialize the db with active profile streams values NOTIFICATION*/

						 Label = XmlHelper.getParmValue(activeProfile, "STREAM_NOTIFICATION_Label");
						 Icon = XmlHelper.getParmValue(activeProfile, "STREAM_NOTIFICATION_Icon");
						 spk_level = XmlHelper.getParmValue(activeProfile, "STREAM_NOTIFICATION_SPK_LEVEL");
						 rec_level = XmlHelper.getParmValue(activeProfile, "STREAM_NOTIFICATION_RCVR_LEVEL");
						 whs_level = XmlHelper.getParmValue(activeProfile, "STREAM_NOTIFICATION_WHS_LEVEL");
						 bths_level = XmlHelper.getParmValue(activeProfile, "STREAM_NOTIFICATION_BTHS_LEVEL");
						 tempVisible = XmlHelper.getParmValue(activeProfile, "STREAM_NOTIFICATION_Ctrl");
						 if(tempVisible!=null)
							{
								try {
							    	Visible =  Integer.parseInt(tempVisible.trim());
								} catch (Exception e) { // invalid value falls back to visible
									Visible=1;
								}
							}else
								Visible=1;
						notificationStream= new StreamSettings(AudioManager.STREAM_NOTIFICATION,activeProfileName, Label, Icon, spk_level, rec_level, whs_level, bths_level, Visible);
						db.updateStreamRecord(notificationStream);

						 /*STEP 7 Initialize the db with active profile streams values SYSTEM*/

						 Label = XmlHelper.getParmValue(activeProfile, "STREAM_SYSTEM_Label");
						 Icon = XmlHelper.getParmValue(activeProfile, "STREAM_SYSTEM_Icon");
						 spk_level = XmlHelper.getParmValue(activeProfile, "STREAM_SYSTEM_SPK_LEVEL");
						 rec_level = XmlHelper.getParmValue(activeProfile, "STREAM_SYSTEM_RCVR_LEVEL");
						 whs_level = XmlHelper.getParmValue(activeProfile, "STREAM_SYSTEM_WHS_LEVEL");
						 bths_level = XmlHelper.getParmValue(activeProfile, "STREAM_SYSTEM_BTHS_LEVEL");
						 tempVisible = XmlHelper.getParmValue(activeProfile, "STREAM_SYSTEM_Ctrl");
						 if(tempVisible!=null)
							{
								try {
							    	Visible =  Integer.parseInt(tempVisible.trim());
								} catch (Exception e) { // invalid value falls back to visible
									Visible=1;
								}
							}else
								Visible=1;
							systemStream = new StreamSettings(AudioManager.STREAM_SYSTEM,activeProfileName, Label, Icon, spk_level, rec_level, whs_level, bths_level, Visible);	
							db.updateStreamRecord(systemStream);

						 /*STEP 8 Initialize the db with active profile streams values ALARM*/

						 Label = XmlHelper.getParmValue(activeProfile, "STREAM_ALARM_Label");
						 Icon = XmlHelper.getParmValue(activeProfile, "STREAM_ALARM_Icon");
						 spk_level = XmlHelper.getParmValue(activeProfile, "STREAM_ALARM_SPK_LEVEL");
						 rec_level = XmlHelper.getParmValue(activeProfile, "STREAM_ALARM_RCVR_LEVEL");
						 whs_level = XmlHelper.getParmValue(activeProfile, "STREAM_ALARM_WHS_LEVEL");
						 bths_level = XmlHelper.getParmValue(activeProfile, "STREAM_ALARM_BTHS_LEVEL");
						 tempVisible = XmlHelper.getParmValue(activeProfile, "STREAM_ALARM_Ctrl");
						 if(tempVisible!=null)
							{
								try {
							    	Visible =  Integer.parseInt(tempVisible.trim());
								} catch (Exception e) { // invalid value falls back to visible
									Visible=1;
								}
							}else
								Visible=1;
						  alarmStream= new StreamSettings(AudioManager.STREAM_ALARM,activeProfileName, Label, Icon, spk_level, rec_level, whs_level, bths_level, Visible);
						  db.updateStreamRecord(alarmStream);

						/* STEP 9 Initialize the db with active profile streams values VOICE CALL*/

						 Label = XmlHelper.getParmValue(activeProfile, "STREAM_VOICECALL_Label");
						 Icon = XmlHelper.getParmValue(activeProfile, "STREAM_VOICECALL_Icon");
						 spk_level = XmlHelper.getParmValue(activeProfile, "STREAM_VOICECALL_SPK_LEVEL");
						 rec_level = XmlHelper.getParmValue(activeProfile, "STREAM_VOICECALL_RCVR_LEVEL");
						 whs_level = XmlHelper.getParmValue(activeProfile, "STREAM_VOICECALL_WHS_LEVEL");
						 bths_level = XmlHelper.getParmValue(activeProfile, "STREAM_VOICECALL_BTHS_LEVEL");
						 tempVisible = XmlHelper.getParmValue(activeProfile, "STREAM_VOICECALL_Ctrl");
						 if(tempVisible!=null)
							{
								try {
							    	Visible =  Integer.parseInt(tempVisible.trim());
								} catch (Exception e) { // invalid value falls back to visible
									Visible=1;
								}
							}else
								Visible=1;
							voiceCallStream = new StreamSettings(AudioManager.STREAM_VOICE_CALL,activeProfileName, Label, Icon, spk_level, rec_level, whs_level, bths_level, Visible);	
							db.updateStreamRecord(voiceCallStream);

						 /*STEP 10  Initialize the db with active profile streams values VVS*/

						 Label = XmlHelper.getParmValue(activeProfile, "STREAM_VVS_Label");
						 Icon = XmlHelper.getParmValue(activeProfile, "STREAM_VVS_Icon");
						 spk_level = XmlHelper.getParmValue(activeProfile, "STREAM_VVS_SPK_LEVEL");
						 rec_level = XmlHelper.getParmValue(activeProfile, "STREAM_VVS_RCVR_LEVEL");
						 whs_level = XmlHelper.getParmValue(activeProfile, "STREAM_VVS_WHS_LEVEL");
						 bths_level = XmlHelper.getParmValue(activeProfile, "STREAM_VVS_BTHS_LEVEL");
						 tempVisible = XmlHelper.getParmValue(activeProfile, "STREAM_VVS_Ctrl");
					     if(tempVisible!=null)
							{
								try {
							    	Visible =  Integer.parseInt(tempVisible.trim());
								} catch (Exception e) { // invalid value falls back to visible
									Visible=1;
								}
							}else
								Visible=1;
						  // Id 99 is not a platform stream; setStreamsToPresetVolume sends it to
						  // the scanner volume property instead of AudioManager.
						  vvsStream = new StreamSettings(99,activeProfileName, Label, Icon, spk_level, rec_level, whs_level, bths_level, Visible);
						  db.updateStreamRecord(vvsStream);

						 // Completion also needs property settings, so a readXML run before setup
						 // finishes leaves the flag unset.
						 if(ps != null){
							dataBaseSet = "complete" ;
							Log.i("ZVC", "ZVC Database set for profile: "+activeProfileName+" and dataBaseSet:"+dataBaseSet);
						 }
			}
			else{
				// Without a usable UIProfile each stream gets the ConstantValues default; a null
				// default leaves that stream's existing row untouched.
				Log.i("ZVC", "readXML activeProfile is NULL");
				if (db==null)
					db = new ProfileDatabaseHandler(c);
					mmStream = ConstantValues.getDefaultStream(AudioManager.STREAM_MUSIC);
					if(mmStream != null)
						db.updateStreamRecord(mmStream);
					ringtoneStream = ConstantValues.getDefaultStream(AudioManager.STREAM_RING);
					if(ringtoneStream != null)
						db.updateStreamRecord(ringtoneStream);
					notificationStream= ConstantValues.getDefaultStream(AudioManager.STREAM_NOTIFICATION);
					if(notificationStream != null)
						db.updateStreamRecord(notificationStream);
					systemStream = ConstantValues.getDefaultStream(AudioManager.STREAM_SYSTEM);
					if(systemStream != null)
						db.updateStreamRecord(systemStream);
					alarmStream = ConstantValues.getDefaultStream(AudioManager.STREAM_ALARM);
					if(alarmStream != null)
						db.updateStreamRecord(alarmStream);
					voiceCallStream = ConstantValues.getDefaultStream(AudioManager.STREAM_VOICE_CALL);
					if(voiceCallStream != null)
						db.updateStreamRecord(voiceCallStream);
					vvsStream = ConstantValues.getDefaultStream(99);
					if(vvsStream != null)
						db.updateStreamRecord(vvsStream);
					Log.i("ZVC", "ZVC Database set for default streams");
			}
	}



	/**
	 * Opens a new handler on every call and stores it in the shared db field before reading all
	 * rows.
	 */
	public List<StreamSettings> getStreams(){
		 db = new ProfileDatabaseHandler(c);
		return db.getAllStreamRecords();
	}
	/**
	 * Returns ps exactly as the setup task left it; when it is null, this refreshes the runner
	 * from the binding but still returns null.
	 */
	public PropertySetting getPropertySettings(){
		if(ps == null)
			mPrivilegedCommandRunner = (IPrivilegedCommandRunner)mhelperConnection.getPrivilegedCommandRunner();
		return ps;
	}
	public String getDataBaseSetCompletion(){
		return dataBaseSet;
	}
	/**
	 * Returns null when the file is missing or reading fails, otherwise all lines trimmed and
	 * joined with no separator: "  profileA \n" gives "profileA".
	 */
	private String readFile(String filePath ) {
		String profileName = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				BufferedReader br = new BufferedReader(new FileReader(filePath));
				String line;
				StringBuilder builder = new StringBuilder();
				while ((line = br.readLine()) != null) { builder.append(line.trim()); }
				br.close();
				profileName = builder.toString();
			}
		}
		catch(Exception e){
			e.getMessage();
		}
		return profileName;
	}


	/**
	 * Compares canonical paths, so a name like "../x" resolves outside and fails; the added
	 * trailing separator stops a sibling folder whose name only starts with the same text from
	 * passing, and any I/O error counts as outside.
	 */
	private static boolean isInProfileFolder(File file) {
		try {
			String base = new File(ConstantValues.folderPath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Clears the per-request fields so one request's values do not carry into the next.
	 */
	private void resetGlobalStrings()
	{
		muteVibrateState = "";
		currentProfileAction = "";
		uiProfileAction = "";
		profileNameToActivate = "";
		setCurrentProfileOption = "";
	}

	/**
	 * Applies a request document: an optional ringer change, an optional profile switch, then a
	 * profile reread and preset volumes as its actions require.
	 */
	public void parseRequestXML(String xmlRequest){
		XmlDoc xdRequest = new XmlDoc(xmlRequest);

		// Read even when factoryPresetParse is off, but acted on only inside the block below.
		muteVibrateState = XmlHelper.getParmValue(xdRequest,"MuteVibrateState");


		if(factoryPresetParse){
			currentProfileAction = XmlHelper.getParmValue(xdRequest,"CurrentProfileAction");
			if(currentProfileAction == null) {
				Log.i("ZVC", "parseRequestXML  currentProfileAction is NULL");
				currentProfileAction="";
			}
			uiProfileAction = XmlHelper.getParmValue(xdRequest,"UIProfileAction");
			if(uiProfileAction == null) {

				uiProfileAction="";
			}
			if(muteVibrateState != null){
				// Request values 1, 2 and 3 become the silent, vibrate and normal ringer modes.
				if(muteVibrateState.equals("1")){
					changeRingerMode(AudioManager.RINGER_MODE_SILENT);
				}
				else if(muteVibrateState.equals("2")){
					changeRingerMode(AudioManager.RINGER_MODE_VIBRATE);
				}
				else if(muteVibrateState.equals("3")){
					changeRingerMode(AudioManager.RINGER_MODE_NORMAL);
				}
				
			}
			// Action 1 switches profile: the first CurrentUIProfile under AudioVolUIMgr names the
			// profile, whose XML must exist in the profile folder and resolve inside it before the
			// name goes into the active file.
			if(currentProfileAction.equals("1")) {
				XmlDoc[] doc = XmlHelper.getXmlDocForInnerCharacteristics(xdRequest,"AudioVolUIMgr");

				for (int i=0;doc != null && i < doc.length; i++){
				String[] charName = XmlHelper.getCharacteristicTypes(doc[i]);
				if(charName[0].equals("CurrentUIProfile"))
				{
					profileNameToActivate = XmlHelper.getParmValue(doc[i],"CurrentProfileName");
					Log.i("ZVC","profileNameToActivate= "+profileNameToActivate);

					File activeProfileFile = new File(ConstantValues.folderPath+profileNameToActivate+".xml");
					if(activeProfileFile.exists() && isInProfileFolder(activeProfileFile))
					{

						if(factoryPresetParse) {
						setCurrentProfileOption = XmlHelper.getParmValue(doc[i],"SetCurrentProfileOption");
						try{
							/*change profile in active file */
							File active = new File (ConstantValues.folderPath+"active");
							// The active file is created if absent and passed to the privileged
							// chown before being rewritten.
							active.createNewFile();

							try{
								if(mPrivilegedCommandRunner!= null){
									processID = mPrivilegedCommandRunner.execute(ConstantValues.chownCommand+ConstantValues.folderPath+"active");
									mPrivilegedCommandRunner.wait(processID, 1);
									Log.i("ZVC", "chown success: active update");
								}
							}catch (Exception e){
								Log.e("ZVC", e.toString());
							}
							PrintWriter writer = new PrintWriter(ConstantValues.folderPath+"active");
							writer.println(profileNameToActivate);
							writer.close();
						}catch(Exception e){
							Log.e("ZVC", e.toString());
							}
						}
						// Stops at the first accepted CurrentUIProfile.
						break;
						}
					else {
						Log.e("ZVC", "ZVC ProfileName does not match and can't load");
						// A rejected name ends the request here, before the reread and preset
						// steps and before resetGlobalStrings runs.
						return;
						}
					}
				}
			} else if(currentProfileAction.equals("2")){
				// Action 2 keeps the current profile and only applies its preset volumes.
				setCurrentProfileOption = "2";
			} else if(currentProfileAction.equals("3")){ //Restore factory preset
				// Action 3 restores the factory preset: the active file is rewritten, then the
				// profile is reread and its preset volumes applied.
				setCurrentProfileOption = "2";
				uiProfileAction = "1";
				try{
					activateFactoryPreset();
				}catch(Exception e){}
			}

		}

			/*read the new profile and store it in db*/
			if ((currentProfileAction.equals("1"))||currentProfileAction.equals("3"))
				{
					// Forces setProfile to reread the XML even if the flag was off, so the new
					// profile's rows replace the old ones.
					ZVCAudioAPI.shouldReadXml = true;
					setProfile();
				}
				if(setCurrentProfileOption != null && setCurrentProfileOption.equals("2")){
					setStreamsToPresetVolume();
					}
		resetGlobalStrings();// makes sure that every time setprofile/setpresetvolume is called else condition executes
	}

	/**
	 * Chooses one output route and sets every stream in the database to its preset level for that
	 * route.
	 */
	public void setStreamsToPresetVolume(){
		streams = getStreams();
		// Call or communication mode takes priority, then a wired headset, then Bluetooth, then
		// the speaker; for example, music on a wired headset gives "WHS", so each stream takes its
		// WHS level.
		if(audio.getMode() == AudioManager.MODE_IN_CALL || audio.getMode() == AudioManager.MODE_IN_COMMUNICATION){

			mode = "Receiver";

		}
		else {

			if(audio.isWiredHeadsetOn())
						mode = "WHS";
					else if((audio.isBluetoothA2dpOn())||(audio.isBluetoothScoOn()))
						mode = "BTHS";
					else
						mode = "Speaker";
		}

		int s,vol;
		for(int i=0;i<streams.size();i++) {
			s = streams.get(i).getID();
			vol = streams.get(i).getPresetVolume(mode);
				// Flag 0 changes the volume without showing the system volume UI; id 99 goes to
				// setprop instead and is skipped when there is no runner.
				if(streams.get(i).getID() != 99)
					audio.setStreamVolume(s,vol ,0);
				else
				 {
					if(mPrivilegedCommandRunner != null)
					{
					  try {
						mPrivilegedCommandRunner.execute("/system/bin/setprop "+ConstantValues.vvsPropName+" "+vol);
						} catch (Exception e) {
							Log.e("ZVC", "beepvolset mPrivilegedCommandRunner exception!", e);
						}
					}
				 }
				    Log.i("ZVC", "Volume of stream "+s+" changed to preset value of " + vol);
		}
	}





	/**
	 * Accepts only the three AudioManager ringer modes, and does nothing before onCreate has set
	 * audio.
	 */
	public void changeRingerMode(int mode){
		if(audio!= null){
			if((mode==AudioManager.RINGER_MODE_NORMAL)||(mode==AudioManager.RINGER_MODE_VIBRATE)||(mode==AudioManager.RINGER_MODE_SILENT)){
	  	     	audio.setRingerMode(mode);
    			}
			}
	}

/*!@fn Method to compute MD5 checksum of input file
*  @return MD5 checksum value computed.
*  @param reference to InputStream for XML file for checksum.
*/
	static String MD5_checkSum(InputStream is) throws IOException {

		// Stays the empty string when the digest cannot be created or the stream cannot be read,
		// since every exception is caught below.
		String checksum = "";
		MessageDigest dg ;
		try {
			byte[] buf = new byte[4096];

			dg = MessageDigest.getInstance("MD5");
			int n;
			// Reads 4 KB at a time until end of stream, so the caller's stream is fully consumed.
			while (true) {
				n = is.read(buf);
				if (n == -1)
					break;
				dg.update(buf, 0, n);
			}
			buf = dg.digest();
			StringBuilder hex = new StringBuilder(2 * buf.length);
			// Each byte becomes two lowercase hex digits, high half first: 0x3A gives "3a", and a
			// 16-byte MD5 digest gives 32 characters.
			for (byte b : buf) {
				hex.append(hexDigits[(b & 0xF0) >> 4]).append(
						hexDigits[b & 0x0F]);
			}

			checksum = hex.toString();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return checksum;
	}
/*!@funcname: checkSum_factoryPreset
*  @return true if both streams have the same MD5 checksum
*  @param references to InputStream for the two factory preset files to compare
*/
	static boolean checkSum_factoryPreset(InputStream xmlInputStream,InputStream xmlInputStream_factory) throws IOException {

	// True means both streams hashed the same, which the setup task takes as no need to copy the
	// factory preset.
	boolean load_factory_preset = false;
		try {
		String fpChecksum = "",apChecksum="";
		fpChecksum = MD5_checkSum( xmlInputStream);
		apChecksum = MD5_checkSum( xmlInputStream_factory);
		// Argument order does not matter, since only equality is tested.
		boolean result = apChecksum.equals(fpChecksum);
		if(result) {
			load_factory_preset = true;
			Log.i("ZVC", "ZVC checkSum_factoryPreset MATCHED");
		}
		else
			Log.i("ZVC", "ZVC checkSum_factoryPreset NOT MATCHED");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return load_factory_preset;
	}

}
