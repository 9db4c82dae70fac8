/*
 * Main screen with a bottom radio bar whose buttons each carry a Channel as their tag, so checking
 * a button selects that channel in the left menu. onCreate tags the buttons, hooks up the bar,
 * starts an update check and registers a receiver for collected-item clicks, which onDestroy
 * unregisters. onMenuChecked keeps the bar in step with menu selections made elsewhere: it checks
 * the button whose tag equals the chosen channel, or clears the bar when none does. The receiver
 * opens a web page for collected news and a picture viewer for collected gallery items.
 */
package com.calbedor.yinchuannews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.calbedor.collect.CollectItem;
import com.calbedor.main.slidingmenu.SlidingMenuMainActivity;
import com.calbedor.pic.activity.PicDetailActivity;
import com.calbedor.pic.activity.PictureCollectExtraData;
import com.calbedor.types.Channel;
import com.calbedor.userinfo.CheckUpdateTask;
import com.calbedor.yinchuannews.webview.WebViewActivity;

import java.util.List;

public class MainActivity extends SlidingMenuMainActivity {

	private RadioGroup mBottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mBottomBar = (RadioGroup) findViewById(R.id.bottom_bar);
		// Registered with the PERMISSION_BROADCAST permission, so only senders holding it reach
		// this receiver; it is unregistered in onDestroy.
		registerReceiver(mOnCollectItemClickListener, new IntentFilter(
				"com.calbedor.mobile.extra.collect_item_clicked"), PERMISSION_BROADCAST, null);
		for (int i = 0; i < mBottomBar.getChildCount(); i++) {
			int bottomID = mBottomBar.getChildAt(i).getId();
			switch (bottomID) {
			case R.id.menu_news:
				// Tags come from the first-class menu by exact title, and a title with no match
				// leaves the tag null.
				mBottomBar.getChildAt(i).setTag(getChannel("新闻资讯"));
				break;
			case R.id.menu_picture:
				mBottomBar.getChildAt(i).setTag(getChannel("精彩美图"));
				break;
			case R.id.menu_submit_message:// 视听
				mBottomBar.getChildAt(i).setTag(getChannel("视听"));
				break;
			case R.id.menu_bbs:// 约吧
				mBottomBar.getChildAt(i).setTag(getChannel("约吧"));
				break;
			case R.id.menu_vote:// 底部投票按钮
				// The vote and film buttons get channels built here rather than looked up in the
				// menu.
				Channel voteChannel = new Channel();
				voteChannel.setType("2018");
				voteChannel.setTitle("投票");
				voteChannel.setUrl("http://203.0.113.15:5001/preview/trspoll/201401/p911.json");
				mBottomBar.getChildAt(i).setTag(voteChannel);
				break;
			case R.id.menu_submit_photo:// 投稿
				Channel filmChannel = new Channel();
				filmChannel.setType("2019");
				filmChannel.setTitle("影讯");
				filmChannel.setUrl("http://citynews.example/mobile/xwzx/yx/");
				mBottomBar.getChildAt(i).setTag(filmChannel);
				break;
			}
		}
		mBottomBar
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						RadioButton radio = (RadioButton) group
								.findViewById(checkedId);
						if (radio != null) {
							Channel channel = (Channel) radio.findViewById(
									checkedId).getTag();
							if (radio.isChecked()) {
								// Only the newly checked button drives the left menu, and its tag
								// is passed on as is, even when null.
								getLeftMenu().select(channel);
							}
							if (checkedId == R.id.menu_vote) {
								onMenuChecked(radio);
							}
							if (checkedId == R.id.menu_submit_photo) {// 投稿
								onMenuChecked(radio);
							}
						}
					}
				});

		CheckUpdateTask task = new CheckUpdateTask(this);
		task.execute();
	}

	/**
	 * Linear search that returns the first channel whose title equals name, or null.
	 */
	private Channel getChannel(String name) {
		List<Channel> channels = MyApplication.app().getFirstClassMenu()
				.getChannelList();
		for (Channel channel : channels) {
			if (channel.getTitle().equals(name)) {
				return channel;
			}
		}
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(mOnCollectItemClickListener);
	}

	@Override
	protected void onMenuChecked(Channel menu) {
		super.onMenuChecked(menu);
		// If no tag matches, the loop ends with lastUnmatched at the child count minus one, so
		// after the increment it equals the count. With six buttons and no match it goes from 5 to
		// 6 and the check is cleared.
		int lastUnmatched = 0;
		for (int i = 0; i < mBottomBar.getChildCount(); i++) {
			if (menu.equals(mBottomBar.getChildAt(i).getTag())) {
				mBottomBar.check(mBottomBar.getChildAt(i).getId());
				break;
			}
			mBottomBar.setClickable(false);
			lastUnmatched = i;
		}
		lastUnmatched++;
		if (lastUnmatched == mBottomBar.getChildCount()) {
			mBottomBar.clearCheck();
		}
	}

	@Override
	protected boolean hasUser() {
		return false;
	}

	private BroadcastReceiver mOnCollectItemClickListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.calbedor.mobile.extra.collect_item_clicked"
					.equals(intent.getAction())) {
				CollectItem item = (CollectItem) intent
						.getSerializableExtra("collect_item");
				if (item != null) {
					// Only the "新闻" and "图库" item types open anything; items of any other type are
					// ignored.
					if (item.getType().equals("新闻")) {
						Intent i = new Intent(MainActivity.this,
								WebViewActivity.class);
						i.putExtra(WebViewActivity.EXTRA_URL, item.getUrl());
						i.putExtra("list_item",
								CollectItem.convertToListItem(item));
						i.putExtra("title", "新闻资讯");
						MainActivity.this.startActivity(i);
					} else if (item.getType().equals("图库")) {
						PictureCollectExtraData picData = (PictureCollectExtraData) item
								.getExtraData();
						Intent i = new Intent(MainActivity.this,
								PicDetailActivity.class);
						Gson gson = new Gson();
						// The picture list travels as a JSON string and the index as a decimal
						// string, which are the forms these extras are written in here.
						i.putExtra(
								"ArrImgs",
								gson.toJson(picData.getItemList()));
						i.putExtra("index", picData.getIndex() + "");
						MainActivity.this.startActivity(i);
					}
				}
			}
		}
	};
}
