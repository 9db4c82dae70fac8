/*
 * Shows one submission at full length by reusing the row view of PublicSubmitMessageAdapter for
 * the item passed in the intent. The single row is placed in a ScrollView, and the line limits on
 * its title and content are lifted so the full text shows. Without an item the activity logs a
 * warning and finishes without setting a layout.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbedor.app.TRSFragmentActivity;
import com.calbedor.util.log.Log;
import com.calbedor.yinchuannews.R;
import com.calbedor.yinchuannews.submitmessage.adapters.PublicSubmitMessageAdapter;
import com.calbedor.yinchuannews.submitmessage.types.SubmitMessageItem;

public class SubmitMessageDetailActivity extends TRSFragmentActivity {
    public static final String EXTRA_SUBMIT_ITEM = "submit_item";
    private SubmitMessageItem mItem;
    private PublicSubmitMessageAdapter mAdapter = new PublicSubmitMessageAdapter(this);
    private TextView mTitle;
    private TextView mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItem = (SubmitMessageItem)getIntent().getSerializableExtra(EXTRA_SUBMIT_ITEM);
        if(mItem == null) {
            Log.w(SubmitMessageDetailActivity.class.getSimpleName(), "submit_item needed");
            finish();
        } else {
            // The adapter holds only this item, so position 0 below is always it.
            mAdapter.add(mItem);
            setContentView(R.layout.submit_message_detail);
            ScrollView container = (ScrollView) findViewById(R.id.container);
            // A null convertView makes the adapter build a new row for the ScrollView.
            View view = mAdapter.getView(0, null, container);
            mTitle = (TextView)view.findViewById(R.id.title);
            mContent = (TextView)view.findViewById(R.id.content);
            container.addView(view);

            // The row may lack these ids, so each limit is lifted only when its view was found.
            if(mTitle != null) {
                mTitle.setMaxLines(Integer.MAX_VALUE);
            }

            if(mContent != null) {
                mContent.setMaxLines(Integer.MAX_VALUE);
            }
        }
    }

    /**
     * The item travels as a Serializable extra and is read back under the same key in onCreate.
     */
    public static void show(Context context, SubmitMessageItem item) {
        Intent intent = new Intent(context, SubmitMessageDetailActivity.class);
        intent.putExtra(EXTRA_SUBMIT_ITEM, item);
        context.startActivity(intent);
    }

    @Override
    public String getTopBarTitle() {
        return "爆料";
    }
}
