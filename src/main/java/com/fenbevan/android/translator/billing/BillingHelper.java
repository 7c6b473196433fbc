/*
 * Chooses the upgrade path by install source. On Amazon installs it starts the Amazon in-app
 * purchase setup, but only when showPurchaseFlow is true; otherwise it does nothing. On other
 * installs, showInAppUpgrade selects between the in-app purchase flow and the paid-app market
 * route.
 */
package com.fenbevan.android.translator.billing;

import android.app.Activity;

import com.fenbevan.android.translator.billing.amazon.AmazonIapImpl;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

public class BillingHelper
{
	public static void getPaidApp(boolean showInAppUpgrade, boolean showPurchaseFlow)
	{
		final Activity activity = GfContextManager.getActivity();
		if (Utilities.debug)
			Utilities.log(" ### BillingHelper: getPaidApp: showPurchaseFlow = " + showPurchaseFlow + ", isAmazonInstall = "
					+ Utilities.isAmazonInstall() + ", BuildConfig.FLAVOR = " + Utilities.BuildConfig_FLAVOR);
		if (Utilities.isAmazonInstall())
		{
			if (showPurchaseFlow)
			{
				AmazonIapImpl amazonIap = new AmazonIapImpl();
				amazonIap.setupIAPOnCreate();
			}
		} else
		{
			if (showInAppUpgrade)
				AndroidIAPListener.getInAppPurchaseAndroid(activity, showPurchaseFlow);
			else
				AndroidIAPListener.getPaidAppAndroidMarket(activity);
		}
	}
}
