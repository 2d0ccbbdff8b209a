/*
 * Turns a list of MapSiteVO sites into map markers and, when one is tapped, shows a dialog with
 * that site's address, phone and fax. The constructor packs those three fields into each item's
 * snippet joined by bars, and onTap splits them back out by position, so the two must keep the
 * same order. createItem and size both read mOverlays, which populate() walks once all items are
 * added.
 */
package com.dorravio.android;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravio.android.xml.MapSiteVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MyOverlay extends ItemizedOverlay<OverlayItem>
{
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	LayoutInflater inflater;
	AlertDialog.Builder dialog;

	/**
	 * Sets up only the marker; inflater and dialog stay null, so onTap needs the three-argument
	 * constructor.
	 */
	public MyOverlay(Drawable defaultMarker)
	{
		super(boundCenterBottom(defaultMarker));
	}

	public MyOverlay(Drawable defaultMarker, Context context, List<MapSiteVO> list)
	{
		super(boundCenterBottom(defaultMarker));
		inflater = LayoutInflater.from(context);
		mContext = context;

		dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialogstyle));

		dialog.setInverseBackgroundForced(true);
		
		context.getResources();
		
		for(MapSiteVO msvo: list)
		{
			// getX fills latitude and getY longitude; "22.5" becomes 22500000 after scaling and
			// truncation to int. A non-numeric string throws NumberFormatException.
			GeoPoint point = new GeoPoint((int)(1000000 * Float.parseFloat(msvo.getX())),(int)(1000000 * Float.parseFloat(msvo.getY()))); //GeoPoint takes microdegrees
			
			OverlayItem overlayitem = new OverlayItem(point, msvo.getName(), msvo.getAddress() + "|" + msvo.getTel() + "|" + msvo.getFax());
			
			addOverlay(overlayitem);
		}

		// populate() runs after every addOverlay so the base class reads the final item count;
		// items added afterwards do not appear until it runs again.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}

	@Override
	public int size()
	{
		return mOverlays.size();
	}

	public void addOverlay(OverlayItem overlay)
	{
		mOverlays.add(overlay);
	}

	@Override
	protected boolean onTap(int index)
	{
		OverlayItem item = mOverlays.get(index);

		
		View layout = inflater.inflate(R.layout.companydetail, null);

		// The shared builder takes the tapped item's title on each tap and a new dialog is created
		// from it; setIcon(0) shows no icon, and the name field is hidden because the title
		// already carries it.
		dialog.setTitle(item.getTitle());
		dialog.setIcon(0);

		TextView nameTv = ((TextView) layout.findViewById(R.id.name));
		nameTv.setVisibility(View.GONE);

		TextView locationTv = ((TextView) layout.findViewById(R.id.location));
		TextView phoneTv = ((TextView) layout.findViewById(R.id.phone));
		TextView faxTv = ((TextView) layout.findViewById(R.id.fax));

		// keep trailing empty fields so an empty fax or phone still yields three parts
		String[] snippetStr = item.getSnippet().split("\\|", -1);

		// Example: the snippet "1 Main St|555|" splits into "1 Main St", "555" and an empty fax.
		locationTv.setText(snippetStr[0]);
		phoneTv.setText(snippetStr[1]);
		faxTv.setText(snippetStr[2]);

		AlertDialog ad = dialog.create();
		ad.setView(layout);
		ad.setCanceledOnTouchOutside(true);
		ad.show();

		return true;

	}

}
