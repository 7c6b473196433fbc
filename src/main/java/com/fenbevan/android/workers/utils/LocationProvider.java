/*
 * Reads the device's last known network location and reverse-geocodes it into a country code or a
 * short address line. Every method swallows exceptions, so callers get null or "" instead of an
 * error; getLocation feeds getAddress, which keeps only the first geocoder match.
 */
package com.fenbevan.android.workers.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.fenbevan.android.workers.GfContextManager;

import java.util.List;
import java.util.Locale;

public class LocationProvider {


	public static Location getLocation()
	{
		Location location = null;
		try {
			LocationManager locationManager
				= (LocationManager) GfContextManager.getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Only the cached network fix is read, so no new location request is made; null comes
			// back when none is cached or the call throws, for example without location
			// permission.
			location =
					locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		return location;
	}

	public static String getCountryCode()
	{
		String ret="";
		try {
			Location location = getLocation();
			if (location == null)
				ret = "";
			else {
				Address address = getAddress(location);
				// Gives "" when there is no fix or no geocoder match.
				ret = (address == null) ? "" : address.getCountryCode();
			}
		}
		catch (Exception e)
		{
		}
		return ret;
	}

	public static String getAddressString()
	{
		String ret="";
		try {
			Location location = getLocation();
			Address address = getAddress(location);
			// Uses address line 0 and line 1 when there is one, falling back to raw "lat lon"; if
			// location is null this throws and "" is returned.
			ret = (address == null) ? (location.getLatitude() + " " + location.getLongitude())
                                    : (address.getAddressLine(0) + (address.getMaxAddressLineIndex() > 0 ? " " + address.getAddressLine(1) : ""));
		}
		catch (Exception e)
		{

		}
		return ret;
	}

	/**
	 * Returns the address of the passed in location.
	 */
	private static Address getAddress(Location location) {
		Address address = null;
		if (location != null) {
			try {
				Geocoder geocoder = new Geocoder(GfContextManager.getActivity(), Locale.getDefault());
				// Asks for at most one match; an empty result leaves the address null.
				List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				if (addresses.size() > 0) {
					address = addresses.get(0);
				}
			} catch (Exception e) {
			}
		}

		return address;
	}



}
