/*
 * Inflates the common title layout into itself and sets up the left icon, right icon and title
 * from its XML attributes. A click on an icon runs either a listener set from code or an
 * ActionListener. The ActionListener uses reflection to call, by name, a public method of the
 * view's Context that takes a View.
 */
package com.calbedor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.mobile.R;

/**
 * The title bar: a left icon, a title and a right icon. An icon without a click listener calls the
 * activity's method named by tbLeftIconOnClickAction / tbRightIconOnClickAction (the left one
 * defaults to onBtnBackClick).
 */
public class TopBar extends RelativeLayout {
	private final ImageView mLeftIcon;
	private final ImageView mRightIcon;
	private final TextView mTitle;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.common_title, this, true);
		mLeftIcon = (ImageView) findViewById(R.id.topbar_left_icon);
		mRightIcon = (ImageView) findViewById(R.id.topbar_right_icon);
		mTitle = (TextView) findViewById(R.id.topbar_title);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
		if (a.hasValue(R.styleable.TopBar_tbLeftIcon)) {
			mLeftIcon.setImageDrawable(a.getDrawable(R.styleable.TopBar_tbLeftIcon));
		}
		if (a.hasValue(R.styleable.TopBar_tbRightIcon)) {
			// Going through setRightIcon hides the icon when the attribute holds no resource id
			// (0).
			setRightIcon(a.getResourceId(R.styleable.TopBar_tbRightIcon, 0));
		}
		if (a.hasValue(R.styleable.TopBar_tbTitleTextSize)) {
			// getDimension already gives pixels, so the size is set as COMPLEX_UNIT_PX to avoid
			// scaling it a second time.
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(R.styleable.TopBar_tbTitleTextSize, 0));
		}
		mTitle.setTextColor(a.getColor(R.styleable.TopBar_tbTitleTextColor, mTitle.getCurrentTextColor()));
		String leftAction = a.getString(R.styleable.TopBar_tbLeftIconOnClickAction);
		// The left icon always gets a listener, so a layout that names no action still calls
		// onBtnBackClick on its context; setOnLeftIconClickListener replaces it.
		mLeftIcon.setOnClickListener(new ActionListener(leftAction == null ? "onBtnBackClick" : leftAction));
		String rightAction = a.getString(R.styleable.TopBar_tbRightIconOnClickAction);
		if (rightAction != null) {
			mRightIcon.setOnClickListener(new ActionListener(rightAction));
		}
		// Every attribute must be read before the array is recycled.
		a.recycle();
	}

	public void setTitleText(String title) {
		mTitle.setText(title);
	}

	public void setRightIcon(int drawableRes) {
		mRightIcon.setImageResource(drawableRes);
		mRightIcon.setVisibility(drawableRes == 0 ? View.GONE : View.VISIBLE);
	}

	public void setOnRightIconClickListener(View.OnClickListener listener) {
		mRightIcon.setOnClickListener(listener);
	}

	public void setOnLeftIconClickListener(View.OnClickListener listener) {
		mLeftIcon.setOnClickListener(listener);
	}

	private class ActionListener implements View.OnClickListener {
		private final String mMethod;

		ActionListener(String method) {
			mMethod = method;
		}

		@Override
		public void onClick(View v) {
			try {
				// getMethod finds only public methods, inherited ones included; a missing method,
				// or one that throws, ends as an IllegalStateException on the click.
				getContext().getClass().getMethod(mMethod, View.class).invoke(getContext(), v);
			} catch (Exception e) {
				throw new IllegalStateException("TopBar action " + mMethod, e);
			}
		}
	}
}
