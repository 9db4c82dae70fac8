/*
 * List of airline entries that Gson fills from a JSON array fetched as UTF-8 text from a URL;
 * because the class is itself an ArrayList, each array element becomes one CompanyInfo.
 */
package com.calbedor.yinchuannews.flight;

import android.content.Context;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import net.endlessstudio.util.Util;

public class FlightCompanyInfo extends ArrayList<FlightCompanyInfo.CompanyInfo> {
	
	private FlightCompanyInfo (int size){
		super(size);
	};
	
	private FlightCompanyInfo(){
		super();
	}
	
	private FlightCompanyInfo(Collection<? extends CompanyInfo> info){
		super(info);
	}

    /**
     * Get company information by company Code
     */
	public CompanyInfo getCompanyInfoByCode(String code){
	    // Linear scan that returns the first entry whose code equals the given value exactly, or
	    // null.
	    for (CompanyInfo info : this){
	        if (info.code.equals(code)){
	            return info;
	        }
	    }
	    return null;
	}

    /**
     * Get company information by company Name
     */
    public CompanyInfo getCompanyInfoByName(String name){
        for (CompanyInfo info : this){
            // Accepts either the full name or sname.
            if (info.name.equals(name) || info.sname.equals(name)){
                return info;
            }
        }
        return null;
    }
	
	public static FlightCompanyInfo create (Context context, String url) throws IOException{
		String jsonStr = Util.getString(context, url, "utf-8");
		Gson gson = new Gson();
		// Deserializing into this ArrayList subclass means the JSON top level must be an array of
		// {code, name, sname} objects.
		return gson.fromJson(jsonStr, FlightCompanyInfo.class);
	}
	
	
	public class CompanyInfo {
		public String code;
		public String name;
		public String sname;
	}
	
}
