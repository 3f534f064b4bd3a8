package com.amap.api.maps;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.location.Location;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map SDK's AMap controller (see MapView): the camera, the markers, the
 * listeners and the user's location. With my-location on, it locates through the stand-in
 * AMapLocationClient at the style's interval while the map view is running, and tells
 * OnMyLocationChangeListener of each fix.
 */
public class AMap {
    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(39.908692, 116.397477), 10, 0, 0);
    InfoWindowAdapter infoWindowAdapter;
    OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;
    MyLocationStyle myLocationStyle = new MyLocationStyle();
    private boolean myLocationEnabled;
    AMapLocation myLocation;
    private AMapLocationClient locationClient;
    private ValueAnimator animator;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
        updateLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (!enabled) {
            myLocation = null;
            view.cameraChanged();
        }
        updateLocation();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        if (animator != null) {
            animator.cancel();
        }
        setCamera(update.apply(camera));
    }

    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        if (animator != null) {
            animator.cancel();
        }
        final CameraPosition from = camera;
        final CameraPosition to = update.apply(camera);
        animator = ValueAnimator.ofFloat(0, 1).setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = animation.getAnimatedFraction();
                setCamera(new CameraPosition(new LatLng(
                        from.target.latitude + (to.target.latitude - from.target.latitude) * f,
                        from.target.longitude + (to.target.longitude - from.target.longitude) * f),
                        from.zoom + (to.zoom - from.zoom) * f, from.tilt + (to.tilt - from.tilt) * f,
                        from.bearing + (to.bearing - from.bearing) * f));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    setCamera(to);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }
        });
        animator.start();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(view, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    private void setCamera(CameraPosition position) {
        camera = position;
        view.cameraChanged();
    }

    /** Runs the location client while my-location is on and the view is running, else stops it. */
    void updateLocation() {
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
        if (!myLocationEnabled || !view.running) {
            return;
        }
        final int type = myLocationStyle.getMyLocationType();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(myLocationStyle.getInterval());
        option.setOnceLocation(type <= MyLocationStyle.LOCATION_TYPE_LOCATE);
        locationClient = new AMapLocationClient(view.getContext());
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                myLocation = location;
                if (type >= MyLocationStyle.LOCATION_TYPE_LOCATE && type <= MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE) {
                    // Each fix moves the camera straight to the position, keeping zoom, tilt and
                    // bearing. No heading is ever taken from the fix, so styles that would turn
                    // the map or marker in the real SDK only follow position here.
                    setCamera(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()),
                            camera.zoom, camera.tilt, camera.bearing));
                } else {
                    view.cameraChanged();
                }
                if (myLocationChangeListener != null) {
                    myLocationChangeListener.onMyLocationChange(location);
                }
            }
        });
        locationClient.startLocation();
    }
}
