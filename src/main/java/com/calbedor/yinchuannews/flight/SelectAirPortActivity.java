/*
 * Lets the user pick a departure or arrival airport from a sticky-header list built from the
 * bundled airport table. The Intent gives the mode and the airports already chosen, which are
 * passed to CityAdapter. Tapping a row sets the selection for the current mode and returns both
 * airports under the same extra keys with RESULT_OK. A tap on the row already chosen for the other
 * end is refused with a toast, so departure and arrival cannot be the same row.
 */
package com.calbedor.yinchuannews.flight;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.util.log.Log;
import com.calbedor.yinchuannews.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SelectAirPortActivity extends TRSFragmentActivity{

    public static final String EXTRA_SELECTED_DEPART_AIRPORT = "selected_depart_airport";
    public static final String EXTRA_SELECTED_ARRIVE_AIRPORT = "selected_arrive_airport";

    public static final String EXTRA_MODE = "mode"; //决定是出发城市还是到达城市
    public static final int MODE_DEPART = 0; //出发城市
    public static final int MODE_ARRIVE = 1; //到达城市

    /**
     * If this is neither MODE_DEPART nor MODE_ARRIVE, row taps do nothing, and the title shows the
     * arrival text.
     */
    private int mode;
    private AirPortInfo airPortInfo;
    private StickyListHeadersListView list;
    private CityAdapter adapter;

    /**
     * These are the selections passed in by the caller. Either is null when its extra was absent,
     * and both go to the adapter, which supplies the values for the result.
     */
    private AirPortInfo.AirPort departAirport;
    private AirPortInfo.AirPort arriveAirport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传过来的参数
        mode = getIntent().getIntExtra(EXTRA_MODE, MODE_DEPART);
        departAirport = (AirPortInfo.AirPort) getIntent().getSerializableExtra(EXTRA_SELECTED_DEPART_AIRPORT);
        arriveAirport = (AirPortInfo.AirPort) getIntent().getSerializableExtra(EXTRA_SELECTED_ARRIVE_AIRPORT);

        // The list cannot be built without the table, so the screen closes without setting a
        // result.
        try {
            airPortInfo = new AirPortInfo(this, "assets://airport_cities.json");
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("SelectAirPortActivity", "parse airport info error");
            finish();
            return;
        }

        setTitle(mode == MODE_DEPART ? "选择出发城市" : "选择到达城市");
        setContentView(R.layout.flight_select_airport);

        list = (StickyListHeadersListView) findViewById(R.id.list);
        adapter = new CityAdapter(this, airPortInfo, R.drawable.icon_flight_depart, R.drawable.icon_flight_arrive);
        adapter.setSelectedDepartItem(departAirport);
        adapter.setSelectedArriveItem(arriveAirport);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is checked against the other end's selected index. The two
                // airports then cannot be the same row.
                if (mode == MODE_DEPART){
                    if(adapter.getSelectedArriveItemIndex() != position){
                        adapter.setSelectedDepartItem(position);
                        // The result carries both airports read back from the adapter. The caller
                        // can therefore read both keys, whatever the mode.
                        Intent data = new Intent();
                        data.putExtra(EXTRA_SELECTED_DEPART_AIRPORT, adapter.getSelectedDepartItem());
                        data.putExtra(EXTRA_SELECTED_ARRIVE_AIRPORT, adapter.getSelectedArriveItem());
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK,data);
                        finish();
                    } else{
                        Toast.makeText(SelectAirPortActivity.this,"您选择的出发城市与到达城市相同, 请重新选择", Toast.LENGTH_SHORT).show();
                    }

                } else if(mode == MODE_ARRIVE){
                    if(adapter.getSelectedDepartItemIndex() != position){
                        adapter.setSelectedArriveItem(position);
                        Intent data = new Intent();
                        data.putExtra(EXTRA_SELECTED_DEPART_AIRPORT, adapter.getSelectedDepartItem());
                        data.putExtra(EXTRA_SELECTED_ARRIVE_AIRPORT, adapter.getSelectedArriveItem());
                        adapter.notifyDataSetChanged();
                        setResult(RESULT_OK,data);
                        finish();
                    } else {
                        Toast.makeText(SelectAirPortActivity.this, "您选择的到达城市与出发城市相同, 请重新选择", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });


    }
}
