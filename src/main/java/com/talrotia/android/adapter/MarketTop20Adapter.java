/*
 * Backs the top-20 stock list by copying each row map into parallel lists in the constructor and
 * binding them in getView. The name is chosen by language and the turnover column by page. The
 * change color and the arrow are resolved once per row through ColorArrowUtil. Each bound row also
 * takes the horizontal scroll offset of the HVListView header, so its scrolling part lines up with
 * the header.
 */
package com.talrotia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorravio.android.R;
import com.talrotia.components.HVListView;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.utilities.ColorArrowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for top 20 
 * 
 */
public class MarketTop20Adapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> codes = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private List<String> nominals = new ArrayList<String>();
    private List<String> turnovers = new ArrayList<String>();
    private List<String> changes = new ArrayList<String>();
    private List<String> percentagechanges = new ArrayList<String>();
    private List<String> highs = new ArrayList<String>();
    private List<String> lows = new ArrayList<String>();
    private List<Integer> changecolors = new ArrayList<Integer>();
    /**
     * Each entry holds an image resource at index 0 and a visibility value at index 1; both are
     * applied to the row's arrow image.
     */
    private List<int[]> updowns = new ArrayList<int[]>();
    /**
     * The ListView passed to the constructor must be an HVListView, or the cast in the constructor
     * throws ClassCastException.
     */
    private HVListView mListView;

    /**
     * MarketTop20Adapter
     * 
     * @param context context 
     * @param listItem list Item
     * @param pageIndex page Index
     * @param listview listview
     */
    public MarketTop20Adapter(Context context, ArrayList<HashMap<String, Object>> listItem, int pageIndex, ListView listview) {
        mInflater = LayoutInflater.from(context);
        mListView = (HVListView) listview;
        for (HashMap<String, Object> hs : listItem) {
            codes.add((String) hs.get("code"));
            // MQS.checkLan("tc") is checked first and selects "nametc". If it is false, "sc"
            // selects "namesc", and any other language falls back to "nameeng".
            if (MQS.checkLan("tc")) {
                names.add((String) hs.get("nametc"));
            } else
                if (MQS.checkLan("sc")) {
                    names.add((String) hs.get("namesc"));
                } else {
                    names.add((String) hs.get("nameeng"));
                }
            nominals.add((String) hs.get("nominal"));
            changes.add((String) hs.get("change"));
            percentagechanges.add((String) hs.get("percentagechange"));
            highs.add((String) hs.get("high"));
            lows.add((String) hs.get("low"));
            // Only page 1 shows the "turnover" value; on any other page this column repeats the
            // row's "percentagechange".
            if (pageIndex == 1) {
                turnovers.add((String) hs.get("turnover"));
            } else {
                turnovers.add((String) hs.get("percentagechange"));
            }
            changecolors.add(ColorArrowUtil.getCurrentColorIntForIndex(context, (String) hs.get("changecolor")));
            updowns.add(ColorArrowUtil.getCurrentArrowIntForTop20(context, (String) hs.get("changecolor")));
        }
    }

    @Override
    public int getCount() {
        return codes.size();
    }

    @Override
    public Object getItem(int position) {
        // The code is parsed as an integer and returned as a string, which drops leading zeros:
        // "00700" becomes "700". A code that is not a number is logged, and the position is
        // returned as a string instead.
        String itemPos = null;
        try {
            itemPos = String.valueOf(Integer.parseInt(codes.get(position)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            itemPos = String.valueOf(position);
        }
        return itemPos;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the code string, so rows with equal codes get equal ids.
        return codes.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.market_top20stk_list, null);
            holder = new ViewHolder();
            holder.code = (TransTextView) convertView.findViewById(R.id.market_top_list_code);
            holder.nominal = (TransTextView) convertView.findViewById(R.id.market_top_list_nominal);
            holder.name = (TransTextView) convertView.findViewById(R.id.market_top_list_name);
            holder.turnover = (TransTextView) convertView.findViewById(R.id.market_top_list_turnover);
            holder.updown = (ImageView) convertView.findViewById(R.id.market_top_updown);

            holder.change = (TransTextView) convertView.findViewById(R.id.market_top_list_change);
            holder.percentagechange = (TransTextView) convertView.findViewById(R.id.market_top_list_changeper);
            holder.high = (TransTextView) convertView.findViewById(R.id.market_top_list_high);
            holder.low = (TransTextView) convertView.findViewById(R.id.market_top_list_low);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.code.setText(codes.get(position).toString());
        holder.nominal.setText(nominals.get(position).toString());
        holder.nominal.setTextColor(changecolors.get(position));
        holder.name.setText(names.get(position).toString());
        holder.turnover.setText(turnovers.get(position).toString());
        // The changes, percentagechanges, highs and lows lists are filled by the constructor
        // from each row's map, one entry per row.
        holder.change.setText(changes.get(position).toString());
        holder.percentagechange.setText(percentagechanges.get(position).toString());
        holder.high.setText(highs.get(position).toString());
        holder.low.setText(lows.get(position).toString());
        // Index 0 of the pair from getCurrentArrowIntForTop20 is the drawable and index 1 the
        // visibility.
        holder.updown.setImageResource(updowns.get(position)[0]);
        holder.updown.setVisibility(updowns.get(position)[1]);

        // The row's third child is its horizontally scrolling part, and a recycled row can still
        // carry the offset of an earlier position. It is moved to the header's offset, for example
        // 240 when the header was scrolled by 240. It is left alone when it already matches or is
        // not a LinearLayout.
        View childAt = ((ViewGroup) convertView).getChildAt(2);
        int headScrollX = mListView.getHeadScrollX(); // 记录ListView的第一组View的横坐标
        if (childAt instanceof LinearLayout && childAt.getScrollX() != headScrollX) {
            childAt.scrollTo(headScrollX, 0);
        }

        return convertView;
    }


    /**
     * The views are looked up once per inflation, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TransTextView code;
        TransTextView name;
        TransTextView turn;
        TransTextView turnover;
        ImageView updown;
        TransTextView nominal;
        TransTextView change;
        TransTextView percentagechange;
        TransTextView high;
        TransTextView low;
    }
}
