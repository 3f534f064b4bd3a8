package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK's CameraPosition (see com.amap.api.maps.MapView): the centre, zoom
 * level, tilt and bearing of the map. The stand-in map is drawn flat and north up.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public String toString() {
        return "target=" + target + ",zoom=" + zoom + ",tilt=" + tilt + ",bearing=" + bearing;
    }
}
