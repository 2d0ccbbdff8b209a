/*
 * Adapts a list of index maps into rows showing index name, latest value, change and percentage
 * change. The constructor copies each map into parallel lists. It resolves the "changecolor"
 * string to a colour int through ColorArrowUtil, passing R.color.black as the fallback. getView
 * reuses rows through ViewHolder and gives the name two fifths of the given width and each other
 * column one fifth.
 */
package com.dorravio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketIndexesAdapter extends BaseAdapter {


    private LayoutInflater mInflater;
    private int sreemWidth;
    /**
     * Parallel lists indexed by row position; each gets one entry per input map, so all have the
     * same length.
     */
    private List<String> indexnames = new ArrayList<String>();
    private List<String> nominals  = new ArrayList<String>();
    private List<String> changes = new ArrayList<String>();
    private List<String> percentagechanges = new ArrayList<String>();
    private List<Integer> colors = new ArrayList<Integer>();



    public MarketIndexesAdapter(Context context,
                                ArrayList<HashMap<String, Object>> listItem, int sreemWidth) {
        mInflater = LayoutInflater.from(context);
        for (HashMap<String, Object> hs : listItem) {
            indexnames.add((String) hs.get("indexname"));
            nominals.add((String) hs.get("nominal"));
            changes.add((String) hs.get("change"));
            percentagechanges.add((String) hs.get("percentagechange"));
            // A single colour per row, used only for the latest-value column in getView.
            colors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String) hs.get("changecolor"), R.color.black));

        }

        this.sreemWidth = sreemWidth;
    }

    public int getCount() {
        return indexnames.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position itself, unlike MarketAHAdapter, which returns a code.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when there is no recycled row to reuse.
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.market_indexes_list, null);
            holder = new ViewHolder();
            holder.indexname = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_index);
            holder.nominal = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_newest);
            holder.change = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_change);
            holder.percentagechange = (TextView) convertView
                    .findViewById(R.id.market_indexes_list_changeper);

            convertView.setTag(holder);
        } else {// 取出holder
            holder = (ViewHolder) convertView.getTag();
        }
        // For a width of 720 the columns get 288, 144, 144 and 144, exactly 720; widths not
        // divisible by 5 lose up to a few pixels.
        holder.indexname.setWidth(sreemWidth * 2 / 5);
        holder.indexname.setText(indexnames.get(position).toString());
        holder.nominal.setWidth(sreemWidth * 1 / 5);
        holder.nominal.setText(nominals.get(position).toString());
        // Change and percentage change keep the layout's text colour.
        holder.nominal.setTextColor(colors.get(position));
        holder.change.setWidth(sreemWidth * 1 / 5);
        holder.change.setText(changes.get(position).toString());
        holder.percentagechange.setWidth(sreemWidth * 1 / 5);
        holder.percentagechange.setText(percentagechanges.get(position).toString());

        return convertView;
    }

    private class ViewHolder {
        TextView indexname, nominal, change, percentagechange;
    }

}
