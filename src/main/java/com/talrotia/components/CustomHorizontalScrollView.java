/*
 * Keeps two optional arrow views in step with the scroll position. Each scroll change hides the
 * left arrow at the start and the right arrow at the end. Set the arrows through the setters;
 * nothing changes until the first scroll.
 */
package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Horizontal tab strip that shows a left arrow when it can scroll left and a right arrow when it
 * can scroll right.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
	private ImageView iv_left;
	private ImageView iv_right;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIv_left(ImageView iv_left) {
		this.iv_left = iv_left;
	}

	public void setIv_right(ImageView iv_right) {
		this.iv_right = iv_right;
	}

	/**
	 * Widened to public so that other classes can read the full content width.
	 */
	@Override
	public int computeHorizontalScrollRange() {
		return super.computeHorizontalScrollRange();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (iv_left != null) {
			iv_left.setVisibility(l <= 0 ? View.INVISIBLE : View.VISIBLE);
		}
		if (iv_right != null) {
			// With width 300 and range 800, scrolling to 500 reaches 800, so the right arrow is
			// hidden.
			iv_right.setVisibility(l + getWidth() >= computeHorizontalScrollRange() ? View.INVISIBLE : View.VISIBLE);
		}
	}
}
