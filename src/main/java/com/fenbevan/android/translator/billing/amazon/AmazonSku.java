/*
 * Holds the single Amazon ad-free product, whose SKU string is chosen from the app's package name
 * and whose marketplace is "US". fromSku maps a SKU string and customer country back to that
 * constant.
 */
package com.fenbevan.android.translator.billing.amazon;

import com.fenbevan.android.workers.utils.Utilities;

public enum AmazonSku {

    /**
     * The SKU is computed when the enum class initializes, so Utilities.PACKAGE_NAME must be set
     * before AmazonSku is first used.
     */
    PRO_VERSION(getAmazonSku(), "US");

    /**
     * Returns the SKU matching the given SKU string and marketplace, or null if there is none.
     * A null marketplace matches any marketplace.
     * 
     * @param sku
     * @param countryOfCustomer
     * @return
     */
    public static AmazonSku fromSku ( String sku, String countryOfCustomer ) {

        // The country comparison ignores case, so "us" also matches; any other SKU string gives
        // null.
        if ( (PRO_VERSION.getSku().equals(sku)) &&
                (countryOfCustomer == null || PRO_VERSION.getAvailableMarketplace().equalsIgnoreCase(countryOfCustomer))) {
            return PRO_VERSION;
        }
        else {
            return null;
        }
    }

    /**
     * SKU and available marketplace pair.
     */
    private final String sku;
    private final String availableMarkpetplace;

    AmazonSku(final String sku, final String availableMarketplace) {
        this.sku = sku;
        this.availableMarkpetplace = availableMarketplace;
    }

    public String getSku() {
        return sku;
    }

    public String getAvailableMarketplace() {
        return availableMarkpetplace;
    }
    
    private static String getAmazonSku() {
    	if (Utilities.debug)
    		Utilities.log("##### AmazonSku: getAmazonSku: package name = " + Utilities.PACKAGE_NAME);
    	// Suffixes are tested in order and the first match wins; for example, a package name
    	// ending in "enfr.a" gives "AD-FREE-FR". A name matching no suffix falls back to
    	// "AD-FREE", the same value as the first case.
    	return Utilities.PACKAGE_NAME.endsWith("enes.a") ? "AD-FREE": 	
    		Utilities.PACKAGE_NAME.endsWith("deen.a") ? "AD-FREE-DE": 
    			Utilities.PACKAGE_NAME.endsWith("enfr.a") ? "AD-FREE-FR": 
    				Utilities.PACKAGE_NAME.endsWith("enit.a") ? "AD-FREE-IT": 
    					Utilities.PACKAGE_NAME.endsWith("enja.a") ? "AD-FREE-JA": 
    			Utilities.PACKAGE_NAME.endsWith("enko.a") ? "AD-FREE-KO": 
    				Utilities.PACKAGE_NAME.endsWith("enzh.a") ? "AD-FREE-ZH": 
    					Utilities.PACKAGE_NAME.endsWith("enru.a") ? "AD-FREE-RU": 
    						Utilities.PACKAGE_NAME.endsWith("enes.c") ? "AD-FREE-TT": 
    							Utilities.PACKAGE_NAME.endsWith("enar.a") ? "AD-FREE-AR": "AD-FREE";
    }

}
