// Stand-in for AMap 3D map SDK's com.amap.api.maps.UiSettings: the stand-in map draws no controls, so the switches do nothing.
package com.amap.api.maps;

public final class UiSettings {
    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }
}
