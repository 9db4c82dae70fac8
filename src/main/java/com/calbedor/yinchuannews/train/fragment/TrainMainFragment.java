/*
 * Hosts the train search screen: a top bar titled for train queries whose left icon finishes the
 * activity, plus a tab strip over a ViewPager. onCreate builds a FragmentStatePagerAdapter with
 * two pages, station-to-station search and train-number search. onCreateView then binds that
 * adapter to the pager and the strip through initTab. onCreate must have run first, because
 * initTab uses the adapter field.
 */
package com.calbedor.yinchuannews.train.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;

public class TrainMainFragment extends AbsTRSFragment {
    private PagerSlidingTabStrip mTabs;
    private ViewPager mPager;
    /**
     * Built in onCreate, which the fragment lifecycle runs before onCreateView, so initTab never
     * sees it as null.
     */
    private PagerAdapter adapter;
    private SlidingMenu mSlidingMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.train_main, null);
        mTabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        TopBar topBar = (TopBar) view.findViewById(R.id.topbar);
        topBar.setTitleText("列车查询");
        topBar.setOnLeftIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        initTab();
        return view;
    }

    /**
     * The pager must have its adapter before setViewPager is called, because the strip reads the
     * page titles from it.
     */
    public void initTab() {
        mPager.setAdapter(adapter);
        mTabs.setViewPager(mPager);
        adapter.notifyDataSetChanged();
        mTabs.notifyDataSetChanged();
        // Converts 14 sp to pixels using the current display metrics, so the tab text scales with
        // the user's font setting.
        mTabs.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        mTabs.setTextColorResource(R.color.common_black, R.color.common_blue);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The child fragment manager nests the page fragments inside this fragment, so they are
        // tied to its lifecycle rather than to the activity's.
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager()) {

            private final String[] TITLES = new String[] { "站站", "车次"};

            @Override
            public Fragment getItem(int i) {
                // Position 0 is the line search and position 1 is the train-number search.
                // getCount is 2, so the null branch is not reached through the pager.
                if (i == 0) {
                    return new TrainLineFragment();
                } else if (i == 1) {
                    return new TrainNumberFragment();
                } else {
                    return null;
                }
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // The pager only asks for positions below getCount, which keeps this index within
                // the two titles.
                return TITLES[position];
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        };
    }
}
