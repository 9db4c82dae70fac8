package com.calbedor.fragment;

import com.calbedor.types.ContentOptions;

/**
 * A list of WCM documents. The argument EXTRA_CONTENT_TYPE (a ContentOptions.Type name) picks how
 * the documents are shown; without it there are no content options.
 */
public abstract class AbsWCMListFragment extends AbsListFragment {
	public static final String EXTRA_CONTENT_TYPE = "content_type";

	public ContentOptions getContentOptions() {
		String type = getArguments() == null ? null : getArguments().getString(EXTRA_CONTENT_TYPE);
		return type == null ? null : new ContentOptions(ContentOptions.Type.valueOf(type));
	}

	/** The title of the screen, passed on to the screens the list opens. */
	public String getTopTitle() {
		return getTitle();
	}
}
