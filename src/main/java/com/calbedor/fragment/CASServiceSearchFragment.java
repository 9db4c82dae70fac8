/*
 * Lists service search results (category 1) from the same paged endpoint, taking the search term
 * from the configured URL. Tapping an item opens ServiceDetailActivity with the item's date, its
 * id and the top title.
 */
package com.calbedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.cas.activity.ServiceDetailActivity;
import com.calbedor.mobile.R;
import com.calbedor.types.ListItem;
import com.calbedor.util.UrlDeal;

public class CASServiceSearchFragment extends TRSDocumentFragment {
    

    @Override
    protected int getViewID() {
        return R.layout.cas_list_fragment;
    }
    
    @Override
    protected AbsListAdapter createAdapter() {
        return new adapterList(getActivity());
    }
    
    @Override
    protected String getRequestUrl(int pageIndex) {
        String sUrl = getUrl();
        String[] params = sUrl.split("\\&");
        String param = params[params.length - 2];
        String[] value = param.split("\\=");
        String content = UrlDeal.encodeURIComponent(value[1]);
        return "http://data.example/app/listresult.jsp?pagenum=" + 
                (pageIndex == 0 ? 1 : pageIndex) + "&cata=1&content=" + content + "&rows=10";
    }

    @Override
    protected void onItemClick(ListItem item) {
        super.onItemClick(item);
        final Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
        intent.putExtra(ServiceDetailActivity.EXTRA_DATE, item.getDate());
        intent.putExtra(ServiceDetailActivity.EXTRA_ID, item.getId());
        intent.putExtra(ServiceDetailActivity.EXTRA_TITLE, getTopTitle());
        startActivity(intent);
    }    

    /**
     * Binds rows without consulting read history, so title colour stays as the layout sets it.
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
            source.setText(item.getSource().length() > 15 ? (item.getSource().substring(0, 15) +"...") : item.getSource());
            // Empty summaries get placeholder text, and all other summaries are trimmed first.
            summary.setText(item.getSummary().length() == 0 ? "  暂无简介" : item.getSummary().trim());
            title.setText(item.getTitle());
            time.setText(item.getDate());
        }

        @Override
        public int getViewID() {
            return R.layout.cas_list_column_item;
        }
        
    }
}
