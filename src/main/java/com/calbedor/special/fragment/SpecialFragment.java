/*
 * Shows special-topic entries fetched page by page as JSON arrays, by overriding
 * TRSDocumentFragment hooks for the request URL, parsing, row adapter, clicks and title. Each row
 * gets a downloaded image stretched to screen width and a title cut to 15 characters. A tap sends
 * the entry's URL and image URL to SpecialDetailActivity, or shows a toast when the URL is empty.
 */
package com.calbedor.special.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.TRSDocumentFragment;
import com.calbedor.special.activity.SpecialDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.util.ImageDownloader;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SpecialFragment extends TRSDocumentFragment{
	


	@Override
	protected String getRequestUrl(int pageIndex) {
		String fileName = "index.json";
		// A trailing index.json is stripped so the same directory serves every page; otherwise the
		// URL must already end with a slash, since file names are appended with no separator.
		String path = getUrl().endsWith(fileName)?getUrl().substring(0, getUrl().length()-fileName.length()):getUrl();
		// Page 0 maps to index.json and later pages to numbered files: with getUrl() of
		// a/b/index.json, page 3 gives a/b/index_3.json.
		return path + (pageIndex==0?"index.json":String.format("index_%s.json", pageIndex));
	}

	@Override
	protected Page createPage(String jsonStr) {
		// Removes the list divider each time a page is parsed.
		getListView().getRefreshableView().setDivider(null);
		Page p = new Page();
		List<ListItem> list = new ArrayList<ListItem>();
		// The body must be a top-level JSON array; on a JSONException setDataList is never
		// reached, so the page comes back without any of the items read so far.
		try {
			JSONArray arr = new JSONArray(jsonStr);
			for(int i=0, len=arr.length(); i<len; i++){
				ListItem item = new ListItem(arr.getJSONObject(i));
				list.add(item);
			}
			p.setDataList(list);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return p;
	}

	@Override
	protected AbsListAdapter createAdapter() {
		return new adapter(getActivity());
	}
	
	
	class adapter extends AbsListAdapter{

		
		public adapter(Context context) {
			super(context);
		}

		@Override
		public void updateView(View view, int position, View convertView, ViewGroup parent) {
			super.updateView(view, position, convertView, parent);
			ImageView img = (ImageView)view.findViewById(R.id.imgid);
			TextView text = (TextView)view.findViewById(R.id.textid);
			
			ListItem item = getItem(position);
			
			new ImageDownloader.Builder().setOptionsType(ImageDownloader.OptionsType.DEFAULT_PIC)
				.build(item.getImgUrl(), img).start();
			
			// image spans the screen width, 150dp high
			DisplayMetrics dm = new DisplayMetrics();
			SpecialFragment.this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			img.getLayoutParams().width = dm.widthPixels; 
			// At density 2.0 this gives 300 px.
			img.getLayoutParams().height = (int) (150 * dm.density);
			
			
			// A 20-character title shows as its first 15 characters plus an ellipsis; a title of
			// exactly 15 is left whole.
			text.setText(item.getTitle().length()>15?item.getTitle().substring(0, 15)+"...":item.getTitle());
			
		}

		@Override
		public int getViewID() {
			return R.layout.specical_exercise_item;
		}
		
	}

	@Override
	protected void onItemClick(ListItem item) {
		super.onItemClick(item);
		String url = item.getUrl();
		String imgUrl = item.getImgUrl();
		// Null and empty URLs are both rejected before any Intent is built; the image URL is
		// passed on even when null.
		if(url==null||url.length()==0){
			Toast.makeText(getActivity(), "数据错误", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(getActivity(), SpecialDetailActivity.class);
		intent.putExtra(SpecialDetailActivity.EXTRA_URL, url);
		intent.putExtra(SpecialDetailActivity.EXTRA_PIC, imgUrl);
		startActivity(intent);
	}

	@Override
	public String getTitle() {
		return "专题活动";
	}

	@Override protected void updateTopBar(TopBar topBar) {
		super.updateTopBar(topBar);
		topBar.setTitleText("专题活动");
	}
	
}
