/*
 * Shows two tabs for one SubmitType: submissions from everyone and the user's own, each a child
 * fragment that receives the type as its EXTRA_TYPE argument. The type is read from the fragment
 * arguments in onCreate and defaults to Picture when there are none. onCreateView wires the pager
 * to the tab strip, opens the first tab and writes the type's title into the top bar of the host
 * activity. Each time the pager makes a different page primary, that page is told via
 * notifyDisplay when it is an AbsTRSFragment.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.fragment.AbsTRSFragment;
import com.calbedor.view.TopBar;
import com.calbedor.yinchuannews.R;

public class SubmitFragment extends AbsTRSFragment {
    public static final String EXTRA_TYPE = "type";
    TopBar mTopBar;
    @InjectView(R.id.pager) ViewPager mPager;
    @InjectView(R.id.tabs) PagerSlidingTabStrip mTabs;
    /**
     * Overwritten in onCreate before any view is built.
     */
    private SubmitType mType = SubmitType.Picture;

    /**
     * Each constant builds its tab titles from its base title with a prefix, e.g. Message gives
     * publicTitle "大家的爆料" and myTitle "我的爆料".
     */
    public static enum SubmitType {
        Message("爆料"),
        Picture("拍客");

        private String title;
        private String publicTitle;
        private String myTitle;

        SubmitType(String title) {
            this.title = title;
            this.publicTitle = String.format("大家的%s", title);
            this.myTitle = String.format("我的%s", title);
        }

        public String getPublicTitle() {
            return publicTitle;
        }

        public String getMyTitle() {
            return myTitle;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Both constants have a case, so the initial null is never returned for them.
         */
        public String getSubmitText() {
            String text = null;
            switch (this) {
                case Message:
                    text = "我要爆料";
                    break;
                case Picture:
                    text = "我要拍";
                    break;
            }
            return text;
        }

        /**
         * Both constants have a case, so 0 is never returned for them.
         */
        public int getSubmitIcon() {
            int icon = 0;
            switch (this) {
                case Message:
                    icon = R.drawable.bg_btn_submit_message;
                    break;
                case Picture:
                    icon = R.drawable.bg_btn_submit_picture;
                    break;
            }
            return icon;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments that lack the EXTRA_TYPE key make getSerializable return null, which leaves
        // mType null.
        if(getArguments() != null) {
            mType = (SubmitType) getArguments().getSerializable(EXTRA_TYPE);
        } else {
            mType = SubmitType.Picture;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.submit_message, null);
        ButterKnife.inject(this, view);

        // Looked up in the host activity's layout, so this fragment relies on the activity having
        // a view with that id for the title set below.
        mTopBar = (TopBar) getActivity().findViewById(R.id.topbar);
        mPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            private Fragment mCurrentPrimaryItem;

            @Override
            public Fragment getItem(int position) {
                Fragment fragment;
                switch(position) {
                    case 0:
                        fragment = Fragment.instantiate(getActivity(), PublicSubmitFragment.class.getName(), null);
                        Bundle argument = new Bundle();
                        argument.putSerializable(EXTRA_TYPE, mType);
                        fragment.setArguments(argument);
                        break;
                    default:
                        fragment = Fragment.instantiate(getActivity(), MySubmitFragment.class.getName(), null);
                        argument = new Bundle();
                        argument.putSerializable(EXTRA_TYPE, mType);
                        fragment.setArguments(argument);
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return SubmitFragment.this.getTitle(position);
            }

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);
                if (mCurrentPrimaryItem != object) {
                    mCurrentPrimaryItem = (Fragment) object;
                    System.out.println("fragment " + position + " been set as primary");
                    if (object instanceof AbsTRSFragment) {
                        ((AbsTRSFragment) object).notifyDisplay();
                    }
                }
            }
        });
        mTabs.setViewPager(mPager);
        mTabs.setTextColor(0xffffffff, 0xff000000);
        // Opens on the public tab.
        mPager.setCurrentItem(0);

        mTopBar.setTitleText(mType.getTitle());
        return view;
    }

    /**
     * Position 0 gives the public title and any other position the title of the user's own list,
     * matching the pages built in getItem.
     */
    public String getTitle(int position) {
        return position == 0 ? mType.getPublicTitle() : mType.getMyTitle();
    }
}
