/*
 * Binds submit items through AbsSubmitAdapter's shared row logic, inflating each row from the
 * my_submit_message_item layout.
 */
package com.calbedor.yinchuannews.submitmessage.adapters;

import android.content.Context;

import com.calbedor.yinchuannews.R;

public class MySubmitMessageAdapter extends AbsSubmitAdapter {

	public MySubmitMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewID() {
		return R.layout.my_submit_message_item;
	}

}
