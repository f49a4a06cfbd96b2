/*
 * Exposes instant-messaging and group operations to script code by calling static methods of a
 * class loaded by name at run time through reflection. Each request looks the class up again,
 * finds a method by name and exact parameter types, and invokes it with the application context
 * from GaeaMain. Any failure, including an absent class, is logged and swallowed. Asynchronous
 * operations store the caller's script Function in a static field before invoking. The matching
 * ...Rsp method later receives a JSON string, wraps it in NativeJson and passes it to that stored
 * function. Each operation has a single callback slot for the whole process, so a second request
 * made before the response replaces the first caller's callback.
 */
package com.welmerex.gaea.export.fhim;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Method;

import org.json.JSONObject;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;

public class ExMobFHIMEngine {
	public final static String TAG = "ExMobFHIMEngine";
//反射所需要的参数
	static String packageName = "com.welmerex.fhim.SdkFHIMEngine";

//反射回调所需要的js方法
	static Function monLoginFunction ;
	/**
	 * Callback slots that request methods fill and the matching ...Rsp methods read. Being static,
	 * they are shared by every caller and survive across pages.
	 */
	public static Function mCreateGroupCallBack = null;
	public static Function mDeleteGroupCallBack = null;
	public static Function mModifyGroupCallBack = null;
	public static Function mInviteGroupMemberCallBack = null;
	public static Function mDeleteGroupMemberCallBack = null;
	static Function mSetGroupBlockStatusCallBack = null;
	public static Function mgetGroupInfoCallBack = null;
	static Function  mgroupExistsCallBack = null; 
	static Function mGetOwnGroupCallBack = null; 
	
//初始化
	public static void init(Context context,String projectName){
		try {
			Class<?> localClass = Class.forName(packageName);
			// The parameter order here is Context then String, while the other calls pass the
			// String first. getMethod needs the exact order to find the method.
			Method method = localClass.getMethod("init",new Class[]{android.content.Context.class,new String().getClass()});
			method.setAccessible(true);
			// The Class object is passed as the receiver, which reflection ignores for a static
			// method. An instance method would make invoke throw, and the catch would swallow it.
			method.invoke(localClass,context,projectName);
		} catch (Exception e) {
			Log.e(TAG, "===init fail===");
		}
		
	}
	
	public static void setSettingInfo(String settingInfoJson){
		try {
			
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("setSettingInfo",new Class[]{new String().getClass(),android.content.Context.class});
			method.setAccessible(true);
			method.invoke(localClass,settingInfoJson,GaeaMain.getContext());
		} catch (Exception e) {
			Log.e("ExMobIMEngine", "===setSettingInfo fail==="+ e.getMessage());
		}
	}
	
	/**
	 * The callback is stored before the call, so onLoginResp finds it even if the engine answers
	 * during invoke. If the reflective call fails, the callback stays stored.
	 */
	public static void login(String loginDataJson, Function onLoginFunction){
		monLoginFunction = onLoginFunction;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method_login = localClass.getMethod("login",new Class[] {new String().getClass(),android.content.Context.class});
			method_login.setAccessible(true);
			method_login.invoke(localClass,loginDataJson,GaeaMain.getContext());
		} catch (Exception e) {
			Log.e(TAG, "===login fail==="+ e.getMessage());
	
		}
	}
	/**
	 * Passes the result code as the only argument, then clears the slot so a later response cannot
	 * reach the same function. If the call throws, the catch skips the clearing and the function
	 * stays stored.
	 */
	public static void onLoginResp(Integer code){
		try{
			Object obj[] = {code};
			if(monLoginFunction!=null)
			monLoginFunction.call(obj);
			monLoginFunction = null;
		}catch(Exception e){
			Log.e("ExMobFHIMEngine", "onLoginFunction "+ e.getMessage());
		}
	}
	public static void logout(){
		try {
			Class<?> localClass = Class.forName(packageName);
			// An empty type array matches only a parameterless logout.
			Method method_logout = localClass.getMethod("logout",new Class[] {});
			method_logout.setAccessible(true);//允许修改反射属性
			method_logout.invoke(localClass);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the engine's settings as a script object built from their JSON text. It returns null
	 * when the engine returns null, returns something other than a JSONObject (the cast throws),
	 * or cannot be reached.
	 */
	public static Object getSettingInfo(){
		try{
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("getSettingInfo",new Class[] {});
			method.setAccessible(true);//允许修改反射属性
			JSONObject obj = (JSONObject) method.invoke(localClass);
			if(obj!=null){
				return new NativeJson(obj.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * Stores the callback for createGroupRsp and forwards the JSON request with the application
	 * context. Each group operation below repeats this store-then-invoke pattern.
	 */
	public static void createGroup(String jsonData, Function createGroupCallBack){
		mCreateGroupCallBack = createGroupCallBack;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method_startChatRoom = localClass.getMethod("createGroup",new Class[] {String.class,android.content.Context.class});
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass,jsonData,GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Does nothing when no callback is stored or the response is null. Unlike onLoginResp, the
	 * slot is not cleared, so later responses reach the same function until another createGroup
	 * replaces it. The NativeJson is built outside the try, so only exceptions from the call
	 * itself are caught here.
	 */
	public static void createGroupRsp(String jsonData){
		if(mCreateGroupCallBack!=null&&jsonData!=null){
				NativeJson object  = new NativeJson(jsonData);
				try {
					if(mCreateGroupCallBack!=null){
						 Object obj[] = {object};
						 mCreateGroupCallBack.call(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	
	/**
	 * Fills the slot that deleteGroupRsp reads.
	 */
	public static void deleteGroup(String jsonData, Function deleteGroupCallBack){
		mDeleteGroupCallBack = deleteGroupCallBack;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method_startChatRoom = localClass.getMethod("deleteGroup",new Class[] {String.class,android.content.Context.class});
			method_startChatRoom.setAccessible(true);
			method_startChatRoom.invoke(localClass,jsonData,GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same pattern as createGroupRsp, using the deleteGroup slot, which stays set after the call.
	 */
	public static void deleteGroupRsp(String jsonData){
		if(mDeleteGroupCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
			try {
				if(mDeleteGroupCallBack!=null){
					 Object obj[] = {object};
					 mDeleteGroupCallBack.call(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills the slot that modifyGroupRsp reads.
	 */
	public static void modifyGroup(String jsonData, Function modifyGroupCallBack){
		mModifyGroupCallBack = modifyGroupCallBack;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("modifyGroup",new Class[] {String.class,android.content.Context.class});
			method.setAccessible(true);
			method.invoke(localClass,jsonData,GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void modifyGroupRsp(String jsonData){
		if(mModifyGroupCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
			try {
				if(mModifyGroupCallBack!=null){
					 Object obj[] = {object};
					 mModifyGroupCallBack.call(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills the slot that inviteGroupMemberRsp reads.
	 */
	public static void inviteGroupMember(String jsonData, Function inviteGroupMemberCallBack){
		mInviteGroupMemberCallBack = inviteGroupMemberCallBack;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("inviteGroupMember",new Class[] {String.class,android.content.Context.class});
			method.setAccessible(true);
			method.invoke(localClass,jsonData,GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void inviteGroupMemberRsp(String jsonData){
		if(mInviteGroupMemberCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
			try {
				if(mInviteGroupMemberCallBack!=null){
					 Object obj[] = {object};
					 mInviteGroupMemberCallBack.call(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The response to this request arrives through removerMemberRsp, which reads the same
	 * mDeleteGroupMemberCallBack slot.
	 */
	public static void deleteGroupMember(String jsonData, Function deleteGroupMemberCallBack){
			mDeleteGroupMemberCallBack = deleteGroupMemberCallBack;
			try {
				Class<?> localClass = Class.forName(packageName);
				Method method_startChatRoom = localClass.getMethod("deleteGroupMember",new Class[] {String.class,android.content.Context.class});
				method_startChatRoom.setAccessible(true);
				method_startChatRoom.invoke(localClass,jsonData,GaeaMain.getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	/**
	 * Delivers the deleteGroupMember result despite the different name, and leaves the slot set
	 * for later responses.
	 */
	public static void removerMemberRsp(String jsonData){
		if(mDeleteGroupMemberCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
				try {
					if(mDeleteGroupMemberCallBack!=null){
						 Object obj[] = {object};
						 mDeleteGroupMemberCallBack.call(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	
	/**
	 * Fills the slot that setGroupBlockStatusRsp reads.
	 */
	public static void setGroupBlockStatus(String jsonData, Function setGroupBlockStatusCallBack){
		mSetGroupBlockStatusCallBack = setGroupBlockStatusCallBack;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method_startChatRoom = localClass.getMethod("setGroupBlockStatus",new Class[] {String.class,android.content.Context.class});
			method_startChatRoom.setAccessible(true);//允许修改反射属性
			method_startChatRoom.invoke(localClass,jsonData,GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void setGroupBlockStatusRsp(String jsonData){
		if(mSetGroupBlockStatusCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
			try {
				if(mSetGroupBlockStatusCallBack!=null){
					 Object obj[] = {object};
					 mSetGroupBlockStatusCallBack.call(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	
	/**
	 * Fills the slot that getGroupInfoRsp reads.
	 */
	public static void getGroupInfo(String jsonData, Function getGroupInfoCallBack){
		mgetGroupInfoCallBack = getGroupInfoCallBack;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("getGroupInfo",new Class[] {String.class,android.content.Context.class});
			method.setAccessible(true);//允许修改反射属性
			method.invoke(localClass,jsonData,GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static void getGroupInfoRsp(String jsonData){
		if(mgetGroupInfoCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
			try {
				if(mgetGroupInfoCallBack!=null){
					 Object obj[] = {object};
					 mgetGroupInfoCallBack.call(obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Fills the slot that groupExistsRsp reads.
	 */
	public static void groupExists(String jsonData, Function groupExistsCallBack){
			mgroupExistsCallBack = groupExistsCallBack;
			try {
				Class<?> localClass = Class.forName(packageName);
				Method method = localClass.getMethod("groupExists",new Class[] {String.class,android.content.Context.class});
				method.setAccessible(true);
				method.invoke(localClass,jsonData,GaeaMain.getContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	public static void groupExistsRsp(String jsonData){
		if(mgroupExistsCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
				try {
					if(mgroupExistsCallBack!=null){
						 Object obj[] = {object};
						 mgroupExistsCallBack.call(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	

	/**
	 * Passes only the context, so getMethod finds only an engine method whose single parameter is
	 * a Context.
	 */
	public static void getOwnGroup(Function getOwnGroupCallBack){
		mGetOwnGroupCallBack = getOwnGroupCallBack;
		try {
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("getOwnGroup",new Class[] {android.content.Context.class});
			method.setAccessible(true);
			method.invoke(localClass,GaeaMain.getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same pattern as the other responses, feeding the function stored by getOwnGroup.
	 */
	public static void getOwnGroupRsp(String jsonData){
		if(mGetOwnGroupCallBack!=null&&jsonData!=null){
			NativeJson object  = new NativeJson(jsonData);
			 
				try {
					if(mGetOwnGroupCallBack!=null){
						 Object obj[] = {object};
						 mGetOwnGroupCallBack.call(obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
	}
	
	
	/**
	 * A synchronous call that needs no callback. It returns the engine's result when that is a
	 * Boolean, and false when the engine returns null or another type or the reflective call
	 * fails, so a false result covers all of these cases.
	 */
	public static Boolean clearGroupMessage(String jsonData){
		try{
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("clearGroupMessage",new Class[] {String.class,android.content.Context.class});
			method.setAccessible(true);
			Object obj = (Object) method.invoke(localClass,jsonData,GaeaMain.getContext());
			if(obj!=null&&obj instanceof Boolean){
				return (Boolean)obj;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Works the same way as clearGroupMessage but returns a primitive boolean.
	 */
	public static boolean clearMemberMessage(String jsonData) {
		try{
			Class<?> localClass = Class.forName(packageName);
			Method method = localClass.getMethod("clearMemberMessage",new Class[] {String.class,android.content.Context.class});
			method.setAccessible(true);
			Object obj = (Object) method.invoke(localClass,jsonData,GaeaMain.getContext());
			if(obj!=null&&obj instanceof Boolean){
				return (Boolean)obj;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return false;
	}
}
