/*
 * Bridges script calls to an optional mail engine class that is looked up by name with reflection,
 * so this bridge compiles and runs whether or not that class is present. Each script function
 * repeats the same steps: load the class, find a static method with a fixed signature, and invoke
 * it with the application context from GaeaMain plus any forwarded arguments. Failures are printed
 * and swallowed, so script callers never see an error or a return value.
 */
package com.welmerex.gaea.client.html.js;

import android.content.Context;

import com.welmerex.gaea.client.base.GaeaMain;

import java.lang.reflect.Method;

import org.mozilla.javascript.ScriptableObject;

public class JSPushMailUtil extends ScriptableObject {
	public JSPushMailUtil() {

	}

	/**
	 * initArgs is ignored; both window-taking constructors only store the window in glob_.
	 */
	public JSPushMailUtil(JSWindowValue win, Object[] initArgs) {
		super();
		glob_ = win;

	}
	
	public JSPushMailUtil(JSWindowValue win) {
		super();
		glob_ = win;

	}

	@Override
	public String getClassName() {
		return "JSPushMailUtil";
	}

	public void jsFunction_startMainView() {
		
		Class cls = null;
		Method method = null;
		// receiver stays null, so invoke works only if the target method is static; an instance
		// method would throw, and the catch below prints it.
		Object receiver = null;

		// If the engine class is not on the classpath, the exception is printed, cls stays null
		// and the method does nothing.
		try {
			cls = Class
					.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		if (cls != null) {
			try {
				method = cls.getMethod("startMainView", Context.class);
				method.setAccessible(true);
				method.invoke(receiver, GaeaMain.context_);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 开始写信
	 */
	public void jsFunction_startSendMailView(Object[] args) {
		Boolean argTrue = true;

		String tmp = "";
		// With one to six arguments, the leading ones are cast to String, so a non-String there
		// throws ClassCastException before any reflective call; zero or more than six arguments
		// skip the casts entirely.
		switch (args.length) {
		case 1:
			tmp = (String) args[0];
			break;
		case 2: {
			tmp = (String) args[0];
			String email_receiver = (String) args[1];
			break;
		}
		case 3: {
			tmp = (String) args[0];
			String email_receiver = (String) args[1];
			String email_title = (String) args[2];

			break;
		}
		case 4: {
			tmp = (String) args[0];
			String email_receiver = (String) args[1];
			String email_title = (String) args[2];
			String email_content = (String) args[3];

			break;
		}
		case 5: {
			tmp = (String) args[0];
			String email_receiver = (String) args[1];
			String email_title = (String) args[2];
			String email_content = (String) args[3];
			String email_fileIds = (String) args[4];
			break;
		}
		case 6: {
			tmp = (String) args[0];
			String email_receiver = (String) args[1];
			String email_title = (String) args[2];
			String email_content = (String) args[3];
			String email_fileIds = (String) args[4];



			break;
		}
		default:
			break;
		}

		
		Class cls = null;
		Method method = null;
		Object receiver = null;

		try {
			cls = Class
					.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		if (cls != null) {
			try {
				// The whole args array is forwarded unchanged, so the engine sees every argument
				// whatever the switch read; three strings arrive as a three-element Object[].
				method = cls.getMethod("startSendMailView", Context.class,
						Object[].class);
				method.setAccessible(true);
				method.invoke(receiver, GaeaMain.context_, args);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}}

	public void jsFunction_startInboxMailView(Object[] args) {
		String mailAddress = "";

		// Only the first argument is used, and only when one or two are passed; any other count
		// leaves mailAddress empty.
		switch (args.length) {
		case 1:
			mailAddress = (String) args[0];
			break;
		case 2:
			mailAddress = (String) args[0];
			break;
		default:
			break;

		}
		// A null or empty first argument, or a wrong argument count, skips the engine call without
		// any message.
		if (mailAddress != null && mailAddress.length() > 0) {
			Class cls = null;
			Method method = null;
			Object receiver = null;

			try {
				cls = Class
						.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
			} catch (ClassNotFoundException e2) {
				e2.printStackTrace();
			}
			if (cls != null) {
				try {
					method = cls.getMethod("startInboxMailView",
							Context.class, String.class);
					method.setAccessible(true);
					method.invoke(receiver, GaeaMain.context_,
							mailAddress);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}		
		}
	}

	/**
	 * 开启配置管理页
	 */

	public void jsFunction_startSettingView(Object[] args) {
		Boolean argTrue = true;
		// The arguments are read but not passed on; the engine method takes only the context.
		int length = args.length;

		Class cls = null;
		Method method = null;
		Object receiver = null;

		try {
			cls = Class
					.forName("com.pushmail.welmerex.ExMobiEngineSDKPushmail");
		} catch (ClassNotFoundException e2) {
			e2.printStackTrace();
		}
		if (cls != null) {
			try {
				method = cls.getMethod("startSettingView",
						Context.class);
				method.setAccessible(true);
				method.invoke(receiver, GaeaMain.context_);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


}
