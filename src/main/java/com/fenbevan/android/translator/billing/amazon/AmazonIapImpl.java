/*
 * Drives the Amazon ad-free purchase. setupIAPOnCreate activates an AmazonIAPManager, registers a
 * purchasing listener wrapping it, and requests product data for every AmazonSku.
 * setProAvailbility then acts on whether that product is available and owned.
 */
package com.fenbevan.android.translator.billing.amazon;

import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.HashSet;
import java.util.Set;

public class AmazonIapImpl
{
	private static final String TAG = "AmazonIAP";
	private AmazonIAPManager amazonIapManager;

	public void setupIAPOnCreate()
	{
		amazonIapManager = new AmazonIAPManager(this);
		amazonIapManager.activate();
		final AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(amazonIapManager);
		PurchasingService.registerListener(GfContextManager.getAppContext(), purchasingListener);
		onStart();
	}

	protected void onStart()
	{
		// Collects the SKU string of each enum constant into a set, which keeps duplicate strings
		// out of the request.
		final Set<String> productSkus = new HashSet<String>();
		for (final AmazonSku mySku : AmazonSku.values())
		{
			productSkus.add(mySku.getSku());
		}
		PurchasingService.getProductData(productSkus);
	}

	/**
	 * Display a message in the UI.
	 * 
	 * @param message
	 */
	public void showMessage(final String message)
	{
		Toast.makeText(GfContextManager.getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Nothing happens when the SKU is unavailable. An owned SKU marks the app purchased, turns ads
	 * off and asks for a restart. An unowned one starts the purchase flow.
	 */
	public void setProAvailbility(boolean proSkuAvailable, boolean isPurchased)
	{
		if (proSkuAvailable)
		{
			if (isPurchased)
			{
				TranslatorPreferences.setPurchased();
				AdHandler.disableAds();
				showMessage("Please restart the app to take effect");
			} else
			{
				PurchasingService.purchase(AmazonSku.PRO_VERSION.getSku());
			}
		}
	}
}
