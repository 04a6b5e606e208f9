/*
 * Reads configuration JSON either from the app's bundled config.json asset or from an http or
 * https URL, and returns it as a JSONObject. One shared instance is kept, while the static context
 * used for asset access is replaced on every getInstance call.
 */
package com.belnotra.appconfig.main;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonParser {

	private static ConfigJsonParser		instance		=null;
	private static Context			appContext		=null;
	
	
	public static ConfigJsonParser getInstance(Context context){
		appContext			=	context;
		if(instance == null){
			instance = new ConfigJsonParser();
		}
		return instance;
	}
	
	public JSONObject readLocalConfiguration() throws IOException, JSONException{
	   
	     byte[] buffer = null;
		     InputStream is = appContext.getAssets().open("config.json");
		 	// available() supplies the byte count, and the whole asset is taken in a single read
		 	// into that buffer, then decoded with the platform default charset.
		 	int size = is.available();
		 	if(size > 0){
		 	buffer = new byte[size];
			is.read(buffer);
		 	}
		 	is.close();
		 	JSONObject localConfigObj = new JSONObject(new String(buffer));
		
		return localConfigObj;
	}
	
	public JSONObject readRemoteConfiguration(String urlString) throws IOException, JSONException{
	
		// An https URL opens an HttpsURLConnection, which is an HttpURLConnection too.
		HttpURLConnection    urlConnection = null;
		JSONObject          returnJsonObj = null;
		// Any other value, including null or empty, returns null without making a request.
		if(urlString != null && !urlString.equalsIgnoreCase("") && (urlString.startsWith("http://") || urlString.startsWith("https://"))){
			StringBuilder remoteJsonSB 	= new StringBuilder();
			try{
		    	URL url = new URL(urlString);
		    	urlConnection = (HttpURLConnection)url.openConnection();
		    	InputStream		in		=  urlConnection.getInputStream();
		    	InputStreamReader	isw		=  new InputStreamReader(in);
		    	// Decodes one character at a time with the default charset; any exception while
		    	// connecting or reading makes the method return null.
		    	int data = isw.read();
		    	while (data != -1) {
		    	    char current = (char) data;
		    	    data = isw.read();
		    	    remoteJsonSB.append(current);
		    	}
		    }catch(Exception e){
		    	e.printStackTrace();
		    	return null;
		    }finally {
		        if (urlConnection !=null) {
		            urlConnection.disconnect();
		        }
		    }
		
		    // Parsing happens outside the try, so a body that is not a JSON object, an empty body
		    // included, throws JSONException to the caller.
		    returnJsonObj = new JSONObject(String.valueOf(remoteJsonSB));
		}
		return returnJsonObj;
	}

}
