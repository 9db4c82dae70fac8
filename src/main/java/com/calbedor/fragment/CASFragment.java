/*
 * Shows a list of items, each with a shortened source, a summary, a title and a date, and opens
 * the tapped item's URL in WebCasViewActivity under the fragment's top title. Read state comes
 * from ReadHistoryManager when a row is bound. A row that was just tapped is greyed at once, so
 * the change shows before the list redraws.
 */
package com.calbedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.cas.activity.WebCasViewActivity;
import com.calbedor.mobile.R;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.types.ListItem;

public class CASFragment extends TRSDocumentFragment {
    

    @Override
    protected int getViewID() {
        return R.layout.cas_list_fragment;
    }
    
    @Override
    protected AbsListAdapter createAdapter() {
        return new adapterList(getActivity());
    }

    @Override
    protected void onItemClick(ListItem item) {
        super.onItemClick(item);
        String url = item.getUrl();
        final Intent intent = new Intent(getActivity(), WebCasViewActivity.class);
        // The web activity reads these extras under the literal keys "TITLE" and "URL", so the
        // names must stay in step with it.
        intent.putExtra("TITLE", getTopTitle());
        intent.putExtra("URL", url);
        startActivity(intent);
    }
    
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // The tapped row's title is recoloured directly on the clicked view, so the grey shows
        // without rebinding the adapter.
        super.onItemClick(l, v, position, id);
        TextView title = (TextView) v.findViewById(R.id.title);
        updateTitleColor(title, true,
                getResources().getColor(R.color.list_item_title));
    }
    
    /**
     * Read items get gray text and unread ones the colour passed in, so the same call serves both
     * the click path and row binding.
     */
    private void updateTitleColor(TextView title, boolean hasRead, int defaultColor) {        
        title.setTextColor(hasRead ? Color.GRAY : defaultColor);
    }
    

    /**
     * Binds each row of cas_list_column_item and colours its title by read state on every bind, so
     * recycled views never keep a stale colour.
     */
    class adapterList extends AbsListAdapter {

        public adapterList(Context context) {
            super(context);
        }
        
        @Override
        public void updateView(View view, int position, View convertView,
                ViewGroup parent) {
            super.updateView(view, position, convertView, parent);
            Resources res = getActivity().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            TextView source = (TextView) view.findViewById(R.id.source);
            TextView summary = (TextView) view.findViewById(R.id.summary);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView time = (TextView) view.findViewById(R.id.time);
            ListItem item = getItem(position);
            // Sources longer than 15 characters keep their first 15 and gain "...", so a
            // 20-character source is shown as 18 characters.
            source.setText(item.getSource().length() > 15 ? (item.getSource().substring(0, 15) +"...") : item.getSource());
            // An empty summary shows placeholder text; a summary of only spaces is not empty, so
            // it trims to a blank line instead.
            summary.setText(item.getSummary().length() == 0 ? "  暂无简介" : item.getSummary().trim());
            title.setText(item.getTitle());
            time.setText(item.getDate());
            updateTitleColor(title, ReadHistoryManager.getInstance(
                    CASFragment.this.getActivity()).hasRead(item),
                    CASFragment.this.getResources().getColor(
                            R.color.list_item_title));
        }

        @Override
        public int getViewID() {
            return R.layout.cas_list_column_item;
        }
        
    }
}
