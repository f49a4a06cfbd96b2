/*
 * Turns the raw argument arrays that JScript.invoke hands to jsFunction_ methods into the Java
 * type a method wants. Every reader tolerates a null array and an index out of range by returning
 * null.
 */
package com.welmerex.gaea.client.html.js;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;

/**
 * Reads the arguments that page script passed to a script class's method.
 */
public class JSUtil {

	/**
	 * @return the argument as text (a whole number without ".0"), or null when it is missing,
	 *         null or undefined
	 */
	public static String getParamString(Object[] args, int index) {
		Object value = get(args, index);
		if (value instanceof Number) {
			double d = ((Number) value).doubleValue();
			// Whole numbers below 1e15 in size print as long, so 3.0 gives "3" and -2.0 gives
			// "-2". Fractions, NaN and larger numbers fall through to toString, so 2.5 gives
			// "2.5".
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return String.valueOf((long) d);
			}
		}
		return value == null ? null : value.toString();
	}

	/**
	 * @return the argument when it is a function, else null
	 */
	public static Function getParamFunction(Object[] args, int index) {
		Object value = get(args, index);
		return value instanceof Function ? (Function) value : null;
	}

	/**
	 * @return the argument when it is an array, else null
	 */
	public static NativeArray getParamArray(Object[] args, int index) {
		Object value = get(args, index);
		return value instanceof NativeArray ? (NativeArray) value : null;
	}

	/**
	 * @return the argument as a whole number (a number, or a text that holds one), else null
	 */
	public static Integer getParamInteger(Object[] args, int index) {
		Object value = get(args, index);
		try {
			// Numbers are truncated toward zero, so 2.9 gives 2; texts parse the same way, so "
			// 7.5 " gives 7. A text that is no number, such as "true", gives null.
			return value instanceof Number ? ((Number) value).intValue()
					: value == null ? null : (int) Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Object get(Object[] args, int index) {
		return args == null || index < 0 || index >= args.length ? null : args[index];
	}

	// ---- the app market ----

	/**
	 * Would tell page script that the package it waits for was removed; nothing in the client names such a page
	 * call, and nothing sets AppUninstallBroadCastReceiver.isUtilInstall, so no page waits for one.
	 */
	public static void ApkSuccessCallBack(String packageName) {
	}
}
