/*
 * Collects a flight query, made of departure and arrival airports and a departure date, then opens
 * FlightResultActivity with them. Airports are chosen in SelectAirPortActivity, which receives
 * both current choices and returns both on success; the date comes from a calendar dialog. The
 * chosen values live in mDepartAirport, mArriveAirport and mDepartTime, and updateView copies them
 * into the three text views after each change.
 */
package com.calbedor.yinchuannews.flight;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.timessquare.CalendarPickerView;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.flight.AirPortInfo.AirPort;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FlightQueryActivity extends TRSFragmentActivity {
	
	public final static int REQUEST_SELECT_AIRPORT = 4001;
	/**
	 * Preset departure airport; the static block fills its fields because AirPort has no
	 * constructor taking plain values.
	 */
	private static final AirPort DEFAULT_AIRPORT = new AirPort();
	static {
		DEFAULT_AIRPORT.name = "银川";
		DEFAULT_AIRPORT.enName = "YINCHUAN";
		DEFAULT_AIRPORT.airportCode = "INC";
	}
	
	private AirPort mDepartAirport = DEFAULT_AIRPORT;
	private AirPort mArriveAirport;

	private int[] mDepartTime; // year, zero-based month, day of month
	
	private TextView mDepartCity;
	private TextView mArriveCity;
	private TextView mDepartDate;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("航班查询");
		setContentView(R.layout.flight_query);
		
		mDepartCity = (TextView) findViewById(R.id.text_depart_city);
		mArriveCity = (TextView) findViewById(R.id.text_arrive_city);
		mDepartDate = (TextView) findViewById(R.id.depart_time);
		
		Calendar cal = Calendar.getInstance();
        // 86400000 ms is one day, so the default date is tomorrow; Calendar.MONTH is zero-based,
        // which gives the array layout noted on mDepartTime.
        cal.setTimeInMillis(System.currentTimeMillis()+86400000);
        mDepartTime = new int[]{cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)};

        // Must come after the findViewById calls, since updateView writes into those views.
        updateView();
	}

	/**
	 * Start airport selection activity to select the depart airport.
	 */
	public void onBtnDepartClick(View view) {
		Intent i = new Intent(this, SelectAirPortActivity.class);
		i.putExtra(SelectAirPortActivity.EXTRA_MODE, SelectAirPortActivity.MODE_DEPART);
		// Both current airports go along in either mode so the selection screen can mark them;
		// mArriveAirport may still be null here.
		i.putExtra(SelectAirPortActivity.EXTRA_SELECTED_DEPART_AIRPORT, mDepartAirport);
		i.putExtra(SelectAirPortActivity.EXTRA_SELECTED_ARRIVE_AIRPORT, mArriveAirport);
		startActivityForResult(i, REQUEST_SELECT_AIRPORT);
	}

	public void onBtnArriveClick(View view) {
		Intent i = new Intent(this, SelectAirPortActivity.class);
		i.putExtra(SelectAirPortActivity.EXTRA_MODE, SelectAirPortActivity.MODE_ARRIVE);
		i.putExtra(SelectAirPortActivity.EXTRA_SELECTED_DEPART_AIRPORT, mDepartAirport);
		i.putExtra(SelectAirPortActivity.EXTRA_SELECTED_ARRIVE_AIRPORT, mArriveAirport);
		startActivityForResult(i, REQUEST_SELECT_AIRPORT);
	}

	private CalendarPickerView dialogView;
	private AlertDialog theDialog;

	public void onBtnDateClick(View view) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        final Calendar nextYear = Calendar.getInstance();
        // The picker allows dates from one year back to one year ahead of today.
        nextYear.add(Calendar.YEAR, 1);
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);

        dialogView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.dialog, null, false);
        Date departDate = null;
        try {
            // Rebuilds the text from the array, adding 1 to the zero-based month; e.g. {2014, 2,
            // 24} becomes "2014-3-24", which SimpleDateFormat still parses as March 24.
            departDate = sdf.parse(""+mDepartTime[0]+"-"+(mDepartTime[1]+1)+"-"+mDepartTime[2]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dialogView.init(lastYear.getTime(), nextYear.getTime()).withSelectedDate(departDate);
        theDialog = new AlertDialog.Builder(this).setTitle("请选择出发时间").setView(dialogView).setNeutralButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Formatting and then splitting turns the selected Date into numbers, with
                        // the month shifted back to zero-based; e.g. "2014-03-24" gives {2014, 2,
                        // 24}.
                        String dateParts[] = sdf.format(dialogView.getSelectedDate()).split("-");
                        mDepartTime[0] = Integer.parseInt(dateParts[0]);
                        mDepartTime[1] = Integer.parseInt(dateParts[1])-1;
                        mDepartTime[2] = Integer.parseInt(dateParts[2]);

                        updateView();
                    }
                }).create();
        // fixDialogDimens runs once the dialog is showing, so the picker can adjust its size to
        // the dialog window.
        theDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                dialogView.fixDialogDimens();
            }
        });
        theDialog.show();
	}

	public void onBtnQueryClick(View view) {
		// Checks run in this order and stop at the first missing value, which is reported with a
		// toast.
		if (mDepartAirport == null) {
			Toast.makeText(this, "请选择出发城市", Toast.LENGTH_SHORT).show();
		} else if (mArriveAirport == null) {
			Toast.makeText(this, "请选择到达城市", Toast.LENGTH_SHORT).show();
		} else if (mDepartTime == null) {
			Toast.makeText(this, "请选择出发时间", Toast.LENGTH_SHORT).show();
		} else {
			Intent i = new Intent(this, FlightResultActivity.class);
			i.putExtra(FlightResultActivity.EXTRA_DEPART_AIRPORT, mDepartAirport);
			i.putExtra(FlightResultActivity.EXTRA_ARRIVE_AIRPORT, mArriveAirport);
			i.putExtra(FlightResultActivity.EXTRA_DEPART_DATE, mDepartTime);
			startActivity(i);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both airports are taken from the result whatever the mode, so the selection screen's
        // result decides both values.
        if (requestCode == REQUEST_SELECT_AIRPORT){
            if (resultCode == RESULT_OK){
                mDepartAirport = (AirPort) data.getSerializableExtra(SelectAirPortActivity.EXTRA_SELECTED_DEPART_AIRPORT);
                mArriveAirport = (AirPort) data.getSerializableExtra(SelectAirPortActivity.EXTRA_SELECTED_ARRIVE_AIRPORT);
                updateView();
            }
        }
    }

    private void updateView(){
        if (mDepartAirport != null){
            mDepartCity.setText(mDepartAirport.name);
        }
        if (mArriveAirport != null){
            mArriveCity.setText(mArriveAirport.name);
        }
        if (mDepartTime != null){
            // Adds 1 back to the month for display; e.g. {2014, 2, 24} shows as 2014年03月24日.
            mDepartDate.setText(String.format("%04d年%02d月%02d日", mDepartTime[0], mDepartTime[1]+1, mDepartTime[2]));
        }

    }

}
