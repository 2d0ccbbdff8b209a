/*
 * Shows news rows of time, id and headline from a list of maps that the caller replaces through
 * setData. The entries are copied into the adapter's own list, so later adds or removes on the
 * caller's list change nothing until setData is called again.
 */
package com.talrotia.android.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.MQS;

import java.util.ArrayList;
import java.util.HashMap;

public class NewsAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
    private LayoutInflater inflater;

    public NewsAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    /**
     * Clears the old rows, copies in the new ones and notifies observers so the list redraws; an
     * empty list leaves the adapter empty.
     */
    public void setData(ArrayList<HashMap<String, Object>> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the row's map itself.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.news_listitem, null);
            holder.time = (TextView) convertView.findViewById(R.id.news_time);
            holder.id = (TextView) convertView.findViewById(R.id.news_id);
            holder.headline = (TextView) convertView.findViewById(R.id.headline);
            //change the TextSize for different screen
            holder.time.setTextSize(holder.time.getTextSize() / MQS.density * MQS.resize);
            // getTextSize returns pixels while setTextSize takes scaled units, so each size is
            // divided by MQS.density and multiplied by MQS.resize. This runs only when a row is
            // freshly inflated, so recycled rows are not scaled twice.
            holder.id.setTextSize(holder.id.getTextSize() / MQS.density * MQS.resize);
            holder.headline.setTextSize(holder.headline.getTextSize() / MQS.density * MQS.resize);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, Object> hs = data.get(position);
        if (hs != null) {
            String time = (String) hs.get("timestamp");
            String news_id = (String) hs.get("newsid");
            holder.time.setText(time);
            holder.id.setText(news_id);
            // "headline_s" is used only when MQS.checkLan("sc") is true and the map has that key;
            // every other case shows "headline".
            if (MQS.checkLan("sc") && hs.containsKey("headline_s")) {
                holder.headline.setText((String) hs.get("headline_s"));
            } else {
                holder.headline.setText((String) hs.get("headline"));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView time;
        TextView id;
        TextView headline;
    }
}
