/*
 * Base for top-level fragments whose host activity must implement BaseBackHandlerInterface. Each
 * fragment may own one child content fragment in childFM, which is removed when the view is
 * destroyed. Messages posted to mHandler go to the subclass's _refresh or _refreshUI. Subclasses
 * subscribe to and unsubscribe from quotes over the shared TCP sender through sendQuoteRequest and
 * removeQuoteRequest. onStart reapplies the global language setting each time the fragment starts.
 */
package com.talrotia.android.baseclass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseFragment extends Fragment {

    private static final String TAG = "BaseFragment";

    public interface BaseBackHandlerInterface {
        /** 更新Fragment焦点到activity */
        void setBaseSelectedFragment(BaseFragment baseFragment);
    }

    protected BaseBackHandlerInterface backHandlerInterface;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This check fails fast in onCreate: a host that does not implement the interface throws
        // ClassCastException here, before backHandlerInterface is ever used.
        if (!(getActivity() instanceof BaseBackHandlerInterface)) {
            throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
        } else {
            backHandlerInterface = (BaseBackHandlerInterface) getActivity();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // After detach, this sets the support library's private mChildFragmentManager field to
            // null by reflection. If that field cannot be found, the NoSuchFieldException is
            // rethrown as a RuntimeException and detach crashes.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public boolean onBackPressed() {
        return false;
    }

	public void changeMenu(int prePosition) {
	}

	public BaseFragment() {
	}

	/**
	 * The subclass creates and adds this child; onDestroyView removes it and resets the field to
	 * null.
	 */
	public RefreshContentFragment childFM;

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, this + "   OnResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.d(TAG, this + "   onPause");
	}

	@Override
	public void onStart() {
		super.onStart();
		// SettingHandler.globalLan must hold a decimal integer string, because Integer.valueOf
		// throws NumberFormatException on anything else, and this runs on every start.
		SettingHandler.changeLan(MQS.overall_context, Integer.valueOf(SettingHandler.globalLan));
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (childFM!=null){
			// commitAllowingStateLoss is used because onDestroyView can run after the state has
			// been saved, when a plain commit would throw IllegalStateException. Setting childFM
			// to null afterwards stops a removed child from being reused.
			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.remove(childFM);
			transaction.commitAllowingStateLoss();
			childFM = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment. A
	 * positive what goes to _refreshUI. A what of zero or below treats obj as a List<DataStruct>,
	 * so a message with any other obj throws ClassCastException inside handleMessage.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0)
				_refreshUI(msg);
			else
				_refresh((List<DataStruct>)msg.obj);
		}

	};

	public abstract void _refresh(final List<DataStruct> data);
	public abstract void _refreshUI(Message msg);

	/**
	 * 向服务器发起请求
	 * 
	 * @param stockNumber
	 * @param filed
	 * @param flag
	 */
	public void sendQuoteRequest(List<String> stockNumber, List<String> filed, String flag) {
        // The sender receives these copies, not the caller's lists. A null stockNumber or filed
        // throws NullPointerException at this point. An empty stockNumber returns before any
        // connection check.
        List<String> newStockNumber = new ArrayList<String>(stockNumber);
        List<String> newFiled = new ArrayList<String>(filed);
		
		if(newStockNumber == null || newStockNumber.size() ==0)
			return;
		
		// With no TCP connection, NETWORT_ERROR is reported, tagged with this fragment's string,
		// and nothing is sent. Otherwise the add command goes out only when the controller and its
		// sender exist and both lists are non-empty.
		if(!ConnectionTool.checkTcpConnection())
		{
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR,  this+"sendQuoteRequest()");
		}
		else
		{
			if(TCPCommunicate.tcpConnectController != null)
			{
				if(TCPCommunicate.tcpConnectController.getTCPSender() != null)
				{
					if(newStockNumber != null && newStockNumber.size() > 0 && newFiled != null && newFiled.size() > 0)
					{
						TCPCommunicate.tcpConnectController.getTCPSender().sendAddQuoteCommand("1",newStockNumber, newFiled,flag);					
					}
				}
			}
		}
	}

	public void removeQuoteRequest(List<String> stockNumber, List<String> filed) {
		// The remove command is sent only when the update type is "1"; with any other type this
		// does nothing. Unlike the RefreshContentFragment version, the caller's list is left
		// untouched.
		if (SettingHandler.updateType.equals("1")) {
			if (stockNumber != null && stockNumber.size()>0 && filed != null && filed.size()>0
                    && TCPCommunicate.tcpConnectController != null && TCPCommunicate.tcpConnectController.getTCPSender() != null) {
                TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(stockNumber, filed);
			}
		}
	}

}
