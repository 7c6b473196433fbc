/* Stand-in for Google Play services' Result (Play services not served): an API result with its status. */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
