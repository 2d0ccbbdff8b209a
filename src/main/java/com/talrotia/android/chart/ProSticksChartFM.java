/*
 * Shows a chart image rendered by the server for a stock, index or futures code, with daily,
 * weekly and monthly buttons, zoom buttons that change how many bars are requested, and a keypad
 * or futures dialog for changing the code. onCreateView records the chart's size once layout is
 * done. onResume reads the fragment arguments, then retries until that size exists before it
 * fetches the image and the code's name. Each code or interval change goes through
 * getProstickCode, storeArgToTiChart and subImage. Background tasks read the shared fields code,
 * prostickCode, intervalType and visibleCount, and apply a result only if those fields still
 * match.
 */
package com.talrotia.android.chart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.android.ChartActivity;
import com.talrotia.android.ashare.AShareTool;
import com.talrotia.android.baseclass.BaseFragment;
import com.talrotia.aoschart.UIScaleTool;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.global.MQS;
import com.talrotia.global.SettingHandler;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.storage.struct.DataStruct;
import com.talrotia.utilities.StockFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProSticksChartFM extends BaseFragment {
	// views
	private ImageView chartView;
	private TextView zoomInTv; 
	private TextView zoomOutTv;
	private TextView intervalDailyTv;	//daily or 1MIN
	private TextView intervalWeeklyTv;	//weekly or 5DAY
	private TextView intervalMonthlyTv;	//monthly
	private TextView codeTv;		
	private TextView nameTv;	//代碼的名稱
	private TextView tiChartTv;	//返回TI Chart
	private ImageView searchIcon; //輸入框圖示
	private ViewGroup keyBoard; //輸入框含代碼的版面，不包用漸變時間與放大縮小功能
	private ArrayList<String> futCodeList;

	/**
	 * Rows are indexed by scaleType (0 daily, 1 weekly, 2 monthly) and columns by scaleLevel. Each
	 * value is the bar count sent to the server, so weekly at level 1 asks for 26 bars.
	 */
	int[][] zoomNos = {{11, 22, 44, 66, 132},{12,26,52,78,104},{12,24,36,48,60}};//依週期而定   
	private String code;
	private String tempCode, tempName;
	private String prostickCode;
	private int intervalType = 0; //0:日, 1:週, 2:月
	private int scaleType = 0;//0:日, 1:週, 2:月
	private int scaleLevel = 1; // scaleLevel默認的預留量1
	/**
	 * Field initializers run in declaration order, so this reads zoomNos[0][1] and starts at 22
	 * bars.
	 */
	private int visibleCount = zoomNos[scaleType][scaleLevel];
	
	/**
	 * Stays 0 until the one-off layout callback in onCreateView runs. It is sent with every image
	 * request.
	 */
	private int chartW;
	private int chartH;
	private boolean isForFuture = false;		//true => 期貨, false => 指數股票
	private UIScaleTool scaleTool = new UIScaleTool(1196,700,0.5f);
	/**
	 * Gates the first fetch in onResume, so no image is requested before chartW and chartH are
	 * known.
	 */
	private boolean firstLayoutFinished = false;
	/**
	 * Null until queryCodeInfo posts a result. It is reset to null on every code change, so
	 * updateCodeAndNameTv shows an empty name for a stock until the new data arrives.
	 */
	private HashMap<String, String> codeInfo;	//保存代碼的資料

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View result = inflater.inflate(R.layout.chart_prosticks_main, container, false);
		
		chartView = (ImageView)result.findViewById(R.id.chartView);
		codeTv = (TextView) result.findViewById(R.id.codeTv);
		nameTv = (TextView) result.findViewById(R.id.nameTv);
		intervalDailyTv = (TextView) result.findViewById(R.id.optDaily);
		intervalWeeklyTv = (TextView) result.findViewById(R.id.optWeekly);
		intervalMonthlyTv = (TextView) result.findViewById(R.id.optMonthly);
		zoomInTv = (TextView) result.findViewById(R.id.zoomInTv);
		zoomOutTv = (TextView) result.findViewById(R.id.zoomOutTv);
		tiChartTv = (TextView)result.findViewById(R.id.tiChartTv);
		keyBoard = (ViewGroup) result.findViewById(R.id.chartKeyboard);
		// Starts hidden. Only codeTv or the search icon shows it, and only for non-futures codes.
		keyBoard.setVisibility(View.GONE);
		searchIcon = (ImageView) result.findViewById(R.id.search_icon);
		AShareTool.reSizeView(searchIcon);
	
		// The chart size is read before configViewKeepWHRatio rescales the layout, then the flag
		// lets the pending fetch in onResume proceed.
		scaleTool.scheduleMeasureByViewOnce(result, new Runnable() {
			@Override
			public void run() {
				chartW = chartView.getWidth();
				chartH = chartView.getHeight();
				scaleTool.configViewKeepWHRatio(result);
				firstLayoutFinished = true;
			}
		});
		
		return result;
	}
	
	@Override
	public void _refresh(List<DataStruct> dataStructList) {
	}

	@Override
	public void _refreshUI(Message msg) {
		
	}

	@Override
	public void onResume() {
		//----- install listener -----
		super.onResume();
		installListener();
		
		// These are the fallbacks when there are no arguments, or when they lack a code or an
		// interval.
		String _code = "1";
		String interval = "I100";
		Bundle args = this.getArguments();
		if (args != null) {
			String str = args.getString("code");
			if (str != null)
				_code = str;
			
			str = args.getString("interval");
			if (str != null)
				interval = str;
			isForFuture = args.getBoolean("isForFuture", isForFuture);
			// Clearing the arguments means a later resume does not apply them again, and the code
			// chosen by the user is kept.
			args.clear();
		}

		// The futures list is built once. A code that is not in it is replaced by the first entry.
		if (isForFuture) {
			if (futCodeList == null) {
				String names[] = MQS.overall_resources.getStringArray(R.array.futures_options3);
				futCodeList = ChartCommand.buildFutCodes(names);
			}
			if (futCodeList.indexOf(_code) == -1) {
				_code = futCodeList.get(0);
			}
		}
		// Only the first resume, while code is still empty, adopts the argument code and maps the
		// interval string. Weekly gives 1, monthly gives 2 and anything else gives 0.
		if (code == null || code.equals("")) {
			this.code = _code;
			if (ChartDataFormatter.isWeek(interval)) {
				intervalType = 1;
			} else if (ChartDataFormatter.isMonth(interval)) {
				intervalType = 2;
			} else {
				intervalType = 0;
			}
			updateCodeAndNameTv(this.code);
			updateIntervalTv(intervalType);
		}
		prostickCode = getProstickCode(code);

		// Runs at once on the UI thread. If layout has not finished, it re-posts itself on
		// chartView every millisecond until firstLayoutFinished is true, then fetches the image
		// and the code data once.
		new Runnable(){
			@Override
			public void run() {
				if (firstLayoutFinished) {
					doRefreshAction();
					queryCodeInfo(code);//取得並顯示代碼資料
				} else {
					chartView.postDelayed(this, 1);
				}
			}
		}.run();
		
		// Sent on every resume, so the TI chart always gets the current code and interval.
		storeArgToTiChart();
	}

	/**轉換成ProStick資料庫中的代號
	 * @param code
	 * @return 對應HSI, HSCEI, HSCCI, VHSI及期貨代號，非對應則為原代號
	 */
	private String getProstickCode(String code){
		// Maps the four HSIS index codes to their ProStick names, so "HSIS.CEI" becomes "HSCEI".
		// For futures it uses the part before the first dot, with suffix 2 when getFutMonth
		// reports 1 and suffix 1 otherwise. For example HHI with month 1 gives "HCEIF2", and other
		// futures prefixes fall back to "HSIF1". All other codes pass through unchanged.
		String prostickCode;
		if ("HSIS.HSI".equals(code)) prostickCode = "HSI";
		else if ("HSIS.CEI".equals(code)) prostickCode = "HSCEI";
		else if ("HSIS.CCI".equals(code)) prostickCode = "HSCCI";
		else if ("HSIS.VHS".equals(code)) prostickCode = "VHSI";
		else if (HTTPConnectController.ReqTypeOfChart.Future.equals(ChartCommand.getTypeForChart(code))){
			String code_f = code.substring(0, code.indexOf("."));
			boolean isNextMonthFut = (1 == ChartCommand.getFutMonth(ChartCommand.getShortCode(code)));
			if ("HSI".equalsIgnoreCase(code_f)) {
				if (isNextMonthFut)
					prostickCode = "HSIF2";
				else
					prostickCode = "HSIF1";
			} else if ("HHI".equalsIgnoreCase(code_f)) {
				if (isNextMonthFut)
					prostickCode = "HCEIF2";
				else
					prostickCode = "HCEIF1";
			} else 
				prostickCode = "HSIF1"; //default
		}
		else prostickCode = code;
		return prostickCode;
	}
	
	/** 顯示選擇期貨dialog */
	protected void showFutureSelectDialog(Context ctx) {
		String data[] = ctx.getResources().getStringArray(R.array.futures_options3);
		// When the current code is not in the list the index is -1, which leaves no item checked.
		int futureIndex = ChartCommand.getFutureCodeList().indexOf(code);
		new AlertDialog.Builder(ctx)
		.setSingleChoiceItems(data, futureIndex,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the same steps as the keypad's done key: reset the info, switch
						// code and ProStick code, relabel, clear the old image, sync the TI chart,
						// fetch the image, then fetch the name.
						String newCode = futCodeList.get(which);
						codeInfo = null;
						code = newCode;
						prostickCode = getProstickCode(code);

						updateCodeAndNameTv(code);
						chartView.setImageDrawable(null);
						
						storeArgToTiChart();
						subImage(prostickCode, intervalType);
						
						keyBoard.setVisibility(View.GONE);

						queryCodeInfo(code);//取得並顯示代碼資料
													
						dialog.dismiss();
					}
				})
		.setTitle(null).setCancelable(true).show();
	}

	private void updateIntervalTv(int intervalType) {
		//不需要任何功能
	}

	/**
	 * Fills the two labels according to the chart type of the code. A stock's name comes from
	 * codeInfo, in English when the language setting parses to 2 and in Chinese otherwise. The
	 * four known indices get a fixed short label and a resource name. Futures use the short code
	 * and the futures name. An index code outside those four leaves both labels as they were.
	 */
	protected void updateCodeAndNameTv(String code) {
		HTTPConnectController.ReqTypeOfChart _type = ChartCommand.getTypeForChart(code);
		if(HTTPConnectController.ReqTypeOfChart.Stock.equals(_type)){
			codeTv.setText(StockFormatter.formatCode(code));
			HashMap<String, String> codeInfoMap = codeInfo;
			if (codeInfoMap != null) {
				switch (Integer.parseInt(SettingHandler.globalLan)) {
				case 2: // English
					nameTv.setText(codeInfoMap.get("NameEng"));
					break;	
				default: // Chinese
					nameTv.setText(codeInfoMap.get("Name"));
					break;
				}
			} else {
				nameTv.setText("");
			}
		} else if (HTTPConnectController.ReqTypeOfChart.Index.equals(_type)){
			if ("HSIS.HSI".equals(code)) {
				codeTv.setText("HSI");
				nameTv.setText(MQS.overall_resources.getString(R.string.hsiString));
			} else if ("HSIS.CEI".equals(code)) {
				codeTv.setText("CEI");
				nameTv.setText(MQS.overall_resources.getString(R.string.ceiString));
			} else if ("HSIS.CCI".equals(code)) {
				codeTv.setText("CCI");
				nameTv.setText(MQS.overall_resources.getString(R.string.cciString));
			} else if ("HSIS.VHS".equals(code)) {
				codeTv.setText("VHS");
				nameTv.setText(MQS.overall_resources.getString(R.string.vhsString));
			}
		} else if (HTTPConnectController.ReqTypeOfChart.Future.equals(_type)){
			codeTv.setText(ChartCommand.getShortCode(code));
			nameTv.setText(ChartCommand.getFutureName(code));
		}
	}

	/**
	 * Maps intervalType to the TI chart's interval string. Indices use I103, I104 and I105 for 0,
	 * 1 and 2, so an index on weekly sends I104. Other types use I100, I101 and I102.
	 */
	private void storeArgToTiChart() {
		//同步到TI CHART
		String interval = "I100";
		HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(code);
		if(HTTPConnectController.ReqTypeOfChart.Index.equals(type)){
			switch (intervalType) {
			case 1:
				interval = "I104";
				break;
			case 2:
				interval = "I105";
				break;
			case 0:
				interval = "I103";
				break;
			default:
				break;
			}
		} else {
			switch (intervalType) {
			case 1:
				interval = "I101";
				break;
			case 2:
				interval = "I102";
				break;
			case 0:
			default:
				interval = "I100";
			}
		}

		// The bundle has the same keys onResume reads, so the TI chart can reopen with this code
		// and interval.
		Bundle args = new Bundle();
		args.putString("code", code);
		args.putString("interval", interval);
		args.putBoolean("isForFuture", isForFuture);
		((ChartActivity)ChartActivity.instance).storeArgToTiChart(args);
	}

	/**安裝監聽器到所有可用button*/
	private void installListener() {
		// Dispatches by view id. Each interval button acts only when it changes the interval. It
		// then resets the zoom to level 1 of the new row, clears the shown image so a stale chart
		// is not left up, syncs the TI chart and fetches again.
		View.OnClickListener onClickL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.optDaily:
					if (intervalType != 0){
						intervalType = 0;
						scaleType = 0;
						scaleLevel = 1;
						visibleCount = zoomNos[scaleType][scaleLevel];
						chartView.setImageDrawable(null);
						storeArgToTiChart();
						subImage(prostickCode, intervalType);
					}
					break;
				case R.id.optWeekly:
					if (intervalType != 1){
						intervalType = 1;
						scaleType = 1;
						scaleLevel = 1;
						visibleCount = zoomNos[scaleType][scaleLevel];
						chartView.setImageDrawable(null);
						storeArgToTiChart();
						subImage(prostickCode, intervalType);
					}
					break;
				case R.id.optMonthly:
					if (intervalType != 2){
						intervalType = 2;
						scaleType = 2;
						scaleLevel = 1;
						visibleCount = zoomNos[scaleType][scaleLevel];
						chartView.setImageDrawable(null);
						storeArgToTiChart();
						subImage(prostickCode, intervalType);
					}
					break;
				case R.id.codeTv:
				case R.id.search_icon:
					// Futures pick from a dialog. Otherwise the labels are stashed in tempCode and
					// tempName and blanked, so typing starts from an empty code.
					if (isForFuture)
						showFutureSelectDialog(ChartActivity.instance);
					else if (keyBoard.getVisibility() != View.VISIBLE) {
						tempCode = "" + codeTv.getText();
						tempName = ""+ nameTv.getText();
						nameTv.setText("");
						codeTv.setText("");
						keyBoard.setVisibility(View.VISIBLE);
					} 
					break;
				// A tap on the chart cancels keypad entry and restores the stashed labels.
				case R.id.chartView:
					if (keyBoard.getVisibility() == View.VISIBLE){
						keyBoard.setVisibility(View.GONE);
						nameTv.setText(tempName);
						codeTv.setText(tempCode);
					}
					break;
				// A lower level means fewer bars, stopping at level 0. On daily, level 1 (22 bars)
				// goes to level 0 (11 bars).
				case R.id.zoomInTv:
					if (scaleLevel > 0) {
						scaleLevel--;
						visibleCount = zoomNos[scaleType][scaleLevel];
						doRefreshAction();
					}
					break;
				case R.id.zoomOutTv:
					// Stops at the last column, which is 132 bars on daily.
					if (scaleLevel < zoomNos[scaleType].length - 1) {
						scaleLevel++;
						visibleCount = zoomNos[scaleType][scaleLevel];
						doRefreshAction();
					}
					break;
				// Returns to the TI chart by popping this fragment off the back stack.
				case R.id.tiChartTv:
					if(ChartActivity.instance instanceof ChartActivity)
						ChartActivity.instance.getSupportFragmentManager().popBackStack();
					break;
				}
			}
		};
		searchIcon.setOnClickListener(onClickL);
		codeTv.setOnClickListener(onClickL);
		intervalDailyTv.setOnClickListener(onClickL);
		intervalWeeklyTv.setOnClickListener(onClickL);
		intervalMonthlyTv.setOnClickListener(onClickL);
		zoomInTv.setOnClickListener(onClickL);
		zoomOutTv.setOnClickListener(onClickL);
		tiChartTv.setOnClickListener(onClickL);
		chartView.setOnClickListener(onClickL);
		
		// Runs on each resume with installListener, so every button gets its listeners again.
		initKeyBoard(keyBoard);
	}

	private void initKeyBoard(final ViewGroup keyBoard) {
		View.OnClickListener keyBoardL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.kb_hsi:
				case R.id.kb_cei:
				case R.id.kb_cci:
				case R.id.kb_vhs:
					// An index key replaces the whole code text with the button's label.
					codeTv.setText(((Button)v).getText());//modify the keyboard value 
					break;
				case R.id.kb_del:
					// keyboard delete
					CharSequence str = codeTv.getText();
					String delCode = str.toString();
					// An index label is removed in one step, typed digits one character at a time,
					// and empty text is left alone.
					if("HSI".equals(delCode) || "CEI".equals(delCode) || "CCI".equals(delCode) || "VHS".equals(delCode))
						codeTv.setText("");
					else if (str.length() > 0)
						codeTv.setText(str.subSequence(0, str.length() - 1));
					break;
				case R.id.kb_done:
					String doCode = codeTv.getText().toString();
					// Short index labels become full HSIS codes. Typed digits are used as they
					// are.
					if("HSI".equals(doCode)) doCode = "HSIS."+doCode;
					else if("CEI".equals(doCode)) doCode = "HSIS."+doCode;
					else if("CCI".equals(doCode)) doCode = "HSIS."+doCode;
					else if("VHS".equals(doCode)) doCode = "HSIS."+doCode;
					
					//----- 取得代碼名稱及更新顯示資料 -----
					codeInfo = null;
					// codeInfo is cleared first, so updateCodeAndNameTv below blanks a stock's
					// name until queryCodeInfo fills it.
					code = doCode;
					prostickCode = getProstickCode(code);
					
					updateCodeAndNameTv(code);
					chartView.setImageDrawable(null);
					
					//同步到TI CHART
					storeArgToTiChart();
					subImage(prostickCode, intervalType);
					
					keyBoard.setVisibility(View.GONE);

					queryCodeInfo(code);//取得並顯示代碼資料
					break;
				}
			}
		};
		Button[] kb_nums = new Button[10];
		kb_nums[0] = (Button) keyBoard.findViewById(R.id.kb_0);
		kb_nums[1] = (Button) keyBoard.findViewById(R.id.kb_1);
		kb_nums[2] = (Button) keyBoard.findViewById(R.id.kb_2);
		kb_nums[3] = (Button) keyBoard.findViewById(R.id.kb_3);
		kb_nums[4] = (Button) keyBoard.findViewById(R.id.kb_4);
		kb_nums[5] = (Button) keyBoard.findViewById(R.id.kb_5);
		kb_nums[6] = (Button) keyBoard.findViewById(R.id.kb_6);
		kb_nums[7] = (Button) keyBoard.findViewById(R.id.kb_7);
		kb_nums[8] = (Button) keyBoard.findViewById(R.id.kb_8);
		kb_nums[9] = (Button) keyBoard.findViewById(R.id.kb_9);

		for (int i = 0; i < kb_nums.length; i++) {
			Button btn = kb_nums[i];
			final String num = String.valueOf(i);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the text starts with "0", a digit press clears it instead of adding a
					// digit.
					if(codeTv.getText().toString().startsWith("0")){
						codeTv.setText("");
					} else {
						// An index label such as "HSI" is dropped before digits are typed.
						if(codeTv.getText().length() > 0 && !Character.isDigit(codeTv.getText().toString().charAt(0)))
							codeTv.setText("");
						
						int st = codeTv.getSelectionStart();
						int end = codeTv.getSelectionEnd();

						if (st == end) {
							// Input is capped at 5 characters, and a 0 pressed on empty text is
							// ignored. So "70" plus 0 gives "700", but 0 on empty text stays
							// empty.
							if (codeTv.getText().length() < 5) {
								codeTv.append(num.equals("0") && codeTv.getText().length() == 0 ? "" : num);
							}
						} else if (st > end) {
							StringBuffer sb = (StringBuffer) codeTv.getText();
							sb.replace(end, st, num);
						} else if (st < end) {
							StringBuffer sb = (StringBuffer) codeTv.getText();
							sb.replace(st, end, num);
						}
					}

				}
			});
		}

		keyBoard.findViewById(R.id.kb_hsi).setOnClickListener(keyBoardL);
		keyBoard.findViewById(R.id.kb_cei).setOnClickListener(keyBoardL);
		keyBoard.findViewById(R.id.kb_cci).setOnClickListener(keyBoardL);
		keyBoard.findViewById(R.id.kb_vhs).setOnClickListener(keyBoardL);
		keyBoard.findViewById(R.id.kb_del).setOnClickListener(keyBoardL);
		keyBoard.findViewById(R.id.kb_done).setOnClickListener(keyBoardL);
	}
	
	/** 對外開放，重新取圖*/
	public void doRefreshAction() {
		subImage(prostickCode, intervalType);
	}
	
	/**呼叫server端取圖*/
	public void subImage(final String _code, final int _prostickIntervalType) {
		// Without a code nothing is requested.
		if(_code == null || _code.length() == 0)
			return;
		// Fetches on the shared executor. Before the result is posted, and again on the UI thread,
		// it checks that code, interval and bar count have not changed, so a slower, outdated
		// response can never replace a newer chart.
		MQS.executorService.execute(new Runnable() {
			@Override
			public void run() {
				// A snapshot, so the same bar count is both sent and compared, even if a zoom
				// happens during the request.
				final int _visibleCount = visibleCount;
				final Drawable bitmap = ChartCommand.getProstickImage(_code, _prostickIntervalType, ChartCommand.getTypeForChart(code), chartW, chartH, _visibleCount);
				if(_code.equals(prostickCode) && _prostickIntervalType == intervalType && _visibleCount == visibleCount)
					chartView.post(new Runnable() {
						@Override
						public void run() {
							if(_code.equals(prostickCode) && _prostickIntervalType == intervalType && _visibleCount == visibleCount)
								chartView.setImageDrawable(bitmap);
						}
					});
			}
		});
	}
	
	/**
	 * Looks up name data off the UI thread. It returns early if the user has switched code, and
	 * skips indices because their names come from resources in updateCodeAndNameTv.
	 */
	private void queryCodeInfo(final String _code) {
		MQS.executorService.execute(new Runnable() {
			
			@Override
			public void run() {
				if (!_code.equals(code) || _code == null || "".equals(_code))
					return;
				
				HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(_code);
				if (HTTPConnectController.ReqTypeOfChart.Index.equals(type))
					return;
				
				final HashMap<String, String> info = ChartCommand.getCodeInfo(_code);
				if (_code.equals(code))
					chartView.post(new Runnable() {
						@Override
						public void run() {
							if (_code.equals(code)) {//必須再做一次確認，不然有可能代碼已錯。
								// Keeping the map lets later calls to updateCodeAndNameTv show the
								// name without another request.
								codeInfo = info;
								switch (Integer.parseInt(SettingHandler.globalLan)) {
								case 2: // English
									nameTv.setText(codeInfo.get("NameEng"));
									break;	
								default: // Chinese
									nameTv.setText(codeInfo.get("Name"));
									break;
								}
							}
						}
					});
			}
		});
	}
}
