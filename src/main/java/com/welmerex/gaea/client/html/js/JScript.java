/*
 * Runs one page's scripts and exposes Java objects to them. The constructor builds the top scope,
 * registers one HostClass constructor per entry of SCRIPT_CLASSES, and makes the wrapped window
 * the scope's prototype. Java objects enter script through wrap, which keeps one Host per object.
 * Property reads, writes and calls on a Host are routed by name to the object's jsGet_, jsSet_ and
 * jsFunction_ methods, with toJava and toJS converting values each way. Every use of the engine is
 * bracketed by enter and Context.exit.
 */
package com.welmerex.gaea.client.html.js;

import android.os.Handler;
import android.os.Looper;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.view.uipickerview.UIPickerView;
import com.welmerex.gaea.client.util.Log;

import org.htmlunit.corejs.javascript.BaseFunction;
import org.htmlunit.corejs.javascript.Callable;
import org.htmlunit.corejs.javascript.Context;
import org.htmlunit.corejs.javascript.ContextFactory;
import org.htmlunit.corejs.javascript.NativeArray;
import org.htmlunit.corejs.javascript.NativeJSON;
import org.htmlunit.corejs.javascript.RhinoException;
import org.htmlunit.corejs.javascript.ScriptRuntime;
import org.htmlunit.corejs.javascript.Scriptable;
import org.htmlunit.corejs.javascript.ScriptableObject;
import org.htmlunit.corejs.javascript.Undefined;
import org.htmlunit.corejs.javascript.WrapFactory;
import org.htmlunit.corejs.javascript.WrappedException;
import org.htmlunit.corejs.javascript.Wrapper;
import org.htmlunit.corejs.javascript.json.JsonParser;
import org.htmlunit.corejs.javascript.lc.type.TypeInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * A page's script engine (htmlunit-core-js). Page script reaches each class of SCRIPT_CLASSES
 * under its getClassName(): {@code new X(a, b)} calls the constructor (JSWindowValue, Object[])
 * (else the one without arguments), {@code x.f(a, b)} calls jsFunction_f(Object[]) or
 * jsFunction_f(), and a property p goes through jsGet_p and jsSet_p. Strings reach Java as
 * String, numbers as Integer or Double, arrays as org.mozilla.javascript.NativeArray, other
 * objects as NativeJson, functions as org.mozilla.javascript.Function, and Java objects as
 * themselves; Java objects reach script with their class's prototype, and a NativeJson or
 * NativeArray, by any path, as the script object or array that it holds. Script runs on the UI
 * thread: a call from another thread runs there later.
 */
public class JScript {

	/**
	 * The script classes. A later script class adds one line.
	 */
	static final Class<?>[] SCRIPT_CLASSES = {
		JSXMLDocumentValue.class,
		JSXMLElementValue.class,
		JSCacheValue.class,
		JSCameraWindowValue.class,
		JSMailObjectValue.class,
		JSMailManagerValue.class,
		JSPushMailUtil.class,
		JSMobSmsUtil.class,
		JSPushManager.class,
		JSPushParamInfo.class,
		JSPushTypeInfoValue.class,
		JSQqUtil.class,
		JSWeixinUtil.class,
		JSUppayUtil.class,
		JSOptionValue.class,
		UIPickerView.class,
		JSDecodeUtil.class,
		JSUtil2.class,
	};

	/**
	 * One factory for all pages; each enter takes a Context from it for the current thread.
	 */
	private static final ContextFactory FACTORY = new ContextFactory();
	/**
	 * Java's JSON and lists reach page script by any path, a Java method that script calls
	 * through Packages too, as the script object or array that toJS makes.
	 */
	private static final WrapFactory WRAP = new WrapFactory() {
		@Override
		public Object wrap(Context cx, Scriptable scope, Object obj, TypeInfo staticType) {
			// The JScript is found through the value stored on the top scope in the constructor,
			// so only a JScript's scopes convert; anywhere else the default wrapping applies.
			JScript js = (JScript) ScriptableObject.getTopScopeValue(scope, JScript.class);
			return js != null && (obj instanceof org.mozilla.javascript.NativeJson
					|| obj instanceof org.mozilla.javascript.NativeArray) ? js.toJS(obj) : super.wrap(cx, scope, obj, staticType);
		}
	};
	/**
	 * Per-class cache of public js-prefixed methods by name, shared by all pages and guarded by
	 * its own lock in member.
	 */
	private static final HashMap<Class<?>, HashMap<String, Method>> MEMBERS = new HashMap<Class<?>, HashMap<String, Method>>();

	public final JSWindowValue window_;
	private final ScriptableObject scope_;
	/**
	 * Prototype of each script class, so an object created in Java still gets its class's
	 * prototype in wrap.
	 */
	private final HashMap<Class<?>, Scriptable> prototypes_ = new HashMap<Class<?>, Scriptable>();
	/**
	 * An identity map, so one object always maps to the same Host and equal but distinct objects
	 * get separate ones; it holds every wrapped object until release.
	 */
	private final IdentityHashMap<Object, Host> hosts_ = new IdentityHashMap<Object, Host>();
	private final Handler ui_ = new Handler(Looper.getMainLooper());

	public JScript(HtmlPage page) {
		window_ = new JSWindowValue(page);
		Context cx = enter();
		try {
			scope_ = cx.initStandardObjects();
			scope_.associateValue(JScript.class, this);
			for (Class<?> c : SCRIPT_CLASSES) {
				HostClass constructor = new HostClass(c, cx);
				prototypes_.put(c, constructor.proto_);
				// Each constructor becomes a global named by the class's getClassName, so script
				// writes new DecodeUtil().
				scope_.put(constructor.name_, scope_, constructor);
			}
			Host window = wrap(window_);
			scope_.put("window", scope_, window);
			// Names not found in the scope itself, such as alert or document, resolve on the
			// window through this prototype.
			scope_.setPrototype(window);
		} finally {
			Context.exit();
		}
	}

	private static Context enter() {
		Context cx = FACTORY.enterContext();
		// Scripts are interpreted rather than compiled to classes.
		cx.setInterpretedMode(true);
		cx.setLanguageVersion(Context.VERSION_ES6);
		// The factory is set on every context, so NativeJson and NativeArray convert on every
		// entry.
		cx.setWrapFactory(WRAP);
		return cx;
	}

	/**
	 * Runs a script of the page.
	 */
	public void runScript(String source, String name) {
		Context cx = enter();
		try {
			cx.evaluateString(scope_, source, name, 1, null);
		} catch (RhinoException e) {
			// WrappedException is also a RhinoException, so Java failures inside host methods are
			// logged here as well; runScript returns nothing either way.
			Log.e("JScript", name + ": " + e.getMessage());
		} finally {
			Context.exit();
		}
	}

	/**
	 * Runs the text in the page's script; when it names a function, calls it.
	 */
	public Object callJSFunction(String script) {
		return callJSFunction(script, new Object[0]);
	}

	/**
	 * Calls the page-script function that the text names (or evaluates to) with the arguments.
	 */
	public Object callJSFunction(final String function, final Object[] args) {
		return onUiThread(new Callable() {
			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] unused) {
				// The text is evaluated first. "onLoad" yields a function, which is called with
				// the converted args and scope_ as this; "x + 1" yields its value, which is
				// returned after toJava.
				Object f = cx.evaluateString(scope_, function, "call", 1, null);
				return f instanceof Callable ? ((Callable) f).call(cx, scope_, scope_, toJS(args)) : f;
			}
		});
	}

	/**
	 * Calls the function with the arguments.
	 */
	public Object callJSFunction(final org.mozilla.javascript.Function function, final Object[] args) {
		return onUiThread(new Callable() {
			@Override
			public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] unused) {
				// function_ is the script callable that toJava wrapped, so it is called back as
				// itself with scope_ as this.
				return ((Callable) function.function_).call(cx, scope_, scope_, toJS(args));
			}
		});
	}

	/**
	 * Runs the call now on the UI thread and returns its Java value; from another thread it
	 * runs later on the UI thread, and null is returned.
	 */
	private Object onUiThread(final Callable call) {
		// From another thread the same call is reposted to the main thread and run there; its
		// result is converted and dropped, and the caller gets null at once.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			ui_.post(new Runnable() {
				@Override
				public void run() {
					onUiThread(call);
				}
			});
			return null;
		}
		Context cx = enter();
		try {
			// The result is converted while the Context is still entered, because toJava may
			// stringify script objects through the current context.
			return toJava(call.call(cx, scope_, scope_, null));
		} catch (RhinoException e) {
			Log.e("JScript", e.getMessage());
			return null;
		} finally {
			Context.exit();
		}
	}

	/**
	 * Releases the page's script objects: each runs onDestroy.
	 */
	public void release() {
		// Only wrapped ScriptableObjects get onDestroy. Clearing hosts_ afterwards means a later
		// wrap of the same object builds a new Host.
		for (Object o : hosts_.keySet()) {
			if (o instanceof org.mozilla.javascript.ScriptableObject) {
				((org.mozilla.javascript.ScriptableObject) o).onDestroy();
			}
		}
		hosts_.clear();
	}

	private Object[] toJS(Object[] args) {
		Object[] js = new Object[args == null ? 0 : args.length];
		for (int i = 0; i < js.length; i++) {
			js[i] = toJS(args[i]);
		}
		return js;
	}

	private Object toJS(Object v) {
		if (v == null || v instanceof String || v instanceof Boolean || v instanceof Integer
				|| v instanceof Double || v instanceof Scriptable) {
			return v;
		} else if (v instanceof Number) {
			return ((Number) v).doubleValue();
		} else if (v instanceof Character) {
			return v.toString();
		} else if (v instanceof org.mozilla.javascript.NativeJson) {
			try {
				// The JSON text is parsed into a fresh script object each time, so changes made in
				// script do not write back to the NativeJson.
				return new JsonParser(Context.getCurrentContext(), scope_).parseValue(v.toString());
			} catch (JsonParser.ParseException e) {
				throw new WrappedException(e);
			}
		} else if (v instanceof org.mozilla.javascript.NativeArray) {
			// Elements are converted one by one, so NativeJson values and Functions inside a list
			// convert too.
			return Context.getCurrentContext().newArray(scope_,
					toJS(((org.mozilla.javascript.NativeArray) v).arrayList_.toArray()));
		} else if (v instanceof org.mozilla.javascript.Function) {
			return ((org.mozilla.javascript.Function) v).function_;
		}
		return wrap(v);
	}

	private Object[] toJava(Object[] args) {
		Object[] java = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			java[i] = toJava(args[i]);
		}
		return java;
	}

	private Object toJava(Object v) {
		// Undefined maps to null, so Java cannot tell a missing argument from null.
		if (v == null || v instanceof Undefined) {
			return null;
		} else if (v instanceof CharSequence) {
			return v.toString();
		} else if (v instanceof Host) {
			// A Host gives back the object it wraps, so a Java object that passes through script
			// returns as itself.
			return ((Host) v).java_;
		} else if (v instanceof Callable) {
			// Functions are tested before arrays and plain objects because a script function is
			// also Scriptable; every pass makes a new Function around the same callable.
			return new org.mozilla.javascript.Function(this, v);
		} else if (v instanceof NativeArray) {
			NativeArray array = (NativeArray) v;
			org.mozilla.javascript.NativeArray java = new org.mozilla.javascript.NativeArray();
			for (int i = 0; i < array.getLength(); i++) {
				java.arrayList_.add(toJava(array.get(i, array)));
			}
			return java;
		} else if (v instanceof Wrapper) {
			return ((Wrapper) v).unwrap();
		} else if (v instanceof Scriptable) {
			// Any other script object leaves as its JSON text: {a: 1} becomes a NativeJson holding
			// {"a":1}, and stringify drops functions inside it.
			return new org.mozilla.javascript.NativeJson(
					(String) NativeJSON.stringify(Context.getCurrentContext(), scope_, v, null, null));
		}
		return v;
	}

	/**
	 * @return the value for a Java parameter of this type
	 */
	private Object toJava(Object v, Class<?> type) {
		if (type == String.class) {
			// Texts go through getParamString, so 3 arrives as "3", 2.5 as "2.5", and null or
			// undefined as null.
			return JSUtil.getParamString(new Object[] { toJava(v) }, 0);
		} else if (type == boolean.class || type == Boolean.class) {
			// JavaScript truthiness applies: "" gives false, "0" gives true. An int parameter gets
			// 2 for 2.9 and 0 for undefined, since NaN casts to 0.
			return Context.toBoolean(v);
		} else if (type == int.class || type == Integer.class) {
			return (int) Context.toNumber(v);
		} else if (type == long.class || type == Long.class) {
			return (long) Context.toNumber(v);
		} else if (type == double.class || type == Double.class) {
			return Context.toNumber(v);
		}
		// Any other parameter type receives toJava's result as is; a Function parameter, for
		// example, gets an org.mozilla.javascript.Function.
		return toJava(v);
	}

	private Host wrap(Object java) {
		Host host = hosts_.get(java);
		if (host == null) {
			Scriptable proto = null;
			// The nearest registered class up the hierarchy supplies the prototype.
			// JSComponentValue, which is not registered itself, falls back to the plain Object
			// prototype; its methods still work because Host looks them up on the Java class.
			for (Class<?> c = java.getClass(); proto == null && c != null; c = c.getSuperclass()) {
				proto = prototypes_.get(c);
			}
			host = new Host(java, proto != null ? proto : ScriptableObject.getObjectPrototype(scope_));
			hosts_.put(java, host);
		}
		return host;
	}

	/**
	 * @return the public method of the class with this name, or null
	 */
	private static Method member(Class<?> c, String name) {
		synchronized (MEMBERS) {
			HashMap<String, Method> members = MEMBERS.get(c);
			if (members == null) {
				members = new HashMap<String, Method>();
				// getMethods includes inherited public methods, so a subclass exposes its parents'
				// js methods.
				for (Method m : c.getMethods()) {
					if (m.getName().startsWith("js")) {
						members.put(m.getName(), m);
					}
				}
				MEMBERS.put(c, members);
			}
			return members.get(name);
		}
	}

	/**
	 * Calls the method with the script arguments: all of them as one Object[], or one for each
	 * parameter.
	 */
	private Object invoke(Method m, Object target, Object[] args) {
		Class<?>[] types = m.getParameterTypes();
		Object[] java = new Object[types.length];
		// A single Object[] parameter receives all script arguments converted, so setCache("k", 1)
		// passes {"k", 1}.
		if (types.length == 1 && types[0] == Object[].class) {
			java[0] = toJava(args);
		} else {
			for (int i = 0; i < types.length; i++) {
				// Otherwise each parameter takes the argument at its position and extra arguments
				// are ignored; a missing one converts from null, so a boolean parameter gets
				// false.
				java[i] = toJava(i < args.length ? args[i] : null, types[i]);
			}
		}
		try {
			return toJS(m.invoke(target, java));
		} catch (InvocationTargetException e) {
			// The method's own exception is rethrown in place of the reflection wrapper, so script
			// and logs see the real cause.
			throw new WrappedException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new WrappedException(e);
		}
	}

	/**
	 * A Java object in script.
	 */
	private class Host extends ScriptableObject {
		final Object java_;

		Host(Object java, Scriptable proto) {
			java_ = java;
			setParentScope(scope_);
			setPrototype(proto);
		}

		@Override
		public String getClassName() {
			return java_ instanceof org.mozilla.javascript.ScriptableObject
					? ((org.mozilla.javascript.ScriptableObject) java_).getClassName()
					: java_.getClass().getSimpleName();
		}

		@Override
		public boolean has(String name, Scriptable start) {
			// Reporting getter and function names lets scope lookup find them, which is how a bare
			// alert reaches the window.
			return member(java_.getClass(), "jsGet_" + name) != null
					|| member(java_.getClass(), "jsFunction_" + name) != null || super.has(name, start);
		}

		@Override
		public Object get(String name, Scriptable start) {
			Method getter = member(java_.getClass(), "jsGet_" + name);
			if (getter != null) {
				// A getter takes precedence over a function of the same name, and every read calls
				// the getter again.
				return invoke(getter, java_, new Object[0]);
			}
			if (member(java_.getClass(), "jsFunction_" + name) != null) {
				// A new MethodFunction is made on each read; it finds its target from this when
				// called, so a copy called on another Host acts on that Host.
				return new MethodFunction(name);
			}
			return super.get(name, start);
		}

		@Override
		public void put(String name, Scriptable start, Object value) {
			Method setter = member(java_.getClass(), "jsSet_" + name);
			if (setter != null) {
				// Without a setter the value is stored on the Host itself, and later reads find it
				// through super.get.
				invoke(setter, java_, new Object[] { value });
			} else {
				super.put(name, start, value);
			}
		}
	}

	/**
	 * A jsFunction_ method in script; it calls the method of the object that it is called on.
	 */
	private class MethodFunction extends BaseFunction {
		private final String name_;

		MethodFunction(String name) {
			name_ = name;
			ScriptRuntime.setFunctionProtoAndParent(this, scope_);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			Scriptable host = thisObj;
			while (host != null && !(host instanceof Host)) {
				host = host.getPrototype(); // a global function: the window is the global's prototype
			}
			if (host == null) {
				throw ScriptRuntime.typeError(name_ + " is called without its object");
			}
			Object target = ((Host) host).java_;
			return invoke(member(target.getClass(), "jsFunction_" + name_), target, args);
		}

		@Override
		public String getFunctionName() {
			return name_;
		}
	}

	/**
	 * The constructor of a script class.
	 */
	private class HostClass extends BaseFunction {
		final Class<?> class_;
		final String name_;
		final Scriptable proto_;

		HostClass(Class<?> c, Context cx) {
			class_ = c;
			try {
				// A throwaway instance is built only to read the class name, so every script class
				// needs a public no-argument constructor; without one, building a JScript fails.
				name_ = ((org.mozilla.javascript.ScriptableObject) c.getConstructor().newInstance()).getClassName();
			} catch (Exception e) {
				throw new IllegalStateException(c + " has no public constructor without arguments", e);
			}
			ScriptRuntime.setFunctionProtoAndParent(this, cx, scope_);
			// A plain object of the page scope whose constructor property points back here; wrap
			// reuses it for every instance of the class.
			proto_ = cx.newObject(scope_);
			proto_.put("constructor", proto_, this);
			setImmunePrototypeProperty(proto_);
		}

		@Override
		public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
			Object java;
			try {
				Constructor<?> withWindow = null;
				try {
					// A (JSWindowValue, Object[]) constructor is preferred and receives the page
					// window and all script arguments converted; otherwise the arguments are
					// ignored.
					withWindow = class_.getConstructor(JSWindowValue.class, Object[].class);
				} catch (NoSuchMethodException e) {
					// the class is made without arguments
				}
				java = withWindow != null ? withWindow.newInstance(window_, toJava(args))
						: class_.getConstructor().newInstance();
			} catch (InvocationTargetException e) {
				throw new WrappedException(e.getCause());
			} catch (Exception e) {
				throw new WrappedException(e);
			}
			// A glob_ that the constructor left unset is filled with this page's window, so
			// methods such as startDecode can reach the page.
			if (((org.mozilla.javascript.ScriptableObject) java).glob_ == null) {
				((org.mozilla.javascript.ScriptableObject) java).glob_ = window_;
			}
			return wrap(java);
		}

		@Override
		public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
			return construct(cx, scope, args);
		}

		@Override
		public String getFunctionName() {
			return name_;
		}
	}
}
