/*
 * Scrolls the third child of each row, a LinearLayout, horizontally in step with a header layout,
 * while the first two children stay fixed. Each touch goes to normal list handling first and then
 * to a gesture detector. Scrolls that begin right of the fixed columns move the header and all
 * visible rows. Taps or long presses on the fixed columns set isClick. mListHead must be assigned
 * before any horizontal scroll or reset, since that code uses it unchecked.
 */
package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

public class HVListView extends ListView {
	private int screenWidth = 0;

	private int mOffset = 0;
	public LinearLayout mListHead;
	public boolean isClick = false;
	private GestureDetector mGesture;

	public HVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// onDown always returns true, so the detector's result keeps the rest of each gesture
		// flowing to this view.
		return mGesture.onTouchEvent(ev);
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			// A tap on the scrollable area returns false and leaves isClick unchanged.
			if (ev.getX() > getUnScrollArea())
				return false;
			isClick = true;
			return super.onSingleTapUp(ev);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (e.getX() > getUnScrollArea())
				return;
			isClick = true;
			super.onLongPress(e);
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (e1.getX() <= getUnScrollArea())
				return false;
			isClick = false;

			synchronized (HVListView.this) {
				int u = (int) distanceX;
				int scrollerX = mListHead.getScrollX();
				// This is the content width left after removing the two fixed columns of row 1. With
				// fewer rows, row 0 or the header supplies the columns.
				int headerWidgth = HVListView.this.getWidth()
						- getFixedRow().getChildAt(0).getWidth()
						- getFixedRow().getChildAt(1).getWidth();

				// clamp the scroll step so the header stays within its scrollable range
				int dx = u;
				if (scrollerX + u < 0) {
					dx = 0;
				}
				if (scrollerX + u + getScreenWidth() > headerWidgth) {
					// For example, with headerWidgth 900, screen width 400, scroll 450 and a step
					// of 100, the scroll would end at 950, so dx becomes 900 - 400 - 450 = 50. A
					// step below zero is dropped entirely rather than shortened.
					dx = headerWidgth - getScreenWidth() - scrollerX;
					if (dx < 0)
						dx = 0;
				}
				// Rows are scrolled to the absolute mOffset, while the header moves by dx.
				// Scrolling to the absolute offset also realigns rows that were recycled since the
				// last step.
				mOffset += dx;
				for (int i = 0, j = getChildCount(); i < j; i++) {
					View view = ((ViewGroup)getChildAt(i)).getChildAt(2);
					if (view instanceof LinearLayout) {
						if (view.getScrollX() != mOffset) {
							view.scrollTo(mOffset, 0);
						}
					}
				}
				mListHead.scrollBy(dx, 0);
			}
			requestLayout();
			return true;
		}

	};

	public int getScreenWidth() {
		if (screenWidth == 0) {
			// Computed once, as the display width minus the first column's width and left padding
			// and the second column's width, then cached.
			screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
			if (getChildAt(0) != null) {
				screenWidth -= ((ViewGroup) getChildAt(0)).getChildAt(0).getMeasuredWidth();
				screenWidth -= ((ViewGroup) getChildAt(0)).getChildAt(0).getPaddingLeft();
				screenWidth -= ((ViewGroup) getChildAt(0)).getChildAt(1).getMeasuredWidth();
			} else if (mListHead != null) {
				screenWidth -= mListHead.getChildAt(0).getMeasuredWidth();
				screenWidth -= mListHead.getChildAt(0).getPaddingLeft();
				screenWidth -= mListHead.getChildAt(1).getMeasuredWidth();
			}

		}
		return screenWidth;
	}

	public int getHeadScrollX() {
		return mListHead.getScrollX();
	}

	public void resetHead() {
		// Rows keep their scroll until the next onScroll moves them to the zeroed offset.
		mOffset = 0;
		mListHead.scrollTo(0, 0);
	}

	/**
	 * This is the right edge of the second fixed column in row 1, or in row 0 or the header when
	 * there is no row 1. X positions beyond it belong to the scrollable area.
	 */
	public int getUnScrollArea() {
		ViewGroup row = getFixedRow();
		// With no rows and no header, every x counts as fixed, so scrolls are ignored and every
		// tap sets isClick.
		return row == null ? Integer.MAX_VALUE : row.getChildAt(1).getRight();
	}

	private ViewGroup getFixedRow() {
		View row = getChildAt(1) != null ? getChildAt(1) : getChildAt(0);
		return row != null ? (ViewGroup) row : mListHead;
	}

}
