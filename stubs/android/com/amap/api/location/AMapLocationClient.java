package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the AMap location SDK's AMapLocationClient (com.amap.api:location is served, but
 * under Robolectric it only reaches the network and never reports a fix). It reports a fixed
 * position on the main thread: at once, then every interval of the options unless they ask for
 * one fix. The position and city come from the system properties charge.lat, charge.lng and
 * charge.city (default 30.657, 104.066, 成都市), with error code 0.
 */
public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            listener.onLocationChanged(fix());
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, option.getInterval());
            }
        }
    };

    /**
     * The context is ignored here. The real client needs it to reach its location service.
     */
    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation fix() {
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(Double.parseDouble(System.getProperty("charge.lat", "30.657")));
        location.setLongitude(Double.parseDouble(System.getProperty("charge.lng", "104.066")));
        // Accuracy is always 30 metres and the time is always now, while the real client reports
        // measured values.
        location.setAccuracy(30);
        location.setTime(System.currentTimeMillis());
        location.setCity(System.getProperty("charge.city", "成都市"));
        location.setErrorCode(0);
        Bundle extras = new Bundle();
        extras.putInt("errorCode", 0);
        extras.putString("errorInfo", location.getErrorInfo());
        location.setExtras(extras);
        return location;
    }
}
