/*
 * Fetches the flight list for one route and date over HTTP and parses it on a background thread.
 * Its three String params are the departure code, the arrival code and the date. The response is
 * split into records on "$", and each record is split on "^" into the fields of one FlightInfo. It
 * returns null on an IO error or when any record lacks "^".
 */
package com.calbedor.yinchuannews.flight;

import android.content.Context;

import com.calbedor.util.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import net.endlessstudio.util.Util;

public class GetFlightInfoTask extends AsyncTask<String, Object, ArrayList<FlightInfo>> {
    private Context context;

    public GetFlightInfoTask(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<FlightInfo> doInBackground(String... params) {
        String departAirport = params[0];
        String arriveAirport = params[1];
        String departDate = params[2];

        // %S turns both airport codes into upper case before they go into the query.
        String requestUrl = String.format(
                "http://203.0.113.10:8025/incxml/av.aspx?BeginCity=%S&EndCity=%S&BeginDate=%s&Key=YOUR_API_KEY&DataType=1",
                departAirport,
                arriveAirport,
                departDate);

        try {
            String result = Util.getString(context, requestUrl, "utf-8");
            ArrayList<FlightInfo> list = new ArrayList<>();
            for(String record : result.split("\\$")){
                // One bad record discards the whole list. An empty response splits into a single
                // empty record, so it also returns null.
                if(record.indexOf("^") < 0){
                    return null;
                }
                list.add(new FlightInfo(record.split("\\^")));
            }
            return list;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
