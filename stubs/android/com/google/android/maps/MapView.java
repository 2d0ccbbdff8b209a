// Stand-in for Google Maps API v1 com.google.android.maps.MapView (the library can't be had); members the app calls.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * A map view: holds its center, zoom level and overlays, and draws the overlays with a Web Mercator projection
 * around the center (no map tiles in the stand-in). A tap goes to the overlays, last first.
 */
public class MapView extends FrameLayout {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean zoomControls;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapView(Context context, String apiKey) {
		this(context, (AttributeSet) null);
	}

	public MapController getController() { return controller; }

	public List<Overlay> getOverlays() { return overlays; }

	public GeoPoint getMapCenter() { return center; }

	public int getZoomLevel() { return zoom; }

	/**
	 * This stub only records the flag, while the library shows zoom buttons on the map.
	 */
	public void setBuiltInZoomControls(boolean on) { zoomControls = on; }

	public boolean isBuiltInZoomControls() { return zoomControls; }

	static double worldX(int lonE6, double scale) { return (lonE6 / 1e6 + 180) / 360 * scale; }

	static double worldY(int latE6, double scale) {
		double s = Math.sin(Math.toRadians(latE6 / 1e6));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * scale;
	}

	/** screen position of a map point */
	public Point toPixels(GeoPoint p) {
		double scale = 256 * Math.pow(2, zoom);
		int x = (int) Math.round(worldX(p.getLongitudeE6(), scale) - worldX(center.getLongitudeE6(), scale) + getWidth() / 2.0);
		int y = (int) Math.round(worldY(p.getLatitudeE6(), scale) - worldY(center.getLatitudeE6(), scale) + getHeight() / 2.0);
		return new Point(x, y);
	}

	/** map point at a screen position */
	public GeoPoint fromPixels(int x, int y) {
		double scale = 256 * Math.pow(2, zoom);
		double wx = worldX(center.getLongitudeE6(), scale) + x - getWidth() / 2.0;
		double wy = worldY(center.getLatitudeE6(), scale) + y - getHeight() / 2.0;
		double lon = wx / scale * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / scale))));
		return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay o : overlays) o.draw(canvas, this, true);
		for (Overlay o : overlays) o.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Dragging never pans the map in this stub, unlike the library.
		if (e.getAction() != MotionEvent.ACTION_UP || !isClickable()) return isClickable();
		GeoPoint p = fromPixels((int) e.getX(), (int) e.getY());
		for (int i = overlays.size() - 1; i >= 0; i--) if (overlays.get(i).onTap(p, this)) return true;
		return true;
	}
}
