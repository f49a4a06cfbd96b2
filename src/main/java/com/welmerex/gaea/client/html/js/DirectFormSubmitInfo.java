/*
 * A plain holder for one form part. Name and value start as empty strings rather than null, so a
 * part that is never given a value still has text.
 */
package com.welmerex.gaea.client.html.js;

/**
 * One item of a form that is sent as it is: a name and a value, or a file when type_ is 1.
 */
public class DirectFormSubmitInfo {
	/**
	 * 1 for a file, whose value is its path.
	 */
	public int type_;
	public String name_ = "";
	public String value_ = "";
	/**
	 * The multipart boundary.
	 */
	public String boundary_ = "-----------------------7d91e4315304ba";
	/**
	 * The part's header lines, built when the body is written.
	 */
	public StringBuffer boundaryInfo_ = new StringBuffer();
}
