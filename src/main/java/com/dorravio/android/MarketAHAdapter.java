/*
 * Adapts a list of maps into rows of four columns: name, nominal, anominal and premium. The
 * constructor copies each map into parallel lists once. It picks the name by language (tc, then
 * sc, else English) and turns the two colour strings into colour ints through ColorArrowUtil,
 * passing R.color.black as the fallback. getView reuses row views through ViewHolder and splits
 * the given screen width 3/7, 1/7, 1/7 and 2/7. getItem returns the item's code without leading
 * zeros.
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

public class MarketAHAdapter extends BaseAdapter {


    private LayoutInflater mInflater;
    private int sreemWidth;
    /**
     * Parallel lists indexed by row position; the constructor appends one entry to each per map,
     * so all have listItem's length.
     */
    private List<String> codes = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private List<String> nominals = new ArrayList<String>();
    private List<String> anominals = new ArrayList<String>();
    private List<Integer> changecolors = new ArrayList<Integer>();
    private List<Integer> achangecolors = new ArrayList<Integer>();
    private List<String> premium = new ArrayList<String>();

    public MarketAHAdapter(Context context,
                           ArrayList<HashMap<String, Object>> listItem, int sreemWidth) {
        mInflater = LayoutInflater.from(context);
        for (HashMap<String, Object> hs : listItem) {
            codes.add((String) hs.get("code"));
            // Language order matters: tc is checked before sc, and any other language falls back
            // to "nameeng".
            if(ConnectionTool.checkLan("tc"))
                names.add((String) hs.get("nametc"));
            else if(ConnectionTool.checkLan("sc"))
                names.add((String) hs.get("namesc"));
            else
                names.add((String) hs.get("nameeng"));

            nominals.add((String) hs.get("nominal"));
            anominals.add((String) hs.get("anominal"));
            // Colours are resolved once here, so getView only applies ready ints.
            changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context,
                    (String) hs.get("changecolor"), R.color.black));
            achangecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context,
                    (String) hs.get("achangecolor"), R.color.black));
            premium.add((String) hs.get("premium"));
        }

        this.sreemWidth = sreemWidth;
    }

    public int getCount() {
        // All lists share the same size, so names stands in for the row count.
        return names.size();
    }

    public Object getItem(int position) {
        String code = null;
        try {
            // "00005" parses to 5 and becomes "5"; a non-numeric or null code throws
            // NumberFormatException and falls back to the position as text, for example "2".
            code = "" + Integer.parseInt(codes.get(position));// Remove the 0 in front
        } catch (NumberFormatException e) {
            e.printStackTrace();
            code = ""+position;
        }
        return code;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates only when the list offers no recycled row; a recycled row brings its ViewHolder
        // back through the tag.
        if (convertView == null) {
            convertView = mInflater
                    .inflate(R.layout.market_ah_list, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.market_ah_list_name);
            holder.nominal = (TextView) convertView
                    .findViewById(R.id.market_ah_list_nominal);
            holder.anominal = (TextView) convertView
                    .findViewById(R.id.market_ah_list_anominal);
            holder.premium = (TextView) convertView
                    .findViewById(R.id.market_ah_list_premium);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Integer division can leave a few pixels unused: a width of 720 gives 308, 102, 102 and
        // 205, totalling 717.
        holder.name.setWidth(sreemWidth * 3 / 7);
        holder.name.setText(names.get(position).toString());
        holder.nominal.setWidth(sreemWidth * 1 / 7);
        holder.nominal.setText(nominals.get(position).toString());
        holder.nominal.setTextColor(changecolors.get(position));
        holder.anominal.setWidth(sreemWidth * 1 / 7);
        holder.anominal.setText(anominals.get(position).toString());
        holder.anominal.setTextColor(achangecolors.get(position));
        holder.premium.setWidth(sreemWidth * 2 / 7);
        // Premium keeps the layout's text colour; only the two nominal columns are coloured.
        holder.premium.setText(premium.get(position).toString());

        return convertView;
    }

    private class ViewHolder {
        TextView name, nominal, anominal, premium;
    }

}
