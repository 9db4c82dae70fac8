/*
 * Builds one text-entry query page with a single button, used for either a bus route lookup or a
 * bus stop lookup depending on an int given at creation. newInstance stores the hint and the type
 * in the argument bundle. onCreateView reads them back and posts a message to the fragment's
 * handler, which then picks the click listener by type. The route listener checks the trimmed
 * input with RegularExpression.trafficRote before opening TrafficQueryLineActivity. The stop
 * listener only needs non-blank text before opening TrafficQueryStatusActivity, and empty or
 * rejected input gets a long Toast instead.
 */
package com.calbedor.traffic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.traffic.activity.TrafficQueryLineActivity;
import com.calbedor.traffic.activity.TrafficQueryStatusActivity;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.util.RegularExpression;

public class TracfficQueryCommonFrag extends AbsTRSFragment {
	/**
	 * 路线查询界面 XXXXXXXXX=="输入公交路数"
	 * 站台查询界面  XXXXXXXXX=="输入站台名称"
	 */
	private EditText mEditText;
	private Button mBtn;
	/**
	 * Bundle key that carries the hint text from newInstance to onCreateView.
	 */
	private static String KEY = "key";
	/**
	 * Read from the arguments in onCreateView; 1 means a route query, and any other value means a
	 * stop query when the handler message is processed.
	 */
	private int mQueryType;
	private static String TYPE = "type";

	/**
	 * hint is shown in the input box. Type 1 selects the route listener; any other value selects the
	 * stop listener.
	 */
	public static TracfficQueryCommonFrag newInstance(String hint,int type) {
		Bundle args = new Bundle();
		args.putString(KEY, hint);
		args.putInt(TYPE, type);
		TracfficQueryCommonFrag fragment = new TracfficQueryCommonFrag();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.traffic_query_commonfrag, null);
		
        mEditText  = (EditText) view.findViewById(R.id.editid);
        mBtn = (Button) view.findViewById(R.id.btnid);
        // The arguments must have been set through newInstance, because getArguments() returns
        // null otherwise and these reads would throw.
        mEditText.setHint(getArguments().getString(KEY));
        mQueryType = getArguments().getInt(TYPE);
        // The listener is not attached here; a message with what = 1 is queued instead, so the
        // button gets its listener when the handler runs after onCreateView has returned.
        Message msg = new Message();
    	msg.what = 1;
    	handler.sendMessage(msg);
		
		return view;
	}
	
	/**
	 * 按钮监听事件
	 */
	
	View.OnClickListener listenerLine = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Input is trimmed, so text of only spaces counts as empty and leads to the
			// empty-input Toast.
			String content = mEditText.getText().toString().trim();
			if(content !=null && content.length() != 0 ){
				// Only text accepted by trafficRote opens the line screen, and the trimmed text,
				// not the raw text, is passed as EXTRA_KEY.
				if(RegularExpression.trafficRote(content)){
					Intent intent = new Intent(getActivity(), TrafficQueryLineActivity.class);
					intent.putExtra(TrafficQueryLineActivity.EXTRA_KEY,content);
					startActivity(intent);
					return ;
				}else {
					Toast.makeText(getActivity(), "请输入正确的公交路数", Toast.LENGTH_LONG).show();
				}
			}else {
				Toast.makeText(getActivity(), "请输入公交路数", Toast.LENGTH_LONG).show();
			}
		}
	}; 
	
	View.OnClickListener listenerStatus = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// No format check here: any non-blank trimmed text goes to the status screen.
			String content = mEditText.getText().toString().trim();
			if(content !=null && content.length() != 0 ){
				Intent intent = new Intent(getActivity(), TrafficQueryStatusActivity.class);
				intent.putExtra(TrafficQueryStatusActivity.EXTRA_KEY,content);
				startActivity(intent);
			}else {
				Toast.makeText(getActivity(), "请输入公交站名", Toast.LENGTH_LONG).show();
			}
		}
	}; 
	
	/**
	 * Acts only on what == 1 and ignores other codes; it relies on mQueryType and mBtn being set
	 * in onCreateView before the message is handled.
	 */
	Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
			
				// Example: TrafficQueryFragment passes its page position as the type, so page 1
				// gets listenerLine and page 2 gets listenerStatus.
				if(mQueryType == 1){
					mBtn.setOnClickListener(listenerLine);
				}else{
					mBtn.setOnClickListener(listenerStatus);
				}
				break;

			default:
				break;
			}
		};
	};
	
}
