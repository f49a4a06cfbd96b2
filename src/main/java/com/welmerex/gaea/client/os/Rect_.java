/*
 * Mutable rectangle with value equality: two rectangles are equal when all four fields match, and
 * hashCode mixes the same four fields.
 */
package com.welmerex.gaea.client.os;

/**
 * A rectangle of the page in pixels: its left, top, width and height.
 */
public class Rect_ {
	public int x_;
	public int y_;
	public int width_;
	public int height_;

	public Rect_() {
	}

	/**
	 * Copies the fields, so later changes to either rectangle don't affect the other.
	 */
	public Rect_(Rect_ rect) {
		copy(rect);
	}

	public Rect_(int x, int y, int width, int height) {
		x_ = x;
		y_ = y;
		width_ = width;
		height_ = height;
	}

	public void copy(Rect_ rect) {
		x_ = rect.x_;
		y_ = rect.y_;
		width_ = rect.width_;
		height_ = rect.height_;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Rect_)) {
			return false;
		}
		Rect_ r = (Rect_) o;
		return x_ == r.x_ && y_ == r.y_ && width_ == r.width_ && height_ == r.height_;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; (1,2,3,4) gives ((1*31+2)*31+3)*31+4 = 31810.
		return ((x_ * 31 + y_) * 31 + width_) * 31 + height_;
	}
}
