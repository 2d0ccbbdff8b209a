/*
 * Shows one row per stock code with a short code, name, nominal price, percent change and
 * direction arrow. Quotes are PorDataStruct values looked up by code in a shared resultMap. The
 * codes themselves sit in a private list that setList replaces before triggering a redraw. getView
 * clears a recycled row before filling it, so a code with no data shows blank fields rather than
 * another stock's values. Colour and arrow come from ColorArrowUtil, and
 * AShareTool.checkLimitUpAndDown is applied to the arrow last.
 */
package com.talrotia.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravio.android.R;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * class for A share nominal and change list adapter
 */
public class AShareNominalChgAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> codes;
    private Map<String, Object> resultMap;

    /**
     * constructor to set inflater and data
     * @param resultMap
     */
    public AShareNominalChgAdapter(List<String> codes, Map<String, Object> resultMap, LayoutInflater mInflater) {
        // Copies the list, so the adapter's row count changes only through setList.
        this.codes = new ArrayList<String>(codes);
        this.resultMap = resultMap;
        this.mInflater = mInflater;
    }

    public void setList(List<String> codes) {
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
        // Returns the quote for the row's code, or null while the map has no entry for it.
        return resultMap.get(codes.get(position));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup arg2) {
        ViewHolder holder = null;
        String code = codes.get(position);
        // A row is inflated only when an inflater was supplied; with no inflater, the passed view
        // is returned as is.
        if (v == null && mInflater != null) {
            v = mInflater.inflate(R.layout.ashare_nominal_chg_item, arg2, false);
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.height = (int) (MQS.sigleLineListItemHeight * MQS.density * MQS.resize);
            v.setLayoutParams(params);
            v.requestLayout();
            holder = new ViewHolder();
            holder.code = (TransTextView) v.findViewById(R.id.code);
            holder.nominal = (TransTextView) v.findViewById(R.id.nominal);
            holder.name = (TransTextView) v.findViewById(R.id.name);
            holder.changePer = (TransTextView) v.findViewById(R.id.changePer);
            holder.arrow = (ImageView) v.findViewById(R.id.arrow);
            ViewGroup.LayoutParams imgparams = holder.arrow.getLayoutParams();
            // Scales the arrow's layout size by the resize factor, e.g. a 20-pixel width with
            // resize 1.5 becomes 30.
            imgparams.height *= MQS.resize;
            imgparams.width *= MQS.resize;
            holder.arrow.setLayoutParams(imgparams);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
            if (holder != null) {
                // Blanks the text and hides the arrow before new data is bound, because the fill
                // below runs only when the map has this code.
                holder.code.setText("");
                holder.name.setText("");
                holder.nominal.setText("");
                holder.arrow.setVisibility(View.INVISIBLE);
                holder.changePer.setText("");
            }
        }
        // The row is filled only if the code already has a quote in resultMap. Otherwise it stays
        // blank from the reset above.
        if (position < codes.size() && resultMap.containsKey(code)) {
            try {
                PorDataStruct ds = (PorDataStruct) resultMap.get(code);
                // A code such as AB.600000 is shown as 600000. Codes without a dot go through
                // StockFormatter.formatCode instead.
                String codeStr = code;
                // show only the part after the market prefix
                if(codeStr.contains("."))
                	codeStr = codeStr.substring(codeStr.indexOf(".")+1);
                else
                	codeStr = StockFormatter.formatCode(code);
                
                holder.code.setText(codeStr);
                // In English the event text and name are separated by a space; other languages
                // join them directly.
                if (MQS.checkLan("en")){
                	holder.name.setText(ds.getAshareEvent()+" "+ds.getName());
                }else{
                	holder.name.setText(ds.getAshareEvent()+ds.getName());
                }
                holder.nominal.setText(ds.getNominal());
                holder.changePer.setText(ds.getChgPercent());
                int arry[] = null;
                // Colour and arrow are computed only when a change value exists. The returned
                // array holds the text colour, the arrow drawable and the arrow visibility, with
                // black as the fallback colour.
                if(ds.getChg()!=null) 
                	arry = ColorArrowUtil.getCurrentColorArrowInt(MQS.overall_context, ds.getChgPercent(), R.color.black);
                if (arry != null) {
                    holder.nominal.setTextColor(arry[0]);
                    holder.arrow.setBackgroundResource(arry[1]);
                    holder.arrow.setVisibility(arry[2]);
                }
                // Called after the colour step, so whatever it sets on the arrow is not
                // overwritten.
                AShareTool.checkLimitUpAndDown(ds.getLimitState(),holder.arrow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return v;
    }

    /**
     * class for cell holder
     */
    private class ViewHolder {
        TransTextView code, name, nominal, changePer;
        ImageView arrow;
    }
}
