/*
 * An HTTP entity that sends the bytes of a file from startPos_ to its end. It adds each written
 * chunk to a shared SendInfo so another thread can show progress. Every getContent call opens a
 * fresh stream, which lets writeTo run again.
 */
package com.welmerex.upload;

import org.apache.http.entity.AbstractHttpEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A request body that streams a file from a start position to its end and counts what it sends.
 */
public class FhFileEntryBody extends AbstractHttpEntity {
	private final File file_;
	private final SendInfo sendInfo_;
	private final long startPos_;

	public FhFileEntryBody(File file, String contentType, SendInfo sendInfo, long startPos) {
		file_ = file;
		sendInfo_ = sendInfo;
		startPos_ = startPos;
		setContentType(contentType);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}

	@Override
	public long getContentLength() {
		// Counts the bytes left after the start: a 10000-byte file sent from 4096 has 5904.
		return file_.length() - startPos_;
	}

	@Override
	public InputStream getContent() throws IOException {
		InputStream in = new FileInputStream(file_);
		in.skip(startPos_);
		return in;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		// The stream is opened for each write and closed in finally; out stays open for its owner.
		InputStream in = getContent();
		try {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				// Counted after the write returns, so the total shows bytes handed to out;
				// SendInfo is not reset here, so a second writeTo adds on top.
				sendInfo_.add(n);
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	@Override
	public boolean isStreaming() {
		return false;
	}
}
