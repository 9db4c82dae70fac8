/*
 * Builds a new WebView on each onCreateView that runs JavaScript and loads getUrl(). The plain
 * WebViewClient keeps followed links inside the view instead of passing them to another app.
 */
package com.calbedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at getUrl(); its links open in the same view.
 */
public class WebViewFragment extends AbsUrlFragment {
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getUrl());
		return mWebView;
	}

	/**
	 * Null until onCreateView has run; after the view is recreated it returns the newest WebView.
	 */
	public WebView getWebView() {
		return mWebView;
	}
}
