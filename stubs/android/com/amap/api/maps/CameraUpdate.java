package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stand-in for the AMap map SDK's CameraUpdate (see MapView): a new camera position, or a new
 * centre and zoom that keep the current tilt and bearing.
 */
public class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition current) {
        return position != null ? position : new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
