/*
 * Looks up btn_submit_message in the given source and stores it in
 * MySubmitFragment.mBtnSubmitMessage, throwing IllegalStateException when the view is absent;
 * reset sets the field back to null.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.view.View;

import butterknife.ButterKnife;

import com.calbedor.yinchuannews.R;

public class MySubmitFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MySubmitFragment target, Object source) {
        View view;
        view = finder.findById(source, R.id.btn_submit_message);
        if (view == null) {
            throw new IllegalStateException("Required view with id '" + R.id.btn_submit_message + "' for field 'mBtnSubmitMessage' was not found. If this view is optional add '@Optional' annotation.");
        }
        target.mBtnSubmitMessage = view;
    }

    public static void reset(MySubmitFragment target) {
        target.mBtnSubmitMessage = null;
    }
}
