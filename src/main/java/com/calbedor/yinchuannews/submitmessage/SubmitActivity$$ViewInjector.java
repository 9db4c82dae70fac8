/*
 * Binds the three @InjectView fields of SubmitActivity (gallery, title and content) to views found
 * by id in the given source, and clears them again in reset. inject looks the views up in a fixed
 * order and throws IllegalStateException as soon as one is absent, so a layout missing any of them
 * stops the activity before the fields are read.
 */
package com.calbedor.yinchuannews.submitmessage;

import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calbedor.yinchuannews.R;

public class SubmitActivity$$ViewInjector {
  /**
   * Each lookup is checked for null before the cast, so a missing view is reported by field name
   * rather than failing later with a NullPointerException.
   */
  public static void inject(ButterKnife.Finder finder, final com.calbedor.yinchuannews.submitmessage.SubmitActivity target, Object source) {
    View view;
    view = finder.findById(source, R.id.gallery);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427555' for field 'mGallery' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mGallery = (Gallery) view;
    view = finder.findById(source, R.id.title);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427363' for field 'mTitle' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mTitle = (TextView) view;
    view = finder.findById(source, R.id.content);
    if (view == null) {
      throw new IllegalStateException("Required view with id '2131427416' for field 'mContent' was not found. If this view is optional add '@Optional' annotation.");
    }
    target.mContent = (TextView) view;
  }

  /**
   * Nulls the same three fields inject sets, so the activity no longer holds those views.
   */
  public static void reset(com.calbedor.yinchuannews.submitmessage.SubmitActivity target) {
    target.mGallery = null;
    target.mTitle = null;
    target.mContent = null;
  }
}
