/*
 * Holds a page point as two public pixel coordinates, both 0 when made.
 */
package com.welmerex.gaea.client.os;

/**
 * A point of the page in pixels.
 */
public class Location {
	public int x_;
	public int y_;
}
