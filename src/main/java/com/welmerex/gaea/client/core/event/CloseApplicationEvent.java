/*
 * Data only: the sender sets the index and the close-message flag before sending.
 */
package com.welmerex.gaea.client.core.event;

/**
 * Asks module 0 to close the window of an app, by its index.
 */
public class CloseApplicationEvent extends EventObj {
	public int closeAppIndex_;
	public boolean isNeedSendCloseMsg_;
}
