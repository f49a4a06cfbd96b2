/*
 * Carries the user's registration as three public strings, set and read directly with no checks.
 */
package com.welmerex.gaea.export;

/**
 * The user's registration: enterprise code (EC), name and phone number.
 */
public class ExMobiRegisterInfo {
	public String ec;
	public String name;
	public String phone;
}
