/*
 * Copies a list of per-index maps into parallel lists once, in the constructor, and binds them
 * into rows of a market index list. The "changecolor" value of each map is turned into a color int
 * through ColorArrowUtil at that point. getView reuses rows through a ViewHolder and sizes the
 * four columns from the given screen width. It also adds a billion suffix to the latest value of
 * the first row on page 0.
 */
package com.talrotia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.MQS;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the market index list
 * 
 */
public class MarketIndexesAdapterSS extends BaseAdapter {
    Context context;
    /**
     * Page number from the caller; only page 0 adds the billion suffix, and only to its first row.
     */
    int pageIndex;
    private LayoutInflater mInflater;
    private List<String> indexnames = new ArrayList<String>();
    private List<String> nominals = new ArrayList<String>();
    private List<String> changes = new ArrayList<String>();
    private List<String> percentagechanges = new ArrayList<String>();
    /**
     * Entry i of each list belongs to row i; all five lists are filled in the same loop, so they
     * always have equal length.
     */
    private List<Integer> colors = new ArrayList<Integer>();
    
    /**
     * Used as a pixel width and split 2/5, 1/5, 1/5, 1/5 across the name, nominal, change and
     * percentage columns.
     */
    private int sreemWidth;

    public MarketIndexesAdapterSS(Context context, ArrayList<HashMap<String, Object>> listItem, int sreemWidth, int pageIndex) {
        this.context = context;
        this.pageIndex = pageIndex;
        mInflater = LayoutInflater.from(context);

        for (HashMap<String, Object> hs : listItem) {
            indexnames.add((String) hs.get("indexname"));
            nominals.add((String) hs.get("nominal"));
            changes.add((String) hs.get("change"));
            percentagechanges.add((String) hs.get("percentagechange"));
            colors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String) hs.get("changecolor")));
        }
        this.sreemWidth = sreemWidth;
    }

    @Override
    public int getCount() {
        return indexnames.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the row's data, the same value getItemId gives.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.market_indexes_list, null);
            holder = new ViewHolder();
            holder.indexname = (TextView) convertView.findViewById(R.id.market_indexes_list_index);
            holder.nominal = (TextView) convertView.findViewById(R.id.market_indexes_list_newest);
            holder.change = (TextView) convertView.findViewById(R.id.market_indexes_list_change);
            holder.percentagechange = (TextView) convertView.findViewById(R.id.market_indexes_list_changeper);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //width between fields dependent on user width of screen
        holder.indexname.setWidth(sreemWidth *2/5);   
        holder.indexname.setText(indexnames.get(position).toString());
        // Multiplication comes before division, so a width of 1080 gives the name column 432 and
        // each other column 216; with 1081 the name column gets 2162/5 = 432, because integer
        // division drops the remainder.
        holder.nominal.setWidth(sreemWidth *1/5);
        // When MQS.checkLan("en") is true, the first row of page 0 passes through
        // StockFormatter.formatLogoutIndexOfAOI with "10" and 3, and the letter B is appended.
        // Otherwise that row keeps its raw value and gets the measurement_billion string appended.
        if(MQS.checkLan("en")){
            if(position==0&&pageIndex == 0)
            {
            	// In every branch a null or empty nominal shows as an empty string, so the
            	// formatter and the suffix are skipped for missing values.
            	holder.nominal.setText(!(nominals.get(position) == null || nominals.get(position).equals("")) ? new StringBuilder(String.valueOf(StockFormatter.formatLogoutIndexOfAOI(nominals.get(position),"10", 3).toString())).append('B').toString() : "");
            }else{
            	holder.nominal.setText(!(nominals.get(position) == null || nominals.get(position).equals("")) ? nominals.get(position).toString() : "");
            }
        }else{
            if(position==0&&pageIndex == 0)
            {
            	holder.nominal.setText(!(nominals.get(position) == null || nominals.get(position).equals("")) ? new StringBuilder(String.valueOf(nominals.get(position).toString())).append(context.getResources().getString(R.string.measurement_billion)).toString() : "");
            }else{
            	holder.nominal.setText(!(nominals.get(position) == null || nominals.get(position).equals("")) ? nominals.get(position).toString() : "");
            }
        }
        // The color was resolved once in the constructor and is applied to the nominal column
        // only.
        holder.nominal.setTextColor(colors.get(position));
        holder.change.setWidth(sreemWidth *1/5);
        holder.change.setText(changes.get(position).toString());
        holder.percentagechange.setWidth(sreemWidth *1/5);
        holder.percentagechange.setText(percentagechanges.get(position).toString());
        return convertView;
    }

    private class ViewHolder {
        TextView indexname;
        TextView nominal;
        TextView change;
        TextView percentagechange;
    }

}
