// Stand-in for Google Maps API v1 com.google.android.maps.MapActivity (the library can't be had); members the app calls.
package com.google.android.maps;

import android.app.Activity;

/** An activity that shows a MapView. */
public abstract class MapActivity extends Activity {
	/** whether the map shows a route (the real library reports it to Google's servers) */
	protected abstract boolean isRouteDisplayed();
}
