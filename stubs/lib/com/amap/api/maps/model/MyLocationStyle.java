// Stand-in for AMap 3D map SDK's com.amap.api.maps.model.MyLocationStyle: the my-location mode and update interval.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval = 2000;

    /** The stand-in draws no location dot, so the mode does not matter. */
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
