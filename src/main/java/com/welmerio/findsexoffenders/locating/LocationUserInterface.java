/*
 * Callbacks a location user receives: a cached fix with its time, each live fix, or an integer
 * error code.
 */
package com.welmerio.findsexoffenders.locating;

import android.location.Location;

public interface LocationUserInterface {
    void OnOldLocation(long fixTime, Location location);
    void OnLocationChanged(Location location);
    void OnLocationError(int error);
}
