/* Stand-in for the ad container of Google's Flurry mediation adapter (library not served): the view
 * group an ad space is shown in. */
package com.google.ads.mediation.flurry.a.a;

import android.content.Context;
import android.view.ViewGroup;

public final class l {
	final Context context;
	private final j adSpace;
	final ViewGroup viewGroup;

	public l(Context context, j adSpace, ViewGroup viewGroup) {
		this.context = context;
		this.adSpace = adSpace;
		this.viewGroup = viewGroup;
	}

	public j b() {
		return adSpace;
	}
}
