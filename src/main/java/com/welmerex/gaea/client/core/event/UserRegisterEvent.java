/*
 * Carries the fields that module 1 puts into the register POST as "ec", "name" and "phone".
 */
package com.welmerex.gaea.client.core.event;

/**
 * Asks module 1 to send the user's registration to the platform server.
 */
public class UserRegisterEvent extends EventObj {
	public String userEc = "";
	public String userName = "";
	public String userPhone = "";
	public boolean isShowProcessBar = false;
}
