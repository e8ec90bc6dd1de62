// Stand-in for AMap 3D map SDK's com.amap.api.maps.model.Marker: a marker recorded on an AMap.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final List<Marker> owner;

    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.owner = owner;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void remove() {
        owner.remove(this);
    }
}
