/*
 * Merges one JSON batch of records into a cache file on external storage, named per app key, off
 * the calling thread. run first waits for the shared UaaConstants.fileAvailable flag and then
 * reads the cache through Utils.readTxtFile. An empty file gets the batch written as is; otherwise
 * batch and cache are merged key by key and the whole file is rewritten. The flag is set back to
 * true at the end so the next waiting writer can go on.
 */
package com.welmerex.mobiark.uaa.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;

import com.welmerex.mobiark.uaa.MobArkAgent;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WriteFile extends Thread {
public Context context;
public JSONObject obj;
private static final String tag="WriteFile";


public WriteFile(Context context,JSONObject obj){
	super();
	this.obj=obj;
	this.context=context;
	
	
}
public void run(){
	super.run();
	// Polls every 500 ms until the shared flag frees up, then takes it; the check and the set are
	// done together under one lock, so only one writer thread can pass.
	while(true){
		synchronized (WriteFile.class) {
			if (UaaConstants.fileAvailable) {
				UaaConstants.fileAvailable=false;
				break;
			}
		}
		try {
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	try {
		// With no mounted storage or no write permission the batch is dropped, and the flag is
		// still released below.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED) && Utils.checkPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/mobclick_agent_cached_"
					+ MobArkAgent.appkey;
			Utils.printLog("i", tag, "path = "+path);
			StringBuffer sb = new StringBuffer();
			Utils.readTxtFile(path, sb);
			Utils.printLog("i", tag, "sb = "+sb.toString());
			if (sb.length()==0) {
				FileOutputStream fos = new FileOutputStream(
						Environment.getExternalStorageDirectory() 
						+ "/mobclick_agent_cached_"
						+ MobArkAgent.appkey, false);
				fos.write(obj.toString().getBytes("utf-8"));
				
				fos.flush();
				fos.close();
			} else {
				JSONObject existJSON;
				try {
					existJSON = new JSONObject(sb.toString());
				} catch (JSONException e) {
					// A cache that can't be read, such as one cut short by an interrupted write, is
					// replaced by this batch.
					existJSON = new JSONObject();
				}
				// Every key but clientinfo holds an array. Only element 0 of the batch array is
				// appended to an array already cached, so cache {"e":[x]} plus batch {"e":[a,b]}
				// gives [x,a]. A key new to the cache takes the whole batch array.
				Iterator<String> iterator = obj.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					if(!key.equals("clientinfo")){
						JSONArray newData = obj.getJSONArray(key);
						if (existJSON.has(key)) {
							JSONArray newDataArray = existJSON
									.getJSONArray(key);
							Utils.printLog("i", tag, "newData = "+newData);
							newDataArray.put(newData.get(0));
						} else {
							
							existJSON.put(key, obj.getJSONArray(key));
							Utils.printLog("i", tag, "newData = "+obj.getJSONArray(key));
						}
					}else{
						// The cached clientinfo wins; the batch's one is used only when the cache
						// has none.
						if (!existJSON.has(key)) {
							existJSON.put(key, obj.getJSONObject(key));
							Utils.printLog("i", tag, "newData = "+obj.getJSONObject(key));
						}
					}
					
				}
				FileOutputStream fos = new FileOutputStream(
						Environment.getExternalStorageDirectory() 
						+ "/mobclick_agent_cached_"
						+ MobArkAgent.appkey, false);
				fos.write(existJSON.toString().getBytes("utf-8"));
				fos.flush();
				fos.close();
			}
		}
	} catch (IOException e) {
		e.printStackTrace();
		Utils.printLog("e", tag, "IOException");
	} catch (JSONException e) {
		e.printStackTrace();
		Utils.printLog("e", tag, "JSONException");
	}
	// Reached after both catch blocks, so a failed read, write or parse still frees the flag for
	// waiting writers.
	UaaConstants.fileAvailable=true;
	
}
}
