/*
 * Shows the vote layout; clicks wired to testOnclick start a VoteBtn progress run.
 */
package com.calbedor.vote;

import android.os.Bundle;
import android.view.View;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.yinchuannews.R;

public class VoteActivity extends TRSFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote);
		
	}
	
	/**
	 * Must be attached only to a VoteBtn, since the cast throws otherwise. The empty URL has no
	 * effect because internalDown never reads it.
	 */
	public void testOnclick(View view) {
		VoteBtn voteBtn = (VoteBtn) view;
		voteBtn.startDownload("");
	}

}
