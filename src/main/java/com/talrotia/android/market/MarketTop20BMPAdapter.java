/*
 * Backs a top-20 list whose rows show code, name, nominal price, a fourth figure and an up/down
 * arrow. The constructor reads every HashMap once and copies its fields into parallel lists,
 * picking the name key by app language and the fourth figure by page_index. getView then binds row
 * "position" from those lists, reusing a ViewHolder kept in the row's tag.
 */
package com.talrotia.android.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorravio.android.R;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketTop20BMPAdapter extends BaseAdapter {

    /**
     * Parallel lists: the same index refers to the same row in all six, and they keep the same
     * length because a single loop adds to all of them.
     */
    private List<String> codes = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private List<String> nominals = new ArrayList<String>();
    private List<String> turnovers = new ArrayList<String>();
    private List<Integer> changecolors = new ArrayList<Integer>();
    private List<int[]> updowns = new ArrayList<int[]>();

    public MarketTop20BMPAdapter(Context context, ArrayList<HashMap<String, Object>> listItem, int page_index) {
        super();
        for (HashMap<String, Object> hs : listItem) {
            codes.add((String) hs.get("code"));
            // The name key follows the language: "tc" reads nametc, "sc" reads namesc, and any
            // other language reads nameeng.
            if (MQS.checkLan("tc")) {
                names.add((String) hs.get("nametc"));
            } else if (MQS.checkLan("sc")) {
                names.add((String) hs.get("namesc"));
            } else {
                names.add((String) hs.get("nameeng"));
            }
            nominals.add((String) hs.get("nominal"));
            // Page 0 shows turnover in the fourth column; every other page shows percentagechange
            // there.
            if (page_index == 0) {
                turnovers.add((String) hs.get("turnover"));
            } else {
                turnovers.add((String) hs.get("percentagechange"));
            }
            // The same changecolor string yields both the nominal text color and an arrow pair,
            // where element 0 is an image resource and element 1 a visibility value (see getView).
            changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context,(String) hs.get("changecolor")));
            updowns.add(ColorArrowUtil.getCurrentArrowIntForTop20(context,(String) hs.get("changecolor")));
        }
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the code with leading zeros removed by parsing it as an int, so "00700" gives
        // "700". A code that is not a number falls back to the position, so "ABC" at position 3
        // gives "3".
        String s = "";
        try {
            s = String.valueOf(Integer.parseInt(codes.get(position)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            s = String.valueOf(position);
        }
        return s;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Row height is only set when a row is first inflated, as sigleLineListItemHeight ×
            // density × resize; for example, 40 × 2.0 × 1.0 gives 80 px. Recycled rows keep that
            // height.
            convertView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.market_top20_bmp_list, parent, false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.height = (int) (MQS.sigleLineListItemHeight * MQS.density * MQS.resize);
			convertView.setLayoutParams(params);
			
            holder = new ViewHolder();
            holder.code = (TransTextView) convertView.findViewById(R.id.market_top_list_code);
            holder.nominal = (TransTextView) convertView.findViewById(R.id.market_top_list_nominal);
            holder.name = (TransTextView) convertView.findViewById(R.id.market_top_list_name);
            holder.turnover = (TransTextView) convertView.findViewById(R.id.market_top_list_turnover);
            holder.updown = (ImageView) convertView.findViewById(R.id.market_top_updown);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A map without one of these keys leaves null in the matching list, and the toString calls
        // here would then throw for that row.
        holder.code.setText(codes.get(position).toString());
        holder.nominal.setText(nominals.get(position).toString());
        holder.nominal.setTextColor(changecolors.get(position));
        holder.name.setText(names.get(position).toString());
        holder.turnover.setText(turnovers.get(position).toString());
        holder.updown.setImageResource(updowns.get(position)[0]);
        holder.updown.setVisibility(updowns.get(position)[1]);
        return convertView;
    }

    private class ViewHolder {
        TransTextView code, nominal, name, turnover;
        ImageView updown;
    }
}
