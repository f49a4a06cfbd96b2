/*
 * Holds a view point as two public pixel coordinates, both 0 when made.
 */
package com.welmerex.gaea.client.os;

/**
 * A point of a view in pixels.
 */
public class Point_ {
	public int x_;
	public int y_;
}
