package com.talrotia.processor.quoteprocessor;

import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.global.MQS;
import com.talrotia.processor.Processor;
import com.talrotia.storage.StructFormatter;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.storage.struct.fieldstruct.FieldInfoStruct;
import com.talrotia.utilities.BrokerNameSender;
import com.talrotia.utilities.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Turns quote lines into QuoteStructs and hands them to the current fragment's handler in batches.
 */
public class QuoteProcessor extends Processor
{
	String[] tempresult;
	boolean isSendTheMessage = false;
	public static List<Object> cacheList = new ArrayList<Object>();
	public String[] getTempresult()
	{
		return tempresult;
	}
	Date dateFirst;
	/***
	 * the flag of first time send message to Reframe
	 */
	boolean isTheFirstTime = true;
	Map<String, List<String>> fieldMapping;
	BrokerNameSender brokerNameSender;
	double timeCurrent = 0;
	double currentTimeOnDraw;

	int refreshCountOne = 0;
	int refreshCountTwo = 0;
	double DelayTime = 600;

	Double closeTemp;
	Double lowTemp;
	Double highTemp;
	Double openTemp;
	Long volumeTemp;

	DecimalFormat decimalFormat = new DecimalFormat("####0.0##");
	/**
	 * PROCESS AND CONSTRUCT THE RETURNED LINES
	 * 
	 * <ul type="bullet">
	 * <li>LINE 1 HOLDS THE FIELD IDS, EVERY FOLLOWING LINE THE VALUES OF ONE CODE.</li>
	 * <li>THIS SEQNO IS USED FOR CHECK POINT:</li>
	 * <li>WHICH WILL DETERMINE WHETHER THIS CODE IS A SNAPSHOT.</li>
	 * </ul>
	 */
	@Override
	public void process( Vector<String> struct )
	{
		readHeader(struct);
		if ( struct.size() > 1 )
		{
			String fieldIDs = struct.get(1);
			Vector<String> a_FieldIDs = readLine(fieldIDs);
			/***new quote queue*/
			QuoteQueue quoteQueue = new QuoteQueue();
			/***traverse*/
			for ( int i = 2; i < struct.size(); i++ )
			{
				String fieldValues = struct.get(i);
				try
				{
					String[] a_FieldValues = StringUtil.buildCsvArray(fieldValues);
					// Every value line must reach codeTarget; a short line throws and is skipped
					// by the catch below.
					String code = a_FieldValues[codeTarget];

					// Get the broker names, after first time processing
					if ( a_FieldIDs.size() > 1 && a_FieldIDs.get(1).equals("108") && a_FieldValues.length > 1 )
					{
						// only for codes not yet flagged
						if ( !brokerNameSender.getFlag_SpecialCodes(code) )
						{
							brokerNameSender.finishInitBrokerNames(code, a_FieldValues[1]);
							if ( !brokerNameSender.isSpecialCode(code) ) continue;
						}
					}

					String shortCode = code;
					boolean isSnapshot;
					// Any non-empty seqNo from the header marks every struct of this batch as a
					// snapshot.
					if ( seqNo != null && seqNo.equals("")==false ) isSnapshot = true;
					else isSnapshot = false;
					/***create quote struct*/
					QuoteStruct quoteStruct = construct(shortCode, a_FieldIDs, a_FieldValues, isSnapshot);
					/***format*/
					StructFormatter formatStruct = StructFormatter.getInstance();
					formatStruct.formatStruct(code, quoteStruct);
					/***add struct*/
					quoteQueue.addStruct(quoteStruct);
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}
			}
			
			List<Object> quoteList;
			synchronized(MQS.lockObject){
			/** add cache */
			cacheList.add(quoteQueue);
	       
			// Simplifies to: logged on and either stop condition set; the data then stays in
			// cacheList.
			if(MQS.isLoginOn && ((!MQS.isLoginOn  || MQS.isNeedStopPushDataConditionsOne || MQS.isNeedStopPushDataConditionsTwo) )){
				return;
			}
			
			/***creat copy and clear array */
			quoteList = new ArrayList<Object>(cacheList);
			cacheList.clear();
			}
			if(MQS.currentMainFragment != null && MQS.currentMainFragment.mHandler != null && quoteList!=null)
				MQS.currentMainFragment.mHandler.sendMessage(	MQS.currentMainFragment.mHandler.obtainMessage(-1,quoteList));
		}
	}

	/**
	 * constructure creat struct from field ids and values
	 * <ul>
	 * <li>each value is also added under the fields mapped to its field id</li>
	 * </ul>
	 */
	public synchronized QuoteStruct construct( String TC, Vector<String> a_FieldIDs, String[] a_FieldValues, boolean isSnapshot )
	{
		/** curret code */
		QuoteStruct quoteStruct = new QuoteStruct(TC);
		/** struct map*/
		Map<String, Object> field = quoteStruct.getFieldValueMap();
		/** fieldmap */
		Map<String, List<String>> map = RefreshContentFragment.codeFieldMapping.get(TC);
		/** traverse fieldids */
		for ( int i = 0; i < a_FieldIDs.size(); i++ )
		{
			String fieldID_NowItem = a_FieldIDs.get(i);
			/** struct item*/
			FieldInfoStruct fields = new FieldInfoStruct(fieldID_NowItem);
			// a_FieldValues needs at least as many entries as a_FieldIDs, or this throws
			// ArrayIndexOutOfBoundsException.
			String valuesItem = a_FieldValues[i];
			fields.setValue(valuesItem);
			fields.setSnapshot(isSnapshot);
			if ( map != null && map.containsKey(fieldID_NowItem) )
			{
				List<String> list_fieldID = map.get(fieldID_NowItem);
				if ( list_fieldID != null && list_fieldID.size() !=0 )
				{
					for ( int j = 0; j < list_fieldID.size(); j++ )
					{
						/** current item */
						FieldInfoList fieldInfoList = (FieldInfoList) field.get(list_fieldID.get(j));
						if ( fieldInfoList == null )
						{
							fieldInfoList = new FieldInfoList();
						}
						fieldInfoList.add(fields);
						try
						{
							field.put(list_fieldID.get(j), fieldInfoList);
						}
						catch ( Exception e )
						{
							e.printStackTrace();
							System.err.println("QuoteProcessor exception");
						}
					}
				}
			}
			// A fresh list, so a mapped field with the same id as this one is replaced, not
			// merged.
			FieldInfoList fieldInfoList = new FieldInfoList();
			fieldInfoList.add(fields);
			/** own entry of the field id */
			field.put(a_FieldIDs.get(i), fieldInfoList);
		}
		return quoteStruct;
	}

	public void setBrokerNameSender( BrokerNameSender brokerNameSender )
	{
		this.brokerNameSender = brokerNameSender;
	}

	/**
	 * Sends a copy of cacheList and clears it, so later add or clear calls do not change what
	 * the handler sees.
	 */
	public static void refreshScreen()
	{
		synchronized(MQS.lockObject){
			if(cacheList.size() != 0)
			{
				List<Object> quoteList = new ArrayList<Object>(cacheList);
				cacheList.clear();
				MQS.currentMainFragment.mHandler.sendMessage((MQS.currentMainFragment.mHandler.obtainMessage(-1, quoteList)));
			}
		}
	}
}
