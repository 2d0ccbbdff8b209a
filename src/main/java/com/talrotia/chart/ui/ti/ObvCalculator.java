/*
 * Computes one OBV series, plain or weighted according to the parameter's getbWc flag, from close,
 * high, low and volume lists. GetTIdata labels the line so it shows which mode is in use, and it
 * returns null when calculateObv reports failure.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.ObvParameter;

import java.util.ArrayList;
import java.util.List;

public class ObvCalculator extends TiCalculator {
	
	public ObvParameter para = null;
	private ArrayList[] resultData = new ArrayList[1];
	private String[] subTiName = { "Obv" };

	public ObvCalculator(ObvParameter para) {
		this.para = para;
	}

	@Override
	public String[] getSubTiName() {
		String[] subTiNameTemp = para.getSubTiName();
		if (subTiNameTemp != null && subTiNameTemp.length > 0) {
			subTiName = subTiNameTemp;
		}
		return subTiName;
	}

	@Override
	public TiParameter getBasicPara() {
		return para;
	}

	@Override
	public List[] GetTIdata() {
		if (para == null || oringalData == null)
			return null;
		// Close and open must be present and open must hold at least one bar; the open list itself
		// is not passed to the calculation.
		if ((null == oringalData.getCloseList())
				|| (null == oringalData.getOpenList())
				|| (oringalData.getOpenList().size() < 1))
			return null;

		String ss = "";
		// With the flag set the label reads "OBV(Weighted)", otherwise just "OBV"; the same flag
		// is read again for the calculation.
		if (para.getbWc())
			ss = "(Weighted)";


		para.RemovePara("Obv");
		para.setPara("Obv", "OBV" + ss, "Obv");

		boolean bWeighted = para.getbWc();
		List<Double> pClose = oringalData.getCloseList();
		List<Double> pHigh = oringalData.getHighList();
		List<Double> pLow = oringalData.getLowList();
		List<Long> pVolume = oringalData.getVolumeList();

		ArrayList<Double> pObvList = new ArrayList<Double>();

		boolean bRet = false;

		// The weighted flag is the last argument, after the four input lists and the output list.
		bRet = MultiCalculator.calculateObv(
				pClose, 
				pHigh, 
				pLow, 
				pVolume, 
				pObvList, 
				bWeighted
		);

		// On failure null is returned, so the previous call's list is not returned again.
		if (bRet) {
			resultData[0] = pObvList;
		} else {
			return null;
		}

		return resultData;
	}

}
