/*
 * Searches for stations by name and lists each match with the bus lines that stop there.
 * onCreateView uses mKey as the title and starts a worker thread that fetches an XML reply into
 * mData; it posts what=1 on success or what=2 on any exception. On what=1 the handler runs
 * dataFactory, which uses JSONML to read each top-level child into a StatusEntity holding raw
 * place and line text, then sets the adapter. getView cuts these texts into display strings and
 * tags the row with the place name, which the click listener forwards along with the line and
 * place texts.
 */
package com.calbedor.traffic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.traffic.activity.TrafficQueryStatueDetailActivity;
import com.calbedor.traffic.util.UrlDeal;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;

import java.util.ArrayList;
import java.util.List;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONML;
import org.json.JSONObject;
import org.json.XMLTokener;

public class TrafficQueryStatusFragment extends AbsTRSFragment {
    public static String EXTRA_KEY = "key";
    private View mLoadingView;
    private String mKey, mData;
    /**
     * Number of top-level children in the reply; it bounds the parse loop.
     */
    private int mPlaceCount;
    private ListView mList;
    private String tag = "childNodes";
    /**
     * The rows shown by the adapter, rebuilt by each dataFactory call.
     */
    private List<StatusEntity> mDataList = new ArrayList<StatusEntity>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.bus_status_fragment, null);
        TopBar topbar = (TopBar) v.findViewById(R.id.topbar);
        // The fragment needs an argument under EXTRA_KEY; it serves as both the title and the
        // searched name.
        mKey = getArguments().getString(EXTRA_KEY);
        mLoadingView=v.findViewById(R.id.loading_view);

        topbar.setTitleText(mKey);
        // 设置标题栏的左侧按钮
        topbar.setOnLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mList = (ListView) v.findViewById(R.id.listid);

        mLoadingView.setVisibility(View.VISIBLE);
        // The download runs off the UI thread, and its result reaches the handler through mData
        // and msg.what.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    String city = UrlDeal.encodeURIComponent("银川");
                    String stationKey = UrlDeal.encodeURIComponent(mKey);
                    String reqUrl = String.format("http://webservice.36wu.com/mapService.asmx/GetStationInfoByName?city=%s&name=%s&UserId=YOUR_USER_ID", city, stationKey);
                    mData = Util.getString(getActivity(), reqUrl, "UTF-8");
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }).start();
        return v;

    }

    /**
     * Bound to the looper of the thread that creates the fragment, so dataFactory and the view
     * updates run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // The loading view is hidden before parsing, so it also disappears when the
                    // result is empty.
                    mLoadingView.setVisibility(View.GONE);
                    dataFactory();
                    break;
                case 2:
                    Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
                    mLoadingView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    private void dataFactory() {
        XMLTokener xmlTokener = new XMLTokener(mData);
        try {
            mDataList.clear();
            JSONObject obj = JSONML.toJSONObject(xmlTokener);
            // Without a "childNodes" key the method returns before setting the adapter, so the
            // list shows nothing.
            if(!obj.has(tag)){
                Toast.makeText(getActivity(),"无相关数据",Toast.LENGTH_LONG).show();
                return;
            }
            // A place that fails to parse ends the loop. getCount follows mDataList, not this value.
            mPlaceCount = obj.getJSONArray(tag).length();

            for (int i = 0; i < mPlaceCount; i++) {
                StatusEntity entity = new StatusEntity();
                // Child 0 of each place is its name and child 2 is its line list; both are kept as
                // JSONArray text, for example ["Central"].
                String place = obj.getJSONArray(tag).getJSONObject(i).getJSONArray(tag).getJSONObject(0).getJSONArray(tag).toString();
                String line = obj.getJSONArray(tag).getJSONObject(i).getJSONArray(tag).getJSONObject(2).getJSONArray(tag).toString();
                entity.setPlace(place);
                entity.setLine(line);
                mDataList.add(entity);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a JSONException too, so any entries parsed before the error are still
        // shown.
        mList.setAdapter(new adapter());
        mList.setOnItemClickListener(listener);
    }

    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {
            Intent intent = new Intent(getActivity(), TrafficQueryStatueDetailActivity.class);
            // A null line is sent as an empty string.
            intent.putExtra(TrafficQueryStatueDetailActivity.EXTRA_LINE,mDataList.get(position).getLine()==null?"":mDataList.get(position).getLine());
            intent.putExtra(TrafficQueryStatueDetailActivity.EXTRA_STATUS, mDataList.get(position).getPlace());
            // The tag holds the place name set in getView, without the JSON quotes.
            intent.putExtra(TrafficQueryStatueDetailActivity.EXTRA_KEY, view.getTag().toString());
            startActivity(intent);
        }
    };

    /**
     * Holds the raw JSON array text of one place and of its line list; getView does all the
     * cutting.
     */
    class StatusEntity {
        private String place;

        public String getPlace() {
            return place;
        }

        public String getLine() {
            return line;
        }

        public void setPlace(String place) {
            this.place = place;
        }

        public void setLine(String line) {
            this.line = line;
        }

        private String line;  // 行车路线

    }

    class adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();   // 将解析的数量传入
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int index, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.bus_status_fragment_item, null);
            TextView place = (TextView) view.findViewById(R.id.place);
            TextView count = (TextView) view.findViewById(R.id.count);
            TextView line = (TextView) view.findViewById(R.id.line);


            // Splitting on the double quote and taking piece 1 pulls out the text between the
            // first pair of quotes: ["Central"] gives Central.
            place.setText(mDataList.get(index).getPlace().split("\"")[1]);
            // The line count is the number of ';'-separated entries in the line text.
            count.setText(mDataList.get(index).getLine().split("\\;").length + "");
            String lineNames = "";
            String lineNamesShort = "";
            boolean shortFlag = false;
            // Each entry is cut at its first "(" and followed by two spaces, so ["L1(x);L2(y)"]
            // builds ["L1  L2  .
            for (int i = 0; i < mDataList.get(index).getLine().split("\\;").length; i++) {
                // 超过四条线路时只显示前四条
                if (i == 4) {

                    // This is reached only with five or more lines. lineNamesShort keeps the first four
                    // names.
                    shortFlag = true;
                    lineNamesShort = lineNames;
                }
                lineNames += mDataList.get(index).getLine().split("\\;")[i].split("\\(")[0] + "  ";
            }
            // Piece 1 of the quote split drops the leading [", so the example shows "L1  L2  ";
            // with five or more lines, only the first four names are shown, followed by "...".
            line.setText(shortFlag ? lineNamesShort.split("\"")[1] + "..." : lineNames.split("\"")[1]);
            // The row tag carries the cleaned place name for the click listener.
            view.setTag(mDataList.get(index).getPlace().split("\"")[1]);
            return view;
        }

    }

}
