/* Stand-in for the Fyber SDK's AdFormat (SDK not served). Each format names the SDK activity that
 * shows it; the Intent handed to onAdAvailable starts that activity and fromIntent reads it back. */
package com.fyber.ads;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public enum AdFormat {
	OFFER_WALL("com.fyber.ads.ofw.OfferWallActivity"),
	REWARDED_VIDEO("com.fyber.ads.videos.RewardedVideoActivity"),
	INTERSTITIAL("com.fyber.ads.interstitials.InterstitialActivity");

	private final String activityClassName;

	AdFormat(String activityClassName) {
		this.activityClassName = activityClassName;
	}

	/** The Intent that shows an ad of this format; used by the requesters. */
	public Intent toIntent(Context context) {
		return new Intent().setClassName(context, activityClassName);
	}

	public static AdFormat fromIntent(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component != null) {
			for (AdFormat format : values()) {
				if (format.activityClassName.equals(component.getClassName()))
					return format;
			}
		}
		return null;
	}
}
