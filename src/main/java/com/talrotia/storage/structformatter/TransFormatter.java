/*
 * Turns raw trade ticks for a stock into a per-code TransQueue holding parsed records, a filtered
 * view, running totals and block-trade figures. formatData accepts either a '#'/'|' packed string
 * inside a FieldInfoList (the SS path) or a list of comma lines (the HTTP path). formatString
 * reorders SS fields into the comma layout, formatRecord parses each line, and formatList merges
 * the records into the queue kept in transMap and rebuilds the filtered list through
 * constructFilterList. All helpers share the singleton's mutable fields code, transQueue and
 * transFilter, so formatList must set transQueue before any filtering or summary method runs.
 * formatSummarys groups filtered records by price and stores totals, ratios and most active prices
 * on the queue.
 */
package com.talrotia.storage.structformatter;

import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.storage.struct.fieldstruct.BuySellBarStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.transstruct.BlockTrade;
import com.talrotia.storage.struct.fieldstruct.transstruct.TransFilter;
import com.talrotia.storage.struct.fieldstruct.transstruct.TransQueue;
import com.talrotia.storage.struct.fieldstruct.transstruct.TransRecord;
import com.talrotia.storage.struct.fieldstruct.transstruct.TransSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Single shared instance whose state lives in fields, so each call's result depends on the code,
 * filter and queue left by earlier calls.
 */
public class TransFormatter extends FieldFormatter{
	private static TransFormatter transFormatter;
	
	/**
	 * Filter read by constructFilterList and the match methods; formatList replaces it with the
	 * filter it is passed.
	 */
	TransFilter transFilter = new TransFilter() ;
	
	/**
	 * Stock code of the current call: formatData sets it, formatString prefixes it to each line,
	 * and formatRecord overwrites it with each parsed record's first field.
	 */
	String code = "";
	/**
	 * Indexed by TransFilter.getBidAskFlag(): 0 accepts every flag, 1 only "A", 2 only "B".
	 */
	String[] bidAskString = {"All","A","B"}; // buy = A , sell = B
	
	/**
	 * One TransQueue per stock code, created on first use and kept for the singleton's life, so
	 * later updates merge into earlier records.
	 */
	Map<String,TransQueue> transMap = new HashMap<String,TransQueue>();
	
	private TransFormatter(){}
	
	/**
	 * Lazily creates the single instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static TransFormatter getInstance(){
		if(transFormatter == null){
			transFormatter = new TransFormatter();
		}
		return transFormatter;
	}

	/**
	 * Field name from the most recent formatData call, returned by getField.
	 */
	String field;
	/**
	 * Queue for the code being processed; formatList sets it, and every filtering and summary
	 * helper reads and writes it.
	 */
	TransQueue transQueue;
	/**
	 * Routes by value type: a FieldInfoList means SS data, whose first struct holds the packed
	 * string that formatString splits into comma lines; a List means HTTP data already in comma
	 * lines. Both go to formatList with the current filter. Any other type returns null and leaves
	 * the state as it was, apart from field.
	 */
	@Override
	public synchronized Object formatData(String code, String field, Object value) {
		this.field = field;
		if(value instanceof FieldInfoList){
			this.code = code;
			List<String> list = new ArrayList<String>();
			// Only struct 0 is read; any further structs are ignored.
			String string = ((FieldInfoList)value).getStruct(0).getValue();
			List<String> formatString = formatString(string);
			if(formatString != null && !formatString.equals("") ){
				list.addAll(formatString);
			}
				return formatList(list, transFilter,true);
		}else if(value instanceof List){
			this.code = code;
			return formatList(value, transFilter,false);
		}else{
			return null;
		}
		
	}

	/**
	 * Splits the packed string on '#' into records and each record on '|', then rebuilds each
	 * record as one comma line in the order code,time,trans_no,type,flag,volume,price. For example
	 * "10.5|2000| |A|09:30:15|12" with code X yields "X,09:30:15,12, ,A,2000,10.5".
	 */
	@Override
	public List<String> formatString(String string) {
		List<String> list = new ArrayList<String>();
		String[] data = string.split("#");
		if(data.length != 0){
			for(int i = 0; i < data.length;i++){
				String[] datas = data[i].split("\\|");
				StringBuilder sb = new StringBuilder();
				// Fields are taken from positions 4,5,2,3,1,0. A record with any other field count
				// becomes an empty string, including one whose trailing empty fields were dropped
				// by String.split. An empty field is skipped together with its comma, which leaves
				// fewer than seven fields, so formatRecord returns an empty TransRecord for that
				// line.
				if(datas.length == 6){
					// for SS mode  code,time,trans_no,type,flag,volume,price
					sb.append(code);
					sb.append(",");
					if (datas[4] != null && !datas[1].equals("")){
						String time = datas[4];
						sb.append(time);
						sb.append(",");
					}
					if (datas[5] != null && !datas[5].equals("")){
						sb.append(datas[5]);
						sb.append(",");
					}
					if (datas[2] != null && !datas[2].equals("")){
						sb.append(datas[2]);
						sb.append(",");
					}
					if (datas[3] != null && !datas[3].equals("")){
						sb.append(datas[3]);
						sb.append(",");
					}
					if (datas[1] != null && !datas[1].equals("")){
						sb.append(datas[1]);
						sb.append(",");
					}
					if (datas[0] != null && !datas[0].equals("")){
						String price = datas[0];
						sb.append(price);
					}
				}
				list.add(sb.toString());
			}
			return list;
		}else{
			return list;// data.length == 0,no trans record
		}
		
	}

	@Override
	public Object formatList(List value) {
		return null;
	}
	
	/**
	 * Looks up or creates the queue for the current code, stores transFilter as the active filter
	 * and parses transList. It merges the parsed records through the SS or HTTP update, chosen by
	 * fromSS, then refilters the whole record set and stores the result as the queue's filtered
	 * list. A null list with a non-null filter skips the merge and only refilters, which applies a
	 * new filter to records already held. A null list with a null filter returns the queue
	 * unchanged.
	 */
	public synchronized Object formatList(Object value,TransFilter transFilter, boolean fromSS){
		List<String> transList = (List<String>)value ;
		
		// Uses the code set by formatData; formatRecord changes code only later, during parsing.
		transQueue = transMap.get(code);
		if(transQueue == null){
			transQueue = new TransQueue();
			transMap.put(code, transQueue);
		}
		if(value == null && transFilter == null ){
			return transQueue;
		}
		
		if(transQueue == null ){
			transQueue = new TransQueue();
			transMap.put(code, transQueue);
		}
		// Must be set before filtering, because constructFilterList and the match methods read
		// this field, not the parameter.
		this.transFilter = transFilter;
		List<TransRecord> formatList = new ArrayList<TransRecord>();
		
		formatList = formatRecordList(transList,fromSS); // formate TransList -> formatreocrdlist
		
		List<TransRecord> allRecords = transQueue.getAllRecords(); 
		
		List<TransRecord> fitleredFormatRecords = transQueue.getFilteredRecords();
		
		if(formatList != null){
			if(fromSS){
				transQueue.updateSSRecords(formatList); // update RecordsList
			}else{
				transQueue.updateHTTPRecords(formatList); // update RecordsList
			}
			
			allRecords = transQueue.getAllRecords();
			fitleredFormatRecords = filterRecordsList(transQueue.getAllRecords());
			transQueue.setFilteredRecords(fitleredFormatRecords);
		}else if(formatList == null){
				allRecords = transQueue.getAllRecords();
				fitleredFormatRecords = filterRecordsList(transQueue.getAllRecords());
				transQueue.setFilteredRecords(fitleredFormatRecords);
		}
		return  transQueue;
	}

	// transList-> List<TransRecord> formatList
	protected List<TransRecord> formatRecordList( List<String> transList ,boolean fromSS) {
		// Returns null for a null input, so formatList can tell a refilter-only call from an
		// update. Otherwise it returns one TransRecord per line, in input order, empty records
		// included.
		List<TransRecord> formatList = new ArrayList<TransRecord>();
		if(transList == null){
			formatList = null;
		}else{
			for(int i = 0; i < transList.size(); i++){
				String recordsString = transList.get(i);
				TransRecord formatRecord = formatRecord(recordsString,fromSS); // recordString-> formatRecord
				formatList.add(formatRecord);
			}
		}
		return formatList;
	}

	// recordString -> formatRecord
	protected TransRecord formatRecord(String string, boolean fromSS) {
		// Parses one comma line with exactly seven fields; any other count returns a TransRecord
		// with nothing set. Empty fields stay unset, and non-numeric trans_no, volume or price
		// values propagate as NumberFormatException.
		TransRecord formatRecord = new TransRecord();
		String[] records = string.split(",");
		if(records.length == 7){ // ss or HTTP  code,time,trans_no,type,flag,volume,price
			if(records[0] !=null && !records[0].equals("")){
				formatRecord.setCode(records[0]);
				this.code = records[0];
			}
			if(records[1] !=null && !records[1].equals("")){
				// recordtime -> HH:mm:ss
				if(fromSS){
					formatRecord.setTime(records[1]);
				}else{
					if(records[1].length() == 4 || records[1].length()==3){
						String formatTime = "";
						if(records[1].length() == 3){
							formatTime = "0" + records[1].substring(0, 1) +":" +  records[1].substring(1, 3)  ;
						}else{
							formatTime = records[1].substring(0, 2) +":" + records[1].substring(2, 4) ;
						}
						formatRecord.setTime(formatTime);
					}else if(records[1].length() == 6|| records[1].length() == 5 ){
						String formatTime = "";
						if(records[1].length() == 5){
							formatTime = "0" + records[1].substring(0, 1) +":" +  records[1].substring(1, 3) +":" +  records[1].substring(3, 5)  ;
						}else{
							formatTime = records[1].substring(0, 2) +":" + records[1].substring(2, 4) +":" +records[1].substring(4, 6) ;
						}
						
						formatRecord.setTime(formatTime);
					}else{
						System.err.println("format time fail in formatRecord method, need change code logic");
					}
				}
			}
			if (records[2]!= null && !records[2].equals("")){
				formatRecord.setTransNo(Integer.parseInt(records[2]));
			}
			if(records[3] != null && !records[3].equals("")){
				formatRecord.setTransType(records[3]); // trans_type
			}
			// A flag other than A or B, including an empty one, is stored as "-", which counts
			// toward neither bid nor ask totals.
			if(records[4] != null && (records[4].equals("A") || records[4].equals("B"))){
				formatRecord.setBidAskFlg(records[4]); // records[4] = A or B A = buy
			}else{
				formatRecord.setBidAskFlg("-"); // if not A or B is other
			}
			if(records[5] != null && !records[5].equals("")){
				formatRecord.setVolume(Long.parseLong(records[5])); // volume
			}
			if(records[6] != null && !records[6].equals("")){ // price 
				// Price is stored as an int in thousandths, rounded: "10.5" becomes 10500. Every
				// turnover derived from it carries the same scale.
				formatRecord.setPrice((int)( Math.rint(  (Double.parseDouble(records[6]) * 1000)  ) ));
			}
		}
		
		return formatRecord;
	}

	// all list -> filter list
	protected List<TransRecord> filterRecordsList(List<TransRecord> allRecords) {
		// Delegates to constructFilterList, which also recomputes the queue's overall totals and
		// block-trade figures as a side effect.
		List<TransRecord> filteredRecords = new ArrayList<TransRecord>();
		filteredRecords = constructFilterList(allRecords); // return filter list
		return filteredRecords;
	}

	/**
	 * Makes one pass over all records. Every priced record adds to the queue's overall volume and
	 * turnover; records with a recognised time that pass the filter are kept; trades whose
	 * turnover reaches the block threshold are accumulated. Afterwards it sets whether the filter
	 * dropped any timed record, plus the block-trade buy/sell bar and VWAP. Requires transQueue
	 * and transFilter to be set, as formatList does.
	 */
	protected List<TransRecord> constructFilterList(	List<TransRecord> allRecords) {
		List<TransRecord> filteredRecords = new ArrayList<TransRecord>();
		Map<Integer,TransSummary>   blockMap = new TreeMap<Integer, TransSummary>();
		
		BlockTrade blockTrade = new BlockTrade();
		// When the record count equals the last filtered count, the totals and block trade start
		// again from zero. Otherwise they also start again from zero, as every record is added again below.
		if(allRecords.size() == transQueue.getFilteredRecords().size()){
			blockTrade = new BlockTrade();
			transQueue.setAllVolume(0l);
			transQueue.setAllTurnover(0l);
		}else {
			blockTrade = new BlockTrade();
			transQueue.setAllVolume(0l);
			transQueue.setAllTurnover(0l);
		}
		
		// The volume threshold compares against raw volume, and the turnover threshold against
		// turnover in price thousandths.
		long turnoverF = transFilter.getTurnover();
		long volumeF = transFilter.getVolume();
		
		long recordAllsize = 0 ;
		long filterSize = 0;
		
		String cutoff = MQS.STOCK_DEF_CUTOFF ;
		// Only a warning; parsing continues with whatever value the cutoff has.
		if(cutoff.length() != 4){
			System.err.println("cutoff format is changed, need to chang code logic");
		}
		
		for(int i = 0 ; i < allRecords.size() ; i++){
			TransRecord record = allRecords.get(i);
			
			// Records missing price or volume are left out of every total and list.
			if(record.getPrice() == null || record.getVolume() == null ){
				continue;
			}else{
				int price = record.getPrice();
				long volume = record.getVolume();
				
				transQueue.updateAllVolume(volume); // add entire total volume
				
				// Turnover is volume times the thousandths price: volume 2000 at price 10500 gives
				// 21000000.
				record.setTurnover(record.getVolume() * price);
				transQueue.updateAllTurnover(record.getTurnover()); // add entire total turnover
				
				int reallyCutoff = Integer.parseInt(cutoff);
				
				String time = record.getTime();
				int reallyRecordTime = 0;
				// "09:30:15" becomes 93015 and "09:30" becomes 93000, so both compare as HHmmss
				// integers. Records with no time or other time lengths are still counted in the overall
				// totals above, but they are excluded from the filtered list and the block trade.
				if(time == null){
					continue;
				}else if(time.length() == 8){
					reallyRecordTime = Integer.parseInt( time.replaceAll(":", "") );
				}else if(time.length() == 5){
					reallyRecordTime = Integer.parseInt( time.replaceAll(":", "") ) * 100;
				}else{
					continue;
				}
				
				// Counts only timed records, so containAllRecord compares the records kept against
				// these alone.
				recordAllsize++;
				// With filtering on, a record must reach both thresholds, fall in the selected
				// period and match the selected trade type; the bid/ask choice is not part of this
				// test.
				if(transFilter.isIsneedFilter()){ // need filter
					if(record.getVolume() >= volumeF
							&& record.getTurnover() >= turnoverF
							&& matchPeriod(reallyRecordTime)
							&& matchTradeType(record.getTransType()) )
					{
						filteredRecords.add(record); // volume >= filervolume && turnover >= filterturnover
						filterSize ++;
					}
				}else{ // no need filter
					filteredRecords.add(record);
					filterSize ++;
				}
				// The block threshold is multiplied by 1000 to match the thousandths scale of
				// turnover. Block trades are taken from every timed record, whether or not the
				// filter kept it.
				if(record.getTurnover() >= DataLoadScreen.BLOCKTRADE*1000L){
					TransSummary summary = blockMap.get(price);
					if(summary == null){
						summary = new TransSummary();
						summary.setPrice(price);
					}
					
					summary.updateAllVolume(record.getVolume());
					
					// Block totals include every block trade. The side split below sends "A" to
					// ask and "B" to bid turnover, AM when the time is at or before the cutoff and
					// PM after it; "-" trades go to neither side.
					blockTrade.updateAllVolume(record.getVolume());
					blockTrade.updateAllTurnover(record.getTurnover());
					
					// calculate block trade ratio
					if(record.getBidAskFlg().equals("A")){ // ask
						
						if(reallyRecordTime <= reallyCutoff ){
							blockTrade.updateAskAMTurnover(price * record.getVolume());
						}else if(reallyRecordTime > reallyCutoff){
							blockTrade.updateAskPMTurnover(price * record.getVolume());
						}
					}else if(record.getBidAskFlg().equals("B")){ // bid
						if(reallyRecordTime <= reallyCutoff ){
							blockTrade.updateBidAMTurnover(price * record.getVolume());
						}else if(reallyRecordTime > reallyCutoff){
							blockTrade.updateBidPMTurnover(price * record.getVolume());
						}
					}
					blockMap.put(price, summary);
				}
				
			}
		}
		
		// True when the filter removed no timed record, which includes the case of no timed
		// records at all.
		if(recordAllsize == filterSize){
			transQueue.setContainAllRecord(true);
		}else{
			transQueue.setContainAllRecord(false);
		}
		// caculate block trade ratio 
		if(blockTrade != null){
		long bidAMTurnover = blockTrade.getBidAMTurnover();
		long bidPMTurnover = blockTrade.getBidPMTurnover();
		long askAMTurnover = blockTrade.getAskAMTurnover();
		long askPMTurnover = blockTrade.getAskPMTurnover();
		

		// BuySellFormatter turns the four side turnovers into the bar stored as the block-trade
		// ratio.
		BuySellBarStruct formatData = BuySellFormatter.getInstance().formatData(bidAMTurnover, bidPMTurnover, askAMTurnover, askPMTurnover); // caculate buy/sell ratio
		transQueue.setBlockTradeRatio(formatData);                           
		
		 // update blockTrade VWAP
		int blockTradeVWAP = 0;
		// VWAP stays 0 when there were no block trades. Otherwise turnover over volume, rounded,
		// keeps the thousandths price scale: 21000000 over 2000 gives 10500.
		if(blockTrade.getAllVolume() != 0 ){
			 blockTradeVWAP = (int) Math.rint( blockTrade.getAllTurnover() / blockTrade.getAllVolume().doubleValue() );
			
		}
		transQueue.setBlockTradeVWAP(blockTradeVWAP);
		transQueue.setBlockTrade(blockTrade);
		}
		
		return filteredRecords;
		
	}

	/**
	 * Checks a record's flag against the filter's bid/ask choice. Index 0 accepts any flag, 1 only
	 * "A" and 2 only "B"; a choice outside 0 to 2 throws ArrayIndexOutOfBoundsException.
	 */
	protected boolean matchBidAsk(String bidask) {
		int bidAskF = transFilter.getBidAskFlag(); // int 0,1,2
		String flag = this.bidAskString[bidAskF];
		return (flag.equals("All") || bidask.equals(flag));
	}

	/**
	 * Checks an HHmmss time against the filter's period. Whole day accepts every time; morning
	 * accepts times above 85959 up to and including the cutoff; afternoon accepts times above the
	 * cutoff up to 160001. Any other period value rejects.
	 */
	protected boolean matchPeriod(int i) { //int HHmmss
		int tradingPeriod = transFilter.getTradingPeriod();
		
		String cutoff = MQS.STOCK_DEF_CUTOFF ;
		int reallyCutoff = Integer.parseInt(cutoff);
		
		int timePointOne = 85959 ;
		int timePointTwo = 160001 ;
		boolean match = false;
		switch (tradingPeriod) {
		case TransFilter.TRADINGPERIOD_WHOLEDAY: // "All"
			match =  true;
			break;
		case TransFilter.TRADINGPERIOD_MORNING: // "AM"
			if(i >  timePointOne && i <= reallyCutoff){
				match =  true;
			}else{
				match =  false;
			}
			break;
		case TransFilter.TRADINGPERIOD_AFTERNOON: // "PM"
			if(i > reallyCutoff && i <= timePointTwo){
				match =  true;
			}else{
				match =  false;
			}
			break;
		default:
			break;
		}
		return match;
	}

	/**
	 * Auto trades have type " ", "U" or "Y", and every other type counts as manual. The all-type
	 * setting accepts both, while an unknown setting rejects. constructMap uses the same three
	 * codes to split auto from manual.
	 */
	public boolean matchTradeType(String type) {
		boolean b = true;
		int tradeType = transFilter.getTradeType();
		switch (tradeType) {
		case TransFilter.MATCH_All_TYPE:
			b =  true;
			break;
		case TransFilter.MATCH_AUTO_TYPE: // auto
			if (type.equals(" ") || type.equals("U") || type.equals("Y")){
				b =  true;
			}else{
				b =  false;
			}
			break;
		case TransFilter.MATCH_MANUAL_TYPE: // manual
			if(!type.equals(" ") && !type.equals("U")&& !type.equals("Y")){
				b =  true;
			}else{
				b =  false;
			}
			break;

		default:
			b =  false;
		}
		return b;
	}

	/**
	 * Builds per-price summary rows from the filtered records. constructMap fills the queue's
	 * filtered totals, and constructList divides by those totals, so the two must run in this
	 * order.
	 */
	protected List<TransSummary> formatSummarys(List<TransRecord> filteredRecords) {
		List<TransSummary> formatSummarys = new ArrayList<TransSummary>();
		
		Map<Integer, TransSummary> formatMap = constructMap(filteredRecords);
		formatSummarys = constructList(formatMap);
		
		return formatSummarys;
	}

	// all list -> map
	protected Map<Integer, TransSummary> constructMap(List<TransRecord> filteredRecords) {
		// Clears the queue's filtered, auto and manual totals to null first, so they reflect only
		// this list, then groups records by price in ascending order. Each record adds its volume
		// to its price row and to either the auto or the manual columns. Bid and ask turnover are
		// counted only for auto trades. Every record needs a non-null price, volume, type and
		// flag.
		Map<Integer, TransSummary> formatMap = new TreeMap<Integer,TransSummary>();
		
		transQueue.setFilteredTotalVolume(null);
		transQueue.setFilteredTurnover(null);
		transQueue.setFilteredBidTurnover(null);
		transQueue.setFilteredAskTurnover(null);
		
		transQueue.setAutoTotalVolume(null);
		transQueue.setAutoTurnover(null);
		
		transQueue.setManualTotalVolume(null);
		transQueue.setManualTurnover(null);
		for(int i = 0; i < filteredRecords.size(); i++){
			
			TransRecord record = filteredRecords.get(i);
			
			int price = filteredRecords.get(i).getPrice();
			
			TransSummary summary = formatMap.get(price);
			if(summary == null){ // not in map
				summary = new TransSummary();
				summary.setPrice(price);
			}
			
			summary.updateAllVolume(record.getVolume()); //add(allvolume)
			
			transQueue.updateFilteredVolume(record.getVolume());
			transQueue.updateFilteredTurnover(price * record.getVolume());
			
			if(record.getTransType().equals(" ") || record.getTransType().equals("U") || record.getTransType().equals("Y") ){ //is AutoType
				if(record.getBidAskFlg().equals("A")){ //askTurnover add
					transQueue.updateFilteredAskTurnover(price * record.getVolume());
				}else if(record.getBidAskFlg().equals("B")){//bidTurnover add
					transQueue.updateFilteredBidTurnover(price * record.getVolume());
				}
				summary.updateAutoMatchVolume(record.getVolume());//AutoMatchVolume
				
				transQueue.updateAutoTotalVolume(record.getVolume());// total auto volume add
				transQueue.updateAutoTurnover(price * record.getVolume());
			}else{// manual
				
				summary.updateManualMatchVolume(record.getVolume());//manualMatch volume
				
				transQueue.updateManualTotalVolume(record.getVolume());
				transQueue.updateManualTurnover(price * record.getVolume());
			} 
			
			formatMap.put(price, summary);
		}
		return formatMap;
	}
	
	// map -> list   caculate ratio , volume ratio ..... 
	protected List<TransSummary> constructList(Map<Integer, TransSummary> formatMap) {
		// Walks the price rows in ascending order, sets each row's share of filtered, auto and
		// manual volume, and tracks the most active prices. A ratio is left unset when its divisor
		// is null or zero; for example, a row with 500 of 2000 filtered volume gets ratioInAll
		// 0.25. The returned list is in descending price order.
		List<TransSummary> formatSummarys = new ArrayList<TransSummary>();
		Iterator<Integer> iterator = formatMap.keySet().iterator();
		
		TransSummary activeVol = new TransSummary();//Highest volume transaction price
		TransSummary activeAMS = new TransSummary();//Automatch most active price
		TransSummary activeMS = new TransSummary();//Manual most active price
		
		boolean severalSameActiveAMS = false ; // are there are same autoMatchVolume
		boolean severalSameActiveMS = false ; // are there are same manualMatchVolume
		
		int i = 0;
		while(iterator.hasNext()){
			int entry =  iterator.next();
			TransSummary summary = formatMap.get(entry);
			
			if(transQueue.getFilteredTotalVolume() != null  
					&& transQueue.getFilteredTotalVolume() != 0l
					&& summary.getAllVolume() != null 
					&& summary.getAllVolume()!= 0){
				summary.setRatioInAll(summary.getAllVolume().doubleValue()/ transQueue.getFilteredTotalVolume().longValue());
			}
			if(transQueue.getAutoTotalVolume() != null 
					&& transQueue.getAutoTotalVolume() != 0l
					&& summary.getAutoMatchVolume() != null 
					&& summary.getAutoMatchVolume() != 0){
				summary.setAutoMatchRadio(summary.getAutoMatchVolume().doubleValue()/ transQueue.getAutoTotalVolume().longValue());
			}
			if(transQueue.getFilteredTotalVolume() != null
					&& transQueue.getFilteredTotalVolume() != 0l
					&& summary.getAutoMatchVolume() != null 
					&& summary.getAutoMatchVolume() != 0){
				summary.setAutoMatchRatioInAll(summary.getAutoMatchVolume().doubleValue()/ transQueue.getFilteredTotalVolume().longValue());
			}
			if(transQueue.getManualTotalVolume() != null 
					&& transQueue.getManualTotalVolume() != 0l
					&& summary.getManualMatchVolume() != null 
					&& summary.getManualMatchVolume() != 0){
				summary.setManualMatchRatio(summary.getManualMatchVolume().doubleValue() / transQueue.getManualTotalVolume().longValue());
			}
			if(transQueue.getFilteredTotalVolume() != null
					&& transQueue.getFilteredTotalVolume() != 0l
					&& summary.getManualMatchVolume() != null 
					&& summary.getManualMatchVolume() != 0){
				summary.setManualMatchRatioInAll(summary.getManualMatchVolume().doubleValue()/ transQueue.getFilteredTotalVolume().longValue());
			}
			
			// Using <= means a tie goes to the later, higher price.
			if( activeVol.getAllVolume() == null || activeVol.getAllVolume() <= summary.getAllVolume()){
				activeVol = summary;
			}
			
			// A tie with the current leader sets the flag, and a strictly larger volume clears it.
			// The flag therefore reports whether the final leader was tied, and a tied leader is
			// published as a null price.
			if( activeAMS.getAutoMatchVolume() == null || 
					( summary.getAutoMatchVolume() != null &&activeAMS.getAutoMatchVolume() <= summary.getAutoMatchVolume() ) ){
				
				if(activeAMS.getAutoMatchVolume().equals( summary.getAutoMatchVolume() )){
					severalSameActiveAMS = true;
				}else{
					severalSameActiveAMS = false;
				}
				activeAMS = summary;
			}
			if( activeMS.getManualMatchRatio() == null
					|| (summary.getManualMatchVolume() != null 
							&&activeMS.getManualMatchVolume() <= summary.getManualMatchVolume()) ){
				
				if(Objects.equals(activeMS.getManualMatchVolume(), summary.getManualMatchVolume())){
					severalSameActiveMS = true;
				}else{
					severalSameActiveMS = false;
				}
				activeMS = summary;
			}
			formatSummarys.add(summary);
			i++;
		}
		
		List<TransSummary> retSummarys = new ArrayList<TransSummary>();
		// Reverses the ascending rows so the highest price comes first.
		for(i = 0; i < formatSummarys.size();i++){
			retSummarys.add(formatSummarys.get(formatSummarys.size()-i-1));
		}
		
		// Total row: auto and manual ratios are 1.0 of themselves, and their shares of filtered
		// volume come from the queue totals; 1500 auto and 500 manual of 2000 give 0.75 and 0.25.
		// The row is stored only when filtered volume is non-zero, otherwise the queue keeps its
		// previous total row.
		TransSummary totleSummary = new TransSummary();
		
		totleSummary.setAllVolume(transQueue.getFilteredTotalVolume());
		totleSummary.setAutoMatchVolume(transQueue.getAutoTotalVolume());
		totleSummary.setManualMatchVolume(transQueue.getManualTotalVolume());
		
		if(transQueue.getFilteredTotalVolume() != null && transQueue.getFilteredTotalVolume() != 0l ){
			double totolRatio = 1;
			totleSummary.setRatioInAll(totolRatio);
			double autoRatio = 0;
			double manualRatio = 0 ;
			
			if(transQueue.getAutoTotalVolume() != null && transQueue.getFilteredTotalVolume() != null && transQueue.getFilteredTotalVolume() != 0l){
				autoRatio = transQueue.getAutoTotalVolume().doubleValue() / transQueue.getFilteredTotalVolume();
			}
			
			totleSummary.setAutoMatchRadio(1.0);
			totleSummary.setAutoMatchRatioInAll(autoRatio);
			
			if(transQueue.getManualTotalVolume() != null && transQueue.getFilteredTotalVolume() != null && transQueue.getFilteredTotalVolume() != 0l){
				manualRatio = transQueue.getManualTotalVolume().doubleValue()/ transQueue.getFilteredTotalVolume();
			}
			totleSummary.setManualMatchRatioInAll(manualRatio);
			
			totleSummary.setManualMatchRatio(1.0);
			
			transQueue.setFilteredTotalSummary(totleSummary);
		}
		
		transQueue.setFilteredMostActivePrice(activeVol.getPrice());
		if(!severalSameActiveAMS){
			transQueue.setFilteredAutoMatchMostActivePrice(activeAMS.getPrice());
		}else{
			transQueue.setFilteredAutoMatchMostActivePrice(null);
		}
		if(!severalSameActiveMS){
			transQueue.setFilteredManualMatchMostActivePrice(activeMS.getPrice());
		}else{
			transQueue.setFilteredManualMatchMostActivePrice(null);
		}
		
		return retSummarys;
	}

	@Override
	public String getField() {
		return field;
	}
	
	/**
	 * Replaces the working queue with a new one that is not put in transMap, so the next
	 * formatList call switches back to the mapped queue for its code.
	 */
	public void initTransQueue(){
		transQueue = new TransQueue();
	}
	
	
	public TransFilter getTransFilter() {
		return transFilter;
	}

	public void setTransFilter(TransFilter transFilter) {
		this.transFilter = transFilter;
	}

	public String getCode(){
		return code;
	}

	/**
	 * Sets the working queue's overall, auto, manual and filtered totals to null; records, the
	 * filtered list and block-trade figures are left as they are.
	 */
	public void cleanAllSummary() {
		transQueue.setAllTurnover(null); // ss all total turnover
		transQueue.setAllVolume(null);
		
		transQueue.setAutoTotalVolume(null);
		transQueue.setAutoTurnover(null);
		
		transQueue.setManualTotalVolume(null);
		transQueue.setManualTurnover(null);
		
		transQueue.setFilteredAskTurnover(null);
		transQueue.setFilteredBidTurnover(null);
		transQueue.setFilteredTotalVolume(null);
		transQueue.setFilteredTurnover(null);
		
	}

	/**
	 * Clears the same totals as cleanAllSummary and also calls the queue's cleanTotalSummary.
	 */
	public void cleanFilteredSummary() {
		transQueue.setAllTurnover(null); // ss all total turnover
		transQueue.setAllVolume(null);
		
		transQueue.setAutoTotalVolume(null);
		transQueue.setAutoTurnover(null);
		
		transQueue.setManualTotalVolume(null);
		transQueue.setManualTurnover(null);
		
		transQueue.setFilteredAskTurnover(null);
		transQueue.setFilteredBidTurnover(null);
		transQueue.setFilteredTotalVolume(null);
		transQueue.setFilteredTurnover(null);
		
		transQueue.cleanTotalSummary();
	}

	
	/**
	 * Only creates the singleton; nothing is formatted.
	 */
	public static void main(String[] args) {
		TransFormatter.getInstance();
	}
}
