/*
 * Hosts the train screen: it sets the train layout and places a new TrainMainFragment in the
 * R.id.main container.
 */
package com.calbedor.yinchuannews.flight;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.train.fragment.TrainMainFragment;

public class TrainActivity extends TRSFragmentActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_main_layout);

        FragmentManager fm = getSupportFragmentManager();
        // The replace runs on every onCreate, so after recreation a fresh fragment takes the place
        // of any restored one.
        fm.beginTransaction()
                .replace(R.id.main, new TrainMainFragment())
                .commit();


    }


}
