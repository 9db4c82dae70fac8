/*
 * Leaves the display and hide callbacks empty, so showing or hiding this fragment does nothing.
 */
package com.calbedor.fragment;

public class GridFragment extends AbsUrlFragment {

    @Override
    public void onDisplay() {

    }

    @Override
    public void onHide() {

    }
}
