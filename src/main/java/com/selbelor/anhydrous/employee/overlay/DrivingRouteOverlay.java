/*
 * Turns a DrivePath from the AMap route search into map objects. The points of all steps are
 * joined in order into one polyline, and markers are added for step starts, through points and the
 * two ends. addToMap first clears whatever an earlier call drew, so it can be called again to
 * redraw after the node visibility or line colour changes. zoomToSpan does not depend on what is
 * drawn and fits the camera to the ends, the path and the through points.
 */
package com.selbelor.anhydrous.employee.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one driving path on an AMap: the steps as a single line, optional step-node markers, optional start
 * and end markers. Everything it adds is remembered so removeFromMap takes it off again.
 */
public class DrivingRouteOverlay {
    private static final float LINE_WIDTH = 18f;
    private static final int LINE_COLOR = Color.parseColor("#537EDC");
    /** The route search gives no traffic status, so the colourful line shows the whole route as clear. */
    private static final int LINE_COLOR_CLEAR = Color.parseColor("#00B050");
    /**
     * Pixels kept between the fitted bounds and the map's edge in zoomToSpan.
     */
    private static final int SPAN_PADDING = 100;

    private final AMap aMap;
    private final DrivePath drivePath;
    private final LatLng startPoint;
    private final LatLng endPoint;
    /**
     * May be null, which means no through-point markers and nothing extra in the span.
     */
    private final List<LatLonPoint> throughPoints;
    /**
     * Read only in addToMap, so a change after drawing shows only on the next addToMap.
     */
    private boolean nodeIconVisible = true;
    private boolean colorfulLine;
    private Polyline polyline;
    /**
     * Every marker addToMap creates, so that removeFromMap can take them all off again.
     */
    private final List<Marker> markers = new ArrayList<>();

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        this.aMap = aMap;
        this.drivePath = path;
        this.startPoint = toLatLng(start);
        this.endPoint = toLatLng(end);
        this.throughPoints = throughPoints;
    }

    private static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    public void setNodeIconVisibility(boolean visible) {
        nodeIconVisible = visible;
    }

    public void setIsColorfulline(boolean colorful) {
        colorfulLine = colorful;
    }

    /**
     * Concatenates each step's polyline in step order; a path whose steps have no points yields an
     * empty list.
     */
    private List<LatLng> pathPoints() {
        List<LatLng> points = new ArrayList<>();
        for (DriveStep step : drivePath.getSteps()) {
            for (LatLonPoint p : step.getPolyline()) points.add(toLatLng(p));
        }
        return points;
    }

    public void addToMap(boolean withStartEndMarkers) {
        // Without this, a second addToMap would leave the first line and markers on the map and
        // lose track of them.
        removeFromMap();
        polyline = aMap.addPolyline(new PolylineOptions().addAll(pathPoints()).width(LINE_WIDTH)
                .color(colorfulLine ? LINE_COLOR_CLEAR : LINE_COLOR));
        if (nodeIconVisible) {
            for (DriveStep step : drivePath.getSteps()) {
                // One marker at the first point of each step marks where that step begins; a step
                // with no points is skipped rather than failing on get(0).
                if (!step.getPolyline().isEmpty())
                    markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(step.getPolyline().get(0)))));
            }
        }
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints)
                markers.add(aMap.addMarker(new MarkerOptions().position(toLatLng(p)).title("途经点")));
        }
        if (withStartEndMarkers) {
            markers.add(aMap.addMarker(new MarkerOptions().position(startPoint).title("起点")));
            markers.add(aMap.addMarker(new MarkerOptions().position(endPoint).title("终点")));
        }
    }

    public void removeFromMap() {
        if (polyline != null) polyline.remove();
        // Reset so that a repeated removeFromMap has nothing left to remove.
        polyline = null;
        for (Marker m : markers) m.remove();
        markers.clear();
    }

    public void zoomToSpan() {
        // Start and end are always included, so the bounds are never empty even when the path has
        // no points.
        LatLngBounds.Builder b = new LatLngBounds.Builder().include(startPoint).include(endPoint);
        for (LatLng p : pathPoints()) b.include(p);
        if (throughPoints != null) {
            for (LatLonPoint p : throughPoints) b.include(toLatLng(p));
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), SPAN_PADDING));
    }
}
