/*
 * Shows the violation records for one vehicle as a list whose rows reveal a detail footer when
 * tapped. onCreate reads a JSON string from the EXTRA_PARAM intent extra, records the screen width
 * and density, connects the list to the inner adapter, and then calls addData. addData parses the
 * "lists" array into CarInfo entries in mList and refreshes the adapter. The adapter reads mList
 * and also writes the car id and record count into the header views each time it builds a row.
 * Each row's footer is measured and hidden when the row is built, so the click handler can run
 * ViewExpandAnimation on it.
 */
package com.calbedor.yinchuannews.trafficviolation.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.trafficviolation.animation.ViewExpandAnimation;

import java.util.ArrayList;
import java.util.List;

import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficViolationDetailActivity extends TRSFragmentActivity {
    /**
     * Key under which the starting Intent must carry the raw JSON result string.
     */
    public static final String EXTRA_PARAM = "param";

    private static final String TAG = "ChrisExpand";
    private CustomListAdapter mAdapter;
    private ListView mListView;
    /**
     * getSystemInfo fills mLcdWidth and mDensity before the adapter exists; getView uses them to
     * measure each footer.
     */
    private int mLcdWidth = 0;
    private float mDensity = 0.0f;

    /**
     * The JSON must hold an "hphm" value, shown as the car id, and a "lists" array of records.
     */
    private String mViolationResult;
    private String mCarId;
    /**
     * Equals the length of "lists"; it is set only when that array exists.
     */
    private int mViolationCount;
    private TextView mCaridText;
    private TextView mCarViolationCountText;

    /**
     * 自定义类：违章信息
     */
    public class CarInfo {
        /**
         * Each field holds one string from a single element of "lists" and is empty when the key
         * is absent.
         */
        private String date;
        private String area;
        private String act;
        private String code;
        private String fen;
        private String money;
        private String handled;

        //字段set方法
        public void setDate(String date) {
            this.date = date;
        }

        //字段get方法
        public String getDate() {
            return date;
        }

        //字段set方法
        public void setArea(String area) {
            this.area = area;
        }

        //字段set方法
        public void setAct(String act) {
            this.act = act;
        }

        //字段set方法
        public void setCode(String code) {
            this.code = code;
        }

        //字段set方法
        public void setFen(String fen) {
            this.fen = fen;
        }

        //字段set方法
        public void setMoney(String money) {
            this.money = money;
        }

        //字段set方法
        public void setHandled(String handled) {
            this.handled = handled;
        }

        //字段get方法
        public String getArea() {
            return area;
        }

        //字段get方法
        public String getAct() {
            return act;
        }

        //字段get方法
        public String getCode() {
            return code;
        }

        //字段get方法
        public String getFen() {
            return fen;
        }

        //字段get方法
        public String getMoney() {
            return money;
        }

        //字段get方法
        public String getHandled() {
            return handled;
        }
    }

    /**
     * Filled only by addData. The adapter reads it directly, so any change must be followed by
     * notifyDataSetChanged.
     */
    private List<CarInfo> mList = new ArrayList<CarInfo>();

    /**
     * 自定义适配器
     */
    class CustomListAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public CustomListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since records have no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;

            if (getCount() == 0)
                return view;
            else {
                // A new row is inflated on every call and convertView is ignored, so each row
                // starts with its footer collapsed.
                view = mInflater.inflate(R.layout.violation_detail_item, null);
                TextView time = (TextView) view.findViewById(R.id.time);
                TextView reason = (TextView) view.findViewById(R.id.reason);
                TextView place = (TextView) view.findViewById(R.id.place);
                TextView money = (TextView) view.findViewById(R.id.money);
                TextView fraction = (TextView) view.findViewById(R.id.fraction);

                // The header texts are filled here rather than in addData, so they update only
                // when at least one row is built.
                mCaridText.setText(mCarId);
                mCarViolationCountText.setText("" + mViolationCount);

                // Keeps the date from its second character on and puts "2" in front, so
                // "x015-06-01" is shown as "2015-06-01"; the date must be at least one character
                // long.
                String dateTail = mList.get(position).getDate().substring(1, mList.get(position).getDate().length());
                time.setText("2" + dateTail);
                reason.setText(mList.get(position).getAct());
                place.setText(mList.get(position).getArea());
                money.setText(mList.get(position).getMoney() + "元");
                fraction.setText(mList.get(position).getFen() + "分");

                LinearLayout footer = (LinearLayout) view.findViewById(R.id.footer);

                // The width is the screen width minus 10 dp; for example, 1080 px at density 3
                // gives 1050 px. An unspecified height lets measure report the footer's natural
                // height.
                int widthSpec = View.MeasureSpec.makeMeasureSpec((int) (mLcdWidth - 10 * mDensity), View.MeasureSpec.EXACTLY);
                int heightSpec = View.MeasureSpec.UNSPECIFIED;

                footer.measure(widthSpec, heightSpec);

                LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) footer.getLayoutParams();
                // A negative bottom margin equal to the measured height, together with GONE, keeps
                // the footer from taking any space until the click handler animates it.
                param.bottomMargin = -footer.getMeasuredHeight();

                footer.setVisibility(View.GONE);
            }

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.violation_detail);

        mViolationResult = getIntent().getStringExtra(EXTRA_PARAM);

        // Must run before any row is built, because getView reads mLcdWidth and mDensity.
        getSystemInfo();
        mAdapter = new CustomListAdapter(this);
        mListView = (ListView) findViewById(R.id.lvMain);
        mListView.setDivider(null);
        mCaridText = (TextView) findViewById(R.id.carid);
        // These header views must be found before addData triggers getView, which writes to them.
        mCarViolationCountText = (TextView) findViewById(R.id.count);
        ((TopBar) findViewById(R.id.topbar)).setTitleText("违章查询");
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                Log.d(TAG, "onItemClick");
                // Looks up the footer inside the tapped row, so only that row animates.
                View footer = v.findViewById(R.id.footer);
                footer.startAnimation(new ViewExpandAnimation(footer));
            }
        });

        // Runs last so the adapter, list and header views already exist when it notifies.
        addData();
    }

    @Override
    public void onBtnBackClick(View view) {
        finish();
    }

    private void getSystemInfo() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mLcdWidth = dm.widthPixels;
        mDensity = dm.density;
    }


    /**
     * Appends one CarInfo per element of "lists"; missing keys become empty strings.
     */
    private void addData() {
        try {
            JSONObject obj = new JSONObject(mViolationResult);
            JSONObjectHelper dataHelper = new JSONObjectHelper(obj);

            JSONArray arr = dataHelper.getJSONArray("lists", null);
            // Read before the null check, so the car id is set even when "lists" is absent.
            mCarId = dataHelper.getString("hphm", "");
            if (arr == null) {
                // Returns without notifying the adapter, which leaves the list empty.
                return;
            }
            mViolationCount = arr.length();

            // With zero records, the user is told there are none and the activity is finished.
            // Execution continues, but the loop adds nothing.
            if (mViolationCount == 0) {
                Toast.makeText(this, "您目前没有违法记录，向遵纪守法的交通参与者致敬！", Toast.LENGTH_LONG).show();
                finish();
            }

            for (int i = 0; i < arr.length(); i++) {
                JSONObjectHelper helper = new JSONObjectHelper(arr.getJSONObject(i));
                CarInfo carInfo = new CarInfo();
                carInfo.setDate(helper.getString("date", ""));
                carInfo.setArea(helper.getString("area", ""));
                carInfo.setAct(helper.getString("act", ""));
                carInfo.setCode(helper.getString("code", ""));
                carInfo.setFen(helper.getString("fen", ""));
                carInfo.setMoney(helper.getString("money", ""));
                carInfo.setHandled(helper.getString("handled", ""));
                mList.add(carInfo);
            }
        } catch (JSONException e) {
            // Malformed JSON only logs the stack trace. Entries added before the failure stay in
            // mList, and the adapter is still refreshed.
            e.printStackTrace();
        }

        mAdapter.notifyDataSetChanged();
    }
}
