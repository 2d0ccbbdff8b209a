// Stand-in for Google Maps API v1 com.google.android.maps.OverlayItem (the library can't be had); members the app calls.
package com.google.android.maps;

/** A marker: a point with a title and a snippet. */
public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle, mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() { return mPoint; }

	public String getTitle() { return mTitle; }

	public String getSnippet() { return mSnippet; }
}
