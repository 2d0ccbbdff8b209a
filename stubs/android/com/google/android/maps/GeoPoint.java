// Stand-in for Google Maps API v1 com.google.android.maps.GeoPoint (the library can't be had); members the app calls.
package com.google.android.maps;

/** A point on the map in microdegrees (latitude, longitude). */
public class GeoPoint {
	private final int lat, lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}

	public int getLatitudeE6() { return lat; }

	public int getLongitudeE6() { return lon; }

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).lat == lat && ((GeoPoint) o).lon == lon;
	}

	@Override
	public int hashCode() { return lat * 31 + lon; }

	@Override
	public String toString() { return lat + "," + lon; }
}
