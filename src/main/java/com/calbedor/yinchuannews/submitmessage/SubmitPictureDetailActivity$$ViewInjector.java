/*
 * Binds the four annotated view fields of SubmitPictureDetailActivity: inject looks up each id in
 * source through the ButterKnife finder and stores the cast view, and reset clears them again.
 * Binding stops with an IllegalStateException at the first id that is not found. By then any
 * earlier fields in the title, nick, time, list order are already assigned, so the views must
 * exist in source before inject runs.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbedor.yinchuannews.R;

public class SubmitPictureDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.calbedor.yinchuannews.submitmessage.SubmitPictureDetailActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427363' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitle = (TextView) view;
    view = finder.findById(source, R.id.nick);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427469' for field 'mNick' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mNick = (TextView) view;
    view = finder.findById(source, R.id.time);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427413' for field 'mTime' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTime = (TextView) view;
    view = finder.findById(source, R.id.list);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427378' for field 'mList' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mList = (ListView) view;
  }

  /**
   * Drops the activity's view references without touching the views themselves; inject must run
   * again before they are used.
   */
  public static void reset(com.calbedor.yinchuannews.submitmessage.SubmitPictureDetailActivity target) {
    target.mTitle = null;
    target.mNick = null;
    target.mTime = null;
    target.mList = null;
  }
}
