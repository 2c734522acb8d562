package com.ralvavan.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Static helpers around LocationManager; every failure path reports through
 * onGetCurrentLocationFailed, and a null listener is always tolerated.
 */
public class LocationUtils
{

  /**
   * Interface definition for a callback to be invoked when get the current location.
   *
   */
  public static interface GetCurrentLocationListener
  {

    /**
     * Invoked when the current location was successfully found.
     *
     * @param location The location found.
     */
    void onGetCurrentLocation(Location location);

    /**
     * Invoked when the current location is not found.
     */
    void onGetCurrentLocationFailed();
  }

  /**
   * Get intent to go to android location settings.
   *
   * @return Intent to go to android location settings.
   */
  public static Intent getAndroidLocationSettingsIntent()
  {
    return new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
  }

  /**
   * Indicates if the GPS location is accessible.
   *
   * @param context The context to use.
   * @return True if the GPS location is accessible.
   */
  public static boolean isGpsLocationAccessible(Context context)
  {
    // Without the fine permission GPS counts as inaccessible, so the provider is never queried and
    // no SecurityException can come from it.
    if (!(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED))
    {
      return false;
    }

    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * Indicates if the network location is accessible.
   *
   * @param context The context to use.
   * @return True if the network location is accessible.
   */
  public static boolean isNetworkLocationAccessible(Context context)
  {
    // Coarse permission is enough for the network provider; a grant of fine alone is not checked
    // here.
    if (!(context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED))
    {
      return false;
    }

    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
  }

  /**
   * Get the current location.
   *
   * Use this if you want to let Android choose the best location provider.
   *
   * @param context The context to use.
   * @param criteria A Criteria object.
   * @param listener The listener to invoke when the current location is found.
   */
  public static void getCurrentLocation(Context context, Criteria criteria, GetCurrentLocationListener listener)
  {
    // Fails fast only when neither provider is usable; if one is, the best enabled provider is
    // asked for below.
    if (!isGpsLocationAccessible(context) && !isNetworkLocationAccessible(context))
    {
      if (listener != null)
      {
        listener.onGetCurrentLocationFailed();
      }
      return;
    }
    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // The true flag restricts the choice to enabled providers; a null or empty result means none
    // matches the criteria.
    String locationProvider = locationManager.getBestProvider(criteria, true);
    if (!TextUtils.isEmpty(locationProvider))
    {
      requestCurrentLocation(context, locationProvider, listener);
    }
    else
    {
      if (listener != null)
      {
        listener.onGetCurrentLocationFailed();
      }
    }
  }

  /**
   * Get the current location using network provider.
   *
   * @param context The context to use.
   * @param listener The listener to invoke when the current location is found.
   */
  public static void getCurrentLocationWithNetwork(Context context, GetCurrentLocationListener listener)
  {
    if (isNetworkLocationAccessible(context))
    {
      requestCurrentLocation(context, LocationManager.NETWORK_PROVIDER, listener);
    }
    else
    {
      if (listener != null)
      {
        listener.onGetCurrentLocationFailed();
      }
    }
  }

  /**
   * Get the current location using GPS provider.
   *
   * @param context The context to use.
   * @param listener The listener to invoke when the current location is found.
   */
  public static void getCurrentLocationWithGps(Context context, GetCurrentLocationListener listener)
  {
    if (isGpsLocationAccessible(context))
    {
      requestCurrentLocation(context, LocationManager.GPS_PROVIDER, listener);
    }
    else
    {
      if (listener != null)
      {
        listener.onGetCurrentLocationFailed();
      }
    }
  }

  /**
   * Registers a listener that reports at most once: each path that calls back also removes it, so
   * later updates are ignored.
   */
  private static void requestCurrentLocation(Context context, String locationProvider, final GetCurrentLocationListener listener)
  {
    final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // One-shot request: the listener unregisters itself after the first result or failure.
    locationManager.requestLocationUpdates(locationProvider, 20, 500, new LocationListener()
    {

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras)
      {
        // AVAILABLE status is ignored; only the two unavailable states end the request as a
        // failure.
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE)
        {
          if (listener != null)
          {
            listener.onGetCurrentLocationFailed();
          }
          locationManager.removeUpdates(this);
        }
      }

      @Override
      public void onProviderEnabled(String provider)
      {
        // Nothing to do.
      }

      // Disabling the provider mid-request counts as a failure, and the request is cancelled.
      @Override
      public void onProviderDisabled(String provider)
      {
        if (listener != null)
        {
          listener.onGetCurrentLocationFailed();
        }
        locationManager.removeUpdates(this);
      }

      @Override
      public void onLocationChanged(Location location)
      {
        // The first fix is delivered as-is, with no accuracy filtering, then updates stop.
        if (listener != null)
        {
          listener.onGetCurrentLocation(location);
        }
        locationManager.removeUpdates(this);
      }

    });

  }

}
