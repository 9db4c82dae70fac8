package com.calbedor.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.app.TRSApplication;
import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.mobile.R;
import com.calbedor.types.Channel;

/**
 * The main screen with the channels as a grid of icons and titles; a tap shows the channel's
 * fragment over the grid, and back returns to the grid.
 */
public class GridMainActivity extends TRSFragmentActivity {
	private GridView mGrid;
	private View mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_grid);
		mContainer = findViewById(R.id.fragment_container);
		mGrid = (GridView) findViewById(R.id.gridViewId);
		mGrid.setAdapter(new ArrayAdapter<Channel>(this, R.layout.main_grid_item,
				TRSApplication.app().getFirstClassMenu().getChannelList()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses the recycled cell when one is given; otherwise inflates it without
				// attaching, since the grid adds the returned view itself.
				View view = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.main_grid_item, parent, false);
				Channel channel = getItem(position);
				((TextView) view.findViewById(R.id.title)).setText(channel.getTitle());
				// A null pic is treated as empty so replace is never called on null.
				String pic = channel.getPic() == null ? "" : channel.getPic();
				((ImageView) view.findViewById(R.id.img)).setImageResource(getResources().getIdentifier(
						pic.replace("drawable://", ""), "drawable", getPackageName()));
				return view;
			}
		});
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// When showChannel returns false, the grid stays in place.
				if (showChannel((Channel) parent.getItemAtPosition(position))) {
					mGrid.setVisibility(View.GONE);
					mContainer.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Grid hidden means a channel fragment is showing, so back restores the grid instead of
		// finishing.
		if (mGrid.getVisibility() != View.VISIBLE) {
			mContainer.setVisibility(View.GONE);
			mGrid.setVisibility(View.VISIBLE);
		} else {
			super.onBackPressed();
		}
	}
}
