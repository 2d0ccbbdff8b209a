/*
 * Feeds a list view with one row per IPO application, binding status, date, quantity, amounts and
 * stock fields from each IPOApplicationStruct into a recycled row layout. Each row is inflated
 * once, and its child views are cached in a ViewHolder stored as the row's tag, so later calls
 * only rebind data. Every method reads appList directly, so setAppList swaps the data without
 * copying it. Each row's detail button opens an EIPOAppDetailsFM through the IPO main fragment,
 * passing the application's request id.
 */
package com.telvezo.eipo;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.ipo.IPOMainFM;
import com.telvezo.struct.EIPOStatusStruct;
import com.telvezo.struct.IPOApplicationStruct;
import com.telvezo.util.Util;

import java.util.ArrayList;

/**
 * An Adapter of IPO application list that extends BaseAdapter
 */
public class EIPOApplicationAdapter extends BaseAdapter{
    Activity mContext;
    Fragment fm;
    ArrayList<IPOApplicationStruct> appList;
    IPOMainFM ipoMainFM;
    private LayoutInflater mInflater;
    private Resources res;

    /**
     * Class for Holding all the views
     */
    class ViewHolder{
        TextView eipo_allotted_share,eipo_status,eipo_creation_date,eipo_quantity,
                eipo_stock_ccy,eipo_app_amt,eipo_stock,
                eipo_handling_fee_ccy,eipo_refund_amt;
        LinearLayout eipo_allotted_share_lin;
        Button eipo_detail_btn;
    }

    /**
     * Constructor of EIPOApplicationAdapter
     * @param fm , the hosting fragment
     * @param appList , a list of IPO application structs
     * @param ipoMainFM , the IPO main fragment used to open the details page
     */
    public EIPOApplicationAdapter(Fragment fm,  ArrayList<IPOApplicationStruct> appList, IPOMainFM ipoMainFM) {
        this.fm = fm;
        // The fragment must already be attached to an activity here, because the inflater and
        // resources below are both taken from this activity.
        this.mContext = fm.getActivity();
        this.appList = appList;
        mInflater = LayoutInflater.from(mContext);
        res = mContext.getResources();
        this.ipoMainFM = ipoMainFM;
    }

    /**
     * Set the value of the application list
     * @param appList
     */
    public void setAppList(ArrayList<IPOApplicationStruct> appList){
        // Only the reference is replaced and no change notification is sent, so the caller must
        // still tell the list view to refresh.
        this.appList = appList;
    }

    @Override
    public int getCount() {
        // A null list here would throw, so appList must be set before the list view asks for rows.
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list content changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final IPOApplicationStruct appStruct = appList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.eipo_applist_item,null);
			 /* Associate this View object with the holder (optimize the process) */
            holder = new ViewHolder();
            holder.eipo_allotted_share = (TextView) convertView.findViewById(R.id.eipo_allotted_share);
            holder.eipo_status = (TextView) convertView.findViewById(R.id.eipo_status);
            holder.eipo_creation_date = (TextView) convertView.findViewById(R.id.eipo_creation_date);
            holder.eipo_quantity = (TextView) convertView.findViewById(R.id.eipo_quantity);
            holder.eipo_stock_ccy = (TextView) convertView.findViewById(R.id.eipo_stock_ccy);
            holder.eipo_app_amt = (TextView) convertView.findViewById(R.id.eipo_app_amt);
            holder.eipo_stock = (TextView) convertView.findViewById(R.id.eipo_stock);
            holder.eipo_handling_fee_ccy = (TextView) convertView.findViewById(R.id.eipo_handling_fee_ccy);
            holder.eipo_refund_amt = (TextView) convertView.findViewById(R.id.eipo_refund_amt);
            holder.eipo_allotted_share_lin = (LinearLayout) convertView.findViewById(R.id.eipo_allotted_share_lin);
            holder.eipo_detail_btn = (Button) convertView.findViewById(R.id.eipo_detail_btn);
            // The holder is stored on the row so a recycled row skips the findViewById lookups
            // above.
            convertView.setTag(holder);
        } else {
            // A recycled row still shows the previous item's values, so every field below must be
            // rebound or hidden on each call.
            holder = (ViewHolder) convertView.getTag();
        }

        EIPOStatusStruct eipoStatusStruct = EIPOStatusStruct.getEIPOStatusStruct(mContext, appStruct.getStatus());
        holder.eipo_status.setText(eipoStatusStruct.getePIOStringResource());
        holder.eipo_status.setTextColor(res.getColor(eipoStatusStruct.getePIOColorResource()));
        holder.eipo_creation_date.setText(Util.iPODateFormatter(appStruct.getCreationDate()));
        // Quantity arrives as a string, is parsed as a float and truncated toward zero, so
        // "1500.0" becomes 1500; non-numeric text throws NumberFormatException.
        float qtyF = Float.valueOf(appStruct.getQuantity());
        int qtyI = (int) qtyF;
        holder.eipo_quantity.setText(Util.getFormattedQty(qtyI));
        holder.eipo_stock_ccy.setText(appStruct.getStockCcy());
        // The application amount string is parsed as a double before formatting, with the same
        // failure on non-numeric text.
        holder.eipo_app_amt.setText(Util.getFormattedAmountMoney(Double.valueOf(appStruct.getAppAmt())));
        // Stock code and name share one view, separated by two tabs.
        holder.eipo_stock.setText( appStruct.getStockCode() + "\t\t"+ appStruct.getStockName());
        holder.eipo_handling_fee_ccy.setText(appStruct.getHandlingFeeCcy());
        holder.eipo_stock_ccy.setText(appStruct.getStockCcy());
        // Only status "L" shows allotted shares and refund amount; any other status hides the
        // whole container, so stale values from a recycled row stay invisible.
        if(appStruct.getStatus().equals("L")){
            holder.eipo_allotted_share_lin.setVisibility(View.VISIBLE);
            // Allotted shares are truncated to an int the same way as quantity.
            float allottedShareF = Float.valueOf(appStruct.getAllottedShare());
            int allottedShareI = (int) allottedShareF;
            holder.eipo_allotted_share.setText(Util.getFormattedQty(allottedShareI));
            holder.eipo_refund_amt.setText(Util.getFormattedAmountMoney(Double.valueOf(appStruct.getRefundAmt())));
        }else{
            holder.eipo_allotted_share_lin.setVisibility(View.GONE);
        }

        // The listener is replaced on each bind so that a click uses the final appStruct captured
        // for this position, not the one a recycled row held before.
        holder.eipo_detail_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Bundle data = new Bundle();
                data.putString("appDetailsReqId", appStruct.getReqId());
                // A new details fragment is built on each click and receives the request id under
                // the key "appDetailsReqId".
                EIPOAppDetailsFM eipoAppDetailsFM = new EIPOAppDetailsFM(ipoMainFM);
                eipoAppDetailsFM.setArguments(data);
                ipoMainFM.initFragment(eipoAppDetailsFM);
            }
        });
        return convertView;
    }
}
