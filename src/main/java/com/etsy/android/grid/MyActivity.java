/*
 * Activity that, when created, sets the main layout resource as its entire content view.
 */
package com.etsy.android.grid;

import android.app.Activity;
import android.os.Bundle;

public class MyActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}
