/*
 * Binds submit items through AbsSubmitAdapter's shared row logic, inflating each row from the
 * public_submit_message_item layout.
 */
package com.calbedor.yinchuannews.submitmessage.adapters;

import android.content.Context;

import com.calbedor.yinchuannews.R;

public class PublicSubmitMessageAdapter extends AbsSubmitAdapter {

	public PublicSubmitMessageAdapter(Context context) {
		super(context);
	}

	@Override
	public int getViewID() {
		return R.layout.public_submit_message_item;
	}

}
