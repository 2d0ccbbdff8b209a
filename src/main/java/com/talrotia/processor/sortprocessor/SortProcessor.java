/*
 * Turns one sort message into a SortStruct and queues it in QuoteProcessor's shared cacheList
 * under MQS.lockObject. Unless either MQS stop flag is set, it then drains the whole cache and
 * posts the drained list to the current main fragment's handler. While a flag is set, structs pile
 * up in the cache and go out with the next batch.
 */
package com.talrotia.processor.sortprocessor;

import com.talrotia.global.MQS;
import com.talrotia.processor.Processor;
import com.talrotia.processor.quoteprocessor.QuoteProcessor;
import com.talrotia.storage.struct.SortStruct;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SortProcessor extends Processor {
    @Override
    public void process(Vector<String> input) {
        String codeString;
        // readHeader runs before seqNo and listSize are parsed below.
        readHeader(input);
        Vector<String> quoteCodeList=new Vector<String>();
        // A message holding only its header line yields an empty code list; otherwise element 1
        // holds the codes.
        if (input.size()==1){
            quoteCodeList=new Vector<String>();
        }else {
            codeString=input.get(1);
            quoteCodeList =readLine(codeString);
        }
        SortStruct struct=new SortStruct();
        struct.setCodeList(quoteCodeList);
        // Non-numeric seqNo or listSize text throws NumberFormatException, and the struct is then
        // never cached.
        struct.setSeqNo(Integer.parseInt(this.seqNo));
        struct.setListSize(Integer.parseInt(listSize));
        synchronized (MQS.lockObject){
        	QuoteProcessor.cacheList.add(struct);	
        }
        if(!MQS.isNeedStopPushDataConditionsOne
        &&!MQS.isNeedStopPushDataConditionsTwo
        ){
        	List<Object> quoteList;
        	synchronized (MQS.lockObject){
        		// Copying and clearing under the same lock means no struct added by other code
        		// holding MQS.lockObject is lost or sent twice.
        		quoteList = new ArrayList<Object>(QuoteProcessor.cacheList);
        		QuoteProcessor.cacheList.clear();
        	}
        	// Posts the drained batch as a message with what -1 and the list as its obj.
        	MQS.currentMainFragment.mHandler.sendMessage(MQS.currentMainFragment.mHandler.obtainMessage(-1,quoteList));
        }
        
    }
}
