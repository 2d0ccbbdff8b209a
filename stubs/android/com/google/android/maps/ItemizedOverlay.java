// Stand-in for Google Maps API v1 com.google.android.maps.ItemizedOverlay (the library can't be had); members the app calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.List;

/** An overlay of markers, each drawn with the default marker at its point; a tap near a marker calls onTap(index). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	/** sets the marker's bounds so that its bottom centre is the point */
	protected static Drawable boundCenterBottom(Drawable d) {
		if (d != null) {
			int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
			d.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** reads every item through createItem; call after the items change */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) items.add(createItem(i));
	}

	public Item getItem(int i) { return items.get(i); }

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// This stub draws no shadow, unlike the library, which draws a shadow of each marker on
		// the shadow pass.
		if (shadow || marker == null) return;
		for (Item it : items) {
			Point p = mapView.toPixels(it.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point t = mapView.toPixels(p);
		int best = -1;
		double bestD = Double.MAX_VALUE;
		int r = marker == null ? 24 : Math.max(24, marker.getBounds().height());
		for (int i = 0; i < items.size(); i++) {
			Point q = mapView.toPixels(items.get(i).getPoint());
			double d = Math.hypot(q.x - t.x, q.y - t.y);
			if (d <= r && d < bestD) { bestD = d; best = i; }
		}
		return best >= 0 && onTap(best);
	}

	/** a tap on item index; true if handled */
	protected boolean onTap(int index) {
		return false;
	}
}
