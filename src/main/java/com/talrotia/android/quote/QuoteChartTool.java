/*
 * Loads and keeps up to date a small minute chart for the code and interval held in a ChartModel.
 * subscribeDataForMinute works on MQS.executorService: it subscribes to streaming data for
 * streaming users and fetches history. It turns that history into OriginalData and replays any
 * buffered streaming updates. Then it hands the data to the chart on the handler thread.
 * updateDataForChart merges one streaming field map into the model's data and requests a redraw.
 * Both methods rely on timeInfo having been set beforehand.
 */
package com.talrotia.android.quote;

import android.os.Handler;
import android.view.View;

import com.talrotia.android.chart.ChartCommand;
import com.talrotia.android.chart.ChartModel;
import com.talrotia.aoschart.SmallChartForMinute;
import com.talrotia.chart.ui.ti.ChartDataFormatter;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.global.MQS;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.storage.staticdata.TradingTimeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * this class is for Certain code,contain HisData and SSData
 * 
 */
public class QuoteChartTool {

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so the tool
	 * must be created on the UI thread for its posts to touch views.
	 */
	private Handler mHandler = new Handler() {
	};

	private SmallChartForMinute chartForMinute;

	private View chartView;

	private TradingTimeInfo timeInfo;

	public QuoteChartTool(View _chartView, SmallChartForMinute _chartForMinute) {
		this.chartView = _chartView;
		this.chartForMinute = _chartForMinute;
	}

	public SmallChartForMinute getChartForMinute() {
		return chartForMinute;
	}

	public void setChartForMinute(SmallChartForMinute chartForMinute) {
		this.chartForMinute = chartForMinute;
	}

	public TradingTimeInfo getTimeInfo() {
		return timeInfo;
	}

	public void setTimeInfo(TradingTimeInfo timeInfo) {
		this.timeInfo = timeInfo;
	}

	/**
	 * The code and interval are read once at the start and checked again after each slow step; if
	 * the model has moved on, the stale result is dropped.
	 */
	public void subscribeDataForMinute(final ChartModel chartModel, final String commandType) {
		MQS.executorService.execute(new Runnable() {

			@Override
			public void run() {
				final String _code = chartModel.getCode();
				final String _interval = chartModel.getInterval();

				if (_code == null || "".equals(_code)) {
					return;
				}
				HTTPConnectController.ReqTypeOfChart type = ChartCommand.getTypeForChart(_code);
				// 订阅ss
				if (MQS.isStreamingUser()) {
					ChartCommand.subscribeSSData(_code, _interval, commandType);
				}

				if (!_code.equals(chartModel.getCode()) || !_interval.equals(chartModel.getInterval())) {// model switched to another code or interval; skip the history data
					return;
				}

				// History Data
				chartModel.ssDataBeforHistory.clear();
				// Clearing the buffer before the request means only entries added during this load
				// are replayed afterwards.
				final List<String> data1 = ChartCommand.sendGetData4MiniChart(_code, _interval, type, true);
				if (!_code.equals(chartModel.getCode()) || !_interval.equals(chartModel.getInterval())) {// model switched while loading history; skip the old data
					return;
				}

				OriginalData _chartData = ChartDataFormatter.createChartData(_code, data1, _interval);
				// Streaming users with no history get empty lists instead of null, so later
				// streaming updates still have a data object to work on.
				if (MQS.isStreamingUser() && _chartData == null) {
					_chartData = new OriginalData();
					_chartData.setTimeList(new ArrayList<>());
					_chartData.setOpenList(new ArrayList<>());
					_chartData.setHighList(new ArrayList<>());
					_chartData.setLowList(new ArrayList<>());
					_chartData.setCloseList(new ArrayList<>());
					_chartData.setVolumeList(new ArrayList<>());
				}
				final OriginalData chartData = _chartData;

				chartModel.setChartData(chartData);

				// Buffered entries are replayed with isFirstIntegration true, after httpLastTime
				// is set to the newest history time. The lock on chartModel keeps the buffer from
				// changing during the replay and the clear.
				synchronized (chartModel) {
					if (!chartModel.ssDataBeforHistory.isEmpty()) {
						ChartDataFormatter.httpLastTime = chartData.getMaxTime();
						for (int i = 0; i < chartModel.ssDataBeforHistory.size(); i++) {
							updateDataForChart(_code, chartModel.ssDataBeforHistory.get(i), chartModel, timeInfo, true);
						}
						chartModel.ssDataBeforHistory.clear();
					}
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						chartForMinute.setTimeInfo(timeInfo);
						chartForMinute.setChartData(chartData);
						chartView.invalidate();
					}
				});
			}
		});
	}

	/**
	 * Applies one field map to the model's current data. It calls ChartDataFormatter even when
	 * that data is null, and returns before the chart is touched in that case. The chart data is
	 * set on the calling thread; only the invalidate is posted.
	 */
	public void updateDataForChart(final String returnCode, final Map<String, Object> fieldValueMap, final ChartModel chartModel, final TradingTimeInfo _timeInfo, boolean isFirstIntegration) {

		OriginalData _chartData = chartModel.getChartData();
		String _interval = chartModel.getInterval();

		ChartDataFormatter.setReturnCodeDataForMinute(fieldValueMap, _interval, returnCode, _chartData, isFirstIntegration);

		if (_chartData == null) {
			return;
		}
		final OriginalData chartData = _chartData;
		chartForMinute.setChartData(chartData);
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				chartView.invalidate();
			}
		});
	}
}
