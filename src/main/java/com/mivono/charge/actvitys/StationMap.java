/*
 * Shows every station as a marker on an AMap map, centred on the user's location. onCreate sets up
 * the location dot and listeners, then runs Asyntask2, which fetches "station/get-station" with an
 * empty body and hands the parsed LatngModel list to Myoverlay to draw the markers. Tapping a
 * marker animates the camera to that station and opens a custom info window. The navi button in
 * that window saves the marker position in end_lat and end_lng and opens a bottom dialog, whose
 * buttons start NaviActivity or PressUtil.invokingGD with those coordinates. The map view follows
 * the activity's lifecycle calls.
 */
package com.mivono.charge.actvitys;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.mivono.charge.R;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.mode.LatngModel;
import com.mivono.charge.navi.NaviActivity;
import com.mivono.charge.overlayutil.Myoverlay;
import com.mivono.charge.ui.BottomDialogBuilder;
import com.mivono.charge.ui.GCAsyncTask;
import com.mivono.charge.utils.PressUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StationMap extends BaseActivity implements AMap.OnMyLocationChangeListener, AMap.InfoWindowAdapter,
        AMap.OnMarkerClickListener {


    @BindView(R.id.mapview)
    MapView mapview;
    @BindView(R.id.page_skip_button)
    TextView pageSkipButton;



    /**
     * An alpha of 0 makes the accuracy circle's outline invisible. A fill alpha of 10 out of 255
     * gives only a faint tint.
     */
    private static final int STROKE_COLOR = Color.argb(0, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 80);
    private AMap aMap;
    private MyLocationStyle myLocationStyle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageBack(null);
        setPageTitle("充电站");
        // MapView needs the activity lifecycle passed on to it. This onCreate, together with the
        // onResume, onPause and onDestroy overrides below, does that, and it runs before mapinit
        // reads the map.
        mapview.onCreate(savedInstanceState);
        mapinit();
        as1 = new Asyntask2();
        as1.execute();
    }

    /*
     * 初始化AMap对象
     */

    private void mapinit() {
        // aMap is null only on the first call, so the location style and UI settings are applied
        // once. The listeners below are attached on every call.
        if (aMap == null) {
            aMap = mapview.getMap();
            setUpMap();
        }
        // 设置自定义InfoWindow样式
        aMap.setInfoWindowAdapter(this);

        // 监听定位变化
        aMap.setOnMyLocationChangeListener(this);
        aMap.setOnMarkerClickListener(this);
    }

    private void setUpMap() {
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.locnow));
        myLocationStyle.strokeColor(STROKE_COLOR);
        myLocationStyle.strokeWidth(5);
        myLocationStyle.interval(2000); // 设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.radiusFillColor(FILL_COLOR);
// 设置定位蓝点的Style
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(5));
// 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.getUiSettings().setZoomControlsEnabled(false);//缩放控件
        aMap.getUiSettings().setMyLocationButtonEnabled(false);//定位按钮
        // Turning location on starts the fixes that arrive in onMyLocationChange.
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    @Override
    public void initViews() {
        setContentView(R.layout.stationmap);
    }

    /**
     * Latest fix. It stays null until the first callback, and the locnow button checks for that.
     */
    private LatLng location1;
    /**
     * Makes sure the camera jumps to the user only once, so later fixes do not pull the map back
     * while the user pans.
     */
    private boolean mFirstFix = false;
    @Override
    public void onMyLocationChange(Location location) {
        if (location != null) {
            location1 = new LatLng(location.getLatitude(), location.getLongitude());

            // A latitude of exactly 0 is treated as no real fix yet, so neither the first jump nor
            // the locnow button uses it.
            if (!mFirstFix && location1.latitude != 0) {
                mFirstFix = true;
                //移动地图
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location1, 13));//设置缩放比例
            }
            // The fix details come in the Location extras. Only a missing bundle is logged here.
            Bundle bundle = location.getExtras();
            if(bundle != null){
                int errorCode = bundle.getInt("errorCode");
                String errorInfo = bundle.getString("errorInfo");
                // 定位类型，可能为GPS WIFI等，具体可以参考官网的定位SDK介绍
                int locationType = bundle.getInt("locationType");




            } else {
                Log.e("amap", "定位信息， bundle is null ");
            }
        } else {
            // A null location shows a toast and keeps the previous location1.
            toastMessage("定位失败---");
        }
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh view is inflated for each marker. Because a non-null view is returned here, AMap
        // uses it as the whole window, and getInfoContents is not used.
        View infoContent = getLayoutInflater().inflate(
                R.layout.infotest, null);
        TextView name = (TextView) infoContent.findViewById(R.id.name);
        TextView address = (TextView) infoContent.findViewById(R.id.address);
        RelativeLayout Btn = (RelativeLayout) infoContent.findViewById(R.id.navi);
        Btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The target is stored in fields because the dialog's click listener reads it
                // later, not when this button is tapped.
                end_lat = marker.getPosition().latitude;
                end_lng = marker.getPosition().longitude;
                String title = "将导航至: " + marker.getTitle();

                shownavi(title);
            }
        });

        name.setText(marker.getTitle());
        address.setText(marker.getSnippet());
        return infoContent;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }


    @OnClick(R.id.locnow) public void onViewClicked() {
        // 尚未定位成功时不移动地图
        if(location1 != null && location1.latitude != 0){
            changeCamera(CameraUpdateFactory
                            .newCameraPosition(new CameraPosition(location1, 14, 0, 0)),
                    null);
        }
    }

    /**
     * 改变地图状态
     * @param update
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Animates over 500 ms. Both callers use zoom 14 or 15 with no tilt or bearing.
        aMap.animateCamera(update, 500, callback);
    }

    private Myoverlay myOverlay;
    private List<LatngModel> mPois;

    @Override
    public boolean onMarkerClick(Marker marker) {
        // marker 对象被点击时回调的接口
        // 返回 true 则表示接口已响应事件，否则返回false

        int index = myOverlay.getPoiIndex(marker);

        // getPoiIndex gives -1 for a marker that is not one of this overlay's points, and such a
        // tap is ignored.
        if (index != -1) {
            changeCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mPois.get(index).getLatitude(),
                            mPois.get(index).getLongitude()), 15, 0, 0)),
                    null);//移动到点击点的经纬度
            marker.showInfoWindow();
        }
        // Returning true consumes the tap, so the info window opens only through the explicit
        // showInfoWindow above.
        return true;

    }

    /**
     * Static, so all StationMap instances share it. onDestroy cancels it and sets it to null.
     */
    private static Asyntask2 as1;

    private class Asyntask2 extends GCAsyncTask<String,Void,JSONObject> {

        private String msg = "";
        public Asyntask2() {
            super(StationMap.this, null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try{
                String requestTag = "station/get-station";
                JSONObject myJson = new JSONObject();
                // The request has an empty body, so the station list does not depend on the user's
                // position.
                object = HttpProxy.excuteRequest(requestTag,myJson,false);
            }catch (Exception e){
                // Only errors that are not MyException set a message. For a MyException, msg stays
                // "" and the toast below shows empty text.
                if (!(e instanceof MyException)) {
                    msg = "网络不佳，请检查";
                }
                e.printStackTrace();
            }

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            //把从服务器获取的信息放到存好点的集合里面
            if(result == null){
                toastMessage(msg);
            }else{
                int status = result.optInt("status");
                // Statuses other than 1 are ignored silently, and the map keeps no markers.
                if(status == 1){
                    JSONArray array = result.optJSONArray("list");
                    // A new list on each success. Myoverlay gets this same list, so a marker index
                    // from getPoiIndex also indexes mPois.
                    mPois = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.opt(i);
                        LatngModel model = new LatngModel();
                        model.setLatitude(object.optDouble("latitude"));
                        model.setLongitude(object.optDouble("longitude"));
                        model.setName(object.optString("name"));
                        model.setDistance(object.optString("distance"));
                        model.setAddress(object.optString("address"));
                        mPois.add(model);
                    }

                    //数据库的点标记
                    myOverlay = new Myoverlay(aMap, mPois);
                    myOverlay.addToMap();
                }
            }
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        if(as1 != null){
            as1.cancel(true);
            as1 = null;
        }
        mapview.onDestroy();
        super.onDestroy();
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        mapview.onResume();
        super.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }


    /**
     * Shared by the dialog buttons. The cancel id matches neither branch and does nothing here.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.localnavi){
                Intent intent = new Intent(StationMap.this,NaviActivity.class);
                intent.putExtra("lat",end_lat);
                intent.putExtra("lng",end_lng);
                startActivity(intent);
            }else if(v.getId() == R.id.gaode){
                PressUtil.invokingGD(StationMap.this,end_lat,end_lng);
            }
        }
    };
    /**
     * Static target coordinates, shared across instances. The info window's navi button sets them
     * before the dialog can be used.
     */
    private static double end_lat;
    private static double end_lng;

    /**
     * Builds the bottom navigation dialog from bottom_navi_dialog, with the three button ids all
     * wired to click, and shows s as its text.
     */
    private void shownavi(String s){
        new BottomDialogBuilder(this)
                .setLayoutId(R.layout.bottom_navi_dialog)
                .setOnClickListener(R.id.localnavi,click)
                .setOnClickListener(R.id.gaode,click)
                .setOnClickListener(R.id.cancel,click)
                .show(s);
    }

}
