/*
 * Computes a stochastic oscillator from the high, low and close lists as two lines, %K and %D.
 * Type 1 uses the fast form through calculateSto with getKDay and getDDay, and any other type uses
 * the slow form through calculateStoSlow with getpKDay and getpDDay. Both branches register their
 * titles on the parameter before calculating, and both return null on failure.
 */
package com.talrotia.chart.ui.ti;

import com.talrotia.chart.ui.ti.parameter.StcParameter;

import java.util.ArrayList;
import java.util.List;

public class StcCalculator extends TiCalculator {

	public StcParameter para=null;
	
	private ArrayList[] resultData=new ArrayList[2];
	private String[]   subTiName={"%K","%D"};
	
	public StcCalculator(StcParameter para) {
		super();
		this.para = para;
	}
	
	
	@Override
	public String[] getSubTiName() {
		String[] subTiNameTemp=para.getSubTiName();
		if(subTiNameTemp!=null&&subTiNameTemp.length>0) subTiName=subTiNameTemp;
		return subTiName;
	}

	@Override
	public TiParameter getBasicPara() {
		return para;
	}
	
	
	
	@Override
	public List[] GetTIdata() {
		if(para==null||oringalData==null||oringalData.getHighList()==null||oringalData.getLowList()==null||oringalData.getCloseList()==null)
			return null;
		
        para.RemovePara("Stc");
		
		List<Double> cList=oringalData.getCloseList();
		List<Double> hList=oringalData.getHighList();
		List<Double> lList=oringalData.getLowList();
		
		ArrayList<Double> stclist = new ArrayList<Double>();
		ArrayList<Double> emalist = new ArrayList<Double>();
		ArrayList<Double> emalist1 = new ArrayList<Double>();
		
		if(para.getType()==1){
			// The captions use the p-period getters in both branches, and the "STC" title maps to
			// an empty line name, so the caption is tied to no line.
			para.setPara("Stc", para.getpKDay() + "%K", "%K");
			para.setPara("Stc", para.getpDDay() + "%D", "%D");
			para.setPara("Stc", "STC", "");
			
			// In the fast form stclist becomes %K and emalist becomes %D.
			boolean bRet=MultiCalculator.calculateSto(cList, hList, lList, stclist, emalist, para.getKDay(), para.getDDay());
			if(bRet){
				resultData[0]=stclist;
				resultData[1]=emalist;
			}else{
				return null;
			}
			
		}else{
			
			para.setPara("Stc", para.getpKDay() + "%SK", "%K");
			para.setPara("Stc", para.getpDDay() + "%SD", "%D");
			para.setPara("Stc", "STC(Slow)", "");
			// The slow form fills three lists, and the first one is not returned: the second
			// becomes %K and the third becomes %D.
			boolean bRet=MultiCalculator.calculateStoSlow(cList, hList, lList, stclist, emalist,emalist1, para.getpKDay(), para.getpDDay());
			
			if (bRet) {
				resultData[0]=emalist;
				resultData[1]=emalist1;
			} else {
				return null;
			}
			
		}
				
		return resultData;
	}

}
