/*
 * Fragment that shows one IPO application's details and lets the user unsubscribe from it.
 * onCreateView inflates the layout, binds the views and wires the back control. It then requests
 * the details using the login session id and the "appDetailsReqId" argument, so that argument must
 * be set before the view is created. The reply reaches apiDetailsRequestNoMsgHandler, is parsed
 * into struct, and a message to handler runs updateUI and swaps the loading panel for the content.
 * Unsubscribing follows a similar chain: confirm dialog, progress dialog, request, reply handler
 * storing the return code, then a result dialog.
 */
package com.telvezo.eipo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.ipo.IPOMainFM;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.utilities.LogUtil;
import com.telvezo.struct.EIPOAppDetailsStruct;
import com.telvezo.struct.EIPOStatusStruct;
import com.telvezo.util.TradeApi;
import com.telvezo.util.Util;

import java.util.Map;

public class EIPOAppDetailsFM extends Fragment {
	View view;
	TextView stockCode;
	TextView stockName;
	TextView quantity;
	TextView appAmt;
	TextView allottedShare;
	TextView refundAmt;
	TextView handlingFee;
	TextView status;
	TextView remark;
	TextView isMargin;
	TextView marginRatio;
	TextView depositAmt;
	TextView loanAmt;
	TextView intRate;
	TextView clientIntDay;
	TextView estIntAmt;
	TextView totalAmountPayment;
	LinearLayout fullscreen_loading_style;
	ScrollView main_scroll;
	Button btn_unsubscribe;

	Resources resources;
	/**
	 * Written by handleAppDetailsResponse and read by updateUI and the language helpers when
	 * handler processes EIPO_APP_DETAILS.
	 */
	EIPOAppDetailsStruct struct;
	/**
	 * Set only by the one-argument constructor. initView checks it for null before setting the
	 * title.
	 */
	IPOMainFM ipoMainFM;
	String sessionId;

	/**
	 * Return code of the latest unsubscribe reply, written by handleUnsubscribeResponse and read
	 * when EIPO_UNSUBSCRIBE is handled.
	 */
	String unsubscribeRtnCode;
	LinearLayout allottedshare_lin;
	LinearLayout refundamt_lin;

	/**
	 * The framework recreates fragments through a public no-argument constructor; this one leaves
	 * ipoMainFM null.
	 */
	public EIPOAppDetailsFM() {
	}

	public EIPOAppDetailsFM(IPOMainFM ipoMain) {
		ipoMainFM = ipoMain;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so layout params from container are not applied.
		view = inflater.inflate(R.layout.eipo_app_details, null);

		// initView must run first: the listener setup and the request both use the bound views and
		// the sessionId it reads.
		initView();
		initListener();
		sendEIPOAppDetailsRequest();
		return view;
	}

	void initView() {
		resources = getResources();

		stockCode = (TextView) view.findViewById(R.id.eipo_detail_stock_code);
		stockName = (TextView) view.findViewById(R.id.eipo_detail_stock_name);
		quantity = (TextView) view.findViewById(R.id.eipo_detail_quantity);
		appAmt = (TextView) view.findViewById(R.id.eipo_detail_app_amt);
		allottedShare = (TextView) view
				.findViewById(R.id.eipo_detail_allotted_share);
		refundAmt = (TextView) view.findViewById(R.id.eipo_detail_refund_amt);
		handlingFee = (TextView) view
				.findViewById(R.id.eipo_detail_handling_fee);
		status = (TextView) view.findViewById(R.id.eipo_detail_status);
		remark = (TextView) view.findViewById(R.id.eipo_detail_remark);
		isMargin = (TextView) view.findViewById(R.id.eipo_detail_is_margin);
		marginRatio = (TextView) view
				.findViewById(R.id.eipo_detail_margin_ratio);
		depositAmt = (TextView) view.findViewById(R.id.eipo_detail_deposit_amt);
		loanAmt = (TextView) view.findViewById(R.id.eipo_detail_loan_amt);
		intRate = (TextView) view.findViewById(R.id.eipo_detail_int_rate);
		clientIntDay = (TextView) view
				.findViewById(R.id.eipo_detail_client_int_date);
		estIntAmt = (TextView) view.findViewById(R.id.eipo_detail_est_int_date);
		totalAmountPayment = (TextView) view
				.findViewById(R.id.eipo_detail_total_amt_payment);
		fullscreen_loading_style = (LinearLayout) view
				.findViewById(R.id.fullscreen_loading_style);
		main_scroll = (ScrollView) view.findViewById(R.id.main_scroll);

		btn_unsubscribe = (Button) view.findViewById(R.id.btn_unsubscribe);

		allottedshare_lin = (LinearLayout) view
				.findViewById(R.id.allottedshare_lin);
		refundamt_lin = (LinearLayout) view.findViewById(R.id.refundamt_lin);

		// Read once here and reused for both the details request and the unsubscribe request.
		sessionId = ConnectionTool.loginDataMap.get("sessionId");
		if (ipoMainFM != null)
			ipoMainFM.setTitle(R.string.eipoapplications_detail_title);

	}

	void initListener() {
		// re_back is reached statically on IPOMainFM, so this replaces whatever click listener
		// that view had before.
		IPOMainFM.re_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ipoMainFM.removeFramgent();
			}
		});
	}

	/**
	 * Handles the details reply. It drops the message if the fragment is no longer added, ignores
	 * non-String payloads and parses only replies that MQS.checkErrorMsg does not flag.
	 */
	private Handler apiDetailsRequestNoMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (!isAdded())
				return;
            if (msg.obj instanceof String) {
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
					handleAppDetailsResponse(msg.obj.toString());
				}
			}
		}
	};

	/**
	 * Unlike the details handler, this one dismisses the progress dialog itself when the payload
	 * is not a String or is flagged as an error. On the parse path, showDialog dismisses it later.
	 */
	private Handler unsubscribeRequestNoMsgHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (!isAdded())
				return;
            if (msg.obj instanceof String) {
                LogUtil.d("msg", "toString = " + msg.obj.toString());
                if (!MQS.checkErrorMsg(msg.obj.toString(), false)) {
					handleUnsubscribeResponse(msg.obj.toString());
					return;
				}
			}
			dissmissProgressDiog();
		}
	};

	/**
	 * Shows the full-screen loading panel and hides the content until handler's EIPO_APP_DETAILS
	 * case reverses both. getArguments must not be null here.
	 */
	private void sendEIPOAppDetailsRequest() {
		fullscreen_loading_style.setVisibility(View.VISIBLE);
		main_scroll.setVisibility(View.GONE);

		String appDetailsReqId = getArguments().getString("appDetailsReqId");
		TradeApi.sendIPOApplicationDetails(this, sessionId, appDetailsReqId,
				apiDetailsRequestNoMsgHandler);
	}

	/**
	 * Builds a fresh struct and copies only the keys present in the reply. Numeric fields go
	 * through Double.parseDouble, so a value that is present but not numeric throws
	 * NumberFormatException. Only the return code "RTN00000" posts EIPO_APP_DETAILS; any other
	 * code leaves the loading panel showing.
	 */
	private void handleAppDetailsResponse(String responseMsg) {
		Map<String, String> dataMap = Util.getJSONData(responseMsg);
		struct = new EIPOAppDetailsStruct();

		String returnCode = dataMap.get("returnCode");
		if ("RTN00000".equals(returnCode)) {
			if (dataMap.containsKey("stockCode"))
				struct.setStockCode(dataMap.get("stockCode"));
			if (dataMap.containsKey("stockNameEn"))
				struct.setStockNameEn(dataMap.get("stockNameEn"));
			if (dataMap.containsKey("stockNameCn"))
				struct.setStockNameCn(dataMap.get("stockNameCn"));
			if (dataMap.containsKey("stockNameTw"))
				struct.setStockNameTw(dataMap.get("stockNameTw"));
			if (dataMap.containsKey("stockCcy"))
				struct.setStockCcy(dataMap.get("stockCcy"));

			if (dataMap.containsKey("quantity"))
				struct.setQuantity(Double.parseDouble(dataMap.get("quantity")));
			if (dataMap.containsKey("appAmt"))
				struct.setAppAmt(Double.parseDouble(dataMap.get("appAmt")));
			if (dataMap.containsKey("allottedShare"))
				struct.setAllottedShare(Double.parseDouble(dataMap
						.get("allottedShare")));
			if (dataMap.containsKey("refundAmt"))
				struct.setRefundAmt(Double.parseDouble(dataMap.get("refundAmt")));

			if (dataMap.containsKey("handlingFeeCcy"))
				struct.setHandlingFeeCcy((dataMap.get("handlingFeeCcy")));
			if (dataMap.containsKey("handlingFee"))
				struct.setHandlingFee(Double.parseDouble(dataMap
						.get("handlingFee")));
			if (dataMap.containsKey("status"))
				struct.setStatus(dataMap.get("status"));
			if (dataMap.containsKey("remarkEn"))
				struct.setRemarkEn(dataMap.get("remarkEn"));
			if (dataMap.containsKey("remarkCn"))
				struct.setRemarkCn(dataMap.get("remarkCn"));
			if (dataMap.containsKey("remarkTw"))
				struct.setRemarkTw(dataMap.get("remarkTw"));

			if (dataMap.containsKey("isMargin"))
				struct.setIsMargin(dataMap.get("isMargin"));
			if (dataMap.containsKey("marginRatio"))
				struct.setMarginRatio(Double.parseDouble(dataMap
						.get("marginRatio")));
			if (dataMap.containsKey("depositAmt"))
				struct.setDepositAmt(Double.parseDouble(dataMap
						.get("depositAmt")));
			if (dataMap.containsKey("loanAmt"))
				struct.setLoanAmt(Double.parseDouble(dataMap.get("loanAmt")));
			if (dataMap.containsKey("intRate"))
				struct.setIntRate(Double.parseDouble(dataMap.get("intRate")));
			if (dataMap.containsKey("clientIntDay"))
				struct.setClientIntDay(dataMap.get("clientIntDay"));
			if (dataMap.containsKey("estIntAmt"))
				struct.setEstIntAmt(Double.parseDouble(dataMap.get("estIntAmt")));
			if (dataMap.containsKey("totalAmountPayment"))
				struct.setTotalAmountPayment(Double.parseDouble(dataMap
						.get("totalAmountPayment")));
			// The views are touched only from handler, which reads the struct field completed
			// above.
			handler.sendEmptyMessage(EIPO_APP_DETAILS);
		}
	}

	/**
	 * Stores the reply's return code and posts EIPO_UNSUBSCRIBE; showDialog decides between
	 * success and failure from that code.
	 */
	private void handleUnsubscribeResponse(String responseMsg) {
		Map<String, String> dataMap = Util.getJSONData(responseMsg);
		unsubscribeRtnCode = null;
		unsubscribeRtnCode = dataMap.get("returnCode");
		handler.sendEmptyMessage(EIPO_UNSUBSCRIBE);
	}

	/**
	 * Money amounts are shown as the stock currency, a space and the value formatted by Util. The
	 * handling fee uses its own currency field and price formatting instead.
	 */
	private void updateUI(EIPOAppDetailsStruct struct) {

		stockCode.setText(struct.getStockCode());
		stockName.setText(getStockName());
		quantity.setText(Util.getFormattedQty(struct.getQuantity()));
		appAmt.setText(struct.getStockCcy() + " "
				+ Util.getFormattedAmountMoney(struct.getAppAmt()));
		allottedShare.setText(Util.getFormattedQty(struct.getAllottedShare()));
		refundAmt.setText(struct.getStockCcy() + " "
				+ Util.getFormattedAmountMoney(struct.getRefundAmt()));

		String handlingFeeWithCcy = struct.getHandlingFeeCcy() + " "
				+ Util.getFormattedPrice(struct.getHandlingFee());
		handlingFee.setText(handlingFeeWithCcy);

		// The status code is mapped through EIPOStatusStruct to both the text colour and the label
		// string resource.
		EIPOStatusStruct eipoStatusStruct = EIPOStatusStruct.getEIPOStatusStruct(getActivity(), struct.getStatus());
		status.setTextColor(resources.getColor(eipoStatusStruct.getePIOColorResource()));
		status.setText(eipoStatusStruct.getePIOStringResource());

		remark.setText(getRemark());

		// Margin detail fields are filled only for "Y", compared case-insensitively; otherwise
		// they keep their layout text. Any value other than Y or N leaves the margin label empty.
		String isMarginStr = "";
		String structIsMargin = struct.getIsMargin();
		if ("Y".equalsIgnoreCase(structIsMargin)) {
			isMarginStr = resources
					.getString(R.string.eipoapplications_ismargin_yes);

			marginRatio.setText(Util.getFormattedPercent(struct
					.getMarginRatio()));
			depositAmt.setText(struct.getStockCcy() + " "
					+ Util.getFormattedAmountMoney(struct.getDepositAmt()));
			loanAmt.setText(struct.getStockCcy() + " "
					+ Util.getFormattedAmountMoney(struct.getLoanAmt()));
			intRate.setText(Util.getFormattedPercent(struct.getIntRate()));
			clientIntDay.setText(getClientIntDay());
			estIntAmt.setText(struct.getStockCcy() + " "
					+ Util.getFormattedAmountMoney(struct.getEstIntAmt()));
		} else if ("N".equalsIgnoreCase(structIsMargin)) {
			isMarginStr = resources
					.getString(R.string.eipoapplications_ismargin_no);
		}
		isMargin.setText(isMarginStr);

		totalAmountPayment.setText(struct.getStockCcy()
				+ " "
				+ Util.getFormattedAmountMoney(struct.getTotalAmountPayment()));

		// The unsubscribe button is shown only for status "P".
		if (struct.getStatus() != null && !struct.getStatus().equals("")
				&& struct.getStatus().equals("P")) {
			btn_unsubscribe.setVisibility(View.VISIBLE);
		} else {
			btn_unsubscribe.setVisibility(View.GONE);
		}

		// The listener is attached again on each updateUI call. Confirming re-reads
		// appDetailsReqId, shows a non-cancellable progress dialog and sends the unsubscribe
		// request, whose reply goes to unsubscribeRequestNoMsgHandler. Cancel has a null listener
		// and only closes the dialog.
		btn_unsubscribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setTitle(
						getResources().getString(
								R.string.eipoalert_title_confimation))
						.setMessage(
								getResources()
										.getString(
												R.string.eipoalert_message_unsubscribeconfirm))
						.setCancelable(true)
						.setPositiveButton(
								getResources().getString(R.string.eipoalert_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										String appDetailsReqId = getArguments()
												.getString("appDetailsReqId");
										showProgressDiog(getActivity());
										TradeApi.sendUnsubscribeIPO(
												EIPOAppDetailsFM.this,
												sessionId, appDetailsReqId,
												unsubscribeRequestNoMsgHandler);
									}
								})
						.setNegativeButton(
								getResources()
										.getString(R.string.eipoalert_cancel),
								null);
				AlertDialog unsubscribeDialog = builder.create();
				unsubscribeDialog.show();
			}
		});

		// The allotted-share and refund rows are shown only for status "L".
		if (struct.getStatus() != null && !struct.getStatus().equals("")
				&& struct.getStatus().equals("L")) {
			refundamt_lin.setVisibility(View.VISIBLE);
			allottedshare_lin.setVisibility(View.VISIBLE);
		} else {
			refundamt_lin.setVisibility(View.GONE);
			allottedshare_lin.setVisibility(View.GONE);
		}

	}

	/**
	 * Only "RTN00000" counts as success; a null code or any other code shows the failure dialog.
	 * The dialog cannot be cancelled, so the user must press OK, and on success OK removes this
	 * fragment through ipoMainFM. The progress dialog is dismissed before the result dialog
	 * appears.
	 */
	private void showDialog(String returnCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setCancelable(false);
		if ("RTN00000".equals(returnCode)) {
			builder.setTitle(
					getResources().getString(
							R.string.eipoalert_title_unsubsuccess))
					.setMessage(
							getResources().getString(
									R.string.eipoalert_message_unsubscribed))
					.setPositiveButton(
							getResources().getString(R.string.eipoalert_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// back to main view
									ipoMainFM.removeFramgent();
								}
							});
		} else {
			builder.setTitle(
					getResources().getString(R.string.eipoalert_title_fail))
					.setMessage(
							getResources().getString(
									R.string.eipoalert_message_unsubscribefail))
					.setPositiveButton(
							getResources().getString(R.string.eipoalert_ok),
							null);
		}
		dissmissProgressDiog();
		AlertDialog unsubscribeDialog = builder.create();
		unsubscribeDialog.show();
	}

	/**
	 * what codes for handler: 1 renders the details, 2 shows the unsubscribe result.
	 */
	final static int EIPO_APP_DETAILS = 1;
	final static int EIPO_UNSUBSCRIBE = 2;

	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * creates the fragment. Both reply handlers funnel into it, so updateUI and showDialog run on
	 * that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EIPO_APP_DETAILS:
				updateUI(struct);
				fullscreen_loading_style.setVisibility(View.GONE);
				main_scroll.setVisibility(View.VISIBLE);
				break;
			case EIPO_UNSUBSCRIBE:
				EIPOAppDetailsFM.this.showDialog(unsubscribeRtnCode);
				break;
			}
		}
	};

	/**
	 * Holds only the most recent progress dialog. showProgressDiog overwrites it, so
	 * dissmissProgressDiog can close only the latest one.
	 */
	ProgressDialog pd;

	public void showProgressDiog(Context ct) {
		pd = new ProgressDialog(ct);
		pd.setCancelable(false);
		pd.setMessage(resources.getString(R.string.loading));
		pd.show();
	}

	public void dissmissProgressDiog() {
		// Does nothing when no dialog was ever shown or the dialog is already closed.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/**
	 * Chooses the name by app language: tc gives the Tw name, sc the Cn name and en the En name.
	 * Any other language falls back to the Tw name, and unlike getRemark there is no blank
	 * fallback.
	 */
	private String getStockName() {
		String stockNameLan = null;
		if (MQS.checkLan("tc")) {
			stockNameLan = struct.getStockNameTw();
		} else if (MQS.checkLan("sc")) {
			stockNameLan = struct.getStockNameCn();
		} else if (MQS.checkLan("en")) {
			stockNameLan = struct.getStockNameEn();
		} else {
			stockNameLan = struct.getStockNameTw();
		}
		return stockNameLan;
	}

	private String getRemark() {
		String remarkLan = null;
		if (MQS.checkLan("tc")) {
			remarkLan = struct.getRemarkTw();
		} else if (MQS.checkLan("sc")) {
			remarkLan = struct.getRemarkCn();
		} else if (MQS.checkLan("en")) {
			remarkLan = struct.getRemarkEn();
		} else {
			remarkLan = struct.getRemarkTw();
		}

		// A blank remark in the chosen language is replaced by the not-available label.
		if (Util.isBlank(remarkLan)) {
			remarkLan = resources.getString(R.string.eipo_label_notavailiable);
		}
		return remarkLan;
	}

	/**
	 * Returns the not-available label when clientIntDay is null or not numeric. Otherwise the
	 * value is parsed to a double (for example "3" becomes 3.0) and formatted with
	 * Util.getFormattedDayCount.
	 */
	private String getClientIntDay() {
		String clientIntDayStr = resources
				.getString(R.string.eipo_label_notavailiable);

		try {
			String structClientIntDay = struct.getClientIntDay();
			clientIntDayStr = resources
					.getString(R.string.eipo_label_notavailiable);
			if (structClientIntDay != null) {
				clientIntDayStr = Util.getFormattedDayCount(Double
						.parseDouble(structClientIntDay));
			}
		} catch (NumberFormatException e) {
		}
		return clientIntDayStr;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
