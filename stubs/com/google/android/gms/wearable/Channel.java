/* Stand-in for Google Play services' wearable Channel (Play services not served): a channel to a
 * watch; the app only logs it. */
package com.google.android.gms.wearable;

public interface Channel {
}
