/*
 * Binds the pager and tab strip fields of SubmitFragment to views found by id in the given source,
 * and clears them again in reset. inject checks each lookup and throws IllegalStateException
 * naming the field when a view is missing, before any cast.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.calbedor.yinchuannews.R;

public class SubmitFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbedor.yinchuannews.submitmessage.SubmitFragment target, Object source) {
    View view;
    view = finder.findById(source, R.id.pager);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427374' for field 'mPager' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mPager = (ViewPager) view;
    view = finder.findById(source, R.id.tabs);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427373' for field 'mTabs' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTabs = (PagerSlidingTabStrip) view;
  }

  /**
   * Nulls both fields that inject set, so the fragment no longer holds those views.
   */
  public static void reset(com.calbedor.yinchuannews.submitmessage.SubmitFragment target) {
    target.mPager = null;
    target.mTabs = null;
  }
}
