/* Stand-in for the legacy AdMob SDK's CustomEvent (SDK not served). */
package com.google.ads.mediation.customevent;

public interface CustomEvent {
	void destroy();
}
