/*
 * Lists paged JSON documents for the 约吧 section and opens each tapped entry or topic in
 * WebViewActivity. getRequestUrl turns the configured URL into one JSON file per page. The nested
 * adapter shows each row with its image and without its type label, and getTopView gives the
 * header view a height of 0.618 times its width once the parent has been laid out.
 */
package com.calbedor.yinchuannews.bbs;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.adapter.IconTitleDateSummaryAdapter;
import com.calbedor.fragment.TRSDocumentFragment;
import com.calbedor.types.ListItem;
import com.calbedor.types.Topic;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;

public class BBSFragment extends TRSDocumentFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

    @Override
    protected String getRequestUrl(int pageIndex) {
        String suffix = "index.json";
        String base;
        // Example: "list/index.json" or "list/" with pageIndex 0 gives "list/index.json"; with
        // pageIndex 2 it gives "list/index_2.json".
        if (getUrl().endsWith(suffix)){
            base = getUrl().substring(0,getUrl().length()-suffix.length());
        }else{
            base = getUrl();
        }
        String page = pageIndex==0?"index.json":String.format("index_%s.json", pageIndex);
        return base+page;
    }

    @Override
	protected AbsListAdapter createAdapter() {
		return new adapter(getActivity());
	}

	@Override
	protected void onItemClick(ListItem item) {
		super.onItemClick(item);
		String url = item.getUrl();
		Intent i = new Intent(getActivity(),WebViewActivity.class);
		i.putExtra(WebViewActivity.EXTRA_URL,url);
		i.putExtra("list_item",item);
		i.putExtra("title","约吧");
		
		startActivity(i);
	}

    @Override
    protected void onTopicClick(Topic topic) {
        String url = topic.getUrl();
        Intent i = new Intent(getActivity(),WebViewActivity.class);
        i.putExtra(WebViewActivity.EXTRA_URL,url);
        i.putExtra("list_item",topic);
        i.putExtra("title","约吧");
        startActivity(i);
    }

    @Override
	protected View getTopView(final FrameLayout parent) {
		final View topView = super.getTopView(parent);
		// Posted to the parent's queue so it runs after layout, when getWidth() has a real value;
		// e.g. width 1080 gives height (int)(1080*0.618) = 667.
		parent.post(new Runnable() {
			@Override
			public void run() {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(parent.getWidth(), (int) (parent.getWidth()*0.618));
				topView.setLayoutParams(lp);	
			}
		});
		return topView;
	}

	@Override
	public String getTitle() {
		return "约吧";
	}

	/**
	 * Row adapter that keeps IconTitleDateSummaryAdapter's binding but uses collect_list_item,
	 * always showing the image and hiding the type text.
	 */
	class adapter extends IconTitleDateSummaryAdapter{

		public adapter(Context c) {
			super(c);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView tv = (TextView) v.findViewById(R.id.type);
			getItem(position);
			ImageView img = (ImageView) v.findViewById(R.id.img);
            img.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);

			return v;
		}

		@Override
		public int getViewID() {
			return R.layout.collect_list_item;
		}
		
	}

}
