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
		registerReceiver(mOnCollectItemClickListener, new IntentFilter(
				"com.calbedor.mobile.extra.collect_item_clicked"), PERMISSION_BROADCAST, null);
		for (int i = 0; i < mBottomBar.getChildCount(); i++) {
			int bottomID = mBottomBar.getChildAt(i).getId();
			switch (bottomID) {
			case R.id.menu_news:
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
				Channel channel2 = new Channel();
				channel2.setType("2018");
				channel2.setTitle("投票");
				channel2.setUrl("http://203.0.113.15:5001/preview/trspoll/201401/p911.json");
				mBottomBar.getChildAt(i).setTag(channel2);
				break;
			case R.id.menu_submit_photo:// 投稿
				Channel channel3 = new Channel();
				channel3.setType("2019");
				channel3.setTitle("影讯");
				channel3.setUrl("http://citynews.example/mobile/xwzx/yx/");
				mBottomBar.getChildAt(i).setTag(channel3);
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
		int j = 0;
		for (int i = 0; i < mBottomBar.getChildCount(); i++) {
			if (menu.equals(mBottomBar.getChildAt(i).getTag())) {
				int id = mBottomBar.getChildAt(i).getId();
				mBottomBar.check(id);
				break;
			}
			mBottomBar.setClickable(false);
			j = i;
		}
		j++;
		if (j == mBottomBar.getChildCount()) {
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
					if (item.getType().equals("新闻")) {
						Intent i = new Intent(MainActivity.this,
								WebViewActivity.class);
						i.putExtra(WebViewActivity.EXTRA_URL, item.getUrl());
						i.putExtra("list_item",
								CollectItem.convertToListItem(item));
						i.putExtra("title", "新闻资讯");
						MainActivity.this.startActivity(i);
					} else if (item.getType().equals("图库")) {
						PictureCollectExtraData pic_data = (PictureCollectExtraData) item
								.getExtraData();
						Intent i = new Intent(MainActivity.this,
								PicDetailActivity.class);
						Gson gson = new Gson();
						i.putExtra(
								"ArrImgs",
								gson.toJson(pic_data.getItemList()).toString());
						i.putExtra("index", pic_data.getIndex() + "");
						MainActivity.this.startActivity(i);
					}
				}
			}
		}
	};
}
