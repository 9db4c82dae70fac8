/*
 * Shows one poll. initData loads the poll JSON and initVote fills up to four option rows with
 * names, a "vote" label and equal-width bars. A tap on any bar calls showResult, which shows each
 * option's percentage with a bar sized to the screen width. initView must run before initData,
 * because the load callback writes into the views it looks up. voteItem and votePercent stay null
 * until a load succeeds, and taps are ignored until then. A tap only changes the display; nothing
 * is sent to the server.
 */
package com.calbedor.vote;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.wcm.RemoteDataService;
import com.calbedor.wcm.callback.BaseDataAsynCallback;
import com.calbedor.yinchuannews.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoteMainFragment extends AbsUrlFragment {
	/**
	 * Fixed source of the poll JSON. It is also passed to onError when parsing fails.
	 */
	private  String mUrl = "http://203.0.113.10:8004/preview/trspoll/201401/p911.json";

	private TextView item1,item2,item3,item4;
	private TextView percentage1,percentage2,percentage3,percentage4;
	private ImageView img1,img2,img3,img4;
	private TextView mVoteTitle;
	private TextView mVoteNumberText;
	private TextView mAlreadyVoteText;
	private String mVoteContent;
	private int mVoteNumber;
	private View mLoadingView;
	private List<String> voteItem;
	private List<String> votePercent;
	/**
	 * These lists are filled by initView in row order, so index i links an option's name,
	 * percentage text and bar. The loops stop at 4 to match their size.
	 */
	private List<TextView> itemArr = new ArrayList<TextView>();
	private List<TextView> percentageArr = new ArrayList<TextView>();
	private List<ImageView> imgArr = new ArrayList<ImageView>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so container's layout params are not applied to the root.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.vote_detail, null);
		initView(view);
		initData();
		return view;
	}

	@Override
	public String getTitle() {
		return "投票";
	}

	@Override
	public void onDisplay() {}

	@Override
	public void onHide() {}

	private void initData() {
		mLoadingView.setVisibility(View.VISIBLE);
		RemoteDataService dataService = new RemoteDataService(getActivity());
		dataService.loadJSON(mUrl, new BaseDataAsynCallback() {
			@Override
			public void onDataLoad(String data) {
				// The load can finish after the fragment has left its activity; a null
				// getActivity() then skips all view work.
				if (getActivity() != null) {
					try {
						JSONObject jsonObject = new JSONObject(data);
						mVoteContent = jsonObject.getString("pollTitle");
						JSONArray jsonArray = jsonObject.getJSONArray("pollOptions");
						voteItem = new ArrayList<String>();
						votePercent = new ArrayList<String>();
						// Reset before summing so that a repeated load does not add to an old
						// total.
						mVoteNumber = 0;
						for (int i=0;i<jsonArray.length();i++) {
							String voteNumberText = jsonArray.getJSONObject(i).getString("pollCounter");
							// For example, counters "12", " 8" and "0" give 20, with trim removing
							// the space. A counter that is not an integer throws
							// NumberFormatException, which the JSONException catch does not
							// handle.
							mVoteNumber += Integer.parseInt(voteNumberText.trim());
							voteItem.add(jsonArray.getJSONObject(i).getString("pollContent"));
							votePercent.add(jsonArray.getJSONObject(i).getString("pollPercent"));
						}
						mVoteTitle.setText(mVoteContent);
						mVoteNumberText.setText(mVoteNumber + "人参与");
						// initVote reads voteItem, so it must come after the loop.
						initVote();
						mLoadingView.setVisibility(View.GONE);
					} catch (JSONException e) {
						e.printStackTrace();
						// Calls the callback's own onError, so a parse failure hides the loading
						// view and shows the same toast as a load failure.
						onError(mUrl);
					}
				}
				
			}

			@Override
			public void onError(String url) {
				if (getActivity() != null) {
					mLoadingView.setVisibility(View.GONE);
					Toast.makeText(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void initView(View view) {
		// The lists are fields that can outlive a view. Clearing them first keeps them at four
		// entries if the view is created again.
		itemArr.clear();
		percentageArr.clear();
		imgArr.clear();
		
		item1 = (TextView) view.findViewById(R.id.item1);
		item2 = (TextView) view.findViewById(R.id.item2);
		item3 = (TextView) view.findViewById(R.id.item3);
		item4 = (TextView) view.findViewById(R.id.item4);
		itemArr.add(item1);
		itemArr.add(item2);
		itemArr.add(item3);
		itemArr.add(item4);
		percentage1 = (TextView) view.findViewById(R.id.index1);
		percentage2 = (TextView) view.findViewById(R.id.index2);
		percentage3 = (TextView) view.findViewById(R.id.index3);
		percentage4 = (TextView) view.findViewById(R.id.index4);
		percentageArr.add(percentage1);
		percentageArr.add(percentage2);
		percentageArr.add(percentage3);
		percentageArr.add(percentage4);
		img1 = (ImageView) view.findViewById(R.id.index_layout1);
		img2 = (ImageView) view.findViewById(R.id.index_layout2);
		img3 = (ImageView) view.findViewById(R.id.index_layout3);
		img4 = (ImageView) view.findViewById(R.id.index_layout4);
		imgArr.add(img1);
		imgArr.add(img2);
		imgArr.add(img3);
		imgArr.add(img4);
		// Only the four bars respond to taps. They share one listener, so tapping any bar reveals
		// every result.
		img1.setOnClickListener(listener);
		img2.setOnClickListener(listener);
		img3.setOnClickListener(listener);
		img4.setOnClickListener(listener);
		mVoteTitle = (TextView) view.findViewById(R.id.voteTitle);
		mVoteNumberText = (TextView) view.findViewById(R.id.voteNumber);
		mAlreadyVoteText = (TextView) view.findViewById(R.id.alreadyVoteText);
		mLoadingView = view.findViewById(R.id.loading_view);
	}
	
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// voteItem is null until the first successful load, so earlier taps do nothing.
			if (voteItem == null) return;
			mAlreadyVoteText.setVisibility(View.VISIBLE);
			mVoteNumberText.setVisibility(View.VISIBLE);
			showResult();
		}
	};
	
	private void showResult() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Capped at both 4 and the option count. With fewer options the extra rows keep their
		// earlier text, and options past the fourth are not shown.
		for (int i = 0; i < 4 && i < voteItem.size(); i++) {
			itemArr.get(i).setText(voteItem.get(i));
			percentageArr.get(i).setText(votePercent.get(i));
			// The text is cut at the first % and parsed. "35.5%" gives 35.5, and on a
			// 1080-pixel-wide screen the bar becomes (int)(1080 * 35.5 / 100) = 383 pixels. Text
			// without a number throws NumberFormatException.
			double percent = Double.parseDouble(votePercent.get(i).split("\\%")[0]);
			imgArr.get(i).getLayoutParams().width = (int)(dm.widthPixels * percent / 100);
		}
		// All four bars get their own colour, even when the poll has fewer options.
		img1.setBackgroundColor(getActivity().getResources().getColor(R.color.vote_item1));
		img2.setBackgroundColor(getActivity().getResources().getColor(R.color.vote_item2));
		img3.setBackgroundColor(getActivity().getResources().getColor(R.color.vote_item3));
		img4.setBackgroundColor(getActivity().getResources().getColor(R.color.vote_item4));
	}
	
	private void initVote() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.rightMargin = (int) (dm.widthPixels/5 * 0.4 * 0.5);
		for (int i = 0; i < 4 && i < voteItem.size(); i++) {
			itemArr.get(i).setText(voteItem.get(i));
			// The percentage slot shows a vote label until a bar is tapped.
			percentageArr.get(i).setText("投票  ");
			// Before any tap, every bar is a fifth of the screen wide, for example 216 pixels on a
			// 1080-pixel display.
			imgArr.get(i).getLayoutParams().width = dm.widthPixels/5;
			imgArr.get(i).setBackgroundColor(getActivity().getResources().getColor(R.color.vote_default_blue));
		}
	}
}
