/* Stand-in for Google Play services' WearableStatusCodes (Play services not served). */
package com.google.android.gms.wearable;

public final class WearableStatusCodes {
	public static final int TARGET_NODE_NOT_CONNECTED = 4000;
}
