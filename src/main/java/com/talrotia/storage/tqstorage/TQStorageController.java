/*
 * Gives one shared access point to quote storage and news storage. Quote data lives in a single
 * static TQStorage, so the static lookup methods work without an instance. The news methods need
 * the object from getInstance and pass each call straight to that object's NewsStorage. Quote
 * lookups create an empty QuoteStruct for any code not yet stored, and resetMap clears every
 * stored quote for all callers at once.
 */
package com.talrotia.storage.tqstorage;

import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.newsstruct.NewsFilterInfo;
import com.talrotia.storage.struct.newsstruct.NewsInfo;
import com.talrotia.storage.struct.newsstruct.NewsInfoList;
import com.talrotia.storage.struct.newsstruct.NewsInfoMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * TQ version of QuoteStorage Controller.
 */
public class TQStorageController {
    private static TQStorageController iqsStorageController;
    /**
     * Public and static, so every caller shares this one quote map and can reach it without going
     * through getInstance.
     */
    public static TQStorage iqStorage = new TQStorage();

    NewsStorage newsStorage = new NewsStorage();

    private ChartConfigStorage chartConfigStorage = new ChartConfigStorage();

    private TQStorageController() {
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards, so all news
     * calls made through it share one NewsStorage.
     */
    public static TQStorageController getInstance() {
        if (iqsStorageController == null)
            iqsStorageController = new TQStorageController();
        return iqsStorageController;
    }

    /**
     * Looks the code up in the shared map and, if it is absent, stores and returns a new
     * QuoteStruct built from the code. The result is therefore never null, and looking up an
     * unknown code leaves a new entry behind.
     */
    public static QuoteStruct getIQStorage(String code) {
        QuoteStruct quoteStruct;
        Map mp = iqStorage.getMap();
        quoteStruct = (QuoteStruct) mp.get(code);
        if (quoteStruct == null) {
            quoteStruct = new QuoteStruct(code);
            iqStorage.put(code, quoteStruct);
        }
        return quoteStruct;
    }

    /**
     * Goes through getIQStorage, so reading a field for a code that was never stored also
     * registers an empty QuoteStruct for it. The result is null when the field map is null or has
     * no such field.
     */
    public static Object getData(String code, String field) {
        Object obj = null;
        QuoteStruct quoteStruct = getIQStorage(code);
        if (quoteStruct != null) {
            Map mp = quoteStruct.getFieldValueMap();
            if (mp != null) obj = mp.get(field);
        }
        return obj;
    }

    public NewsStorage getNewsStorage() {
        return newsStorage;
    }

    public Map<String, Set<String>> getTypeMap() {
        return newsStorage.getTypeMap();
    }

    public Map<String, Set<String>> getCommMap() {
        return newsStorage.getCommMap();
    }

    public List<String> getCommList() {
        return newsStorage.getCommList();
    }

    public Set<String> getCommSet() {
        return newsStorage.getCommSet();
    }

    public NewsInfoMap getNewsInfoMap() {
        return newsStorage.getNewsInfoMap();
    }

    public void addToNewsIDSet(String newsID) {
        newsStorage.addToNewsIDSet(newsID);
    }

    public boolean isValidNewsID(String newsID) {
        return newsStorage.isValidNewsID(newsID);
    }

    public Map<String, Map<String, Set<String>>> getAllCatMap() {
        return newsStorage.getAllCatMap();
    }

    public synchronized void changeMyNewsState(List<String> myCATS, boolean isMyNews) {
        newsStorage.changeMyNewsState(myCATS, isMyNews);
    }

    public Map<String, Set<String>> getCategoryMap(String cat) {
        return newsStorage.getCategoryMap(cat);
    }

    public NewsInfoList getNewsInfos(String cat) {
        return newsStorage.getNewsInfos(cat);
    }

    public NewsInfoList getCommInfos(String comm) {
        return newsStorage.getCommInfos(comm);
    }

    public NewsInfoList getRelCodeInfos(NewsFilterInfo newsFilterInfo, String filter) {
        return newsStorage.getRelCodeInfos(newsFilterInfo, filter);
    }

    public NewsInfoList getNewsFilterInfos(NewsFilterInfo newsFilterInfo) {
        return newsStorage.getNewsFilterInfos(newsFilterInfo);
    }

    public NewsInfo getNewsInfo(String newsID) {
        return newsStorage.getNewsInfo(newsID);
    }

    public NewsInfoList getNewsInfos(List<String> newsIDs) {
        return newsStorage.getNewsInfos(newsIDs);
    }

    public Set<String> getIndustrySet() {
        return newsStorage.getIndustrySet();
    }

    /**
     * Clears the shared static quote map, so later lookups through getIQStorage start again from
     * new, empty structs.
     */
    public void resetMap() {
        iqStorage.resetMap();
    }
}
