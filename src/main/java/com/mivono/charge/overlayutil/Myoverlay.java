/*
 * Keeps two lists in step: addToMap walks mPois and appends one marker per station to mPoiMarks,
 * so position i in both lists is the same station. getPoiIndex relies on that match to turn a
 * tapped marker into an index into the list given to the constructor.
 */
package com.mivono.charge.overlayutil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.mivono.charge.R;
import com.mivono.charge.mode.LatngModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Station markers for StationMap: one marker per station, titled with its name and with its
 * address as snippet (the info window shows both). getPoiIndex maps a marker back to the list.
 */
public class Myoverlay {
    private AMap mAMap;
    private List<LatngModel> mPois;
    private ArrayList<Marker> mPoiMarks = new ArrayList<>();

    public Myoverlay(AMap amap, List<LatngModel> pois) {
        mAMap = amap;
        // The list is stored as given, not copied, so changing it after addToMap breaks the index
        // match with the markers.
        mPois = pois;
    }

    /**
     * 添加Marker到地图中
     */
    public void addToMap() {
        for (int i = 0; i < mPois.size(); i++) {
            LatngModel poi = mPois.get(i);
            Marker marker = mAMap.addMarker(new MarkerOptions()
                    .position(new LatLng(poi.getLatitude(), poi.getLongitude()))
                    .title(poi.getName())
                    .snippet(poi.getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.location)));
            mPoiMarks.add(marker);
        }
    }

    /**
     * 获取Marker对应的站点序号，不是站点的Marker返回-1
     */
    public int getPoiIndex(Marker marker) {
        for (int i = 0; i < mPoiMarks.size(); i++) {
            if (mPoiMarks.get(i).equals(marker)) {
                return i;
            }
        }
        // Also returned before addToMap has run, since mPoiMarks is still empty then.
        return -1;
    }
}
