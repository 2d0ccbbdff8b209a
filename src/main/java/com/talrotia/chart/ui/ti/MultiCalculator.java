/*
 * Computes chart indicator series from price and volume lists: moving averages, two RSI variants,
 * OBV, rate of change, momentum, MACD, envelopes, DMI, stochastics, parabolic SAR, Williams %R and
 * Bollinger bands. Many public calculate methods copy the input into Double arrays sized to the
 * input and fill them through the shared CalcSMA, CalcEMA or CalcWMA kernels, where null marks a
 * bar with no value yet. They then append every slot to caller-supplied output lists and return
 * false when data are too short or contain nulls. calculateObv, calculateRoc and calculateMom
 * instead compare output size with input size to recompute only the last value or the new tail.
 * The only shared state is the C_ZERO tolerance.
 */
package com.talrotia.chart.ui.ti;

import java.util.ArrayList;
import java.util.List;

public class MultiCalculator {
	/**
	 * Tolerance shared by dEqual, the private max/min helpers and the trend test in the private
	 * calculateSAR. Differences of at most 0.001 either way count as equal, so dEqual(1.0005, 1.0)
	 * is true.
	 */
	public static final double C_ZERO = 0.001;
	public static boolean dEqual(double fValue1, double fValue2)
	{
		boolean bEqual = true;
		// Both tests are strict, so a difference of exactly C_ZERO still counts as equal.
		if(fValue1 - fValue2 > C_ZERO || fValue1 - fValue2 < -C_ZERO)
		{
			bEqual = false;
		}
		return bEqual;
	}
	private static double max(double fValue1, double fValue2)
	{
		// Returns fValue1 only when it exceeds fValue2 by at least C_ZERO; a near tie such as
		// max(5.0005, 5.0) yields the second argument, 5.0.
		return (fValue1 - fValue2 < C_ZERO) ? fValue2 : fValue1; 
	}
	private static double max(double fValue1, double fValue2, double fValue3)
	{
		// The running value is replaced by each later argument unless it beats it by at least
		// C_ZERO, so near ties resolve to the later of the tied arguments.
		if (fValue1 - fValue2 < C_ZERO) fValue1 = fValue2;
		if (fValue1 - fValue3 < C_ZERO) fValue1 = fValue3;
		return fValue1;
	}
	private static double min(double fValue1, double fValue2)
	{
		// fValue2 is returned only when fValue1 is larger by more than C_ZERO, so near ties keep
		// the first argument: min(5.0005, 5.0) yields 5.0005.
		return (fValue1 - fValue2 > C_ZERO) ? fValue2 : fValue1; 
	}
	private static double min(double fValue1, double fValue2, double fValue3)
	{
		// Each later argument replaces the running value only when it is smaller by more than
		// C_ZERO, so near ties keep the earlier value.
		if (fValue1 - fValue2 > C_ZERO) fValue1 = fValue2;
		if (fValue1 - fValue3 > C_ZERO) fValue1 = fValue3;
		return fValue1;
	}
	
	/**
	 * Packs high and low into rows of stockData (column 0 high, column 1 low) for the private SAR
	 * routine, then inserts the results. fMin is the starting and reset acceleration factor and
	 * fMax its cap. Because add(i, ...) inserts at position i, entries already in sarList end up
	 * after the new values. If no trend is found, the sar array stays all 0.0 and those zeros are
	 * what get inserted.
	 */
	public static void calculateSAR(double fMax, double fMin, List<Double> highList, List<Double> lowList, List<Double> sarList, int listLen) { 
	    double [][] stockData = new double[listLen][2];
	    double sar[] = new double[listLen];
	    for(int i = 0; i < listLen; i ++){
		    stockData[i][0] = highList.get(i);
		    stockData[i][1] = lowList.get(i);
	    }
		calculateSAR(fMax, fMin, stockData, sar, listLen);
		for(int i = 0; i < listLen; i ++){
			sarList.add(i,sar[i]);
		}
	}
	
	public static boolean calculateVol(List<Long> volList, List<Double> volumeList,List<Double> avgList, boolean bShowSma, int day, int smaDay) {
		int size = volList.size();
		if (size > 0) {
			// Starts at volumeList's current length, so repeated calls only convert the new
			// volumes (via their text form) and append them. If volumeList is already longer,
			// nothing is added.
			for(int i = volumeList.size(); i < size; i++){
				volumeList.add(i, Double.parseDouble(volList.get(i).toString()));
			}
			if(bShowSma)
			{
				// avgList receives size entries on every call, whatever it already holds, with
				// nulls before the first full SMA window.
				Double [] volumeList1 = new Double[size];
				Double [] avgList1 = new Double[size];
				for(int i = 0; i < size; i++){
					volumeList1[i] = volumeList.get(i);
				}
				// Finds the first non-null volume so the SMA window starts at real data.
				int lStartPt = -1;
				for(int j = 0; j < size; j++){
					if(volumeList1[j] == null){
						
					}
					else{
						lStartPt = j;
						break;
					}
				}
				if(lStartPt!=-1)
				{				
					// The boolean result is not checked; when smaDay exceeds the available bars,
					// avgList1 stays all null and is still appended.
					CalcSMA(volumeList1,avgList1,size,lStartPt,smaDay);
				}		
				for(int i = 0; i < avgList1.length; i++){
					avgList.add(avgList1[i]);	
				}
			}
			
		return true;
		}
		
		return false;
	}
	/*
	 *参数里的cList必须是右对齐的，也就是说最新的数据始终放在数组的末尾。
	 */
	public static boolean calculateRsi(List<Double> cList, ArrayList<Double> rsiList,ArrayList<Double> smaList, boolean bShowSma,int rsiDay, int smaDay){
		// Requires at least rsiDay+1 closes (rsiDay changes). Phase one finds the first
		// rsiDay-change window containing a decline, so the first ratio has a non-zero divisor.
		// Phase two applies Wilder smoothing, avg = (avg*(n-1) + move)/n, for each later bar.
		// Example, rsiDay 2, closes 10, 11, 10.5: up 1, down 0.5, averages 0.5 and 0.25, RS 2, so
		// RSI at index 2 is 100 - 100/3 = 66.67.
		int size = cList.size();
		if (size >= rsiDay+1) {
			Double [] rsiList1 = new Double[size];
			Double [] smaList1 = new Double[size];
			
			int lRSIDataPos = 0;
			int lStartPt = 0;
			int lEndPt = size - rsiDay;
			int lDayDiff = rsiDay;
			double lTodayClose = 0;
			double lLastClose = 0;
			double dPos = 0.0;
			double dNeg = 0.0;
			int i;
			// Each pass restarts the sums at close i and walks closes i+1 through i+rsiDay, ending
			// with lLastClose on the window's last close.
			for (i = lStartPt; i < lEndPt; i++) {
				dPos = 0.0;
				dNeg = 0.0;
				if(cList.get(i) == null)
				{
					return false;
				}
				else
					lLastClose = cList.get(i);
				for (int j = 1; j <= lDayDiff; j++) {
					if(cList.get(i + j) == null )
					{
						return false;	
					}
					else{
						lTodayClose = cList.get(i + j);
						if (lTodayClose >= lLastClose)
							dPos = dPos + lTodayClose - lLastClose;
						else
							dNeg = dNeg + lLastClose - lTodayClose;
						lLastClose = lTodayClose;
					}
				}
				if (dNeg != 0.0)
					break;
			}
			// Reached only when no window contained a decline; nothing is appended in that case.
			if (i >= size - rsiDay){
				return false;
			}
			// The first RSI belongs to the bar ending the window, i + rsiDay; the sums become
			// averages here.
			lRSIDataPos = i + lDayDiff;
			dPos /= lDayDiff;
			dNeg /= lDayDiff;
			rsiList1[lRSIDataPos] = 100.0 - 100.0 / ( 1.0 + dPos / dNeg );
			lStartPt = lRSIDataPos + 1;
			lEndPt = size - 1;
			// lLastClose still holds the previous bar's close, so each step uses close[k] -
			// close[k-1]; any null close aborts with false before anything is appended.
			for (lRSIDataPos = lStartPt; lRSIDataPos <= lEndPt; lRSIDataPos++) {
				if(cList.get(lRSIDataPos) == null)
				{
					return false;
				}
				else{
					lTodayClose = cList.get(lRSIDataPos);
					// Undoes the division by n so the new move can be added to the unsmoothed
					// total before dividing again.
					dPos *= lDayDiff - 1;
					dNeg *= lDayDiff - 1;
					if (lTodayClose >= lLastClose)
						dPos = dPos + lTodayClose - lLastClose;
					else
						dNeg = dNeg + lLastClose - lTodayClose;
					dPos /= lDayDiff;
					dNeg /= lDayDiff;
					// When either average is zero the bar's value is set to 0.00 instead of
					// computing the ratio.
					if ((dPos != 0.0) && (dNeg != 0.0)) {
						rsiList1[lRSIDataPos] = 100.0 - 100.0 / ( 1.0 + dPos / dNeg);
					} else
					rsiList1[lRSIDataPos] = 0.00;
					lLastClose = lTodayClose;
				}
			}	
			if(bShowSma)
			{
				// The SMA of RSI starts at the first bar that received an RSI value.
				lStartPt = -1;
				for(int j = 0; j < size; j++){
					if(rsiList1[j] == null){
						
					}
					else{
						lStartPt = j;
						break;
					}
				}
				if(lStartPt!=-1)
				{				
					CalcSMA(rsiList1,smaList1,size,lStartPt,smaDay);
				}
			}
			// Both lists get size entries; smaList is all null when bShowSma is false or the SMA
			// could not be formed.
			for(i = 0; i < rsiList1.length; i++){
				rsiList.add(rsiList1[i]);
				smaList.add(smaList1[i]);	
			}
			return true;
			
		}
		return false;
	
	}

	/**
	 * Incremental on-balance volume over the shortest of the four lists. Volume is added when the
	 * comparison price rises, subtracted when it falls, carried when unchanged. With bWc the
	 * comparison price is high + low + 2*close (scaled by 10000), otherwise the close; only the
	 * sign of the change matters. The three branches below choose between full rebuild, replacing
	 * the last value and appending new bars, based on obvList's size.
	 */
	public static boolean calculateObv(List<Double> cList, List<Double> hList, List<Double> lList, List<Long> vList, ArrayList<Double> obvList, boolean bWc) {
		int size = cList.size();
		//put the final use number into arraylist size .
		
		int arrSize = Math.min(hList.size(), size);
		arrSize = Math.min(lList.size(), arrSize);
		arrSize = Math.min(vList.size(), arrSize);
		if (arrSize > 1) {
			boolean bUpdate = false;
			int lStartPt = 0;
			int lEndPt = arrSize - 1;
			Double [] obvList1;
			// Full rebuild: obvList is cleared before the loop, so a null found later returns
			// false with obvList left empty.
			if(obvList.size() > arrSize || obvList.size() <= 1){//first times calculate,the obvList will clear and calc all data.
				obvList.clear();
				obvList1= new Double[arrSize];
				obvList1[0] = 0.0;
				lStartPt = 1; 
			}
			else{
				// Same length as the data: only the last bar is recomputed from the second-to-last
				// stored OBV. Example, 100 bars and 100 stored values: seed obv[98], loop runs for
				// i = 99 only, and the result replaces obv[99].
				if(obvList.size() == arrSize){
					obvList1= new Double[2];
					obvList1[0] = obvList.get(obvList.size() - 2);
					lStartPt = arrSize - 1;
					lEndPt = arrSize - 1;
					bUpdate = true;
				}
				else{
					// Fewer stored values than bars: continues from the last stored OBV. Example,
					// 98 stored and 100 bars: array length 3, loop runs for i = 98 and 99, and two
					// values are appended.
					obvList1= new Double[arrSize - obvList.size() + 1];  
					if (obvList.size() == 0)
						obvList1[0] = 0.0;
				    else
				    	obvList1[0] = obvList.get(obvList.size() - 1); 

				    lStartPt = obvList.size();
				}
			}
			
			// j walks obvList1 from slot 1 while i walks the bars; slot 0 holds the seed value.
			int j = 1;
			for (int i = lStartPt; i <= lEndPt; i++) {
				// Bar i-1 is needed for the price comparison, so nulls on either bar abort with
				// false.
				if(cList.get(i)==null  || hList.get(i)==null || lList.get(i)==null || vList.get(i)==null ){
					return false;
				}
				if(cList.get(i-1)==null  || hList.get(i-1)==null || lList.get(i-1)==null || vList.get(i-1)==null ){
					return false;
				}
				double dTodayVol = vList.get(i).longValue();
				double dPrevCls = 0;
				double dTodayCls = 0;
				if (bWc) {
					 dPrevCls
						= hList.get( i-1 ) * 10000+
						lList.get( i-1 ) * 10000+
						cList.get( i-1 ) * 10000 * 2 ;
					 dTodayCls 
						= hList.get( i ) * 10000+
						lList.get( i ) * 10000+
						cList.get( i ) * 10000 * 2 ;
				}else {
					dPrevCls = cList.get( i-1 ) ;
					dTodayCls = cList.get( i ) ;
				}
				double dDiff = dTodayCls - dPrevCls;
				if (dDiff > 0) {
					obvList1[j] = obvList1[j-1] + dTodayVol;
				} else if (dDiff < 0) { 
					obvList1[j] = obvList1[j-1] - dTodayVol;
				} else { 
					obvList1[j] = obvList1[j-1];
				}
				j++;
			}
			// Slot 0 is never copied out: the append loop starts at 1 and the update path uses the
			// last slot.
			obvList1[0] = null;
			
			if(bUpdate){
				obvList.set(obvList.size() - 1, obvList1[obvList1.length - 1]);
			}
			else{
				// After a rebuild the list is empty, so 0.0 becomes the first bar's OBV and the
				// list ends with arrSize entries.
				if (obvList.size() <= 0) {
					obvList.add(0.0);
				}
				for(int i = 1; i < obvList1.length; i++){
					
					obvList.add(obvList1[i]);	
				}
			}
		return true;
		}
	
		return false;
	}
	/**
	 * Each enabled line is computed from bar 0 with its own period. SMA and WMA values start at
	 * index iDay-1. EMA seeds with the first close, so every index is filled. Disabled lines keep
	 * their flag true, so the result is false only when all five lines are enabled and every
	 * calculation fails. Enabled output lists each receive size entries.
	 */
	public static boolean calculateMA(List<Double> cList, ArrayList<Double> pLine1, ArrayList<Double> pLine2, ArrayList<Double> pLine3, ArrayList<Double> pLine4, ArrayList<Double> pLine5,int iDay1, int iDay2, int iDay3, int iDay4, int iDay5, int type, boolean bSma1, boolean bSma2, boolean bSma3, boolean bSma4, boolean bSma5) { // type: 0 sma(simple), 1 ema(exp), other wma(weight)
		int size = cList.size();
		
		if (size > 0) {
			Double [] cList1 = new Double[size];
			Double [] pLine1_1 = new Double[size];
			Double [] pLine2_1 = new Double[size];
			Double [] pLine3_1 = new Double[size];
			Double [] pLine4_1 = new Double[size];
			Double [] pLine5_1 = new Double[size];
			
			for(int i = 0; i < size; i++){
				cList1[i] = cList.get(i);	
			}
			boolean bLine1  = true;
			boolean bLine2  = true;
			boolean bLine3  = true;
			boolean bLine4  = true;
			boolean bLine5  = true;
			if (type == 0) {
				if(bSma1)
				{
					if (!CalcSMA(cList1, pLine1_1, size, 0, iDay1))
					{
						bLine1 =false;
					}
				}
				if(bSma2)
				{
					if (!CalcSMA(cList1, pLine2_1, size, 0, iDay2))
					{
						bLine2 =false;
					}
				}
				if(bSma3)
				{
					if (!CalcSMA(cList1, pLine3_1, size, 0, iDay3))
					{
						bLine3 =false;
					}
				}
				if(bSma4)
				{
					if (!CalcSMA(cList1, pLine4_1, size, 0, iDay4))
					{
						bLine4 =false;
					}
				}
				if(bSma5)
				{
					if (!CalcSMA(cList1, pLine5_1, size, 0, iDay5))
					{
						bLine5 =false;
					}
				}
				
			} else if (type == 1) {
				if(bSma1)
				{
					if (!CalcEMA(cList1, pLine1_1, size, 0, iDay1))
					{
						bLine1 =false;
					}
				}
				if(bSma2)
				{
				    if (!CalcEMA(cList1, pLine2_1, size, 0, iDay2))
					{
					
						bLine2 =false;
					}
				}
				if(bSma3)
				{
					if (!CalcEMA(cList1, pLine3_1, size, 0, iDay3))
					{
						bLine3 =false;
					}
				}
				if(bSma4)
				{
					if (!CalcEMA(cList1, pLine4_1, size, 0, iDay4))
					{
						bLine4 =false;
					}
				}
				if(bSma5)
				{
					if (!CalcEMA(cList1, pLine5_1, size, 0, iDay5))
					{
						bLine5 =false;
					}
				}
			} else {
				if(bSma1)
				{
					if (!CalcWMA(cList1, pLine1_1, size, 0, iDay1))
					{
						bLine1 =false;
					}
				}
				if(bSma2)
				{
					if (!CalcWMA(cList1, pLine2_1, size, 0, iDay2))
					{
						bLine2 =false;
					}
				}
				if(bSma3)
				{
					if (!CalcWMA(cList1, pLine3_1, size, 0, iDay3))
					{
						bLine3 =false;
					}
				}
				if(bSma4)
				{
					if (!CalcWMA(cList1, pLine4_1, size, 0, iDay4))
					{
						bLine4 =false;
					}
				}
				if(bSma5)
				{
					if (!CalcWMA(cList1, pLine5_1, size, 0, iDay5))
					{
						bLine5 =false;
					}
				}
			}
			// Appends only the enabled lines, including their leading nulls, so every appended
			// list lines up index for index with cList.
			for(int i = 0; i < pLine1_1.length; i++){
				if(bSma1)
				{
					pLine1.add(pLine1_1[i]);
				}
				if(bSma2)
				{
					pLine2.add(pLine2_1[i]);	
				}
				if(bSma3)
				{
					pLine3.add(pLine3_1[i]);	
				}
				if(bSma4)
				{
					pLine4.add(pLine4_1[i]);	
				}
				if(bSma5)
				{
					pLine5.add(pLine5_1[i]);	
				}
			}
		
		return (bLine1||bLine2||bLine3||bLine4||bLine5);
		}
		
		return false;
	}
	
	/**
	 * Rate of change in percent: close / close n bars earlier * 100 - 100. Example: 110 now and
	 * 100 two bars back with interval 2 gives 10. Returns without change when there are not more
	 * than iDayInterval bars. Otherwise it replaces only the last value when the output already
	 * covers every bar, appends the missing tail when it is shorter, or clears and rebuilds when
	 * the two output lists disagree or are too long.
	 */
	public static void calculateRoc(List<Double> cList, ArrayList<Double> closeList, ArrayList<Double> zeroList, int iDayInterval) {
		int size = cList.size();
		if (size > 0) {
			if (size > iDayInterval) {
				if(closeList.size()<= size && closeList.size()==zeroList.size()){
					if(closeList.size() == size){
						double pDataToday = cList.get(size-1);
						double pDataLast = cList.get(size-1-iDayInterval);
						double pResult = ( pDataToday / pDataLast )*100 - 100;
						closeList.set(size-1, pResult);
						zeroList.set(size-1, 0.0);
						return;
					}
				}
				else{
					closeList.clear();
					zeroList.clear();
				}
			}
			else{
				return;
			}
			// d covers only the bars not yet in closeList and is filled from the end backwards.
			// Example, 5 bars, interval 2, empty lists: d[4], d[3] and d[2] are computed, while
			// d[0] and d[1] stay null; zeroList still gets 0.0 for all five.
			Double [] d = new Double[size-closeList.size()];
			int j = size-closeList.size()-1;
			for(int i = size-1;i>iDayInterval-1&&i>closeList.size()-1;i--){
				double pDataToday = cList.get(i);
				double pDataLast = cList.get(i-iDayInterval);
				double pResult = ( pDataToday / pDataLast )*100 - 100;
				d[j] = pResult;
				j--;
			}
			for (Double e : d) {
				closeList.add(e);
				zeroList.add(0.0);
			}
		}
		
	}
	/**
	 * Fast and slow EMAs of the closes both start at bar 0. The MACD line is their difference from
	 * bar 1, with bar 0 left null. The signal line is an iDiff EMA of the MACD line seeded at bar
	 * 1. The histogram, MACD minus signal, starts at bar 2 because at bar 1 the signal equals the
	 * MACD line. pZeroList gets 0.0 for every bar.
	 */
	public static boolean calculateMacd(List<Double> cList, ArrayList<Double> pMacd1List, ArrayList<Double> pMacd2List, ArrayList<Double> pDiffList,ArrayList<Double> pZeroList, int iMacd1, int iMacd2, int iDiff) {
		int size = cList.size();
		if (size > 0) {
			Double [] pMacd1List1 = new Double[size];
			Double [] pMacd2List1 = new Double[size];
			Double [] pDiffList1 = new Double[size];
			Double [] pTemp1 = new Double[size];
			Double [] pTemp2 = new Double[size];
			Double [] cList1 = new Double[size];
			for(int i = 0; i < size; i++){
				cList1[i] = cList.get(i);	
			}
			int lMacd1,lMacd2, lDiff;
			lMacd1 = iMacd1; 
			lMacd2 = iMacd2; 
			lDiff = iDiff;
			if (!CalcEMA(cList1, pTemp1, size, 0, lMacd1))	return false;
			if (!CalcEMA(cList1, pTemp2, size, 0, lMacd2))	return false;
			for(int i = 1; i < size; i++)
			{
				pMacd1List1[i] = pTemp1[i]-pTemp2[i];
			}
			int lStartPt = 1;
			int lEndPt = size - 1;
			
			// With a single bar there is nothing after bar 0, so the signal EMA is skipped and
			// all-null series are appended.
			if (lStartPt <= lEndPt)
			{
				if (!CalcEMA(pMacd1List1, pMacd2List1, size, lStartPt, lDiff))	return false;
			}
			lStartPt = 2;
			lEndPt = size - 1;
			for (int i = lStartPt; i <= lEndPt; i++){
				pDiffList1[i] = pMacd1List1[i]-pMacd2List1[i];
			}
			
			for(int i = 0; i < pMacd1List1.length; i++){
				
				pMacd1List.add(pMacd1List1[i]);
				pMacd2List.add( pMacd2List1[i]);
				pDiffList.add( pDiffList1[i]);
				pZeroList.add( 0.0);
			}
		
			
			return true;
		}
		
		return false;
	}
	/**
	 * Middle line is an iEma EMA of closes, filled from bar 0. The bands are middle*(1 ±
	 * iEnv/100); example: iEnv 2.5 and middle 40 give 41 and 39.
	 */
	public static boolean calculateEnv(List<Double> cList, ArrayList<Double> pUpperList, ArrayList<Double> pMiddileList,ArrayList<Double> pLowerList,  int iEma, double iEnv ) {
		int size = cList.size();
		if (size > 0) {
			Double [] pUpperList1 = new Double[size];
			Double [] pMiddileList1 = new Double[size];
			Double [] pLowerList1 = new Double[size];
			Double [] cList1 = new Double[size];
			for(int i = 0; i < size; i++){
				cList1[i] = cList.get(i);	
			}
			double lPercentage = iEnv;
			int lNoOfData = size;
			int lStartPt = 0;

			if (!CalcEMA(cList1, pMiddileList1, lNoOfData, lStartPt, iEma))	return false;
			// Bands start at the first bar that has a middle value.
			lStartPt = -1;
			for(int j = 0; j < size; j++){
				if(pMiddileList1[j] == null){
					
				}
				else{
					lStartPt = j;
					break;
				}
			}
			if(lStartPt!=-1)
			{
				int lEndPt = lNoOfData - 1;
				double fratio = lPercentage/100.00;

				for( int i = lStartPt; i <= lEndPt; i++ )
				{
					pUpperList1[i] = pMiddileList1[i] * (1 + fratio);
					pLowerList1[i] = pMiddileList1[i] * (1 - fratio);
				}
			}	
			for(int i = 0; i < size; i++){
				pUpperList.add(  pUpperList1[i]);
				pMiddileList.add(  pMiddileList1[i]);
				pLowerList.add(  pLowerList1[i]);
			}
		
			
			return true;
		}
		
		return false;
	}
	/**
	 * Requires at least iDMIDay bars. Per-bar true range, +DM and -DM (each floored at 0
	 * independently) start at bar 1. They are summed over the iDMIDay bars ending at i, giving DI
	 * = DM/TR*100 and DX = |DI+ - DI-|/(DI+ + DI-)*100. A zero TR or DI sum carries the previous
	 * value forward. ADX is the plain average of iDMIDay DX values, and ADXR averages ADX now and
	 * iDMIDay-1 bars back. Example, period 14: DI and DX from bar 14, ADX from 27, ADXR from 40.
	 */
	public static boolean calculateDmi(List<Double> cList, List<Double> hList, List<Double> lList, ArrayList<Double> pPosDI14List, ArrayList<Double> pNegDI14List, ArrayList<Double> pADXList,
			ArrayList<Double> pADXRList,int iDMIDay) {
		int size = cList.size();
		
		if (size > 0 && size >=iDMIDay) {
			Double [] pPosDI14List1 = new Double[size];
			Double [] pNegDI14List1 = new Double[size];
			Double [] pADXList1 = new Double[size];
			Double [] pADXRList1 = new Double[size];
			Double [] TR1 = new Double[size];
			Double [] PosDM1 = new Double[size];
			Double [] NegDM1 = new Double[size];
			Double [] TR14 = new Double[size];
			Double [] PosDM14 = new Double[size];
			Double [] NegDM14 = new Double[size];
			Double [] DIDiff = new Double[size];
			Double [] DISum = new Double[size];
			Double [] DX = new Double[size];
		
			for(int i = 0; i < size; i++){
				TR14[i] = null;
				PosDM14[i] = null;
				NegDM14[i] = null;
				DIDiff[i] = null;
				DISum[i] = null;
				DX[i] = null;
			}
			for( int i = 1; i < size; i++ )
			{
				TR1[i] = FindMax( hList.get(i) - lList.get(i), hList.get(i)- cList.get(i - 1), cList.get(i - 1) - lList.get(i) );
				PosDM1[i] = FindMax( hList.get(i) - hList.get(i - 1), 0.0 );
				NegDM1[i] = FindMax( lList.get(i - 1) - lList.get(i), 0.0 );
			}
			// The window i-iDMIDay+1..i reaches back only to bar 1 at the earliest, so the unset
			// TR1[0], PosDM1[0] and NegDM1[0] are not read. When size equals iDMIDay this loop
			// does not run and all-null lists are appended with a true result.
			for( int i = iDMIDay; i < size; i++ )
			{
				TR14[i] = TR1[i];
				PosDM14[i] = PosDM1[i];
				NegDM14[i] = NegDM1[i];
				for( int j = 1; j < iDMIDay; j++ )
				{
					TR14[i] += TR1[i - j];
					PosDM14[i] += PosDM1[i - j];
					NegDM14[i] += NegDM1[i - j];
				}
				if ( TR14[i]!= null && TR14[i] != 0.0 )
				{
					pPosDI14List1[i] = ( PosDM14[i] / TR14[i] * 100.0 ) / 1.0;
					pNegDI14List1[i] = ( NegDM14[i] / TR14[i] * 100.0 ) / 1.0;
				}
				else if ( pPosDI14List1[i-1]!=null && pNegDI14List1[i-1]!=null )
				{
					pPosDI14List1[i] = pPosDI14List1[i-1];
					pNegDI14List1[i] = pNegDI14List1[i-1];
				}
				if(pPosDI14List1[i]!=null && pNegDI14List1[i]!=null){
					
					DIDiff[i] = Math.abs( pPosDI14List1[i] - pNegDI14List1[i] );
					DISum[i] = pPosDI14List1[i] + pNegDI14List1[i];
					if( DISum[i] !=  null && DISum[i] != 0.0){
						
						DX [i] = ( DIDiff[i] / DISum[i] * 100 ) / 1.0;
					}
					else if (DX[i-1]!=null)
					{
						DX[i] = DX[i - 1];
					}
				}
			}
			int lStartPt = -1;
			for(int j = 0; j < size; j++){
				if(DX[j] == null){
					
				}
				else{
					lStartPt = j;
					break;
				}
			}
			if(lStartPt!=-1)
			{	
				// The first ADX needs iDMIDay DX values, so it lands iDMIDay-1 bars after the
				// first DX.
				lStartPt = lStartPt + iDMIDay - 1;
				for( int i = lStartPt; i < size; i++ )
				{
					pADXList1[i] = DX[i];
					for( int j = 1; j < iDMIDay; j++ )
					{
						pADXList1[i] = pADXList1[i] + DX[i - j];
					}
					pADXList1[i] = ( pADXList1[i] / iDMIDay ) / 1.0;
				}
			}
			lStartPt = -1;
			for(int j = 0; j < size; j++){
				if(pADXList1[j] == null){
					
				}
				else{
					lStartPt = j;
					break;
				}
			}
			if(lStartPt!=-1)
			{	
				// ADXR pairs each ADX with the one iDMIDay-1 bars earlier, so it too starts
				// iDMIDay-1 bars after the first ADX.
				lStartPt = lStartPt + iDMIDay - 1;
				for( int i = lStartPt; i < size; i++ )
				{
					pADXRList1[i] = ( pADXList1[i] + pADXList1[i - iDMIDay + 1] ) / 2.0;
				}
			}
			for(int i = 0; i < pPosDI14List1.length; i++){
					pPosDI14List.add(pPosDI14List1[i]);
					pNegDI14List.add( pNegDI14List1[i]);
					pADXList.add( pADXList1[i]);
					pADXRList.add( pADXRList1[i]);
			}
		
			
			return true;
		}
		
		return false;
	}
	/**
	 * Plain comparison with no C_ZERO tolerance, unlike the private max helpers.
	 */
	public static  double FindMax( double value1, double value2 )
	{
		return ( value1 > value2 ) ? value1 : value2;
	}
	public static  double FindMax( double value1, double  value2, double value3 )
	{
		// Ties resolve to the earliest argument: value1 wins if it is not below either of the
		// others.
		if ( value1 >= value2 && value1 >= value3 )
			return value1;
		else
			if ( value2 >= value3 && value2 >= value1 )
				return value2;
			else
				return value3;
	}
	/**
	 * Runs calculateSto, which appends %K to stclist and its iDDay EMA to emalist. It then smooths
	 * that EMA again with the same period, starting at its first non-null entry, and appends the
	 * result to emalist1. emalist is read from index 0, so it matches this call's series only if
	 * it was empty beforehand.
	 */
	public static boolean calculateStoSlow(List<Double> cList, List<Double> hList, List<Double> lList, ArrayList<Double> stclist,
			ArrayList<Double> emalist, ArrayList<Double> emalist1,  int iKDay, int iDDay) {
		int size = cList.size();
		Double [] srcemalist = new Double[size];
		Double [] srcemalist1 = new Double[size];
		if(calculateSto(cList, hList, lList, stclist,
				emalist, iKDay, iDDay)){
		 int startpt=-1;
		 for(int j = 0; j < size; j++){
			 if(emalist.get(j)==null){
			 }
			 else{
				 startpt = j;
				 break;
			 }
		 }
		 if(startpt!=-1){
		  for(int i=0;i< emalist.size();i++){
			  srcemalist[i] = emalist.get(i);
		  }
		  if (!CalcEMA(srcemalist, srcemalist1,size, startpt, iDDay))
			{
				return false;
			}
				
			for(Double e:srcemalist1){
				emalist1.add(e);
			}
			
				return true;
		 }
		 else{
			 
				return false;
			}
		}
		else {
			return false;
		}
		
	}
	/**
	 * %K over iKDay bars: (close - lowest low) * 100 / (highest high - lowest low), stored at the
	 * window's last bar and clamped to 0..100. A flat range or a close below the low gives 0.
	 * Example, highs 10, 12, 11, lows 8, 9, 9, close 11: (11-8)*100/(12-8) = 75 at index 2. %D is
	 * an iDDay EMA of %K. With fewer bars than iKDay, all-null lists are appended and true is
	 * returned.
	 */
	public static boolean calculateSto(List<Double> cList, List<Double> hList, List<Double> lList, ArrayList<Double> stclist,
			ArrayList<Double> emalist,  int iKDay, int iDDay) {
		int size = cList.size();
		if (size > 0) {
			Double [] stclist1 = new Double[size];
			Double [] emalist1 = new Double[size];
			
			int lWMADataPos = 0;
			int lPastDay = 0;
			int lStartPt = 0;
			int lEndPt = size - lPastDay - 1;
			int lDayDiff = iKDay - 1;
			double dHighest = 0.0;
			double dLowest = 0.0;
			lWMADataPos = lPastDay + lDayDiff;
			// lPastDay is 0, so i runs from 0 to size - iKDay, covering each full window once.
			for (int i = 0; i <= lEndPt - lDayDiff; i++) {
				int j;
				for (j = 0; j < lDayDiff + 1; j++) {
					if(cList.get(i+j)==null){
						return false;
					}
					if (j == 0) {
						dHighest = hList.get(i+j);
						dLowest = lList.get(i+j);
					} else {
						if (hList.get(i+j) > dHighest)
							dHighest = hList.get(i+j);
						if (dLowest > lList.get(i+j))
							dLowest = lList.get(i+j);
					}
				}
				// After the inner loop j equals iKDay, so i+j-1 is the window's last bar, whose
				// close is tested.
				if ((dHighest == dLowest) || (cList.get(i+j-1) < dLowest)) {
					stclist1[lWMADataPos] = 0.0;
				} else {
					stclist1[lWMADataPos] =((cList.get(i+j-1) - dLowest) * 100 / (dHighest - dLowest));
				}
				if(stclist1[lWMADataPos]>100)stclist1[lWMADataPos]=100.0;
				if(stclist1[lWMADataPos]<0)	stclist1[lWMADataPos]=0.0;
					lWMADataPos++;
				}
			
			lStartPt = -1;
			for(int j = 0; j < size; j++){
				if(stclist1[j] == null){
					
				}
				else{
					lStartPt = j;
					break;
				}
			}
			if(lStartPt!=-1){	

			if (!CalcEMA(stclist1, emalist1, size, lStartPt, iDDay))
				return false;
			}
			for(int i = 0; i < stclist1.length; i++){
				stclist.add(stclist1[i]);
				emalist.add(emalist1[i]);
			}
			
			return true;
		}
		
		return false;
	}
	/* 加權平均 */
	public static boolean CalcWMA( Double[] inputlist, Double[] outputlist, int size, int lStartPos, int iDay )
	{
		// Weighted average with weights 1..iDay, the newest bar heaviest, divided by
		// iDay*(iDay+1)/2. Results start at lStartPos+iDay-1. Example, inputs 1, 2, 3 and iDay 3:
		// (1 + 4 + 9)/6 = 2.333 at index 2. A null in any window returns false, with earlier
		// outputs already written.
		if ( size < iDay )
			return false;
		if ( lStartPos < 0 )
			return false;    
		if ( ( size - lStartPos ) < iDay )
			return false;
		int lDividend = 0;
		for( int sCoeff = 1; sCoeff <= iDay; sCoeff++ )
			lDividend += sCoeff;  
		int sDayDiff = iDay - 1;
		int lWMADataPos = lStartPos + iDay - 1;
		int lEndPoint = size - sDayDiff - 1;
		for( int i = lStartPos; i <= lEndPoint; i++ )
		{
			double dTotal = 0.0;
			for( int j = 0; j < iDay; j++ )
			{
				if ( inputlist[i + j] == null )
				{
					return false;                //needn't to return valid data when the first null data of row is found
				}
				else
				{
					dTotal += ( j + 1 ) * inputlist[i + j];
				}
			}
			outputlist[lWMADataPos] = ( dTotal / lDividend ) / 1.0;
			lWMADataPos++;
		}
		return true;
	}
	/* 簡單化平均 */
	public static boolean CalcSMA( Double[]  inputlist, Double[]  outputlist, int size,
			int lStartPt, int iDay )
	{   
		// Returns false if fewer than iDay values lie at or after lStartPt. The first window is
		// summed once, then each step subtracts the value leaving and adds the one entering.
		// Example, iDay 3, inputs 2, 4, 6, 8: out[2] = 12/3 = 4, then 12 - 2 + 8 = 18 gives out[3]
		// = 6.
		if ( size < iDay )
			return false;
		if ( lStartPt < 0 )
			return false;    
		if ( ( size - lStartPt ) < iDay )
			return false;
		
		double dTotal = 0.0;
		int lSMADataPos = lStartPt + iDay - 1;
		// Any null in the first window returns false before anything is written.
		for( int i = lStartPt; i < lStartPt + iDay; i++ )
			if ( inputlist[i] == null )
				return false;
			else
			{
				{
					dTotal += inputlist[i];
				} 
			} 
		
		outputlist[lSMADataPos] = ( dTotal / iDay ) / 1.0;    
		lSMADataPos++;
		int sDayDiff = iDay - 1;
		// Continues while the window i..i+iDay-1 still ends inside the array; results go to its
		// last index.
		for( int i = lStartPt + 1; size - 1 - i >= sDayDiff; i++ )
		{
			/*
			 * extract the topmost number and subtract from the array
			 */
			if ( inputlist[i - 1] == null )
				return false;
			else
				dTotal -= inputlist[i - 1];
			
			/*
			 * get the last number of MA and add it to the array
			 */
			if ( inputlist[i+sDayDiff] == null )
				return false;
			else
				dTotal += inputlist[i+sDayDiff];
			outputlist[lSMADataPos] = ( dTotal / iDay ) / 1.0;
			lSMADataPos++;
			
		}		
		return true;
	}
	// Calculate the Exponential Moving Average
	public static boolean CalcEMA( Double[] stclist1, Double[] emalist1, int size,
			int lStartPt, int iDDay )
	{    
		// Seeds the output at lStartPt with the input itself, then applies ema = prev + (x - prev)
		// * 2/(iDDay+1) to every later index. There is no window-length check, so even a one-bar
		// series succeeds. Example: iDDay 9 gives factor 0.2, so prev 10 and input 15 give 11.
		if ( stclist1.length <= 0 )
			return false;
		if ( emalist1.length <= 0 )
			return false;
		if ( size <= 0 )
			return false;
		if ( lStartPt < 0 )
			return false;                
		if ( ( size - lStartPt ) <= 0 )
			return false;
		
		double dSckVal;            // smoothing constant;    
		double dPrevDayEMA;        // EMA value of yesterday
		double dTodayEMA;          // EMA value of today
		
		dSckVal = 2.0 / ( iDDay + 1 ) / 1.0;
		emalist1[lStartPt] = stclist1[lStartPt];
		dPrevDayEMA = emalist1[lStartPt];
		
		for( int i = lStartPt + 1; i < size; i++ )
		{
			dTodayEMA = dPrevDayEMA + ( stclist1[i] - dPrevDayEMA ) * dSckVal;        
			emalist1[i] = dTodayEMA;
			dPrevDayEMA = dTodayEMA;
		} 
		return true;
	}
	/**
	 * Momentum as a ratio in percent, close / close n bars earlier * 100, with the reference line
	 * at 100. Example: 105 now and 100 earlier gives 105. It uses the same replace-last,
	 * append-tail or rebuild scheme as calculateRoc, but returns a boolean. When the lists already
	 * cover every bar, d has length 0 after the replacement, so nothing is appended and true is
	 * returned.
	 */
	public static boolean calculateMom(List<Double> cList,  ArrayList<Double> closeList, ArrayList<Double> zeroList, int iDayInterval) {
		int size = cList.size();
		if (size <= 0) {
			return false;
		}
		if (size > iDayInterval) {
			if(closeList.size()<= size && closeList.size()==zeroList.size()){
				if(closeList.size() == size){
					double pDataToday = cList.get(size-1);
					double pDataLast = cList.get(size-1-iDayInterval);
					double pResult = ( pDataToday / pDataLast )*100 ;
					closeList.set(size-1, pResult);
					zeroList.set(size-1, 100.0);
				}
			}
			else{
				closeList.clear();
				zeroList.clear();
			}
		}
		else{
			return false;
		}
		Double [] d = new Double[size-closeList.size()];
		int j = size-closeList.size()-1;
		
		// Fills d from the end backwards; bars before index iDayInterval stay null but still get a
		// 100.0 reference entry.
		for(int i = size-1;i>iDayInterval-1&&i>closeList.size()-1;i--){
			double pDataToday = cList.get(i);
			double pDataLast = cList.get(i-iDayInterval);
			double pResult = ( pDataToday / pDataLast )*100 ;
			d[j] = pResult;
			j--;
		}
		for (Double e : d) {
			closeList.add(e);
			zeroList.add(100.0);
		}
		return true;
	}
	
	/**
	 * Parabolic SAR. The first loop walks forward until consecutive highs differ by more than
	 * C_ZERO, setting an uptrend (1) or downtrend (-1). The seed then uses the two detecting bars:
	 * in an uptrend EP is the higher high and SAR the lower low, and the reverse in a downtrend.
	 * Each later bar moves SAR toward EP by AF, reverses on penetration and finally back-fills the
	 * untouched leading zeros.
	 */
	private static void calculateSAR(double fMax, double fMin, double data[][], double sar[], int arrLen)
	{
		int iOffset = 0;
		double dSarYesterday = 0.0;// Yesterday's SAR value
		double dSarToday = 0.0;// Today's SAR value
		double dEpYesterday = 0.0;// Yesterday's Extreme Point (EP) value
		double dEpToday = 0.0;// Today's Extreme Point(EP) value
		double dAf, dAfInit; // Acceleration factor, intial value of AF.
		double[] data4Today = new double[2], data4Yesterday = null, data4DayBefYesterday;
		int iAspect = 0;// SAR only be build on Up or Downtrend, 0 --> aspect
		// not
		// identify
		// The initial value of AF.
		dAf = dAfInit = fMin;
		// Check array length is valid ot not.
		if (arrLen < 2)
		{
			return;
		}
		// Checking the aspect of trend. At least two samples are required to
		// estimate the aspect for the first time.
		// NOTE: In the whole module, the subindex 0 is the ticker of HIGH price,
		// 1 for LOW price.
		
		data4Today = data[iOffset];
		while (iAspect == 0)
		{
			iOffset++;
			// Detection gives up once iOffset reaches arrLen-2, returning with sar untouched.
			// Example, 4 bars: only bars 0 and 1 are compared, and if their highs match the
			// routine returns.
			if(iOffset >= arrLen -2 ){
				break;
			}
			data4Yesterday = data4Today;
			data4Today = data[iOffset];
			if (data4Today[0] - data4Yesterday[0] > C_ZERO)
			{
				iAspect = 1;
			}
			else
				if (data4Today[0] - data4Yesterday[0] < -C_ZERO)
				{
					iAspect = -1;
				}
				else
				{
					iAspect = 0;
				}
		}
		if (iOffset==arrLen-2 )	return;
		if (data4Yesterday == null) return;
		
		// After the two early returns iAspect is non-zero, and these defaults equal the downtrend
		// branch, which assigns the same values again.
		dEpYesterday = min(data4Today[1], data4Yesterday[1]);
		dEpToday = dEpYesterday;
		dSarToday = max(data4Today[0], data4Yesterday[0]);
		dSarYesterday = dSarToday;
		if (iAspect > 0)
		{
			dEpYesterday = max(data4Today[0], data4Yesterday[0]);
			dEpToday = dEpYesterday;
			dSarToday = min(data4Today[1], data4Yesterday[1]);
			dSarYesterday = dSarToday;
		}
		else
			if (iAspect < 0)
			{
				dEpYesterday = min(data4Today[1], data4Yesterday[1]);
				dEpToday = dEpYesterday;
				dSarToday = max(data4Today[0], data4Yesterday[0]);
				dSarYesterday = dSarToday;
			}
		
		// Fill in the SAR value
		sar[iOffset] = dSarToday;
		while ((++iOffset) < arrLen)
		{
			data4DayBefYesterday = data4Yesterday;
			data4Yesterday = data4Today;
			data4Today = data[iOffset];
			// SAR moves toward yesterday's extreme point by the acceleration factor.
			dSarToday = dSarYesterday + (dEpYesterday - dSarYesterday) * dAf;
			if (iAspect < 0)
			{
				// In a downtrend, a high above the projected SAR reverses to an uptrend. SAR jumps
				// to the old extreme low, EP becomes today's high and AF resets to fMin.
				if (dSarToday < data4Today[0])
				{
					iAspect = -iAspect;
					dSarToday = dEpYesterday;
					dEpToday = data4Today[0];
					dAf = dAfInit;
				}
				else
				{
					if (data4Yesterday == null || data4DayBefYesterday == null) return;
					// Otherwise SAR is kept at or above the highs of the two previous bars. EP
					// follows new lows, and AF grows by 0.02 for each new extreme up to fMax; with
					// fMin 0.02 and fMax 0.2, nine new extremes reach the cap.
					dSarToday = max(dSarToday, data4Yesterday[0],data4DayBefYesterday[0]);
					dEpToday = min(dEpYesterday, data4Today[1]);
					if (!dEqual(dEpToday,dEpYesterday))	dAf = dAf + 0.02;
					if (dAf > fMax)	dAf = fMax;
				}
			}
			else
			{
				// Mirror for an uptrend: a low below the projected SAR reverses to a downtrend,
				// with SAR set to the old extreme high.
				if (dSarToday > data4Today[1])
				{
					// Reverse the aspect of trend.
					iAspect = -iAspect;
					dSarToday = dEpYesterday;
					dEpToday = data4Today[1];
					dAf = dAfInit;
				}
				else
				{
					// SAR is kept at or below the lows of the two previous bars while EP follows
					// new highs.
					dSarToday = min(dSarToday, data4Yesterday[1], data4DayBefYesterday[1]);
					dEpToday = max(dEpYesterday, data4Today[0]);
					if (!dEqual(dEpToday,dEpYesterday))
					{
						dAf = dAf + 0.02;
					}
					if (dAf > fMax)
					{
						dAf = fMax;
					}
				}
			}
			sar[iOffset] = dSarToday;
			dSarYesterday = dSarToday;
			dEpYesterday = dEpToday;
		}
		//fill the stuff beginning data before trend established
		int iZeroLastIndex = 0;
		// Slots before the detection bar hold 0.0; they are overwritten with the first SAR value
		// that is not within C_ZERO of zero.
		while(dEqual(sar[iZeroLastIndex], 0))
			iZeroLastIndex ++;
		for(int i = 0; i < iZeroLastIndex; i ++){
			sar[i] = sar[iZeroLastIndex];
		}
	}
	/**
	 * Returns only the defined SMA values, without leading padding, so entry k belongs to close
	 * k+day-1. Example, day 3 and closes 1, 2, 3, 4: [2.0, 3.0]. Returns null when day is 1 or
	 * less or when no full window exists.
	 */
	public static List<Double> getSMADataList(
			List<Double> closeDataList, int day){
		List<Double> smaDataList = new ArrayList<Double>();
		double sum = 0.0;
		int clslen = closeDataList.size();
		int i;
		// Pre-sums the first day-1 closes; the loop below adds the day-th close before each
		// division.
		if(day>1 && clslen >= day-1){
			for(i = 0; i < day-1; i++){//first N-1 point will be empty
				sum += closeDataList.get(i);//add these value
			}
		}else{
			return null;
		}
		
		for(i = day-1; i < clslen; i++){//from N's point begin
			sum += closeDataList.get(i);//add this value
			smaDataList.add(sum/day);
			// Drops the oldest close of the window just averaged so the next step adds only one
			// new close.
			sum -= closeDataList.get(i-(day-1));
		}
		if(smaDataList.size() <= 0){
			smaDataList = null;
		}
		return smaDataList;
	}
	/**
	 * Williams %R over n_diff bars: (highest high - close) / (highest high - lowest low) * -100,
	 * giving values from -100 to 0. Example, highest 12, lowest 8, close 11: -25. The value is
	 * stored at the window's last bar. When bShowSma is set, an smaDay SMA of %R starting at the
	 * first %R is also produced; otherwise smaList gets nulls.
	 */
	public static boolean calculateWilliam(List<Double> highList,
			List<Double> lowList, List<Double> clsList,
			List<Double> willList, List<Double> smaList, int n_diff, int smaDay, boolean bShowSma ){
		int size = clsList.size();
		if(size > 0){
			
			Double[] willList1 = new Double[size];
			Double[] smaList1 = new Double[size];
			//===============begin N days
			for(int i = n_diff; i < (highList.size()+1); i++){
				//get data with N days
				List<Double> highTempList = highList.subList(i-n_diff, i);
				// The window covers bars i-n_diff to i-1, so %R for bar i-1 uses that bar's own
				// close; the loop bound comes from highList, so lowList and clsList need at least
				// as many entries.
				List<Double> lowTempList = lowList.subList(i-n_diff, i);
				double maxHigh = getMaxPrice(highTempList);
				double minLow = getMinPrice(lowTempList);
				double close = clsList.get(i-1);
				
				//willliamPrice result
				double willPrice = getWilla(maxHigh, minLow, close);
				willList1[i - 1] = willPrice;
				
			}
			
			if (bShowSma) {
				int lStartPt = -1;
				for(int j = 0; j < size; j++){
					if(willList1[j] == null){
						
					}
					else{
						lStartPt = j;
						break;
					}
				}
				
				if(lStartPt!=-1){
					if (!CalcSMA(willList1, smaList1,
							size, lStartPt, smaDay))//K
						return false;
				}			
			}
			
			for(int i = 0; i < size; i++){
				smaList.add( smaList1[i]);
				willList.add(willList1[i]);
			}
			return true;
		}
		return false;
	}
	
	private static double getWilla(double high, double low, double close){
		// Distance of the close below the high as a share of the range, negated and scaled to
		// -100..0.
		return ((high - close)/(high-low)) * -100;
	}
	/**
	 * Expects a non-empty list of Double; it starts from the first element and keeps the largest.
	 */
	private static Double getMaxPrice(List dataPrices) {
		double price = (Double)dataPrices.get(0);
		for (int i = 1; i < dataPrices.size(); i++) {
			double tempPrices = (Double)dataPrices.get(i);
			if (price < tempPrices) {
				price = tempPrices;
			}
		}
		return price;
	}
	
	/**
	 * Same scan as getMaxPrice, keeping the smallest element.
	 */
	private static Double getMinPrice(List dataPrices) {
		double price = (Double)dataPrices.get(0);
		for (int i = 1; i < dataPrices.size(); i++) {
			double tempPrices = (Double)dataPrices.get(i);
			if (price > tempPrices) {
				price = tempPrices;
			}
		}
		return price;
	}
	/**
	 * 
	 * @param closeDataList 收盘价
	 * @param pSma 5日简单平均
	 * @return RSI数据, 数据不足时为null
	 */
	public static ArrayList<Double> calculateRSI(List<Double> closeDataList,
			ArrayList<Double> pSma, double openPrice, int day) {
		// A second RSI form. openPrice is treated as bar 0 and the closes follow, so the series
		// has one more entry than closeDataList. The first sums cover the day moves ending at
		// index day. Later sums use sum = move + sum*(day-1)/day. RSI = 50 + 50*(up - down)/(up +
		// down), which equals 100*up/(up + down); example: up 3 and down 1 give 75. The first day
		// entries, and any bar whose sums nearly cancel to zero, are 50. Returns null when day is
		// not below the series length.
		int size = closeDataList.size() + 1;
		Double[] cList1 = new Double[size];
		Double[] pSma1 = new Double[size];
		for (int i = 0; i < closeDataList.size(); i++) {
			cList1[i] = closeDataList.get(i);
		}
		if (!CalcSMA(cList1, pSma1, size, 0, 5))
			for (Double e : pSma1) {
				pSma.add(e);
			}
		double[] rsiUpData = new double[size];
		double[] rsiDnData = new double[size];
		calcUpDnValue(rsiUpData, rsiDnData, closeDataList, openPrice);
		// ========固定参数===========
		int rsiTimeSpan = day;// 天数
		int iFirstValid = rsiTimeSpan;
		double fMidVal = 50;
		double fZero = 0.00001f;
		// =======结果数组=============
		ArrayList<Double> rsiDatalist = new ArrayList<Double>();
		if (iFirstValid < size) {
			// 事先放好一些数据,表示"没有"
			for (int i = 0; i < iFirstValid; i++) {
				// Pads with the neutral 50 so list index matches series index, which starts with
				// openPrice.
				rsiDatalist.add(fMidVal);
			}
			// ===========计算第一个值===========
			int i = iFirstValid;
			double fUpSum = getSum(rsiUpData, i - rsiTimeSpan + 1, i);
			double fDnSum = getSum(rsiDnData, i - rsiTimeSpan + 1, i);
			if (Math.abs(fUpSum + fDnSum) < fZero) {
				rsiDatalist.add(fMidVal);
			} else {
				double rsi = fMidVal + 50.0 * (fUpSum - fDnSum)
						/ (fUpSum + fDnSum);
				rsiDatalist.add(rsi);
			}
			// ==========计算其它值==============
			for (i = iFirstValid + 1; i < size; i++) {
				// Both sums are unaveraged totals; scaling the old total by (n-1)/n keeps them at
				// n times the smoothed average.
				fUpSum = rsiUpData[i] + fUpSum / rsiTimeSpan * (rsiTimeSpan - 1);
				fDnSum = rsiDnData[i] + fDnSum / rsiTimeSpan * (rsiTimeSpan - 1);
				if (Math.abs(fUpSum + fDnSum) < fZero) {
					rsiDatalist.add(fMidVal);
				} else {
					double rsi = fMidVal + 50.0 * (fUpSum - fDnSum)
							/ (fUpSum + fDnSum);
					rsiDatalist.add(rsi);
				}
			}
			return rsiDatalist;
		} else {
			return null;
		}
	}

	/**
	 * Sums dArray from the smaller to the larger index, clipped to the array. Example: getSum(a,
	 * 5, 2) adds a[2] to a[5]; a range wholly outside the array gives 0.
	 */
	private static double getSum(double[] dArray, int iStart, int iEnd) {
		double dResult = 0;
		int iTrueStart = Math.min(iStart, iEnd);
		int iTrueEnd = Math.max(iStart, iEnd);
		if (iTrueStart >= dArray.length || iTrueEnd < 0) {
			return 0;
		} else {
			iTrueStart = Math.max(iTrueStart, 0);
			iTrueEnd = Math.min(iTrueEnd, dArray.length - 1);
			for (int i = iTrueStart; i <= iTrueEnd; i++) {
				dResult = dResult + dArray[i];
			}
			return dResult;
		}
	}

	/**
	 * Slot i holds the move from series bar i-1 to bar i, where bar 0 is openPrice, split into an
	 * up part and a down part. Moves within ±0.00001 count as neither; slot 0 is 0.
	 */
	private static void calcUpDnValue(double[] rsiUpData, double[] rsiDnData,
			List<Double> closeDataList, double openPrice) {
		double fDiff;
		double fZero = 0.00001f;
		int size = closeDataList.size() + 1;
		rsiUpData[0] = 0;
		rsiDnData[0] = 0;
		double[] closePrices = listToArray(closeDataList);
		for (int i = 1; i < size; i++) {

			fDiff = getClosePrice(closePrices, i, openPrice)
					- getClosePrice(closePrices, i - 1, openPrice);
			if (fDiff > fZero) {
				rsiUpData[i] = fDiff;
				rsiDnData[i] = 0;
			} else if (fDiff < -fZero) {
				rsiUpData[i] = 0;
				rsiDnData[i] = -fDiff;
			} else {
				rsiUpData[i] = 0;
				rsiDnData[i] = 0;
			}
		}
	}

	private static double[] listToArray(List<Double> arrayList) {
		if (arrayList != null) {
			double[] ds = new double[arrayList.size()];
			for (int i = 0; i < arrayList.size(); i++) {
				ds[i] = arrayList.get(i);
			}
			return ds;
		} else {
			return null;
		}
	}

	/**
	 * Maps series index to price: index 0 gives openPrice, index i gives closePrices[i-1]. A null
	 * array or an index past the closes gives 0.
	 */
	private static double getClosePrice(double[] closePrices, int iDate,
			double openPrice) {
		if (closePrices == null || closePrices.length < iDate) {
			return 0;
		} else {
			if (iDate > 0) {
				return closePrices[iDate - 1];
			}

		}
		return openPrice;
	}
	/**
	 * Works on the weighted close (high + low + 2*close)/4 over the shortest of the three lists.
	 * The middle band is its bollDays SMA. The standard deviation is the population form,
	 * sqrt((n*Σx² - (Σx)²)/n²), with bands at middle ± noStdDev*std. %b = (close -
	 * lower)*100/(upper - lower) and bandwidth = 100*(upper - lower)/middle, both null when a
	 * divisor is zero.
	 */
	public static boolean calculateBB(List<Double> highArray, List<Double> lowerArray, List<Double> closeArray,  int bollDays, double noStdDev, 
			List<Double>lowerDataList, List<Double>upperDataList, List<Double> pcbList, List<Double> pcbLandList, List<Double> middleDataList){
		int lNoOfData = closeArray.size();
		if(lNoOfData >= bollDays)
		{
			lNoOfData = Math.min( lNoOfData, highArray.size() );
			lNoOfData = Math.min( lNoOfData, lowerArray.size() );
			int lStartPt = 0;
			int lEndPt = 0;
			int lDayDiff = 0;
			Double[] p_WeightedCl = new Double[lNoOfData];
			Double[] dp_StdDev = new Double[lNoOfData];
			Double[] middleDataList1 = new Double[lNoOfData];
			Double[] lowerDataList1 = new Double[lNoOfData];
			Double[] upperDataList1 = new Double[lNoOfData];
			Double[] pcbList1 = new Double[lNoOfData];
			Double[] pcbLandList1 = new Double[lNoOfData];
			
			
			lStartPt = 0;
			lEndPt = lNoOfData - 1;
			for( int i = lStartPt; i <= lEndPt; i++ )
			{
				if(highArray.get(i) == null||closeArray.get(i) == null ||lowerArray.get(i) == null)
				{
					return false;
				}
				else
				{
					// Scaling by 100000 and casting to long truncates each price to five decimals
					// before weighting. Example: 12.3456789 becomes 1234567, which is 12.34567
					// after dividing back.
					long lClose = ( long ) ( closeArray.get(i) * 100000 );               // Change to integer type to maintain their accuracy of data after +, *


					long lHigh = ( long ) (highArray.get(i) * 100000 );                                  // Change to integer type to maintain their accuracy of data after +, *

					long lLow = ( long ) (lowerArray.get(i) * 100000 );                                   // Change to integer type to maintain their accuracy of data after +, *
					p_WeightedCl[i] = ( ( lHigh + lLow + 2 * lClose ) / 4.0 ) / 100000;
				}
			}
			
			double dSumOfSquareOfWCl = 0;
			double dSumOfWCl = 0;
			lDayDiff = bollDays - 1;
			lStartPt = lDayDiff;
			// Seeds the running sums with the first bollDays weighted closes. Example, 1, 2, 3
			// with n 3: Σx² 14 and Σx 6 give (42 - 36)/9 = 0.667, a standard deviation of 0.816,
			// stored at index bollDays-1.
			for (int i = 0; i < bollDays; i++)
			{
				dSumOfSquareOfWCl +=  Math.pow(p_WeightedCl[i], 2.0);
				dSumOfWCl += p_WeightedCl[i];
			}
			dp_StdDev[lStartPt] = Math.pow((bollDays*dSumOfSquareOfWCl -Math.pow(dSumOfWCl, 2.0))/Math.pow(bollDays, 2.0),0.5);
			
			lStartPt = bollDays;
			lEndPt = lNoOfData - 1;
			// Slides the window one bar at a time by removing the oldest value and adding the
			// newest, in both sums.
			for ( int i = lStartPt; i <= lEndPt; i++ )
			{
				dSumOfSquareOfWCl -= Math.pow(p_WeightedCl[i-bollDays], 2.0);
				dSumOfSquareOfWCl += Math.pow(p_WeightedCl[i], 2.0);
				dSumOfWCl -= p_WeightedCl[i-bollDays];
				dSumOfWCl += p_WeightedCl[i];
				dp_StdDev[i] = Math.pow((bollDays*dSumOfSquareOfWCl -Math.pow(dSumOfWCl, 2.0))/Math.pow(bollDays, 2.0),0.5);
			}
			
			lStartPt = 0;
			if (!CalcSMA(p_WeightedCl, middleDataList1,
					lNoOfData, lStartPt, bollDays))
				return false;
			lStartPt = -1;
			for(int j = 0; j < lNoOfData; j++){
				if(middleDataList1[j] == null){
					
				}
				else{
					lStartPt = j;
					break;
				}
			}
			if(lStartPt!=-1){
				lEndPt = lNoOfData - 1;
				
				// Example: middle 2, std 0.816 and noStdDev 2 give upper 3.633 and lower 0.367.
				for (int i = lStartPt; i <= lEndPt; i++)
				{
					upperDataList1[i] = middleDataList1[i] + (dp_StdDev[i]*noStdDev);
					lowerDataList1[i] = middleDataList1[i] - (dp_StdDev[i]*noStdDev);
					
				}
			}
		
			lStartPt = -1;
			for(int j = 0; j < lNoOfData; j++){
				if(middleDataList1[j] == null){
				}
				else{
					lStartPt = j;
					break;
				}
			}
			if(lStartPt != -1 ){
				 lEndPt = lNoOfData - 1;
				 for( int i = lStartPt; i <= lEndPt; i++ )
					{
					 	if( closeArray.get(i) == null ){ return false; }
					 	// Band width serves as the divisor for %b and as the numerator for
					 	// bandwidth.
					 	double dDenominator = upperDataList1[i] - lowerDataList1[i];
					 	if( 0.0!= dDenominator )
						pcbList1[i] = (( closeArray.get(i) - lowerDataList1[i] ) * 100) / dDenominator;
					 	else
					 		pcbList1[i] = null;
						if( 0.0!= middleDataList1[i] && 0.0!= dDenominator )  // Division by Zero
							pcbLandList1[i] = 100*dDenominator /middleDataList1[i];
						else
							pcbLandList1[i] = null ;
					}
			}
			for(int i = 0; i < lNoOfData; i++){
				lowerDataList.add( lowerDataList1[i]);
				upperDataList.add( upperDataList1[i]);
				middleDataList.add( middleDataList1[i]);
				pcbList.add( pcbList1[i]);
				pcbLandList.add(pcbLandList1[i]);
			}
			
			return true;
		}
		else
			return false;
	}
	/**
	 * Bollinger bands by a second route, on the same truncated weighted close. getStockPowerAvg
	 * averages each value raised to noStdDev. With noStdDev 2, getBollDiff computes the mean of
	 * squares minus the squared mean, whose root is the population standard deviation. Output
	 * lists receive only bars from day-1 onward, so list index k belongs to bar k+day-1. With day
	 * 1 or less the helper arrays stay zero and zero bands are appended.
	 */
	public static void calculateBBoll(List<Double> highArray, List<Double> lowerArray, List<Double> closeArray,  int bollDays, 
			double noStdDev, List<Double>lowerDataList, List<Double>upperDataList, List<Double>middleDataList)
	{
		double[] _WC = new double[closeArray.size()];
		int minLen = Math.min(closeArray.size(), _WC.length);
		minLen = Math.min(minLen, highArray.size());
		minLen = Math.min(minLen, lowerArray.size());
		for (int i = 0; i<minLen; i++){
			// The close is doubled while scaled, so the sum below is high + low + 2*close before
			// dividing by 4.
			long lClose = ( long ) ( closeArray.get(i) * 2*100000 );               // Change to integer type to maintain their accuracy of data after +, *
			long lHigh = ( long ) (highArray.get(i) * 100000 );  
			 long lLow=(long)(lowerArray.get(i)* 100000 );
			_WC[i]=((lClose+lHigh+lLow)/4.0)/100000.00;
		}
		double alphaForBoll = noStdDev;
		int day =  bollDays;
		double[] bollData = getStockPowerAvg(_WC, alphaForBoll, day);
		double[] smaData = getStockAvg(_WC, day);
		double[] bollDiff = getBollDiff(bollData, smaData, day);
		double[] upperBollData = new double[bollDiff.length];
		double[] lowerBollData = new double[bollDiff.length];
		for (int i = day-1; i<bollDiff.length; i ++){
			upperBollData[i] = smaData[i] + bollDiff[i] * alphaForBoll;
			lowerBollData[i] = smaData[i] - bollDiff[i] * alphaForBoll;
			upperDataList.add(upperBollData[i]);
			lowerDataList.add(lowerBollData[i]);
			middleDataList.add(smaData[i]);
		}
	}
	
	/**
	 * Rolling mean of array[i]^iPow over n values, each term divided by n before it is added;
	 * entries before index n-1 stay 0.
	 */
	private static double[] getStockPowerAvg(double[] array, double iPow, int n){
		double[] avg = new double[array.length];
		if(n <= 1 || array.length < n-1){
			return avg;
		}
		double sum = 0.0;
		int i;
		for(i = 0; i < n-1; i++){
			sum += Math.pow(array[i], iPow)/n;//add these value
		}
		for(i = n-1; i < array.length; i++){
			sum += Math.pow(array[i], iPow)/n;//add this value
			avg[i] = sum;
			sum -= Math.pow(array[i-n+1], iPow)/n;
		}
		return avg;
	}
	/**
	 * Rolling simple mean over n values, with the same pre-sum and slide as getSMADataList but
	 * keeping zeros in the first n-1 slots.
	 */
	private static double[] getStockAvg(double[] array, int n){
		double[] avg = new double[array.length];
		if(n <= 1 || array.length < n-1){
			return avg;
		}
		double sum = 0.0;
		int i;
		for(i = 0; i < n-1; i++){
			sum += array[i];//add these value
		}
		for(i = n-1; i < array.length; i++){
			sum += array[i];//add this value
			avg[i] = sum/n;
			sum -= array[i-n+1];
		}
		return avg;
	}
	/**
	 * Square root of the power mean minus the squared simple mean at each index from n-1. It
	 * returns all zeros when fewer than n values exist.
	 */
	private static double[] getBollDiff(double[] arrBoll, double[] arrMA, int n){
		double[] avg = new double[arrBoll.length];
		if(arrBoll.length < n){
			return avg;
		}
		for(int i = n-1; i < arrBoll.length; i++){
			avg[i] =  Math.sqrt(arrBoll[i] - Math.pow(arrMA[i], 2));
		}
		return avg;
	}
}
