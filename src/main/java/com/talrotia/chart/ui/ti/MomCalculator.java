/*
 * Computes a momentum series and a companion series from closing prices over the day interval of a
 * MomParameter. Both are returned through a shared two-slot array, or null is returned when the
 * parameter, the data or the close list is absent, or when calculateMom reports failure.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.MomParameter;

import java.util.ArrayList;
import java.util.List;

public class MomCalculator extends TiCalculator {

	public MomParameter para = null;
	private ArrayList[] resultData = new ArrayList[2];
	/**
	 * The order matches resultData: index 0 holds the list passed as pCloseList, index 1 the one
	 * passed as pZeroList.
	 */
	private String[] subTiName = { "Mom", "mAvg" };

	public MomCalculator(MomParameter para) {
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
		if (null == oringalData.getCloseList())
			return null;

		para.RemovePara("Mom");
		// Only the first series gets a label; an interval of 10 gives "10 MOM".
		para.setPara("Mom", para.getDayInterval() + " MOM", "Mom");

		List<Double> pClose = oringalData.getCloseList();

		ArrayList<Double> pCloseList = new ArrayList<Double>();
		ArrayList<Double> pZeroList = new ArrayList<Double>();

		boolean bRet = false;
		bRet = MultiCalculator.calculateMom(
				pClose, 
				pCloseList, 
				pZeroList, 
				para.getDayInterval()
				);

		// On failure no data is returned.
		if (bRet) {
			resultData[0] = pCloseList;
			resultData[1] = pZeroList;
		} else {
			return null;
		}

		return resultData;
	}

}
