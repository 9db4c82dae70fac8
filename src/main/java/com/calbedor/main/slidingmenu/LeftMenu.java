package com.calbedor.main.slidingmenu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;
import com.calbedor.util.ImageDownloader;

import java.util.List;

/**
 * The left menu: the channels of the first-class menu, one checked at a time. It shows itself once
 * a channel is checked.
 */
public class LeftMenu extends ListView {
	public interface OnMenuCheckedListener {
		void onMenuChecked(Channel channel);
	}

	/**
	 * The application's menu list itself, so adapter positions and indexOf positions refer to the
	 * same order.
	 */
	private final List<Channel> mChannels;
	private OnMenuCheckedListener mListener;

	public LeftMenu(Context context) {
		super(context);
		mChannels = TRSApplication.app().getFirstClassMenu().getChannelList();
		setBackgroundColor(0xFF263238);
		setChoiceMode(CHOICE_MODE_SINGLE);
		setAdapter(new ArrayAdapter<Channel>(context, R.layout.left_menu_item, mChannels) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = convertView != null ? convertView
						: View.inflate(getContext(), R.layout.left_menu_item, null);
				Channel channel = getItem(position);
				((TextView) view.findViewById(R.id.title)).setText(channel.getTitle());
				ImageView icon = (ImageView) view.findViewById(R.id.img);
				String pic = channel.getPic() == null ? "" : channel.getPic();
				if (pic.startsWith("drawable://")) {
					icon.setImageResource(getResources().getIdentifier(pic.substring("drawable://".length()),
							"drawable", getContext().getPackageName()));
				} else {
					new ImageDownloader.Builder().build(pic, icon).start();
				}
				return view;
			}
		});
		setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routes the tap through check(int) so taps and programmatic checks behave alike.
				check(position);
			}
		});
	}

	public void setOnMenuCheckedListener(OnMenuCheckedListener listener) {
		mListener = listener;
	}

	public void check(int position) {
		// Shown first, so a hidden menu appears whenever a channel is checked.
		setVisibility(VISIBLE);
		setItemChecked(position, true);
		// The listener is optional; without one, the row is only marked.
		if (mListener != null) {
			mListener.onMenuChecked(mChannels.get(position));
		}
	}

	/** A channel that is not in the menu only clears the check. */
	public void check(Channel channel) {
		// indexOf uses Channel.equals on title, type and url, so a new Channel with the same
		// fields still finds its row.
		int position = mChannels.indexOf(channel);
		if (position < 0) {
			// clearChoices alone does not redraw the rows; requestLayout refreshes them so no row
			// stays marked.
			clearChoices();
			requestLayout();
		} else if (getCheckedItemPosition() != position) {
			check(position);
		}
	}
}
