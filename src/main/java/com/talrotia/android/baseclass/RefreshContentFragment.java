/*
 * Base for content fragments that a main fragment hosts as children. While resumed, the fragment
 * registers itself with the host activity as the selected fragment, and it clears that on pause.
 * Data arrives through mHandler: REFRESH_DATA carries a List<DataStruct> for _refresh, LOGOUT runs
 * the shared error handling, and any other what goes to _refreshUI. Both data paths are dropped
 * while hadInitializeLayout is false. onResume sets that flag and onDestroyView clears it, so
 * updates reach only a fragment with a resumed, live view. codeFields and isNeedRefreshContent let
 * a subclass filter pushed updates by code and field.
 */
package com.talrotia.android.baseclass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.processor.ProcessorController;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class RefreshContentFragment extends Fragment {
	public List<String> codes = new ArrayList<>();
	/**
	 * These message codes are reserved. Any other what value is routed to _refreshUI, so a
	 * subclass's own codes must not equal these two.
	 */
	public static final int REFRESH_DATA = 756934658;
	public static final int LOGOUT = 12344321;

	/**
	 * This map is static, so every instance shares it and it outlives any single fragment.
	 */
	public static Map<String, Map<String, List<String>>> codeFieldMapping = new HashMap<>();
	protected List<String> fieldList;
	public Map<String, Object> resultMap = new HashMap<>();
	protected boolean isVisible = false;
	/**
	 * Maps a code to the field ids this fragment shows. While it is empty, isNeedRefreshContent
	 * accepts every update.
	 */
	public Map<String, List<String>> codeFields = new HashMap<String, List<String>>();
	public boolean isPrepared = false;

	public interface BackHandlerInterface {
		/** 更新Fragment焦点到activity */
		void setSelectedFragment(RefreshContentFragment backHandledFragment);
	}

	protected BackHandlerInterface backHandlerInterface;

	@Override
	public void onDetach() {
		super.onDetach();
	}

	public boolean onBackPressed() {
		return false;
	}

	public void changeCode(String code) {
	};

	public void refreshContent() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.d("RefreshContentFragment", this + ":onCreate");
		super.onCreate(savedInstanceState);

		// This check fails fast: a host that does not implement BackHandlerInterface throws
		// ClassCastException here, before onResume or onPause would use it.
		if (!(getActivity() instanceof BackHandlerInterface)) {
			throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
		} else {
			backHandlerInterface = (BackHandlerInterface) getActivity();
		}
	}

	@Override
	public void onResume() {
		LogUtil.d("RefreshContentFragment", this + ":onResume");
		super.onResume();
		// The fragment publishes itself on resume and publishes null on pause, so the activity's
		// selected fragment is always the one currently resumed. The flag is set afterwards so the
		// handler only starts passing refreshes once resume is complete.
		backHandlerInterface.setSelectedFragment(this);
		hadInitializeLayout = true;
	}

	@Override
	public void onPause() {
		LogUtil.d("RefreshContentFragment", this + ":onPause");
		super.onPause();
		backHandlerInterface.setSelectedFragment(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("RefreshContentFragment", this + ":onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		LogUtil.d("RefreshContentFragment", this + ":onDestoryView");
		super.onDestroyView();
		// Once the view is gone, the handler drops refreshes so _refresh does not touch released
		// views. The flag stays false until the next onResume, not just the next onCreateView.
		hadInitializeLayout = false;
	}

	@Override
	public void onStart() {
		LogUtil.d("RefreshContentFragment", this + ":onStart");
		super.onStart();
	}

	@Override
	public void onStop() {
		LogUtil.d("RefreshContentFragment", this + ":onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_DATA:
				// A non-list obj throws ClassCastException and a null obj throws
				// NullPointerException. Both are caught and printed, so a malformed message leaves
				// MQS.isRefresh unchanged.
				try {
					// only refresh once the layout has been initialized
					if (!interceptRefreshing() && ((List) msg.obj).size() > 0) {
						_refresh((List<DataStruct>) msg.obj);
					} else {
						// nothing was refreshed, so clear the refresh flag
						MQS.isRefresh = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LOGOUT:
				// This passes a fixed error payload to MQS.checkErrorMsg so the shared logout
				// error handling runs; the message's obj and data are ignored.
				String retMstg = "{\"errorCode\":RTN00003,\"errorMessage\":\"\"}";
				MQS.checkErrorMsg(retMstg, false);
				break;
			default:
				// Any other what, including 0, reaches _refreshUI only after the layout is
				// initialized. Unlike REFRESH_DATA, a message dropped here does not reset
				// MQS.isRefresh.
				if (!interceptRefreshing()) {
					_refreshUI(msg);
				}
			}
		}
	};

	public abstract void _refresh(final List<DataStruct> data);

	public abstract void _refreshUI(Message msg);

	public boolean hadInitializeLayout = false;

	/**
	 * True means the handler must drop the message.
	 */
	private boolean interceptRefreshing() {
		return !hadInitializeLayout;
	}

	/**
	 * 向服务器发起请求
	 * 
	 * @param list
	 * @param fList
	 * @param type
	 */
	public void sendQuoteRequest(List<String> list, List<String> fList, String type) {
		// Unlike the BaseFragment version, null and empty input returns quietly before copying. An
		// empty fList still passes this check, so with no connection the network error is
		// reported, and with a connection the size check below stops the send.
		if (list == null || list.size() == 0 || fList == null)
			return;
		List<String> stockList = new ArrayList<String>(list);
		List<String> filed = new ArrayList<String>(fList);
		if (!ConnectionTool.checkTcpConnection()) {
			ProcessorController.processNetError(ProcessorController.NETWORT_ERROR, this + "sendQuoteRequest()");
		} else {
			if (TCPCommunicate.tcpConnectController != null) {
				if (TCPCommunicate.tcpConnectController.getTCPSender() != null) {
					if (stockList != null && stockList.size() > 0 && filed != null && filed.size() > 0) {
						TCPCommunicate.tcpConnectController.getTCPSender().sendAddQuoteCommand("1", stockList, filed,
								type);
					}
				}
			}
		}
	}

	public void removeQuoteRequest(List<String> list, List<String> fList) {
		if (SettingHandler.updateType.equals("1")) {
			if (list != null && list.size() > 0 && fList != null && fList.size() > 0) {
				if (TCPCommunicate.tcpConnectController != null) {
					if (TCPCommunicate.tcpConnectController.getTCPSender() != null) {
						TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(list, fList);
						// After the remove command is sent, the caller's code list is cleared. A
						// second call with the same list therefore finds it empty and sends
						// nothing. Nothing is cleared when the update type is not "1" or the
						// sender is missing.
						list.clear();
					}
				}
			}
		}
	}

	public void onShowPopupBar() {
	}

	/**
	 * Returns true when no filter is set. Otherwise it returns true only if the code is registered
	 * and at least one requested field is among its fields. Example: codeFields {"700":
	 * ["a","b"]}, code "700", fieldIds ["c","b"] returns true at "b", while code "5" returns
	 * false. A null field list for a registered code throws inside the loop, is caught and
	 * printed, and the method returns false. A null fieldIds list for a registered code throws
	 * NullPointerException outside the try.
	 */
	public boolean isNeedRefreshContent(String code, List<String> fieldIds) {
		if (codeFields == null || codeFields.size() <= 0) {
			return true;
		} else {
			if (codeFields.containsKey(code)) {
				for (int i = 0; i < fieldIds.size(); i++) {
					String temStr = fieldIds.get(i);
					try {
						if (codeFields.get(code).contains(temStr)) {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return false;
			} else {
				return false;
			}
		}
	}
}
