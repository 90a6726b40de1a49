// Stand-in for the maps add-on's MapController: moves the map it belongs to.
package com.google.android.maps;

public class MapController {
    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    /** Centres the map on point at once. */
    public void animateTo(GeoPoint point) {
        map.setCenter(point);
    }
}
