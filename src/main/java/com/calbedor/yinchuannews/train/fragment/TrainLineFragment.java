/*
 * Runs the station-to-station train search form. It restores the departure and arrival city labels
 * from shared preferences when the view is created and saves them again in onStop. The two select
 * buttons open SelectCityActivity. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroyView, writes the chosen City names back into the labels. A date dialog
 * fills the date label, and submit checks both cities before starting TrainLineResultActivity with
 * the two trimmed names and the date text.
 */
package com.calbedor.yinchuannews.train.fragment;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.train.activity.SelectCityActivity;
import com.calbedor.yinchuannews.train.activity.TrainLineResultActivity;
import com.calbedor.yinchuannews.train.entity.CityInfo;
import com.calbedor.yinchuannews.util.RegularExpression;

import java.util.Calendar;

public class TrainLineFragment extends AbsTRSFragment {

    private TextView mDepartCity;
    private TextView mArriveCity;
    private TextView mDepartDate;

    private Button mSubmit;
    private View mTimeView;

    /**
     * Written only after the date dialog accepts a date, as year, 0-based month and day. Submit
     * sends the date label text, not this array.
     */
    private int[] mDepartTime;

    /**
     * These keys are shared by onCreateView, which reads them, and onStop, which writes them.
     */
    public static final String KEY_SAVED_DEPART_CITY = "depart_city";
    public static final String KEY_SAVED_ARRIVE_CITY = "arrive_city";

    /**
     * Each extra is optional. A broadcast carrying only one city updates that label and leaves the
     * other as it was.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SelectCityActivity.ACTION_CITY_SELECTED)) {
                CityInfo.City departCity = (CityInfo.City) intent.getSerializableExtra(SelectCityActivity.EXTRA_SELECTED_DEPART_CITY);
                CityInfo.City arriveCity = (CityInfo.City) intent.getSerializableExtra(SelectCityActivity.EXTRA_SELECTED_ARRIVE_CITY);
                if (departCity != null) {
                    mDepartCity.setText(departCity.name);
                }

                if (arriveCity != null) {
                    mArriveCity.setText(arriveCity.name);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters from the root of train_line are not
        // resolved against a container.
        View view = LayoutInflater.from(getActivity()).inflate(
                R.layout.train_line, null);
        mSubmit = (Button) view.findViewById(R.id.submit);
        mSubmit.setOnClickListener(submitListener);
        mDepartCity = (TextView) view.findViewById(R.id.depart_city);
        mArriveCity = (TextView) view.findViewById(R.id.arrive_city);
        mDepartDate = (TextView) view.findViewById(R.id.depart_time);
        mTimeView = view.findViewById(R.id.btn_time);
        mTimeView.setOnClickListener(timeListener);

        // This is the same package-named preferences file that onStop writes. The departure label
        // falls back to a fixed default city when nothing is saved, and the arrival label falls
        // back to null, which a TextView shows as empty.
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String savedDepartCity = sp.getString(KEY_SAVED_DEPART_CITY, "银川");
        String savedArriveCity = sp.getString(KEY_SAVED_ARRIVE_CITY, null);
        mDepartCity.setText(savedDepartCity);
        mArriveCity.setText(savedArriveCity);

        view.findViewById(R.id.btn_select_depart_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSelectDepartCityClick(v);
            }
        });

        view.findViewById(R.id.btn_select_arrive_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSelectArriveCityClick(v);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SelectCityActivity.ACTION_CITY_SELECTED);
        // Registered here so the labels update when a selection broadcast arrives after the picker
        // is opened, and unregistered in onDestroyView.
        getActivity().registerReceiver(mReceiver, intentFilter);

        return view;
    }

    /**
     * Both current labels go along as strings in either mode. Only EXTRA_MODE differs from
     * onBtnSelectArriveCityClick.
     */
    public void onBtnSelectDepartCityClick(View v) {
        Intent intent = new Intent(getActivity(), SelectCityActivity.class);
        intent.putExtra(SelectCityActivity.EXTRA_MODE, SelectCityActivity.MODE_DEPART);
        intent.putExtra(SelectCityActivity.EXTRA_SELECTED_DEPART_CITY, mDepartCity.getText().toString());
        intent.putExtra(SelectCityActivity.EXTRA_SELECTED_ARRIVE_CITY, mArriveCity.getText().toString());
        startActivity(intent);
    }

    public void onBtnSelectArriveCityClick(View v) {
        Intent intent = new Intent(getActivity(), SelectCityActivity.class);
        intent.putExtra(SelectCityActivity.EXTRA_MODE, SelectCityActivity.MODE_ARRIVE);
        intent.putExtra(SelectCityActivity.EXTRA_SELECTED_DEPART_CITY, mDepartCity.getText().toString());
        intent.putExtra(SelectCityActivity.EXTRA_SELECTED_ARRIVE_CITY, mArriveCity.getText().toString());
        startActivity(intent);
    }

    /**
     * Checks run in order and stop at the first failure: empty departure, invalid departure, empty
     * arrival, then invalid arrival. The two trimmed city names and the shown date go into the intent.
     */
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // trim() removes surrounding spaces, so input made only of spaces counts as empty and
            // fails the first check.
            String departCity = mDepartCity.getText().toString().trim();
            String arriveCity = mArriveCity.getText().toString().trim();
            if (departCity == null || departCity.length() == 0) {
                Toast.makeText(getActivity(), "请输入出发城市", Toast.LENGTH_LONG).show();
            } else if (!RegularExpression.isNormalCharacter(departCity)) {
                Toast.makeText(getActivity(), "请输入有效的出发城市", Toast.LENGTH_LONG).show();
            } else if (arriveCity == null || arriveCity.length() == 0) {
                Toast.makeText(getActivity(), "请输入到达城市", Toast.LENGTH_LONG).show();
            } else if (!RegularExpression.isNormalCharacter(arriveCity)) {
                Toast.makeText(getActivity(), "请输入有效的到达城市", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(getActivity(),
                        TrainLineResultActivity.class);
                intent.putExtra(TrainLineResultActivity.EXTRA_START, departCity);
                intent.putExtra(TrainLineResultActivity.EXTRA_END, arriveCity);
                // The label text is sent as shown. Whatever the date view holds is what the result
                // screen receives.
                intent.putExtra(TrainLineResultActivity.EXTRA_TIME, mDepartDate.getText().toString());
                startActivity(intent);
            }
        }
    };

    View.OnClickListener timeListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Calendar cal = Calendar.getInstance();
            // The dialog opens on tomorrow: the current time plus 86,400,000 ms, which is 24 × 60
            // × 60 × 1000 and fits in an int.
            cal.setTimeInMillis(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
            DatePickerDialog dlg = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    Calendar calToday = Calendar.getInstance();
                    Calendar calSelected = Calendar.getInstance();
                    // DatePicker months are 0-based, like Calendar, so the values can go into set
                    // without adjustment. The time of day stays at the current time and is never
                    // compared.
                    calSelected.set(year, monthOfYear, dayOfMonth);
                    // Comparison goes year, then month, then day, and rejects only dates strictly
                    // before today. Today itself is accepted: if today is the 15th of a month,
                    // picking the 14th of that month fails the day test, while picking the 15th
                    // reaches the else branch.
                    if (calSelected.get(Calendar.YEAR) < calToday
                            .get(Calendar.YEAR)) {
                        Toast.makeText(getActivity(), "请选择今天之后的日期",
                                Toast.LENGTH_SHORT).show();

                    } else if (calSelected.get(Calendar.YEAR) == calToday
                            .get(Calendar.YEAR)
                            && calSelected.get(Calendar.MONTH) < calToday
                            .get(Calendar.MONTH)) {
                        Toast.makeText(getActivity(), "请选择今天之后的日期",
                                Toast.LENGTH_SHORT).show();
                    } else if (calSelected.get(Calendar.YEAR) == calToday
                            .get(Calendar.YEAR)
                            && calSelected.get(Calendar.MONTH) == calToday
                            .get(Calendar.MONTH)
                            && calSelected.get(Calendar.DAY_OF_MONTH) < calToday
                            .get(Calendar.DAY_OF_MONTH)) {
                        Toast.makeText(getActivity(), "请选择今天之后的日期",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        mDepartTime = new int[]{year, monthOfYear, dayOfMonth};
                        if (mDepartTime != null) {
                            // One is added back to the 0-based month for display, so monthOfYear 0
                            // shows as "01". The pattern pads the year to four digits and the
                            // month and day to two.
                            mDepartDate.setText(String.format("%04d年%02d月%02d日", mDepartTime[0], mDepartTime[1] + 1, mDepartTime[2]));
                        }
                    }
                }
            }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH));
            dlg.show();
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the registration made in onCreateView. Each created view registers once, so
        // each destroyed view must unregister, or the activity keeps delivering broadcasts to
        // labels that no longer exist.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Whatever the labels show at stop time is what the next onCreateView restores, including
        // an empty arrival city.
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(KEY_SAVED_DEPART_CITY, mDepartCity.getText().toString());
        editor.putString(KEY_SAVED_ARRIVE_CITY, mArriveCity.getText().toString());
        // commit writes synchronously, so the values are stored before onStop returns.
        editor.commit();
    }
}
