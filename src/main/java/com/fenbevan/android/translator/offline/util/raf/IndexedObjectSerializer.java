/*
 * Stores an object as just its int index and reads it back by looking that index up in the list
 * given at construction. Reader and writer must use lists in the same order, and an out-of-range
 * index makes List.get throw.
 */
package com.fenbevan.android.translator.offline.util.raf;

import com.fenbevan.android.translator.offline.util.IndexedObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class IndexedObjectSerializer<T extends IndexedObject> implements RAFSerializer<T> {
	private final List<T> list;
	public IndexedObjectSerializer(List<T> list) {
		this.list = list;
	}
	@Override
	public T read(RandomAccessFile file) throws IOException {
		int index = file.readInt();
		return list.get(index);
	}

	@Override
	public void write(RandomAccessFile file, T t) throws IOException {
		file.writeInt(t.index());
	}
}
