/*
 * Lays out one tab view per adapter entry in equal cells across the width, each centered in its
 * cell, and draws a thin bar along the bottom plus a taller indicator one cell wide. As the
 * ViewPager's listener it moves the indicator by a fractional position while scrolling, and on
 * selection it snaps the indicator and marks the matching tab selected. setAdapter is the only
 * place tab views are added, so no tabs exist before it is called.
 */
package com.priledor.paintshop.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.priledor.paintshop.R;

/**
 * Tab strip over a ViewPager: one cell per tab from its SwipeyTabsAdapter, a bar along the bottom
 * and an indicator under the selected tab that follows the pager while it scrolls.
 */
public class SwipeyTabs extends ViewGroup implements ViewPager.OnPageChangeListener {
	private SwipeyTabsAdapter mAdapter;
	/**
	 * Indicator position in cells; 1.5 puts its left edge halfway across the second tab.
	 */
	private float mScrollPos = 0;

	private final Paint mBarPaint = new Paint();
	private final int mBottomBarHeight;
	private final int mTabIndicatorHeight;

	public SwipeyTabs(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeyTabs);
		// Colour and heights come from the view's styled attributes, with the defaults used when
		// they are not set.
		mBarPaint.setColor(a.getColor(R.styleable.SwipeyTabs_bottomBarColor, 0xff0099cc));
		mBottomBarHeight = a.getDimensionPixelSize(R.styleable.SwipeyTabs_bottomBarHeight, (int) (2 * density));
		mTabIndicatorHeight = a.getDimensionPixelSize(R.styleable.SwipeyTabs_tabIndicatorHeight, (int) (4 * density));
		a.recycle();
		// ViewGroups skip onDraw by default; without this the bars would never be drawn.
		setWillNotDraw(false);
	}

	public void setAdapter(SwipeyTabsAdapter adapter) {
		mAdapter = adapter;
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			addView(mAdapter.getTab(i, this));
		}
		// Marks the first tab selected and puts the indicator under it.
		onPageSelected(0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int count = getChildCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Each tab gets at most an equal share of the width, 240 pixels each for 3 tabs on
			// 720; the height is then the tallest tab plus the indicator and padding.
			child.measure(MeasureSpec.makeMeasureSpec(width / count, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, height + mTabIndicatorHeight + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		if (count == 0) {
			return;
		}
		final int cellWidth = (r - l) / count;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Centers the child in its cell: a 100 pixel wide child at index 1 with 240 pixel
			// cells starts at 240 + 70 = 310.
			int left = i * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int count = getChildCount();
		if (count == 0) {
			return;
		}
		final int height = getHeight();
		canvas.drawRect(0, height - mBottomBarHeight, getWidth(), height, mBarPaint);
		final float cellWidth = getWidth() / (float) count;
		// With 3 tabs on 720 pixels and a scroll position of 1.25, the indicator runs from 300 to
		// 540.
		final float left = mScrollPos * cellWidth;
		canvas.drawRect(left, height - mTabIndicatorHeight, left + cellWidth, height, mBarPaint);
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Page 1 with offset 0.25 gives 1.25, so the indicator slides smoothly between cells.
		mScrollPos = position + positionOffset;
		invalidate();
	}

	public void onPageSelected(int position) {
		mScrollPos = position;
		for (int i = 0; i < getChildCount(); i++) {
			// Only the selected tab's view is marked, so it can show a selected state.
			getChildAt(i).setSelected(i == position);
		}
		invalidate();
	}

	public void onPageScrollStateChanged(int state) {
	}
}
