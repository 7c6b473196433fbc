package com.fenbevan.android.translator.offline.util.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads and writes values of one type at the current position of a file.
 */
public interface RAFSerializer<T> {
	/**
	 * Values are read back to back, so read must leave the position just past its value.
	 */
	public T read(RandomAccessFile file) throws IOException;

	public void write(RandomAccessFile file, T t) throws IOException;
}
