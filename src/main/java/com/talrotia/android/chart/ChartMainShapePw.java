/*
 * Shows a focusable popup of the four main shape options, Candle, HighLow, Line and Area, and
 * highlights the option that matches the current shape. A tap passes that shape name to
 * ChartOutCtrlListener.setMainShapeType, moves the highlight to the tapped view and dismisses the
 * popup.
 */
package com.talrotia.android.chart;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.dorravio.android.R;

/**
 * Popup window of main shape selector.
 */
public class ChartMainShapePw extends PopupWindow {
	
	/**
	 * The option view that currently has the rounded highlight; each tap clears it first so only
	 * one option is highlighted.
	 */
	protected  View selectedTv;

    public ChartMainShapePw(Context context, final String mainShape, final ChartOutCtrlListener outCtrlListener) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.chart_mainshape_menu, null);
        setBackgroundDrawable(new BitmapDrawable());
        setFocusable(true);
        setContentView(contentView);

        View.OnClickListener clickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A view id outside the four cases makes no listener call, but the highlight still
                // moves and the popup still closes.
                switch(v.getId()) {
                case R.id.optCandle:
                	outCtrlListener.setMainShapeType("Candle");
                    break;
                case R.id.optHighLow:
                	outCtrlListener.setMainShapeType("HighLow");
                    break;
                case R.id.optLine:
                	outCtrlListener.setMainShapeType("Line");
                    break;
                case R.id.optArea:
                	outCtrlListener.setMainShapeType("Area");
                    break;
                }
                
    			if(selectedTv != null){
    				selectedTv.setBackgroundDrawable(null);
    			}
    			selectedTv = v;
    			selectedTv.setBackgroundResource(R.drawable.roundrect_bg);
                dismiss();
            }
        };
        int[] opts = new int[] {R.id.optCandle, R.id.optHighLow, R.id.optLine, R.id.optArea};
        
        // Candle is the default, so a null or unknown mainShape highlights optCandle. Comparing
        // against the literal keeps a null mainShape from throwing.
        int usedId = R.id.optCandle;
        if ("Candle".equals(mainShape)) {
        	usedId =R.id.optCandle;
        } else if ("HighLow".equals(mainShape)) {
        	usedId =R.id.optHighLow ;
        } else if ("Line".equals(mainShape)) {
        	usedId =R.id.optLine;
        } else if ("Area".equals(mainShape)) {
        	usedId =R.id.optArea ;
        }
        
        // Every option gets the shared listener, and only the usedId option starts highlighted.
        for (int i = 0; i< opts.length; i++) {
        	 if (opts[i] == usedId) {
        		selectedTv = contentView.findViewById(opts[i]);
         		selectedTv.setOnClickListener(clickListener);
         		selectedTv.setBackgroundResource(R.drawable.roundrect_bg); 
        	 } else {
        		 contentView.findViewById(opts[i]).setOnClickListener(clickListener);
         	}
        }   	    
    }
}
