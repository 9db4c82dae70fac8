/*
 * Loads paged JSON document lists and puts a recommendation header above them, driven by
 * RecommendController. Page URLs come from the configured URL. Parsed pages feed the header, which
 * is kept to the first topic. When the fragment is displayed, it starts a refresh if the first
 * page was last refreshed more than 30 minutes earlier. Lifecycle pause and resume are forwarded
 * to the controller.
 */
package com.calbedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.calbedor.mobile.R;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.types.Page;
import com.calbedor.types.Topic;

import org.json.JSONException;
import org.json.JSONObject;

public class TRSDocumentFragment extends AbsWCMListFragment {
    /**
     * Equals 1,800,000 ms, compared against the elapsed time since the first page's recorded
     * refresh.
     */
    public static final long AUTO_REFRESH_DURATION = 1000 * 60 * 30; // 30min

    private Page mCurrentPage;

    private RecommendController mRecommendController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A load starts as soon as the view exists, so the first page is requested when the
        // fragment is first shown.
        loadData(false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controller is built before super.onCreate, so the field is already set when later
        // callbacks such as getTopView or onDataReceived use it.
        mRecommendController = new RecommendController(getActivity());
        mRecommendController
                .setOnClickListener(new RecommendController.OnItemClickListener() {
                    @Override
                    public void onItemClick(Topic topic) {
                        TRSDocumentFragment.this.onTopicClick(topic);
                    }
                });
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getRequestUrl(int pageIndex) {
        String documentSuffix = "documents.json";
        String url;
        if (getUrl().endsWith(documentSuffix)) {
            url = getUrl().substring(0,
                    getUrl().length() - documentSuffix.length());
        } else {
            url = getUrl();
        }

        return url
                + (pageIndex == 0 ? documentSuffix : String.format(
                        "documents_%s.json", pageIndex));
    }

    protected void onTopicClick(Topic topic) {

    }

    @Override
    protected int getViewID() {
        // Picture and Grid content types get their own layouts; any other type, or no content
        // options at all, falls back to the document list layout.
        if (getContentOptions() != null)
            switch (getContentOptions().getType()) {
            case Picture:
                return R.layout.picture_list_fragment;
            case Grid:
                return R.layout.grid_list_fragment;
            }
        return R.layout.document_list_fragment;
    }
    
    @Override
    protected View getTopView(final FrameLayout parent) {
        final View view = mRecommendController.getView();                
        // The parent's width is only known after layout, so sizing is posted. The height is 0.618
        // of the width, so a 1000-pixel-wide parent gives a 618-pixel header.
        parent.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        parent.getWidth(), (int) (parent.getWidth() * 0.618));
                view.setLayoutParams(params);
            }
        });
        return view;
    }

    @Override
    protected Page createPage(String raw) {
        try {
            // The parsed page is also kept in mCurrentPage; malformed JSON is printed and yields
            // null.
            mCurrentPage = new Page(new JSONObject(raw));
            return mCurrentPage;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onDisplay() {
        System.out.println("fragment on display");
        // The refresh time is keyed by the page-0 request URL, so it is the same key whichever
        // page was loaded last.
        long lastRefreshTime = ReadHistoryManager.getInstance(getActivity())
                .getTime(getRequestUrl(0));
        // 超过半个小时自动刷新一次
        if (System.currentTimeMillis() - lastRefreshTime > AUTO_REFRESH_DURATION) {
            getListView().setRefreshing(true);
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    protected void onDataReceived(Page page) {
        super.onDataReceived(page);
        
        // The base class handles the page first. Only then is a list of two or more topics cut
        // down to its first topic, so the header shows a single recommendation.
        if (page.getTopicList() != null && page.getTopicList().size() > 1) {
            Topic t = page.getTopicList().get(0);
            page.getTopicList().clear();
            page.getTopicList().add(t);
        }
        
        // 设置推荐
        mRecommendController.setTopicList(page.getTopicList());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Guards against the lifecycle calls arriving while the controller field is still unset.
        if (mRecommendController != null) {
            mRecommendController.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRecommendController != null) {
            mRecommendController.onResume();
        }
    }

}
