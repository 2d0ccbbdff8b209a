/*
 * Shows a popup of technical indicator options split into an upper group (MA, SAR, BB) and a lower
 * group (the other nine), and highlights the indicators already in the two lists passed in. Taps
 * become addTi or removeTi calls on the ChartOutCtrlListener. The upper panel holds a single
 * indicator, so choosing another one replaces it. The lower panel keeps between one and four
 * indicators. The popup is not dismissed after a tap, so several lower indicators can be toggled
 * in one visit.
 */
package com.talrotia.android.chart;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.aoschart.TiConfigManager;
import com.talrotia.chart.ui.ti.TiParameter;

import java.util.List;

/**
 * Popup window of Chart Ti Menu
 */
public class ChartTiPw extends PopupWindow {

	/**
	 * The highlighted upper option. Lower options have no tracked view; their highlight is set or
	 * cleared on the tapped view itself.
	 */
	protected View selectedUpTv;

	public ChartTiPw(final Context context, final List<TiParameter> upTiList,
			final List<TiParameter> downTiList, final ChartOutCtrlListener outCtrlListener,final TiConfigManager.TiConfig tiConfig) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View contentView = inflater.inflate(R.layout.chart_ti_menu, null);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setContentView(contentView);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isUp becomes true only for MA, SAR and BB. An unmatched id leaves tiParam null
				// and falls into the lower-panel path.
				boolean isUp = false;
				TiParameter tiParam = null;
				switch (v.getId()) {
				case R.id.tiTvMA:
					isUp = true;
					tiParam = tiConfig.ma;
					break;
				case R.id.tiTvSAR:
					isUp = true;
					tiParam = tiConfig.sar;
					break;
				case R.id.tiTvBB:
					isUp = true;
					tiParam = tiConfig.bb;
					break;
				case R.id.tiTvDMI:
					tiParam = tiConfig.dmi;
					break;
				case R.id.tiTvMACD:
					tiParam = tiConfig.macd;
					break;
				case R.id.tiTvOBV:
					tiParam = tiConfig.obv;
					break;
				case R.id.tiTvROC:
					tiParam = tiConfig.roc;
					break;
				case R.id.tiTvRSI:
					tiParam = tiConfig.rsi;
					break;
				case R.id.tiTvSTC:
					tiParam = tiConfig.stc;
					break;
				case R.id.tiTvSTCL:
					tiParam = tiConfig.stcl;
					break;
				case R.id.tiTvVOL:
					tiParam = tiConfig.vol;
					break;
				case R.id.tiTvWILL:
					tiParam = tiConfig.will;
					break;
				default:
					break;
				}
				if (isUp) {
					// Tapping the upper indicator already shown does nothing. Otherwise the
					// caller's upTiList is cleared before addTi(true, ...). For example, tapping
					// SAR while MA is shown empties the list, moves the highlight to SAR and then
					// adds SAR.
					if (!isContainTi(upTiList, tiParam)) {
						upTiList.clear();
						if (selectedUpTv != null) {
							selectedUpTv.setBackgroundDrawable(null);
						}
						selectedUpTv = v;
						selectedUpTv.setBackgroundResource(R.drawable.roundrect_bg);
						outCtrlListener.addTi(true, tiParam);
					}
				} else {
					if (isContainTi(downTiList, tiParam)) {
						// Removal needs at least two lower indicators. With only one left, the tap
						// changes nothing, so the lower panel never becomes empty.
						if (downTiList.size() > 1) {
							outCtrlListener.removeTi(false, tiParam);
							v.setBackgroundDrawable(null);
						} 
					} else {
						// A new lower indicator is added only while fewer than four are shown.
						// With four already shown, a fifth tap shows a warning toast and leaves
						// both the list and the highlights unchanged.
						if (downTiList.size() < 4) {
							outCtrlListener.addTi(false, tiParam);
							v.setBackgroundResource(R.drawable.roundrect_bg);
						} else {
							Toast.makeText(context, context.getResources().getString(R.string.chart_warnTiMain_Fulled),
									300).show();
						}
					}
				}
			}
		};
		
		// The initial highlights compare entries by identity (==) with the TiConfig instances,
		// while taps check membership through isContainTi. If several upper entries match, the
		// last one becomes selectedUpTv.
		for (int i = 0; i < upTiList.size(); i++) {
			if (upTiList.get(i) == tiConfig.ma) {
				selectedUpTv = contentView.findViewById(R.id.tiTvMA);
				selectedUpTv.setBackgroundResource(R.drawable.roundrect_bg);
			} else if (upTiList.get(i) == tiConfig.sar) {
				selectedUpTv = contentView.findViewById(R.id.tiTvSAR);
				selectedUpTv.setBackgroundResource(R.drawable.roundrect_bg);
			} else if (upTiList.get(i) == tiConfig.bb) {
				selectedUpTv = contentView.findViewById(R.id.tiTvBB);
				selectedUpTv.setBackgroundResource(R.drawable.roundrect_bg);
			}
		}
		// Each lower entry that matches a TiConfig instance highlights its own view, so several
		// lower options can start highlighted.
		for (int i = 0; i < downTiList.size(); i++) {
			if (downTiList.get(i) == tiConfig.dmi) {
				contentView.findViewById(R.id.tiTvDMI).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.macd) {
				contentView.findViewById(R.id.tiTvMACD).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.obv) {
				contentView.findViewById(R.id.tiTvOBV).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.rsi) {
				contentView.findViewById(R.id.tiTvRSI).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.roc) {
				contentView.findViewById(R.id.tiTvROC).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.stc) {
				contentView.findViewById(R.id.tiTvSTC).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.stcl) {
				contentView.findViewById(R.id.tiTvSTCL).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.vol) {
				contentView.findViewById(R.id.tiTvVOL).setBackgroundResource(R.drawable.roundrect_bg);
			} else if (downTiList.get(i) == tiConfig.will) {
				contentView.findViewById(R.id.tiTvWILL).setBackgroundResource(R.drawable.roundrect_bg);
			}
		}

		int[] optList = new int[] { R.id.tiTvMA, R.id.tiTvSAR, R.id.tiTvBB, R.id.tiTvDMI, R.id.tiTvMACD, R.id.tiTvOBV,
				R.id.tiTvROC, R.id.tiTvRSI, R.id.tiTvSTC, R.id.tiTvSTCL, R.id.tiTvVOL, R.id.tiTvWILL };

		// All twelve options share one listener, which tells them apart by view id.
		for (int i = 0; i < optList.length; i++) {
			contentView.findViewById(optList[i]).setOnClickListener(clickListener);
		}
	}
	
  /**
   * Uses List.contains, so membership follows TiParameter.equals. Despite the parameter name, it
   * serves both the upper and the lower list.
   */
  protected boolean isContainTi(List<TiParameter> upTiList, TiParameter tiParam){
		return upTiList.contains(tiParam);
  }  
}
