package com.talrotia.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * A list whose rows can be dragged to a new place: a row is picked up by its right-hand edge (the grabber) and dropped
 * where the finger is lifted; the DropListener then moves the item in the data.
 */
public class TouchInterceptor extends ListView {
	private DropListener mDropListener;
	private int mDragPos = AdapterView.INVALID_POSITION;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only a press on the right fifth starts a drag. At a width of 500 that means x > 400.
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() > getWidth() * 4 / 5) {
			mDragPos = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (mDragPos != AdapterView.INVALID_POSITION) {
				// Returning true takes the gesture from the list, so the row is neither scrolled
				// nor clicked. The rest of the gesture goes to onTouchEvent.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == AdapterView.INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int to = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (to == AdapterView.INVALID_POSITION) {
				// A lift above the list drops on the first row. Any other miss, below the rows or
				// on a gap, drops on the last row.
				to = ev.getY() < 0 ? 0 : getCount() - 1;
			}
			int from = mDragPos;
			// The drag is cleared before the callback runs. A cancel ends the drag without moving
			// anything.
			mDragPos = AdapterView.INVALID_POSITION;
			if (action == MotionEvent.ACTION_UP) {
				mDropListener.drop(from, to);
			}
		}
		// Every event is consumed while a drag is active.
		return true;
	}

	public interface DropListener {
		void drop(int from, int to);
	}
}
