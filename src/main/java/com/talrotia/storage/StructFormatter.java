/*
 * Applies per-field formatting to a quote record's field values. On first use, getInstance builds
 * the single instance, and its constructor runs initFormatter. initFormatter fetches each
 * formatter's shared instance and keys it by a name constant. It then reads MQS.formatterMap,
 * which maps formatter names to field-name arrays, and fills the static fieldFormatMap from field
 * name to formatter. formatStruct walks a QuoteStruct's field-value map and replaces each value
 * whose field has a mapped formatter with that formatter's output; other fields stay untouched.
 * fieldFormatMap is empty until initFormatter has run.
 */
package com.talrotia.storage;

import com.talrotia.global.MQS;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.structformatter.BidAskFormatter;
import com.talrotia.storage.structformatter.BidAskQtyFormatter;
import com.talrotia.storage.structformatter.BidAskSummarryAShareFormatter;
import com.talrotia.storage.structformatter.BidAskSummarryFormatter;
import com.talrotia.storage.structformatter.BrokerFormatter;
import com.talrotia.storage.structformatter.BuySellFormatter;
import com.talrotia.storage.structformatter.DoubleFormatter;
import com.talrotia.storage.structformatter.Formatter;
import com.talrotia.storage.structformatter.FutureDepthFormatter;
import com.talrotia.storage.structformatter.LongFormatter;
import com.talrotia.storage.structformatter.MemoFormatter;
import com.talrotia.storage.structformatter.OptionFormatter;
import com.talrotia.storage.structformatter.PriceUDFormatter;
import com.talrotia.storage.structformatter.StringFormatter;
import com.talrotia.storage.structformatter.TransFormatter;
import com.talrotia.storage.structformatter.TransQueueFormatter;
import com.talrotia.storage.structformatter.TurnoverCBBCFormatter;
import com.talrotia.storage.structformatter.TurnoverWarrFormatter;
import com.talrotia.storage.structformatter.calformatter.FluctuationFormatter;
import com.talrotia.storage.structformatter.calformatter.LimitDownFormatter;
import com.talrotia.storage.structformatter.calformatter.LimitUpFormatter;
import com.talrotia.storage.structformatter.calformatter.OrderRatioAHFormatter;
import com.talrotia.storage.structformatter.calformatter.OrderRatioFormatter;
import com.talrotia.storage.structformatter.calformatter.TurnOverRateFormatter;
import com.talrotia.storage.structformatter.chartformatter.D_ChartFormatter;
import com.talrotia.storage.structformatter.chartformatter.M_ChartFormatter;
import com.talrotia.storage.structformatter.chartformatter.WarrantChartFormatter;
import com.talrotia.storage.structformatter.httpformatter.AnaFormatter;
import com.talrotia.storage.structformatter.httpformatter.RegionFormatter;
import com.talrotia.storage.structformatter.httpformatter.SpeBroFormatter;
import com.talrotia.storage.structformatter.httpformatter.SpeFlowFormatter;
import com.talrotia.storage.structformatter.httpformatter.SpeStkFormatter;
import com.talrotia.storage.structformatter.httpformatter.Top5Formatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StructFormatter{
    /**
     * Static lookup from field name to its formatter. Only initFormatter fills it, and
     * formatStruct reads it; a field with no key here keeps its value.
     */
    public static Map<String ,Formatter> fieldFormatMap=new HashMap<String,Formatter>();
    /**
     * Single instance, created on the first getInstance call.
     */
    private static StructFormatter structFormatter;
    StringFormatter stringFormatter;
    DoubleFormatter doubleFormatter;
    LongFormatter longFormatter;
    BidAskFormatter bidAskFormatter;
    BuySellFormatter buySellFormatter;
    BidAskSummarryFormatter bidAskSummarryFormatter;
    BidAskSummarryAShareFormatter bidAskSummarryAShareFormatter;
    BrokerFormatter brokerFormatter;
    TransQueueFormatter transQueueFormatter;
    TransFormatter transFormatter;
    TurnoverCBBCFormatter turnoverCBBCFormatter;
    TurnoverWarrFormatter turnoverWarrFormatter;
    PriceUDFormatter priceUDFormatter;
    MemoFormatter memoFormatter;
    WarrantChartFormatter warrantChartFormatter;
    AnaFormatter anaFormatter;
    Top5Formatter top5Formatter;
    RegionFormatter regionFormatter;
    SpeBroFormatter speBroFormatter;
    SpeFlowFormatter speFlowFormatter;
    SpeStkFormatter speStkFormatter;
    D_ChartFormatter d_chartFormatter;
    M_ChartFormatter m_chartFormatter;
    BidAskQtyFormatter bidAskQtyFormatter;
    FutureDepthFormatter futureDepthFormatter;
    OptionFormatter optionFormatter;
    LimitUpFormatter limitUpFormatter;
    LimitDownFormatter limitDownFormatter;
    FluctuationFormatter fluctuationFormatter;
    OrderRatioFormatter orderRatioFormatter;
    OrderRatioAHFormatter orderRatioAHFormatter;
    TurnOverRateFormatter turnOverRateFormatter;
    /**
     * Formatter names. initFormatter keys its local registry by these, and a key of
     * MQS.formatterMap must match one exactly for its fields to get a formatter.
     */
    public static final String STRINGFORMATTER="StringFormatter";
    public static final String OPTIONFORMATTER="OptionFormatter";
    public static final String DOUBLEFORMATTER="DoubleFormatter";
    public static final String LONGFORMATTER="LongFormatter";
    public static final String BIDASKFORMATTER="BidAskFormatter";
    public static final String BUYSELLFORMATTER="BuySellFormatter";
    public static final String BIDASKSUMMARRYFORMATTER="BidAskSummarryFormatter";
    public static final String BIDASKSUMMARRYASHAREFORMATTER="BidAskSummarryAShareFormatter";
    public static final String BROKERFORMATTER="BrokerFormatter";
    public static final String TRANSQUEUEFORMATTER="TransQueueFormatter";
    public static final String TRANSFORMATTER="TransFormatter";
    public static final String TURNOVERCBBCFORMATTER="TurnoverCBBCFormatter";
    public static final String TURNOVERWARRANTFORMATTER="TurnoverWarrFormatter";
    public static final String PRICEUDFORMATTER="PriceUDFormatter";
    public static final String MEMOFORMATTER="MemoFormatter";
    public static final String WARRANT_CHARTFORMATTER="WarrantChartFormatter";
    public static final String ANAFORMATTER="AnaFormatter";
    public static final String TOP5FORMATTER="Top5Formatter";
    public static final String REGIONFORMATTER="RegionFormatter";
    public static final String SPEBROFORMATTER="SpeBroFormatter";
    public static final String SPEFLOWFORMATTER="SpeFlowFormatter";
    public static final String SPESTKFORMATTER="SpeStkFormatter";
    public static final String S_CHARTFORMATTER="S_ChartFormatter";
    public static final String D_CHARTFORMATTER="D_ChartFormatter";
    public static final String M_CHARTFORMATTER="M_ChartFormatter";
    public static final String BIDASKQTYFORMATTER="BidAskQtyFormatter";
    public static final String FUTUREDEPTHFORMATTER="FutureDepthFormatter";
    public static final String LIMITUPFORMATTER="LimitUpFormatter";
    public static final String LIMITDOWNFORMATTER="LimitDownFormatter";
    public static final String FLUCTUATIONFORMATTER="FluctuationFormatter";
    public static final String ORDERRATIOFORMATTER="OrderRatioFormatter";
    public static final String ORDERRATIOAHFORMATTER="OrderRatioAHFormatter";
    public static final String TURNOVERRATEFORMATTER="TurnOverRateFormatter";

    /**
     * Formats quoteStruct in place and returns the same object. For each entry of its field-value
     * map, a field with a formatter gets its value replaced by formatData(code, fieldName, value).
     */
    public QuoteStruct formatStruct(String code,QuoteStruct quoteStruct ){
        Map<String,Object> map= quoteStruct.getFieldValueMap();
        int i=0;
        // The entry set is a view of quoteStruct's own map, so the puts below change the struct's
        // stored values directly.
        Set<Map.Entry<String, Object>> entrySet= map.entrySet();
        Iterator<Map.Entry<String, Object>> iterator=entrySet.iterator();
        while (iterator.hasNext()){
            // Reset for every entry, so a result never carries over from the previous field.
            Object resultObj=null;
            Map.Entry<String, Object> entry =iterator.next();
            String fieldName=entry.getKey();
            Object valueObj=entry.getValue();
            if(fieldName.startsWith("I")||fieldName.startsWith("i")){
                System.err.println("");
            }
            Formatter formatter=fieldFormatMap.get(fieldName);
            // A field with no formatter is skipped, and formatData is not called for it.
            if(null!=formatter){
                // An exception from formatData is swallowed, so resultObj stays null and the
                // field's value is overwritten with null rather than kept.
                try{
                   resultObj=formatter.formatData(code,fieldName, valueObj);
                }catch (Exception e){
                }
                try{
                    // Only the value of a key already in the map is replaced; the set of keys
                    // being iterated stays the same.
                    map.put(fieldName,resultObj);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            i++;
        }
        return quoteStruct;
    }
    /**
     * Lazily creates the instance on the first call. The constructor runs initFormatter, so
     * fieldFormatMap is filled before the instance is returned.
     */
    public static StructFormatter getInstance(){
        if(structFormatter==null){
            structFormatter=new StructFormatter();
        }
        return structFormatter;
    }
    /**
     * Private, so instances come only through getInstance.
     */
    private StructFormatter(){
        initFormatter();
    }
    /**
     * Builds the field-to-formatter table in two steps: a local registry from formatter name to
     * formatter, then a pass over MQS.formatterMap that expands each name into its field names.
     * Entries are only added or overwritten, never removed, so calling this again keeps earlier
     * mappings and replaces only the fields still listed.
     */
    public void initFormatter(){
        Map<String,Formatter> formatterMap=new HashMap<String, Formatter>();
        // Each formatter comes from its own static accessor and is kept both in a field and in the
        // registry. formatStruct uses only the registry, through fieldFormatMap.
        stringFormatter=StringFormatter.getInstance();
        formatterMap.put(STRINGFORMATTER,stringFormatter);
        doubleFormatter=DoubleFormatter.getInstance();
        formatterMap.put(DOUBLEFORMATTER,doubleFormatter);
        longFormatter=LongFormatter.getInstance();
        formatterMap.put(LONGFORMATTER,longFormatter);
        bidAskFormatter=BidAskFormatter.getInstance();
        formatterMap.put(BIDASKFORMATTER,bidAskFormatter);
        buySellFormatter=BuySellFormatter.getInstance();
        formatterMap.put(BUYSELLFORMATTER,buySellFormatter);
        bidAskSummarryFormatter=BidAskSummarryFormatter.getInstance();
        formatterMap.put(BIDASKSUMMARRYFORMATTER,bidAskSummarryFormatter);
        bidAskSummarryAShareFormatter=BidAskSummarryAShareFormatter.getInstance();
        formatterMap.put(BIDASKSUMMARRYASHAREFORMATTER,bidAskSummarryAShareFormatter);
        brokerFormatter=BrokerFormatter.getInstance();
        formatterMap.put(BROKERFORMATTER,brokerFormatter);
        transQueueFormatter=TransQueueFormatter.getInstance();
        formatterMap.put(TRANSQUEUEFORMATTER,transQueueFormatter);
        transFormatter=TransFormatter.getInstance();
        formatterMap.put(TRANSFORMATTER,transFormatter);
        turnoverCBBCFormatter=TurnoverCBBCFormatter.getInstance();
        formatterMap.put(TURNOVERCBBCFORMATTER,turnoverCBBCFormatter);
        turnoverWarrFormatter=TurnoverWarrFormatter.getInstance();
        formatterMap.put(TURNOVERWARRANTFORMATTER,turnoverWarrFormatter);
        priceUDFormatter=PriceUDFormatter.getInstance();
        formatterMap.put(PRICEUDFORMATTER,priceUDFormatter);
        memoFormatter=MemoFormatter.getInstance();
        formatterMap.put(MEMOFORMATTER,memoFormatter);
        anaFormatter=AnaFormatter.getInstance();
        formatterMap.put(ANAFORMATTER,anaFormatter);
        regionFormatter=RegionFormatter.getInstance();
        formatterMap.put(REGIONFORMATTER,regionFormatter);
        speBroFormatter=SpeBroFormatter.getInstance();
        formatterMap.put(SPEBROFORMATTER,speBroFormatter);
        speFlowFormatter=SpeFlowFormatter.getInstance();
        formatterMap.put(SPEFLOWFORMATTER,speFlowFormatter);
        speStkFormatter=SpeStkFormatter.getInstance();
        formatterMap.put(SPESTKFORMATTER,speStkFormatter);
        d_chartFormatter=D_ChartFormatter.getInstance();
        formatterMap.put(D_CHARTFORMATTER,d_chartFormatter);
        m_chartFormatter=M_ChartFormatter.getInstance();
        formatterMap.put(M_CHARTFORMATTER,m_chartFormatter);
        bidAskQtyFormatter=BidAskQtyFormatter.getInstance();
        formatterMap.put(BIDASKQTYFORMATTER,bidAskQtyFormatter);
        futureDepthFormatter=FutureDepthFormatter.getInstance();
        formatterMap.put(FUTUREDEPTHFORMATTER,futureDepthFormatter);
        top5Formatter=Top5Formatter.getInstance();
        formatterMap.put(TOP5FORMATTER,top5Formatter);
        optionFormatter=OptionFormatter.getInstance();
        formatterMap.put(OPTIONFORMATTER, optionFormatter);
        limitUpFormatter=LimitUpFormatter.getInstanc();
        formatterMap.put(LIMITUPFORMATTER, limitUpFormatter);
        limitDownFormatter=LimitDownFormatter.getInstanc();
        formatterMap.put(LIMITDOWNFORMATTER, limitDownFormatter);
        formatterMap.put(LIMITDOWNFORMATTER, limitDownFormatter);
        fluctuationFormatter=FluctuationFormatter.getInstanc();
        formatterMap.put(FLUCTUATIONFORMATTER, fluctuationFormatter);
        orderRatioFormatter=OrderRatioFormatter.getInstanc();
        formatterMap.put(ORDERRATIOFORMATTER, orderRatioFormatter);
        orderRatioAHFormatter=OrderRatioAHFormatter.getInstanc();
        formatterMap.put(ORDERRATIOAHFORMATTER, orderRatioAHFormatter);
        turnOverRateFormatter=TurnOverRateFormatter.getInstanc();
        formatterMap.put(TURNOVERRATEFORMATTER, turnOverRateFormatter);
        warrantChartFormatter=WarrantChartFormatter.getInstance();
        formatterMap.put(WARRANT_CHARTFORMATTER,warrantChartFormatter);
        // map every field listed under a formatter name to that formatter
        Set<Map.Entry<String,String[]>> formatterEntrySet=MQS.formatterMap.entrySet();
        Iterator<Map.Entry<String,String[]>> formatterEntryIterator=formatterEntrySet.iterator();
        int j=0;
        while (formatterEntryIterator.hasNext()){
            Map.Entry<String,String[]> formEntry=formatterEntryIterator.next();
            String formtterName=formEntry.getKey();
            // A name missing from the registry gives null here. Its fields then map to null, which
            // formatStruct treats like no formatter. For example, an entry from DoubleFormatter to
            // {X, Y} puts X to doubleFormatter and Y to doubleFormatter.
            Formatter formatter=formatterMap.get(formtterName);
            // An entry whose field array is null would throw NullPointerException at the length
            // check below and stop the rest of the pass.
            String[] fieldNameArrays=formEntry.getValue();
            for(int i=0;i<fieldNameArrays.length;i++){
                String filedName=fieldNameArrays[i];
                // If a field is listed under two formatter names, the entry iterated last decides
                // its formatter.
                fieldFormatMap.put(filedName,formatter);
            }
            j++;
        }
    }
}
