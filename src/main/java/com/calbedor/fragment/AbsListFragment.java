/*
 * Drives paging for a pull-to-refresh list. loadData picks the page to fetch, loadDataRemote runs
 * a LoadWCMJsonTask, and onDataReceived parses the reply through the subclass's createPage and
 * appends its items. mRequestPage, mPageIndex, mPageCount and mLoading are the state these steps
 * share: the page asked for, the last page shown, the page total from the last reply, and whether
 * a request is running. A page-0 reply clears the rows before its items are added, and a footer
 * row stays while more pages remain.
 */
package com.calbedor.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.calbedor.adapter.AbsListAdapter;
import com.calbedor.adapter.IconTitleDateSummaryAdapter;
import com.calbedor.mobile.R;
import com.calbedor.readhistory.ReadHistoryManager;
import com.calbedor.types.ListItem;
import com.calbedor.types.Page;
import com.calbedor.wcm.LoadWCMJsonTask;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A paged list (layout getViewID() with the PullToRefreshListView R.id.list and an optional
 * R.id.loading_view): page 0 first, the next page when the list is scrolled to its end, until the
 * page count; pulling (or setRefreshing) reloads page 0. getTopView's view heads the list.
 */
public abstract class AbsListFragment extends AbsUrlFragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListView mListView;
	private AbsListAdapter mAdapter;
	private View mLoadingView;
	private View mLoadingMore;
	private boolean mLoading;
	private int mRequestPage;
	/**
	 * Stays -1 until a page arrives, so the first non-refresh load asks for page 0.
	 */
	private int mPageIndex = -1;
	private int mPageCount;

	protected abstract String getRequestUrl(int pageIndex);

	protected abstract Page createPage(String raw);

	protected abstract int getViewID();

	protected abstract View getTopView(FrameLayout parent);

	protected AbsListAdapter createAdapter() {
		return new IconTitleDateSummaryAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getViewID(), container, false);
		mListView = (PullToRefreshListView) view.findViewById(R.id.list);
		mLoadingView = view.findViewById(R.id.loading_view);
		ListView list = mListView.getRefreshableView();
		// getTopView gets this frame as a parent to inflate into; the header is added only when it
		// returns a view.
		FrameLayout header = new FrameLayout(getActivity());
		View top = getTopView(header);
		if (top != null) {
			header.addView(top);
			list.addHeaderView(header);
		}
		mLoadingMore = inflater.inflate(R.layout.pulltorefresh_loadingmore, list, false);
		mAdapter = createAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		mListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// A setRefreshing call arrives here as MANUAL_REFRESHING; loadData drops the
				// duplicate reload if page 0 is already loading.
				if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
					loadData(true);
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Reaching the last row asks for the next page; an empty adapter or an empty list
				// triggers nothing.
				if (total > 0 && first + visible >= total && !mAdapter.isEmpty()) {
					loadData(false);
				}
			}
		});
		return view;
	}

	public PullToRefreshListView getListView() {
		return mListView;
	}

	public AbsListAdapter getAdapter() {
		return mAdapter;
	}

	public DisplayMetrics getMetrics() {
		return getResources().getDisplayMetrics();
	}

	/** The item at a position of the list (header rows give null). */
	public ListItem getItem(int position) {
		Object item = mListView.getRefreshableView().getItemAtPosition(position);
		return item instanceof ListItem ? (ListItem) item : null;
	}

	/** refresh: page 0 again; else the next page (page 0 when none is shown), if there is one. */
	protected void loadData(boolean refresh) {
		// For example, with page 1 of 3 shown, a refresh gives 0 and a plain load gives 2; with
		// page 2 shown, page 3 is not below the count of 3, so the next check returns.
		int page = refresh || mPageIndex < 0 ? 0 : mPageIndex + 1;
		// While a request runs, only a refresh of page 0 may start, and only if the running
		// request is not itself for page 0. The page count never blocks page 0.
		if (mLoading && (page != 0 || mRequestPage == 0) || page > 0 && page >= mPageCount) {
			return;
		}
		mRequestPage = page;
		if (refresh) {
			loadDataRemote(getRequestUrl(page));
		} else {
			loadData(getRequestUrl(page));
		}
	}

	protected void loadData(String url) {
		loadDataRemote(url);
	}

	/** Loads from the server; when it can't be reached, the copy kept from the last time. */
	protected void loadDataRemote(String url) {
		new LoadWCMJsonTask(getActivity()) {
			@Override
			protected void onStart() {
				onLoadStart();
			}

			@Override
			protected void onEnd() {
				// The fragment may be detached by the time the task finishes, so callbacks are
				// skipped when there is no activity.
				if (getActivity() != null) {
					onLoadEnd();
				}
			}

			@Override
			public void onDataReceived(String data, boolean fromCache) throws Exception {
				if (getActivity() != null) {
					AbsListFragment.this.onDataReceived(data, fromCache);
				}
			}

			@Override
			public void onError(Throwable t) {
				super.onError(t);
				if (getActivity() != null) {
					onDataError(t instanceof Exception ? (Exception) t : new Exception(t));
				}
			}
		}.start(url);
	}

	protected void onLoadStart() {
		mLoading = true;
		// The full-screen loading view appears only over an empty list; later pages show the
		// footer row instead.
		if (mLoadingView != null && mAdapter.isEmpty()) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	protected void onLoadEnd() {
		mLoading = false;
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
		mListView.onRefreshComplete();
	}

	protected void onDataReceived(String data, boolean fromCache) {
		Page page = createPage(data);
		if (page == null) {
			onDataError(new IllegalArgumentException("no page in " + getRequestUrl(mRequestPage)));
			return;
		}
		// A page-0 reply replaces the rows. Only a live server reply, not the cached copy, records
		// the load time under the page-0 url.
		if (mRequestPage == 0) {
			mAdapter.clear();
			if (!fromCache) {
				ReadHistoryManager.getInstance(getActivity()).setTime(getRequestUrl(0), System.currentTimeMillis());
			}
		}
		// The count comes from the latest reply, so a later page can change how many pages remain.
		mPageIndex = mRequestPage;
		mPageCount = page.getCount();
		onDataReceived(page);
	}

	protected void onDataReceived(Page page) {
		if (page.getDataList() != null) {
			mAdapter.addAll(page.getDataList());
		}
		ListView list = mListView.getRefreshableView();
		// Removing the footer first means it is never added twice. It is added back only while a
		// page after mPageIndex exists, e.g. at index 1 of 3.
		list.removeFooterView(mLoadingMore);
		if (mPageIndex + 1 < mPageCount) {
			list.addFooterView(mLoadingMore, null, false);
		}
		mAdapter.notifyDataSetChanged();
	}

	protected void onDataError(Exception e) {
		Toast.makeText(getActivity(), R.string.data_parse_wrong, Toast.LENGTH_SHORT).show();
	}

	/** Marks the item read (its row turns grey). */
	protected void onItemClick(ListItem item) {
		ReadHistoryManager.getInstance(getActivity()).setRead(item);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		ListItem item = getItem(position);
		if (item != null) {
			onItemClick(item);
		}
	}
}
