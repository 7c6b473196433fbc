/* Stand-in for the Fyber SDK's RequestCallback (SDK not served): the answer to an ad request. */
package com.fyber.requesters;

import android.content.Intent;

import com.fyber.ads.AdFormat;

public interface RequestCallback {
	void onAdAvailable(Intent intent);

	void onAdNotAvailable(AdFormat adFormat);

	void onRequestError(RequestError error);
}
