/*
 * Input stream wrapper whose bulk reads and skips keep calling the wrapped stream until the whole
 * request is met or the data ends. Callers see a short count only at end of stream.
 */
package com.branevex.wordcrank.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

class BlockingFilterInputStream extends FilterInputStream {

	public BlockingFilterInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read(byte[] buffer, int offset, int count) throws IOException {
		int totalRead = 0;
		while (totalRead < count) {
			int bytes = super.read(buffer, offset + totalRead, count
					- totalRead);
			if (bytes == -1) {
				// At end of stream the partial count is returned, and -1 only when nothing was
				// read: asking for 5 bytes and getting 3 and then EOF returns 3.
				return totalRead == 0 ? -1 : totalRead;
			}
			totalRead += bytes;
		}
		return totalRead;
	}

	@Override
	public int read(byte[] buffer) throws IOException {
		int totalRead = 0;
		while (totalRead < buffer.length) {
			int bytes = super.read(buffer, totalRead, buffer.length - totalRead);
			if (bytes == -1) {
				return totalRead == 0 ? -1 : totalRead;
			}
			totalRead += bytes;
		}
		return totalRead;
	}

	@Override
	public long skip(long byteCount) throws IOException {
		long totalSkipped = 0;
		while (totalSkipped < byteCount) {
			long bytes = super.skip(byteCount - totalSkipped);
			// A zero skip can mean either a stall or the end, so one byte is read to tell them
			// apart.
			if (bytes == 0) {
				int b = super.read();
				if (b < 0) {
					break; // we reached EOF
				} else {
					bytes = 1; // we read one byte
				}
			}
			totalSkipped += bytes;
		}
		return totalSkipped;
	}
}
