package com.calbedor.main.slidingmenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

import com.calbedor.app.TRSApplication;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.view.TopBar;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * The main screen with the channels in a left menu: the checked channel's fragment fills the content
 * under the top bar (layout main). The action com.calbedor.action.switch_menu with the extra
 * "channel" switches to that channel. The main screen's receivers take broadcasts only from holders of
 * PERMISSION_BROADCAST, a signature permission of this app (AndroidManifest.xml).
 */
public class SlidingMenuMainActivity extends TRSFragmentActivity {
	public static final String ACTION_SWITCH_MENU = "com.calbedor.action.switch_menu";
	public static final String EXTRA_CHANNEL = "channel";
	public static final String PERMISSION_BROADCAST = "com.calbedor.yinchuannews.permission.BROADCAST";
	/** The channel type of the settings screen (SettingFragment in raw/type_fragment_map). */
	public static final String TYPE_SETTING = "setting";

	private SlidingMenu mSlidingMenu;
	private LeftMenuFragment mLeftMenu;

	private final BroadcastReceiver mSwitchMenuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Channel channel = (Channel) intent.getSerializableExtra(EXTRA_CHANNEL);
			if (TRSApplication.app().getFirstClassMenu().getChannelList().contains(channel)) {
				mLeftMenu.select(channel);
			} else {
				onMenuChecked(channel);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout menuFrame = new FrameLayout(this);
		menuFrame.setId(R.id.left_drawer);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset));
		mSlidingMenu.setMenu(menuFrame);
		mSlidingMenu.setContent(View.inflate(this, R.layout.main, null));
		setContentView(mSlidingMenu);

		mLeftMenu = new LeftMenuFragment();
		mLeftMenu.setOnMenuItemClickListener(new LeftMenu.OnMenuCheckedListener() {
			@Override
			public void onMenuChecked(Channel channel) {
				SlidingMenuMainActivity.this.onMenuChecked(channel);
			}
		});
		getSupportFragmentManager().beginTransaction().replace(R.id.left_drawer, mLeftMenu).commit();
		registerReceiver(mSwitchMenuReceiver, new IntentFilter(ACTION_SWITCH_MENU), PERMISSION_BROADCAST, null);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mSwitchMenuReceiver);
		super.onDestroy();
	}

	@Override
	protected void initializeTopBar(TopBar topBar) {
		super.initializeTopBar(topBar);
		topBar.setOnLeftIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSlidingMenu.toggle();
			}
		});
		topBar.setRightIcon(R.drawable.icon_title_setting);
		topBar.setOnRightIconClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Through onMenuChecked, so the menus (the subclass's too) mark no channel while settings shows.
				Channel setting = new Channel();
				setting.setType(TYPE_SETTING);
				onMenuChecked(setting);
			}
		});
	}

	public LeftMenuFragment getLeftMenu() {
		return mLeftMenu;
	}

	/**
	 * Shows the channel's fragment and checks its row (no row for a channel not in the menu); a channel
	 * of an unknown type changes nothing.
	 */
	protected void onMenuChecked(Channel menu) {
		if (showChannel(menu)) {
			mLeftMenu.select(menu);
			mSlidingMenu.showContent();
		}
	}

	/** A view whose tag is a Channel, such as a bottom-bar button, was checked; one being unchecked is not. */
	protected void onMenuChecked(View view) {
		if (view instanceof Checkable && !((Checkable) view).isChecked()) {
			return;
		}
		onMenuChecked((Channel) view.getTag());
	}

	/** Whether the menu shows the signed-in user; this app's menu does not. */
	protected boolean hasUser() {
		return false;
	}
}
