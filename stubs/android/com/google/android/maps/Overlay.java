// Stand-in for the maps add-on's Overlay: what a MapView draws over the map and hands taps to.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /** Returns true when the tap at p was handled, which ends the MapView's search. */
    public boolean onTap(GeoPoint p, MapView mapView) {
        return false;
    }
}
