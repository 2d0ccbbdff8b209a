/*
 * Mutable holder for a stock's quote and trading details: code, name, nominal, bid and ask prices,
 * lot size, spread type, currency, plus clicks and a timestamp. It can be filled from another
 * instance or from a RecentSearchStruct. The name comes from the language variant chosen by
 * MQS.checkLan, tried in the order sc, tc, en, with English as the default. The two
 * RecentSearchStruct paths differ: one fills all quote fields and propagates parse errors, while
 * the other copies only non-empty fields and ignores failures.
 */
package com.telvezo.struct;

import com.talrotia.global.MQS;
import com.talrotia.storage.struct.RecentSearchStruct;
import com.talrotia.utilities.StockFormatter;

public class StockInfoStruct {
	private String stockCode;
	private String stockName;
	private double nominalPrice;
	private int lotSize;
	private int spreadType;
	private String currency;
	private double askPrice;
	private double bidPrice;
    private int clicks;
    private String timestamp;

	/**
	 * The no-argument constructor is the only one that applies resetDefaultValue; the other
	 * constructors start from Java's field defaults, so currency, and in the RecentSearchStruct
	 * constructor also timestamp, begin as null.
	 */
	public StockInfoStruct() {
		resetDefaultValue();
	}
	
	/**
	 * Copies through the getters, so the currency passes through getCurrency: "HKDX" becomes "HKD"
	 * and null becomes "".
	 */
	public void setValues(StockInfoStruct inStruct) {
		stockCode = inStruct.getStockCode();
		stockName = inStruct.getStockName();
		nominalPrice = inStruct.getNominalPrice();
		lotSize = inStruct.getLotSize();
		spreadType = inStruct.getSpreadType();
		currency = inStruct.getCurrency();
		bidPrice = inStruct.getBidPrice();
		askPrice = inStruct.getAskPrice();
        clicks = inStruct.getClicks();
        timestamp = inStruct.getTimestamp();
	}
	/**
	 * Overwrites only fields whose source string is non-empty and leaves the prices alone. The
	 * name is checked through getName but taken from the language-specific getter, which may
	 * itself be null. Any exception is swallowed after earlier fields are set: a board lot of
	 * "1,000" fails parseInt, so the code and name change but the spread type and currency keep
	 * their old values.
	 */
	public void setValuesFromRecent(RecentSearchStruct rss) {
		try {
			String stockCodeStr = rss.getCode();
			if (stockCodeStr != null && !"".equals(stockCodeStr)) {
				this.stockCode = StockFormatter.formatCode(stockCodeStr);
			}
			
			if (rss.getName() != null && !"".equals(rss.getName())) {
				if (MQS.checkLan("sc")) {
					stockName = rss.getName_sc();
				} else if (MQS.checkLan("tc")) {
					stockName = rss.getName_tc();
				} else if (MQS.checkLan("en")) {
					stockName = rss.getName_eng();
				} else {
					stockName = rss.getName_eng();
				}
			}
			
			String lotSizeStr = rss.getBoardLot();
			if (lotSizeStr != null && !"".equals(lotSizeStr)) {
				this.lotSize = Integer.parseInt(lotSizeStr);
			}
			
			String spreadTypeStr = rss.getSpreadType();
			if (spreadTypeStr != null && !"".equals(spreadTypeStr)) {
				this.spreadType = Integer.parseInt(spreadTypeStr);
			}
			
			String currencyStr = rss.getCurrency();
			if (currencyStr != null && !"".equals(currencyStr)) {
				this.currency = currencyStr;
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Because every field is copied, the copy does not need resetDefaultValue first.
	 */
	public StockInfoStruct (StockInfoStruct inStruct) {
		this.setValues(inStruct);
	}	
	
	/**
	 * Like the constructor below, replaces null numbers with "0" or "0.0" before parsing. An empty
	 * or non-numeric string throws NumberFormatException to the caller, leaving the fields before
	 * it already set. Clicks and timestamp keep their current values.
	 */
	public void setStockInfo(RecentSearchStruct rss) {
		this.stockCode = rss.getCode();
		if (MQS.checkLan("sc")){
            this.stockName = rss.getName_sc();
        } else if (MQS.checkLan("tc")) {
            this.stockName = rss.getName_tc();
        } else if (MQS.checkLan("en")) {
            this.stockName = rss.getName_eng();
        } else {
            this.stockName = rss.getName_eng();
        }
		this.nominalPrice = Double.parseDouble(rss.getNominal() ==null ? "0.0" : rss.getNominal());
		this.lotSize = Integer.parseInt(rss.getBoardLot() == null ? "0" : rss.getBoardLot());
		this.spreadType = Integer.parseInt(rss.getSpreadType() == null ? "0" : rss.getSpreadType());
		this.currency = rss.getCurrency() == null ? "" : rss.getCurrency();
		this.bidPrice = Double.parseDouble(rss.getBid() == null ? "0.0" : rss.getBid());
		this.askPrice = Double.parseDouble(rss.getAsk() == null ? "0.0" : rss.getAsk());
	}
	
	public StockInfoStruct(RecentSearchStruct rss) {
		this.stockCode = rss.getCode();
		if (MQS.checkLan("sc")){
            this.stockName = rss.getName_sc();
        } else if (MQS.checkLan("tc")) {
            this.stockName = rss.getName_tc();
        } else if (MQS.checkLan("en")) {
            this.stockName = rss.getName_eng();
        } else {
            this.stockName = rss.getName_eng();
        }
		this.nominalPrice = Double.parseDouble(rss.getNominal() ==null ? "0.0" : rss.getNominal());
		this.lotSize = Integer.parseInt(rss.getBoardLot() == null ? "0" : rss.getBoardLot());
		this.spreadType = Integer.parseInt(rss.getSpreadType() == null ? "0" : rss.getSpreadType());
		this.currency = rss.getCurrency() == null ? "" : rss.getCurrency();
		this.bidPrice = Double.parseDouble(rss.getBid() == null ? "0.0" : rss.getBid());
		this.askPrice = Double.parseDouble(rss.getAsk() == null ? "0.0" : rss.getAsk());
	}

	/**
	 * A lot size of -1 marks it as not yet known, unlike the 0 used for unset prices. Currency is
	 * not reset here, so clear() leaves the previous currency in place.
	 */
	private void resetDefaultValue() {
		stockCode = "";
		stockName = "";
		nominalPrice = 0;
		lotSize = -1;
		spreadType = 0;
		askPrice = 0;
		bidPrice = 0;
        clicks = 0;
        timestamp = "";
	}
	
	public void clear() {
		resetDefaultValue();
	}

	public String getStockCode() {
		return stockCode;
	}
	public void setStockCode(String inStockCode) {
		stockCode = inStockCode;
	}
	public String getStockName() {
		return stockName;
	}
	public void setStockName(String inStockName) {
		stockName = inStockName;
	}
	public double getNominalPrice() {
		return nominalPrice;
	}
	public void setNominalPrice(double inNominalPrice) {
		nominalPrice = inNominalPrice;
	}
	public int getLotSize() {
		return lotSize;
	}
	public void setLotSize(int inLotSize) {
		lotSize = inLotSize;
	}
	public int getSpreadType() {
		return spreadType;
	}
	public void setSpreadType(int inSpreadType) {
		spreadType = inSpreadType;
	}
	
	public String getCurrency() {
		// Returns at most the first three characters and never null: "USD1" gives "USD", and null
		// gives "".
		return currency == null ? "" : currency.length() > 3 ? currency.substring(0, 3) : currency;
	}
	
	public double getBidPrice() {
		return bidPrice;
	}
	public void setBidPrice(double inBidPrice) {
		bidPrice = inBidPrice;
	}
	public double getAskPrice() {
		return askPrice;
	}
	public void setAskPrice(double inAskPrice) {
		askPrice = inAskPrice;
	}
	
	public void setCurrency(String inCurrency) {
		currency = inCurrency;
	}

    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
