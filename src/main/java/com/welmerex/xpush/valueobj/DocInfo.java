/*
 * A row of the push store as DocMng.query fills it; the stored cookie and content are not carried,
 * and readed is true only for a stored '1'.
 */
package com.welmerex.xpush.valueobj;

/**
 * One push message.
 */
public class DocInfo {
	/**
	 * The message's number in the push store.
	 */
	public long docId;
	public String title = "";
	public String appid = "";
	public String channelId = "";
	/**
	 * "false" for a message without a page to open.
	 */
	public String docType = "";
	/**
	 * When it arrived, as text.
	 */
	public String updated = "";
	public String pushid = "";
	/**
	 * The page or file that the message opens.
	 */
	public String addational = "";
	public boolean readed;
}
