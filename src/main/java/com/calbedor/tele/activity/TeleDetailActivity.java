/*
 * Shows a phone directory loaded from a JSON file whose directory comes in the launching intent.
 * onCreate binds the list and loading view, then initData fetches the file asynchronously; the
 * callback fills mDataList and installs an adapter over that same list. Each row shows a name cut
 * to 7 characters and a number taken from the item summary, and a tap opens the dialer with that
 * number.
 */
package com.calbedor.tele.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.types.ListItem;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.yinchuannews.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeleDetailActivity extends TRSFragmentActivity{
	public static String EXTRA_URL = "url";
	private Context mContext = this;
	private PullToRefreshListView mList;
	private String mUrl;
	private View mLoadingView;
	private List<ListItem> mDataList = new ArrayList<ListItem>();	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.telephone_detail);
		
		// The extra must end with a slash, as index.json is appended directly; a missing extra
		// gives the string nullindex.json by Java string concatenation.
		mUrl = getIntent().getStringExtra(EXTRA_URL)+"index.json";
		mList = (PullToRefreshListView)this.findViewById(R.id.listid);
		mList.setOnItemClickListener(listener);
		mLoadingView = this.findViewById(R.id.loading_view);
		
		initData();
	}

	public void onBtnMenuClick(View btn) {
		finish();
	}

	
	public void onBtnSettingClick(View btn) {
		
	}
	
	
	private void initData(){
		// A response that fails to parse, like a failed load, hides the loading view and shows an error.
		mLoadingView.setVisibility(View.VISIBLE);
		RemoteDataService remote = new RemoteDataService(mContext);
		remote.loadJSON(mUrl, new BaseDataAsynCallback() {
			
			@Override
			public void onDataLoad(String result) {
				// Clearing first keeps a repeated load from doubling the entries.
				mDataList.clear();
				try {
					JSONObject obj = new JSONObject(result);
					// The body must be an object with a datas array; if parsing stops partway,
					// mDataList keeps the items already added but no adapter is set.
					JSONArray datas = obj.getJSONArray("datas");
					for(int i=0, len=datas.length(); i<len; i++){
						ListItem item = new ListItem(datas.getJSONObject(i));
						mDataList.add(item);
					}
					
					mLoadingView.setVisibility(View.GONE);
					mList.setAdapter(new adapter(mDataList));
				} catch (JSONException e) {
					e.printStackTrace();
					onError(mUrl);
				}
			}

			@Override
			public void onError(String url) {
				mLoadingView.setVisibility(View.GONE);
				Toast.makeText(mContext, R.string.data_parse_wrong, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	class adapter extends BaseAdapter{
		private List<ListItem> list;
		/**
		 * Keeps a reference to the activity's list, not a copy.
		 */
		public adapter(List<ListItem> list){
			this.list = list;
		}
		
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View mainView =LayoutInflater.from(mContext).inflate(R.layout.telephone_detail_item, null);
			TextView title = (TextView)mainView.findViewById(R.id.text_id);
			TextView number = (TextView)mainView.findViewById(R.id.phoneNumber);
			// A 10-character title shows as its first 7 characters plus an ellipsis; 7 or fewer
			// show whole.
			title.setText(list.get(position).getTitle().length()>7?list.get(position).getTitle().substring(0, 7)+"...":list.get(position).getTitle());
			number.setText(list.get(position).getSummary());
			// the phone number is kept in the tag for the dial action
			mainView.setTag(list.get(position).getSummary());
			return mainView;
		}
		
	}

	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// ACTION_DIAL only opens the dialer with the number filled in; reading the number from
			// the tapped row's tag needs no lookup by position.
			Intent intent =new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+view.getTag().toString())); 
			startActivity(intent); 
		}
		
	};
	
}
