/*
 * Shows the stop list for one train number. onCreate reads the number extra, puts it in the top
 * bar and starts a worker thread that only downloads the raw reply into mData, leaving all parsing
 * to the main thread. handler receives code 1 after a download that did not throw. Then
 * dataFactory converts the XML with JSONML into mDataList, and a new adapter is bound. On code 2
 * it shows the server-error toast. The adapter strips the array brackets from each stored field
 * and pads arrival times to two-digit hours and minutes.
 */
package com.calbedor.yinchuannews.train.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.train.entity.TrainEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONML;
import org.json.JSONObject;
import org.json.XMLTokener;

public class TrainNumberResultActivity extends TRSFragmentActivity {
    public static String EXTRA_NUMBER = "number";

    private Context mContext = this;
    private String mKey;
    private ListView mList;
    private String mData;
    private List<TrainEntity> mDataList = new ArrayList<>();
    private View mLoadingView;
    /**
     * The number of root children, which is the count of stops the loop tries to read.
     */
    private int mStatusCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_number_result);
        mList = (ListView) findViewById(R.id.list);
        mKey = getIntent().getStringExtra(EXTRA_NUMBER);

        TopBar topBar= (TopBar) findViewById(R.id.topbar);
        topBar.setTitleText(mKey);
        mLoadingView=findViewById(R.id.loading_view);
        mLoadingView.setVisibility(View.VISIBLE);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                String url = String.format("http://webservice.36wu.com/TrainService.asmx/GetTrainDetailInfoByTrainNumber?trainNumber=%s&UserId=YOUR_USER_ID", mKey);
                try {
                    // Code 1 is set before the download, and only an IOException from the download
                    // changes it to 2.
                    msg.what=1;
                    // mData is written here and read by dataFactory only after this message is
                    // handled, which orders the two accesses.
                    mData = Util.getString(mContext,url,"UTF-8");
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    msg.what=2;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Bound to the main thread when the activity is constructed, so the parsing and view updates
     * in case 1 run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // dataFactory must run before the adapter is created, because getCount reads
                    // the list it fills.
                    dataFactory();
                    mList.setAdapter(new adapter());
                    break;
                case 2:
                    serverError();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBtnBackClick(View view) {
        finish();
    }

    private void dataFactory() {
        // The loading view is hidden first, so it goes away on every result, including empty and
        // unparsable replies.
        mLoadingView.setVisibility(View.GONE);

        // A null or empty reply skips parsing and leaves mDataList untouched.
        if (mData == null || mData.length() == 0) {
            Toast.makeText(mContext, "", Toast.LENGTH_LONG).show();
        } else {
            try {
                XMLTokener xmlTokener = new XMLTokener(mData);
                mDataList.clear();
                JSONObject obj = JSONML.toJSONObject(xmlTokener);
                // If the first leaf's children serialize as "[false]", the result is treated as
                // having no data. mDataList stays empty.
                if (obj.getJSONArray("childNodes").getJSONObject(0).getJSONArray("childNodes").getJSONObject(0).getJSONArray("childNodes").toString().equals("[false]")) {
                    Toast.makeText(mContext, "无相关数据", Toast.LENGTH_LONG).show();
                } else {
                    // Each child of the root is one stop. A stop that fails to parse ends the loop,
                    // and the adapter counts only the stops in mDataList.
                    mStatusCount = obj.getJSONArray("childNodes").length();
                    for (int i = 0; i < mStatusCount; i++) {
                        TrainEntity entity = new TrainEntity();
                        // Within a stop, child 3 holds the station, 5 the departure time and 6 the
                        // arrival time. Each is stored as its serialized childNodes array,
                        // brackets and quotes included.
                        String start = obj.getJSONArray("childNodes").getJSONObject(i).getJSONArray("childNodes").getJSONObject(3).getJSONArray("childNodes").toString();
                        entity.setStartStation(start);
                        String startTime = obj.getJSONArray("childNodes").getJSONObject(i).getJSONArray("childNodes").getJSONObject(5).getJSONArray("childNodes").toString();
                        entity.setStartTime(startTime);
                        String endTime = obj.getJSONArray("childNodes").getJSONObject(i).getJSONArray("childNodes").getJSONObject(6).getJSONArray("childNodes").toString();
                        entity.setArriveTime(endTime);
                        mDataList.add(entity);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs after a failed download, and no adapter is bound.
     */
    public void serverError(){
        Toast.makeText(mContext, "服务器错误", Toast.LENGTH_LONG).show();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * The row count is mDataList.size(), the stops actually parsed.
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
            // A new row view is inflated for each position; the index label is 1-based, so
            // position 0 shows 1.
            View viewItem = LayoutInflater.from(mContext).inflate(R.layout.train_number_result_item, null);
            TextView index = (TextView) viewItem.findViewById(R.id.index);
            TextView text = (TextView) viewItem.findViewById(R.id.text);
            TextView startTime = (TextView) viewItem.findViewById(R.id.startTime);
            TextView endTime = (TextView) viewItem.findViewById(R.id.endTime);
            index.setText(i + 1 + "");
            // substring(2, length - 2) removes the [" and "] left by the array serialization, so
            // ["12:05"] becomes 12:05.
            text.setText(mDataList.get(i).getStartStation().substring(2, mDataList.get(i).getStartStation().length() - 2));
            startTime.setText(mDataList.get(i).getStartTime().substring(2, mDataList.get(i).getStartTime().length() - 2));

            String[] endTimeArr = mDataList.get(i).getArriveTime().substring(2, mDataList.get(i).getArriveTime().length() - 2).split("\\:");
            String endTimestr;
            // Only a value with exactly one colon is padded: "8:5" becomes 08:05 and "12:30" stays
            // 12:30, while anything else is shown stripped but unpadded.
            if (endTimeArr.length == 2) {
                String hours;
                String minutes;
                if (endTimeArr[0].length() == 2) {
                    hours = endTimeArr[0];
                } else {
                    hours = "0" + endTimeArr[0];
                }
                if (endTimeArr[1].length() == 2) {
                    minutes = endTimeArr[1];
                } else {
                    minutes = "0" + endTimeArr[1];
                }
                endTimestr = hours + ":" + minutes;
            } else {
                endTimestr = mDataList.get(i).getArriveTime().substring(2, mDataList.get(i).getArriveTime().length() - 2);
            }
            endTime.setText(endTimestr);

            return viewItem;
        }
    }
}
