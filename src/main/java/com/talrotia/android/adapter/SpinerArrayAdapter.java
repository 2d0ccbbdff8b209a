/*
 * Spinner adapter over a list or array of strings that shows each item in the spinner_layout
 * TextView, with its text size rescaled by MQS.density and MQS.resize.
 */
package com.talrotia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.MQS;

import java.util.List;

public class SpinerArrayAdapter extends ArrayAdapter<String> {
	public SpinerArrayAdapter(Context context, int textViewResourceId,
			List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	public SpinerArrayAdapter(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	        String rowItem = getItem(position);

	        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // convertView is not reused, so each call inflates a new row, and the rescaling starts
	        // from the layout's own text size every time. With a null root, the attach flag has no
	        // effect.
	        View rowView = inflater.inflate(R.layout.spinner_layout, null,true);
	        // the inflated layout root is the TextView itself
	        TextView roomNumber = (TextView) rowView;
    		roomNumber.setTextSize(roomNumber.getTextSize()/MQS.density*MQS.resize);
	        roomNumber.setText(rowItem);
	        return rowView;
	}

}
