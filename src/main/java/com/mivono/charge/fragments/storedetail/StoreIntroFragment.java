/*
 * Shows a store's introduction, address and phone number, and places a marker at its coordinates
 * on an AMap map. The store id comes from the hosting activity's intent, and AsyStoreDetail
 * fetches the store detail when the activity is created. The fragment forwards its lifecycle to
 * the MapView: onCreate when the view is made, then onResume and onPause, and onDestroy when the
 * view goes, where the pending request is also cancelled. aMap stays null until the first
 * successful reply for the current view sets the map up.
 */
package com.mivono.charge.fragments.storedetail;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.mivono.charge.R;
import com.mivono.charge.fragments.BaseFragment;
import com.mivono.charge.http.HttpProxy;
import com.mivono.charge.http.MyException;
import com.mivono.charge.ui.GCAsyncTask;

import org.json.JSONObject;

/**
 * 店铺简介
 */

public class StoreIntroFragment extends BaseFragment {
    TextView tv_introduce;
    TextView tv_address;
    TextView tv_tel;
    /**
     * Cleared in onDestroyView along with the map it came from.
     */
    AMap aMap;
    /**
     * A float keeps about seven significant digits, so a longitude of 121.543812 is held as
     * roughly 121.54381.
     */
    float latitude;
    float longitude;
    private AsyStoreDetail as;
    String store_id;
    MapView mMapView = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store_intro, container, false);
        tv_introduce = (TextView) view.findViewById(R.id.tv_introduce);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_tel = (TextView) view.findViewById(R.id.tv_tel);
        // Null if the intent lacks the extra.
        store_id = getActivity().getIntent().getStringExtra("store_id");
        mMapView = (MapView) view.findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The reply fills this view, and the map goes with it.
        if (as != null) {
            as.cancel(true);
            as = null;
        }
        mMapView.onDestroy();
        // Cleared so the next view's reply sets up its own map.
        aMap = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        as = new AsyStoreDetail();
        // Started once per activity creation; onDestroyView may cancel it.
        as.execute();
    }
    public class AsyStoreDetail extends GCAsyncTask<String, Void, JSONObject> {
        private String msg = "";

        public AsyStoreDetail() {
            super(getActivity(), null);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            JSONObject object = null;
            try {
                // The same request the product grid sends; here only the text fields and
                // coordinates of the list object are read.
                String requestTag = "mall-store/get-store-detail";
                JSONObject myJSON = new JSONObject();
                myJSON.put("key1", "store_id");
                myJSON.accumulate("value1", store_id);

                object = HttpProxy.excuteRequest(requestTag, myJSON, false);
            } catch (Exception e) {
                // A MyException's own text is toasted; every other exception gets the fixed
                // no-network message.
                if (e instanceof MyException) {
                    msg = e.toString();
                } else {
                    msg = "暂无网络，请检测网络连接";

                }
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // A null result toasts msg. optInt reads a missing status as 0, so only a status of
            // exactly 1 updates the view.
            if (result == null) {
                toastMessage(msg);
            } else if (result.optInt("status") == 1) {
                JSONObject obj = result.optJSONObject("list");
                // Prefixed with two full-width spaces that indent the first line of the
                // introduction.
                tv_introduce.setText("　　" + obj.optString("introduce"));
                tv_address.setText(obj.optString("address"));
                tv_tel.setText(obj.optString("tel"));
                // optDouble gives NaN for a missing or non-numeric field, and the cast keeps it
                // NaN.
                longitude = (float) obj.optDouble("longitude");
                latitude = (float) obj.optDouble("latitude");
                // The map is set up once per view. A later success with aMap already set neither
                // moves the camera nor adds another marker.
                if (aMap == null) {
                    aMap = mMapView.getMap();
                    aMap.getUiSettings().setZoomControlsEnabled(false);
                    // The camera is centred on the store at zoom 17, with no tilt and no rotation.
                    CameraUpdate mCameraUpdate =
                            CameraUpdateFactory.newCameraPosition(new CameraPosition(
                                    new LatLng(latitude, longitude), 17,
                                    0, 0));
                    aMap.moveCamera(mCameraUpdate);
                    LatLng latLng = new LatLng(latitude, longitude);
                    // The marker's title and snippet are fixed text, not the store's own details.
                    // It is draggable, and its icon is decoded from the location drawable.
                    aMap.addMarker(new MarkerOptions()
                            .title("宁波市")
                            .snippet("示例公司")
                            .position(latLng)
                            .draggable(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                                    .decodeResource(getResources(), R.drawable.location))));
                }

            }
        }
    }
}
