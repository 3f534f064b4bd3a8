/*
 * Has getters only, so the private fields can be filled only by reflection, as Gson does;
 * getCityList returns the held list itself, null when never filled.
 */
package com.mivono.charge.mode;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * One province of assets/province_data.json, read with Gson: its name and its cities, each city
 * with its areas. The province name is what the region picker shows.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    private List<CityBean> city;

    public List<CityBean> getCityList() {
        return city;
    }

    /**
     * The region picker reads this to label each province; a null name gives a null label.
     */
    @Override
    public String getPickerViewText() {
        return this.name;
    }

    public static class CityBean {

        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
