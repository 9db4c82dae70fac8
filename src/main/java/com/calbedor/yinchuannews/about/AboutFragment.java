/*
 * Web page fragment that only supplies its own title.
 */
package com.calbedor.yinchuannews.about;

import com.calbedor.fragment.WebViewFragment;

public class AboutFragment extends WebViewFragment {

	@Override
	public String getTitle() {
		return "关于我们";
	}
}
