/* Stand-in for Google Play services' MessageEvent (Play services not served): a message from a watch. */
package com.google.android.gms.wearable;

public interface MessageEvent {
	String getPath();

	byte[] getData();
}
