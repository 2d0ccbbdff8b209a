// Stand-in for Google Maps API v1 com.google.android.maps.MapController (the library can't be had); members the app calls.
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView view;

	MapController(MapView view) { this.view = view; }

	/** moves the center to the point (no animation in the stand-in) */
	public void animateTo(GeoPoint point) { setCenter(point); }

	public void setCenter(GeoPoint point) {
		view.center = point;
		view.invalidate();
	}

	/** sets the zoom level (1..21) and returns the level set */
	public int setZoom(int zoomLevel) {
		view.zoom = Math.max(1, Math.min(21, zoomLevel));
		view.invalidate();
		return view.zoom;
	}

	public boolean zoomIn() { int z = view.zoom; return setZoom(z + 1) != z; }

	public boolean zoomOut() { int z = view.zoom; return setZoom(z - 1) != z; }
}
