/*
 * Buffers log strings in a concurrent queue and keeps a running character total in an atomic
 * counter. Producers call addToBuffer, and the return value lets them decide when to flush. A
 * flusher later drains the contents through writeAndFlush and then calls clear. Iteration and
 * writing do not remove anything, so clear is what empties the queue and resets the count.
 */
package com.kwai.components;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

class SafeStringQueue implements Iterable<String> {
	private ConcurrentLinkedQueue<String> mBufferQueue = null;
	private AtomicInteger mBufferSize = null;

	public SafeStringQueue() {
		mBufferQueue = new ConcurrentLinkedQueue<String>();
		mBufferSize = new AtomicInteger(0);
	}

	/**
	 * Thread safe!
	 * 
	 * @param str
	 * @return buffer current length
	 */
	public int addToBuffer(String str) {
		int length = str.length();
		mBufferQueue.add(str);
		// The total counts characters, not bytes. It is updated after the string is enqueued, so a
		// concurrent reader may briefly see a string that is not yet counted.
		int bufferSize = mBufferSize.addAndGet(length);
		return bufferSize;
	}

	/**
	 * Packs the queued strings into flushBuff, splitting strings as needed, and writes the buffer
	 * each time it fills. For example, with a 4-char buffer and the strings "abc" and "defgh":
	 * "abc" plus "d" fills it and is written, then "efgh" fills and is written, leaving nothing
	 * for the tail write. The call returns at once when the writer or buffer is null or empty.
	 */
	public void writeAndFlush(Writer writer, char[] flushBuff) throws IOException {
		if (writer == null || flushBuff == null || flushBuff.length == 0) {
			return;
		}

		int totalCount = flushBuff.length;
		try {
			Iterator<String> ite = iterator();

			int dstStartIndex = 0;
			int remainBuffSize = totalCount;
			while (ite.hasNext()) {
				String logString = ite.next();
				int totalLogStringLength = logString.length();
				int logStringStartIndex = 0;
				int logStringCopyLength = totalLogStringLength;
				while (logStringCopyLength > 0) {
					int copyCount = 0;
					if (remainBuffSize > logStringCopyLength) {
						copyCount = logStringCopyLength;
					} else {
						copyCount = remainBuffSize;
					}
					int logStringEndIndex = logStringStartIndex + copyCount;
					logString.getChars(logStringStartIndex, logStringEndIndex, flushBuff, dstStartIndex);
					remainBuffSize -= copyCount;
					dstStartIndex += copyCount;
					logStringCopyLength -= copyCount;
					logStringStartIndex = logStringEndIndex;

					if (remainBuffSize == 0) {
						writer.write(flushBuff, 0, totalCount);

						// 回绕重用缓冲区
						remainBuffSize = totalCount;
						dstStartIndex = 0;
					}
				}
			}

			// Writes whatever partial buffer remains after the last string.
			if (dstStartIndex > 0) {
				writer.write(flushBuff, 0, dstStartIndex);
			}
			writer.flush();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public int getBufferSize() {
		return mBufferSize.get();
	}

	public void clear() {
		mBufferQueue.clear();
		mBufferSize.set(0);
	}

	@Override
	public Iterator<String> iterator() {
		return mBufferQueue.iterator();
	}

}
