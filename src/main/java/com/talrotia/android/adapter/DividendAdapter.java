/*
 * Lists dividend records, each held as a string-keyed map, in one of two layouts chosen at
 * construction. The personal layout hides the stock code and name block and shows the
 * financial-year block and divider, reading keys such as finyear, releasedate and payabledate. The
 * other layout shows the stock block, picks the name by UI language, and reads a separate set of
 * keys for the announcement, book-close and payment dates. Both layouts fill particulars and
 * exdate. setData copies the records into the adapter's own list and triggers a redraw.
 */
package com.talrotia.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * class for dividend news list item
 */
public class DividendAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private boolean isPersonal;
	/**
	 * Owned by the adapter: setData copies into this list rather than keeping the caller's.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	
	/**
	 * constructor
	 * 
	 * @param inflater
	 * @param isPersonal
	 */
	public DividendAdapter(LayoutInflater inflater, boolean isPersonal){
		this.inflater = inflater;
		this.isPersonal = isPersonal;
	}

	public void setData(ArrayList<HashMap<String, Object>> data){
		this.data.clear();
		this.data.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup arg2) {
		 ViewHolder holder = null;
        if (v == null) {
            // New rows are inflated once and looked up once; the holder is stored as the tag for
            // recycled views.
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.dividend_listitem, null);
            holder.code = (TransTextView) v.findViewById(R.id.code);
            holder.name = (TransTextView) v.findViewById(R.id.name);
            holder.particulars = (TransTextView) v.findViewById(R.id.particulars);
            holder.anndate = (TransTextView) v.findViewById(R.id.anndate);
            holder.finyear = (TransTextView) v.findViewById(R.id.finyear);
            holder.exdate = (TransTextView) v.findViewById(R.id.exdate);
            holder.paydate = (TransTextView) v.findViewById(R.id.paydate);
            holder.bclsdatefrom = (TransTextView) v.findViewById(R.id.bclsdatefrom);
            holder.bclsdateto = (TransTextView) v.findViewById(R.id.bclsdateto);
            holder.stock_ll = (LinearLayout) v.findViewById(R.id.stock_ll);
            holder.finyear_ll = (LinearLayout) v.findViewById(R.id.finyear_ll);
            holder.divider = v.findViewById(R.id.first_divider);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        try {
        	HashMap<String, Object> hs = data.get(position);
            // The layout mode is set in the constructor, so every row in one adapter uses the same
            // branch and the same keys.
            if(isPersonal) {
            	holder.stock_ll.setVisibility(View.GONE);
            	holder.finyear_ll.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
	    		// Each value is cast to String. A value of another type throws here, the outer
	    		// catch logs it, and the remaining fields of the row are left unfilled.
	    		holder.finyear.setText((String)hs.get("finyear"));
	    		holder.anndate.setText((String)hs.get("releasedate"));
	    		holder.bclsdatefrom.setText((String)hs.get("bkclsfrm"));
	    		holder.bclsdateto.setText((String)hs.get("bkclsto"));
	    		holder.paydate.setText((String)hs.get("payabledate"));
            } else {
            	holder.stock_ll.setVisibility(View.VISIBLE);
            	// INVISIBLE hides the financial-year block and divider but keeps their layout
            	// space, unlike GONE used for the stock block above.
            	holder.finyear_ll.setVisibility(View.INVISIBLE);
            	holder.divider.setVisibility(View.INVISIBLE);
            	holder.code.setText((String)hs.get("code"));
            	// The name has its own try, so a failure here still lets the dates below be
            	// filled.
            	try {
            		// The language check picks the namesc, nameeng or nametc key; any language
            		// other than sc and en falls to nametc.
            		if (MQS.checkLan("sc"))
						holder.name.setText((String)hs.get("namesc"));
					else if(MQS.checkLan("en"))
						holder.name.setText((String)hs.get("nameeng"));
					else
						holder.name.setText((String)hs.get("nametc"));
				} catch (Exception e) {
					e.printStackTrace();
				}
            	holder.anndate.setText((String)hs.get("anndate"));
            	holder.bclsdatefrom.setText((String)hs.get("bclsdatefrom"));
            	holder.bclsdateto.setText((String)hs.get("bclsdatelo"));
            	holder.paydate.setText((String)hs.get("paydate"));
            }
            // Both layouts fill these two fields from the same keys.
            holder.particulars.setText((String)hs.get("particulars"));
            holder.exdate.setText((String)hs.get("exdate"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
	}
	
	private class ViewHolder {
        TransTextView  code, name, particulars, anndate,exdate, finyear, bclsdatefrom, bclsdateto, paydate;
        LinearLayout stock_ll, finyear_ll;
        View divider; 
    }
}
