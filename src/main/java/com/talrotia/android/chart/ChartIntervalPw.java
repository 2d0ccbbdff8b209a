/*
 * Shows a focusable popup of chart interval options and highlights the option that matches the
 * interval passed in. A tap sends the chosen interval code to the ChartOutCtrlListener, moves the
 * highlight to the tapped view and dismisses the popup. setChartCode and setIsNextMonthFut change
 * what later taps send and which options are visible. The click handler reads isAShareCode when
 * the tap happens, so setChartCode can be called after construction.
 */
package com.talrotia.android.chart;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dorravio.android.R;
import com.talrotia.chart.ui.ti.ChartDataFormatter;

/**
 * Popup window of interval selector.
 */
public class ChartIntervalPw extends PopupWindow {
    /**
     * Holds the last value applied by setIsNextMonthFut, starting at false, so the option views
     * are only changed when the flag actually flips.
     */
    private boolean nextMonthFut;
    private boolean isAShareCode = false;
    
    /**
     * The option view that currently has the rounded highlight; each tap clears its background
     * before highlighting the tapped view, so only one option stays highlighted.
     */
    protected  View selectedTv;

    public ChartIntervalPw(Context context, String interval, final ChartOutCtrlListener outCtrlListener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.chart_interval_menu, null);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setContentView(contentView);
        
        View.OnClickListener clickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // "I5" is sent if the id matches no case. Minute options take an "A" suffix when
                // isAShareCode is set, for example optMin15 gives "I15A" instead of "I15". Daily,
                // weekly and monthly always give "I100", "I101" and "I102".
                String intervel = "I5";
                switch(v.getId()) {
                    case R.id.optMin1: intervel = (isAShareCode ? "I1A" : "I1"); break;
                    case R.id.optMin5: intervel = (isAShareCode ? "I5A" : "I5"); break;
                    case R.id.optMin15: intervel = (isAShareCode ? "I15A" : "I15"); break;
                    case R.id.optMin30: intervel = (isAShareCode ? "I30A" : "I30"); outCtrlListener.changeInterval("I30"); break;
                    case R.id.optMin60: intervel = (isAShareCode ? "I60A" : "I60"); outCtrlListener.changeInterval("I60"); break;
                    case R.id.optDaily: intervel = "I100"; break;
                    case R.id.optWeekly: intervel = "I101"; break;
                    case R.id.optMonthly: intervel = "I102"; break;
                    default: break;
                }
                // The listener gets the interval before the highlight moves and the popup closes.
                outCtrlListener.changeInterval(intervel);

    			if (selectedTv != null) {
    				selectedTv.setBackgroundDrawable(null);
    			}
    			selectedTv = v;
    			selectedTv.setBackgroundResource(R.drawable.roundrect_bg);
                dismiss();
            }
        };

        // The minute checks run before the day, week and month checks, and the first match wins.
        // An interval that matches none of them leaves optDaily preselected.
        int usedId = R.id.optDaily;
        if (ChartDataFormatter.is1Min(interval)) usedId = R.id.optMin1;
        else if (ChartDataFormatter.is5Min(interval)) usedId = R.id.optMin5;
        else if (ChartDataFormatter.is15Min(interval)) usedId = R.id.optMin15;
        else if (ChartDataFormatter.is30Min(interval)) usedId = R.id.optMin30;
        else if (ChartDataFormatter.is60Min(interval)) usedId = R.id.optMin60;
        else if (ChartDataFormatter.isDay(interval)) usedId = R.id.optDaily;
        else if (ChartDataFormatter.isWeek(interval)) usedId = R.id.optWeekly;
        else if (ChartDataFormatter.isMonth(interval)) usedId = R.id.optMonthly;

        // Every option gets the same click listener. Only the option whose id equals usedId is
        // highlighted and stored as selectedTv.
        int[] opts = new int[] {
    			R.id.optMin1, R.id.optMin5, R.id.optMin15, 
    			R.id.optMin30, R.id.optMin60, R.id.optDaily,
    			R.id.optWeekly, R.id.optMonthly
    	};
        
        for (int i = 0; i< opts.length; i++) {
        	if (opts[i] == usedId) {
        		selectedTv = contentView.findViewById(opts[i]);
    			selectedTv.setBackgroundResource(R.drawable.roundrect_bg);
        		selectedTv.setOnClickListener(clickListener);
        	} else {
        		contentView.findViewById(opts[i]).setOnClickListener(clickListener);
        	}
        }
    }

    /**
     * Tell the chart code.
     */
    public void setChartCode(String code) {
        if (code != null && code.startsWith("SH.")) {
            isAShareCode = true;
        }
    }
    
    public void setIsNextMonthFut(boolean isNextMonthFut){
    	// Calling with the value already held does nothing, so a first call with false leaves all
    	// options visible. A value of true hides the daily, weekly and monthly options, and a
    	// later false shows them again.
    	if (isNextMonthFut != nextMonthFut) {
			nextMonthFut = isNextMonthFut;
			View contentView = getContentView();
			if (isNextMonthFut) {
				contentView.findViewById(R.id.optDaily).setVisibility(View.GONE);
				contentView.findViewById(R.id.optWeekly).setVisibility(View.GONE);
				contentView.findViewById(R.id.optMonthly).setVisibility(View.GONE); 
			} else {
				contentView.findViewById(R.id.optDaily).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.optWeekly).setVisibility(View.VISIBLE);
				contentView.findViewById(R.id.optMonthly).setVisibility(View.VISIBLE); 
			}
		}
    }
}
