/*
 * Wraps a database-cipher SDK class that it reaches only by reflection. The constructor loads that
 * class and creates one no-argument instance per wrapper. Each instance method looks up the SDK
 * method of the same name, invokes it on that instance, and converts the result. Any failure gives
 * false, or null for the list methods, and never an exception. Whatever state lasts between calls
 * lives in that single SDK object. encryptDb is static and bypasses the instance entirely.
 */
package com.welmerex.gaea.export.cipherdb;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ExmobiSdkCipherdbEngine {
	public String TAG = "ExmobiSdkCipherdbEngine";
	public Context mContext;
	
    public HtmlPage page_; 
    
    Class<?> localClass = null;
    Object instance = null;
    
    /**
     * Each step is guarded on its own. A missing class leaves localClass null, a missing
     * constructor leaves constructor null, and a failed construction leaves instance null. Errors
     * are printed, not thrown, so a wrapper is always built even when the SDK is absent.
     */
    public ExmobiSdkCipherdbEngine(HtmlPage page){
    	page_ = page;
    	
		String className = "com.welmerex.exmobi.sdk.dbcipher.SdkDBCipherEngine";
        try {
			localClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
        
		//create constructor
		Constructor<?> constructor = null;
		try {
			if(localClass != null)
			constructor = localClass.getConstructor();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		//create instance
		if(constructor != null)
		try {
			instance = constructor.newInstance();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }


	/**
	 * Unlike the other methods, this one has no localClass null check. A null class raises inside
	 * the try and is caught and logged.
	 */
	public void initCipherDataBase(Context context) {
		try {
			Method m = localClass.getMethod("initCipherDataBase", Context.class);
			m.setAccessible(true);
			m.invoke(instance, context);
		} catch (Exception e) {
			Log.e(TAG, "===== open fail====");
		}
	}
	
	/**
	 * Uses GaeaMain.getContext() rather than a caller-supplied context. The result is true only
	 * when the SDK returns a Boolean true. A null or non-Boolean result gives false.
	 */
	public boolean open(String dbName, String dir, String pwd) {
		boolean succ = false;
		try {
			if(localClass != null){
				Method m = localClass.getMethod("open", Context.class, String.class, String.class, String.class);
				m.setAccessible(true);
				
				// If construction failed, instance is null. Invoking an instance method on null
				// then throws inside the try, so this returns false.
				Object result = m.invoke(instance, GaeaMain.getContext(), dbName, dir, pwd);
				if(result != null && result instanceof Boolean){
					succ = (Boolean)result;
				}
			}
		}  catch (Exception e) {
			Log.e(TAG, "===== open fail====");
			e.printStackTrace();
		}
		return succ;
	}	

	/**
	 * Returns a boxed Boolean, but it is never null because it comes from the primitive bReturn.
	 */
	public Boolean isOpen() {
		boolean bReturn = false;
		try {
			if(localClass != null){

				Method m = localClass.getMethod("isOpen");
				m.setAccessible(true);
				Object result = m.invoke(instance);

				if(result != null && result instanceof Boolean){
					bReturn = (Boolean)result;
				}
			}
		}  catch (Exception e) {
			Log.e(TAG, "===== isOpen fail====");
		}
		return bReturn;
	}

	public boolean reKey(String newPassword) {
		boolean succ = false;
		try {
			if(localClass != null){

				Method m = localClass.getMethod("reKey", String.class);
				m.setAccessible(true);
				Object result = m.invoke(instance, newPassword);

				if(result != null && result instanceof Boolean){
					succ = (Boolean)result;
				}
			}
		}  catch (Exception e) {
			Log.e(TAG, "===== setKey fail====");
		}
		return succ;
	}
	
	public boolean close() {
		boolean bReturn = false;
		try {
			if(localClass != null){

				Method m = localClass.getMethod("close");
				m.setAccessible(true);
				Object result = m.invoke(instance);

				if(result != null && result instanceof Boolean){
					bReturn = (Boolean)result;
				}
			}
		}  catch (Exception e) {
			Log.e(TAG, "===== close fail====");
		}
		return bReturn;
	}	

	/**
	 * The null check sits outside the try here, but the outcome matches the other methods: false
	 * whenever the class is missing or the call fails.
	 */
	public boolean dropTable(String tableName) {
		boolean bReturn = false;
		
		if(localClass != null){
			try {

				Method m = localClass.getMethod("dropTable", String.class);
				m.setAccessible(true);
				Object result = m.invoke(instance, tableName);

				if(result != null && result instanceof Boolean){
					bReturn = (Boolean)result;
				}
			}  catch (Exception e) {
				Log.e(TAG, "===== dropTable fail====");
			}
		}

		return bReturn;
	}

	public boolean isTableExist(String tableName) {
		boolean succ = false;

		if(localClass != null){
			try {

				Method m = localClass.getMethod("isTableExist", String.class);
				m.setAccessible(true);
				Object result = m.invoke(instance, tableName);

				if(result != null && result instanceof Boolean){
					succ = (Boolean)result;
				}
			}  catch (Exception e) {
				Log.e(TAG, "===== isTableExist fail====");
			}
		}	
		
		return succ;
	}
	
	/**
	 * Returns null rather than an empty list when the class is missing, the call fails, or the
	 * result is not an ArrayList, so callers must check for null. The cast does not check element
	 * types. A list whose elements are not String[] would only fail later, in the caller.
	 */
	public ArrayList<String[]> getTableCols(String tableName) {
		ArrayList<String[]> alist = null;
		try {
			if(localClass != null){

				Method m = localClass.getMethod("getTableCols", String.class);
				m.setAccessible(true);
				Object result = m.invoke(instance, tableName);

				if(result != null && result instanceof ArrayList){
					alist = (ArrayList)result;
				}
			}
		}  catch (Exception e) {
			Log.e(TAG, "===== getTableCols fail====");
		}
		return alist;
	}	

	/**
	 * Same contract as getTableCols: null means the query could not be run or returned no
	 * ArrayList.
	 */
	public ArrayList<String[]> query(String sql) {
		ArrayList<String[]> alist = null;
		try {
			if(localClass != null){
				Method m = localClass.getMethod("query", String.class);
				m.setAccessible(true);
				Object result = m.invoke(instance, sql);

				if(result != null && result instanceof ArrayList){
					alist = (ArrayList)result;
				}
			}

		}  catch (Exception e) {
			Log.e(TAG, "===== sql fail====");
		}	
		return alist;
	}

	public Boolean execute(String sql) {
		boolean bReturn = false;
		try{
			if(localClass != null){
				Method m = localClass.getMethod("execute", String.class);
				m.setAccessible(true);
				Object result = m.invoke(instance, sql);

				if(result != null && result instanceof Boolean){
					bReturn = (Boolean)result;
				}
			}
			
		}  catch (Exception e) {
			Log.e(TAG, "===== isTableExist fail====");
		}
		
		return bReturn;
	}

	/**
	 * getMethod matches parameter types exactly, so the SDK's transaction must declare an
	 * ArrayList parameter. A List or Collection parameter would not be found, and this would
	 * return false.
	 */
	public boolean transaction(ArrayList<String> sqlList) {
		boolean succ = false;
		try{
			if(localClass != null){
			    Method m = localClass.getMethod("transaction", ArrayList.class);
				m.setAccessible(true);
				
				Object result = m.invoke(instance, sqlList);

				if(result != null && result instanceof Boolean){
					succ = (Boolean)result;
				}
			}
		}  catch (Exception e) {
			Log.e(TAG, "===== transaction fail====");
		}
		return succ;
	}

	/**
	 * Needs no wrapper instance: it loads the class again and calls the static encrypt, where the
	 * receiver is ignored. Failures are printed and give false.
	 */
	public static boolean encryptDb(Context context, String dbPath, String encryptPath, String password) {
		boolean bReturn = false;
		try {
			String className = "com.welmerex.exmobi.sdk.dbcipher.SdkDBCipherEngine";
			Class<?> localClass = Class.forName(className);
			Method m = localClass.getMethod("encrypt", Context.class, String.class, String.class, String.class);
			m.setAccessible(true);

			Object result = m.invoke(localClass, context, dbPath, encryptPath, password);

			if(result != null && result instanceof Boolean){
				bReturn = (Boolean)result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bReturn;
	}
}
