/*
 * Shows a bottom-anchored popup holding a wheel of strings and reports the chosen entry to the
 * caller's Handler. openWheelPopupWindow inflates the layout, builds the wheel from currWheelList
 * and currWheelIndex, and wires two listeners. A finished scroll and the OK button each send
 * message 0, whose Bundle carries itemValue and itemIndex, and OK also dismisses. Both listeners
 * and the setter share currWheelIndex, and the isShowing flag follows open and dismiss.
 */
package com.telvezo.components;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.MQS;
import com.telvezo.components.wheelkeyboard.OnWheelScrollListener;
import com.telvezo.components.wheelkeyboard.QuantityWheelAdapter;
import com.telvezo.components.wheelkeyboard.WheelView;
import com.telvezo.util.Util;

import java.util.ArrayList;
import java.util.List;

public class QuantityWheelPop {
	
	Context mContext;
	private int visibleItems = 6;
	View parentView;
	private Handler wheelhandler;
	private int currWheelIndex = 0;
	WheelView wheel_quantity;
	private PopupWindow wheelPopupWindow = null;
	private List<String> currWheelList = new ArrayList<String>();
	private boolean isShowing = false;
	private boolean scrolling = false;
	
	public QuantityWheelPop(Context mContext, View parentView, List<String> codelist, Handler mHandler ) {
		this.currWheelList = codelist;
		this.mContext = mContext;
		this.parentView = parentView;
		setWheelhandler(mHandler);
	}
	
	/**
	 * Takes effect on the next openWheelPopupWindow, which reads it when building the wheel; it
	 * must index into currWheelList, or the get call that fills the message throws.
	 */
	public void setCurrWheelIndex(int index){
		this.currWheelIndex = index;
	}
	
	public void setCurrWheelList(List<String> list){
		this.currWheelList= list;
		
	}
	public void dismiss(){
		dissmissWheelPopupWindow();
	}
	
	public void openWheelPopupWindow() {

        LayoutInflater mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.ipo_quantity_wheelpop,
                null);
        wheel_quantity = (WheelView) popupView
                .findViewById(R.id.wheel_quantity);
        TextView wheel_ok = (TextView) popupView.findViewById(R.id.wheel_ok);
        // Dismissal sets the window to null, so each open after a dismiss builds a new window of
        // screen width and 260 dp height around the newly inflated view.
        if (wheelPopupWindow == null) {
            wheelPopupWindow = new PopupWindow(popupView, MQS.screenWidth,
                    Util.dip2px(mContext,260));
        }
        wheelPopupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        wheelPopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        wheel_quantity.setViewAdapter(new QuantityWheelAdapter(mContext,currWheelList,QuantityWheelAdapter.MAIN_TYPE));
        wheel_quantity.setVisibleItems(visibleItems);
        wheel_quantity.setCurrentItem(currWheelIndex);
        wheel_quantity.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				scrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				scrolling = false;
				// Stores the landed index so a later OK press reports the same entry, e.g.
				// stopping on the third item sends itemIndex 2.
				currWheelIndex = wheel.getCurrentItem();
				Bundle bundle = new Bundle();
				bundle.putString("itemValue",currWheelList.get(currWheelIndex));
				bundle.putInt("itemIndex", currWheelIndex);
				sendMessage(0, bundle);
			}
        });
        wheel_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("itemValue",currWheelList.get(currWheelIndex));
				bundle.putInt("itemIndex", currWheelIndex);
				sendMessage(0, bundle);
				dissmissWheelPopupWindow();
		}});
		
		setShowing(true);
	}
	
	private void dissmissWheelPopupWindow() {
		// Checking isShowing avoids dismissing twice; the flag is cleared even when no window was
		// shown.
		if (wheelPopupWindow != null && wheelPopupWindow.isShowing()) {
		
			wheelPopupWindow.dismiss();
			wheelPopupWindow = null;
			
		}
		setShowing(false);

	}

	public void setShowing(boolean isShow){
		this.isShowing = isShow;
	}
	
	public boolean isShowing(){
		return isShowing;
	}

	
	public Handler getWheelhandler() {
		return wheelhandler;
	}
	public void setWheelhandler(Handler wheelhandler) {
		this.wheelhandler = wheelhandler;
	}
	/**
	 * Without a handler the selection is dropped silently; msg.obj carries the Bundle rather than
	 * setData.
	 */
	private void sendMessage(int what, Bundle bundle) {
		if (wheelhandler != null) {
			Message msg = new Message();
			msg.obj = bundle;
			msg.what = what;
			wheelhandler.sendMessage(msg);
		}
	}

}
