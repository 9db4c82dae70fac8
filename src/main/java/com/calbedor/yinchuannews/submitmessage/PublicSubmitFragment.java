/*
 * Shows one of two submission feeds chosen by the SubmitType argument: mType selects the request
 * URL, the row adapter and what a tap opens. Pages are fetched as UTF-8 text in a background task,
 * parsed by createPage into SubmitMessageItem lists with their pictures, and each display of the
 * fragment reloads. Message taps open a detail screen; picture taps pass all pictures of the item
 * as JSON to PicDetailActivity.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.fragment.AbsListFragment;
import com.calbedor.pic.activity.PicDetailActivity;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.util.AsyncTask;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.submitmessage.adapters.AbsSubmitAdapter;
import com.calbedor.yinchuannews.submitmessage.adapters.PublicSubmitMessageAdapter;
import com.calbedor.yinchuannews.submitmessage.adapters.PublicSubmitPictureAdapter;
import com.calbedor.yinchuannews.submitmessage.types.SubmitMessageItem;

import java.io.IOException;
import java.util.ArrayList;

import net.endlessstudio.util.Util;
import net.endlessstudio.util.json.JSONObjectHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicSubmitFragment extends AbsListFragment {
	public static final String EXTRA_TYPE = "type";
	/**
	 * Set once in onCreate and read by URL building, adapter creation, item taps and
	 * MySubmitFragment's header.
	 */
	protected SubmitFragment.SubmitType mType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the feed falls back to text messages.
		if(getArguments() != null)
			mType = (SubmitFragment.SubmitType) getArguments().getSerializable(EXTRA_TYPE);
		else
			mType = SubmitFragment.SubmitType.Message;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected String getRequestUrl(int pageIndex) {
		String url = null;
		// Picture requests square images with both sides equal to the screen width, e.g. 1080
		// gives imageWidth=1080&imageHeight=1080.
		switch (mType) {
			case Message:
				url = "http://bbs.forum.example/api.php?mod=json&bid=65";
				break;
			case Picture:
				url = String.format("http://bbs.forum.example/api.php?mod=json&bid=66&imageWidth=%s&imageHeight=%s", getMetrics().widthPixels, getMetrics().widthPixels);
				break;
		}
		if (url != null) {
			// Pages are zero-based here but one-based in the request: pageIndex 2 asks for
			// currpage=3, ten items per page.
			url = String.format("%s&currpage=%s&pagesize=10", url, pageIndex + 1);
		}
		return url;
	}

	@Override
	protected AbsListAdapter createAdapter() {
		AbsSubmitAdapter adapter = null;
		switch (mType) {
			case Message:
				adapter = new PublicSubmitMessageAdapter(getActivity());
				break;
			case Picture:
				adapter = new PublicSubmitPictureAdapter(getActivity());
				break;
		}
		return adapter;
	}

	/**
	 * Both casts rely on the adapter holding SubmitMessageItem rows, as createPage builds them.
	 */
	@Override
	protected void onItemClick(ListItem item) {
		switch (mType) {
			case Message:
				showMessageDetail((SubmitMessageItem)item);
				break;
			case Picture:
				showPictureDetail((SubmitMessageItem)item);
				break;
		}
	}

	private void showMessageDetail(SubmitMessageItem item) {
		SubmitMessageDetailActivity.show(getActivity(), item);
	}

	private void showPictureDetail(SubmitMessageItem item) {
		// One JSON object per picture, each repeating the item's title and plain-text content; an
		// item with three pictures yields three entries, and one with none an empty array.
		JSONArray array = new JSONArray();
		for (SubmitMessageItem.PictureInfo info : item.getPictureList()) {
			JSONObject picObj = new JSONObject();
			try {
				picObj.put("imagename", item.getTitle());
				// Html.fromHtml turns the HTML content into plain text for the description.
				picObj.put("imagedesc", Html.fromHtml(item.getContent()).toString());
				picObj.put("imageurl", info.url);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(picObj);
		}
		Intent intent = new Intent(getActivity(), PicDetailActivity.class);
		intent.putExtra("ArrImgs", array.toString());
		startActivity(intent);
	}

	@Override
	protected int getViewID() {
		return R.layout.public_submit_picture;
	}

	@Override
	protected View getTopView(FrameLayout parent) {
		// No header above the public list; MySubmitFragment supplies its own.
		return null;
	}

	@Override
	protected void loadData(final String url) {
		// The page text is fetched in doInBackground; each UI callback first checks getActivity()
		// so nothing is updated once the fragment is detached.
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object[] params) {
				String result = null;
				try {
					// An IOException is only logged and leaves a null result, which is still
					// passed on to onDataReceived.
					result = Util.getString(getActivity(), url, "utf-8");
				} catch (IOException e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if( getActivity() != null )
					onLoadStart();
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if( getActivity() != null ) {
					// onLoadEnd runs before parsing, so it is called even when onDataReceived
					// throws and onDataError is reported.
					onLoadEnd();
					try {
						onDataReceived((String) result, true);
					} catch (Exception e) {
						e.printStackTrace();
						onDataError(e);
					}
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// A cancelled task still ends the load so the earlier onLoadStart is matched.
				if( getActivity() != null )
					onLoadEnd();
			}
		};
		task.execute();
	}

	@Override
	protected void loadDataRemote(String url) {
		// Remote loads use the same fetch, so both paths request the URL directly.
		loadData(url);
	}

	@Override
	protected Page createPage(String json) {
		// On malformed JSON no page is returned, so the caller reports a data error. Items are set
		// only if the whole list parses.
		Page page = new Page();
		try {
			JSONObject jo = new JSONObject(json);
			// Index and count are taken as sent in currpage and totalpage, so they follow the
			// server's one-based numbering.
			page.setIndex(jo.getInt("currpage"));
			page.setCount(jo.getInt("totalpage"));
			JSONArray ja = jo.getJSONArray("forumlist");
			ArrayList<ListItem> items = new ArrayList<ListItem>();
			for(int i = 0; i < ja.length(); i ++) {
				JSONObject io = ja.getJSONObject(i);
				JSONObjectHelper helper = new JSONObjectHelper(io);
				SubmitMessageItem item = new SubmitMessageItem();
				// Missing text fields become null, and a missing dateline becomes 0 before
				// formatting.
				item.setTitle(helper.getString("subject", null));
				item.setContent(helper.getString("message", null));
				item.setDate(Util.formatDate(helper.getLong("dateline", 0L)));
				item.setNick(helper.getString("author", null));
				item.setAvatar(helper.getString("avatar_big", null));
				ArrayList<SubmitMessageItem.PictureInfo> pictureList = new ArrayList<SubmitMessageItem.PictureInfo>();
				// A missing imagelist gives an empty picture list; missing image sizes default to
				// 100 by 100.
				JSONArray imgs = helper.getJSONArray("imagelist", new JSONArray());
				for(int x = 0; x < imgs.length(); x ++) {
					SubmitMessageItem.PictureInfo pi = new SubmitMessageItem.PictureInfo();
					JSONObject imgo = imgs.getJSONObject(x);
					JSONObjectHelper imgh = new JSONObjectHelper(imgo);
					pi.url = imgh.getString("imageAbsUrl", null);
					pi.width = imgh.getInt("imageWidth", 100);
					pi.height = imgh.getInt("imageHeight", 100);
					pictureList.add(pi);
				}
				item.setPictureList(pictureList);
				items.add(item);
			}
			page.setDataList(items);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return page;
	}

	@Override
	public void onDisplay() {
		// Every display triggers a refreshing load, so returning to the tab reloads the list.
		loadData(true);
	}

	/**
	 * Nothing is paused or cleared when hidden; a running task keeps going.
	 */
	@Override
	public void onHide() {
	}
}
