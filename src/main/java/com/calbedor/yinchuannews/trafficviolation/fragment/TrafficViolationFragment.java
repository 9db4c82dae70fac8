/*
 * Gathers a plate number, vehicle type and frame number, queries a remote traffic-violation
 * service, and opens a detail screen with the result. Network calls run on plain background
 * threads, which store the raw JSON in fields and then send a Message. The handler does all UI
 * work for three message codes: 1 means the vehicle-type list arrived, 2 means the violation query
 * returned, and 3 means either request failed. The vehicle-type list is downloaded again each time
 * the popup is opened, and the chosen type's id is kept for the later query.
 */
package com.calbedor.yinchuannews.trafficviolation.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.types.ListItem;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.trafficviolation.activity.TrafficViolationDetailActivity;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.endlessstudio.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrafficViolationFragment extends AbsTRSFragment {
	private Button mCarTypeBtn;
	private PopupWindow mPopupWindow;
	/**
	 * Holds the summary of the chosen vehicle-type item, which is sent as the hpzl query
	 * parameter; it stays null until the user picks an entry.
	 */
	private String mCarTypeId;
	/**
	 * Written by the type-list worker thread before it sends message 1, and parsed by
	 * initPopupWindow when the handler receives that message.
	 */
	private String mCarTypeJsonStr;
	private EditText mHphm, mEngineno, mTrueEngineno;
	private Button mSubmit;
	private String mCarResultJsonStr;
	private View mMainView, mLoadingView;
	/**
	 * Backs the popup list; the handler passes this same list into initPopupWindow as its list
	 * argument, so the adapter and the click handler both see the parsed entries.
	 */
	private List<ListItem> mCarTypeDataList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.traffic_violation, null);
		((TopBar) getActivity().findViewById(R.id.topbar)).setTitleText("违章查询");
		initView(contentView);
		return contentView;
	}

	private void initView(View view) {
		mMainView = view;
		mCarTypeBtn = (Button) view.findViewById(R.id.cartype_btnid);
		mPopupWindow = new PopupWindow(getActivity());
		mHphm = (EditText) view.findViewById(R.id.carid_edittextid);
		mEngineno = (EditText) view.findViewById(R.id.enginenoid);
		mTrueEngineno = (EditText) view.findViewById(R.id.trueenginenoid);
		mSubmit = (Button) view.findViewById(R.id.submit);
		mSubmit.setOnClickListener(submitListener);
		mCarTypeBtn.setOnClickListener(btnLis);
		mLoadingView = view.findViewById(R.id.loading_view);
	}

	/**
	 * 初始化弹出窗口
	 * 
	 * @param mContext
	 * @param list
	 * @throws JSONException
	 */
	private void initPopupWindow(final Context mContext,
			final List<ListItem> list) throws JSONException {
		// Clearing before refilling keeps entries from piling up when the popup is opened again
		// and the types are fetched anew.
		mCarTypeDataList.clear();
		// Throws JSONException if the body is not a JSON object with a "result" array; the handler
		// catches it, shows a failure toast and does not show the popup.
		JSONArray carTypes = new JSONObject(mCarTypeJsonStr)
				.getJSONArray("result");
		for (int i = 0; i < carTypes.length(); i++) {
			ListItem listItem = new ListItem(carTypes.getJSONObject(i));
			mCarTypeDataList.add(listItem);
		}
		View view = LayoutInflater.from(mContext).inflate(R.layout.cartype,
				null);
		ListView listView = (ListView) view.findViewById(R.id.pic_detail_dialog);
		listView.setAdapter(new adapter(list, mContext));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// The position indexes the same list the adapter draws from, so the title shown on
				// the button matches the tapped row.
				mCarTypeBtn.setText(list.get(position).getTitle());
				mCarTypeId = list.get(position).getSummary();
				mPopupWindow.dismiss();
			}
		});
		// The popup is sized from the display in pixels; for example, a 1080x1920 screen gives a
		// 864x1536 popup.
		int width = (int) (getWidth() * 0.8);
		int height = (int) (getHeight() * 0.8);
		mPopupWindow.setWidth(width);
		mPopupWindow.setHeight(height);
		// Making the popup focusable and touchable outside lets a tap elsewhere or the back key
		// dismiss it without a selection.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		mPopupWindow.setContentView(view);
	}

	View.OnClickListener btnLis = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Tapping while the popup is open closes it; otherwise a new fetch starts and the
			// popup appears only once message 1 is handled.
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				showPopupWindow();
			}
		}
	};

	/**
	 * load pop window data
	 */
	private void showPopupWindow() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs on a worker thread, so the result is handed over through the
					// shared field and the handler rather than by touching views here.
					mCarTypeJsonStr = Util
							.getString(
									getActivity(),
									"http://v.juhe.cn/wz/hpzl?key=YOUR_JUHE_APP_KEY",
									"UTF-8");
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * popup window适配器
	 * 
	 *
	 */
	public class adapter extends BaseAdapter {
		private List<ListItem> list;
		private Context mContext;

		public adapter(List<ListItem> list, Context context) {
			this.list = list;
			mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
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
		public View getView(int index, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; only the title text is rebound for the new
			// position.
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.cartype_item, null);
			TextView textview = (TextView) convertView
					.findViewById(R.id.title_text_id);
			textview.setText(list.get(index).getTitle());
			return convertView;
		}
	}

	/**
	 * 提交查询
	 */
	View.OnClickListener submitListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mHphm.getText().length() == 0) {
				Toast.makeText(getActivity(), "请输入车牌号!", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Vehicle type counts as unchosen while the button still shows its prompt text, which
			// onItemClick replaces with a type title.
			if (mCarTypeBtn.getText().equals("请点击选择车辆类型")) {
				Toast.makeText(getActivity(), "请选择车辆类型!", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (mEngineno.getText().length() == 0) {
				Toast.makeText(getActivity(), "请输入车架号!", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// The loading view stays visible until the handler receives message 2 or 3.
			mLoadingView.setVisibility(View.VISIBLE);
			// 开启线程请求
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The plate text is appended after a fixed percent-encoded prefix, and
						// both user fields are URL-encoded as UTF-8; mCarTypeId is inserted
						// without encoding.
						String url = "http://v.juhe.cn/wz/query?key=YOUR_JUHE_APP_KEY"
								+ "&city=NX_YINCHUAN"
								+ "&hphm=%E5%AE%81A"
								+ URLEncoder.encode(mHphm.getText().toString().trim(), "UTF-8")
								+ "&hpzl="
								+ mCarTypeId
								+ "&classno="
								+ URLEncoder.encode(mEngineno.getText().toString().trim(), "UTF-8");

						mCarResultJsonStr = Util.getString(getActivity(), url,
								"utf-8");
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only codes 1, 2 and 3 are handled; any other what value is ignored.
			switch (msg.what) {
			case 1:// 加载数据
				// The fetch may finish after the fragment has detached, so a null activity aborts
				// the case before any view or toast is used.
				if (getActivity() == null) {
					break;
				}
				try {
					initPopupWindow(getActivity(), mCarTypeDataList);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "查询失败,请稍后重试!", Toast.LENGTH_LONG).show();
					break;
				}
				// The x offset is one tenth of the screen width, matching the 80% popup width; on
				// a 1080-pixel screen that is 108 pixels.
				mPopupWindow.showAsDropDown(mMainView
						.findViewById(R.id.locationid), (int) (getWidth() * 0.1), 0);
				break;
			case 2:// 查询返回
				// The spinner is hidden first, so it goes away even when parsing below fails.
				mLoadingView.setVisibility(View.GONE);
				try {
					if (getActivity() != null) {
						JSONObject obj = new JSONObject(mCarResultJsonStr);
						String result = obj.getString("reason");
						// Result codes 203 through 208 each get their own toast with the server's
						// reason appended; any other code, including success, falls to the last
						// branch.
						if (obj.getString("resultcode").equals("203")) {
							Toast.makeText(getActivity(), "查询超时!\n" + result,
									Toast.LENGTH_LONG).show();
						} else if (obj.getString("resultcode").equals("204")) {
							Toast.makeText(getActivity(),
									"请求参数不符合城市列表中的规范!\n" + result,
									Toast.LENGTH_LONG).show();
						} else if (obj.getString("resultcode").equals("206")) {
							Toast.makeText(getActivity(),
									"车牌号/发动机/车架号/证书号不正确!\n" + result,
									Toast.LENGTH_LONG).show();
						} else if (obj.getString("resultcode").equals("207")) {
							Toast.makeText(getActivity(),
									"交管网络问题暂时无法返回，请重试!\n" + result,
									Toast.LENGTH_LONG).show();
						} else if (obj.getString("resultcode").equals("208")) {
							Toast.makeText(getActivity(), "该城市正在维护!\n" + result,
									Toast.LENGTH_LONG).show();
						} else {
							// This branch requires a "result" object; if it is missing, the
							// JSONException below is thrown and no screen opens.
							String violationResultStr = obj.getJSONObject(
									"result").toString();
							Intent intent = new Intent(getActivity(),
									TrafficViolationDetailActivity.class);
							intent.putExtra(TrafficViolationDetailActivity.EXTRA_PARAM, violationResultStr);
							startActivity(intent);
						}
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the user sees no message, and the spinner
					// has already been hidden.
					e.printStackTrace();
				}
				break;
			case 3:
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "查询失败,请稍后重试!", Toast.LENGTH_LONG).show();
				}
				// The spinner is hidden here even when the activity is gone, because the view
				// belongs to this fragment's layout.
				mLoadingView.setVisibility(View.GONE);
				break;
			}
		}
	};

	/**
	 * Reads the current display metrics through the activity, so it needs the fragment to be
	 * attached.
	 */
	public int getWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取分辨率
		return dm.widthPixels;
	}

	public int getHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
