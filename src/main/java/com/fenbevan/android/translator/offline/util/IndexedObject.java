/*
 * Base type holding an int position that subclasses may set and index() returns.
 */
package com.fenbevan.android.translator.offline.util;

public class IndexedObject {
	protected int index;
	public IndexedObject(int index) {
		super();
		this.index = index;
	}
	
	public int index() {
		return index;
	}
}
