package com.soldanor.client.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens for a single location update from a given provider and stops listening afterwards,
 * falling back to the last known location when the timeout elapses.
 */
public final class OneShotLocation implements LocationListener {
  private final LocationCallback callback;

  private boolean requesting;
  private LocationManager locationManager;
  private Timer timeoutTimer;

  public OneShotLocation(LocationCallback callback) {
    this.callback = callback;
  }

  /**
   * Starts listening for updates on the given provider. If no update arrives within the timeout,
   * the last known location is reported, or a failure if there is none.
   */
  public final synchronized void request(LocationManager locationManager, final String locationProvider, long timeout) {
    // A second request while one is active is ignored, including its provider and timeout.
    if(!requesting) {
      this.locationManager = locationManager;
      requesting = true;

      // Updates are delivered on the main looper, so onLocationChanged runs on the main thread
      // while the timeout runs on the Timer thread; synchronized methods guard shared state.
      locationManager.requestLocationUpdates(locationProvider, 30000, 0, this, Looper.getMainLooper());

      TimerTask timerTask = new TimerTask() {
        @Override
        public final void run() {
          // Stop and cleanup the one shot location manger; stop() also cancels this timer, which
          // ends its thread once this task returns.
          stop();

          // See if the last known location is available
          Location last = OneShotLocation.this.locationManager.getLastKnownLocation(locationProvider);
          if(last != null) {
            if (callback != null) {
              callback.onLocation(last);
            }
          } else {
            if (callback != null) {
              callback.onFailure();
            }
          }
        }
      };

      // Each request creates a new Timer thread; stop() cancels it, whatever ends the request.
      timeoutTimer = new Timer();
      timeoutTimer.schedule(timerTask, timeout);
    }
  }

  public final synchronized void stop() {
    if(requesting) {
      requesting = false;
      locationManager.removeUpdates(this);
      if(timeoutTimer != null) {
        timeoutTimer.cancel();
        timeoutTimer = null;
      }
    }
  }

  @Override
  public final synchronized void onLocationChanged(final Location location) {
    // Stop any pending timeout timer
    if(timeoutTimer != null) {
      timeoutTimer.cancel();
      timeoutTimer = null;
    }

    if (location != null && callback != null) {
      callback.onLocation(location);
    }
    // Stop runs after the callback, so a callback that calls request again sees requesting still
    // true and is ignored.
    stop();
  } // onLocationChanged

  @Override
  public final void onProviderDisabled(String provider) {
    // Failure is reported even if no request was active.
    stop();
    if (callback != null) {
      callback.onFailure();
    }
  }

  @Override
  public final void onProviderEnabled(String provider) {
    // intentionally do nothing
  }

  @Override
  public final void onStatusChanged(String provider, int status, Bundle extras) {
    switch(status) {
      // Any loss of availability ends the request with a failure rather than waiting for recovery.
      case LocationProvider.OUT_OF_SERVICE:
      case LocationProvider.TEMPORARILY_UNAVAILABLE:
        stop();
        if (callback != null) {
          callback.onFailure();
        }
        break;
    }
  }
}
