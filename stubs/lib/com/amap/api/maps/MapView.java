// Stand-in for AMap 3D map SDK's com.amap.api.maps.MapView: a plain view that owns the AMap recording what is drawn.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String KEY_CAMERA = "com.amap.api.maps.MapView.camera";
    private AMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        if (mMap == null) mMap = new AMap(this);
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] cam = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(KEY_CAMERA);
        if (cam != null) getMap().moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition(new LatLng(cam[0], cam[1]), (float) cam[2], (float) cam[3], (float) cam[4])));
    }

    public void onResume() {
        getMap().resumeLocation();
    }

    public void onPause() {
        getMap().pauseLocation();
    }

    public void onDestroy() {
        // Here destroying the view only stops location updates, because nothing is rendered; the
        // real MapView also frees its map engine and resources.
        getMap().pauseLocation();
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = getMap().getCameraPosition();
        if (p != null) outState.putDoubleArray(KEY_CAMERA,
                new double[]{p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing});
    }
}
