/*
 * Provides the transfer query page, with a start box, an end box, a swap icon and a submit button.
 * onCreateView inflates the layout and wires the icon and the button to the two listener fields.
 * The swap listener exchanges the trimmed contents of the boxes only when both are non-empty. The
 * submit listener stores the raw text in mStartStr and mEndStr and rejects empty or invalid values
 * with a Toast. Otherwise it opens TrafficQueryRoteActivity with both values as extras.
 */
package com.calbedor.traffic.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.traffic.activity.TrafficQueryRoteActivity;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.util.RegularExpression;

/**
 * 换乘查询界面
 */
public class TracfficQueryTransferFrag extends AbsTRSFragment {
	
	private ImageView mChangeStatus;
	private EditText startEdit;
	private EditText endEdit;
	private Button mCommitBtn;
	private String mStartStr;
	private String mEndStr;
	
	
	/**
	 * Takes no arguments, so nothing is read back from a bundle later.
	 */
	public static TracfficQueryTransferFrag newInstance() {
		return new TracfficQueryTransferFrag();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.traffic_query_transferfrag, null);
		mChangeStatus = (ImageView) view.findViewById(R.id.changestatus);
		mChangeStatus.setOnClickListener(changeStatusListener);
		
		startEdit = (EditText) view.findViewById(R.id.start);
		endEdit = (EditText) view.findViewById(R.id.end);
		
		mCommitBtn = (Button) view.findViewById(R.id.commit);
		mCommitBtn.setOnClickListener(listener);
		return view;
	}
	
	

	View.OnClickListener changeStatusListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String start;
			String end;
			//获取的不是空值的话
			if(startEdit.getText().toString().trim() ==null){
				start = "";
			}else{
				start = startEdit.getText().toString().trim();
			}
			if(endEdit.getText().toString().trim() ==null){
				end = "";
			}else{
				end = endEdit.getText().toString().trim();
			}
			
			// 起点和终点都不为空时互换
			if((start !=null && start.length() != 0) && (end !=null && end.length() != 0)){
				// After a swap both boxes hold trimmed text, so any surrounding spaces are
				// dropped.
				endEdit.setText(start);
				startEdit.setText(end);
			}
		}
	};  
	
	
	/**
	 * 按钮点击事件
	 */
	
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			//获取编辑框中信息
			mStartStr = startEdit.getText().toString();
			// Unlike the swap listener, this listener does not trim, so text of only spaces is
			// non-empty and goes on to the isNormalCharacter check.
			mEndStr = endEdit.getText().toString();
			
			//如果起点或者终点存在为空值
			if(mStartStr == null || mStartStr.length() == 0|| mEndStr == null || mEndStr.length() == 0){
				Toast.makeText(getActivity(),"起点和终点不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			
			//判断是否符合规则，如果不为空值就要是有效的值
			if(!RegularExpression.isNormalCharacter(mStartStr) || !RegularExpression.isNormalCharacter(mEndStr)){
				// Both values must pass isNormalCharacter; if either one fails, the listener stops
				// here with this Toast.
				Toast.makeText(getActivity(),"请输入有效的起点和终点", Toast.LENGTH_LONG).show();
				return;
			}
			
			//否则正常显示公交换乘线路
			Intent intent = new Intent(getActivity(), TrafficQueryRoteActivity.class);
			// Both values are sent exactly as typed, including any surrounding spaces.
			intent.putExtra(TrafficQueryRoteActivity.EXTRA_START, mStartStr);
			intent.putExtra(TrafficQueryRoteActivity.EXTRA_END, mEndStr);
			startActivity(intent); 
			
			
		}
	};
	
	
	
}
