/*
 * Turns the device's last network-based position into a country code or a short address text by
 * reverse geocoding it to one Address. Both public methods start from getLocation and pass its
 * result to getAddress. getCountryCode turns every exception into "", while getAddressString lets
 * exceptions from getLocation propagate.
 */
package com.fenbevan.android.flashcards.ads;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class LocationProvider {

    public static Location getLocation(Context activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Last location known to the network provider; may be null
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }


    public static String getCountryCode(Context activity) {
        String countryCode;
        try {
            Location location = getLocation(activity);
            // With no cached network fix the code is the empty string rather than null.
            if (location == null) {
                countryCode = "";
            } else {
                Address address = getAddress(activity, location);
                if (address == null) {
                    countryCode = "";
                } else {
                    countryCode = address.getCountryCode();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryCode = "";
        }
        return countryCode;
    }

    public static String getAddressString(Context activity) {
        Location location = getLocation(activity);
        if (location == null) {
            return "";
        }
        Address address = getAddress(activity, location);
        String s;
        if (address == null){
            // Without an address, the raw coordinates are joined by a space, e.g. "51.5 -0.12".
            s = location.getLatitude() + " " + location.getLongitude();
        } else {
            s = address.getAddressLine(1) + " " + address.getAddressLine(2);
        }
        return s;
    }

    private static Address getAddress(Context activity, Location location) {
        Address mostRecentAddress;

        if (location == null) {
            mostRecentAddress = null;
        } else {

            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());

            try {
                List<Address> addresses = geocoder.getFromLocation(
                        location.getLatitude(),
                        location.getLongitude(),
                        // only a single address is needed
                        1);
                // An empty result list makes get(0) throw, and the catch below turns that into
                // null, the same outcome as a geocoder failure.
                mostRecentAddress = addresses.get(0);
            } catch (Exception e) {
                e.printStackTrace();
                mostRecentAddress = null;
            }
        }
        return mostRecentAddress;
    }

}
