/* Stand-in for Google Play services' DataEventBuffer (Play services not served): changed data items;
 * the app only logs it. */
package com.google.android.gms.wearable;

public final class DataEventBuffer {
}
