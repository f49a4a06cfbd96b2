/*
 * Holds one running byte total; both methods lock the object, so a long added on one thread is
 * read whole on another.
 */
package com.welmerex.upload;

/**
 * Counts the bytes sent of an upload; the sending thread adds and the screen thread reads.
 */
public class SendInfo {
	private long totalSend_;

	public synchronized void add(long count) {
		totalSend_ += count;
	}

	public synchronized long getTotalSend() {
		return totalSend_;
	}
}
