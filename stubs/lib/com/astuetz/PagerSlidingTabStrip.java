// Stands in for the app's modified fork of PagerSlidingTabStrip (com.astuetz), an Android library project that no
// registry serves in this form (two-colour tab text, tabs-on-display count); only the members the app calls:
// one TextView tab per ViewPager page, following the pager, with an indicator line under the selected tab.
package com.astuetz;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbedor.yinchuannews.R;

public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout mTabsContainer;
	private final Paint mRectPaint = new Paint();
	private final PageListener mPageListener = new PageListener();
	private ViewPager mPager;
	private int mCurrentPosition;
	private float mCurrentPositionOffset;
	private int mSelectedPosition;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;
	private int mLastScrollX = -1;

	private int mIndicatorColor;
	private int mIndicatorHeight;
	private int mTabPadding;
	private int mScrollOffset;
	private int mTabBackgroundResId;
	private boolean mShouldExpand;
	private boolean mTextAllCaps;
	private int mTabCountOnDisplay;
	private int mTextSize;
	private int mTextColor = 0xFF666666;
	private int mSelectedTextColor = 0xFF666666;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		DisplayMetrics dm = getResources().getDisplayMetrics();
		mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicator, 0xFF666666);
		mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm));
		mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, dm));
		mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm));
		mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
		mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
		mTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, true);
		mTabCountOnDisplay = a.getInt(R.styleable.PagerSlidingTabStrip_pstsTabCountOnScreen,
				a.getInt(R.styleable.PagerSlidingTabStrip_pstsItemCountInScreen, 0));
		a.recycle();
	}

	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		pager.addOnPageChangeListener(mPageListener);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = mPager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			if (mTabBackgroundResId != 0) {
				tab.setBackgroundResource(mTabBackgroundResId);
			}
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		mSelectedPosition = mCurrentPosition = mPager.getCurrentItem();
		mCurrentPositionOffset = 0f;
		updateTabStyles();
		requestLayout();
		post(new Runnable() {
			@Override
			public void run() {
				mLastScrollX = -1;
				scrollToChild(mCurrentPosition, 0);
			}
		});
	}

	public void setTextSize(int px) {
		mTextSize = px;
		updateTabStyles();
	}

	public void setTextColor(int normalColor, int selectedColor) {
		mTextColor = normalColor;
		mSelectedTextColor = selectedColor;
		updateTabStyles();
	}

	public void setTextColorResource(int normalColorRes, int selectedColorRes) {
		setTextColor(getResources().getColor(normalColorRes), getResources().getColor(selectedColorRes));
	}

	public void setTabCountOnDisplay(int n) {
		mTabCountOnDisplay = n;
		requestLayout();
	}

	public void setScrollOffset(int px) {
		mScrollOffset = px;
		mLastScrollX = -1;
		scrollToChild(mCurrentPosition, 0);
		invalidate();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setAllCaps(mTextAllCaps);
			tab.setTextColor(i == mSelectedPosition ? mSelectedTextColor : mTextColor);
		}
	}

	private void setTabWidths(int width, float weight) {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabsContainer.getChildAt(i).getLayoutParams();
			lp.width = width;
			lp.weight = weight;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean fixed = mTabCountOnDisplay > 0 && width > 0;
		setTabWidths(fixed ? width / mTabCountOnDisplay : LayoutParams.WRAP_CONTENT, 0f);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!fixed && mShouldExpand && width > 0 && mTabsContainer.getChildCount() > 0) {
			int total = 0;
			for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
				total += mTabsContainer.getChildAt(i).getMeasuredWidth();
			}
			if (total <= width) {
				setTabWidths(0, 1f);
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	private void scrollToChild(int position, int offset) {
		if (position < 0 || position >= mTabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= mScrollOffset;
		}
		if (newScrollX != mLastScrollX) {
			mLastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mTabsContainer.getChildCount();
		if (count == 0) {
			return;
		}
		View tab = mTabsContainer.getChildAt(Math.min(mCurrentPosition, count - 1));
		float left = tab.getLeft();
		float right = tab.getRight();
		if (mCurrentPositionOffset > 0f && mCurrentPosition < count - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			left += mCurrentPositionOffset * (next.getLeft() - left);
			right += mCurrentPositionOffset * (next.getRight() - right);
		}
		mRectPaint.setColor(mIndicatorColor);
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mRectPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position >= mTabsContainer.getChildCount()) {
				return;
			}
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPosition = position;
			updateTabStyles();
			// Without a scroll (pager not laid out) no onPageScrolled follows, so move the indicator here.
			if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
				mCurrentPosition = position;
				mCurrentPositionOffset = 0f;
				scrollToChild(position, 0);
				invalidate();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			mScrollState = state;
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				scrollToChild(mPager.getCurrentItem(), 0);
			}
		}
	}
}
