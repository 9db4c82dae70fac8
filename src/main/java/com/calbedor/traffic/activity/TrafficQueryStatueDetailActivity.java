/*
 * Lists the entries of a ";"-separated string passed under "line", one row per entry. Tapping a
 * row opens TrafficQueryLineActivity with the number taken from that row's stop text. The "key"
 * extra becomes the title, and "status" is stored but not read in the code shown.
 */
package com.calbedor.traffic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.util.RegularExpression;

public class TrafficQueryStatueDetailActivity extends TRSFragmentActivity {

	private ListView mList;
	public static String EXTRA_KEY = "key";
	public static String EXTRA_LINE = "line";
	public static String EXTRA_STATUS = "status";
	private String mLine;
	private String mStatus;
	private int mLineCount;
	private Context mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_status_fragment_detail);
		TopBar topBar = (TopBar) findViewById(R.id.topbar);
		topBar.setTitleText(getIntent().getStringExtra(EXTRA_KEY));
		mLine = getIntent().getStringExtra(EXTRA_LINE);
		mStatus = getIntent().getStringExtra(EXTRA_STATUS);
		mList = (ListView) findViewById(R.id.list);
		// The entry count fixes the list length. A missing "line" extra throws
		// NullPointerException here.
		mLineCount = mLine.split("\\;").length;
		mList.setAdapter(new adapter());
		mList.setOnItemClickListener(listener);
	}
	
	@Override
	public void onBtnBackClick(View view) {
		finish();
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,long id) {
			Intent intent = new Intent(mContext,TrafficQueryLineActivity.class);
			intent.putExtra(TrafficQueryLineActivity.EXTRA_KEY, view.getTag().toString());
			TrafficQueryStatueDetailActivity.this.startActivity(intent);
		}
	};

	class adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLineCount;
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
			// A new row is inflated on every call rather than reusing the recycled view. The
			// string is re-split for every row.
			View viewItem = LayoutInflater.from(mContext).inflate(R.layout.bus_status_fragment_detail_item, null);
			TextView line = (TextView)viewItem.findViewById(R.id.line);
			TextView status = (TextView)viewItem.findViewById(R.id.status);
			// Each entry is expected to look like "stop(line)". The text before the first "(" is
			// the stop, and the first entry also loses its first two characters.
			String statusText = mLine.split("\\;")[i].split("\\(")[0];
			if(i == 0){
				status.setText(statusText.substring(2, statusText.length()));
			}else{
				status.setText(statusText);
			}
			
			// Takes the text after the first "(". The last entry loses 3 trailing characters and
			// the others lose 1. Example: "A(12路)" gives "12路)" and then "12路". An entry without
			// "(" throws ArrayIndexOutOfBoundsException.
			String lineText = mLine.split("\\;")[i].split("\\(")[1];
			if(i == mLineCount - 1){
				lineText = lineText.substring(0,lineText.length() - 3);
			}else{
				lineText = lineText.substring(0,lineText.length() - 1);
			}
			line.setText(lineText);
			// The tag holds the number taken from the stop text, and the click listener reads it
			// back as the line key.
			viewItem.setTag(RegularExpression.obtainNumber(statusText));
			return viewItem;
		}

	}
}
