/*
 * Draws one map marker for each MapSiteVO and shows a details dialog when a marker is tapped. The
 * constructor turns each site's text coordinates into a GeoPoint in microdegrees. It packs
 * address, phone and fax into the item's snippet, adds the item to mOverlays, and calls populate
 * once at the end. ItemizedOverlay then reads the items through size and createItem. onTap splits
 * the snippet back into its three fields and fills a companydetail view inside a dialog built from
 * the shared builder.
 */
package com.talrotia.android.home;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.xml.MapSiteVO;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class MyOverlay extends ItemizedOverlay<OverlayItem> {  
    private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();  
    private Context mContext;  
    AlertDialog.Builder dialog;  
    LayoutInflater inflater;  
  
    public MyOverlay(Drawable defaultMarker) {  
        // boundCenterBottom sets the marker's bounds so the bottom centre of the image sits on the
        // map point.
        super(boundCenterBottom(defaultMarker));  
    } 
    public MyOverlay(Drawable defaultMarker, Context context,List<MapSiteVO> list) {  
        super(boundCenterBottom(defaultMarker));  
        inflater = LayoutInflater.from(context);  
        mContext = context;  
        // One builder serves every tap; its title is set again before each dialog is created.
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.dialogstyle));
        dialog.setInverseBackgroundForced(true);
        context.getResources();  
        for(MapSiteVO msvo : list){
        	// getX is used as latitude and getY as longitude, each scaled by one million and
        	// truncated, so "22.3" becomes roughly 22300000; non-numeric text throws
        	// NumberFormatException out of the constructor.
        	GeoPoint p1 = new GeoPoint((int)(Float.parseFloat(msvo.getX())*1e6f),(int)(Float.parseFloat(msvo.getY())*1e6f));
        	// The snippet holds address, phone and fax separated by "|"
        	OverlayItem overlayitem = new OverlayItem(p1, msvo.getName(), msvo.getAddress()+"|"+msvo.getTel()+"|"+msvo.getFax());
        	addOverlay(overlayitem);
        }
        // populate must follow all addOverlay calls, because it reads size() and createItem for
        // each index at that moment.
        populate(); 
    }  
  
    @Override  
    protected OverlayItem createItem(int i) {  
        // The index given by ItemizedOverlay follows the order in which items were added to
        // mOverlays.
        return mOverlays.get(i);  
    }  
  
    @Override  
    public int size() {  
        return mOverlays.size();  
    }  
  
    public void addOverlay(OverlayItem overlay) {  
        mOverlays.add(overlay);  
    }  
  
    @Override  
    protected boolean onTap(int index) {  
        final OverlayItem item = mOverlays.get(index);  
        View view = inflater.inflate(R.layout.companydetail, null);  
        dialog.setTitle(item.getTitle());  
        dialog.setIcon(0); 
        ((TextView)view.findViewById(R.id.name)).setVisibility(View.GONE);
        // A limit of -1 keeps trailing empty fields, so an empty fax still yields three elements
        // and str[2] exists.
        String[] str = item.getSnippet().split("\\|", -1);
        ((TextView)view.findViewById(R.id.location)).setText(str[0]);
        ((TextView)view.findViewById(R.id.phone)).setText(str[1]);
        ((TextView)view.findViewById(R.id.fax)).setText(str[2]);
        // A fresh dialog is created on each tap, and the content view is set on the dialog rather
        // than on the shared builder.
        AlertDialog ad = dialog.create();
        ad.setView(view);
        ad.setCanceledOnTouchOutside(true);
        ad.show();  
        // Returning true tells the overlay that the tap was handled.
        return true;  
    }  
}
