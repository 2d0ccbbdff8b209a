/*
 * Holds one trade of a stock: code, bid or ask flag, trade type, price, time, volume, turnover and
 * trans number. Strings default to empty, numbers to zero, and the trans number to -1. Records are
 * ordered by trans number alone, and the sorts in TransQueue rely on that.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TransRecord implements Comparable {
    private String code = "";
    private String bidAskFlg = "";
    private String transType = "";
    private Integer price = 0;
    private String time = "";
    private Long volume = 0L;
    private Long turnover = 0L;
    private Integer transNo = -1;

    public TransRecord() {
    }

    public String getBidAskFlg() {
        return bidAskFlg;
    }

    public String getCode() {
        return code;
    }

    public Integer getPrice() {
        return price;
    }

    public String getTime() {
        return time;
    }

    public Integer getTransNo() {
        return transNo;
    }

    public String getTransType() {
        return transType;
    }

    public Long getTurnover() {
        return turnover;
    }

    public Long getVolume() {
        return volume;
    }

    public void setBidAskFlg(String bidAskFlg) {
        this.bidAskFlg = bidAskFlg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTransNo(Integer transNo) {
        this.transNo = transNo;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public void setTurnover(Long turnover) {
        this.turnover = turnover;
    }

    public void setVolume(Long volume) {
        this.volume = volume;
    }

    /**
     * Compares only trans numbers, in ascending order, so records with equal numbers count as
     * equal and the other fields play no part. A record whose trans number was set to null throws
     * when compared.
     */
    public int compareTo(Object obj) {
        return this.getTransNo().compareTo(((TransRecord) obj).getTransNo());

    }

    /**
     * Builds 10,000 records with random trans numbers from 0 to 19,999 and prints each number to
     * standard error. It keeps the records below 200 or above 1000 and sorts them with
     * Collections.sort; the currentTimeMillis results are not stored.
     */
    public static void main(String[] args) {
        System.currentTimeMillis();
        List<TransRecord> tsl = new ArrayList<TransRecord>();
        for (int i = 0; i < 10000; i++) {
            TransRecord tr = new TransRecord();

            tr.setTransNo((int) (20000d * Math.random()));

            if (tr.getTransNo() < 200 || tr.getTransNo() > 1000) {
                tsl.add(tr);
            }
            System.err.println(tr.getTransNo());
        }

        Collections.sort(tsl);
        System.currentTimeMillis();
    }
}
