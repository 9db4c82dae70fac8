/*
 * Holds the airport list as categories, each with an index label and its airports. The list is
 * built from a JSON array read through Util.getString from a URL. The two lookups scan categories
 * and airports in list order and return the first match or null.
 */
package com.calbedor.yinchuannews.flight;

import android.content.Context;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirPortInfo {

	public ArrayList<AirPortCategory> airPortCategoryList; 

	public AirPortInfo (){}
	/**
	 * Load the JSON list of airport categories from the given url.
	 * @param url location of the JSON data
	 * @throws JSONException 
	 */
	public AirPortInfo(Context context, String url) throws IOException, JSONException {
		// Expects a top-level array of objects shaped {index, cities:[{name, enName,
		// airportCode}]}; any missing key makes getString throw JSONException.
		String jsonString = Util.getString(context, url, "utf-8");
		JSONArray objs = new JSONArray(jsonString);
		airPortCategoryList = new ArrayList<AirPortCategory>();
		for (int i=0; i<objs.length();i++){
			airPortCategoryList.add(new AirPortCategory(objs.getJSONObject(i)));
		}
	}
	
	/**
	 * Exact, case-sensitive match on airportCode.
	 */
	public AirPort getAirPortByCode(String code){
		for (AirPortCategory cate : airPortCategoryList){
			for (AirPort port : cate.cities){
				if ( port.airportCode.equals(code)){
					return port;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches either name or enName, so a query can use either spelling.
	 */
	public AirPort getAirPortByName(String name){
		for (AirPortCategory cate : airPortCategoryList){
			for (AirPort port : cate.cities){
				if ( port.name.equals(name) || port.enName.equals(name) ){
					return port;
				}
			}
		}
		return null;
	}
	
	public static class AirPortCategory {
		public String index;
		public ArrayList<AirPort> cities;
		public AirPortCategory (){}
		public AirPortCategory (JSONObject obj) throws JSONException {
			index = obj.getString("index");
			JSONArray cilist = obj.getJSONArray("cities");
			cities = new ArrayList<AirPort>();
			for(int i=0; i<cilist.length();i++){
				cities.add(new AirPort(cilist.getJSONObject(i)));
			}
		}
	}
	
	/**
	 * Serializable so an airport can travel in Intent extras between the flight screens.
	 */
	public static class AirPort implements Serializable{
		public String name;
		public String enName;
		public String airportCode;
		public AirPort (){}
		public AirPort (JSONObject obj) throws JSONException {
			name = obj.getString("name");
			enName = obj.getString("enName");
			airportCode = obj.getString("airportCode");
		}
	}
}
