/*
 * Shows the about page: the activity inflates its layout and places an AboutFragment in the
 * container, handing it a fixed page URL through the fragment arguments.
 */
package com.calbedor.yinchuannews.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.yinchuannews.R;

public class AboutActivity extends TRSFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        Fragment fragment = new AboutFragment();
        Bundle args = new Bundle();

        args.putSerializable(AboutFragment.EXTRA_URL,"http://news.example/mobile/about/201403/t20140324_42359.html");
        fragment.setArguments(args);

        // replace swaps out whatever fragment is already in the container, so a recreated activity
        // still shows a single about page.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commit();

    }
}
