/*
 * Runs on its own thread to merge one JSON object into a single log file under the system data
 * path, creating the file if it is absent. The stored content is parsed as a stream of JSON
 * objects that are merged into one. Its errorInfo value, single or array, becomes an array to
 * which the new object's errorInfo is appended, while the new object's other keys replace the
 * stored ones. The file is then rewritten whole. With isCrash set, the process is killed
 * afterwards, whether or not the write succeeded.
 */
package com.welmerex.gaea.client.logupload.ums.common;

import android.content.Context;

import com.welmerex.gaea.client.util.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonStreamParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class SaveInfo extends Thread {
	public JsonObject object;
	public Context context;
	/**
	 * When true, run kills the current process in its finally block.
	 */
	public boolean isCrash ;
	/**
	 * Defaults isCrash to false, so the process keeps running after the save.
	 */
	public SaveInfo(Context context, JsonObject obj) {
		this (context, obj, false);
	}
	public SaveInfo(Context context, JsonObject obj, boolean isCrash) {
		this.object = obj;
		this.context = context;
		this.isCrash = isCrash;
	}

	@Override
	public void run() {
		super.run();
		try {
			String path = Utils.getSysFilePath("data", "emperrorlog_");// 获取文件的地址
			File file = new File(path);
			if (file.exists())
				CommonUtil.printLog("path", file.getAbsolutePath());
			else {
				// Creating the parent directories and an empty file lets the read below succeed
				// and take the first-write branch.
				file.getParentFile().mkdirs();
				file.createNewFile();
				CommonUtil.printLog("path", "No path");
			}
			FileInputStream in = new FileInputStream(path);
			StringBuffer sb = new StringBuffer();
			// The buffer is 4 << 10 = 4096 bytes; each chunk is decoded with the platform default
			// charset.
			byte[] buf = new byte[4 << 10];
			int count = 0;
			// 必须判断是否读入buf成功
			while ((count = in.read(buf)) != -1) {
				sb.append(new String(buf, 0, count));
			}
			in.close();
			if (sb.length() != 0) {
				// 如果有东西，说明文件不为null
				JsonObject exjson = new JsonObject();
				// Later top-level objects overwrite keys from earlier ones; a non-object value
				// makes getAsJsonObject throw, which is caught below and leaves the file
				// unchanged.
				JsonStreamParser parse = new JsonStreamParser(sb.toString());
				while (parse.hasNext()) {
					JsonElement e = parse.next();
					JsonObject jsonObject = e.getAsJsonObject();
					Iterator<Map.Entry<String, JsonElement>> iter = jsonObject
							.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, JsonElement> entry = iter.next();
						String key = entry.getKey();
						JsonElement val = entry.getValue();
						exjson.add(key, val);
					}
				}
				JsonArray array = null;
				JsonObject exErrorObj = null;
				// A single stored object is wrapped in a one-element array, so {errorInfo:{old}}
				// plus a new report gives errorInfo:[old, new].
				if (exjson.get("errorInfo") instanceof JsonArray) {
					array = exjson.getAsJsonArray("errorInfo");
				} else {
					exErrorObj = exjson.getAsJsonObject("errorInfo");
				}
				if (array == null) {
					array = new JsonArray();
					array.add(exErrorObj);
				}

				// 遍历新加入的数据
				Iterator<Map.Entry<String, JsonElement>> iter = object.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, JsonElement> entry = iter.next();
					String key = entry.getKey();
					JsonElement val = entry.getValue();
					if (key.equalsIgnoreCase("errorInfo"))
						array.add(val);
					else
						exjson.add(key, val);
				}
				// Putting the array back replaces the old value, and the stream opened with append
				// set to false overwrites the whole file.
				exjson.add("errorInfo", array);
				FileOutputStream fileOutputStream = new FileOutputStream(path,
						false);
				fileOutputStream.write(exjson.toString().getBytes());
				fileOutputStream.flush();
				fileOutputStream.close();
			} else {
				// 增加最顶层的{}
				JsonObject jsonObject = new JsonObject();

				// 保存新加入的数据
				Iterator<Map.Entry<String, JsonElement>> iter = object.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, JsonElement> entry = iter.next();
					String key = entry.getKey();
					JsonElement val = entry.getValue();
					// On a first write the entries are copied as given, so errorInfo stays in the
					// caller's form until the next merge wraps it in an array.
					jsonObject.add(key, val);
				}

				FileOutputStream fileOutputStream = new FileOutputStream(path,
						false);
				fileOutputStream.write(jsonObject.toString().getBytes());
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Killing the process in finally ends it even when saving threw.
			if(isCrash){
				CommonUtil.printLog("CloseProcess", "1111");
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
	}
}
