package com.talrotia.storage.tqstorage;

import com.talrotia.storage.struct.QuoteStruct;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TQ version of Quote Storage. It is used to store quote data and quote event data. It is also used to retrieve those data.
 */
public class TQStorage {

    /**
     * Keyed by quote code; the concurrent map lets reads from the returned map run without holding
     * this object's lock.
     */
    Map<String, QuoteStruct> codeStorageMap = new ConcurrentHashMap<String, QuoteStruct>();

    /**
     * Retrieve the map for getting quote event data.
     */
    public synchronized Map getMap() {
        return codeStorageMap;
    }

    /**
     * Insert the quote event data into the map.
     */
    public synchronized void put(String code, QuoteStruct quoteStruct) {
        codeStorageMap.put(code, quoteStruct);
    }

    /**
     * Removes every stored quote, so the next getIQStorage call for any code builds a fresh empty
     * QuoteStruct.
     */
    public synchronized void resetMap() {
        codeStorageMap.clear();
    }
}
