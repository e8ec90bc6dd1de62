// Stand-in for AMap 3D map SDK's com.amap.api.maps.AMap: records markers, polylines and the camera instead of
// rendering them, and feeds the device position from Android's LocationManager to OnMyLocationChangeListener.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 19f;

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    private OnMyLocationChangeListener mMyLocationListener;
    private boolean mMyLocationEnabled, mLocating;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.position != null) {
            mCameraPosition = update.position;
        } else if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            int w = mMapView.getWidth() > 0 ? mMapView.getWidth() : 512;
            int h = mMapView.getHeight() > 0 ? mMapView.getHeight() : 512;
            double pxW = Math.max(1, w - 2 * update.padding), pxH = Math.max(1, h - 2 * update.padding);
            // Web Mercator: at zoom z the world is 256 * 2^z pixels across.
            double lngFrac = (ne.longitude - sw.longitude) / 360.0;
            double latFrac = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / (2 * Math.PI);
            double zoom = MAX_ZOOM;
            if (lngFrac > 0) zoom = Math.min(zoom, log2(pxW / (256 * lngFrac)));
            if (latFrac > 0) zoom = Math.min(zoom, log2(pxH / (256 * latFrac)));
            zoom = Math.max(MIN_ZOOM, zoom);
            LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            mCameraPosition = new CameraPosition(center, (float) zoom, 0, 0);
        }
    }

    private static double mercatorY(double lat) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options, mMarkers);
        mMarkers.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options, mPolylines);
        mPolylines.add(p);
        return p;
    }

    /**
     * Returns every marker added and not yet removed, wherever it lies; AMap's getMapScreenMarkers
     * lists only the markers inside the current screen area.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
        if (mLocating) {
            stopLocation();
            startLocation();
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        if (enabled && !mLocating) startLocation();
        else if (!enabled) stopLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationListener = listener;
    }

    void resumeLocation() {
        if (mMyLocationEnabled && !mLocating) startLocation();
    }

    void pauseLocation() {
        stopLocation();
    }

    private LocationManager locationManager() {
        return (LocationManager) mMapView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private void startLocation() {
        LocationManager lm = locationManager();
        if (lm == null) return;
        mLocating = true;
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
        if (last != null) {
            final Location first = last;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(first);
                }
            });
        }
        for (String provider : PROVIDERS) {
            try {
                lm.requestLocationUpdates(provider, mMyLocationStyle.getInterval(), 0f, mLocationListener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException ignored) {
            }
        }
    }

    private void stopLocation() {
        mLocating = false;
        LocationManager lm = locationManager();
        if (lm != null) lm.removeUpdates(mLocationListener);
    }

    private void deliver(Location location) {
        if (!mLocating) return;
        if (mMyLocationListener != null) mMyLocationListener.onMyLocationChange(location);
    }
}
