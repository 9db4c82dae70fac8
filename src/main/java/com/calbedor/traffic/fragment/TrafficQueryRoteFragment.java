/*
 * Looks up bus transfer plans between a start and an end station and lists one summary row per
 * plan. onCreateView shows the station names and starts a worker thread that downloads an XML
 * reply into mData and posts what=1 on success or what=2 on an IOException. On what=1 the handler
 * runs initData, which turns the XML into nested "childNodes" arrays with JSONML and fills
 * mListRote with one RoteEntity list per plan, then sets the adapter. Each row's tag carries that
 * plan's legs and a summary string, which the click listener passes on to the detail activity.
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
import com.calbedor.traffic.activity.TrafficQueryRoteDetailActivity;
import com.calbedor.traffic.entity.RoteEntity;
import com.calbedor.traffic.util.UrlDeal;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;

import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONML;
import org.json.JSONObject;
import org.json.XMLTokener;

public class TrafficQueryRoteFragment extends AbsTRSFragment {
    private TextView mStartText, mEndText;
    private String mStartParam, mEndParam;
    private View mLoadingView;
    private ListView mList;
    private String mData;
    /**
     * Number of plans read by the last initData; it bounds the outer parse loop.
     */
    private int lineCount;
    private String tag = "childNodes";

    public static String EXTRA_START = "start";
    public static String EXTRA_END = "end";

    /**
     * Reassigned to a fresh list for each plan in initData, so it ends up as the last plan's legs.
     */
    private List<RoteEntity> mListSingle = new ArrayList<RoteEntity>();// 存放一条方案的数据
    private List<List<RoteEntity>> mListRote = new ArrayList<List<RoteEntity>>();// 所有数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the inflater and container passed in are not used.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.bus_rote_fragment, null);

        // The fragment needs arguments holding both EXTRA_START and EXTRA_END; the same strings
        // are shown on screen and sent in the query.
        mStartParam = getArguments().getString(EXTRA_START);
        mEndParam = getArguments().getString(EXTRA_END);
        mLoadingView = v.findViewById(R.id.loading_view);
        mList = (ListView) v.findViewById(R.id.list);
        mStartText = (TextView) v.findViewById(R.id.start);
        mEndText = (TextView) v.findViewById(R.id.end);

        mStartText.setText(mStartParam);
        mEndText.setText(mEndParam);
        TopBar topbar = (TopBar) v.findViewById(R.id.topbar);


        topbar.setTitleText("换乘方案");
        // 设置标题栏的左侧按钮
        topbar.setOnLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
        // 在子线程中请求数据,在handler中解析数据并设置adapter
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each query value is URI-encoded before it is formatted into the request string.
                String city = UrlDeal.encodeURIComponent("银川");
                String start = UrlDeal.encodeURIComponent(mStartParam);
                String end = UrlDeal.encodeURIComponent(mEndParam);
                String reqUrl = String.format("http://webservice.36wu.com/mapService.asmx/GetTransferInfoByStation?city=%s&startStation=%s&endStation=%s&UserId=YOUR_USER_ID", city, start, end);
                Message msg = new Message();
                try {
                    // mData is written on the worker thread before the message is sent, and the
                    // handler reads it only after what=1 arrives.
                    mData = Util.getString(getActivity(), reqUrl, "UTF-8");
                    msg.what = 1;
                    handler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        }).start();

        return v;
    }

    public void onBtnBackClick(View v) {
        getActivity().finish();
    }

    /**
     * Created at field initialisation with the no-argument constructor, so it is bound to the
     * looper of the thread that builds the fragment; handleMessage runs there and may touch views.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The reply can arrive after the fragment is detached; returning here keeps it from
            // using a missing activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    initData();
                    // The adapter is set even when initData stopped on a JSONException, so only
                    // the plans finished before the error are listed.
                    mList.setAdapter(new adapter());
                    mList.setOnItemClickListener(listener);
                    mLoadingView.setVisibility(View.GONE);
                    break;
                case 2:
                    Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
                    mLoadingView.setVisibility(View.GONE);
                    break;
            }
        }
    };
    AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                long id) {

            // The tag layout comes from getView: index 0 holds the plan's leg list and index 1
            // holds "lineText&distance&stops".
            List<RoteEntity> listData = (List<RoteEntity>) ((List) view.getTag()).get(0);
            String data = (String) ((List) view.getTag()).get(1);
            Intent intent = new Intent(getActivity(), TrafficQueryRoteDetailActivity.class);
            // The cast is needed because putExtra takes a Serializable and the declared type is
            // List.
            intent.putExtra(TrafficQueryRoteDetailActivity.EXTRA_LIST, (Serializable) listData);
            intent.putExtra(TrafficQueryRoteDetailActivity.EXTRA_DATA, data);
            startActivity(intent);
        }
    };

    private void initData() {
        XMLTokener xmlTokener = new XMLTokener(mData);
        try {

            // Both lists are emptied first so that a repeated parse does not add to earlier
            // results.
            mListSingle.clear();
            mListRote.clear();
            JSONObject obj = JSONML.toJSONObject(xmlTokener);

            // JSONML places child elements under "childNodes"; when the first top-level child's
            // content renders as "[0]", only a toast is shown and mListRote stays empty.
            if (obj.getJSONArray(tag).getJSONObject(0).getJSONArray(tag).toString().equals("[0]")) {
                Toast.makeText(getActivity(), "无相关数据", Toast.LENGTH_LONG).show();
            } else {
                // The second top-level child holds one child element per plan.
                lineCount = obj.getJSONArray(tag).getJSONObject(1).getJSONArray(tag).length();
                for (int i = 0; i < lineCount; i++) {

                    int stationCount = obj.getJSONArray(tag).getJSONObject(1).getJSONArray(tag).getJSONObject(i).getJSONArray(tag).length();
                    // A new list per plan keeps each entry of mListRote separate; reusing one list
                    // would make every entry the same object.
                    mListSingle = new ArrayList<RoteEntity>();

                    for (int j = 0; j < stationCount; j++) {
                        RoteEntity entity = new RoteEntity();
                        // Children 0 to 4 of leg j give start, end, line, stops and distance; each
                        // is stored as JSONArray text with its brackets and quotes, for example
                        // ["K1(A-B)"].
                        String start = obj.getJSONArray(tag).getJSONObject(1).getJSONArray(tag).getJSONObject(i).getJSONArray(tag).getJSONObject(j).getJSONArray(tag).getJSONObject(0).getJSONArray(tag).toString();
                        String end = obj.getJSONArray(tag).getJSONObject(1).getJSONArray(tag).getJSONObject(i).getJSONArray(tag).getJSONObject(j).getJSONArray(tag).getJSONObject(1).getJSONArray(tag).toString();
                        String line = obj.getJSONArray(tag).getJSONObject(1).getJSONArray(tag).getJSONObject(i).getJSONArray(tag).getJSONObject(j).getJSONArray(tag).getJSONObject(2).getJSONArray(tag).toString();
                        String status = obj.getJSONArray(tag).getJSONObject(1).getJSONArray(tag).getJSONObject(i).getJSONArray(tag).getJSONObject(j).getJSONArray(tag).getJSONObject(3).getJSONArray(tag).toString();
                        String distance = obj.getJSONArray(tag).getJSONObject(1).getJSONArray(tag).getJSONObject(i).getJSONArray(tag).getJSONObject(j).getJSONArray(tag).getJSONObject(4).getJSONArray(tag).toString();
                        entity.setStart(start);
                        entity.setEnd(end);
                        entity.setLine(line);
                        entity.setStatus(status);
                        entity.setDistance(distance);
                        mListSingle.add(entity);
                    }
                    mListRote.add(mListSingle);
                }

            }

        } catch (JSONException e) {
            // After a JSONException the plan being built is dropped, while the plans already added
            // to mListRote stay.
            e.printStackTrace();
        }
    }

    class adapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per plan.
            return mListRote.size();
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
            // A new row is inflated on every call; convertView is not reused.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.bus_rote_fragment_item, null);
            TextView line = (TextView) view.findViewById(R.id.line);
            TextView distance = (TextView) view.findViewById(R.id.distance);
            TextView statusCount = (TextView) view.findViewById(R.id.statusCount);

            String lineText = "";
            int stopCount = 0;
            int dis = 0;
            for (int i = 0; i < mListRote.get(index).size(); i++) {
                // Cutting at the first "(" and then dropping two characters removes the leading ["
                // of the JSON text, so ["K1(A-B)"] becomes ["K1 and then K1.
                String s = mListRote.get(index).get(i).getLine().split("\\(")[0];
                String symbol = (i == (mListRote.get(index).size() - 1) ? "" : "→");

                lineText += s.substring(2, s.length()) + symbol;
                // Stops are counted as the ';'-separated entries of the leg's status text, so
                // "a;b;c" adds 3.
                stopCount += mListRote.get(index).get(i).getStatus().split("\\;").length;
                String distanceStr = mListRote.get(index).get(i).getDistance();  // 取出距离
                // All non-digits are stripped before parsing, so ["1500m"] adds 1500 to dis.
                String digits = Pattern.compile("[^0-9]").matcher(distanceStr).replaceAll("");
                dis += Integer.parseInt(digits);
            }

            line.setText(lineText);
            // dis is divided by 1000 and formatted with "#.0": 2500 shows as "2.5" and 500 as
            // ".5", because "#" prints no leading zero.
            distance.setText(new DecimalFormat("#.0").format((float) dis / 1000) + "公里");
            statusCount.setText(stopCount + "站");
            // The tag list is what the click listener reads: the legs first, then the summary, for
            // example "K1→K2&2500&7".
            List list = new ArrayList();
            list.add(mListRote.get(index));  // 每个节点的数据
            list.add(lineText + "&" + dis + "&" + stopCount);

            view.setTag(list);
            return view;
        }
    }
}
