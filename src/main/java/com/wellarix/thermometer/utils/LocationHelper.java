/*
 * Wraps the platform LocationManager so that location fixes reach one LocationCallback. The
 * constructor picks the GPS provider if it is enabled and otherwise the network provider.
 * startUpdates first hands over the cached last-known fix and then registers the shared listener.
 * That listener keeps each new fix in lastLocation and forwards it to the callback, and
 * stopUpdates unregisters the same listener.
 */
package com.wellarix.thermometer.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

public class LocationHelper {
	private Context context;
	private LocationManager locationManager;
	private LocationManager secondaryLocationManager;
	private Location lastLocation = null;
	private String provider;

	private LocationCallback callback;
	private static final int MIN_TIME_MS = 2000;
	private static final int MIN_DISTANCE_M = 2;

	public interface LocationCallback {
		public void onLocationReceived(Location location);
	}

	public LocationHelper(Context context) {
		this.context = context;

		this.locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = this.locationManager.getProviders(true);
		// If neither GPS nor network is enabled when this runs, provider stays null and
		// startUpdates does nothing; the choice is not made again later.
		if (providers.contains(LocationManager.GPS_PROVIDER))
			this.provider = LocationManager.GPS_PROVIDER;
		else if (providers.contains(LocationManager.NETWORK_PROVIDER))
			this.provider = LocationManager.NETWORK_PROVIDER;

	}


	/**
	 * Returns null until the listener has received a fix; the cached fix that startUpdates passes
	 * to the callback is not stored here.
	 */
	public Location getLastLocation() {
		return lastLocation;
	}

	public void startUpdates(LocationCallback callback) {
		this.callback = callback;
		if (this.locationManager != null && this.provider != null) {
			Location firstLocation = this.locationManager
					.getLastKnownLocation(this.provider);
			// The callback may be null; the cached fix is then skipped, but updates are still
			// registered.
			if (firstLocation != null && this.callback != null) {
				this.callback.onLocationReceived(firstLocation);
			}

			// Fixes arrive at most every 2000 ms and only after a move of at least 2 m.
			this.locationManager.requestLocationUpdates(this.provider,
					MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
		}
	}

	/**
	 * Reads the context passed in, not the stored one, and returns true if either GPS or network
	 * is enabled, whichever provider was chosen.
	 */
	public boolean isLocationEnabled(Context context) {
		LocationManager lm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);

		boolean isGPSEnabled = lm
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetEnabled = lm
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

		return isGPSEnabled || isNetEnabled;
	}

	public void stopUpdates() {
		System.out
				.println("destory gps manager--------%%%%%%%%%%%%%%%%%%%%%%%%%----------------------------"
						+ locationListener
						+ " - "
						+ locationManager
						+ " - "
						+ secondaryLocationManager);
		if (locationListener != null) {
			if (locationManager != null)
				locationManager.removeUpdates(locationListener);
			if (secondaryLocationManager != null)
				secondaryLocationManager.removeUpdates(locationListener);
		}
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Stored before forwarding, so a callback that calls getLastLocation already sees this
			// fix.
			lastLocation = location;
			if (callback != null)
				callback.onLocationReceived(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
