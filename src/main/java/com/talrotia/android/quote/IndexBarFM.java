/*
 * A fragment that shows a bar of quote rows for several fixed codes and for two futures codes that
 * are chosen at run time. sendRequest subscribes the fixed codes and a status code, and _refresh
 * writes each incoming QuoteQueue value into its row. Once the status field arrives, needRequest
 * turns false and sendIndexbarData subscribes the futures codes from MQS.FUTURE_MAP. dataTimer
 * rotates which two rows are visible through step messages that _refreshUI handles.
 * SettingHandler.updateType decides whether onResume sends one request or polls through message
 * 201.
 */
package com.talrotia.android.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorravio.android.R;
import com.talrotia.android.baseclass.RefreshContentFragment;
import com.talrotia.components.TransTextView;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.storage.struct.QuoteQueue;
import com.talrotia.storage.struct.QuoteStruct;
import com.talrotia.storage.struct.fieldstruct.FieldInfoList;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;
import com.talrotia.utilities.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class IndexBarFM extends RefreshContentFragment {
	/**
	 * Play/pause toggle for the row rotation. Its image shows the action a tap will take, not the
	 * current state.
	 */
	ImageView index_imageview;
	private View view;
	LinearLayout hsi_linearlayout, aoi_linearlayout, cei_linearlayout, qizhi_linearlayout, hqi_linearlayout;

	TransTextView index_hsi_title, nominal, change, index_aoi_title, turnover, index_cei_title, index_cei_nominal, index_cei_change, index_qizhi_title,
			index_qizhi_nominal, index_qizhi_change, index_hqi_title, index_hqi_nominal, index_hqi_change;
	
	/**
	 * hhi and hsi are the first entries of MQS.FUTURE_MAP's "HHI" and "HSI" lists. They stay null
	 * until sendIndexbarData runs, and _refresh skips the futures branches while they are null.
	 */
	String hhi, hsi, index_hqi, index_qizhi;
	private String[] fields = new String[] { "34", "37", "40" };
	private List<String> fieldList = new ArrayList<String>();
	/**
	 * Set only by the image click, so a paused rotation stays paused across onPause and onResume.
	 */
	boolean isPause = false;
	/**
	 * timer fires the polling message 201 in update modes "2" and "3"; dataTimer drives the row
	 * rotation.
	 */
	Timer timer, dataTimer;
	private TimerTask task;
	private TimerTask dataTask;
	final int REFRESH_TEXT = 100;

	String code_hsi, code_aoi, code_cei, code_qizhi_hqi_first, code_statue;
	/**
	 * Each code list is passed together with the fieldIDs_ list of the same suffix to
	 * sendQuoteRequest and removeQuoteRequest. code_qizhi and code_hqi are filled by
	 * sendIndexbarData, not by initParams.
	 */
	List<String> code_hsis = new ArrayList<String>();
	List<String> code_aois = new ArrayList<String>();
	List<String> code_ceis = new ArrayList<String>();
	List<String> code_qizhi = new ArrayList<String>();
	List<String> code_hqi = new ArrayList<String>();
	List<String> code_hqi_qizhi_statue = new ArrayList<String>();
	List<String> fieldIDs_hsi = new ArrayList<String>();
	List<String> fieldIDs_aoi = new ArrayList<String>();
	List<String> fieldIDs_cei = new ArrayList<String>();
	List<String> fieldIDs_qizhi = new ArrayList<String>();
	List<String> fieldIDs_hqi = new ArrayList<String>();
	List<String> fieldIDs_statue = new ArrayList<String>();
	/**
	 * The request type most recently passed to sendRequest, which sendIndexbarData reuses for the
	 * futures codes.
	 */
	String requestTypefor;

	/**
	 * While true, sendRequest subscribes the status code. After _refresh reads field 292 it is
	 * false, and sendRequest re-sends the futures codes instead. onDestroyView sets it back to
	 * true.
	 */
	boolean needRequest = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// view must be assigned before initView, because every lookup there goes through it.
		view = inflater.inflate(R.layout.indexbar_main, null);
		initParams();
		initView();
		return view;
	}

	/**
	 * Field IDs as _refresh uses them: 34 is the displayed value, 40 is the change and sets the
	 * colour, 37 is the AOI turnover, and 292 carries the status list.
	 */
	private void initParams() {
		fieldIDs_hsi.clear();
		fieldIDs_aoi.clear();
		fieldIDs_cei.clear();
		fieldIDs_statue.clear();
		code_hsis.clear();
		code_aois.clear();
		code_ceis.clear();
		code_hqi_qizhi_statue.clear();
		code_hsi = "HSIS.HSI";
		code_aoi = "HSIS.AOI";
		code_cei = "HSIS.CEI";
		code_qizhi_hqi_first = "13";
		code_statue = "HSI";
		fieldIDs_hsi.add("34");
		fieldIDs_hsi.add("40");

		fieldIDs_aoi.add("37");

		fieldIDs_cei.add("34");
		fieldIDs_cei.add("40");

		fieldIDs_statue.add("292");

		code_hsis.add(code_hsi);
		code_aois.add(code_aoi);
		code_ceis.add(code_cei);
		code_hqi_qizhi_statue.add(code_statue);
	}

	/**
	 * Hides the CEI and both futures rows, so the first screen matches step 1 of _refreshUI (HSI
	 * and AOI rows visible).
	 */
	private void initView() {
		index_hsi_title = (TransTextView) view.findViewById(R.id.index_hsi_title);
		nominal = (TransTextView) view.findViewById(R.id.nominal);
		change = (TransTextView) view.findViewById(R.id.change);

		index_aoi_title = (TransTextView) view.findViewById(R.id.index_aoi_title);
		turnover = (TransTextView) view.findViewById(R.id.turnover);

		index_cei_title = (TransTextView) view.findViewById(R.id.index_cei_title);
		index_cei_nominal = (TransTextView) view.findViewById(R.id.index_cei_nominal);
		index_cei_change = (TransTextView) view.findViewById(R.id.index_cei_change);

		index_qizhi_title = (TransTextView) view.findViewById(R.id.index_qizhi_title);
		index_qizhi_nominal = (TransTextView) view.findViewById(R.id.index_qizhi_nominal);
		index_qizhi_change = (TransTextView) view.findViewById(R.id.index_qizhi_change);

		index_hqi_title = (TransTextView) view.findViewById(R.id.index_hqi_title);
		index_hqi_nominal = (TransTextView) view.findViewById(R.id.index_hqi_nominal);
		index_hqi_change = (TransTextView) view.findViewById(R.id.index_hqi_change);

		index_imageview = (ImageView) view.findViewById(R.id.index_imageview);
		index_hqi = MQS.overall_resources.getString(R.string.index_hqi);
		index_qizhi = MQS.overall_resources.getString(R.string.index_qizhi);

		hsi_linearlayout = (LinearLayout) view.findViewById(R.id.hsi_linearlayout);
		aoi_linearlayout = (LinearLayout) view.findViewById(R.id.aoi_linearlayout);
		cei_linearlayout = (LinearLayout) view.findViewById(R.id.cei_linearlayout);
		qizhi_linearlayout = (LinearLayout) view.findViewById(R.id.qizhi_linearlayout);
		hqi_linearlayout = (LinearLayout) view.findViewById(R.id.hqi_linearlayout);
		cei_linearlayout.setVisibility(View.GONE);
		qizhi_linearlayout.setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);

		// Default type, so sendIndexbarData has one even if it runs before any sendRequest call.
		requestTypefor = "1";

		// Resuming rebuilds dataTimer through startTimer; pausing cancels it through stopTimer.
		// The polling timer is not touched either way.
		index_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPause) {
					isPause = false;
					index_imageview.setImageResource(R.drawable.indexbar_pause);
					startTimer();
				} else {
					isPause = true;
					index_imageview.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				}
			}
		});
	}

	// Cycles the visible index group (1..3) every two seconds
	private void startTimer() {
		// A new Timer each time, because a cancelled java.util.Timer cannot schedule again.
		// stopTimer sets the field to null.
		dataTimer = new Timer();
		dataTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// MQS.i_logout is a shared static step counter that wraps from 3 back to 1.
				// Starting from 1, the ticks after 1000 ms, 3000 ms and 5000 ms send 2, 3, then 1.
				MQS.i_logout++;
				if (MQS.i_logout > 3) {
					MQS.i_logout = 1;
				}
				// run executes on the Timer thread, so it only hands the step number to mHandler;
				// the matching visibility changes are cases 1 to 3 of _refreshUI.
				Message message = new Message();
				message.what = MQS.i_logout;
				mHandler.sendMessage(message);
			}
		}, 1000, 2000);
	}

	/**
	 * Cancels only the rotation. The polling timer is cancelled in destoryTimer.
	 */
	private void stopTimer() {
		if (dataTimer != null) {

			dataTimer.cancel();
			dataTimer = null;
		}
	}

	@Override
	public void _refresh(List<DataStruct> containerList) {
		for (DataStruct dataStruct : containerList) {
			if (dataStruct instanceof QuoteQueue) {
				QuoteQueue queue = (QuoteQueue) dataStruct;
				if (queue.size() > 0) {
					List<QuoteStruct> list = queue.getQueue();
					for (QuoteStruct qs : list) {
						String code = qs.getCode();
						Map<String, Object> valueMap = qs.getFieldValueMap();
						if (code.equals(code_hsi)) {
							if (valueMap.containsKey("34")) {
								// The text colour changes only when field 34 arrives. If 40 has a
								// value, its string form is what ColorArrowUtil gets.
								nominal.setText(valueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) valueMap.get("34")));
								int color = -1;
								if (valueMap.get("40") != null) {
									color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, String.valueOf(valueMap.get("40")));
								}
								nominal.setTextColor(color);
							}
							if (valueMap.containsKey("40")) {
								// "+" is added only for values above 0.0. Zero shows unsigned, and
								// negative values keep the minus sign from the formatter.
								change.setText(valueMap.get("40") == null ? "" : (double) (Double) valueMap.get("40") > 0.0 ? "+"
										+ StockFormatter.format3decimals(2, (Double) valueMap.get("40")) : StockFormatter.format3decimals(2,
										(Double) valueMap.get("40")));
							}
						} else if (code.equals(code_aoi)) {
							// Without braces, this check governs the whole if/else below. The
							// English locale uses bigNumVolumeFormatEx1; other locales use
							// bigNumVolumeFormatEx with the context.
							if (valueMap.containsKey("37"))
								if (MQS.checkLan("en")) {
									turnover.setText(valueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx1((Long) valueMap.get("37")));
								} else {
									turnover.setText(valueMap.get("37") == null ? "" : StringUtil.bigNumVolumeFormatEx((Long) valueMap.get("37"),
											MQS.overall_context));
								}
						} else if (code.equals(code_cei)) {
							if (valueMap.containsKey("34")) {
								index_cei_nominal.setText(valueMap.get("34") == null ? "" : StockFormatter.format3decimals(2, (Double) valueMap.get("34")));

								int color = -1;
								if (valueMap.get("40") != null) {
									color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, String.valueOf(valueMap.get("40")));
								}
								index_cei_nominal.setTextColor(color);

							}
							if (valueMap.containsKey("40")) {
								index_cei_change.setText(valueMap.get("40") == null ? "" : (double) (Double) valueMap.get("40") > 0.0 ? "+"
										+ StockFormatter.format3decimals(2, (Double) valueMap.get("40")) : StockFormatter.format3decimals(2,
										(Double) valueMap.get("40")));
							}
						} else if (code.equals("HSI")) {
							if (valueMap.containsKey("292")) {
								if (valueMap.containsKey("292")) {
									MQS.fi = (FieldInfoList) valueMap.get("292");
									String status_value = MQS.fi.getList().get(0).getValue();
									if (status_value != null && status_value.equals("1")) {
										MQS.hqi_qizhi_statue = 1;
									} else {
										MQS.hqi_qizhi_statue = 0;
									}
									if (MQS.hqi_qizhi_statue == 1) {
										index_qizhi_title.setText(MQS.overall_resources.getString(R.string.index_qizhi) + "*");
										index_hqi_title.setText(MQS.overall_resources.getString(R.string.index_hqi) + "*");
									} else {
										index_qizhi_title.setText(MQS.overall_resources.getString(R.string.index_qizhi));
										index_hqi_title.setText(MQS.overall_resources.getString(R.string.index_hqi));
									}
									needRequest = false;
									sendIndexbarData();
								}
							}
						} else if (hsi != null && code.equals("HSI." + hsi)) {
							if (valueMap.containsKey("34")) {
								index_qizhi_nominal.setText(valueMap.get("34") == null ? "" : StockFormatter.formatRoundNumber((((Double) valueMap.get("34")))
										.toString()));

								int color = -1;
								if (valueMap.get("40") != null) {
									color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, String.valueOf(valueMap.get("40")));
								}
								index_qizhi_nominal.setTextColor(color);
							}
							if (valueMap.containsKey("40")) {
								index_qizhi_change.setText(valueMap.get("40") == null ? "" : (double) (Double) valueMap.get("40") > 0.0 ? "+"
										+ StockFormatter.formatRoundNumber((((Double) valueMap.get("40"))).toString()) : StockFormatter
										.formatRoundNumber((((Double) valueMap.get("40"))).toString()));
							}
							if (MQS.hqi_qizhi_statue == 1) {
								index_qizhi_title.setText(MQS.overall_resources.getString(R.string.index_qizhi) + "*");
							} else {
								index_qizhi_title.setText(MQS.overall_resources.getString(R.string.index_qizhi));
							}
						} else if (hhi != null && code.equals("HHI." + hhi)) {
							if (valueMap.containsKey("34")) {
								index_hqi_nominal.setText(valueMap.get("34") == null ? "" : StockFormatter.formatRoundNumber((((Double) valueMap.get("34")))
										.toString()));
								int color = -1;
								if (valueMap.get("40") != null) {
									color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, String.valueOf(valueMap.get("40")));
								}
								index_hqi_nominal.setTextColor(color);
							}
							if (valueMap.containsKey("40")) {
								index_hqi_change.setText(valueMap.get("40") == null ? "" : (double) (Double) valueMap.get("40") > 0.0 ? "+"
										+ StockFormatter.formatRoundNumber((((Double) valueMap.get("40"))).toString()) : StockFormatter
										.formatRoundNumber((((Double) valueMap.get("40"))).toString()));
							}
							if (MQS.hqi_qizhi_statue == 1) {
								index_hqi_title.setText(MQS.overall_resources.getString(R.string.index_hqi) + "*");
							} else {
								index_hqi_title.setText(MQS.overall_resources.getString(R.string.index_hqi));
							}
						} else if (hsi != null && code.equals("HS1." + hsi)) {
							if (valueMap.containsKey("34")) {
								index_qizhi_nominal.setText(valueMap.get("34") == null ? "" : StockFormatter.formatRoundNumber((((Double) valueMap.get("34")))
										.toString()));

								int color = -1;
								if (valueMap.get("40") != null) {
									color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, String.valueOf(valueMap.get("40")));
								}
								index_qizhi_nominal.setTextColor(color);
							}
							if (valueMap.containsKey("40")) {
								index_qizhi_change.setText(valueMap.get("40") == null ? "" : (double) (Double) valueMap.get("40") > 0.0 ? "+"
										+ StockFormatter.formatRoundNumber((((Double) valueMap.get("40"))).toString()) : StockFormatter
										.formatRoundNumber((((Double) valueMap.get("40"))).toString()));
							}
							if (MQS.hqi_qizhi_statue == 1) {
								index_qizhi_title.setText(MQS.overall_resources.getString(R.string.index_qizhi) + "*");
							} else {
								index_qizhi_title.setText(MQS.overall_resources.getString(R.string.index_qizhi));
							}
						} else if (hhi != null && code.equals("HH1." + hhi)) {
							if (valueMap.containsKey("34")) {
								index_hqi_nominal.setText(valueMap.get("34") == null ? "" : StockFormatter.formatRoundNumber((((Double) valueMap.get("34")))
										.toString()));
								int color = -1;
								if (valueMap.get("40") != null) {
									color = ColorArrowUtil.getCurrentColorInt(MQS.overall_context, String.valueOf(valueMap.get("40")));
								}
								index_hqi_nominal.setTextColor(color);
							}
							if (valueMap.containsKey("40")) {
								index_hqi_change.setText(valueMap.get("40") == null ? "" : (double) (Double) valueMap.get("40") > 0.0 ? "+"
										+ StockFormatter.formatRoundNumber((((Double) valueMap.get("40"))).toString()) : StockFormatter
										.formatRoundNumber((((Double) valueMap.get("40"))).toString()));
							}
							if (MQS.hqi_qizhi_statue == 1) {
								index_hqi_title.setText(MQS.overall_resources.getString(R.string.index_hqi) + "*");
							} else {
								index_hqi_title.setText(MQS.overall_resources.getString(R.string.index_hqi));
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) {
		case 1:
			hsi_linearlayout.setVisibility(View.VISIBLE);
			aoi_linearlayout.setVisibility(View.VISIBLE);
			cei_linearlayout.setVisibility(View.GONE);
			qizhi_linearlayout.setVisibility(View.GONE);
			hqi_linearlayout.setVisibility(View.GONE);
			break;

		case 2:
			hsi_linearlayout.setVisibility(View.VISIBLE);
			aoi_linearlayout.setVisibility(View.GONE);
			cei_linearlayout.setVisibility(View.GONE);
			qizhi_linearlayout.setVisibility(View.VISIBLE);
			hqi_linearlayout.setVisibility(View.GONE);
			break;
		case 3:
			hsi_linearlayout.setVisibility(View.GONE);
			aoi_linearlayout.setVisibility(View.GONE);
			cei_linearlayout.setVisibility(View.VISIBLE);
			qizhi_linearlayout.setVisibility(View.GONE);
			hqi_linearlayout.setVisibility(View.VISIBLE);
			break;
		case 201:
			sendRequest("1");
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// initParams runs again here after onCreateView has already run it. Each run rebuilds the
		// same codes and field IDs, so the lists keep a single copy of each.
		initParams();
		// updateType "1" maps to request type "2" and "0" maps to "1". "2" and "3" poll every 3000
		// or 5000 ms, and the first message fires at once because the delay is 0. Any other value
		// sends no request here.
		if (SettingHandler.updateType.equals("1")) {
			sendRequest("2");
		} else if (SettingHandler.updateType.equals("0")) {
			sendRequest("1");
		}

		else if (SettingHandler.updateType.equals("2")) {
			// initTimer must come first, because it creates both timer and task. A TimerTask can
			// be scheduled only once, so a fresh one is needed on every resume.
			initTimer();
			timer.scheduleAtFixedRate(task, 0, 3000);
		} else if (SettingHandler.updateType.equals("3")) {
			initTimer();
			timer.scheduleAtFixedRate(task, 0, 5000);
		}
		if (!isPause) {
			startTimer();
		}
	}
	
	@Override
	public void refreshContent() {
		sendRequest("1");
	}

	/**
	 * Clears any previous timers before building new ones. Timer(true) makes a daemon thread, so
	 * the timer cannot keep the process alive.
	 */
	private void initTimer() {
		destoryTimer();
		timer = new Timer(true);
		task = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(201);
			}
		};
	}

	/**
	 * This also cancels dataTimer. Because onResume starts the rotation after it calls initTimer,
	 * the polling modes "2" and "3" keep the rotation running.
	 */
	private void destoryTimer() {
		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (dataTimer != null) {
			dataTimer.cancel();
			dataTimer = null;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		removeRequest();
		destoryTimer();
		stopTimer();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs only when FUTURE_MAP is non-empty. It takes index 0 of the "HHI" and "HSI" lists; a
	 * missing key would throw NullPointerException here, outside the try. For example, with status
	 * 1 and an hsi of X, the code is "HS1.X". Each list is removed with sendRemoveQuoteCommand
	 * before it is requested again. Exceptions are printed, not rethrown, so a failure on the
	 * first code skips the second.
	 */
	private void sendIndexbarData() {
		if (MQS.FUTURE_MAP != null && MQS.FUTURE_MAP.size() > 0) {
			hhi = MQS.FUTURE_MAP.get("HHI").get(0);
			hsi = MQS.FUTURE_MAP.get("HSI").get(0);
			if (MQS.hqi_qizhi_statue == 1) {
				code_qizhi.add("HS1." + hsi);
				code_hqi.add("HH1." + hhi);
			} else {
				code_qizhi.add("HSI." + hsi);
				code_hqi.add("HHI." + hhi);
			}

			fieldIDs_qizhi.add("34");
			fieldIDs_qizhi.add("40");

			fieldIDs_hqi.add("34");
			fieldIDs_hqi.add("40");

			try {
				if (hsi != null && code_qizhi != null && code_qizhi.size() > 0) {
					TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_qizhi, fieldIDs_qizhi);
					sendQuoteRequest(code_qizhi, fieldIDs_qizhi, requestTypefor);
				}
				if (hhi != null && code_hqi != null && code_hqi.size() > 0) {
					TCPCommunicate.tcpConnectController.getTCPSender().sendRemoveQuoteCommand(code_hqi, fieldIDs_hqi);
					sendQuoteRequest(code_hqi, fieldIDs_hqi, requestTypefor);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		needRequest = true;
		MQS.i_logout = 1;
	}

	/**
	 * Stores the type for sendIndexbarData, then subscribes the three fixed codes. It also
	 * subscribes the status code until the status is known, and re-sends the futures codes after
	 * that.
	 */
	private void sendRequest(String requestType) {
		requestTypefor = requestType;
		sendQuoteRequest(code_hsis, fieldIDs_hsi, requestType);
		sendQuoteRequest(code_aois, fieldIDs_aoi, requestType);
		sendQuoteRequest(code_ceis, fieldIDs_cei, requestType);

		if (needRequest)
			sendQuoteRequest(code_hqi_qizhi_statue, fieldIDs_statue, requestType);
		else {
			sendIndexbarData();
		}
	}

	/**
	 * Covers the futures lists as well, even when sendIndexbarData has not filled them yet.
	 */
	private void removeRequest() {
		removeQuoteRequest(code_hsis, fieldIDs_hsi);
		removeQuoteRequest(code_aois, fieldIDs_aoi);
		removeQuoteRequest(code_ceis, fieldIDs_cei);
		removeQuoteRequest(code_qizhi, fieldIDs_qizhi);
		removeQuoteRequest(code_hqi, fieldIDs_hqi);
		removeQuoteRequest(code_hqi_qizhi_statue, fieldIDs_statue);
	}

}
