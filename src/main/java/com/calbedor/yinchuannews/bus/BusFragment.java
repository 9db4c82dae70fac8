/*
 * Web page fragment for bus lookup that sets both its own title and the top bar text to "公交查询".
 */
package com.calbedor.yinchuannews.bus;

import com.calbedor.fragment.WebViewFragment;
import com.calbedor.view.TopBar;

public class BusFragment extends WebViewFragment {
    @Override
    public String getTitle() {
        return "公交查询";
    }

  @Override
  protected void updateTopBar(TopBar topbar) {
    super.updateTopBar(topbar);
    topbar.setTitleText("公交查询");
  }
}
