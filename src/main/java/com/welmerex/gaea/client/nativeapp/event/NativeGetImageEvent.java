package com.welmerex.gaea.client.nativeapp.event;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.DownLoadManagerActivity;
import com.welmerex.gaea.client.html.view.ImageManager;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads one image in the background into the image cache and then notifies the observer.
 */
public class NativeGetImageEvent {

	String url;
	DownLoadManagerActivity.TaskObserver observer;
	
	public NativeGetImageEvent(String url,DownLoadManagerActivity.TaskObserver observer){
		this.url=url;
		this.observer=observer;
	}
	
	
	public void send() {
        new Thread(new Runnable() {
        	@Override
            public void run() {
                InputStream is = null;
                // The cache file name is the md5 of the URL, so the same URL always maps to the
                // same file; getHttpIconPath must build it the same way.
                String path = EventObj.IMG_CACHEDIR + Utils.md5(url);

                try {
                    URL web_url = new URL(url);
                    URLConnection web_con = web_url.openConnection();
                    is = web_con.getInputStream();

                    // The body is written to a part file first; an earlier copy is replaced only
                    // once the download has completed.
                    FileUtils.saveStream(is, new File(path));
                    // The image is registered in the database only after the full body is written,
                    // so a failed download leaves no entry.
                    ImageManager.getInstance().insertDataBase(
                    		Utils.md5(url), path);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed whether or not the copy succeeded.
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The callback is posted through the handler so the observer runs on that
                // handler's thread rather than this worker thread, after a download or a failed
                // one; the finished DownLoadInfo is passed as null.
                Utils.openPageHander.postDelayed(new Runnable() {

					@Override
					public void run() {
						observer.onFinishTask(null);
					}
				}, 10);
            }
        }).start();
    }
	
	/**
	 * Gives the same cache path that send writes to, so callers can check whether the file exists
	 * before downloading.
	 */
	public static String getHttpIconPath(String url){
		return EventObj.IMG_CACHEDIR+Utils.md5(url);
	}

}
