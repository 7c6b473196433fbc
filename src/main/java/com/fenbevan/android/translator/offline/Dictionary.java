package com.fenbevan.android.translator.offline;

import com.fenbevan.android.translator.offline.util.IndexedObject;
import com.fenbevan.android.translator.offline.util.raf.IndexedObjectSerializer;
import com.fenbevan.android.translator.offline.util.raf.RAFFactory;
import com.fenbevan.android.translator.offline.util.raf.RAFSerializer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An offline dictionary file, read whole. Layout (big-endian, strings as RandomAccessFile.writeUTF):
 * name, int entry count, each entry's text; int index count, then per index its short name, long
 * name, int row count and per row a lowercase token and the int position of its entry.
 */
public class Dictionary {
	public final String name;
	public final List<DictEntry> entries = new ArrayList<DictEntry>();
	public final List<Index> indices = new ArrayList<Index>();

	public static class DictEntry extends IndexedObject {
		public final String text;

		DictEntry(int index, String text) {
			super(index);
			this.text = text;
		}
	}

	public static class Row {
		public final String token;
		public final DictEntry entry;

		Row(String token, DictEntry entry) {
			this.token = token;
			this.entry = entry;
		}
	}

	public static class Index {
		public final String shortName, longName;
		public final List<Row> rows = new ArrayList<Row>();

		Index(String shortName, String longName) {
			this.shortName = shortName;
			this.longName = longName;
		}

		/**
		 * Entries whose token starts with the given text, ignoring case, each once, in index order.
		 */
		public List<DictEntry> find(String token) {
			// Trimmed and lower-cased like the stored tokens; a blank search gives an empty
			// prefix, which matches every row.
			String prefix = token.trim().toLowerCase(Locale.ROOT);
			List<DictEntry> found = new ArrayList<DictEntry>();
			for (Row row : rows) {
				// An entry with several matching tokens is listed once, at its first match;
				// contains is a linear scan of the results so far.
				if (row.token.startsWith(prefix) && !found.contains(row.entry)) {
					found.add(row.entry);
				}
			}
			return found;
		}
	}

	public Dictionary(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			name = raf.readUTF();
			readList(raf, entries, new RAFFactory<DictEntry>() {
				@Override
				public DictEntry create(RandomAccessFile f) throws IOException {
					// The list size before the add is the entry's position in the file: 0, 1, 2...
					// Rows refer to entries by this position.
					return new DictEntry(entries.size(), f.readUTF());
				}
			});
			// Made only after every entry is read, since rows point at entries by position.
			final RAFSerializer<DictEntry> entrySerializer = new IndexedObjectSerializer<DictEntry>(entries);
			readList(raf, indices, new RAFFactory<Index>() {
				@Override
				public Index create(RandomAccessFile f) throws IOException {
					final Index index = new Index(f.readUTF(), f.readUTF());
					readList(f, index.rows, new RAFFactory<Row>() {
						@Override
						public Row create(RandomAccessFile rowFile) throws IOException {
							return new Row(rowFile.readUTF(), entrySerializer.read(rowFile));
						}
					});
					return index;
				}
			});
		} finally {
			raf.close();
		}
	}

	public Index getIndex(String shortName) {
		for (Index index : indices) {
			if (index.shortName.equals(shortName)) {
				return index;
			}
		}
		// An unknown or null short name falls back to the first index; a file with no index throws
		// IndexOutOfBoundsException here.
		return indices.get(0);
	}

	private static <T> void readList(RandomAccessFile raf, List<T> list, RAFFactory<T> factory) throws IOException {
		// A negative count reads nothing.
		int size = raf.readInt();
		for (int i = 0; i < size; i++) {
			list.add(factory.create(raf));
		}
	}
}
