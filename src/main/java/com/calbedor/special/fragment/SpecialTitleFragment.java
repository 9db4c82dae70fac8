/*
 * Lists special topics loaded page by page from numbered JSON files, with each row showing a
 * downloaded image, the full title and the summary. Both topic clicks and list-item clicks open
 * WebViewActivity with the URL, the clicked object under list_item and a title extra; topics get a
 * fixed title while items use their channel name.
 */
package com.calbedor.special.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.TRSDocumentFragment;
import com.calbedor.types.ListItem;
import com.calbedor.types.Topic;
import com.calbedor.util.ImageDownloader;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.webview.WebViewActivity;

public class SpecialTitleFragment extends TRSDocumentFragment{
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only delegates, so inflation is left entirely to the base class.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onTopicClick(Topic topic) {
		String url = topic.getUrl();
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_URL, url);
		// Passing topic as an extra requires Topic to be Serializable or Parcelable, since
		// putExtra accepts only those object types.
		intent.putExtra("list_item", topic);
		intent.putExtra("title", "专题活动");
		this.startActivity(intent);
	}


	@Override
	protected String getRequestUrl(int pageIndex) {
		String fileName = "index.json";
		String path = getUrl().endsWith(fileName)?getUrl().substring(0, getUrl().length()-fileName.length()):getUrl();
		// Same paging scheme as SpecialFragment: page 0 is index.json and page 2 is index_2.json
		// in the same directory.
		return path + (pageIndex==0?"index.json":String.format("index_%s.json", pageIndex));
	}

	@Override
	protected AbsListAdapter createAdapter() {
		return new adapter(getActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ListItem item = getItem(position);
		Intent intent = new Intent(getActivity(), WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_URL, item.getUrl());
		// The title comes from the item's channel name, unlike onTopicClick, which always sends
		// the same fixed title.
		intent.putExtra("title", item.getChannelname());
		intent.putExtra("list_item", item);
		startActivity(intent);
	}
	
	
	class adapter extends AbsListAdapter{

		
		public adapter(Context context) {
			super(context);
		}

		@Override
		public void updateView(View view, int position, View convertView, ViewGroup parent) {
			super.updateView(view, position, convertView, parent);
			ImageView img = (ImageView)view.findViewById(R.id.img);
			TextView title = (TextView)view.findViewById(R.id.title);
			TextView content = (TextView)view.findViewById(R.id.content);
			
			ListItem item = getItem(position);
			
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
				.build(item.getImgUrl(), img).start();
			
			// Unlike the SpecialFragment rows, the title is shown untruncated.
			title.setText(item.getTitle());
			content.setText(item.getSummary());
		}

		@Override
		public int getViewID() {
			return R.layout.special_title_layout_item;
		}
		
	}

}
