/*
 * Reports the running total of bytes written to a ProgressListener while a multipart HTTP body is
 * sent. writeTo is the only entry point. The base class serialises its parts into a
 * CountingOutputStream, which forwards each write to the real stream and then calls the listener.
 */
package com.welnerel.iwatch.library;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart entity that tells its ProgressListener how many bytes are written as it is sent.
 */
@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		// A new counter is made for each writeTo call, so sending the entity a second time
		// restarts the count at zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	private static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred = 0;

		CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			// The listener gets the total so far, not the size of this chunk: writes of 4096 and
			// then 100 bytes report 4096 and then 4196.
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}
}
