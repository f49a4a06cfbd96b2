/*
 * A channel as the channels answer gives it and as subscribe sends it back, with params kept as
 * key/name maps.
 */
package com.welmerex.xpush.valueobj;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A push channel: its id, and its parameters, each a map of "key" and "name" (the value).
 */
public class ChannelInfo {
	public String id;
	public List<LinkedHashMap<String, String>> params = new ArrayList<LinkedHashMap<String, String>>();
}
