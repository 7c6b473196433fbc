/*
 * Callback interface that builds a value by reading from a RandomAccessFile.
 */
package com.fenbevan.android.translator.offline.util.raf;

import java.io.IOException;
import java.io.RandomAccessFile;

public interface RAFFactory<T> {
	public T create(RandomAccessFile file) throws IOException;
}
