/*
 * Builds one text-only radio button per first-class menu channel into the bottom RadioGroup, each
 * tagged with its Channel. The checked button's tag is handed to showChannel. Buttons get ids 1,
 * 2, 3… in menu order, so check(1), called after the listener is set, shows the first channel.
 */
package com.calbedor.main;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calbedor.app.TRSApplication;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;

/**
 * The main screen with the channels as a bottom tab bar; the checked tab's fragment fills the screen.
 */
public class BottomTabMainActivity extends TRSFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_bottom_tab);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.bottomId);
		for (Channel channel : TRSApplication.app().getFirstClassMenu().getChannelList()) {
			RadioButton tab = new RadioButton(this);
			// No radio circle: the text alone is the tab, colored by the state list below, the
			// first color when checked and the second otherwise.
			tab.setButtonDrawable(null);
			tab.setGravity(Gravity.CENTER);
			tab.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_checked }, {} },
					new int[] { 0xFFC62828, 0xFF616161 }));
			// The id comes from the child count before adding, so the first channel gets 1 and the
			// third gets 3.
			tab.setId(tabs.getChildCount() + 1);
			tab.setText(channel.getTitle());
			tab.setTag(channel);
			// Width 0 with weight 1 splits the bar evenly among all tabs.
			tabs.addView(tab, new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT, 1));
		}
		tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Relies on every button carrying its Channel as tag, set in the loop above.
				showChannel((Channel) group.findViewById(checkedId).getTag());
			}
		});
		tabs.check(1);
	}
}
