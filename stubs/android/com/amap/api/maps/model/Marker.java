package com.amap.api.maps.model;

import com.amap.api.maps.MapView;

/**
 * Stand-in for the AMap map SDK's Marker (see com.amap.api.maps.MapView): a point on the map with
 * a title, snippet, icon and an object of the caller's, made by AMap.addMarker.
 */
public class Marker {
    private final MapView view;
    private final MarkerOptions options;
    private Object object;

    public Marker(MapView view, MarkerOptions options) {
        this.view = view;
        this.options = options;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void showInfoWindow() {
        view.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        view.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return view.isInfoWindowShown(this);
    }

    public void remove() {
        view.removeMarker(this);
    }
}
