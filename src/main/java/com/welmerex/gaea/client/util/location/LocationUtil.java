/*
 * Stateless static helpers. They turn a platform Location fix into a GeoPoint, reverse-geocode a
 * GeoPoint to a single Address, and ask the location manager for its best fine-accuracy provider
 * among those enabled.
 */
package com.welmerex.gaea.client.util.location;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;

/**
 * Location helpers over the platform's location manager and geocoder.
 */
public class LocationUtil {

	public static GeoPoint getGeoByLocation(Location location) {
		return new GeoPoint(location.getLatitude(), location.getLongitude());
	}

	/**
	 * @return the geocoder's address of the point, or null when it has none
	 */
	public static Address getAddressbyGeoPoint(Context context, GeoPoint point) {
		try {
			// Asks for at most one result, so the first entry is the only one that can come back.
			List<Address> addresses = new Geocoder(context).getFromLocation(point.latitude, point.longitude, 1);
			return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the enabled provider that gives the finest fixes, or null when none is enabled
	 */
	public static String getBestProvider(LocationManager manager) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// With enabledOnly set to true, disabled providers are skipped. A null manager gives null
		// without a lookup.
		return manager == null ? null : manager.getBestProvider(criteria, true);
	}
}
