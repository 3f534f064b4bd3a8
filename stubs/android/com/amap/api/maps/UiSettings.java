package com.amap.api.maps;

/**
 * Stand-in for the AMap map SDK's UiSettings (see MapView). The stand-in map draws no zoom
 * controls and no location button, so these only record the setting.
 */
public class UiSettings {
    private boolean zoomControlsEnabled = true;
    private boolean myLocationButtonEnabled;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
