package com.calbedor.fragment;

/**
 * A fragment that shows the content of a URL, passed under EXTRA_URL.
 */
public class AbsUrlFragment extends AbsTRSFragment {
	public static final String EXTRA_URL = "url";

	public String getUrl() {
		return getArguments() == null ? null : (String) getArguments().getSerializable(EXTRA_URL);
	}
}
