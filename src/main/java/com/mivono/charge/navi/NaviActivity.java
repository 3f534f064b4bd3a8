/*
 * Builds the map screen once, in onCreate: it reads the destination from the intent, marks it and
 * centres the camera on it, then, if the app has a location, marks that too and writes the
 * straight-line distance into tvDistance. The map view follows the activity's lifecycle, with
 * onResume, onPause and onDestroy each forwarding to the matching MapView call. lat and lng are
 * kept as fields because the button handler needs them after onCreate returns.
 */
package com.mivono.charge.navi;

import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.mivono.charge.ChargeApp;
import com.mivono.charge.R;
import com.mivono.charge.actvitys.BaseActivity;
import com.mivono.charge.utils.PressUtil;

/**
 * In-app navigation to the point in the "lat"/"lng" extras: the map shows the current location
 * (ChargeApp.getLat()/getLang()) and the destination with the straight-line distance between them;
 * the button hands the destination on to the AMap app for turn-by-turn guidance.
 */
public class NaviActivity extends BaseActivity {

    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.tv_distance)
    TextView tvDistance;

    private double lat;
    private double lng;

    @Override
    public void initViews() {
        setContentView(R.layout.activity_navi);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("导航");
        // Missing extras give 0, so an intent without lat and lng puts the destination at latitude
        // 0, longitude 0.
        lat = getIntent().getDoubleExtra("lat", 0);
        lng = getIntent().getDoubleExtra("lng", 0);
        // MapView must get the savedInstanceState through onCreate before getMap() is used.
        mapview.onCreate(savedInstanceState);
        AMap aMap = mapview.getMap();

        LatLng end = new LatLng(lat, lng);
        aMap.addMarker(new MarkerOptions()
                .position(end)
                .title("终点")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
        // Zoom 13 around the destination only; the camera is not widened to also fit the current
        // location.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(end, 13));

        // A latitude of 0 means no location fix has arrived yet.
        if (ChargeApp.getLat() != 0) {
            LatLng start = new LatLng(ChargeApp.getLat(), ChargeApp.getLang());
            aMap.addMarker(new MarkerOptions()
                    .position(start)
                    .title("我的位置")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.locnow)));
            // distanceBetween writes the distance in metres into results[0]; dividing by 1000.0
            // gives km, so 2500 m becomes 2.5 before PressUtil.doubleToString formats it.
            float[] results = new float[1];
            Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, results);
            tvDistance.setText("直线距离：" + PressUtil.doubleToString(results[0] / 1000.0) + "km");
        } else {
            tvDistance.setText("暂未获取到当前位置");
        }
    }

    @OnClick(R.id.btn_gaode)
    public void onViewClicked() {
        PressUtil.invokingGD(this, lat, lng);
    }

    @Override
    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onDestroy() {
        mapview.onDestroy();
        super.onDestroy();
    }
}
