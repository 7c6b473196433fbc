/* Stand-in for the legacy AdMob SDK's AdSize (SDK not served): the banner size handed to a custom
 * event; FlurryAdapter picks its own size, and AdHandler passes none. */
package com.google.ads;

public final class AdSize {
}
