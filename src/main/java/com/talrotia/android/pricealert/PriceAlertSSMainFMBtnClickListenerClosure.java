/*
 * Builds and sends a request to add price alerts for one code on a background thread, then reports
 * the outcome to the current main fragment's handler. The code and each filled-in input field are
 * read from the listener's mNPVH views, and each non-empty field adds a type number and its value
 * to two parallel lists in the query. The per-user alert limit is checked before any network call
 * is made.
 */
package com.talrotia.android.pricealert;

import com.dorravio.android.R;
import com.talrotia.android.formatter.PriceAlertFormatter;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;

import java.util.HashMap;

class PriceAlertSSMainFMBtnClickListenerClosure extends Thread
{
  final PriceAlertSSMainFM.BtnClickListener btnClickListener;

  PriceAlertSSMainFMBtnClickListenerClosure(PriceAlertSSMainFM.BtnClickListener paramBtnClickListener)
  {
    this.btnClickListener = paramBtnClickListener;
  }
  
  public void run() {
    String codeStr = this.btnClickListener.mNPVH.code.getText().toString();
    // Parsing and re-printing normalises the code, so "0700" is sent as "700".
    codeStr = Integer.valueOf(codeStr).toString();
    String addReq = MQS.overall_resources.getString(R.string.alert_url_add) + "?pid=" + MQS.gcm_pid + "&uid=" + ConnectionTool.uid + "&code=" + codeStr;
    String alerttype = "&alerttype=";
    String value = "&value=";
    // Counts how many alerts this request would add, one per non-empty field.
    int limit = 0;

    String bid = this.btnClickListener.mNPVH.bid.getText().toString();
    // Entries keep a trailing comma, so bid "10" with chg "2" yields "&alerttype=53,40," and
    // "&value=10,2,".
    if ((bid != null) && (!bid.equals(""))) {
      alerttype = alerttype + "53,";
      value = value + bid + ",";
      limit++;
    }
    
    String ask = this.btnClickListener.mNPVH.ask.getText().toString();
    if ((ask != null) && (!ask.equals(""))) {
      alerttype = alerttype + "52,";
      value = value + ask + ",";
      limit++;
    }

    String chg = this.btnClickListener.mNPVH.chg.getText().toString();
    if ((chg != null) && (!chg.equals(""))) {
      alerttype = alerttype + "40,";
      value = value + chg + ",";
      limit++;
    }

    String chg_per = this.btnClickListener.mNPVH.chg_per.getText().toString();
    if ((chg_per != null) && (!chg_per.equals(""))) {
      alerttype = alerttype + "36,";
      value = value + chg_per + ",";
      limit++;
    }

    String volume = this.btnClickListener.mNPVH.volume.getText().toString();
    if ((volume != null) && (!volume.equals(""))) {
      alerttype = alerttype + "38,";
      value = value + volume + ",";
      limit++;
    }

    String callpricce = this.btnClickListener.mNPVH.callprice.getText().toString();
    if ((callpricce != null) && (!callpricce.equals(""))) {
      // As the last possible entry it gets no trailing comma, so its type and value close both
      // lists.
      alerttype = alerttype + "202";
      value += callpricce;
      limit++;
    }

    // at most 20 alerts in total, counting the ones already set
    if(MQS.matchingAlertCount+limit>PriceAlertSSMainFM.MAXSIZE) {
      // Returning here means no request is sent when the limit would be exceeded.
      MQS.currentMainFragment.mHandler.sendEmptyMessage(PriceAlertSSMainFM.FAIL_ADD_ALERT_LIMIT);
      return;
    }
    
    // The request runs on this worker thread; results reach the UI only as handler messages
    // FAIL_ADD_ALERT, SUCCESS_ADD_ALERT or FAIL_ADD_ALERT_LIMIT.
    String addReqMsges = ConnectionTool.GetFromHttpServerForFree(addReq + alerttype + value);
    if ((addReqMsges == null) || (addReqMsges.equals(""))) {
      MQS.currentMainFragment.mHandler.sendEmptyMessage(PriceAlertSSMainFM.FAIL_ADD_ALERT);
      return;
    }
    PriceAlertFormatter paf = new PriceAlertFormatter();
    HashMap<String, String> res = paf.formatAddMsges(addReqMsges);
    // If the reply parses to null or an empty map, no message is sent to the handler.
    if ((res != null) && (res.size() > 0)) {
      String resultCode = res.get("resultCode");
      // Only a resultCode of exactly "0" counts as success; any other or absent code is reported
      // as failure.
      if ((resultCode != null) && (resultCode.equals("0")))
        MQS.currentMainFragment.mHandler.sendEmptyMessage(PriceAlertSSMainFM.SUCCESS_ADD_ALERT);
      else
        MQS.currentMainFragment.mHandler.sendEmptyMessage(PriceAlertSSMainFM.FAIL_ADD_ALERT);
    }
  }
}
