/*
 * jstoRegister sends each of these as one {type, parameter} entry of the register request.
 */
package com.welmerex.xpush.valueobj;

/**
 * A way that the push server may reach the client, and its parameter.
 */
public class PushTypeInfo {
	public String type;
	public String parameter;
}
