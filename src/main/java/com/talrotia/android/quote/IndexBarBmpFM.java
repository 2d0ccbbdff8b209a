/*
 * A fragment that shows an index bar. getData fetches index quotes and futures quotes over HTTP on
 * a background thread and stores them in listItemIndexbar, then sends REFRESH_TEXT so that
 * _refreshIndexBar writes the values into five rows. While the fragment is resumed and not paused,
 * a timer steps the shared counter MQS.i_logout through 1, 2 and 3 and sends each value to
 * mHandler; _refreshUI uses it to pick which rows are visible. Tapping the image view pauses or
 * resumes this rotation. The timer is stopped in onPause and onDestroyView.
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
import com.talrotia.android.formatter.FreePortfolioFormatter;
import com.talrotia.components.TransTextView;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.ColorArrowUtil;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class IndexBarBmpFM extends RefreshContentFragment{
	private View view;
	/**
	 * The comma-separated index codes sent as the code query parameter of the index bar request.
	 */
	String code_hsi_aoi_cei = "HSI,AOI,CEI";
	/**
	 * Must equal the case 100 label in _refreshUI. If one changes without the other, fetched data
	 * is never drawn.
	 */
	int REFRESH_TEXT = 100;
	/**
	 * Futures codes requested first. getData requests t_futures_code instead when the market
	 * status check succeeds.
	 */
	String futures_code = "HHI,HSI";
	String t_futures_code = "HH1,HS1";
	
	TransTextView index_hsi_title;
	TransTextView nominal;
	TransTextView change;
	TransTextView index_aoi_title;
	TransTextView turnover;
	
	TransTextView index_cei_title;
	TransTextView index_cei_nominal;
	TransTextView index_cei_change;
	
	TransTextView index_qizhi_title;
	TransTextView index_qizhi_nominal;
	TransTextView index_qizhi_change;
	
	TransTextView index_hqi_title;
	TransTextView index_hqi_nominal;
	TransTextView index_hqi_change;
	
	ImageView    index_imageview;
	/**
	 * Row labels loaded from resources. A "*" is appended to them when an entry's FutMktStatus is
	 * "1".
	 */
	String index_hqi;
	String index_qizhi;
	
	/**
	 * Kept across onPause and onResume, so a rotation paused by the user stays paused after the
	 * fragment resumes.
	 */
	boolean isPause = false;
	
	/**
	 * Written by getData's background thread and read by _refreshIndexBar when the REFRESH_TEXT
	 * message is handled.
	 */
	ArrayList<HashMap<String, String>> listItemIndexbar;
	
	LinearLayout hsi_linearlayout;
	LinearLayout aoi_linearlayout;
	LinearLayout cei_linearlayout;
	LinearLayout qizhi_linearlayout;
	LinearLayout hqi_linearlayout;
	
	FreePortfolioFormatter dlpf;
	
	/**
	 * Null whenever the rotation is stopped. startTimer creates a new Timer on each call.
	 */
	Timer timer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.indexbar_main, null, false);
		initView();
		return view;
	}

	private void initView() {
		dlpf = new FreePortfolioFormatter();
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
		
		
		// Until the first timer tick, only the HSI and AOI rows show, which matches grouping 1.
		cei_linearlayout.setVisibility(View.GONE);
		qizhi_linearlayout.setVisibility(View.GONE);
		hqi_linearlayout.setVisibility(View.GONE);
		
		
		index_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The button image swaps to show the action the next tap will take: a pause icon
				 // while running and a play icon while paused.
				 if (isPause) {
					 isPause = false;
					 index_imageview.setImageResource(R.drawable.indexbar_pause);
					 startTimer();
				}else{
					isPause = true;
					index_imageview.setImageResource(R.drawable.indexbar_play);
					stopTimer();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// getData runs on every resume, even when paused, so values refresh once; only the row
		// rotation depends on isPause.
		if (!isPause) {
			startTimer();
		}
		getData();
	}
	@Override
	public void onPause() {
		super.onPause();
		stopTimer();
	}
	@Override
	public void refreshContent() {
		getData();
	}
	@Override
	public void _refresh(List<DataStruct> dataStructList) {

	}
	@Override
	public void _refreshUI(Message msg) {
		// Messages 1 to 3 come from the timer. Message 1 shows the HSI and AOI rows, 2 shows HSI
		// and the qizhi futures row, and 3 shows CEI and the hqi futures row. Message 100 redraws
		// values and leaves visibility unchanged.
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
		case 100:
			_refreshIndexBar();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Each call starts a new thread that fetches the indexes first and then the futures. If the
	 * futures check succeeds, it fetches again with t_futures_code. The futures entries are
	 * appended to the index list before REFRESH_TEXT is sent. If the futures result is null or
	 * empty, only the index entries are drawn.
	 */
	private void getData(){
		Thread thread=new Thread(){
			public void run() {
				listItemIndexbar = dlpf.formatIndexBarContent(ConnectionTool.GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.indexbar_dl) + "?code="+ code_hsi_aoi_cei));
				ArrayList<HashMap<String, String>> listfutures = new ArrayList<HashMap<String,String>>();
				listfutures = dlpf.formatFuturesIndexBarContent(ConnectionTool.GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.bmp_simple_future)+ "?futcode="+ futures_code));
				if (listfutures != null && listfutures.size()>0) {
					// the status of the last entry that has one decides which futures codes are shown
					boolean isT = false;
					for(HashMap<String, String> temp : listfutures){
						if (temp.containsKey("FutMktStatus") && temp.get("FutMktStatus") != null) {
							String string = temp.get("FutMktStatus");
							if (string != null && string.equals("1")) {
								isT = true;
							}else {
								isT = false;
							}
						}
					}
					// For example, with two futures entries whose statuses are "1" then "0", isT
					// ends false, so the HHI,HSI data is kept.
					if (isT) {
						listfutures.clear();
						listfutures = dlpf.formatFuturesIndexBarContent(ConnectionTool.GetFromHttpServerForFree(MQS.overall_resources.getString(R.string.bmp_simple_future)+ "?futcode="+ t_futures_code));
					}
					listItemIndexbar.addAll(listfutures);
				}
				mHandler.sendEmptyMessage(REFRESH_TEXT);
			};
		};
		thread.start();
	}
	
	/**
	 * The first tick comes after 1000 ms, then one every 2000 ms. The counter goes up and wraps
	 * above 3, so 3 becomes 4 and then 1, giving the cycle 1, 2, 3, 1. MQS.i_logout is shared
	 * through MQS, so a value set elsewhere changes which grouping comes next.
	 */
	private void startTimer() {
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				MQS.i_logout++;
				if(MQS.i_logout > 3){
					MQS.i_logout = 1;
				}
				// The timer only switches visible rows. New data is fetched only in onResume and
				// refreshContent.
				Message message = new Message();
				message.what = MQS.i_logout;
				mHandler.sendMessage(message);
			}
		}, 1000, 2000);
		
		
	}

	/**
	 * Setting timer to null makes a second call do nothing, for example when onPause is followed
	 * by onDestroyView.
	 */
	private void stopTimer() {
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Index entries are matched by Code and futures entries by FutCode. HHI and HH1 both write the
	 * hqi row, and HSI and HS1 both write the qizhi row, so whichever futures set getData kept
	 * fills those rows. A missing Last or Change shows as empty text. The value colour is set only
	 * when Change is non-empty, so otherwise the previous colour stays.
	 */
	private void _refreshIndexBar() {
		if (this.listItemIndexbar.size() > 0) {
			
			for (HashMap<String, String> hm : listItemIndexbar) {
				if (hm.containsKey("Code") && hm.get("Code")!= null) {
					
					//aoi
					if (hm.get("Code").equals("AOI")) {
						// In English the turnover is formatted by StockFormatter with a "B"
						// suffix. Other languages show the raw turnover followed by the localized
						// billion unit.
						if (MQS.checkLan("en")) {
						turnover.setText(hm.get("Turnover") == null ? "" : StockFormatter.formatLogoutIndexOfAOI(hm.get("Turnover"), "10", 3) +"B");
						}else {
						    turnover.setText(hm.get("Turnover") == null ? "" : hm.get("Turnover")+ MQS.overall_resources.getString(R.string.measurement_billion));
						}
						
					}
					
					//hsi
					if (hm.get("Code").equals("HSI")) {
						
					    nominal.setText(hm.get("Last") == null ? "" : hm.get("Last"));
						change.setText(hm.get("Change") == null ? "" : hm.get("Change"));
						if (hm.get("Change")!= null && !hm.get("Change").equals("")) {
							nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context,hm.get("Change"), R.color.black));
						}
						
					}
					
					//cei
					if (hm.get("Code").equals("CEI")) {
						
						index_cei_nominal.setText(hm.get("Last") == null ? "" : hm.get("Last"));
						index_cei_change.setText(hm.get("Change") == null ? "" : hm.get("Change"));
						if (hm.get("Change")!= null && !hm.get("Change").equals("")) {
							index_cei_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context,hm.get("Change"), R.color.black));
						}
						
					}
				}
					
				//HHI
				if (hm.containsKey("FutCode") && hm.get("FutCode")!= null && hm.get("FutCode").equals("HHI")) {
					if (hm.containsKey("FutMktStatus") && hm.get("FutMktStatus")!= null) {
						String futuresFtatus = hm.get("FutMktStatus") == null ? "" :  hm.get("FutMktStatus");
						// Status "1" adds a "*" to the row title; any other status shows the plain
						// label.
						if (futuresFtatus.equals("1")) {
							index_hqi_title.setText(index_hqi+"*");
						}else {
							index_hqi_title.setText(index_hqi);
						}
					}
					
					index_hqi_nominal.setText(hm.get("Last") == null ? "" : hm.get("Last"));
					index_hqi_change.setText(hm.get("Change") == null ? "" : hm.get("Change"));
					if (hm.get("Change")!= null && !hm.get("Change").equals("")) {
						index_hqi_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context, hm.get("Change"), R.color.black));
					}
				}
				
				//HH1
				if (hm.containsKey("FutCode") && hm.get("FutCode")!= null && hm.get("FutCode").equals("HH1")) {
					if (hm.containsKey("FutMktStatus") && hm.get("FutMktStatus")!= null) {
						String futuresFtatus = hm.get("FutMktStatus") == null ? "" :  hm.get("FutMktStatus");
						if (futuresFtatus.equals("1")) {
							index_hqi_title.setText(index_hqi +"*");
						}else {
							index_hqi_title.setText(index_hqi);
						}
					}
					
					index_hqi_nominal.setText(hm.get("Last") == null ? "" : hm.get("Last"));
					index_hqi_change.setText(hm.get("Change") == null ? "" : hm.get("Change"));
					if (hm.get("Change")!= null && !hm.get("Change").equals("")) {
						index_hqi_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context, hm.get("Change"), R.color.black));
					}
				}
				//HSI
				if (hm.containsKey("FutCode") && hm.get("FutCode")!= null && hm.get("FutCode").equals("HSI")) {
					if (hm.containsKey("FutMktStatus") && hm.get("FutMktStatus")!= null) {
						String futuresFtatus = hm.get("FutMktStatus") == null ? "" :  hm.get("FutMktStatus");
						if (futuresFtatus.equals("1")) {
							index_qizhi_title.setText(index_qizhi +"*");
						}else {
							index_qizhi_title.setText(index_qizhi);
						}
					}
					
					index_qizhi_nominal.setText(hm.get("Last") == null ? "" : hm.get("Last"));
					index_qizhi_change.setText(hm.get("Change") == null ? "" : hm.get("Change"));
					if (hm.get("Change")!= null && !hm.get("Change").equals("")) {
						index_qizhi_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context, hm.get("Change"), R.color.black));
					}
				}
				//HS1
				if (hm.containsKey("FutCode") && hm.get("FutCode")!= null && hm.get("FutCode").equals("HS1")) {
					if (hm.containsKey("FutMktStatus") && hm.get("FutMktStatus")!= null) {
						String futuresFtatus = hm.get("FutMktStatus") == null ? "" :  hm.get("FutMktStatus");
						if (futuresFtatus.equals("1")) {
							index_qizhi_title.setText(index_qizhi+"*");
						}else {
							index_qizhi_title.setText(index_qizhi);
						}
					}
					
					index_qizhi_nominal.setText(hm.get("Last") == null ? "" : hm.get("Last"));
					index_qizhi_change.setText(hm.get("Change") == null ? "" : hm.get("Change"));
					if (hm.get("Change")!= null && !hm.get("Change").equals("")) {
						index_qizhi_nominal.setTextColor(ColorArrowUtil.getCurrentColorInt(MQS.overall_context, hm.get("Change"), R.color.black));
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The timer is stopped before the view is torn down so that no tick changes row visibility
		// on a view being destroyed.
		stopTimer();
		super.onDestroyView();
	}

}
