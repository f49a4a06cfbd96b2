/*
 * Exposes a push-mail engine to page scripts as a Rhino host object whose class name is
 * "MailManager". Each jsFunction_ method loads the engine class by name and looks up a static
 * method of the same name by reflection. It invokes that method with the script's arguments,
 * adding the Android application context where the signature takes one, and converts the outcome
 * to a script value. When the class or method is absent or the call throws, the stack trace is
 * printed and a fixed default is returned. Callback properties are not held here but in static
 * fields of JSPMailSyncStatus, JSPMailSyncMail and JSPMailSyncMailAddress, and the window
 * constructor hands those classes the current page.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;
import com.welmerex.gaea.client.html.HtmlPage;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptableObject;

public class JSMailManagerValue extends ScriptableObject {
    
	
    /**
     * Kept per instance and, being private, read and written only through the
     * isSync...ShowProgress properties below.
     */
    private boolean isSyncMailShowProgress_;
    private boolean isSyncStatusShowProgress_;
    
	public JSMailManagerValue() {
		super();

	}

	
	/**
	 * Publishes the window's page into the static page_ fields of the three callback classes; each
	 * later instance overwrites them, so all instances share the page of the most recently
	 * constructed one.
	 */
	public JSMailManagerValue(JSWindowValue glob,Object[] vars) {
		super();
		glob_ = glob;
        HtmlPage page=glob_.getPageWindow();
        
        JSPMailSyncStatus.page_ =page;
        JSPMailSyncMail.page_ =page;
        JSPMailSyncMailAddress.page_ =page;
	}

	@Override
	public String getClassName() {
		return "MailManager";
	}


    /**
     * The mail-address callback lives in a static field, so assigning it from any MailManager
     * instance replaces it for every instance.
     */
    public Function jsGet_onSetMailCallback(){
    	return JSPMailSyncMailAddress.onSetMailCallBackManager;
    }
    
    public void jsSet_onSetMailCallback(Function p)
    {
    	JSPMailSyncMailAddress.onSetMailCallBackManager=p;
    }

	
	
	/**
	 * Same static sharing as onSetMailCallback: the value is stored on JSPMailSyncStatus, not on
	 * this object.
	 */
	public Function jsGet_onSyncStatusCallback()
	{
		return JSPMailSyncStatus.onSyncStatusCallback_;
	}
	public void jsSet_onSyncStatusCallback(Function onSyncStatusCallback)
	{
		JSPMailSyncStatus.onSyncStatusCallback_=onSyncStatusCallback;
	}
	
	public Function jsGet_onSyncMailCallback()
	{
		return JSPMailSyncMail.onSyncMailCallback_;
	}
	public void jsSet_onSyncMailCallback(Function onSyncMailCallback)
	{
		JSPMailSyncMail.onSyncMailCallback_=onSyncMailCallback;
	}
	
	
	
	public boolean jsGet_isSyncStatusShowProgress() {
		return isSyncStatusShowProgress_;
	}
	public void jsSet_isSyncStatusShowProgress(boolean isSyncStatusShowProgress) {
		this.isSyncStatusShowProgress_ = isSyncStatusShowProgress;
	}
	public boolean jsGet_isSyncMailShowProgress() {
		return isSyncMailShowProgress_;
	}
	public void jsSet_isSyncMailShowProgress(boolean isSyncMailShowProgress) {
		this.isSyncMailShowProgress_ = isSyncMailShowProgress;
	}
	
	
	
	/**
	 * Fixed script-visible name, separate from getClassName, which returns "MailManager".
	 */
	public String jsGet_objName() {
		return "mailmanager";
	}
	
	
	   // method: getUserAccount
    public String jsFunction_getUserAccount() {
    	// Stays null when the engine class is missing, the method lookup fails or the call throws,
    	// so scripts see null in each of those cases.
    	String result = null;
    	Class pushmailClass = null;
    	try {
			// A ClassNotFoundException is only logged; the null class then skips the call below
			// and the default result is returned, the pattern every method here follows.
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		// getMethod matches only a public method with exactly one Context parameter, and
    		// invoke with a null receiver needs that method to be static; either mismatch raises
    		// an exception caught below.
    		Method method = pushmailClass.getMethod("getUserAccount",new Class[]{android.content.Context.class});
		       method.setAccessible(true);
		       result = (String) method.invoke(null, GaeaMain.context_);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }
    
    // method: getAccountStatus
    public int jsFunction_getAccountStatus() {
    	// -1 is returned when the engine cannot be reached; any value the engine returns passes
    	// through unchanged.
    	int result = -1;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("getAccountStatus",new Class[]{});
		       method.setAccessible(true);
		       // If the engine returns null, unboxing into int throws a NullPointerException
		       // inside the try, so result stays -1.
		       result = (Integer) method.invoke(null, new Object[]{});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }
    
    // method: setUserAccount
    public int jsFunction_setUserAccount(Object param[]) {
        // declare parameter
        String account = "";
        String password = "";
    	// retrieve parameter
        if (param != null) {
        // Only argument counts of 1 and 2 are read; zero or three or more arguments leave both
        // fields empty, e.g. setUserAccount("a","b","c") sends ("", "").
        switch (param.length) {
        case 1:
            // String.valueOf turns each argument into its string form, so a non-string argument is
            // passed as its text rather than rejected.
            account = String.valueOf(param[0]);
            break;
        case 2:
            account = String.valueOf(param[0]);
            password = String.valueOf(param[1]);
            break;
        }
        }

        // The fallback is 0 here, while setMailAddress and setPMSServer fall back to -1.
        int result = 0;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("setUserAccount",new Class[]{String.class,String.class});
		       method.setAccessible(true);
		       result = (Integer) method.invoke(null, new Object[]{account,password});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }

    // method: getAllMailAddress
    public Object jsFunction_getAllMailAddress() {
    	// The (Object[]) cast below throws for any other return type; that is caught, leaving
    	// result null.
    	Object[] result = null;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("getAllMailAddress",new Class[]{});
		       method.setAccessible(true);
		       result = (Object[]) method.invoke(null, new Object[]{});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        // A null or failed engine result becomes an empty script array, so callers get an array
        // whose length they can read in every case.
        if(result!=null)
        	return new NativeArray(result);
        else
        	return new NativeArray(new Object[]{});
    }

    // method: setMailAddress
    public int jsFunction_setMailAddress(Object param[]) {
        // declare parameter
    	String mailAddress = "";
    	String password="";
    	String account="";
    	String smtpAccount = "";
    	String smtpPassword = "";
    	// retrieve parameter
        switch (param.length) {
        case 1:
            mailAddress = String.valueOf(param[0]);
            break;
        case 2:
        	mailAddress = String.valueOf(param[0]);
        	password = String.valueOf(param[1]);
            break;
        case 3:
        	mailAddress = String.valueOf(param[0]);
        	password = String.valueOf(param[1]);
        	account = String.valueOf(param[2]);
            break;
        case 4:
        	mailAddress = String.valueOf(param[0]);
        	password = String.valueOf(param[1]);
        	account = String.valueOf(param[2]);
        	smtpAccount = String.valueOf(param[3]);
            break;
        case 5:
            mailAddress = String.valueOf(param[0]);
            password = String.valueOf(param[1]);
            account = String.valueOf(param[2]);
            smtpAccount = String.valueOf(param[3]);
            smtpPassword = String.valueOf(param[4]);
            break;
        }
        int result = -1;
        HashMap<String,String> mailparams = new HashMap<String,String>();
        mailparams.put("address", mailAddress);
        mailparams.put("password", password);
        if (account != null && account.length() > 0 && !account.equals("undefined")&& !account.equals("null"))
        	mailparams.put("account", account);
        if (smtpAccount != null && smtpAccount.length() > 0 && !smtpAccount.equals("undefined")&& !smtpAccount.equals("null"))
        	mailparams.put("smtpAccount", smtpAccount);
        if (smtpPassword != null && smtpPassword.length() > 0 && !smtpPassword.equals("undefined")&& !smtpPassword.equals("null"))
        	mailparams.put("smtpPassword", smtpPassword);
        	
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		// The engine receives all five strings regardless of how many were supplied, with
    		// unset positions as empty strings, after the application context.
    		Method method = pushmailClass.getMethod("setMailAddress",new Class[]{android.content.Context.class,String.class,String.class,String.class,String.class,String.class});
		       method.setAccessible(true);
		       result = (Integer) method.invoke(null, new Object[]{GaeaMain.context_,mailAddress,password,account,smtpAccount,smtpPassword});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }

    // method: getPMSServer
    public String jsFunction_getPMSServer() {
    	// null when the engine is unreachable, as in getUserAccount.
    	String result = null;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("getPMSServer",new Class[]{});
		       method.setAccessible(true);
		       result = (String) method.invoke(null, new Object[]{});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }

    // method: setPMSServer
    public int jsFunction_setPMSServer(Object param[]) {
        // declare parameter
        String server = "";
        String port = "";
        // retrieve parameter
        switch (param.length) {
        case 1:
            server = String.valueOf(param[0]);
            break;
        case 2:
        	server = String.valueOf(param[0]);
        	port = String.valueOf(param[1]);
            break;
        }				

        int result = -1;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		// The port travels as a string and is not parsed here, so its format is left to the
    		// engine.
    		Method method = pushmailClass.getMethod("setPMSServer",new Class[]{String.class,String.class});
		       method.setAccessible(true);
		       result = (Integer) method.invoke(null, new Object[]{server,port});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }
   

    // method: getAllMailCount
    public int jsFunction_getAllMailCount(Object param[]) {
        // declare parameter
        String mailAddress = "";
        // retrieve parameter
        if (param !=null && param.length == 1) {
	        mailAddress = String.valueOf(param[0]);
        }
        
        // 0 doubles as the fallback, so a count of 0 can also mean the engine was not reached;
        // getUnReadedMailCount follows the same rules.
        int result = 0;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("getAllMailCount",new Class[]{String.class});
		       method.setAccessible(true);
		       result = (Integer) method.invoke(null, new Object[]{mailAddress});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }

    // method: getUnReadedMailCount
    public int jsFunction_getUnReadedMailCount(Object param[]) {
        // declare parameter
        String mailAddress = "";
        // retrieve parameter
        if(param !=null && param.length == 1) {
	        mailAddress = String.valueOf(param[0]);
        }
        
        int result = 0;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("getUnReadedMailCount",new Class[]{String.class});
		       method.setAccessible(true);
		       result = (Integer) method.invoke(null, new Object[]{mailAddress});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }


    // method: startSyncStatus
    public int jsFunction_startSyncStatus() {
        // declare parameter
        int result = 0;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("startSyncStatus",new Class[]{Context.class});
		       method.setAccessible(true);
		       result = (Integer) method.invoke(null, new Object[]{GaeaMain.context_});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }

    // method: startSyncMail
    public int jsFunction_startSyncMail(Object param[]) {
        // declare parameter
        String mailAddress = "";
        // retrieve parameter
        if (param != null && param.length == 1) {
	        mailAddress = String.valueOf(param[0]);
        }

        int result = -1;
    	Class pushmailClass = null;
    	try {
			pushmailClass = Class.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
    	if (pushmailClass!=null){
    	try {
    		Method method = pushmailClass.getMethod("startSyncMail",new Class[]{android.content.Context.class,String.class});
		       method.setAccessible(true);
		       result = (Integer) method.invoke(null, new Object[]{GaeaMain.context_,mailAddress});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
    	}
        return result;
    }
    
}
