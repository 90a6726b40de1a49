// Stand-in for the maps add-on's MapView (the device's map renderer is not rebuilt here): a plain
// view that keeps the point it is centred on, draws its overlays over an empty background and hands
// a tap on to them, topmost first. The centre sits mid-view and a pixel spans ten microdegrees.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private static final int MICRODEGREES_PER_PIXEL = 10;

    private final List<Overlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private GeoPoint center = new GeoPoint(0, 0);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBuiltInZoomControls(boolean on) {
    }

    public void setSatellite(boolean on) {
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public GeoPoint getMapCenter() {
        return center;
    }

    void setCenter(GeoPoint point) {
        center = point;
        invalidate();
    }

    Point toPixels(GeoPoint p) {
        return new Point(getWidth() / 2 + (p.getLongitudeE6() - center.getLongitudeE6()) / MICRODEGREES_PER_PIXEL,
                getHeight() / 2 - (p.getLatitudeE6() - center.getLatitudeE6()) / MICRODEGREES_PER_PIXEL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : overlays) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint p = new GeoPoint(
                    center.getLatitudeE6() - ((int) event.getY() - getHeight() / 2) * MICRODEGREES_PER_PIXEL,
                    center.getLongitudeE6() + ((int) event.getX() - getWidth() / 2) * MICRODEGREES_PER_PIXEL);
            for (int i = overlays.size() - 1; i >= 0; i--) {
                if (overlays.get(i).onTap(p, this)) {
                    return true;
                }
            }
        }
        return true;
    }
}
