/*
 * Lists service results (category 2) from a paged search endpoint and opens a detail screen for
 * the tapped item. The search term comes from the fragment's configured URL, and each page request
 * is rebuilt from it. Tapping passes the top title, the item's date and its id to
 * ServiceDetailActivity rather than a URL.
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

public class CASServiceFragment extends TRSDocumentFragment {
    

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
        // Page index 0 is sent as pagenum=1, and index 1 is also sent as 1; each request asks for
        // 10 rows.
        return "http://data.example/app/listresult.jsp?pagenum=" + 
                (pageIndex == 0 ? 1 : pageIndex) + "&cata=2&content=" + content + "&rows=10";
    }

    @Override
    protected void onItemClick(ListItem item) {
        super.onItemClick(item);
        final Intent intent = new Intent(getActivity(), ServiceDetailActivity.class);
        intent.putExtra(ServiceDetailActivity.EXTRA_TITLE, getTopTitle());
        intent.putExtra(ServiceDetailActivity.EXTRA_DATE, item.getDate());
        intent.putExtra(ServiceDetailActivity.EXTRA_ID, item.getId());
        startActivity(intent);
    }    

    /**
     * Row binding matches the plain document list, but read state is not looked up, so titles keep
     * the layout's colour.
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
            // A source over 15 characters is cut to its first 15 plus "...".
            source.setText(item.getSource().length() > 15 ? (item.getSource().substring(0, 15) +"...") : item.getSource());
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
