/*
 * Shows a list of H-share codes, each with its paired A-share quote alongside. For each row,
 * getView looks up the A code for the H code in DataLoadScreen.AHMAP. It then takes both
 * PorDataStruct records from resultMap and fills the name, both nominal prices and the premium.
 * The code list is a private copy that only setList replaces, while resultMap is kept by
 * reference, so new values put into that map appear on the next redraw.
 */
package com.talrotia.android.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//for AHList in A Share
public class AShareAHAdapter extends BaseAdapter {
	private List<String> codes;
	private Map<String, Object> resultMap;
	private LayoutInflater mInflater;
	public AShareAHAdapter(List<String> codes, Map<String, Object> resultMap, LayoutInflater mInflater) {
		// Copies the caller's list, so later edits to it do not change the row count until setList
		// is called.
		this.codes = new ArrayList<String>(codes);
		this.resultMap = resultMap;
		this.mInflater = mInflater;
	}
	public void setList(List<String> codes){
		this.codes.clear();
		this.codes.addAll(codes);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int position) {
		return codes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			// A row is inflated only when no recycled view is passed in. Its holder is stored as
			// the tag, so reused rows skip the findViewById lookups.
			convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.market_ah_list, parent,false);
			 //set cell height
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			// Row height is the single-line height scaled by density and the app resize factor,
			// e.g. 40 × 2.0 × 1.0 gives 80 pixels.
			params.height = (int) (MQS.sigleLineListItemHeight * MQS.density * MQS.resize);
			convertView.setLayoutParams(params);
			convertView.requestLayout();
			holder=new ViewHolder();
			holder.name = (TransTextView) convertView.findViewById(R.id.market_ah_list_name);
			holder.nominal = (TransTextView) convertView.findViewById(R.id.market_ah_list_nominal);
			holder.anominal = (TransTextView) convertView.findViewById(R.id.market_ah_list_anominal);
			holder.premium = (TransTextView) convertView.findViewById(R.id.market_ah_list_premium);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();			
		}
		
		String hcode = codes.get(position);
		// If the code has no A-share pair or no quote, ads is null and the first access throws.
		// The catch below logs it, and the row is returned without being filled.
		String acode = DataLoadScreen.AHMAP.get(hcode);
		PorDataStruct hds = (PorDataStruct)resultMap.get(hcode);
		PorDataStruct ads = (PorDataStruct)resultMap.get(acode);
		try{
			String name = ads.getAshareEvent() + ads.getName();
			// Uses the H-share name when the A-share event plus name is empty.
			if(name == null || "".equals(name))
				name = hds.getName();
			holder.name.setText(name);
			holder.nominal.setText(hds.getNominal());
			holder.anominal.setText(ads.getNominal());
			holder.premium.setText(ads.getS_Premium());
			// The text colour comes from ColorArrowUtil only when a change value exists. Otherwise
			// black is set explicitly, so a recycled row does not keep the colour from its
			// previous use.
			if (hds.getChg()!=null && !hds.getChg().equals(""))
				holder.nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context,hds.getChg()));
			else
				holder.nominal.setTextColor(Color.BLACK);
			if (ads.getChg()!=null && !ads.getChg().equals(""))
				holder.anominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context,ads.getChg()));
			else
				holder.anominal.setTextColor(Color.BLACK);
		}catch(Exception e){e.printStackTrace();}
		return convertView;
	}
	
	private class ViewHolder {
		TransTextView name,nominal,anominal,premium;
	}
}
