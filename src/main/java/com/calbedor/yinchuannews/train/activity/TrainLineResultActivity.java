/*
 * Looks up trains between two stations and lists them. onCreate reads the start, end and date
 * extras, shows them in the top bar and date label, then starts a worker thread that downloads an
 * XML reply, converts it with JSONML and fills mDataList with one TrainEntity per row. The thread
 * reports to handler with message code 1 for parsed rows, or 2 for a 201 status or any exception.
 * handler, running on the main thread, either binds the adapter to mList or shows the server-error
 * toast. mDataList is written only by the worker before the message is sent, and is read by the
 * adapter afterwards.
 */
package com.calbedor.yinchuannews.train.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.traffic.util.UrlDeal;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.train.entity.TicketTrainEntity;
import com.calbedor.yinchuannews.train.entity.TrainEntity;
import com.calbedor.yinchuannews.util.RegularExpression;

import java.util.ArrayList;
import java.util.List;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONML;
import org.json.JSONObject;
import org.json.XMLTokener;

public class TrainLineResultActivity extends TRSFragmentActivity {
    /**
     * Intent extra keys that callers use to pass the two station names and the date text before
     * starting this activity.
     */
    public static String EXTRA_START = "start";
    public static String EXTRA_END = "end";
    public static String EXTRA_TIME = "time";

    private Context mContext = this;
    private String mStart;
    private String mEnd;
    private ListView mList;

    private String mTime;
    /**
     * Holds the rows parsed from the reply; the worker thread clears and refills it, and the
     * adapter reads it only after message 1 reaches handler.
     */
    private List<TrainEntity> mDataList = new ArrayList<>();
    private List<TicketTrainEntity> mTicketDataList =new ArrayList<>();
    private View loadingLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_line_result);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        mList = (ListView) findViewById(R.id.list);

        mStart = getIntent().getStringExtra(EXTRA_START);
        mEnd = getIntent().getStringExtra(EXTRA_END);
        mTime = getIntent().getStringExtra(EXTRA_TIME);

        // The title is "start-end", but a null start gives an empty title even when end is set,
        // and a null end gives "A-" for a start of "A".
        topBar.setTitleText(mStart == null ? "" : mStart + "-" + (mEnd == null ? "" : mEnd));

        TextView dateTextView = (TextView) findViewById(R.id.date);
        dateTextView.setText(mTime);

        loadingLayout=findViewById(R.id.loading_view);
        // The loading view stays visible until handler receives a result code.
        loadingLayout.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both station names are URL-encoded so that non-ASCII names survive in the query
                // string.
                String start = UrlDeal.encodeURIComponent(mStart);
                String end = UrlDeal.encodeURIComponent(mEnd);
                String reqUrl = String.format("http://web.36wu.com/TrainService.asmx/GetStationToStation?startStation=%s&arriveStation=%s&authkey=YOUR_AUTH_KEY", start, end, mTime);

                // One Message serves whichever outcome the try block reaches; its what field
                // carries the result code.
                Message msg = new Message();
                try {
                    String trainInfo = Util.getString(mContext,reqUrl,"UTF-8");
                    XMLTokener xmlTokener = new XMLTokener(trainInfo);
                    // JSONML turns each XML element into an object whose childNodes array holds
                    // its child elements and text, so the reply is walked by position below.
                    JSONObject root = JSONML.toJSONObject(xmlTokener);
                    // The status is the text of the root's first child element, after
                    // RegularExpression.delCharacter; a value of 201 takes the same path as a
                    // failure and sends code 2.
                    String status = JSONML.toJSONObject(new XMLTokener(Util.getString(mContext,reqUrl,"UTF-8"))).getJSONArray("childNodes").getJSONObject(0).getJSONArray("childNodes").toString();
                    if (RegularExpression.delCharacter(status).equals("201")) {
                        msg.what = 2;
                        handler.sendMessage(msg);
                    } else {
                        // Both lists are emptied before parsing, so rows never pile up across
                        // runs.
                        mDataList.clear();
                        mTicketDataList.clear();
                        // The rows sit under the root's third child, at index 2, and each row's
                        // columns are read by fixed index.
                        int dataCount = root.getJSONArray("childNodes").getJSONObject(2).getJSONArray("childNodes").length();
                        for (int i = 0; i < dataCount; i++) {
                            JSONArray arr = root.getJSONArray("childNodes").getJSONObject(2).getJSONArray("childNodes").getJSONObject(i).getJSONArray("childNodes");
                            TrainEntity obj = new TrainEntity();
                            // Each field is the serialized childNodes of one column: train number
                            // at 1, origin 2, terminus 3, boarding station 4, arrival station 5,
                            // departure 6, arrival time 7 and duration 9.
                            obj.setTrainNumber(RegularExpression.delCharacter(arr.getJSONObject(1).getJSONArray("childNodes").toString()));
                            obj.setFirstStation(RegularExpression.delCharacter(arr.getJSONObject(2).getJSONArray("childNodes").toString()));
                            obj.setTerminalStation(RegularExpression.delCharacter(arr.getJSONObject(3).getJSONArray("childNodes").toString()));
                            // The train type is not read from the reply, so every row gets the
                            // same fixed label.
                            obj.setTraintype("列车类型");
                            obj.setStartStation(RegularExpression.delCharacter(arr.getJSONObject(4).getJSONArray("childNodes").toString()));
                            obj.setArriveStation(RegularExpression.delCharacter(arr.getJSONObject(5).getJSONArray("childNodes").toString()));
                            obj.setStartTime(RegularExpression.delCharacter(arr.getJSONObject(6).getJSONArray("childNodes").toString()));
                            obj.setArriveTime(RegularExpression.delCharacter(arr.getJSONObject(7).getJSONArray("childNodes").toString()));
                            obj.setUseTime(RegularExpression.delCharacter(arr.getJSONObject(9).getJSONArray("childNodes").toString()));
                            mDataList.add(obj);
                        }
                        msg.what = 1;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    msg.what = 2;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onBtnBackClick(View view) {
        finish();
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and may touch
     * views.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // An empty result still binds the adapter after the no-data toast, so the list
                    // shows nothing instead of staying on the loading view.
                    if (mDataList.size()==0) {
                        Toast.makeText(mContext, "无数据", Toast.LENGTH_LONG).show();
                    }
                    loadingLayout.setVisibility(View.INVISIBLE);
                    mList.setAdapter(new adapter());
                    mList.setOnItemClickListener(listener);
                    break;
                case 2:
                    errorShow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Hides the loading view and reports a server error, and leaves the list without an adapter.
     */
    private void errorShow(){
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(mContext, "服务器错误", Toast.LENGTH_LONG).show();
    }

    AdapterView.OnItemClickListener listener =new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };

    /**
     * Builds rows by position straight from mDataList; getCount is the only member the list uses
     * to size itself.
     */
    class adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row view is inflated for every position.
            View viewItem = LayoutInflater.from(mContext).inflate(R.layout.train_line_result_item, null);
            TextView type = (TextView) viewItem.findViewById(R.id.type);
            TextView startTime = (TextView) viewItem.findViewById(R.id.startTime);
            TextView endTime = (TextView) viewItem.findViewById(R.id.endTime);
            TextView startStatus = (TextView) viewItem.findViewById(R.id.startStatus);
            TextView endStatus = (TextView) viewItem.findViewById(R.id.endStatus);
            TextView useTime = (TextView) viewItem.findViewById(R.id.useTime);
            ImageView iconStart = (ImageView) viewItem.findViewById(R.id.iconstart);
            ImageView iconEnd = (ImageView) viewItem.findViewById(R.id.iconend);

            // The start icon marks a train whose origin is the boarding station, and the end icon
            // one whose terminus is the arrival station; otherwise both keep the visibility set in
            // the layout.
            if (mDataList.get(i).getFirstStation().equals(mDataList.get(i).getStartStation())) {
                iconStart.setVisibility(View.VISIBLE);
            }
            if (mDataList.get(i).getTerminalStation().equals(mDataList.get(i).getArriveStation())) {
                iconEnd.setVisibility(View.VISIBLE);
            }

            type.setText(mDataList.get(i).getTrainNumber());
            startTime.setText(mDataList.get(i).getStartTime());
            endTime.setText(mDataList.get(i).getArriveTime());
            startStatus.setText(mDataList.get(i).getStartStation());
            endStatus.setText(mDataList.get(i).getArriveStation());
            // The duration must contain a colon: "05:30" splits into 05 and 30 and is shown as
            // 05时30分.
            String[] timeArr = mDataList.get(i).getUseTime().split("\\:");
            useTime.setText(timeArr[0] + "时" + timeArr[1] + "分");

            return viewItem;
        }
    }
}
