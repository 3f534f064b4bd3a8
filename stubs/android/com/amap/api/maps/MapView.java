package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;

/**
 * Stand-in for the AMap map SDK's MapView (com.amap.api:3dmap is served, but its engine is a
 * native OpenGL library for Android devices: under Robolectric the camera never moves, markers
 * are never hit and info windows never show). This view draws no map tiles: on a plain
 * background it draws the markers and the user's location at their places for the camera
 * (Web Mercator, north up), pans with a drag, reports a tap on a marker to
 * OnMarkerClickListener (by default showing its info window) and shows a marker's info window
 * from the InfoWindowAdapter above the marker; a tap elsewhere hides it.
 */
public class MapView extends FrameLayout {
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;
    boolean running = true;
    private View infoWindow;
    private Marker infoMarker;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.parseColor("#F2EFE9"));
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * The saved state is ignored and the map was already built in the constructor, so this call
     * changes nothing here, whereas the SDK's MapView needs it to create its map and restore its
     * state.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        running = true;
        map.updateLocation();
    }

    public void onPause() {
        running = false;
        map.updateLocation();
    }

    public void onDestroy() {
        running = false;
        map.updateLocation();
    }

    /** Used by Marker. */
    public void showInfoWindow(Marker marker) {
        hideInfoWindow(infoMarker);
        AMap.InfoWindowAdapter adapter = map.infoWindowAdapter;
        View window = adapter == null ? null : adapter.getInfoWindow(marker);
        if (window == null) {
            View contents = adapter == null ? null : adapter.getInfoContents(marker);
            if (contents == null) {
                if (marker.getTitle() == null && marker.getSnippet() == null) {
                    return;
                }
                TextView text = new TextView(getContext());
                text.setTextColor(Color.BLACK);
                text.setText(marker.getSnippet() == null ? marker.getTitle()
                        : marker.getTitle() == null ? marker.getSnippet() : marker.getTitle() + "\n" + marker.getSnippet());
                contents = text;
            }
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.WHITE);
            int padding = (int) (8 * density);
            frame.setPadding(padding, padding, padding, padding);
            frame.addView(contents);
            window = frame;
        }
        infoWindow = window;
        infoMarker = marker;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Used by Marker. */
    public void hideInfoWindow(Marker marker) {
        if (marker != null && marker == infoMarker) {
            removeView(infoWindow);
            infoWindow = null;
            infoMarker = null;
        }
    }

    /** Used by Marker. */
    public boolean isInfoWindowShown(Marker marker) {
        return marker == infoMarker;
    }

    /** Used by Marker. */
    public void removeMarker(Marker marker) {
        hideInfoWindow(marker);
        map.markers.remove(marker);
        invalidate();
    }

    void cameraChanged() {
        invalidate();
        if (infoWindow != null) {
            requestLayout();
        }
    }

    private double scale() {
        return 256 * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private PointF toScreen(LatLng point) {
        LatLng centre = map.getCameraPosition().target;
        double scale = scale();
        return new PointF((float) ((worldX(point.longitude) - worldX(centre.longitude)) * scale + getWidth() / 2.0),
                (float) ((worldY(point.latitude) - worldY(centre.latitude)) * scale + getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        LatLng centre = map.getCameraPosition().target;
        double scale = scale();
        double wx = worldX(centre.longitude) + (x - getWidth() / 2.0) / scale;
        double wy = worldY(centre.latitude) + (y - getHeight() / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180);
    }

    /** The marker's icon, or null for the default pin. */
    private Bitmap icon(Marker marker) {
        return marker.getIcon() == null ? null : marker.getIcon().getBitmap(getContext());
    }

    private float markerHeight(Marker marker) {
        Bitmap icon = icon(marker);
        return icon == null ? 20 * density : icon.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map.myLocation != null) {
            MyLocationStyle style = map.myLocationStyle;
            PointF p = toScreen(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
            double metersPerPixel = EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(map.myLocation.getLatitude())) / scale();
            float radius = (float) (map.myLocation.getAccuracy() / metersPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(style.getRadiusFillColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(style.getStrokeWidth());
            paint.setColor(style.getStrokeColor());
            canvas.drawCircle(p.x, p.y, radius, paint);
            Bitmap icon = style.getMyLocationIcon() == null ? null : style.getMyLocationIcon().getBitmap(getContext());
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
                paint.setColor(Color.parseColor("#0391FF"));
                canvas.drawCircle(p.x, p.y, 6 * density, paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = icon(marker);
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
            } else {
                paint.setColor(Color.parseColor("#E53935"));
                canvas.drawCircle(p.x, p.y - 12 * density, 8 * density, paint);
                canvas.drawRect(p.x - density, p.y - 6 * density, p.x + density, p.y, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Like the SDK's map surface, the map takes all the room it is offered.
        super.onMeasure(MeasureSpec.makeMeasureSpec(getDefaultSize(0, widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getDefaultSize(0, heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            PointF p = toScreen(infoMarker.getPosition());
            int width = infoWindow.getMeasuredWidth();
            int height = infoWindow.getMeasuredHeight();
            int x = (int) (p.x - width / 2f);
            int y = (int) (p.y - markerHeight(infoMarker) - height);
            infoWindow.layout(x, y, x + width, y + height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only a single pointer is handled: a drag pans and a tap picks a marker. The SDK's map
        // also zooms, rotates and tilts with gestures such as a pinch; here a second finger is
        // ignored, and the pan follows the first pointer.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    CameraPosition camera = map.getCameraPosition();
                    LatLng centre = fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(centre, camera.zoom, camera.tilt, camera.bearing)));
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(x, y);
                }
                break;
        }
        return true;
    }

    private void tap(float x, float y) {
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            PointF p = toScreen(marker.getPosition());
            Bitmap icon = icon(marker);
            float halfWidth = Math.max(icon == null ? 0 : icon.getWidth() / 2f, 12 * density);
            if (Math.abs(x - p.x) <= halfWidth && y <= p.y + 4 * density && y >= p.y - Math.max(markerHeight(marker), 24 * density)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
        hideInfoWindow(infoMarker);
    }
}
