package com.calbedor.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.mobile.R;
import com.calbedor.types.Topic;
import com.calbedor.util.ImageDownloader;

import java.util.List;

/**
 * The banner over a list: the picture and title of the first recommended topic (hidden until there is
 * one; a page without topics leaves it as it is); a click hands the topic to the listener.
 */
public class RecommendController {
	public interface OnItemClickListener {
		void onItemClick(Topic topic);
	}

	private final Context mContext;
	private View mView;
	private Topic mTopic;
	private OnItemClickListener mListener;

	public RecommendController(Context context) {
		mContext = context;
	}

	public void setOnClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public View getView() {
		if (mView == null) {
			mView = LayoutInflater.from(mContext).inflate(R.layout.recommend_view, null);
			mView.setVisibility(View.GONE);
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null && mTopic != null) {
						mListener.onItemClick(mTopic);
					}
				}
			});
		}
		return mView;
	}

	public void setTopicList(List<Topic> topics) {
		if (topics == null || topics.isEmpty()) {
			return;
		}
		mTopic = topics.get(0);
		View view = getView();
		view.setVisibility(mTopic == null ? View.GONE : View.VISIBLE);
		if (mTopic != null) {
			((TextView) view.findViewById(R.id.title)).setText(mTopic.getTitle());
			new ImageDownloader.Builder().build(mTopic.getImgUrl(), (ImageView) view.findViewById(R.id.img)).start();
		}
	}

	/** One topic at a time: nothing runs while the list is paused. */
	public void onPause() {
	}

	public void onResume() {
	}
}
