/*
 * Builds a traffic-travel screen with two tiles: tapping one opens the flight query activity and
 * tapping the other opens the train activity. getTitle returns the same title text that
 * updateTopBar writes into the top bar.
 */
package com.calbedor.traffic.trip;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.flight.FlightQueryActivity;
import com.calbedor.yinchuannews.flight.TrainActivity;

public class TrafficTripFragment extends AbsTRSFragment
{

	@Override
	public String getTitle()
	{
		return "交通出行";
	}

	@Override
	public void onDisplay()
	{

	}

	@Override
	public void onHide()
	{

	}
	
	@Override
	protected void updateTopBar(TopBar topbar) 
	{
		super.updateTopBar(topbar);
		topbar.setTitleText("交通出行");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		
		// The view returned by super.onCreateView is discarded. The layout is inflated with no
		// parent, so its root gets no layout params from the container, and this root becomes the
		// fragment's view.
		View rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.traffic_trip, null);
		final View view_air = rootView.findViewById(R.id.air);
		final View view_train = rootView.findViewById(R.id.train);
		//航班查询
		view_air.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// getActivity() is the launch context, so the click must happen while the fragment
				// is attached.
				Intent i = new Intent(getActivity(), FlightQueryActivity.class);
				startActivity(i);
			}
		});
		//列车查询
		view_train.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent it=new Intent(getActivity(),TrainActivity.class);
				startActivity(it);
			}
		});
		return rootView;
	}
	
	public void airQuery(View view)
	{
		
	}

}
