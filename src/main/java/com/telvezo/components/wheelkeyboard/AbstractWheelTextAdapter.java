/*
 * Turns an item index into a wheel row view for a wheel, and lets wheels watch for data changes.
 * getItem reuses or builds a row view (a new TextView, an inflated layout, or none), finds the
 * TextView inside it and writes getItemText into it. Subclasses supply the item count and
 * getItemText. The resource ids and text style set through the setters are read on every getItem
 * and getEmptyItem call, so later changes affect the next rows built. Wheels register observers,
 * which notifyDataChangedEvent and notifyDataInvalidatedEvent call in registration order.
 */
package com.telvezo.components.wheelkeyboard;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * Wheel adapter whose items are text: each item view is inflated from a layout (or is a plain
 * TextView) and the text of getItemText is put in its text view.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** Item resource id meaning "make a plain TextView". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** Item text resource id meaning "the item view itself is the TextView". */
	protected static final int NO_RESOURCE = 0;
	/**
	 * ARGB value: fully opaque, near-black grey.
	 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	/**
	 * Left at 0 (NO_RESOURCE) unless set, so getEmptyItem builds no view and returns whatever
	 * convertView it was given, possibly null.
	 */
	protected int emptyItemResourceId;
	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * Created on the first registration and null until then, which is why every method touching it
	 * checks for null first.
	 */
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource) {
		this(context, itemResource, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		itemResourceId = itemResource;
		itemTextResourceId = itemTextResource;
		// Fetched once here; getView needs it for every resource id other than -1 and 0.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getItemResource() {
		return itemResourceId;
	}

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public int getItemTextResource() {
		return itemTextResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public void setEmptyItemResource(int emptyItemResourceId) {
		this.emptyItemResourceId = emptyItemResourceId;
	}

	/** The text shown for the item at index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An out-of-range index gives null, not the empty item; WheelView asks getEmptyItem itself
		// for indices outside the items.
		if (index >= 0 && index < getItemsCount()) {
			// A passed-in view is reused as is, and only its text is rewritten below.
			if (convertView == null) {
				convertView = getView(itemResourceId, parent);
			}
			TextView textView = getTextView(convertView, itemTextResourceId);
			if (textView != null) {
				CharSequence text = getItemText(index);
				// Null text becomes "" so a reused view does not keep the previous row's text.
				if (text == null) {
					text = "";
				}
				textView.setText(text);
				// Only plain TextView rows get the adapter's colour, size and font; inflated
				// layouts keep their own styling.
				if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
					configureTextView(textView);
				}
			}
			return convertView;
		}
		return null;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(emptyItemResourceId, parent);
		}
		// The instanceof check matters because a reused convertView may come from a different
		// layout.
		if (emptyItemResourceId == TEXT_VIEW_ITEM_RESOURCE && convertView instanceof TextView) {
			configureTextView((TextView) convertView);
		}
		return convertView;
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(android.view.Gravity.CENTER);
		view.setTextSize(textSize);
		view.setLines(1);
		view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	}

	private TextView getTextView(View view, int textResource) {
		// Text id 0 with a view that is itself a TextView returns the view. A non-zero id is
		// looked up inside the view and can come back null if absent. Any other case gives null,
		// and getItem then leaves the row unfilled.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		// -1 builds a bare TextView, 0 builds nothing, and any other id is inflated. attachToRoot
		// is false, so the view takes layout params from parent but is not added to it.
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			return inflater.inflate(resource, parent, false);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Duplicates are not filtered: an observer registered twice is called twice, and each
		// unregister removes one occurrence.
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}

	/** Tells the wheels that the items changed. */
	protected void notifyDataChangedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onChanged();
			}
		}
	}

	protected void notifyDataInvalidatedEvent() {
		if (datasetObservers != null) {
			for (DataSetObserver observer : datasetObservers) {
				observer.onInvalidated();
			}
		}
	}
}
