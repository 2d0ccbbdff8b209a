/*
 * A vertical picker over a WheelViewAdapter. currentItem is the row in the middle band, and
 * scrollingOffset is the pixel shift of every row from its rest place. Drags go straight to
 * doScroll. Flings and scroll() start the Scroller, and a Handler loop feeds its steps into
 * doScroll; when that ends, justify runs a second animation that brings the offset to zero on the
 * nearest row. doScroll turns accumulated pixels into item changes and tells changing listeners.
 * startScrolling and finishScrolling frame each gesture for scrolling listeners. onDraw paints the
 * rows around currentItem from per-slot recycled views, then the band and shades.
 */
package com.telvezo.components.wheelkeyboard;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel: shows visibleItems rows of an adapter around the current item, which sits
 * in a band in the middle. Drag or fling scrolls it; when it stops it settles on a row.
 */
public class WheelView extends View {
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/**
	 * Pixel tolerance: an animation within 1 px of its end counts as done, and justify skips
	 * offsets of 1 px or less.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	private static final int SCROLL_DURATION = 400;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private int itemHeight = 0;
	/**
	 * A positive offset means rows are pushed down, towards earlier items; doScroll keeps it below
	 * one row except at the clamps.
	 */
	private int scrollingOffset;
	private boolean isScrollingPerformed;
	private boolean justifying;
	/**
	 * The Scroller's previous y. It is reset to 0 before every startScroll or fling, because those
	 * start at y 0.
	 */
	private int lastScrollY;

	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private final LinearLayout itemsParent;
	/**
	 * Indexed by draw slot (0 = topmost drawn row), not by item index, and cleared whenever the
	 * adapter or its data changes.
	 */
	private final List<View> recycled = new ArrayList<View>();
	private final Paint bandPaint = new Paint();
	private final Paint shadePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private static final int MESSAGE_SCROLL = 0;
	private static final int MESSAGE_JUSTIFY = 1;

	/** drives the scroller: each message moves the wheel by the scroller's step, then settles it on a row */
	private final Handler animationHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Each step applies only the movement since the previous message, so deltas add up to
			// the Scroller's total distance.
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// Ends the animation when less than a pixel remains, so a rounding leftover cannot
			// keep the loop alive.
			if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
				scroller.forceFinished(true);
			}
			// A finished MESSAGE_SCROLL leads into justify. A finished MESSAGE_JUSTIFY zeroes any
			// rounding leftover and ends the scroll.
			if (!scroller.isFinished()) {
				// next step a frame later, so the scroller's clock moves on
				sendEmptyMessageDelayed(msg.what, 16);
			} else if (msg.what == MESSAGE_SCROLL) {
				justify();
			} else {
				scrollingOffset = 0;
				justifying = false;
				finishScrolling();
			}
		}
	};

	private void clearMessages() {
		animationHandler.removeMessages(MESSAGE_SCROLL);
		animationHandler.removeMessages(MESSAGE_JUSTIFY);
	}

	private void setNextMessage(int message) {
		// Clearing first keeps at most one pending step, so two loops never drive the same
		// Scroller.
		clearMessages();
		animationHandler.sendEmptyMessage(message);
	}

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Drops cached row views so every slot is rebuilt from the adapter on the next draw.
			recycled.clear();
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);
		bandPaint.setColor(0x5533B5E5);
		shadePaint.setColor(0x33000000);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch freezes a running fling or justify on the spot.
				scroller.forceFinished(true);
				clearMessages();
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is previous y minus current y, so the negation gives the finger's
				// movement; dragging down gives a positive delta and earlier items.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 with practically unbounded limits; doScroll does the
				// clamping at the first and last items. A downward velocity raises currY, so it
				// moves towards earlier items.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				setNextMessage(MESSAGE_SCROLL);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Taps during a scroll are ignored.
				if (!isScrollingPerformed) {
					// The distance from the centre is rounded half a row away from zero and then
					// divided. With 40 px rows, a tap 50 px below centre gives (50+20)/40 = 1, the
					// next item; a tap 10 px below gives 30/40 = 0, the middle row, which is not
					// reported.
					int distance = (int) e.getY() - getHeight() / 2;
					if (distance > 0) {
						distance += getItemHeight() / 2;
					} else {
						distance -= getItemHeight() / 2;
					}
					int items = distance / getItemHeight();
					if (items != 0 && isValidItemIndex(currentItem + items)) {
						notifyClickListenersAboutClick(currentItem + items);
					}
				}
				return true;
			}
		});
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		recycled.clear();
		// Zeroed so the next getItemHeight measures item 0 of the new adapter.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves to item index (clamped to the items); listeners hear of a change. */
	public void setCurrentItem(int index, boolean animated) {
		// Out-of-range indices are clamped: with 10 items, 12 becomes 9 and -3 becomes 0.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0) {
			index = 0;
		} else if (index >= count) {
			index = count - 1;
		}
		// Compared after clamping, so a request already at the target fires no event.
		if (index == currentItem) {
			return;
		}
		if (animated) {
			// Here currentItem changes later, row by row, inside doScroll as the animation crosses
			// rows.
			scroll(index - currentItem, SCROLL_DURATION);
		} else {
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/** Scrolls by itemsToScroll rows in time ms. */
	public void scroll(int itemsToScroll, int time) {
		// The current offset is subtracted so the animation lands exactly on a row. With 40 px
		// rows, offset 0 and +3 items: distance 120, the Scroller runs 0 to -120, and doScroll
		// ends at currentItem+3.
		int distance = itemsToScroll * getItemHeight() - scrollingOffset;
		scroller.forceFinished(true);
		lastScrollY = 0;
		startScrolling();
		scroller.startScroll(0, 0, 0, -distance, time);
		setNextMessage(MESSAGE_SCROLL);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	protected void notifyClickListenersAboutClick(int item) {
		for (OnWheelClickedListener listener : clickingListeners) {
			listener.onItemClicked(this, item);
		}
	}

	private boolean isValidItemIndex(int index) {
		return viewAdapter != null && index >= 0 && index < viewAdapter.getItemsCount();
	}

	private void startScrolling() {
		// Ensures one start notification per scroll until finishScrolling resets the flag.
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	/** Moves the wheel by delta pixels; whole rows change the current item. */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		int height = getItemHeight();
		// Integer division truncates towards zero. With 40 px rows, offset 95 gives count 2, pos
		// currentItem-2 and 15 px left; -95 gives count -2 and -15 left.
		int count = scrollingOffset / height;
		int pos = currentItem - count;
		int itemCount = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// Without items there is nothing to move to, so the offset is dropped.
		if (itemCount == 0) {
			scrollingOffset = 0;
			return;
		}
		// Clamps at the ends. With currentItem 1 and offset 95, pos would be -1; count becomes 1,
		// pos 0, and the offset becomes 55.
		if (pos < 0) {
			count = currentItem;
			pos = 0;
		} else if (pos >= itemCount) {
			count = currentItem - itemCount + 1;
			pos = itemCount - 1;
		}
		int offset = scrollingOffset;
		if (pos != currentItem) {
			int old = currentItem;
			currentItem = pos;
			notifyChangingListeners(old, currentItem);
		}
		scrollingOffset = offset - count * height;
		if (scrollingOffset > getHeight()) {
			scrollingOffset = scrollingOffset % getHeight() + getHeight();
		}
		// No positive offset at the first item and no negative one at the last, so the wheel
		// cannot be pulled past either end; the 55 above becomes 0.
		if ((pos == 0 && scrollingOffset > 0) || (pos == itemCount - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	private void justify() {
		justifying = true;
		lastScrollY = 0;
		int offset = scrollingOffset;
		int height = getItemHeight();
		// More than half a row off means the neighbouring row is nearer. With 40 px rows, offset
		// 25 becomes -15, so the Scroller moves +15 and the wheel lands one item earlier at offset
		// 0. Offset 15 just scrolls back to 0.
		if (Math.abs(offset) > height / 2) {
			offset += offset < 0 ? height : -height;
		}
		if (Math.abs(offset) > MIN_DELTA_FOR_SCROLLING) {
			scroller.startScroll(0, 0, 0, -offset, SCROLL_DURATION);
			setNextMessage(MESSAGE_JUSTIFY);
		} else {
			scrollingOffset = 0;
			justifying = false;
			finishScrolling();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		// Keeps parents such as scroll views from taking over the vertical drag.
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// A release after a plain drag settles here; after a fling the Scroller is still running,
		// so justify comes from the Handler instead.
		if (event.getAction() == MotionEvent.ACTION_UP && isScrollingPerformed && scroller.isFinished()) {
			justify();
		}
		// Always true, so the view receives the rest of each gesture. Touches are also swallowed
		// when the view is disabled or has no adapter.
		return handled || true;
	}

	private View getItemView(int index, int slot) {
		// The slot's cached view is passed as convertView. Indices outside the items (rows above
		// the first or below the last) get the adapter's empty item.
		View cached = slot < recycled.size() ? recycled.get(slot) : null;
		View view;
		if (isValidItemIndex(index)) {
			view = viewAdapter.getItem(index, cached, itemsParent);
		} else {
			view = viewAdapter.getEmptyItem(cached, itemsParent);
		}
		if (view != null) {
			if (slot < recycled.size()) {
				recycled.set(slot, view);
			} else {
				// Pads with nulls so list index always equals slot, even when a slot is filled
				// before the ones above it.
				while (recycled.size() < slot) {
					recycled.add(null);
				}
				recycled.add(view);
			}
			// Views with no layout params, such as a bare TextView, get full width and
			// wrap-content height.
			if (view.getLayoutParams() == null) {
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		return view;
	}

	private int getItemHeight() {
		// 0 means "not measured yet"; setViewAdapter resets it.
		if (itemHeight != 0) {
			return itemHeight;
		}
		int h = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View v = getItemView(0, 0);
			if (v != null) {
				// Item 0 is measured with no constraints. If there is no item or it measures 0, 40
				// dp is used (80 px at density 2).
				v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				h = v.getMeasuredHeight();
			}
		}
		if (h <= 0) {
			h = (int) (40 * getResources().getDisplayMetrics().density);
		}
		itemHeight = h;
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The default height is rows times row height, e.g. 40 × 5 = 200 px. An exact parent
		// height replaces it and an at-most limit caps it; an unspecified width becomes 120 dp.
		int height = getItemHeight() * visibleItems;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = (int) (120 * getResources().getDisplayMetrics().density);
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int height = getItemHeight();
		// Top of the middle band: with a 200 px view and 40 px rows, 80.
		int centerTop = (getHeight() - height) / 2;
		// One extra row on each side lets a row sliding in be drawn during a scroll. With 5
		// visible items, half is 3, drawing rows currentItem-3 to currentItem+3 in slots 0 to 6.
		int half = visibleItems / 2 + 1;
		int slot = 0;
		for (int i = currentItem - half; i <= currentItem + half; i++, slot++) {
			View v = getItemView(i, slot);
			if (v == null) {
				continue;
			}
			// Rows are not attached children, so each is measured and laid out at row size here,
			// then drawn onto the canvas directly.
			v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			v.layout(0, 0, getWidth(), height);
			canvas.save();
			// A row sits at centerTop + (i - currentItem) × height, shifted by the current offset.
			canvas.translate(0, centerTop + (i - currentItem) * height + scrollingOffset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawRect(0, centerTop, getWidth(), centerTop + height, bandPaint);
		// The shades leave the row just above and just below the band unshaded. With the 200/40
		// example, the top shade spans 0–40 and the bottom one 160–200.
		canvas.drawRect(0, 0, getWidth(), centerTop - height, shadePaint);
		canvas.drawRect(0, centerTop + 2 * height, getWidth(), getHeight(), shadePaint);
	}
}
