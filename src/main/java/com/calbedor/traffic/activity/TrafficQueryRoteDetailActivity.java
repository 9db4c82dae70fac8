/*
 * Shows the detail of one route as a vertical run of rows in the detail container. A summary
 * header comes from the "&"-separated data string, and the legs come from the serialized list of
 * RoteEntity. initView, initData and createView must run in that order, because each one reads
 * state set by the step before.
 */
package com.calbedor.traffic.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.traffic.entity.RoteEntity;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.util.RegularExpression;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TrafficQueryRoteDetailActivity extends TRSFragmentActivity {

	private TextView mLine;
	private TextView mDistance;
	private TextView mStatusCount;
	private LinearLayout mDetailView;
	private List<RoteEntity> mDataList;
	private List<Entity> mBodyDataList = new ArrayList<Entity>();
	public static String EXTRA_DATA = "data";
	/**
	 * The list must hold at least one RoteEntity: initData reads element 0 and the last element
	 * without checking.
	 */
	public static String EXTRA_LIST = "list";
	/**
	 * Split on "&": field 0 is the line text, field 1 is an integer distance divided by 1000, and
	 * field 2 is a stop count.
	 */
	private String mData;
	private Entity headEntity;
	private Entity footEntity;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_rote_detail);
		((TopBar) findViewById(R.id.topbar)).setTitleText("详情");
		mDetailView = (LinearLayout) findViewById(R.id.detail);
		mDataList = (List<RoteEntity>) getIntent().getSerializableExtra(
				EXTRA_LIST);
		mData = getIntent().getStringExtra(EXTRA_DATA);
		initView();
		initData();
		createView();
	}

	private void initView() {
		mLine = (TextView) findViewById(R.id.line);
		mDistance = (TextView) findViewById(R.id.distance);
		mStatusCount = (TextView) findViewById(R.id.statusCount);
		mLine.setText(mData.split("&")[0]);
		// "#.0" keeps one decimal and drops a leading zero. Example: 1500 gives "1.5公里", while 500
		// gives ".5公里". A non-integer field 1 throws NumberFormatException.
		mDistance.setText(new DecimalFormat("#.0").format(Integer
				.parseInt(mData.split("&")[1]) / 1000f)
				+ "公里");
		mStatusCount.setText(mData.split("&")[2] + "站");
	}

	@Override
	public void onBtnBackClick(View view) {
		finish();
	}

	private void initData() {
		headEntity = new Entity();
		// The header row uses the first leg's start stop and its line name cut at the first "(".
		// Its count is the number of ";"-separated parts in that leg's status string, so "a;b;c"
		// gives 3.
		headEntity.setStatus(RegularExpression.delCharacter(mDataList.get(0)
				.getStart()));
		headEntity.setLine(RegularExpression.delCharacter(
				mDataList.get(0).getLine()).split("\\(")[0]);
		headEntity.setStatusCount(mDataList.get(0).getStatus().split("\\;").length);
		
		footEntity = new Entity();
		// The footer row carries only the end stop of the last leg. With a single leg, the head
		// and the foot describe the same leg.
		footEntity.setStatus(RegularExpression.delCharacter(mDataList.get(mDataList.size() - 1)
				.getEnd()));
		if(mDataList.size() > 1){
			mBodyDataList.clear();
			// Each leg after the first becomes a body row that starts at its own start stop, using
			// the same line and count rules as the header.
			for (int i = 1; i < mDataList.size(); i++) {
				Entity bodyEntity = new Entity();
				bodyEntity.setStatus(RegularExpression.delCharacter(mDataList.get(i).getStart()));
				bodyEntity.setLine(RegularExpression.delCharacter(mDataList.get(i).getLine()).split("\\(")[0]);
				bodyEntity.setStatusCount(mDataList.get(i).getStatus().split("\\;").length);
				mBodyDataList.add(bodyEntity);
			}
		}
	}
	
	private void createView(){
		View headView = LayoutInflater.from(this).inflate(R.layout.traffic_rote_detail_head, null);
		TextView headStatus = (TextView)headView.findViewById(R.id.status);
		TextView headLine = (TextView)headView.findViewById(R.id.line);
		TextView headCount = (TextView)headView.findViewById(R.id.count);
		headStatus.setText(headEntity.getStatus());
		headLine.setText(headEntity.getLine());
		headCount.setText(""+headEntity.getStatusCount());
		// Rows are inserted at explicit indices: head at 0, body row i at i+1, and foot at size+1.
		// This keeps them in order at the top of the container, ahead of any children the layout
		// already holds.
		mDetailView.addView(headView,0);
		if(mBodyDataList.size() != 0){
			for(int i = 0 ; i < mBodyDataList.size() ; i++){
				View bodyView = LayoutInflater.from(this).inflate(R.layout.traffic_rote_detail_body, null);
				TextView bodyStatus = (TextView)bodyView.findViewById(R.id.status);
				TextView bodyLine = (TextView)bodyView.findViewById(R.id.line);
				TextView bodyCount = (TextView)bodyView.findViewById(R.id.count);
				bodyStatus.setText(mBodyDataList.get(i).getStatus());
				bodyLine.setText(mBodyDataList.get(i).getLine());
				bodyCount.setText(""+mBodyDataList.get(i).getStatusCount());
				mDetailView.addView(bodyView,i+1);
			}
		}
		View footView = LayoutInflater.from(this).inflate(R.layout.traffic_rote_detail_foot, null);
		TextView footStatus = (TextView)footView.findViewById(R.id.status);
		footStatus.setText(footEntity.getStatus());
		mDetailView.addView(footView,mBodyDataList.size() + 1);
	}

	/**
	 * Holds the values shown in one head, body or foot row.
	 */
	class Entity {

		private String status;
		private String line;
		private int statusCount;

		public void setStatus(String status) {
			this.status = status;
		}

		public void setLine(String line) {
			this.line = line;
		}

		public void setStatusCount(int statusCount) {
			this.statusCount = statusCount;
		}
		
		public int getStatusCount() {
			return statusCount;
		}
		
		public String getStatus() {
			return status;
		}
		
		public String getLine() {
			return line;
		}
	}
}
