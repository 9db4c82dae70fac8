/*
 * Shows the traffic violation query page through WebViewFragment and supplies only its title text.
 */
package com.calbedor.yinchuannews.trafficviolation;

import com.calbedor.fragment.WebViewFragment;

public class TrafficViolationFragment extends WebViewFragment {

    @Override
    public String getTitle() {
        return "违章查询";
    }
}
