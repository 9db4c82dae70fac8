package com.calbedor.yinchuannews.trafficviolation.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

/**
 * Expands a hidden view (GONE, bottom margin minus its height) by bringing its bottom margin to 0,
 * or collapses a shown one the other way and hides it at the end.
 */
public class ViewExpandAnimation extends Animation {
	private View mAnimatedView;
	private LinearLayout.LayoutParams mLayoutParams;
	private int mMarginStart, mMarginEnd;
	private boolean mIsVisibleAfter;
	private boolean mEnded;

	public ViewExpandAnimation(View view) {
		setDuration(300);
		mAnimatedView = view;
		mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
		mIsVisibleAfter = view.getVisibility() != View.VISIBLE;
		mMarginStart = mLayoutParams.bottomMargin;
		mMarginEnd = mIsVisibleAfter ? 0 : -view.getHeight();
		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		if (interpolatedTime < 1.0f) {
			mLayoutParams.bottomMargin = mMarginStart + (int) ((mMarginEnd - mMarginStart) * interpolatedTime);
			mAnimatedView.requestLayout();
		} else if (!mEnded) {
			mLayoutParams.bottomMargin = mMarginEnd;
			mAnimatedView.requestLayout();
			if (!mIsVisibleAfter) {
				mAnimatedView.setVisibility(View.GONE);
			}
			mEnded = true;
		}
	}
}
