/*
 * Shows the violation_search layout as its whole screen. onCreate only calls the superclass and
 * then sets that layout as the content view.
 */
package com.calbedor.violationsearch;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.yinchuannews.R;

public class ViolationSearchMainActivity extends TRSFragmentActivity {
	
	private EditText mEdtCarId;
	private EditText mEdtEngineId;
	private Button mBtnCarType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.violation_search);
	}
}
