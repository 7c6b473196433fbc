/* Stand-in for the legacy AdMob SDK's MediationAdRequest (SDK not served): the request details handed
 * to a custom event; FlurryAdapter reads none of them. */
package com.google.ads.mediation;

public final class MediationAdRequest {
}
