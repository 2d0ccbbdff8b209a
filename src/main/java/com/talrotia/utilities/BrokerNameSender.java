/*
 * Fetches reference-data resources whose shared stores are still empty, parses each arriving
 * resource into static stores on MQS and DataLoadScreen, and signals when the requested set is
 * complete. requestBrokerNamesBmp starts one thread for each missing A-share resource, while
 * requestBrokerNames gathers the codes of the checked stores that are empty and subscribes to them
 * in one TCP add-quote command with field 108. finishInitBrokerNames is then called for each
 * received resource. It counts the codes that belong to the last request, and once that count
 * reaches the number sent, it unsubscribes and sets initdata on the controller with notifyAll. The
 * request methods must run before their deliveries, since they reset the expected codes and
 * counters.
 */
package com.talrotia.utilities;

import com.dorravio.android.R;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.storage.staticdata.BrokerSrchStruct;
import com.talrotia.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrokerNameSender {

    private final String SINGLE_RESOURCE_DTDC_MAPPING ="40";
    private final String LOCAL_INDEX = "21";
    private final String GLOBAL_INDEX = "22";
    final private String FUTURE_AHFT_LIST = "39";
    private final String FUTURE_UNDERLYING_LIST = "41";
    private final String ASHARE_INDUSTRY = "63";
    private final String ASHARE_TYPE = "61";
    private static List<String> ETF_LIST = new ArrayList<String>();
    private final String ASHARE_TRADINGDAY_PLUS = "65";
    /**
     * Maps a resource code to the string resource passed to ConnectionTool.sendQuoteRequestBmp. It
     * is rebuilt on each requestBrokerNamesBmp call, and the worker threads read it by key when
     * they run.
     */
    private Map<String, String> urlMap = new HashMap<String, String>();
    private static final String ASHARE_CODE_LIST = "60";
    /**
     * Number of codes sent by the last requestBrokerNames call, or -1 before any such call.
     * needReadyTotalNum only counts up from 0, so the completion step in finishInitBrokerNames
     * cannot fire until a TCP request has set this.
     */
    private int hasSendTcpCodeNum = -1;

    /**
     * Codes already parsed and counted; finishInitBrokerNames skips any code found here, so a
     * second delivery of the same resource is ignored.
     */
    private Set<String> hasGetCodesList = new HashSet<String>();
    /**
     * Codes expected in the current round; once hasGetCodesList grows to the same size,
     * MQS.isFinish_ini108Data is set.
     */
    private Set<String> totalSendCodesList;
    String CODE_BROKER = "5";
    String CODE_RELATED = "6";
    String CODE_SPREAD = "7";
    String CODE_TYPE = "8";
    String RESOURCE_AHMAPPING = "4";
    String CODE_FUTURE_LIST = "37";
    String CODE_TRADING_DAY = "17";
    String CODE_TRADING_TIME = "18";
    String CODE_BROCK_TRADE = "12";
    String CODE_INDUSTRY = "11";
    String CODE_ISSURES = "29";

    List<String> fieldIDs;
    List<String> codes;
    /**
     * Number of expected codes received since the last request or completion, compared against
     * hasSendTcpCodeNum.
     */
    int needReadyTotalNum = 0;
    TCPConnectController tcpConnectController;

    String SCREEN_INDEX_LIST = "36";
    private final String RESOURCE_FOREX_CODE_LIST = "23";
    private final String RESOURCE_ADRLIST = "9";
    private final String RESOURCE_ETF = "19";
    List<String> specialCodes;
    /**
     * Flag per special code: false while its data is awaited, true once it has arrived or was
     * already loaded. specialCodes holds the keys, which here is only CODE_FUTURE_LIST.
     */
    Map<String, Boolean> flagSpecialCodes;

    /**
     * requestBrokerNames and the completion signal both need this controller.
     */
    public BrokerNameSender(TCPConnectController tcpConnectController) {
        this.tcpConnectController = tcpConnectController;
    }

    /**
     * Leaves tcpConnectController null, so finishInitBrokerNames parses and counts but skips the
     * unsubscribe and wake-up step; requestBrokerNames needs the other constructor.
     */
    public BrokerNameSender() {
    }
    /**
     * Queues only those of the four A-share resources whose DataLoadScreen lists are empty. If
     * none is empty, no thread starts, but the special-code flags are still reset.
     */
    public void requestBrokerNamesBmp(){
        urlMap.clear();
        if (DataLoadScreen.getAShareCodeList().size() == 0) {
            urlMap.put(ASHARE_CODE_LIST, MQS.overall_resources.getString(R.string.ah_code_list));
        }
        if (DataLoadScreen.getAShareIndustryCodes().size() == 0) {
            urlMap.put(ASHARE_INDUSTRY, MQS.overall_resources.getString(R.string.ah_code_industry_list));
        }
        if (DataLoadScreen.getAShare_ConState_HList().size() == 0) {
            urlMap.put(ASHARE_TYPE, MQS.overall_resources.getString(R.string.sh_code_list_north));
        }
        if (DataLoadScreen.getTradingDay_SH().size()==0) {
            urlMap.put(ASHARE_TRADINGDAY_PLUS, MQS.overall_resources.getString(R.string.ashare_trade_day));
        }

        // The expected set is taken only when none exists, so a later call does not replace one
        // left by an earlier call or by requestBrokerNames.
        if(totalSendCodesList==null){
            totalSendCodesList = new HashSet<String>();
            totalSendCodesList.addAll(urlMap.keySet());
        }

        for(final String code : urlMap.keySet()){
            new Thread(){
                public void run() {
                    ConnectionTool.sendQuoteRequestBmp(urlMap.get(code), code);
                }
            }.start();
        }

        // Registers CODE_FUTURE_LIST with flag false; this path never marks it loaded up front, so
        // it stays false until that resource is parsed.
        specialCodes = new ArrayList<String>();
        if (flagSpecialCodes!=null&&!flagSpecialCodes.isEmpty()) {
            flagSpecialCodes.clear();
        }else
            flagSpecialCodes = new HashMap<String, Boolean>();
        specialCodes.add(CODE_FUTURE_LIST);//  37
        for (String item : specialCodes) {
            flagSpecialCodes.put(item, false);
        }
    }

    /**
     * Resets the counters, then adds a code for each checked store that is null or empty. For
     * example, if only MQS.TRADING_TIME_MAP and MQS.FUTURE_LIST are empty, codes becomes ["18",
     * "37"] and hasSendTcpCodeNum is 2.
     */
    public void requestBrokerNames() {
        hasSendTcpCodeNum = 0;
        needReadyTotalNum = 0;
        codes = new ArrayList<String>();

        specialCodes = new ArrayList<String>();

        if (flagSpecialCodes!=null&&!flagSpecialCodes.isEmpty()) {
            flagSpecialCodes.clear();
        }else
            flagSpecialCodes = new HashMap<String, Boolean>();

        if (DataLoadScreen.getAShareCodeList().size() == 0) {
            codes.add(ASHARE_CODE_LIST);
        }
        if(DataLoadScreen.getAShareIndustryCodes().size() == 0){
            codes.add(ASHARE_INDUSTRY);
        }
        if(DataLoadScreen.getAShare_ConState_HList().size() == 0){
            codes.add(ASHARE_TYPE);
        }
        if(DataLoadScreen.getTradingDay_SH().size() == 0){
            codes.add(ASHARE_TRADINGDAY_PLUS);
        }

        //TODO each resource size > 0
        if (MQS.brokerNamesGroupMap == null||MQS.brokerNamesGroupMap.size() ==0) {
            codes.add(CODE_BROKER);
        }
        if (DataLoadScreen.SPREAD_KEY_MAP==null||DataLoadScreen.SPREAD_KEY_MAP.size() == 0) {
            codes.add(CODE_SPREAD);
        }
        if (DataLoadScreen.STKTYPEMAP==null||DataLoadScreen.STKTYPEMAP.size() == 0) {
            codes.add(CODE_TYPE);
        }
        if (DataLoadScreen.AHMAP==null || DataLoadScreen.AHMAP.size() == 0) {
            codes.add(RESOURCE_AHMAPPING);
        }
        if (MQS.TRADING_DAY_LIST==null ||MQS.TRADING_DAY_LIST.size() == 0) {
            codes.add(CODE_TRADING_DAY);
        }
        if (MQS.TRADING_TIME_MAP==null ||MQS.TRADING_TIME_MAP.size() == 0) {
            codes.add(CODE_TRADING_TIME);
        }
        // Unlike the other checks, this one tests a value for null or zero rather than a
        // collection for emptiness.
        if (DataLoadScreen.BLOCKTRADE==null || DataLoadScreen.BLOCKTRADE==0) {
            codes.add(CODE_BROCK_TRADE);
        }
        //TODO special codes
        specialCodes.add(CODE_FUTURE_LIST);//  37
        for (String item : specialCodes) {
            flagSpecialCodes.put(item, false);
        }

        //TODO fieldIDs
        fieldIDs = new ArrayList<String>();
        // Every subscribed code uses field 108 only, the same field finishInitBrokerNames passes
        // to the formatters.
        fieldIDs.add("108");

        //TODO for special codes.
        if (MQS.FUTURE_LIST==null||MQS.FUTURE_LIST.size() ==0) {
            codes.addAll(specialCodes);
        } else {
            for (String item : specialCodes) {
                flagSpecialCodes.put(item, true);
            }
        }
        //TODO hasSendTcpCodeNum
        hasSendTcpCodeNum = codes.size();

        totalSendCodesList = new HashSet<String>();
        totalSendCodesList.addAll(codes);

        //TODO response the complete status if no value
        if (hasSendTcpCodeNum == 0) {
            new Thread() {
                @Override
                public void run() {
                    synchronized (tcpConnectController) {
                        tcpConnectController.initdata = true;
                        tcpConnectController.notifyAll();
                    }
                }
            }.start();
        } else {
            // One add-quote command subscribes to all codes with field 108; the results come back
            // through finishInitBrokerNames.
            tcpConnectController.getTCPSender().sendAddQuoteCommand("1", codes, fieldIDs, "2");
        }
    }

    /**
     * LOCAL_INDEX and GLOBAL_INDEX are tested before the else-if chain. Most codes go to the
     * formatter registered under that code in DataLoadScreen.formatterMap, which must have an
     * entry for it.
     */
    public void finishInitBrokerNames(String code, String data) {
        //TODO filter already success code
        if (hasGetCodesList==null ||!hasGetCodesList.contains(code)) {
        if ((code.equals(LOCAL_INDEX))) { //get local index
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        }

        if ((code.equals(GLOBAL_INDEX))) { //get global index
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        }

        if ((code.equals(CODE_BROKER))) { //field is 108
            BrokerNameFormatter bf = new BrokerNameFormatter();
            Map<String, Object> map = bf.formatData(data);
            // BrokerNameFormatter returns a map whose five keys fill the broker group map, the
            // child map and the three name lists on MQS.
            MQS.brokerNamesGroupMap = (Map<String, BrokerSrchStruct>) map.get("brokers_gp");
            MQS.brokerNamesChildMap = (Map<String, BrokerSrchStruct>) map.get("brokers_child");
            MQS.brokerTCNames = (ArrayList<String[]>) map.get("brokers_tc");
            MQS.brokerSCNames = (ArrayList<String[]>) map.get("brokers_sc");
            MQS.brokerENNames = (ArrayList<String[]>) map.get("brokers_en");
        }else   if ((code.equals(CODE_SPREAD))) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        }else   if ((code.equals(CODE_TYPE))) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        }else   if ((code.equals(RESOURCE_AHMAPPING))) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        }else   if ((code.equals(CODE_TRADING_DAY))) {
            // The data is parsed twice so that TRADING_DAY_LIST and TRADING_DAY_LIST_RECONNECT
            // each get their own result.
            TradingDayFormatter tdf = new TradingDayFormatter();
            MQS.TRADING_DAY_LIST = tdf.formatData(data);
            MQS.TRADING_DAY_LIST_RECONNECT = tdf.formatData(data);
        }else   if ((code.equals(CODE_TRADING_TIME))) {
            TradingTimeFormatter ttf = new TradingTimeFormatter();
            MQS.TRADING_TIME_MAP = ttf.formatData(data);;
        }else   if ((code.equals(CODE_FUTURE_LIST))) {
            FutureCodeListFormatter fclf = new FutureCodeListFormatter();
            ArrayList<Object> al = fclf.formatData(data);
            // Future data is appended to the existing MQS collections rather than replacing them.
            // The formatter's list holds the code list, the code map and the decimal map at
            // positions 0, 1 and 2.
            MQS.FUTURE_LIST.addAll((List<String>)al.get(0));
            MQS.FUTURE_MAP.putAll((Map<String, List<String>>)al.get(1));
            MQS.DECI_MAP.putAll((Map<String, String>)al.get(2));
            flagSpecialCodes.put(code,true);
        }else   if ((code.equals(CODE_BROCK_TRADE))) {
            DataLoadScreen.formatterMap.get(code).formatData(code,"108",data);
        }else   if ((code.equals(CODE_INDUSTRY))) {
            DataLoadScreen.formatterMap.get(code).formatData(code,"108",data);
        }else   if ((code.equals(CODE_RELATED))) {
            DataLoadScreen.formatterMap.get(code).formatData(code,"108",data);
        }else   if ((code.equals(CODE_ISSURES))) {
            DataLoadScreen.formatterMap.get(code).formatData(code,"108",data);
        }else if ((code.equals(SCREEN_INDEX_LIST))) { //get index list
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(RESOURCE_FOREX_CODE_LIST)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(RESOURCE_ADRLIST)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(RESOURCE_ETF)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(SINGLE_RESOURCE_DTDC_MAPPING)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(FUTURE_AHFT_LIST)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(FUTURE_UNDERLYING_LIST)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(ASHARE_INDUSTRY)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(ASHARE_TYPE)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(ASHARE_CODE_LIST)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        } else if (code.equals(ASHARE_TRADINGDAY_PLUS)) {
            DataLoadScreen.formatterMap.get(code).formatData(code, "108", data);
        }
        //TODO add necessity check, to filter success code.
        if (totalSendCodesList != null && totalSendCodesList.contains(code)) {
            hasGetCodesList.add(code);
            needReadyTotalNum ++;
        }
        if (totalSendCodesList!=null&&hasGetCodesList.size() == totalSendCodesList.size()) {
            MQS.isFinish_ini108Data = true;
        }
            //TODO check is finish
        if (tcpConnectController != null && needReadyTotalNum == hasSendTcpCodeNum) {
            needReadyTotalNum = 0;
            //TODO removeQuoteCommands
            tcpConnectController.getTCPSender().sendRemoveQuoteCommand(codes, fieldIDs);
            synchronized (tcpConnectController) {
                tcpConnectController.initdata = true;
                tcpConnectController.notifyAll();
            }
        }
    }
    }
    /**
     * true: code is empty, or its special data has been received;
     * false: otherwise
     * @param code
     */
    public boolean getFlag_SpecialCodes(String code) {
        boolean result = false;
        if (code == null || code.equals("")) {
            result = true;
        } else if (flagSpecialCodes != null) {
            Boolean flag = flagSpecialCodes.get(code);
            if (flag != null) {
                result = flag;
            }
        }
        return result;
    }

    /**
     * true: exist in special;
     * false: no exist in special;
     * @param code
     */
    public boolean isSpecialCode(String code){
        boolean result = false;
        if(code != null && !code.equals("")){
            if(flagSpecialCodes != null){
                Boolean flag = flagSpecialCodes.get(code);
                if(flag != null){
                    result =true;
                }
            }
        }
        return result;
    }
}
