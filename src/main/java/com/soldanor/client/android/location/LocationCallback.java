package com.soldanor.client.android.location;

import android.location.Location;

/**
 * Receives the outcome of a {@link OneShotLocation} request.
 */
public interface LocationCallback {
  /** A location arrived, or the last known one once the request timed out. */
  void onLocation(Location location);

  /** No location: the request timed out without a last known one, or the provider went away. */
  void onFailure();
}
