package com.ixvino.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;

import com.ixvino.android.AndroidUtils;

import java.util.List;

public class GeoLocationUtils
{
	private static final long MIN_LOCATION_TIME_OFFSET = 5;


	/**
	 * Returns {@link LocationManager} or <code>null</code> if not available
	 * <b>Remember to use runtime permission check!</b>
	 * 
	 * @param context
	 * @return
	 * @throws SecurityException
	 */
	public static LocationManager getLocationManager(Context context) throws SecurityException
	{
		LocationManager locationManager = null;

		// Without the location feature this returns null without ever touching the system service.
		if(AndroidUtils.isFeatureAvailable(context, PackageManager.FEATURE_LOCATION))
		{
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		return locationManager;
	}


	/**
	 * Returns the last known geo location
	 * <b>Remember to use runtime permission check!</b>
	 * @param context
	 * @return
	 * @throws SecurityException
	 */
	public static Location getCurrentGeoLocation(Context context) throws SecurityException
	{
		Location currentLocation = null;
		LocationListener listener = null;

		// get current geolocation, where available
		if(AndroidUtils.isFeatureAvailable(context, PackageManager.FEATURE_LOCATION))
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager != null)
			{
				// this way the location provider will be prepared...
				Criteria tmpCriteria = new Criteria();
				tmpCriteria.setAccuracy(Criteria.ACCURACY_FINE);
				// Passing false also lets a disabled provider be chosen. A later
				// getLastKnownLocation on it may then return null.
				String bestGeoLocProvider = locationManager.getBestProvider(tmpCriteria, false);
				// getBestProvider returns null when no provider matches, and an empty name cannot
				// be used for requests.
				if((bestGeoLocProvider != null) && !bestGeoLocProvider.equals(""))
				{
					// ...register this context as location listener, if jet not done by zhe caller
					if((context instanceof LocationListener))
					{
						listener = (LocationListener) context;
						// Asks for updates at least 400 ms and 1 metre apart. The listener stays
						// registered after this method returns, so the caller must unregister it.
						locationManager.requestLocationUpdates(bestGeoLocProvider, 400, 1, listener);
					}

					// call this multiple times, because in some cases it takes some time to fetch the current geo location
					currentLocation = locationManager.getLastKnownLocation(bestGeoLocProvider);
					if(currentLocation == null)
					{
						// Only reached when the best provider has no last known fix; prefers a fix
						// from any provider that is under five minutes old and more accurate than
						// 2.0.
						currentLocation = getBestRecentLocation(context, locationManager);
					}
					if(currentLocation == null)
					{
						// Last fallback. This result can still be null, and callers must handle a
						// null return.
						currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					}
				}
			}
		}

		return currentLocation;
	}


	/**
	 * Subscribes for location updates. The calling context must implement the location listener!
	 * <b>Remember to use runtime permission check!</b>
	 * @param context
	 * @throws SecurityException
	 */
	public static void subscribeForLocationUpdates(Context context) throws SecurityException
	{
		// get current geolocation, where available
		if(AndroidUtils.isFeatureAvailable(context, PackageManager.FEATURE_LOCATION))
		{
			LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if(locationManager != null)
			{
				// this way the location provider will be prepared...
				Criteria tmpCriteria = new Criteria();
				tmpCriteria.setAccuracy(Criteria.ACCURACY_FINE);
				String bestGeoLocProvider = locationManager.getBestProvider(tmpCriteria, false);
				if((bestGeoLocProvider != null) && !bestGeoLocProvider.equals(""))
				{
					// ...register this context as location listener, if jet not done by zhe caller
					if((context instanceof LocationListener))
					{
						LocationListener listener = (LocationListener) context;
						// Updates are requested only when the context itself implements
						// LocationListener; otherwise nothing is subscribed.
						locationManager.requestLocationUpdates(bestGeoLocProvider, 400, 1, listener);
					}
				}
			}
		}
	}


	/**
	 * Open the default map app and display the given geo location.
	 *
	 * @param context
	 * @param latitude
	 * @param longitude
	 * @param label
	 */
	public static void displayMapLocation(Context context, double latitude, double longitude, String label)
	{
		// The 0,0 centre is a placeholder, because the map app positions itself from the q query.
		// Example: 48.1, 11.5 and "Home" give "geo:0,0?q=48.1,11.5 (Home)".
		String uriString = "geo:0,0?q=" + latitude + "," + longitude + " (" + label + ")";
		Uri uri = Uri.parse(uriString);
		Intent intent_map_loc = new Intent(android.content.Intent.ACTION_VIEW, uri);

		// check if the required app is available
		try
		{
			// A missing map app is ignored silently, so the call does nothing in that case.
			context.startActivity(intent_map_loc);

		}
		catch(ActivityNotFoundException ex)
		{
		}
	}


	/**
	 * Resolves the latitude coordinates of the given {@link Location} in a {@link Context} specific way.
	 * This method tries to resolve the coordinates through the locale specific {@link Geocoder}. If any error occurs while trying to
	 * resolve the location, the original coordinates will be returned.
	 *
	 * @param location the {@link Location} object to resolve
	 * @param context  the {@link Context} object needed for the locale specific {@link Geocoder}.
	 * @return the resolved latitude based on the given {@link Location} object.
	 */
	public static double getLatitude(Location location, Context context)
	{
		double result;
		try
		{
			Geocoder locationByLocale = new Geocoder(context);
			// This is a network or backend lookup, so it can block and must not run on the UI
			// thread. An empty list makes get(0) throw, which falls back to the input coordinate.
			List<Address> addressList = locationByLocale.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			Address bestAddress = addressList.get(0);
			result = bestAddress.getLatitude();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = location.getLatitude();
		}
		return result;
	}


	/**
	 * Resolves the longitude coordinates of the given {@link Location} in a {@link Context} specific way.
	 * This method tries to resolve the coordinates through the locale specific {@link Geocoder}. If any error occurs while trying to
	 * resolve the location, the original coordinates will be returned.
	 *
	 * @param location the {@link Location} object to resolve
	 * @param context  the {@link Context} object needed for the locale specific {@link Geocoder}.
	 * @return the resolved longitude based on the given {@link Location} object.
	 */
	public static double getLongitude(Location location, Context context)
	{
		double result;
		try
		{
			Geocoder locationByLocale = new Geocoder(context);
			// The same lookup and fallback as getLatitude; calling both makes two Geocoder
			// requests.
			List<Address> addressList = locationByLocale.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			Address bestAddress = addressList.get(0);
			result = bestAddress.getLongitude();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			result = location.getLongitude();
		}
		return result;
	}


	/**
	 * Opens a streetview image of the current position.
	 *
	 * @param context
	 */
	public static void showCurrentGeoLocation(Context context)
	{
		// get current position
		Location location = getCurrentGeoLocation(context);

		// show position
		if(location != null)
		{
			Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + location.getLatitude() + "," + location.getLongitude());
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			mapIntent.setPackage("com.google.android.apps.maps");
			// No ActivityNotFoundException is caught here, unlike displayMapLocation, so a missing
			// maps package will throw.
			context.startActivity(mapIntent);
		}
	}


	/**
	 * This method picks the most accurate last known location of all providers that is not older than five minutes
	 * and has an accuracy below 2.0. Returns <code>null</code> if there is no such location.
	 *
	 * @param locationManager
	 * @param context
	 * @return
	 * @throws SecurityException
	 */
	public static Location getBestRecentLocation(Context context, LocationManager locationManager) throws SecurityException
	{
		Location bestLocation = null;
		// Only fixes with an accuracy value strictly below 2.0 are accepted as best.
		float bestAccuracy = 2.0f;
		long fiveMinutesAgo = System.currentTimeMillis() - 1000 * 60 * 5; // 5 Min old location is still ok
		long bestTime = fiveMinutesAgo;

		List<String> providers = locationManager.getAllProviders();
		for(String provider : providers)
		{
			Location location = locationManager.getLastKnownLocation(provider);
			if(location != null)
			{
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// A fix taken exactly five minutes ago matches neither branch.
				if((time > fiveMinutesAgo) && (accuracy < bestAccuracy))
				{
					bestLocation = location;
					bestAccuracy = accuracy;
					bestTime = time;
				}
				else if((time < fiveMinutesAgo) && (bestAccuracy == Float.MAX_VALUE) && (time > bestTime))
				{
					bestLocation = location;
					bestTime = time;
				}
			}
		}

		return bestLocation;
	}

}
