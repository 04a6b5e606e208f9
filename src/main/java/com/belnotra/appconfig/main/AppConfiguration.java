/*
 * Holds the app's JSON configuration as one shared instance: initialize loads the bundled asset
 * through ConfigJsonParser, and download fetches a remote copy on a new thread and merges it into
 * the current object. get looks up a key at the top level, then inside top-level arrays, and
 * starts a background refresh once the last download is more than two hours old. After each load,
 * the minimum version named in the config is compared with the installed version name. A
 * registered PNSMobileLibsNotifier hears about new JSON and about an app that is too old.
 * initialize should run first, because it sets both the object that merges write into and the URL
 * that download reads.
 */
package com.belnotra.appconfig.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belnotra.appconfig.common.Constants;
import com.belnotra.appconfig.interfaces.PNSMobileLibsNotifier;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppConfiguration{

	/**
	 * The live object; createNewJSONObject writes into it and returns it, so a reference obtained
	 * earlier from getCurrentConfigObject sees later merges.
	 */
	private JSONObject		config					=null;
	private static AppConfiguration	instance				= null;
	/**
	 * Static and overwritten by each constructor call; isNetworkAvailable and reInitiateDownload
	 * read it without a context argument.
	 */
	private static Context				appContext				=null;
	/**
	 * Milliseconds; 0 means no download has run yet, which stops get from starting refreshes.
	 */
	private long 						lastConfigDownloadTime	=0;
	private static ConfigJsonParser		configJsonParser		=null;
	private PNSMobileLibsNotifier		jsonUpdateNotifier		=null;
	/**
	 * Taken from the most recently loaded config and read by checkMinimumAppVersion.
	 */
	private String						minVersion;
   
	
	public AppConfiguration(Context context){
		appContext = context;
		configJsonParser = ConfigJsonParser.getInstance(appContext);
		Constants.CONFIG_REDOWNLOAD_INTERVAL=  7200L;
		
	}
	
	
	public static void reInitiateDownload(){
		getInstance(appContext).download();
	}
	
	/**
	 * Returns false when no context has been stored, when the connectivity service is unavailable,
	 * or when there is no active network.
	 */
	public static boolean isNetworkAvailable() {

        boolean isConnected = false;
     
        ConnectivityManager connectivityManager = null;
        NetworkInfo activeNetwork	= null;
        if(appContext != null){
        	connectivityManager = 		(ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        
        if(connectivityManager != null){
        	activeNetwork		= 		connectivityManager.getActiveNetworkInfo();
        }
        
        if (activeNetwork != null && activeNetwork.isConnected()) {
            isConnected = true;
        }
        
        
        return isConnected;
    }
	
	
	/**
	 * Only the first call builds the instance, so a context passed later is ignored here.
	 */
	public static AppConfiguration getInstance(Context appContext){
		if(instance == null){
			instance = new AppConfiguration(appContext);
		}
		return instance;
	}
	
	
	public JSONObject initialize(){
		
		Log.d("PNSMobileLibs", "Config initialize Started!!!");
		JSONObject localConfig=null;
		try {
			localConfig = configJsonParser.readLocalConfiguration();
			if(localConfig != null){
				setConfig(localConfig);
				if(jsonUpdateNotifier != null)
					jsonUpdateNotifier.onJSONUpdate(localConfig); 
					// Runs whether or not a notifier is set, because the if covers only the line
					// above. It reads through get, so setConfig must come first. A missing key
					// yields the text "null", which readRemoteConfiguration rejects as not an http
					// URL.
					Constants.CONFIG_URL = String.valueOf(get("CONFIG_URL"));
				
					minVersion = localConfig.optString("MIN_VERSION");
					// The fallback follows a nested path. If any object on that path is absent,
					// getJSONObject throws JSONException and initialize returns null, even though
					// the config and URL were already stored.
					if(minVersion.equalsIgnoreCase(""))
					   minVersion = localConfig.getJSONObject("SERVICES").getJSONObject("IOS_APP_STORE").getJSONObject("FORCE_UPGRADE").optString("MIN_VERSION");
					
					try {
						checkMinimumAppVersion();
					} catch (NumberFormatException | PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
			}
			
		} catch (IOException | JSONException e) {
			localConfig = null;
			e.printStackTrace();
		}
		
		return localConfig;
	}
	
	
	/**
	 * Returns at once; the fetch, merge, notification and version check all run on the new thread.
	 */
	public void download(){
		LooperThread looperThrd = new LooperThread(); 
	    looperThrd.start();
		
	}
	
	
	/**
	 * Runs on the caller's thread and only merges: it neither notifies, checks the version, nor
	 * updates lastConfigDownloadTime.
	 */
	public void download(String configURL){
		try {
			JSONObject remoteConfig = configJsonParser.readRemoteConfiguration(configURL);
			if(remoteConfig!= null){
				remoteConfig = createNewJSONObject(remoteConfig);
				setConfig(remoteConfig);
			}
		} catch (IOException | JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	
	private Runnable downloadCofig = new Runnable() {
		 
        public void run() {
        	
        	try {
        		System.out.println("-----------------------------------------------Executing Download Config----------------------------------");
        		Log.d("PNSMobileLibs", "Download Config Started!!!");
				JSONObject remoteConfig = configJsonParser.readRemoteConfiguration(Constants.CONFIG_URL);
				// Set whenever the read returns, including a null return after a network error, so
				// a failed fetch still restarts the two-hour wait; a JSONException skips this
				// line.
				lastConfigDownloadTime	= System.currentTimeMillis();
				if(remoteConfig!= null){
					remoteConfig = createNewJSONObject(remoteConfig);
					setConfig(remoteConfig);
					if(jsonUpdateNotifier != null)
						jsonUpdateNotifier.onJSONUpdate(remoteConfig);
					
					minVersion = remoteConfig.optString("MIN_VERSION");
					if(minVersion.equalsIgnoreCase(""))
					   minVersion = remoteConfig.getJSONObject("SERVICES").getJSONObject("IOS_APP_STORE").getJSONObject("FORCE_UPGRADE").optString("MIN_VERSION");
					
					try {
						checkMinimumAppVersion();
					} catch (NumberFormatException | PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
				}
			} catch (IOException | JSONException e) {
				e.printStackTrace();
			}
        }

    };

    public void checkMinimumAppVersion() throws NumberFormatException, PackageManager.NameNotFoundException{
    	if(!TextUtils.isEmpty(minVersion)){
    		// Both versions are compared part by part as whole numbers, so "1.10" counts as higher
    		// than "1.9", and a missing part counts as 0. A part that is not a number throws
    		// NumberFormatException, which the callers catch.
    		String[] appVersion = String.valueOf(appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName).split("\\.");
    		String[] minimumAppVersion = minVersion.split("\\.");
    		int comparison = 0;
    		// Example: app "2.3" against minimum "2.3.1" compares 2 with 2, then 3 with 3, then 0
    		// with 1, giving -1, so the failure callback fires.
    		for(int i=0; comparison == 0 && i < Math.max(appVersion.length, minimumAppVersion.length); i++){
    			comparison = Integer.compare(i < appVersion.length ? Integer.parseInt(appVersion[i]) : 0,
    					i < minimumAppVersion.length ? Integer.parseInt(minimumAppVersion[i]) : 0);
    		}
    		if(comparison < 0 && jsonUpdateNotifier != null){
    			jsonUpdateNotifier.onMinimumVersionCheckFailure();
    		}
    	}
    }
  
    public class LooperThread extends Thread{

    	   public void run() {
    	      // loop() needs a prepared looper and blocks until that looper quits. It is told to quit
    	      // once the download has run, so loop() handles what is already posted to it and this
    	      // thread ends.
    	      Looper.prepare();
    	      Log.d("AppConfigurationThread", "Thread ID = " + Thread.currentThread().getId() + 
    	            "::Thread Name =" + Thread.currentThread().getName() + "\n");
    	      downloadCofig.run();
    	      Looper.myLooper().quitSafely();
    	      Looper.loop();
    	   }

    }
	
	
	/**
	 * Copies each top-level key of newConfig into the current object, replacing entries with the
	 * same name and keeping the rest; for example, {"A":1,"B":2} merged with {"B":3,"C":4} becomes
	 * {"A":1,"B":3,"C":4}.
	 */
	public JSONObject createNewJSONObject(JSONObject newConfig) throws JSONException{
		JSONObject currentObj = getCurrentConfigObject();
		JSONArray   objNames = newConfig.names();
		
		for(int i=0; i< objNames.length(); i++){
			String name = objNames.getString(i);
			Object obj = newConfig.opt(name);
			currentObj.putOpt(name, obj);
		}
		
		return currentObj;
	}
	
	
	public Object get(String key){
		//check last download time
		if(lastConfigDownloadTime != 0){
			// 7,200,000 ms is two hours; the refresh runs in the background, so this call still
			// returns the value held now.
			if(System.currentTimeMillis() - lastConfigDownloadTime > 7200000L ){
				LooperThread looperThrd = new LooperThread(); 
			    looperThrd.start();
						    
			}
		}
		
		Object returnValue = null;
		
		// A key whose value is JSON null counts as absent and falls through to the array scan.
		if(getCurrentConfigObject() != null && getCurrentConfigObject().has(key) && !getCurrentConfigObject().isNull(key)){
			returnValue = getCurrentConfigObject().opt(key);
		}
		
		if(returnValue == null && getCurrentConfigObject() != null){
			try {
				returnValue = scanConfig(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return returnValue;
		
	}
	
	/**
	 * Searches only top-level arrays and skips nested objects. Elements that are not objects, or
	 * that lack the key, are passed over. The last match wins.
	 */
	public Object scanConfig(String key) throws JSONException{
		String returnValue = null;
		JSONObject currentObj = getCurrentConfigObject();
		if(currentObj != null){
			JSONArray mainArray = currentObj.names();
			for(int i=0; i<mainArray.length(); i++){
				String name = mainArray.getString(i);
				Object obj = currentObj.opt(name);
				if(obj instanceof JSONObject){
					
				} else if(obj instanceof JSONArray){
					JSONArray subArray = (JSONArray) obj;
					for(int j=0; j<subArray.length(); j++){
						JSONObject jsonObject = subArray.optJSONObject(j);
						if(jsonObject != null && jsonObject.has(key))
							returnValue = jsonObject.getString(key);
					}
				}
			}
			
		}
		
		return returnValue;
		
	}
	
	
	public void setConfigByKey(String key, String value){
		
		try {
			// The change stays in memory only, and a later download that carries the same key
			// overwrites it.
			getCurrentConfigObject().putOpt(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public void setConfig(JSONObject object){
		config = object;
	}
	
	public void setObserver(PNSMobileLibsNotifier listener){
		jsonUpdateNotifier = listener;
	}
	
	public JSONObject getCurrentConfigObject(){	
		return  config;
	}
	


}
