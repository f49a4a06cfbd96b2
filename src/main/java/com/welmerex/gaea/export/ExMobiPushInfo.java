/*
 * Carries one direct push from the host to the client as three public strings; nothing here checks
 * their values.
 */
package com.welmerex.gaea.export;

/**
 * A direct push that the host hands to the client: its id, its type ("app", "notify" or
 * "appinstall") and its message, JSON {titlehead, title, app, page, immediately, param, ...}.
 */
public class ExMobiPushInfo {
	public String id;
	public String type;
	public String message;
}
