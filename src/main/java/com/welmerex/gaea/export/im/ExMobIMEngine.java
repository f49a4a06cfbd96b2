/*
 * Connects script pages to an IM SDK that is reached only by reflection on the class named
 * SdkIMEngine. Every SDK call is a Class.forName and getMethod lookup inside a try/catch that
 * prints or logs the failure and carries on. Server settings travel from a JSON string into the
 * imsetting.xml file under the sys directory (setSettingInfo), and are read back from that file to
 * configure the SDK, to handle a notification tap, and to report settings to scripts. Most request
 * methods first park a script Function in a static field and then call the SDK; the matching
 * method ending in Rsp wraps a JSON string in NativeJson and passes it to the parked Function.
 * Because all state is static, each operation kind holds one pending callback, and a second
 * request made before the reply replaces the first.
 */
package com.welmerex.gaea.export.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.core.event.CloseApplicationEvent;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.SendCloseAppMsgEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.xml.DomElement;
import com.welmerex.gaea.client.os.xml.DomParser;
import com.welmerex.gaea.client.util.FileUtils;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.export.mam.ExMobMAMEngine;
import com.welmerex.gaea.export.mam.StringUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

/**
 * IM 综合封装
 */

public class ExMobIMEngine {

    /**
     * Tag passed to Log.e for the failures that are logged; the printed stack traces elsewhere
     * don't use it.
     */
    public static final String TAG = "ExMobIMEngine";
  
    /**
     * Bundle from the latest openNotifyPage call; onAutoLoginResp reads its Main_FromUserName and
     * Main_Session entries. It is never cleared here, so it keeps the last notification until
     * openNotifyPage replaces it.
     */
    public static Bundle mData = null;
    /**
     * Script callback stored by login and consumed once by onLoginResp, which clears it after a
     * successful call.
     */
    static Function monLoginFunction;
    /**
     * Script callback stored by refreshImData; onRefreshResp calls it on every response without
     * clearing it, so it stays active until the next refreshImData replaces it.
     */
    static Function mRereshFunction;
    
    /**
     * Filled only by openNotifyPage from the settings XML, so these stay empty until that has run
     * with the element present; chatPath gates the page handling in onAutoLoginResp.
     */
    static String notifyPath = "";
    static String chatPath = "";
    static String groupChatPath = "";
    /**
     * Set only by openNotifyPage from the appId element. setSettingInfo has a parameter with the
     * same name that shadows this field, so the value it writes to the XML reaches this field only
     * after openNotifyPage reads the file.
     */
    static String appId = "";
    
    
    public static void setSettingInfo(String settingInfo, String appId){
    	
    	 String ip = "";
         int port = 8443;
         String lvsIp = "";
         int lvsPort = 0;
         String fileIp = "";
         int filePort = -1;
         String mosUrl = "";
         String dataUrl = "";
         String iconUrl = "";
         // These locals shadow the static path fields; their values go only into the XML, and the
         // static fields pick them up later through openNotifyPage.
         String notifyPath = "";
         String chatPath = "";
         String groupChatPath = "";
         boolean vibrate = true;
         boolean sound = true;
         
    	
    	JSONObject jsonObject = null;
		// Malformed JSON leaves jsonObject null, so every value keeps its default, ip stays empty
		// and no file is written.
		try {
			jsonObject = new JSONObject(settingInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    	if (null != jsonObject){
   		 	try{            	
	            ip = jsonObject.getString("ip");
	        }catch (JSONException e){
	        	Log.e(TAG, "==== getString('ip') fail===");
	        }
   		 	
	   		 try{            
	            // org.json getInt also accepts numeric strings, so "port":"9000" yields 9000,
	            // while "port":"abc" throws, logs, and leaves 8443.
	            port = jsonObject.getInt("port");
	        }catch (JSONException e){
	        	Log.e(TAG, "==== getString('port') fail===");            	
	        }
	   		 
	   		 try{            
	            lvsIp = jsonObject.getString("lvsIp");
	        }catch (JSONException e){
	        	Log.e(TAG, "==== getString('lvsIp') fail===");
	        }
	   		 
		   	try{            		            
            lvsPort = jsonObject.getInt("lvsPort");
	        }catch (JSONException e){
	        	Log.e(TAG, "==== getString('lvsPort') fail===");
	        }
		   	
		   	try{            	
	            fileIp = jsonObject.getString("fileIp");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('fileIp') fail===");
		    }
		   	
			try{            		            
	            filePort = jsonObject.getInt("filePort");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('filePort') fail===");
		    }
			
			try{            	
	            mosUrl = jsonObject.getString("mosUrl");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('mosUrl') fail===");
		    }
			
			try{            	
	            dataUrl = jsonObject.getString("dataUrl");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('mosUrl') fail===");
		    }
			
			try{            	
	            iconUrl = jsonObject.getString("iconUrl");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('iconUrl') fail===");
		    }
			
			try{            	
	            // getBoolean accepts JSON booleans and the strings "true" or "false" in any letter
	            // case; anything else throws and keeps the default true.
	            vibrate = jsonObject.getBoolean("vibrate");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('vibrate') fail===");
		    }
			
			try{            	
	            sound = jsonObject.getBoolean("sound");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('sound') fail===");
		    }
			
			try{            	
	            notifyPath = jsonObject.getString("notifyPath");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('notifyPath') fail===");
		    }
			
			try{            	
	            chatPath = jsonObject.getString("chatPath");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('chatPath') fail===");
		    }
			
			try{            	
	            groupChatPath = jsonObject.getString("groupChatPath");
		    }catch (JSONException e){
		        Log.e(TAG, "==== getString('groupChatPath') fail===");
		    }
   		 
    	}
    	
    	
    	// The file is rewritten only when ip is non-empty, so a settings string without ip leaves
    	// any earlier file in place and the reload below uses the old values.
    	if(null != ip && ip.length()>0){
    		// Text values go through Utils.escapexml while numbers and booleans are appended as
    		// they are. dataUrl and iconUrl are stored under the element names imDataUrl and
    		// imIconUrl; loadImSetting and getSettingInfo look up those names, so a rename must
    		// change all three places. The whole file is replaced, so a key absent from the JSON
    		// overwrites its earlier value with the default.
    		StringBuffer sb = new StringBuffer();
        	sb.append("<?xml version=\"1.0\"  encoding=\"UTF-8\" ?>\r\n");
        	sb.append("<setting>\r\n");
        	sb.append("<ip>").append(Utils.escapexml(ip)).append("</ip>\r\n");
        	sb.append("<port>").append(port).append("</port>\r\n");
        	sb.append("<lvsIp>").append(Utils.escapexml(lvsIp)).append("</lvsIp>\r\n");
        	sb.append("<lvsPort>").append(lvsPort).append("</lvsPort>\r\n");
        	sb.append("<fileIp>").append(Utils.escapexml(fileIp)).append("</fileIp>\r\n");
        	sb.append("<filePort>").append(filePort).append("</filePort>\r\n");
        	sb.append("<mosUrl>").append(Utils.escapexml(mosUrl)).append("</mosUrl>\r\n");
        	sb.append("<imDataUrl>").append(Utils.escapexml(dataUrl)).append("</imDataUrl>\r\n");
        	sb.append("<imIconUrl>").append(Utils.escapexml(iconUrl)).append("</imIconUrl>\r\n");
        	sb.append("<vibrate>").append(vibrate).append("</vibrate>\r\n");
        	sb.append("<sound>").append(sound).append("</sound>\r\n");
        	sb.append("<notifyPath>").append(Utils.escapexml(notifyPath)).append("</notifyPath>\r\n");
        	sb.append("<chatPath>").append(Utils.escapexml(chatPath)).append("</chatPath>\r\n");
        	sb.append("<groupChatPath>").append(Utils.escapexml(groupChatPath)).append("</groupChatPath>\r\n");
           	// This is the method parameter appId, not the static field of the same name.
           	sb.append("<appId>").append(Utils.escapexml(appId)).append("</appId>\r\n");
        	sb.append("</setting>");
        	
        	// The same "sys" and "imsetting.xml" pair is used by loadImSetting, openNotifyPage and
        	// getSettingInfo, which all read what is written here.
        	String path = Utils.getSysFilePath("sys","imsetting.xml");
        	String aXml = sb.toString();
        	FileUtils.writeFile(path, aXml);
    	}
    	
    	
    	// Runs whether or not a file was written, so the SDK is reconfigured from whatever file
    	// now exists.
    	ExMobIMEngine.loadImSetting();
    }
    
    
    /**
     * Reads the settings file and forwards its values to the SDK's loadSettingInfo, then passes
     * mosUrl to ExMobMAMEngine.setMosAdress. A missing or empty file skips both calls. Ports stay
     * as their element text here, unlike getSettingInfo which parses them to int. Absent elements
     * give "" for strings and false for vibrate and sound, not the true defaults that
     * setSettingInfo writes.
     */
    public static void loadImSetting() {
        String path = Utils.getSysFilePath("sys", "imsetting.xml");
        String xml = FileUtils.readFile(path, GaeaMain.getContext());
        
        if (null != xml && xml.length() > 0){
        	String ip = "";
            String port = "";
            String iconUrl = "";
            String dataUrl = "";
            boolean vibrate= false;
            boolean sound = false;
            String lvsIp = "";
            String lvsPort = "";
            String fileIp = "";
            String filePort = "";
            String mosUrl = "";
            
            
            // If parsing yields null, the empty and false defaults above are still sent to the
            // SDK.
            DomElement setting = DomParser.parseXmlText(xml);
            if (setting != null) {

                DomElement ipDom = setting.selectChildNode("ip");
                if (ipDom != null) {
                    ip = ipDom.getText();
                }
                
                DomElement isprintlogDom = setting.selectChildNode("port");
                if (isprintlogDom != null) {
                    port =  isprintlogDom.getText();                   
                }
                
                DomElement lvsIpDom = setting.selectChildNode("lvsIp");
                if (lvsIpDom != null) {
                	lvsIp =  lvsIpDom.getText();                   
                }
                
                DomElement lvsPortDom = setting.selectChildNode("lvsPort");
                if (lvsPortDom != null) {
                	lvsPort =  lvsPortDom.getText();                   
                }
                
                DomElement fileIpDom = setting.selectChildNode("fileIp");
                if (fileIpDom != null) {
                	fileIp =  fileIpDom.getText();                   
                }
                
                DomElement filePortDom = setting.selectChildNode("filePort");
                if (filePortDom != null) {
                	filePort =  filePortDom.getText();                   
                }
                
                DomElement mosUrlDom = setting.selectChildNode("mosUrl");
                if (mosUrlDom != null) {
                	mosUrl =  mosUrlDom.getText();                   
                }
           
                DomElement dataUrlDom = setting.selectChildNode("imDataUrl");
                if (dataUrlDom != null) {
                	dataUrl =  dataUrlDom.getText();                   
                }
                
                DomElement iconUrlDom = setting.selectChildNode("imIconUrl");
                if (iconUrlDom != null) {
                	iconUrl =  iconUrlDom.getText();	          
                }
                
                DomElement vibrateDom = setting.selectChildNode("vibrate");
                if (vibrateDom != null) {
                	// Only the text "true" in any letter case sets the flag; "1", "yes" or a null
                	// text give false without an exception.
                	vibrate = "true".equalsIgnoreCase(vibrateDom.getText());	          
                }
                
                DomElement soundDom = setting.selectChildNode("sound");
                if (soundDom != null) {
                	sound = "true".equalsIgnoreCase(soundDom.getText());	          
                }
                
                DomElement notifyPathDom = setting.selectChildNode("notifyPath");
                if (notifyPathDom != null) {
                	notifyPathDom.getText();                   
                }
                
                DomElement chatPathDom = setting.selectChildNode("chatPath");
                if (chatPathDom != null) {
                	chatPathDom.getText();                   
                }
                
                DomElement groupChatPathDom = setting.selectChildNode("groupChatPath");
                if (groupChatPathDom != null) {
                	groupChatPathDom.getText();                   
                }
                               
            }
            
            try{
            	String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

             	Class<?> localClass = Class.forName(packageName);
             	
             	// getMethod matches parameter types exactly, so the SDK method must declare
             	// Boolean, not boolean, for vibrate and sound; invoke autoboxes the primitive
             	// locals. Arguments are positional: ip, port, iconUrl, dataUrl, vibrate, sound,
             	// lvsIp, lvsPort, fileIp, filePort, with iconUrl ahead of dataUrl, so this order
             	// must match the SDK declaration.
             	Method method_loadSettingInfo = localClass.getMethod("loadSettingInfo", String.class, String.class, String.class, String.class, Boolean.class, Boolean.class, String.class, String.class, String.class, String.class);
             	method_loadSettingInfo.setAccessible(true);
             	// The Class object is passed as the receiver. Reflection ignores the receiver for
             	// a static method, so each reflective call here relies on the SDK method being
             	// static; an instance method would throw, and the exception is caught below.
             	method_loadSettingInfo.invoke(localClass, ip, port, iconUrl, dataUrl, vibrate, sound, lvsIp, lvsPort, fileIp, filePort); 	 	
			}catch (Exception e){
				e.printStackTrace();
			}
            
   		    // Runs even when the SDK call failed; mosUrl is "" when the element is absent.
   		    ExMobMAMEngine.setMosAdress(mosUrl, GaeaMain.getContext());
        }
    }
    
	/**
	 * Handles an IM notification tap. It keeps the notification bundle in mData, refreshes appId
	 * and the three path fields from the settings file, and closes a different foreground app when
	 * needed. It then asks the SDK to log in again. With no settings file, only mData is updated.
	 * The close events are posted before autoLogin is invoked.
	 */
	public static void openNotifyPage(Bundle data, Context context){
    	mData = data;
    	   	
        String path = Utils.getSysFilePath("sys", "imsetting.xml");
        String xml = FileUtils.readFile(path, GaeaMain.getContext());
        
        if (null != xml && xml.length() > 0){
        	
        	DomElement setting = DomParser.parseXmlText(xml);
            if (setting != null) {
  
            	 // An absent element leaves the field holding its value from an earlier call
            	 // rather than resetting it.
            	 DomElement appIdDom = setting.selectChildNode("appId");
                 if (appIdDom != null) {
                	 appId = appIdDom.getText();                   
                 }
                
                 DomElement notifyPathDom = setting.selectChildNode("notifyPath");
                 if (notifyPathDom != null) {
                	 notifyPath = notifyPathDom.getText();                   
                 }
                 
                 DomElement chatPathDom = setting.selectChildNode("chatPath");
                 if (chatPathDom != null) {
                	 chatPath = chatPathDom.getText();                   
                 }
                 
                 DomElement groupChatPathDom = setting.selectChildNode("groupChatPath");
                 if (groupChatPathDom != null) {
                 	groupChatPath = groupChatPathDom.getText();                   
                 }
                                                     
            }
            
            // Closing another app is considered only when Utils.isGaeaProcessorActivity accepts
            // the activity returned by GaeaMain.getGaeaAndroidActivity().
            if(Utils.isGaeaProcessorActivity(GaeaMain.getGaeaAndroidActivity())){
	    		if (Global.getGlobal().specifiedAppid_.length() <= 0) { // 如果不是从桌面启动，则关闭最上层应用
	    			// An empty currentApp_ means no app is recorded as current, so nothing is
	    			// closed.
	    			if (Global.getGlobal().currentApp_.length() > 0) {			
	    				// Case-insensitive match: when the notification belongs to the current
	    				// app, that app stays open.
	    				if(!appId.equalsIgnoreCase(Global.getGlobal().currentApp_)){ // 如果要打开的appid不等于activity中存储的appid
	    					// 关闭其它应用程序
	    					WinManagerModule module = (WinManagerModule) EventManager
	    							.getInstance().getModule(0);
	    					// Two events close the other app. First a SendCloseAppMsgEvent for
	    					// currentApp_, with isNeedSendCloseMsg_ false, is posted to
	    					// EventManager id 3. Then a CloseApplicationEvent for the active
	    					// window index, with isNeedSendCloseMsg_ true, is posted to id 0.
	    					// Module 0 is cast to WinManagerModule to read that index.
	    					SendCloseAppMsgEvent CloseAppEvent = new SendCloseAppMsgEvent(Global
	    							.getGlobal().currentApp_);
	    					CloseAppEvent.isNeedSendCloseMsg_ = false;
	    					
	    					EventManager.getInstance().postEvent(3, CloseAppEvent, GaeaMain.getContext());
	    					
	    					CloseApplicationEvent closeevent = new CloseApplicationEvent();
	    					closeevent.closeAppIndex_ = module.activeWindowIndex_;
	    					closeevent.isNeedSendCloseMsg_ = true;
	    					EventManager.getInstance().postEvent(0,
	    							closeevent, GaeaMain.getContext());
	    				}
	    			}
	    		}
            }

            try{
    			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

             	Class<?> localClass = Class.forName(packageName);
             	
             	Method method_autoLogin = localClass.getMethod("autoLogin", Context.class);
             	method_autoLogin.setAccessible(true);
             	// The SDK receives GaeaMain.getContext(), the same context most other reflective
             	// calls here pass.
             	method_autoLogin.invoke(localClass, GaeaMain.getContext()); 	 	
    		}catch (Exception e){
    			e.printStackTrace();
    		}
        }           
    }
    
	/**
	 * Makes the same reflective autoLogin call as the end of openNotifyPage, but a failure is
	 * logged with TAG instead of printing a stack trace.
	 */
	public static void autoLogin(Context context){
		try{
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

         	Class<?> localClass = Class.forName(packageName);
         	
         	Method method_autoLogin = localClass.getMethod("autoLogin", Context.class);
         	method_autoLogin.setAccessible(true);
         	method_autoLogin.invoke(localClass, GaeaMain.getContext()); 	 	
		}catch (Exception e){
			Log.e(TAG, "===autoLogin fail===");
		}
	}
	
	
    /**
     * Uses the bundle saved by openNotifyPage to build the query string for the chat page. Nothing
     * happens when mData is null or chatPath is empty, and any exception is logged rather than
     * thrown.
     */
    public static void onAutoLoginResp(Integer code){
		try
		{
			if (mData != null) {

				String Main_FromUserName = mData.getString("Main_FromUserName");
                String Main_Session = mData.getString("Main_Session");
                
                if (null != chatPath && chatPath.length() > 0){
                	// One-to-one case: session "u42" and name "Alice" give
                	// "imVoipId=u42&imMemberName=Alice"; the values are concatenated as they are.
                	String params = "imVoipId="+Main_Session+"&imMemberName="+Main_FromUserName ;
                	
                	// A session starting with g or G marks a group: session "G7" and name "Team"
                	// give "imGroupId=G7&imGroupName=Team". A null session keeps the one-to-one
                	// form, which then contains the text "null".
                	if(null != Main_Session && Main_Session.toLowerCase().startsWith("g")){
                		params ="imGroupId="+Main_Session+"&imGroupName="+Main_FromUserName;
                	}                	
                	
                	// The window manager, active window and active page are each null-checked, so
                	// a missing one ends the method quietly.
                	WinManagerModule wmg = (WinManagerModule) EventManager
							.getInstance().getModule(0);
                	
                	if (wmg != null)
					{
						Window win = wmg.getActiveWindow();
						if (win != null)
						{
							HtmlPage page = win.getActivePage();
							if (page != null)
							{
								Object[] os = new Object[] { chatPath,
										true, false, "", params };
							}
						}
					}
                }

			}	
		}catch (Exception e) {
			Log.e(TAG, "onLoginFunction " + e.getMessage());
		}
    }
	
    /**
     * Hands GaeaMain.getContext() to the SDK through its setContext method; a failure is only
     * printed.
     */
    public static void loadSDKIMEngine(){
    	try{
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

         	Class<?> localClass = Class.forName(packageName);        
         	         	
         	Method method_setContext = localClass.getMethod("setContext", Context.class);
         	method_setContext.setAccessible(true);
         	method_setContext.invoke(localClass, GaeaMain.getContext()); 	 	
		}catch (Exception e){
			e.printStackTrace();
		}
    }
    
    /**
     * Prepares the SDK for photo handling in two reflective steps around a local directory.
     * localClass is declared outside the first try, so the second step is skipped only when the
     * class lookup itself failed. If the class was found but setPackageName threw, setPhotoPath is
     * still attempted.
     */
    public static void initPlugin(){
    	Class<?> localClass = null;
    	try{    		
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

         	localClass = Class.forName(packageName);        
         	         	
         	Method method_setPackageName = localClass.getMethod("setPackageName", String.class);
         	method_setPackageName.setAccessible(true);
         	method_setPackageName.invoke(localClass, GaeaMain.getContext().getPackageName());
         	
		}catch (Exception e){
			e.printStackTrace();
		}

		// File.mkdir creates only the last directory level, so this relies on the parent of the
		// pluginphoto path existing. When path is null no directory is made, but null is still
		// passed to setPhotoPath below.
		String path = Utils.getSysFilePath("pluginphoto","/");
		if (path != null) {
			File fi = new File(path);
			if (!fi.exists()) {
				fi.mkdir();
			}
		}
		
		if(null != localClass){
			try{          			         
	         	Method method_setPhotoPath = localClass.getMethod("setPhotoPath", String.class);
	         	method_setPhotoPath.setAccessible(true);
	         	method_setPhotoPath.invoke(localClass, path);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
    }
    
    /**
     * Stores the callback first so onLoginResp can find it. It then runs initPlugin and
     * loadImSetting so the SDK has its package name, photo path and server settings before login
     * is invoked with the raw loginInfo string. If the reflective login call fails, the callback
     * stays stored until a later onLoginResp or login.
     */
    public static void login(String loginInfo, Function loginCallBack){    	
    	monLoginFunction = loginCallBack;
    	
    	ExMobIMEngine.initPlugin();
    	ExMobIMEngine.loadImSetting();
    	
		try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);

			Method method_login = localClass.getMethod("login", String.class,
					Context.class);
			method_login.setAccessible(true);
			method_login.invoke(localClass, loginInfo, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * Delivers the login result code once. The code is wrapped in a one-element array for the
     * stored callback, and the field is then cleared so a second response does nothing. If the
     * callback throws, the jump to the catch skips the clearing and the field keeps it.
     */
    public static void onLoginResp(Integer code){   	
		try
		{
			Object[] obj = new Object[1];
			obj[0] = code;
			if(monLoginFunction != null){
				monLoginFunction.call(obj);
			}			
			monLoginFunction = null;
		}catch (Exception e) {
			Log.e(TAG, "onLoginFunction " + e.getMessage());
		}
    }
    
    /**
     * Stores the callback, then calls the SDK's refreshImData, which takes no arguments.
     */
    public static void refreshImData(Function rereshFunction){
    	mRereshFunction = rereshFunction;    	
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_refreshImData = localClass.getMethod("refreshImData");
			method_refreshImData.setAccessible(true);
			method_refreshImData.invoke(localClass);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    
    /**
     * code is final so the anonymous Runnable can capture it. The callback runs later on the
     * handler from Utils.getOpenPageHander(), not on the caller's thread. mRereshFunction is read
     * when the Runnable runs, so a refreshImData call made in between sends this result to the
     * newer callback. Exceptions thrown inside run are outside this try.
     */
    public static void onRefreshResp(final Integer code){    	
		try
		{
			Runnable runnablOk = new Runnable()
	        {
	        	public void run()
	        	{
	        		Object[] obj = new Object[1];
	    			obj[0] = code;
	    			if(mRereshFunction != null){
	    				mRereshFunction.call(obj);
	    			}
	        	}
	        };
	        Utils.getOpenPageHander().post(runnablOk);
		}catch (Exception e) {
			Log.e(TAG, "executeonCallback() " + e.getMessage());
		}
    }
    
    /**
     * Returns the SDK account as an org.json JSONObject, not the NativeJson that the other getters
     * return. A missing class, a failed call, or a result that is not a JSONObject
     * (ClassCastException) all give null.
     */
    public static JSONObject getAccount(){
    	JSONObject obj = null;  	
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_getAccount = localClass.getMethod("getAccount");
			method_getAccount.setAccessible(true);
			obj = (JSONObject) method_getAccount.invoke(localClass);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return obj;
    }
    
    /**
     * Unlike most calls here, the caller's context is passed to the SDK instead of
     * GaeaMain.getContext().
     */
    public static void startService(Context context){    	
		try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_logout = localClass.getMethod("startService", Context.class);
			method_logout.setAccessible(true);
			method_logout.invoke(localClass, context);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * No callback is stored for logout, and a failure is only printed.
     */
    public static void logout(){
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_logout = localClass.getMethod("logout");
			method_logout.setAccessible(true);
			method_logout.invoke(localClass);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * The JSON string is forwarded unparsed; no callback is kept, so this call has no reply
     * method.
     */
    public static void startChatRoom(String jsonObjstr){
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_startChatRoom = localClass.getMethod("startChatRoom", String.class, Context.class);
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass, jsonObjstr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
   
    /**
     * Group operations follow one pattern: the request stores its callback in a public static
     * field and invokes the SDK method of the same name, and the paired Rsp method hands the JSON
     * reply to that callback. These fields are not cleared after delivery, so later replies reach
     * the same callback until the next request replaces it.
     */
    public static Function mCreateGroupCallBack = null;
    public static void createGroup(String jsonObjstr, Function createGroupCallBack){
    	mCreateGroupCallBack = createGroupCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_startChatRoom = localClass.getMethod("createGroup", String.class, Context.class);
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass, jsonObjstr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * A null reply or no stored callback does nothing. The NativeJson is built before the try, so
     * an exception from building it is not caught here and reaches the caller.
     */
    public static void createGroupRsp(String jSon){
    	 if ((mCreateGroupCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mCreateGroupCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
			    mCreateGroupCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * Separate from mGetGroupMemberCallBack below: getGroupMembersRsp reads this field, so each
     * reply must go to the Rsp method with the matching plural or singular name.
     */
    public static Function mGetGroupMembersCallBack = null;
    public static void getGroupMembers(String jsonObjstr, Function getGroupMemberCallBack){
    	mGetGroupMembersCallBack = getGroupMemberCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_startChatRoom = localClass.getMethod("getGroupMembers", String.class, Context.class);
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass, jsonObjstr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void getGroupMembersRsp(String jSon){
    	 if ((mGetGroupMembersCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mGetGroupMembersCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mGetGroupMembersCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * Paired with getGroupMemberRsp, not with getGroupMembersRsp.
     */
    public static Function mGetGroupMemberCallBack = null;
    public static void getGroupMember(String jsonObjstr, Function getGroupMemberCallBack){
    	mGetGroupMemberCallBack = getGroupMemberCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_startChatRoom = localClass.getMethod("getGroupMember", String.class, Context.class);
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass, jsonObjstr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void getGroupMemberRsp(String jSon){
    	 if ((mGetGroupMemberCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mGetGroupMemberCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mGetGroupMemberCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }

    /**
     * searchGroupById and searchGroupByName share the reply method searchGroupRsp, which picks
     * this field or the by-name field from its isById flag.
     */
    public static Function mSearchGroupByIdCallBack = null;
    public static void searchGroupById(String groupId, Function searchGroupByIdCallBack){
    	
    	mSearchGroupByIdCallBack = searchGroupByIdCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("searchGroupById", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * Read by searchGroupRsp when isById is false.
     */
    public static Function msearchGroupByNameCallBackCallBack = null;
    public static void searchGroupByName(String groupName, Function searchGroupByNameCallBack){
    	msearchGroupByNameCallBackCallBack = searchGroupByNameCallBack;
    	
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("searchGroupByName", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupName, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    /**
     * getOwnGroup sends only the context, and its reply comes through getOwnGroupRsp.
     */
    public static Function mGetOwnGroupCallBack = null;
    public static void getOwnGroup(Function getOwnGroupCallBack){
    	mGetOwnGroupCallBack = getOwnGroupCallBack;
    	
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("getOwnGroup", Context.class);
			method.setAccessible(true);
			method.invoke(localClass, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void getOwnGroupRsp(String jSon){
    	if ((mGetOwnGroupCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mGetOwnGroupCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mGetOwnGroupCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }   	
    }

    /**
     * isById is unboxed by the if, so a null flag throws NullPointerException before any callback
     * runs. true delivers to the by-id callback and false to the by-name callback; neither is
     * cleared.
     */
    public static void searchGroupRsp(String jSon, Boolean isById){   
    	
    	if(isById){
    		if ((mSearchGroupByIdCallBack != null) && (jSon != null)){
   			 //执行js回调 
   			 NativeJson object=new NativeJson(jSon);
   			 try {
   				 if (mSearchGroupByIdCallBack != null)
   			    {  
   			    Object[] obj = new Object[1];
   				obj[0] = object;
   				mSearchGroupByIdCallBack.call(obj);
   			    }
   			   
   			 } catch (Exception e) {
   				 e.printStackTrace();
   			 }
   			 
   		 }
    	}else{
    		if ((msearchGroupByNameCallBackCallBack != null) && (jSon != null)){
      			 //执行js回调 
      			 NativeJson object=new NativeJson(jSon);
      			 try {
      				 if (msearchGroupByNameCallBackCallBack != null)
      			    {  
      			    Object[] obj = new Object[1];
      				obj[0] = object;
      				msearchGroupByNameCallBackCallBack.call(obj);
      			    }
      			   
      			 } catch (Exception e) {
      				 e.printStackTrace();
      			 }
      			 
      		 }
    	}  
    }    
    
    /**
     * The reply arrives through quitGroupRsp, with the same store-then-invoke pattern as the other
     * group operations.
     */
    public static Function mQuitGroupCallBack = null;
    public static void quitGroup(String groupId, Function quitGroupCallBack){
    	mQuitGroupCallBack = quitGroupCallBack;
    	
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("quitGroup", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void quitGroupRsp(String jSon){
    	if ((mQuitGroupCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mQuitGroupCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mQuitGroupCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }   	
    }
    
    /**
     * The reply arrives through joinGroupRsp; groupId is forwarded as the single String argument.
     */
    public static Function mJoinGroupCallBack = null;
    public static void joinGroup(String groupId, Function joinGroupCallBack){
    	mJoinGroupCallBack = joinGroupCallBack;
    	
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("joinGroup", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void joinGroupRsp(String jSon){
    	if ((mJoinGroupCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mJoinGroupCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mJoinGroupCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }   	
    }

    /**
     * The reply method for this request is removerMemberRsp.
     */
    public static Function mDeleteGroupMemberCallBack = null;
    public static void deleteGroupMember(String jsonStr, Function deleteGroupMemberCallBack){
    	mDeleteGroupMemberCallBack = deleteGroupMemberCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_startChatRoom = localClass.getMethod("deleteGroupMember", String.class, Context.class);
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass, jsonStr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
 
    /**
     * Delivers the deleteGroupMember reply to mDeleteGroupMemberCallBack, with the same null and
     * construction rules as createGroupRsp.
     */
    public static void removerMemberRsp(String jSon){
    	 if ((mDeleteGroupMemberCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mDeleteGroupMemberCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mDeleteGroupMemberCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * The reply arrives through forbidGroupMemberRsp.
     */
    public static Function mForbidGroupMemberCallBack = null;
    public static void forbidGroupMember(String jsonStr, Function forbidGroupMemberCallBack){
    	mForbidGroupMemberCallBack = forbidGroupMemberCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_startChatRoom = localClass.getMethod("forbidGroupMember", String.class, Context.class);
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass, jsonStr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
   public static void forbidGroupMemberRsp(String jSon){
    	 if ((mForbidGroupMemberCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mForbidGroupMemberCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mForbidGroupMemberCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * The reply arrives through allowGroupMemberRsp; the argument is forwarded unchanged as the
     * SDK method's String parameter.
     */
    public static Function mAllowGroupMemberCallBack = null;
    public static void allowGroupMember(String groupId, Function allowGroupMemberCallBack){
    	mAllowGroupMemberCallBack = allowGroupMemberCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("allowGroupMember", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void allowGroupMemberRsp(String jSon){
    	 if ((mAllowGroupMemberCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mAllowGroupMemberCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mAllowGroupMemberCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * The reply arrives through inviteGroupMemberRsp.
     */
    public static Function mInviteGroupMemberCallBack = null;
    public static void inviteGroupMember(String groupId, Function inviteGroupMemberCallBack){
    	mInviteGroupMemberCallBack = inviteGroupMemberCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("inviteGroupMember", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void inviteGroupMemberRsp(String jSon){
    	 if ((mInviteGroupMemberCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mInviteGroupMemberCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mInviteGroupMemberCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * The reply arrives through modifyGroupRsp.
     */
    public static Function mModifyGroupCallBack = null;
    public static void modifyGroup(String groupId, Function modifyGroupCallBack){
    	mModifyGroupCallBack = modifyGroupCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("modifyGroup", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
    
    public static void modifyGroupRsp(String jSon){
    	 if ((mModifyGroupCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mModifyGroupCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mModifyGroupCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * Synchronous call. It returns the SDK's result when that is a Boolean, and false for any
     * other result, a null result or a failure, so false cannot tell a refusal from a missing SDK.
     */
    public static Boolean clearGroupMessage(String jsonStr){
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("clearGroupMessage", String.class, Context.class);
			method.setAccessible(true);
			Object resultObj = method.invoke(localClass, jsonStr, GaeaMain.getContext());
			
			if((null != resultObj) && (resultObj instanceof Boolean)){
				return (Boolean)resultObj;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		} 	

		return false;
    	
	}

    /**
     * Same rules as clearGroupMessage, but with a primitive boolean result held in isSuccess,
     * which starts false.
     */
    public static boolean clearMemberMessage(String jsonStr){
    	boolean isSuccess = false;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("clearMemberMessage", String.class, Context.class);
			method.setAccessible(true);
			Object resultObj = method.invoke(localClass, jsonStr, GaeaMain.getContext());
			
			if((null != resultObj) && (resultObj instanceof Boolean)){
				isSuccess = (Boolean)resultObj;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		} 	

		return isSuccess;
    }
    
    public static boolean clearNotifyMessage(){
    	return false;
    }
        
    /**
     * The reply arrives through deleteGroupRsp.
     */
    public static Function mDeleteGroupCallBack = null;
    public static void deleteGroup(String groupId, Function deleteGroupCallBack){
    	mDeleteGroupCallBack = deleteGroupCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method_startChatRoom = localClass.getMethod("deleteGroup", String.class, Context.class);
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void deleteGroupRsp(String jSon){
    	 if ((mDeleteGroupCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mDeleteGroupCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mDeleteGroupCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }   	
    }
    
    /**
     * The reply arrives through setGroupRuleRsp.
     */
    public static Function mSetGroupRuleCallBack = null;
    public static void setGroupRule(String jsonStr, Function setGroupRuleCallBack){
    	mSetGroupRuleCallBack = setGroupRuleCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("setGroupRule", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, jsonStr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
    
    public static void setGroupRuleRsp(String jSon){
    	 if ((mSetGroupRuleCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mSetGroupRuleCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mSetGroupRuleCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * The reply arrives through setPersonInfoRsp.
     */
    public static Function mSetPersonInfoCallBack = null;
    public static void setPersonInfo(String jsonStr, Function setPersonInfoCallBack){
    	mSetPersonInfoCallBack = setPersonInfoCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("setPersonInfo", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, jsonStr, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
    
    public static void setPersonInfoRsp(String jSon){
    	 if ((mSetPersonInfoCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mSetPersonInfoCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mSetPersonInfoCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    public static Function mGetPersonInfoCallBack = null;
    /**
     * Sends only the context to the SDK; the reply arrives through getPersonInfoRsp.
     */
    public static void getPersonInfo(Function getPersonInfoCallBack){
    	mGetPersonInfoCallBack = getPersonInfoCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("getPersonInfo", Context.class);
			method.setAccessible(true);
			method.invoke(localClass, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
    
    public static void getPersonInfoRsp(String jSon){
    	 if ((mGetPersonInfoCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mGetPersonInfoCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mGetPersonInfoCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
	
    /**
     * Returns the stored server settings as a NativeJson for scripts, or null when the settings
     * file is missing or empty. Port values are parsed to int with 443 passed to Utils.parseToInt
     * as its second argument, while an absent element keeps port 0, lvsPort 0 and filePort -1. The
     * result holds ip, port, lvsIp, lvsPort, fileIp, filePort, mosUrl, iconUrl, vibrate, sound and
     * dataUrl; appId and the three page paths are not included.
     */
    public static Object getSettingInfo(){
    	NativeJson object = null;
    	
    	String path = Utils.getSysFilePath("sys", "imsetting.xml");
		String xml = FileUtils.readFile(path, GaeaMain.getContext());
		if (null != xml && xml.length() > 0) {
			String ip = "";
			int port = 0;
	        String iconUrl = "";
	        String dataUrl = "";
	        boolean vibrate= false;
	        boolean sound = false;
	        String lvsIp = "";
	        int lvsPort = 0;
	        String fileIp = "";
	        int filePort = -1;
	        String mosUrl = "";
		
			DomElement setting = DomParser.parseXmlText(xml);
			if (setting != null) {

				DomElement ipDom = setting.selectChildNode("ip");
				if (ipDom != null) {
					ip = ipDom.getText();
				}

				DomElement isprintlogDom = setting.selectChildNode("port");
				if (isprintlogDom != null) {
					String portS = isprintlogDom.getText();
					port = Utils.parseToInt(portS, 443);
				}
				
				DomElement lvsIpDom = setting.selectChildNode("lvsIp");
                if (lvsIpDom != null) {
                	lvsIp =  lvsIpDom.getText();                   
                }
                
                DomElement lvsPortDom = setting.selectChildNode("lvsPort");
                if (lvsPortDom != null) {
                	String portS =  lvsPortDom.getText();
                	lvsPort = Utils.parseToInt(portS, 443);
                }
                
                DomElement fileIpDom = setting.selectChildNode("fileIp");
                if (fileIpDom != null) {
                	fileIp =  fileIpDom.getText();                   
                }
                
                DomElement filePortDom = setting.selectChildNode("filePort");
                if (filePortDom != null) {
                	String portS =  filePortDom.getText();
                	filePort = Utils.parseToInt(portS, 443);                   
                }
                
                DomElement mosUrlDom = setting.selectChildNode("mosUrl");
                if (mosUrlDom != null) {
                	mosUrl =  mosUrlDom.getText();                   
                }

				
				// The file element imDataUrl comes back under the key dataUrl, and imIconUrl under
				// iconUrl.
				DomElement dataUrlDom = setting.selectChildNode("imDataUrl");
                if (dataUrlDom != null) {
                	dataUrl =  dataUrlDom.getText();                   
                }
                
                DomElement iconUrlDom = setting.selectChildNode("imIconUrl");
                if (iconUrlDom != null) {
                	iconUrl =  iconUrlDom.getText();	          
                }
                
                DomElement vibrateDom = setting.selectChildNode("vibrate");
                if (vibrateDom != null) {
                	vibrate = "true".equalsIgnoreCase(vibrateDom.getText());	          
                }
                
                DomElement soundDom = setting.selectChildNode("sound");
                if (soundDom != null) {
                	sound = "true".equalsIgnoreCase(soundDom.getText());	          
                }
			}
			
			// Each put has its own try, so one failure leaves the other keys in place.
			JSONObject jsonObj  = new JSONObject();
			try{
				jsonObj.put("ip", ip);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("port", port);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("lvsIp", lvsIp);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("lvsPort", lvsPort);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("fileIp", fileIp);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("filePort", filePort);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("mosUrl", mosUrl);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("iconUrl", iconUrl);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("vibrate", vibrate);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("sound", sound);
			}catch (JSONException e){
				e.printStackTrace();
			}
			
			try{
				jsonObj.put("dataUrl", dataUrl);
			}catch (JSONException e){
				e.printStackTrace();
			}
				
            // The JSONObject is turned into text and rebuilt as NativeJson, the same type that
            // getUnreadMessageNumber returns and the reply callbacks receive.
            object = new NativeJson(jsonObj.toString());

		}	

		return object;
		
    }
    
    public static Function mgetGroupInfoCallBack = null;
    public static void getGroupInfo(String groupId, Function getGroupInfoCallBack){
    	mgetGroupInfoCallBack = getGroupInfoCallBack;
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("getGroupInfo", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(localClass, groupId, GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		} 	
	}
    
    public static void getGroupInfoRsp(String jSon){
    	 if ((mgetGroupInfoCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (mgetGroupInfoCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				mgetGroupInfoCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
		 }  
    }
    
    /**
     * Tells the SDK through its changeToBackground method, passing the global context; a failure
     * is only printed.
     */
    public static void changeToBackground(){
    	try{
    		String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

    		Class<?> localClass = Class.forName(packageName);
    		
    		Method method_changeToBackground = localClass.getMethod("changeToBackground", Context.class);
    		method_changeToBackground.setAccessible(true);			
    		method_changeToBackground.invoke(localClass, GaeaMain.getContext());	
    	}catch (Exception e){
			e.printStackTrace();
		}
    }
    
    //交给 IM SDK 处理 IM通知
    public static void handleReceiver(Context context, Intent intent){
    	// The action is compared with the package name plus ".inited" or ".uninited", so package
    	// "a.b" gives "a.b.inited". A null action matches neither and takes the first branch. In
    	// either branch the intent is passed, with the caller's context, to the SDK's
    	// handleReceiver.
    	if(!(context.getPackageName() + ".inited").equals(intent.getAction()) && !(context.getPackageName() + ".uninited").equals(intent.getAction())){
			try{
				String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

				Class<?> localClass = Class.forName(packageName);
				
				Method method_handleReceiver = localClass.getMethod("handleReceiver", Context.class, Intent.class);						
				method_handleReceiver.setAccessible(true);
				method_handleReceiver.invoke(localClass, context, intent);				
			}catch (Exception e){
				try {
					e.printStackTrace();
				} catch (Exception e1) {					
					e1.printStackTrace();
				}		
			}
			
		}else{
			try{
				String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

				Class<?> localClass = Class.forName(packageName);
				
				Method method_handleReceiver = localClass.getMethod("handleReceiver", Context.class, Intent.class);						
				method_handleReceiver.setAccessible(true);
				method_handleReceiver.invoke(localClass, context, intent);				
			}catch (Exception e){
				try {
					e.printStackTrace();
				} catch (Exception e1) {					
					e1.printStackTrace();
				}		
			}			
		}
    }
    
    /**
     * Asks the SDK for the unread count. Only a String result is turned into NativeJson, so any
     * other result type or a failure gives null.
     */
    public static Object getUnreadMessageNumber(){
    	try{
    		String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

    		Class<?> localClass = Class.forName(packageName);
    		
    		Method method = localClass.getMethod("getUnreadMessageNumber", Context.class);
    		method.setAccessible(true);
    		Object resultObj = method.invoke(localClass, GaeaMain.getContext());
    		
    		if(resultObj instanceof String){		
    			NativeJson obj1 = new NativeJson(String.valueOf(resultObj));
    			return obj1;
    		}
    	}catch (Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /**
     * Stores the callback and delegates to the one-argument sendText. The one-argument form
     * touches no callback field, so calling it directly leaves an earlier sendTextCallBack in
     * place for the next sendMessageRsp.
     */
    public static Function sendTextCallBack = null;
    public static void sendText(String jsonStr, Function callBack){
    	sendTextCallBack = callBack;    	
		sendText(jsonStr);
	}
    
    /**
     * Set by sendImage(String, Function) and consumed by sendMessageRsp.
     */
    public static Function sendImageCallBack = null;
    /**
     * Forwards the JSON string unparsed to the SDK's sendText; sendGroupText also comes through
     * here, so the same SDK call serves both.
     */
    public static void sendText(String jsonStr){
    	try {
			String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

			Class<?> localClass = Class.forName(packageName);
			
			Method method = localClass.getMethod("sendText", String.class, Context.class);						
			method.setAccessible(true);
			method.invoke(localClass, jsonStr, GaeaMain.getContext());
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    
    /**
     * Both are consumed by sendMessageRsp. The group image callback is checked before
     * sendImageCallBack, and the group text callback only when sendTextCallBack is empty.
     */
    public static Function sendGroupTextCallBack = null;
    public static Function sendGroupImageCallBack = null;
    /**
     * 发送图片
     * @param jsonStr {"voipId":"", "groupId":"", "imgPath":"", "nickName":""}
     * 至少得包含voipId或者groupId不能同时为空
     */
    public static void sendImage(String jsonStr, Function callBack){
    	sendImageCallBack = callBack;
    	sendImage(jsonStr);
    }
    
    /**
     * Reads voipId, groupId, imgPath and nickName from the JSON, resolves imgPath against the
     * active page, and calls the SDK's sendImage with a single id. Malformed JSON means nothing is
     * sent. Each missing key only prints a stack trace and leaves its value "".
     */
    public static void sendImage(String jsonStr){
    	HtmlPage page = null;
        WinManagerModule wmg = (WinManagerModule) EventManager
                .getInstance().getModule(0);
        if (wmg != null) {
            Window win = wmg.getActiveWindow();
            // The size check keeps getActivePage from being asked for a page of a window that has
            // none.
            if (win != null && win.htmlPages_.size() > 0) {                
                page = win.getActivePage();
            }
        }
    	
        JSONObject jsonObj  = null;
        try {        	
        	jsonObj  = new JSONObject(jsonStr);        	
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (null != jsonObj){
			String voipId = "";
			try {
				voipId = jsonObj.getString("voipId");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			// An empty voipId, including a missing key, is replaced by groupId, so one SDK
			// parameter carries either id. {"voipId":"","groupId":"g9"} sends to "g9", while a
			// non-empty voipId wins and groupId is ignored.
			try {
				String groupId = jsonObj.getString("groupId");
				
				if(StringUtils.isEmpty(voipId)){					
					voipId = groupId;
				}
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			String imgPath = "";
			try {
				imgPath = jsonObj.getString("imgPath");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			String nickName = "";
			try {
				nickName = jsonObj.getString("nickName");
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
			
			// The path is resolved through Utils.getUrlPath relative to the active page's app,
			// location, push identifier and window; with no active page it is sent as given.
			if (page != null) {
				imgPath = Utils.getUrlPath(page.appid_ , imgPath,
	                    page.pageLocation_, page.pushidentifier_,
	                    page.pWindow_);
			}
			
			try{
				// The SDK receives the chosen id, the resolved image path, nickName and the global
				// context, in that order.
				String packageName = "com.welmerex.speedtong.im.SdkIMEngine";

				Class<?> localClass = Class.forName(packageName);
				
				Method method = localClass.getMethod("sendImage", String.class, String.class, String.class, Context.class);	
				method.setAccessible(true);
				method.invoke(localClass, voipId, imgPath, nickName, GaeaMain.getContext());				
			}catch (Exception e) {
				e.printStackTrace();
			} 
		}          
	}    
    
    /**
     * 发送群聊图片
     */
    public static void sendGroupImage(String jsonStr, Function callBack){
    	// Takes the same path as sendImage; only the callback slot differs, and sendMessageRsp
    	// prefers this slot over sendImageCallBack.
    	sendGroupImageCallBack = callBack;
    	sendImage(jsonStr);
    }
    
    /**
     * 发送群聊文本消息
     */
    public static void sendGroupText(String jsonStr, Function callBack){
    	// Makes the same SDK call as sendText. The callback goes in sendGroupTextCallBack, which
    	// sendMessageRsp consults only when sendTextCallBack is empty.
    	sendGroupTextCallBack = callBack;    	
		sendText(jsonStr);
	}
    
    /**
     * Resolves at most one image callback and then at most one text callback per reply:
     * sendGroupImageCallBack before sendImageCallBack, then sendTextCallBack before
     * sendGroupTextCallBack. A null reply does nothing. With both sendImageCallBack and
     * sendTextCallBack pending, one reply calls both and clears both. Each callback used is
     * cleared after its try, so it is dropped even when it throws.
     */
    public static void sendMessageRsp(String jSon){
    	if ((sendGroupImageCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (sendGroupImageCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				sendGroupImageCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
			 sendGroupImageCallBack = null;
		 }else{
			 if ((sendImageCallBack != null) && (jSon != null)){    		
				 NativeJson object=null;
				 if (jSon != null)
					   object=new NativeJson(jSon);
				 
			    try {
					 if (sendImageCallBack != null)
				    {  
				    Object[] obj = new Object[1];
					obj[0] = object;
					sendImageCallBack.call(obj);
				    }
				   
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 
				 sendImageCallBack = null;
			 }
		 }
    	
    	if ((sendTextCallBack != null) && (jSon != null)){
			 //执行js回调 
			 NativeJson object=new NativeJson(jSon);
			 try {
				 if (sendTextCallBack != null)
			    {  
			    Object[] obj = new Object[1];
				obj[0] = object;
				sendTextCallBack.call(obj);
			    }
			   
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
			 
			 sendTextCallBack = null;
		 }else{
			 if ((sendGroupTextCallBack != null) && (jSon != null)){    		
				 NativeJson object=null;
				 if (jSon != null)
					   object=new NativeJson(jSon);
				 
			    try {
					 if (sendGroupTextCallBack != null)
				    {  
				    Object[] obj = new Object[1];
					obj[0] = object;
					sendGroupTextCallBack.call(obj);
				    }
				   
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
				 
				 sendGroupTextCallBack = null;
			 }
		 }
    	 
    }
    
    /**
     * Returns Global.getRootPath for the given context.
     */
    public static String getFileRoot(Context context) {		
		return Global.getRootPath(context);
	}
    
}
