/*
 * Data only: the closing app's id comes from the constructor, and the flag stays false unless a
 * sender sets it.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Tells module 3 that an app closes. While isNeedSendCloseMsg_ is false, as every sender sets it,
 * no message goes to the server; the code fixes no form for that message.
 */
public class SendCloseAppMsgEvent extends EventObj {
	public String appId_;
	public boolean isNeedSendCloseMsg_;

	public SendCloseAppMsgEvent(String appId) {
		appId_ = appId;
	}
}
