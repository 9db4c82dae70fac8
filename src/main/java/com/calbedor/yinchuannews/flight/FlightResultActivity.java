/*
 * Shows the flights between two airports on one day. onCreate loads the airline and airport name
 * tables from assets, reads the two airports and the date from the Intent, and starts a
 * GetFlightInfoTask with both airport codes and a dashed date. The task's callbacks toggle the
 * loading view, then either copy the results into mInfoList and refresh mAdapter, or show a
 * failure dialog that closes the screen. The adapter draws each FlightInfo and turns airline and
 * airport codes into names through the two lookup helpers, which fall back to the raw code.
 */
package com.calbedor.yinchuannews.flight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.util.log.Log;
import com.calbedor.yinchuannews.R;

import java.util.ArrayList;

public class FlightResultActivity extends TRSFragmentActivity{

    /**
     * Intent extra keys: the two airports are read as Serializable AirPortInfo.AirPort values, and
     * the date as an int array {year, month, day} whose month is shown plus one.
     */
    public static final String EXTRA_DEPART_AIRPORT = "depart_airport";
    public static final String EXTRA_ARRIVE_AIRPORT = "arrive_airport";
    public static final String EXTRA_DEPART_DATE = "depart_date";


    private ListView mList;
    private TextView mDate;
    private View mLoading;
    /**
     * Name tables for display. Either one stays null if its asset fails to load, and the name
     * helpers then return the raw code.
     */
    private AirPortInfo mAirPortInfo;
    private FlightCompanyInfo mCompanyInfo;
    /**
     * Backing list for mAdapter. The task result is copied into this same list, so the adapter
     * never needs a new reference.
     */
    private ArrayList<FlightInfo> mInfoList = new ArrayList<>();

    /**
     * Returns the airline name for a code, or the code itself when the table did not load or has
     * no entry for it; an unknown code is shown unchanged in the plane line.
     */
    private String getCompanyName(String code){
        String name = null;
        if(mCompanyInfo != null){
            FlightCompanyInfo.CompanyInfo company = mCompanyInfo.getCompanyInfoByCode(code);
            if(company != null){
                name = company.name;
            }
        }
        if(name == null){
            name = code;
        }
        return name;
    }

    /**
     * Uses the same fallback as getCompanyName but looks up airport names. It serves both the
     * departure and arrival columns.
     */
    private String getAirPortName(String code){
        String city = null;
        if(mAirPortInfo != null){
            AirPortInfo.AirPort airPort = mAirPortInfo.getAirPortByCode(code);
            if(airPort != null){
                city = airPort.name;
            }
        }
        if(city == null){
            city = code;
        }
        return city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A load failure is only logged, so the screen still works and shows codes instead of
        // names.
        try {
            this.mCompanyInfo = FlightCompanyInfo.create(this, "assets://airways.json");
        } catch (Exception e) {
            Log.w("FlightResultActivity", "load company info throws exception", e);
        }

        try{
            this.mAirPortInfo = new AirPortInfo(this, "assets://airport_cities.json");
        } catch (Exception e){
            Log.w("FlightResultActivity", "load airport info throws exception", e);
        }

        //获取Intent里传入的参数
        AirPortInfo.AirPort departAirPort = (AirPortInfo.AirPort) getIntent().getSerializableExtra(EXTRA_DEPART_AIRPORT);
        AirPortInfo.AirPort arriveAirPort = (AirPortInfo.AirPort) getIntent().getSerializableExtra(EXTRA_ARRIVE_AIRPORT);
        int[] departDate = getIntent().getIntArrayExtra(EXTRA_DEPART_DATE);

        // The caller must pass both airport extras and the date array, because they are used here
        // without null checks.
        setTitle(String.format("%s - %s", departAirPort.name, arriveAirPort.name));
        setContentView(R.layout.flight_query_result);

        mList = (ListView) findViewById(R.id.list);
        mDate = (TextView) findViewById(R.id.date);
        mLoading = findViewById(R.id.loading_view);


        // mAdapter is set by a field initializer, so it already exists here and starts with no
        // rows.
        mList.setAdapter(mAdapter);
        // Shows the date with dots and adds one to the month, so a month value of 0 appears as 01;
        // the request below uses the same numbers with dashes.
        mDate.setText(String
                .format("%04d.%02d.%02d",
                        departDate[0],
                        departDate[1] + 1,
                        departDate[2]));

        //通过异步任务，获取结果列表
        GetFlightInfoTask task = new GetFlightInfoTask(this){
            // Shows the loading view before the background request starts.
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mLoading.setVisibility(View.VISIBLE);
            }

            // A null result means the request or the parsing failed. Any non-null list, even an
            // empty one, replaces the rows.
            @Override
            protected void onPostExecute(ArrayList<FlightInfo> flightInfo) {
                super.onPostExecute(flightInfo);
                mLoading.setVisibility(View.GONE);

                if(flightInfo != null){
                    mInfoList.clear();
                    mInfoList.addAll(flightInfo);
                    mAdapter.notifyDataSetChanged();
                } else {
                        // On failure the user can only acknowledge, and confirming closes this
                        // screen.
                        new AlertDialog.Builder(FlightResultActivity.this)
                                .setMessage("查询失败")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        FlightResultActivity.this.finish();
                                    }
                                })
                                .show();
                }
            }

            // Hides the loading view when the task is cancelled, because the result path is
            // skipped.
            @Override
            protected void onCancelled() {
                super.onCancelled();
                mLoading.setVisibility(View.GONE);
            }
        };

        //execute
        task.execute(departAirPort.airportCode, arriveAirPort.airportCode, String.format("%04d-%02d-%02d", departDate[0],
                departDate[1] + 1,
                departDate[2]));

    }

    /**
     * Adapter over mInfoList. Item ids are just positions, so they are not stable across
     * refreshes.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public FlightInfo getItem(int position) {
            return mInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Reuses a recycled row when one is given. A new row is inflated with attachToRoot
            // false so that the ListView adds it itself.
            if (convertView != null) {
                v = convertView;
            } else {
                v = getLayoutInflater().inflate(R.layout.flight_query_result_item, parent, false);

            }
            FlightInfo data = getItem(position);
            TextView departTime = (TextView) v.findViewById(R.id.depart_time);
            TextView arriveTime = (TextView) v.findViewById(R.id.arrive_time);
            TextView departAirport = (TextView) v.findViewById(R.id.depart_ariport);
            TextView arriveAirport = (TextView) v.findViewById(R.id.arrive_airport);
            TextView planeInfo = (TextView) v.findViewById(R.id.plane_info);

            departTime.setText(data.BeginTime);
            arriveTime.setText(data.EndTime);

            departAirport.setText(String.format("%s", getAirPortName(data.BeginCity)));
            // The arrival text adds the terminal after the airport name. The plane line shows the
            // airline name and flight number, then the plane field after a bar.
            arriveAirport.setText(String.format("%s %s", getAirPortName(data.EndCity), data.EndTerm));
            planeInfo.setText(String.format("%s %s|%s", getCompanyName(data.AirLine), data.FlightNo, data.Plane));
            return v;
        }
    };
}
