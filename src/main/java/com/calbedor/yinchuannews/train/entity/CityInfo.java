/*
 * Loads a JSON array of provinces from the given location through Util.getString, decoded as
 * UTF-8, and turns it into arrays of Province and City objects. The CityInfo constructor builds
 * one Province per array element, and each Province builds one City per entry of its "stations"
 * array. All three types are Serializable, so a City can be put in an Intent and read back with
 * getSerializableExtra.
 */
package com.calbedor.yinchuannews.train.entity;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityInfo implements Serializable {
    public Province[] provinces;

    public CityInfo(Context context, String cityInfoURL) throws IOException, JSONException {
        // An IOException from loading or a JSONException from parsing leaves the constructor, so a
        // CityInfo is either fully built or not created at all.
        String jsonString = Util.getString(context, cityInfoURL, "utf-8");
        ArrayList<Province> provinceList = new ArrayList<Province>();
        JSONArray array = new JSONArray(jsonString);
        for (int i = 0; i < array.length(); i++) {
            JSONObject provinceObj = array.getJSONObject(i);
            provinceList.add(new Province(provinceObj));
        }
        // Provinces keep the order of the JSON array. An empty array gives a zero-length array,
        // not null.
        provinces = provinceList.toArray(new Province[provinceList.size()]);
    }

    public static class Province implements Serializable {
        public String name;
        public String sName;
        public City[] cities;

        public Province(JSONObject obj) throws JSONException {
            // getString and getJSONArray throw JSONException when a key is missing. Every province
            // object therefore needs "province", "sprovince" and "stations", or the whole CityInfo
            // fails.
            name = obj.getString("province");
            sName = obj.getString("sprovince");
            ArrayList<City> cityList = new ArrayList<CityInfo.City>();
            JSONArray array = obj.getJSONArray("stations");
            for (int i = 0; i < array.length(); i++) {
                String city = array.getString(i);
                cityList.add(new City(city));
            }
            this.cities = cityList.toArray(new City[cityList.size()]);
        }
    }

    public static class City implements Serializable {
        public String name;

        public City(String name) {
            this.name = name;
        }
    }
}
