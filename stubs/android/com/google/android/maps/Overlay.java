// Stand-in for Google Maps API v1 com.google.android.maps.Overlay (the library can't be had); members the app calls.
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over a MapView. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** a tap at a map point; true if handled */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
