/*
 * Poll results screen: it fetches a fixed poll JSON, maps it onto StaticResult with Gson, shows
 * the poll title and adds one row per option, each with a bar and percentage text. The loading
 * view is shown when the task starts and hidden when it ends.
 */
package com.calbedor.yinchuannews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.wcm.LoadWCMJsonTask;

import java.util.ArrayList;

public class StatisticsFragment extends AbsUrlFragment {
	/**
	 * Field names must match the JSON keys, since Gson maps them by name; only pollTitle and
	 * pollOptions are read here.
	 */
	public static class StaticResult {
		String start;
		String expired;
		String pollTitle;
		String pullSum;
		ArrayList<PollOption> pollOptions;

		public static class PollOption {
			String pollContent;
			String pollCounter;
			String pollPercent;
		}
	}

	private TextView mDescription;
	private ViewGroup mContainer;
	private View mLoadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mainView = inflater.inflate(R.layout.statistics_fragment, null);
		mDescription = (TextView) mainView.findViewById(R.id.description);
		mContainer = (ViewGroup) mainView.findViewById(R.id.container);
		mLoadingView = mainView.findViewById(R.id.loading_view);
		// Loading starts while the view is being created, so the fields above must be set first,
		// because the callbacks write into them.
		loadData();
		return mainView;
	}

	@Override
	public void onDisplay() {
	}

	@Override
	public void onHide() {
	}

	private void loadData() {
		new LoadWCMJsonTask(getActivity()) {
			@Override
			public void onDataReceived(String data, boolean fromCache)
					throws Exception {
				Gson gson = new Gson();
				StaticResult result = gson.fromJson(data, StaticResult.class);
				mDescription.setText(result.pollTitle);
				for (StaticResult.PollOption option : result.pollOptions) {
					// Rows are appended in the order the JSON lists the options.
					mContainer.addView(createPollOptionView(option));
				}
			}

			@Override
			protected void onEnd() {
				super.onEnd();
				mLoadingView.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable t) {
			}

			@Override
			protected void onStart() {
				super.onStart();
				mLoadingView.setVisibility(View.VISIBLE);
			}

		}.start("http://203.0.113.15:5001/preview/trspoll/201401/p911.json");
	}

	private View createPollOptionView(StaticResult.PollOption option) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.statistics_fragment_item, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progress);
		TextView value = (TextView) view.findViewById(R.id.value);
		title.setText(option.pollContent);
		progress.setMax(100);
		// Drops the last character before parsing, so "42.5%" yields 42.5, which Math.round makes
		// 43 on the 0 to 100 bar.
		float percent = Float.valueOf(option.pollPercent.substring(0,
				option.pollPercent.length() - 1));
		progress.setProgress(Math.round(percent));
		value.setText(option.pollPercent);
		return view;
	}
}
