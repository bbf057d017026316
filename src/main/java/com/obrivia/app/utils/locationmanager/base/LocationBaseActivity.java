/*
 * Base activity that builds a LocationManager in onCreate from the subclass's configuration and
 * passes it every resume, pause, activity-result, permission-result and destroy callback. It
 * registers itself as the manager's listener. Its listener overrides are left empty, so a subclass
 * overrides only the ones it needs. getLocation starts a request. saveLocationAddress turns a fix
 * into a stored address and country code, and when the country code changes it also asks
 * AppUpdateRequestPresenter for an update.
 */
package com.obrivia.app.utils.locationmanager.base;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.locationmanager.configuration.LocationConfiguration;
import com.obrivia.app.utils.locationmanager.listener.LocationListener;
import com.obrivia.app.utils.locationmanager.manager.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shared base for screens that need the device location. It owns a LocationManager that must
 * receive every lifecycle, activity-result and permission callback.
 */
public abstract class LocationBaseActivity extends AppCompatActivity
    implements AppUpdateRequestPresenter.UpdateInterface, LocationListener {

  /**
   * Assigned once in onCreate and never replaced.
   */
  private LocationManager locationManager;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Built in onCreate, so subclasses must call super.onCreate before any other lifecycle method
    // forwards to it. getLocationConfiguration is called from here, before the subclass's own
    // onCreate body runs.
    locationManager = new LocationManager.Builder(getApplicationContext())
        .configuration(getLocationConfiguration())
        .activity(this)
        .notify(this)
        .build();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The manager resumes after the activity does and pauses before it does (see onPause), so it
    // is active only while the activity is resumed.
    locationManager.onResume();
  }

  @Override
  protected void onPause() {
    locationManager.onPause();
    super.onPause();
  }

  protected void getLocation() {
    if (locationManager == null) {
      // Thrown when this is called before onCreate has built the manager.
      throw new IllegalStateException("locationManager is null. Make sure you call super.initialize before attempting to getLocation");
    }
    // Results arrive later, through this activity's listener methods, because onCreate registered
    // it with notify(this).
    locationManager.get();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded, whatever its requestCode, so the manager also sees results for
    // requests that aren't its own.
    locationManager.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    locationManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onDestroy() {
    // The manager is torn down before the activity's own onDestroy.
    locationManager.onDestroy();
    super.onDestroy();
  }

  /**
   * Empty listener callbacks; a subclass overrides only the ones it uses.
   */
  @Override
  public void onProcessTypeChanged(int processType) {

  }

  @Override
  public void onLocationPermissionGranted(boolean granted) {

  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  @Override
  public void onProviderEnabled(String provider) {

  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  public void saveLocationAddress(Location location) {
    if (location != null) {
      Geocoder geocoder = new Geocoder(this, Locale.getDefault());

      try {
        // getFromLocation is synchronous and can do network I/O, so this method blocks its caller
        // until the lookup ends. At most one result is asked for.
        List<Address> listAddresses =
            geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

        // Joins the first result's address lines with ", ", using at most three and stopping at
        // the first null line. For example, lines "A", "B", null give "A, B". No result, or a null
        // first line, gives "".
        String address =
            listAddresses != null && listAddresses.size() > 0 && listAddresses.get(0) != null
                ? listAddresses.get(0).getAddressLine(0) != null
                ? (listAddresses.get(0).getAddressLine(1) != null
                ? (listAddresses.get(0).getAddressLine(2) != null ? listAddresses.get(
                0).getAddressLine(0) + ", " + listAddresses.get(0).getAddressLine(1) + ", " + listAddresses.get(0)
                    .getAddressLine(2) : listAddresses.get(0).getAddressLine(0) + ", " + listAddresses.get(0)
                    .getAddressLine(1)) : listAddresses.get(0).getAddressLine(0)) : ""
                : "";
        // These are written only after the geocoder call returns. An IOException skips all of
        // them.
        PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
        PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
        // Receives "" when no usable address line was found.
        PreferenceUtils.setLastSelected(String.valueOf(address));

        // The same null and empty checks as the address chain above, now guarding the country
        // lookup.
        if (listAddresses != null && listAddresses.size() > 0 && listAddresses.get(0) != null) {
          String country = listAddresses.get(0).getCountryName();
          // A null or empty country name leaves every country preference unchanged.
          if (country != null && !country.equals("")) {
            // The raw country code is stored as given. The code stored below is instead reduced to
            // IN, AE or GLO, based on the country name.
            PreferenceUtils.setCountryActualCode(listAddresses.get(0).getCountryCode());
            // The name is matched case-insensitively, so "united arab emirates" gives AE and
            // "France" gives GLO.
            country = country.equalsIgnoreCase("India") ? "IN"
                : country.equalsIgnoreCase("United Arab Emirates") ? "AE" : "GLO";
            // A server update is requested when the mapped code differs from the stored one (read
            // with default "IN"), or when isServerCountryUpdated(false) returns true. The new code
            // is stored only after the request has started.
            if (!PreferenceUtils.getCountryCode("IN").equals(country)
                || PreferenceUtils.isServerCountryUpdated(false)) {
              // The server-update flag is set before the request starts.
              PreferenceUtils.toUpdateServerCountry(true);

              AppUpdateRequestPresenter appUpdateRequestPresenter =
                  new AppUpdateRequestPresenter();
              // This activity goes in as the presenter's UpdateInterface.
              appUpdateRequestPresenter.getUpdate(LocationBaseActivity.this,
                  PreferenceUtils.getCurrentUserToken(""),
                  Utility.getVersionCode(),
                  1, PreferenceUtils.getPlaceholderVersion(1),
                  PreferenceUtils.getFloVerticalVersion(0), false);
            }
            // Written even when unchanged. For example, stored "IN" with a geocoded "India" sends
            // no request when isServerCountryUpdated(false) is false, but still stores "IN".
            PreferenceUtils.setCountryCode(country);
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
        // The failure is only logged, and the caller gets no sign that the lookup failed.
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Called once, from onCreate, to configure the manager.
   */
  public abstract LocationConfiguration getLocationConfiguration();
}
