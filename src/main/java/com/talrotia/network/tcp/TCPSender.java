/*
 * Builds text command frames and writes them to a TCP socket's output stream. Every command resets
 * the shared len and reqID fields, writes a header of len, request id and sequence number into the
 * shared writeObject buffer, appends the command fields and a newline, then writes the buffer.
 * Most command methods are synchronized because they share these fields. setTCPSocket must run
 * before any send, since it supplies the stream and resets the sequence counter. codeFieldMap
 * counts, per code and field, how many "2"-type quote adds are active, so quote removal only
 * unsubscribes fields whose count reaches zero.
 */
package com.talrotia.network.tcp;

import com.talrotia.global.MQS;
import com.talrotia.network.Sender;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.WriteObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TCPSender implements Sender{
	
	/**
	 * Assigned only in setTCPSocket, so every send depends on that call having happened.
	 */
	OutputStream os;
	String reqID;
	String len;
	/**
	 * Running sequence counter, bumped by commands that allocate a new sequence number and reset
	 * to 0 by setTCPSocket.
	 */
	int seqNo;
	Socket tcpSocket;
	WriteObject writeObject;
	/**
	 * Per-code map of field id to subscription count; sendAddQuoteCommand increments it and
	 * sendRemoveQuoteCommand decrements it.
	 */
	public Map<String, HashMap<String,Integer>> codeFieldMap = new HashMap<String, HashMap<String,Integer>>();
	public TCPSender(Socket s){
	}
	

	/**
	 * Writes the raw command plus a newline with no header, encoded in the platform default
	 * charset.
	 */
	public void sendTestCommand(String command){
		String s = command + '\n';
		try {
			os.write(s.getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the caller's seqNo in the header without touching the counter, and returns that same
	 * number.
	 */
	public synchronized int sendAddSortRecCommand(String reqID, int seqNo, String commandType, String code, String sortFieldID, String order, int start,
			int recordNum, String sortOrder, String filters ){
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		len = "-1";
		this.reqID = reqID;
		// The int overload creates a new WriteObject, so the fields below never land on a previous
		// command's buffer.
		writeHeader(seqNo);
		writeObject.append(commandType);
		writeObject.append(sortFieldID);
		writeObject.append(code);
		writeObject.append(order);
		writeObject.append(start );
		writeObject.append(recordNum );
		writeObject.append(sortOrder);
		writeObject.append(filters);
		writeObject.append(',');
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return seqNo;
	}
	
	/**
	 * Login always uses request id "8" and a fresh sequence number.
	 */
	public void sendLoginCommand(String token){
		len ="-1";
		reqID = "8";
		seqNo = seqNo + 1;
		writeObject = new WriteObject();
		
		writeHeader();
		writeObject.append("1");
		writeObject.append(',');
		
		WriteObject writeObject1 = new WriteObject();
		writeObject1.append('\n');
		try {
			
			// The header part and the trailing newline use the default charset, while the token
			// bytes between them are ISO-8859-1.
			os.write(writeObject.toString().getBytes());			
			os.write(token.getBytes("ISO-8859-1"));
			os.write(writeObject1.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Unlike the no-argument and String overloads, this one starts a fresh buffer itself.
	 */
	public void writeHeader(int seqNo){
		writeObject = new WriteObject();
		writeObject.appendHeader(len);
		writeObject.append(reqID);
		writeObject.append(String.valueOf(seqNo));
	}
	
	/**
	 * send the command of add quote record
	 * @param codes	
	 * @param fieldIDs
	 * @param commandType  "2" also counts the subscribed fields per code
	 */
	public synchronized void sendAddQuoteCommand(String req, List<String>codes, List<String>fieldIDs, String commandType){
		
		// These flags are cleared before validation, so they reset even when nothing is sent.
		MQS.isNeedStopPushDataConditionsOne = false;
		MQS.isNeedStopPushDataConditionsTwo = false;
		if(codes==null){
			return;
		}
		// Removes every empty code from the caller's own list.
		while(codes.contains("")){
			codes.remove("");
		}
		// Request "9" may be sent with no fields; any other request needs at least one field.
		if(codes.size() == 0 || (!(req.equals("9")) && (fieldIDs==null || fieldIDs.size()==0))) {
			return;
		}
		
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		len = "-1";
		reqID = req;
		seqNo = seqNo + 1;
		writeObject = new WriteObject();
		
		writeHeader();
		// Any command type equal to "2" counts fields, whether a constant or built at run
		// time.
		if("2".equals(commandType)){
			for(String code: codes){
				HashMap<String,Integer> fieldMap = codeFieldMap.get(code);
				if(fieldMap==null){
					fieldMap = new HashMap<String,Integer>();
					codeFieldMap.put(code, fieldMap);
				}
				for(String fid:fieldIDs){
					// Each add bumps the count once per listed field, so adding code "1" with
					// fields 34 and 2 twice leaves both counts at 2.
					Integer count = fieldMap.get(fid)==null? 0 : fieldMap.get(fid);
					count++;
					fieldMap.put(fid, count);
				}
			}
			
		}
		writeObject.append(commandType);

		writeObject.append(constructCodes(codes));
		// constructFields removes duplicates, but the counting above used the raw list, so a
		// repeated field id is counted twice.
		if(fieldIDs!=null&&fieldIDs.size()!=0)	writeObject.append(constructFields(fieldIDs, "add"));
		
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"sendAddQuoteCommand()");
		} catch (Exception e) {
			e.printStackTrace();
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"sendAddQuoteCommand()");
		}
	}
	
	
	/**
	 * send the command of remove quote record
	 * @param codes	
	 * @param fieldIDs
	 */
	public synchronized void sendRemoveQuoteCommand(List<String>codes, List<String>fieldIDs){
		// Unlike adds, a remove with no fields is dropped before any work is done.
		if(codes==null||codes.size()==0||fieldIDs==null||fieldIDs.size()==0){
			return;
		}
		while(codes.contains("")){
			codes.remove("");
		}
		if(codes.size() == 0){
			return;
		}
		len = "-1";
		reqID = "1";
		
		List<String> removeAllFieldCodeList = new ArrayList<String>();
		HashMap<String,List<String>> specialMap = new HashMap<String,List<String>>();
		for(String code:codes){
			// Codes that were never counted as "2"-type adds are skipped and get no remove
			// command.
			HashMap<String,Integer> fieldMap = codeFieldMap.get(code);
			if(fieldMap!=null){
				Integer count;
				boolean specialHandle = false;

				List<String> fieldList = new ArrayList<String>();
				for(String fid:fieldIDs){
					// Example: with f1 at 2 and f2 at 1, removing both drops f1 to 1, which marks
					// special handling, and drops f2 to 0, so only f2 is removed for this code.
					count = fieldMap.get(fid);
					if(count!=null){
						count --;
						if(count>0){
							specialHandle = true;
						}else{
							count = 0;
							fieldList.add(fid);
						}
					}
					// A field with no count is stored with a null value, which sendAddQuoteCommand
					// later reads as 0.
					fieldMap.put(fid, count);
				}
				// Codes that still hold some field get their own frame listing only the fields
				// that reached zero; if that list is empty, writRemoveObject sends nothing.
				if(specialHandle){
					specialMap.put(code, fieldList);
					List<String> tempList = new ArrayList<String>();
					tempList.add(code);
					writRemoveObject(tempList,fieldList);
				}else{
					removeAllFieldCodeList.add(code);
				}
			}
		}
		// Codes whose listed fields all reached zero share one frame with the full field list.
		writRemoveObject(removeAllFieldCodeList,fieldIDs);
		
	}
	/**
	 * Reuses the current seqNo and reqID without incrementing, so several frames from one removal
	 * share a sequence number.
	 */
	public synchronized void writRemoveObject(List<String> codes,List<String> fieldIDs){
		if(codes==null||codes.size()==0||fieldIDs==null||fieldIDs.size()==0){
			return;
		}
		writeObject = new WriteObject();
		writeHeader();
		writeObject.append("3");
		writeObject.append(constructCodes(codes));
		writeObject.append(constructFields(fieldIDs, "remove"));
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException ioex) {
			ioex.printStackTrace();
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"writRemoveObject()");
		} catch (Exception ex) {
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"writRemoveObject()");
			ex.printStackTrace();
		}
	}
	
	/**
	 * A seqNo of -1 allocates the next counter value; any other value is reused. The number used
	 * is returned so it can be passed to sendRemoveSortCommand.
	 */
	public synchronized int sendAddSortCommand(String reqID,int seqNo,String commandType, String code, String sortFieldID, String order, int start,
			int recordNum, String sortOrder, String filters ){ 
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		len = "-1";
		this.reqID = reqID;
		writeObject = new WriteObject();
		if(seqNo ==-1){
			
			this.seqNo = this.seqNo + 1;
			seqNo =this.seqNo;
			writeHeader();
		}else{
			writeHeader(String.valueOf(seqNo));
		}
		
		writeObject.append(commandType);
		writeObject.append(sortFieldID);
		writeObject.append(code);
		writeObject.append(order);
		writeObject.append(start);
		writeObject.append(recordNum);
		writeObject.append(sortOrder);
		writeObject.append(filters);
		writeObject.append(',');
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"sendAddSortCommand()");
		} catch (Exception e) {
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"sendAddSortCommand()");

		}
		return seqNo;
	}
	
		
	/**
	 * Removes sort subscriptions under the sequence number returned when they were added, using
	 * operation "3".
	 */
	public synchronized void sendRemoveSortCommand(String reqID, int seqNo,String sortFieldIds){			
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		len = "-1";
		this.reqID = reqID;
		writeObject = new WriteObject();
		writeHeader(String.valueOf(seqNo));
		writeObject.append("3");
		writeObject.append(sortFieldIds);
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException e) {
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"sendRemoveSortCommand()");
		} catch (Exception e) {
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,this+"sendRemoveSortCommand()");
		}
	}
	
	/**
	 * Always allocates a new sequence number, and returns it so the caller can later remove this
	 * broker request.
	 */
	public synchronized int sendAddBrokerCommand(String type, List<String> brokers, String indCode, String total){
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		len = "-1";
		reqID = "7";
		writeObject = new WriteObject();
		seqNo = seqNo + 1;
		seqNo =seqNo;
		writeHeader();
		writeObject.append("2");
		writeObject.append(type);
		
		String brokerCode = constructCodes(brokers);
		writeObject.append(brokerCode);
		writeObject.append(indCode);
		// total is sent twice joined by '|', so "20" becomes "20|20".
		writeObject.append(total+"|"+total); 
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return seqNo;
	}
	
	
	
	/**
	 * Uses the seqNo returned by sendAddBrokerCommand; the list is joined by constructCodes, which
	 * returns null when it is empty.
	 */
	public synchronized void sendRemoveBrokerCommand(int seqNo, String type, List<String> brokerCodes, boolean ifRemove){
		try {
			os.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		len = "-1";
		reqID = "7";
		
		writeObject = new WriteObject();
		writeHeader(String.valueOf(seqNo));
		writeObject.append("3");
		writeObject.append(type);
		String brokerCode = constructCodes(brokerCodes);
		writeObject.append(brokerCode);
		writeObject.append('\n');
		try {
			os.write(writeObject.toString().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the items with '|' in list order, e.g. ["1","2"] becomes "1|2"; returns null for a
	 * null or empty list.
	 */
	public String constructCodes(List v){
		StringBuilder sb = new StringBuilder();
		if(v == null||v.size() == 0){
			return null;
		}
		for(int i = 0; i < v.size(); i++){
			String fieldID = (String)v.get(i);
			sb.append(fieldID);
			sb.append('|');
		}
		// Drops the separator added after the last item.
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
	/**
	 * Joins the distinct ids with '|' in HashSet iteration order, so the output order may differ
	 * from the list's; returns null for a null or empty list.
	 */
	public String constructFields(List v, String target){
		StringBuilder sb = new StringBuilder();
		if(v == null||v.size() == 0){
			return null;
		}
		Set<String> set = new HashSet<String>();
		set.addAll(v);
		for(String fieldID:set){
			sb.append(fieldID);
			sb.append('|');
		}
		sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
		
	}
	/**
	 * Appends to the existing writeObject, so the caller must create the buffer first.
	 */
	public void writeHeader(){
		writeObject.appendHeader(len);		
		writeObject.append(reqID);
		writeObject.append(seqNo);
	}
	
	public void writeHeader(String seqNo){
		writeObject.appendHeader(len);		
		writeObject.append(reqID);
		writeObject.append(seqNo);
	}

	/**
	 * Takes the output stream from the socket and restarts sequence numbering at 0 for the new
	 * connection.
	 */
	public void setTCPSocket(Socket tcpSocket){
		try {
			this.tcpSocket = tcpSocket;
			os = tcpSocket.getOutputStream();
		} catch (IOException e) {
			e.printStackTrace();
		}
		seqNo = 0;
	}
}
