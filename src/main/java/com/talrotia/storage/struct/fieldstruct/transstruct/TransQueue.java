/*
 * Collects the trade records of one stock and the figures derived from them. Records arrive
 * through updateSSRecords, which appends only trans numbers above the current last one, or through
 * updateHTTPRecords, which accepts numbers outside the current first-to-last range and then
 * re-sorts; both return at once on null or empty input. The update methods grow running sums of
 * turnover and volume (whole day, auto-matched, manual and filtered), and the VWAP getters turn
 * those sums into rounded prices on each call. getTop20 groups all records by price and leaves the
 * most active prices it finds in the top20 fields, so those getters only hold results after it has
 * run. Most other fields are plain values that outside code fills through setters.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.storage.struct.fieldstruct.FieldStruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

// note: this will hold all trans records which belong to one stock
public class TransQueue implements FieldStruct {

	/**
	 * Every record accepted by the two update methods: in arrival order after updateSSRecords, in
	 * trans-number order after updateHTTPRecords. getTop20 reads it, and getAllRecords returns
	 * this same list, so changes a caller makes to the returned list show up here.
	 */
	List<TransRecord> allRecords = new ArrayList<TransRecord>();
	List<TransRecord> filteredRecords = new ArrayList<TransRecord>();
	/**
	 * Filled only through setters; getTop20 builds its summaries fresh on each call and does not
	 * store them in these lists.
	 */
	List<TransSummary> blockSummarys = new ArrayList<TransSummary>();
	List<TransSummary> filteredSummarys = new ArrayList<TransSummary>();

	BlockTrade blockTrade = new BlockTrade();

	String code;
	TransFilter transFilter = new TransFilter();
	/**
	 * Cache that getVWAP overwrites on every call, so a value given through setVWAP lasts only
	 * until the next get.
	 */
	private Integer VWAP = 0;
	private Long allTurnover = 0L;
	private Long allVolume = 0L;
	private Integer blockTradeVWAP = 0;
	/**
	 * Unlike the other sums this starts null, not zero, and only setBlockTradeNumber changes it.
	 */
	private Long blockTradeNumber;
	BuySellBarStruct wholeDayRatio = new BuySellBarStruct();
	BuySellBarStruct blockTradeRatio = new BuySellBarStruct();
	private Integer[] topBigPrice = null;
	private TopFiveQueue topFiveQueue = new TopFiveQueue();
	
	TransSummary filteredTotalSummary = new TransSummary();
	/**
	 * Like VWAP, these three are recomputed by their getters from the turnover and volume sums, so
	 * values put in through their setters are replaced on the next get.
	 */
	private Integer filteredVWAP = 0;
	private Integer autoFilteredVWAP = 0;
	private Integer manualFilteredVWAP = 0;
	private Long filteredTotalVolume = 0L;
	private Long autoTotalVolume = 0L;
	private Long manualTotalVolume = 0L;
	private Double autoRatio = 0.0d;
	private Double manulRatio = 0.0d;
	
	/**
	 * Sums that the update methods grow; each update treats a null sum as zero before adding.
	 */
	private Long filteredTurnover = 0L;
	private Long autoTurnover = 0L;
	private Long manualTurnover = 0L;
	
	BuySellBarStruct filteredBidAskRatio = new BuySellBarStruct();
	Long filteredBidTurnover = 0L;
	Long filteredAskTurnover = 0L;
	private Integer midTime;
	
	/**
	 * Both start null and getTop20 does not touch them; of the two, only autoMatchMostActivePrice
	 * has a setter in this class.
	 */
	Integer autoMatchMostActivePrice;
	Integer manualMatchMostActivePrice;
	Integer filteredMostActivePrice = 0;
	Integer filteredAutoMatchMostActivePrice = 0;
	Integer filteredManualMatchMostActivePrice = 0;
	
	/**
	 * -1 means no price or a tie; getTop20 resets all three to -1 at its start and then fills
	 * them.
	 */
	Integer top20AutoMatchMostActivePrice = -1;
	Integer top20ManualMatchMostActivePrice = -1;
	Integer top20MostActivePrice = -1;
	
	boolean doubleAutoMatchMostActivePrice = false;
	
	public Integer getTop20AutoMatchMostActivePrice() {
		return top20AutoMatchMostActivePrice;
	}

	public Integer getTop20ManualMatchMostActivePrice() {
		return top20ManualMatchMostActivePrice;
	}
	public Integer getTop20MostActivePrice() {
		return top20MostActivePrice;
	}

	public List<TransRecord> getAllRecords() {
		return allRecords;
	}

	public Integer getAutoFilteredVWAP() {
		// Math.rint rounds to the nearest whole number, with halves going to the even one:
		// turnover 2,500 over volume 1,000 gives 2.5, which rounds to 2. With a null or zero
		// volume this getter and getVWAP return null, while getFilteredVWAP and
		// getManualFilteredVWAP return 0.
		if (autoTurnover !=null  && autoTotalVolume != null && autoTotalVolume != 0) {
			autoFilteredVWAP = (int) Math.rint(autoTurnover / autoTotalVolume.doubleValue());
		} else {
			autoFilteredVWAP = null;
		}
		return autoFilteredVWAP;
	}

	public Double getAutoRatio() {
		return autoRatio;
	}

	public Long getAutoTotalVolume() {
		return autoTotalVolume;
	}
	public Long getAutoTurnover() {
		return autoTurnover;
	}

	public BlockTrade getBlockTrade() {
		return blockTrade;
	}

	public Long getBlockTradeNumber() {
		return blockTradeNumber;
	}

	public BuySellBarStruct getBlockTradeRatio() {
		return blockTradeRatio;
	}

	public Integer getBlockTradeVWAP() {
		return blockTradeVWAP;
	}

	public List<TransSummary> getBlockSummarys() {
		return blockSummarys;
	}
	
	/**
	 * Trade types blank, U and Y count as auto-matched, and getTop20 puts every other type on the
	 * manual side. A null type throws NullPointerException, because equals is called on it.
	 */
	private boolean isAutoAsm(String transType) {
		boolean retVal = false;
		if (transType.equals(" ") || transType.equals("U")
				|| transType.equals("Y")) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Builds one TransSummary per price from all records, then walks the sorted summaries
	 * backwards from the end of the sort order. The manual most-active price is chosen across
	 * every summary. Only the first 15 visited summaries with auto volume above zero are returned
	 * and used for the overall and auto most-active prices. The result runs from the highest price
	 * to the lowest, and the three top20 fields are set as a side effect.
	 */
	public List<TransSummary> getTop20() {
		List<TransRecord> allRecords = getAllRecords();
		HashMap<Integer, TransSummary> map = new HashMap<Integer, TransSummary>();
		List<TransSummary> allSummaryList = new ArrayList<TransSummary>();
		int i;
		// Null entries are skipped. Each record adds its volume to the auto or manual side of its
		// price's summary, and allVolume is then recomputed as the sum of both sides.
		for (i = 0; i < allRecords.size(); i++) {
			TransRecord record = allRecords.get(i);
			if (record == null) {
				continue;
			}

			Integer price = record.getPrice();
			if (isAutoAsm(record.getTransType())) {
				TransSummary summary;
				if (map.containsKey(price)) {
					summary = map.get(price);
				} else {
					summary = new TransSummary();
					summary.setPrice(price);
					allSummaryList.add(summary);
					map.put(price, summary);
				}

				Long volume = record.getVolume();
				summary.setAutoMatchVolume(summary.getAutoMatchVolume() + volume);
				summary.setAllVolume(summary.getAutoMatchVolume() + summary.getManualMatchVolume());

			} else {
				TransSummary summary;
				if (map.containsKey(price)) {
					summary = map.get(price);
				} else {
					summary = new TransSummary();
					summary.setPrice(price);
					allSummaryList.add(summary);
					map.put(price, summary);
				}
				Long volume = record.getVolume();
				summary.setManualMatchVolume(summary.getManualMatchVolume() + volume);
				summary.setAllVolume(summary.getAutoMatchVolume() + summary.getManualMatchVolume());
			}
		}

		// The order comes from TransSummary's own compareTo; the loop below reads the list from
		// its last element back to its first.
		Collections.sort(allSummaryList);
		List<TransSummary> top20SummaryList = new ArrayList<TransSummary>();
		List<Integer> priceList = new ArrayList<Integer>();
		
		top20AutoMatchMostActivePrice = -1;
		top20ManualMatchMostActivePrice = -1;
		top20MostActivePrice = -1;
		
		// The running maxima start at -1, so the first summary visited always takes the lead, even
		// with zero volume.
		Long top20AutoMatchMostActiveVol = -1L;
		boolean autoMatchMostActivePriceDuplicated = false;
		
		Long top20ManualMatchMostActiveVol = -1L;
		boolean manualMostActivePriceDuplicated = false;
		
		Long top20MostActiveVol = -1L;
		
		int mount = 0;

		for (i = 0; i < allSummaryList.size(); i++) {
			TransSummary ts = allSummaryList.get(allSummaryList.size() - 1 - i);
			
			//manual price of top 20 record  
			if (ts.getManualMatchVolume() > top20ManualMatchMostActiveVol) {
				top20ManualMatchMostActiveVol = ts.getManualMatchVolume();
				top20ManualMatchMostActivePrice = ts.getPrice();
				
				manualMostActivePriceDuplicated = false;
				
			} else if (ts.getManualMatchVolume().longValue() == top20ManualMatchMostActiveVol.longValue()) {
				manualMostActivePriceDuplicated = true; //manual price duplicated
				
			}
			
			// Only summaries with some auto volume count toward the 15, so price levels traded
			// only manually are skipped here but still took part in the manual check above.
			if (mount < 15) {
				if (ts.getAutoMatchVolume() > 0) {
					priceList.add(ts.getPrice());
					
					//all price of top 20 record  
					if (ts.getAllVolume() > top20MostActiveVol) {
						top20MostActiveVol = ts.getAllVolume();
						top20MostActivePrice = ts.getPrice();
					}
					
					//auto price of top 20 record  
					if (ts.getAutoMatchVolume() > top20AutoMatchMostActiveVol) {
						top20AutoMatchMostActiveVol = ts.getAutoMatchVolume();
						top20AutoMatchMostActivePrice = ts.getPrice();
						
						autoMatchMostActivePriceDuplicated = false;
						
					} else if (ts.getAutoMatchVolume().longValue() == top20AutoMatchMostActiveVol.longValue()) {
						autoMatchMostActivePriceDuplicated = true; //auto price duplicated
						
					}
					
					
					mount ++;
				}
			}
		}
		
		// A tie on the leading volume leaves no single most active price, which is reported as -1.
		if (autoMatchMostActivePriceDuplicated) {
			top20AutoMatchMostActivePrice = -1;
		}
		
		if (manualMostActivePriceDuplicated) {
			top20ManualMatchMostActivePrice = -1;
		}
		
		// Integer sorting is ascending, so reading priceList backwards yields the summaries from
		// the highest price to the lowest. Each price maps to the same TransSummary object built
		// in the first loop.
		Collections.sort(priceList);

		for (i = 0; i < priceList.size(); i++) {
			TransSummary ts = map.get(priceList.get(priceList.size() - 1 - i));
			top20SummaryList.add(ts);
		}

		return top20SummaryList;
	}
	
	
	private boolean isContainAllRecord = false;

	public boolean isContainAllRecord() {
		return isContainAllRecord;
	}

	public Integer getAutoMatchMostActivePrice() {
		return autoMatchMostActivePrice;
	}

	public Integer getManualMatchMostActivePrice() {
		return manualMatchMostActivePrice;
	}

	public Integer getFilteredMostActivePrice() {
		return filteredMostActivePrice;
	}

	public Integer getFilteredAutoMatchMostActivePrice() {
		return filteredAutoMatchMostActivePrice;
	}

	public Integer getFilteredManualMatchMostActivePrice() {
		return filteredManualMatchMostActivePrice;
	}

	public String getCode() {

		return code;
	}

	public BuySellBarStruct getFilteredBidAskRatio() {
		return filteredBidAskRatio;
	}

	public List<TransRecord> getFilteredRecords() {
		return filteredRecords;
	}

	public List<TransSummary> getFilteredSummarys() {
		return filteredSummarys;
	}

	public TransSummary getFilteredTotalSummary() {
		return filteredTotalSummary;
	}

	public Long getFilteredTotalVolume() {
		return filteredTotalVolume;
	}

	public Long getFilteredTurnover() {
		return filteredTurnover;
	}

	public Integer getFilteredVWAP() {
		if (filteredTurnover !=null  && filteredTotalVolume != null && filteredTotalVolume != 0) {
			filteredVWAP = (int) Math.rint(filteredTurnover / filteredTotalVolume.doubleValue());
		} else {
			filteredVWAP = 0;
		}
		return filteredVWAP;
	}

	public Integer getManualFilteredVWAP() {
		if (manualTurnover !=null  && manualTotalVolume != null && manualTotalVolume != 0) {
			manualFilteredVWAP = (int) Math.rint(manualTurnover / manualTotalVolume.doubleValue());
		} else {
			manualFilteredVWAP = 0;
		}
		return manualFilteredVWAP;
	}

	public Long getManualTotalVolume() {
		return manualTotalVolume;
	}

	public Long getManualTurnover() {
		return manualTurnover;
	}

	public Double getManulRatio() {
		return manulRatio;
	}

	public Integer getMidTime() {
		return midTime;
	}

	public Integer[] getTopBigPrice() {
		return topBigPrice;
	}

	public TopFiveQueue getTopFiveQueue() {
		return topFiveQueue;
	}

	public TransFilter getTransFilter() {
		return transFilter;
	}

	/**
	 * Uses the same rounding as the other VWAP getters, over the whole-day sums fed by
	 * updateAllTurnover and updateAllVolume.
	 */
	public Integer getVWAP() {
		if (allTurnover != null && allVolume != null && allVolume != 0) {
			VWAP =  (int) Math.rint((allTurnover / allVolume.doubleValue()));
		} else {
			VWAP = null;
		}
		return VWAP;
	}

	public BuySellBarStruct getWholeDayRatio() {
		return wholeDayRatio;
	}

	/**
	 * Replaces the list that later update calls append to and getTop20 reads. The list passed in
	 * is stored as it is, so both sides share it.
	 */
	public void setAllRecords(List<TransRecord> allRecords) {
		this.allRecords = allRecords;
	}

	public void setAutoFilteredVWAP(Integer autoFilteredVWAP) {
		this.autoFilteredVWAP = autoFilteredVWAP;
	}

	public void setAutoRatio(Double autoRatio) {
		this.autoRatio = autoRatio;
	}

	public void setAutoTotalVolume(Long autoTotalVolume) {
		this.autoTotalVolume = autoTotalVolume;
	}

	public void setAutoTurnover(Long autoTurnover) {
		this.autoTurnover = autoTurnover;
	}

	public void setBlockSummarys(List<TransSummary> blockSummarys) {
		this.blockSummarys = blockSummarys;
	}

	public void setBlockTrade(BlockTrade blockTrade) {
		this.blockTrade = blockTrade;
	}

	public void setBlockTradeNumber(Long blockTradeNumber) {
		this.blockTradeNumber = blockTradeNumber;
	}

	public void setBlockTradeRatio(BuySellBarStruct blockTradeRatio) {
		this.blockTradeRatio = blockTradeRatio;
	}

	public void setBlockTradeVWAP(Integer blockTradeVWAP) {
		this.blockTradeVWAP = blockTradeVWAP;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFilteredAutoMatchMostActivePrice(
			Integer filteredAutoMatchMostActivePrice) {
		this.filteredAutoMatchMostActivePrice = filteredAutoMatchMostActivePrice;
	}

	public void setFilteredBidAskRatio(BuySellBarStruct filteredBidAskRatio) {
		this.filteredBidAskRatio = filteredBidAskRatio;
	}

	public void setFilteredManualMatchMostActivePrice(
			Integer filteredManualMatchMostActivePrice) {
		this.filteredManualMatchMostActivePrice = filteredManualMatchMostActivePrice;
	}

	public void setFilteredMostActivePrice(Integer filteredMostActivePrice) {
		this.filteredMostActivePrice = filteredMostActivePrice;
	}

	public void setFilteredRecords(List<TransRecord> filteredRecords) {
		this.filteredRecords = filteredRecords;
	}

	public void setFilteredSummarys(List<TransSummary> filteredSummarys) {
		this.filteredSummarys = filteredSummarys;
	}

	public void setFilteredTotalSummary(TransSummary filteredTotalSummary) {
		this.filteredTotalSummary = filteredTotalSummary;
	}

	public void setFilteredTotalVolume(Long filteredTotalVolume) {
		this.filteredTotalVolume = filteredTotalVolume;
	}

	public void setFilteredTurnover(Long allTurnover) {
		this.filteredTurnover = allTurnover;
	}

	public void setFilteredVWAP(Integer filteredVWAP) {
		this.filteredVWAP = filteredVWAP;
	}

	public void setManualFilteredVWAP(Integer manualFilteredVWAP) {
		this.manualFilteredVWAP = manualFilteredVWAP;
	}

	public void setManualTotalVolume(Long manualTotalVolume) {
		this.manualTotalVolume = manualTotalVolume;
	}

	public void setManualTurnover(Long manualTurnover) {
		this.manualTurnover = manualTurnover;
	}

	public void setManulRatio(Double manulRatio) {
		this.manulRatio = manulRatio;
	}

	public void setMidTime(Integer midTime) {
		this.midTime = midTime;
	}

	public void setTopBigPrice(Integer[] topBigPrice) {
		this.topBigPrice = topBigPrice;
	}

	public void setTopFiveQueue(TopFiveQueue topFiveQueue) {
		this.topFiveQueue = topFiveQueue;
	}

	public void setTransFilter(TransFilter transFilter) {
		this.transFilter = transFilter;
	}

	public void setVWAP(Integer vwap) {
		this.VWAP = vwap;
	}

	public void setWholeDayRatio(BuySellBarStruct wholeDayRatio) {
		this.wholeDayRatio = wholeDayRatio;
	}

	/**
	 * Appends records in the order given, without sorting. Each one is checked against the list's
	 * last record as it stood before the call, so only trans numbers strictly above it go in: with
	 * a last number of 100, the batch 99, 101, 101 appends both 101 records. A null record, a null
	 * last record or a last record with no trans number lets the record through unchecked.
	 */
	public void updateSSRecords(List<TransRecord> addRecords) {
		if (addRecords == null || addRecords.size() == 0) {
			return;
		}
		
		// An empty list takes the whole batch as it is, with no trans-number check.
		if(allRecords.size() == 0){
			allRecords.addAll(addRecords);
		}else{
			TransRecord lastRecord = allRecords.get(allRecords.size() - 1);
			for (int i = 0; i < addRecords.size(); i++) {
				boolean isAdd;
				if (lastRecord == null || lastRecord.getTransNo() == null || addRecords.get(i) == null) {
					isAdd = true;
				} else {
					isAdd = (addRecords.get(i).getTransNo() > lastRecord.getTransNo()) ? true : false;
				}
				if (isAdd) {
					allRecords.add(addRecords.get(i));
				}
			}
		}
	}
	
	/**
	 * add and sort by last 
	 * @param addRecords
	 */
	public void updateHTTPRecords(List<TransRecord> addRecords) {
		if (addRecords == null || addRecords.size() == 0) {
			return;
		}
		// An empty list takes the whole batch unchecked and unsorted.
		if (allRecords == null || allRecords.size() == 0) {
			allRecords.addAll(addRecords);
		} else {
			// Treats the first and last entries as the smallest and largest trans numbers, which
			// holds once the list has been sorted. Both are read once before the loop, so a record
			// is added only when its number lies strictly below the first or above the last;
			// numbers inside that range, including gaps, are dropped. With 10 to 20 present, the
			// batch 5, 15, 25 adds 5 and 25, and the sort then orders the list by trans number. A
			// null element in the batch throws here.
			TransRecord firstRecord = allRecords.get(0);
			TransRecord lastRecord = allRecords.get(allRecords.size() - 1);
			for (int i = 0; i < addRecords.size(); i++) {
				boolean isAdd;
				
				isAdd = (addRecords.get(i).getTransNo() > lastRecord.getTransNo() || addRecords.get(i).getTransNo() < firstRecord.getTransNo()) ? true : false;
				if (isAdd){
					allRecords.add(addRecords.get(i));		
				}
			}
			Collections.sort(allRecords);
		}
	}

	/**
	 * Each update method adds onto a running sum, turning a null sum into zero first. The amount
	 * passed in must not be null, because the addition unboxes it.
	 */
	public void updateAutoTotalVolume(Long autoTotalVol) {
		if (autoTotalVolume == null) {
			autoTotalVolume = 0L;
		}
		autoTotalVolume = autoTotalVolume + autoTotalVol;

	}

	public void updateAutoTurnover(Long turnover) {
		if (autoTurnover == null) {
			autoTurnover = 0L;
		}
		autoTurnover = autoTurnover + turnover;

	}

	public void updateFilteredTurnover(Long turnover) {
		if (filteredTurnover == null) {
			filteredTurnover = 0L;
		}
		filteredTurnover = filteredTurnover + turnover;

	}

	public void updateFilteredVolume(Long filteredTotalVol) {
		if (filteredTotalVolume == null) {
			filteredTotalVolume = 0L;
		}
		filteredTotalVolume = filteredTotalVolume + filteredTotalVol;
	}

	public void updateManualTotalVolume(Long manualTotalVol) {
		if (manualTotalVolume == null) {
			manualTotalVolume = 0L;
		}
		manualTotalVolume = manualTotalVolume + manualTotalVol;

	}

	public void updateManualTurnover(Long turnover) {
		if (manualTurnover == null) {
			manualTurnover = 0L;
		}
		manualTurnover = manualTurnover + turnover;

	}
	public Long getAllTurnover() {
		return allTurnover;
	}

	public void setAllTurnover(Long allTurnover) {
		this.allTurnover = allTurnover;
	}

	public void updateAllTurnover(Long turnover) {
		if (allTurnover == null) {
			allTurnover = 0L;
		}
		allTurnover = allTurnover + turnover;

	}

	/**
	 * @return the allVolume
	 */
	public Long getAllVolume() {
		return allVolume;
	}

	/**
	 * @param allVolume
	 *            the allVolume to set
	 */
	public void setAllVolume(Long allVolume) {
		this.allVolume = allVolume;
	}
	
	public void updateAllVolume(Long volume) {
		if (allVolume == null) {
			allVolume = 0L;
		}
		allVolume = allVolume + volume;

	}

	public Long getFilteredBidTurnover() {
		return filteredBidTurnover;
	}

	public void setFilteredBidTurnover(Long filteredBidTurnover) {
		this.filteredBidTurnover = filteredBidTurnover;
	}
	public void updateFilteredBidTurnover(Long turnover) {
		if (filteredBidTurnover == null) {
			filteredBidTurnover = 0L;
		}
		filteredBidTurnover = filteredBidTurnover + turnover;

	}

	public Long getFilteredAskTurnover() {
		return filteredAskTurnover;
	}

	public void setFilteredAskTurnover(Long filteredAskTurnover) {
		if (this.filteredAskTurnover == null) {
			this.filteredAskTurnover = 0L;
		}
		this.filteredAskTurnover = filteredAskTurnover;
	}
	
	public void updateFilteredAskTurnover(Long turnover) {
		if (filteredAskTurnover == null) {
			filteredAskTurnover = 0L;
		}
		filteredAskTurnover = filteredAskTurnover + turnover;
	}

	/**
	 * Resets the shared filtered total summary in place through TransSummary.clean.
	 * getFilteredTotalSummary keeps returning the same object.
	 */
	public void cleanTotalSummary() {
		filteredTotalSummary.clean();
	}

	/**
	 * Set only from outside the class; getTop20 uses its own local tie flag and never changes this
	 * one.
	 */
	public boolean isDoubleAutoMatchMostActivePrice() {
		return doubleAutoMatchMostActivePrice;
	}

	public void setDoubleAutoMatchMostActivePrice(boolean doubleAutoMatchMostActivePrice) {
		this.doubleAutoMatchMostActivePrice = doubleAutoMatchMostActivePrice;
	}

	public void setAutoMatchMostActivePrice(Integer autoMatchMostActivePrice) {
		this.autoMatchMostActivePrice = autoMatchMostActivePrice;
	}

	public void setContainAllRecord(boolean isContainAllRecord) {
		this.isContainAllRecord = isContainAllRecord;
	}

}
