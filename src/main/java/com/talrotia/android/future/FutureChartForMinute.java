/*
 * Draws an intraday chart onto a surface. The top panel holds a futures price line, an index price
 * line and an optional previous-close level. The bottom panel holds bars of futures minus index,
 * or futures minus the previous close when one is set. refresh() queues a MyThreadRefresh task on
 * a shared executor; that task locks the surface canvas, rebuilds the plot data with
 * initDrawChartData, lays out the panels with getDrawAxis, then draws the grid with drawAxis and
 * the lines and bars with drawChart. Each sample's HHmm time becomes a minute offset from the
 * futures morning open with the lunch break cut out, and that offset less 5 keys the maps shared
 * by the data, layout and drawing steps. Futures and index data are replaced by clones under
 * separate locks, so the background rebuild reads whole objects.
 */
package com.talrotia.android.future;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.dorravio.android.R;
import com.talrotia.aoschart.ChartTool;
import com.talrotia.aoschart.SurfaceLikedView;
import com.talrotia.chart.ui.ti.OriginalData;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.TradingTimeInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 分时图结构.
 */
public class FutureChartForMinute extends SurfaceLikedView implements SurfaceHolder.Callback {
    /**
     * Transparent fill painted over the whole canvas before each redraw.
     */
    private Paint paintBg;
    private SurfaceHolder holder;
    private Paint paintAxis;


    private Paint paintForFuture;
    private Paint paintForIndex;

    /**
     * Static, so every instance shares the last surface size; height only grows, see
     * surfaceCreated.
     */
    public static float width, height; // 屏幕的宽，高

    /**
     * Minute part of the futures morning close and afternoon open, e.g. 0 and 0 for 1200 and 1300;
     * drawAxis uses them to shift the afternoon grid lines.
     */
    int morningClose;// 上午收市时间
    int afternoonOpen;// 下午开市时间

    /**
     * Y coordinates of the premium panel's top, zero line and bottom, set by getDrawAxis.
     */
    private float compareTop;
    private float compareMeddle;
    private float compareBottom;

    private Paint paintText;
    private Paint paintPremText;

    /**
     * Formats axis values with US symbols, so Float.valueOf can parse the result back whatever the
     * device locale.
     */
    private DecimalFormat df;

    private int decimalPlaces; // 小数位数 默认时保留2位小数
    private int absDistend = 2;

    private float drawChartHeight;
    private float drawChartWidth;

    /**
     * Pixels per trading minute; the x of a sample is its minute offset times this value.
     */
    private float unitDrawWidth;

    private float textTimeHeight;

    /**
     * Count of vertical grid lines; after getDrawAxis it equals the size of drawTime.
     */
    private int timeVerticalLine;
    /**
     * Number of horizontal grid lines in the top panel, which splits its height into four bands.
     */
    private int timeTransverse = 5;
    private int lateClose;
    private int preOpen;
    int interruptHour = 0;
    /**
     * Gap in pixels between the plot's right edge and the value labels.
     */
    private float borderWidth = 5F;
    /**
     * futureLock and indexLock guard replacement of futureChartData and indexChartData against the
     * rebuild in initDrawChartData.
     */
    private Object futureLock = new Object();
    private Object indexLock = new Object();
    /**
     * refresh clears this when it queues a redraw, and the redraw sets it again once it holds the
     * canvas, so calls in between queue nothing more.
     */
    private volatile boolean lastUpdateDrawed = true;
    /**
     * Plot key to close value; initDrawChartData rebuilds both maps, and drawChart may refill the
     * index map with the previous close.
     */
    private Map<Integer, Double> drawChartDataFuture = Collections.synchronizedMap(new HashMap<Integer, Double>());
    private Map<Integer, Double> drawChartDataIndex = Collections.synchronizedMap(new HashMap<Integer, Double>());
    /**
     * Hour labels for the vertical grid lines, with -1 for a line that gets no label.
     */
    private List<Integer> drawTime;
    /**
     * Keys sorted and spaced 5 minutes apart after getKeyList; drawChart walks them in order.
     */
    private List<Integer> chartDataKeys = new ArrayList<Integer>();
    private List<Double> chartDataValuesFuture;
    private List<Double> chartDataValuesIndex;
    /**
     * Padded value range of the top panel; a drawMaxNumber of zero or less sends drawChart down
     * its no-data path.
     */
    private float drawMaxNumber = 0;
    private float drawMinNumber = 0;
    /**
     * premTextHeight is the prem label row height plus 5 pixels; drawPremtHeight is the height of
     * the premium panel below it.
     */
    private float premTextHeight;
    private float drawPremtHeight;

    private OriginalData futureChartData; // 期货线的点的值
    private OriginalData indexChartData; // 指数线的点的值

    private TradingTimeInfo chartTimeInfoFuture; // 期货的交市时间段
    private TradingTimeInfo chartTimeInfoIndex; // 指数的交市时间段

    private String preClose = null;// 昨收的点值

    int interruptMinute = 0;// 上下午的中间间隔分钟数
    /**
     * Futures morning open as minutes after midnight, e.g. 930 gives 570; every key is counted
     * from here.
     */
    private int morningOpenMinutes;
    /**
     * Futures session times as HHmm integers, or -1 where the time info lacks that field.
     */
    private int N_AFTERNOON_OPEN_FUTURE;
    private int N_AFTERNOON_CLOSE_FUTURE;
    private int N_MORNING_CLOSE_FUTURE;
    private int N_MORNING_OPEN_FUTURE;
    private int N_CUTOFF_FUTURE;
    private int afternoonOpenHour;

    /**
     * Index session times as HHmm integers, filled only by getIndexMaxTime.
     */
    private int N_AFTERNOON_OPEN_INDEX;
    private int N_AFTERNOON_CLOSE_INDEX;
    private int N_MORNING_CLOSE_INDEX;
    private int N_MORNING_OPEN_INDEX;
    private int N_CUTOFF_INDEX;
    private int afternoonOpenHourIndex;
    private int morningOpenMinutesIndex;

    /**
     * Plot key to the raw time string it came from; drawChart plots a line point only for keys
     * also found here. These maps are cleared only in the constructor, so keys from earlier data
     * sets stay.
     */
    private Map<Integer, String> indexKeyTimeMap = new HashMap<Integer, String>();
    private Map<Integer, String> futureKeyTimeMap = new HashMap<Integer, String>();
    private Paint pointPrem;

    /**
     * Last plot minute of the index session, from getIndexMaxTime; it is 10000 when no index time
     * info is given, so no bar is cut off.
     */
    private int maxIndexTime = 1600;
    /**
     * Label text for the premium panel, read from resources.
     */
    String prem;

    /**
     * Clones each data set when it is non-null and leaves the field null otherwise; a failed clone
     * is printed and also leaves it null. decimalPlaces is fixed at 2 here, so the pattern stays
     * "0.00". init() needs chartTimeInfoFuture and chartTimeInfoIndex already set, because it
     * derives the session layout from them.
     */
    @SuppressLint("UseSparseArrays")
    public FutureChartForMinute(Context context, TradingTimeInfo tFuture, TradingTimeInfo tIndex,
                                OriginalData futureNody, OriginalData indexNody, String preClose) {
        super(context);
        indexKeyTimeMap.clear();
        futureKeyTimeMap.clear();

        chartDataValuesFuture = new ArrayList<Double>();
        chartDataValuesIndex = new ArrayList<Double>();
        drawTime = new ArrayList<Integer>();

        chartTimeInfoFuture = tFuture;
        chartTimeInfoIndex = tIndex;
        if (futureNody != null) {
            try {
                futureChartData = futureNody.clone();
            } catch (CloneNotSupportedException e1) {
                e1.printStackTrace();
            }
        }
        if (indexNody != null) {
            try {
                indexChartData = indexNody.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        this.preClose = preClose;

        decimalPlaces = 2;
        String pattern = "0.00";
        if (decimalPlaces == 2)
            pattern = "0.00";
        else if (decimalPlaces == 4)
            pattern = "0.0000";

        df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
        prem = MQS.overall_resources.getString(R.string.prem);

        holder = getHolder();
        // The surface callbacks start the first refresh from surfaceCreated.
        holder.addCallback(this);// 生命周期管理控制
        init();
    }

    /**
     * Replaces the futures data with a clone under futureLock, so initDrawChartData never reads a
     * half-set field; a null argument keeps the current data. The new data is drawn on the next
     * refresh().
     */
    public void setFutureChartData(OriginalData futureNody) {
        synchronized (futureLock) {
            if (futureNody != null) {
                try {
                    futureChartData = futureNody.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 设置指数线的值
     *
     * @param indexNody
     */
    public void setIndexChartData(OriginalData indexNody) {
        // Works like setFutureChartData for the index line, under indexLock; null keeps the
        // current data.
        synchronized (indexLock) {
            if (indexNody != null) {
                try {
                    indexChartData = indexNody.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    /**
     * 初始化參數信息.
     */
    private void init() {

        // Builds the paints, then reads the futures session into the N_*_FUTURE fields and the
        // index session into maxIndexTime. This must run before any refresh, because the layout
        // and key math depend on those fields.
        paintBg = new Paint();
        paintBg.setColor(Color.TRANSPARENT);// 画布背景色
        paintBg.setStyle(Paint.Style.FILL);

        // 线和刻度的条纹颜色坐标
        paintAxis = new Paint();
        paintAxis.setAntiAlias(true);
        paintAxis.setStyle(Paint.Style.STROKE);
        paintAxis.setColor(Color.DKGRAY);
        // 虚线效果
        PathEffect effects = new DashPathEffect(new float[] { 1, 1, 1, 1 }, 1);
        // Dashes and gaps of 1 pixel each, so the grid appears dotted.
        paintAxis.setPathEffect(effects);

        paintText = ChartTool.createTextPaint(Color.BLACK, true, 14);
        paintPremText = ChartTool.createTextPaint(Color.BLACK, true, 18);

        //画期货价格的颜色
        paintForFuture = new Paint();
        paintForFuture.setAntiAlias(true);
        paintForFuture.setColor(MQS.overall_resources.getColor(R.color.future_chart_future));
        paintForFuture.setStyle(Paint.Style.FILL);
        // The stroke width applies to the line segments drawChart draws with this paint.
        paintForFuture.setStrokeWidth(2.0f);

        //画指数价格的颜色
        paintForIndex = new Paint();
        paintForIndex.setAntiAlias(true);
        paintForIndex.setColor(MQS.overall_resources.getColor(R.color.future_chart_index));
        paintForIndex.setStrokeWidth(2.0f);
        paintForIndex.setStyle(Paint.Style.FILL);

        pointPrem = new Paint();
        pointPrem.setAntiAlias(true);
        pointPrem.setStyle(Paint.Style.FILL);
        // Null futures time info falls back to a 930–1200 and 1300–1600 day inside
        // getDrawTimeZone.
        getDrawTimeZone(chartTimeInfoFuture);

        if (chartTimeInfoIndex == null) {
            maxIndexTime = 10000;
        } else {
            maxIndexTime = getIndexMaxTime(chartTimeInfoIndex);
        }

    }

    // 将已排序的键补全为从最小到最大、间隔5分钟的连续序列
    private void getKeyList(List<Integer> chartDataKeys) {

        // The list must be sorted. An empty list is left as it is. Otherwise it is replaced by
        // every fifth minute from its smallest to its largest key. A key not on that 5 minute
        // grid from the minimum is dropped, and any gap in the data becomes a key with no values.
        if (chartDataKeys.isEmpty()) {
            return;
        }
        int min = chartDataKeys.get(0);
        int max = chartDataKeys.get(chartDataKeys.size() - 1);
        chartDataKeys.clear();
        // Example: sorted keys -5, 0 and 12 become -5, 0, 5 and 10; 12 is off the grid, and 15
        // passes the maximum.
        for (int i = min; i <= max; i += 5) {
            chartDataKeys.add(i);
        }

    }

    /**
     * Takes the view width, but raises height only when the new height is at least the stored one,
     * since height is static and shared. refresh() then draws the first frame on the executor.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        width = getWidth();
        if (getHeight() >= height) {
            height = getHeight();
        }

        refresh();// 刷新控制
        setWillNotDraw(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
    }

    /**
     * 外部调用刷洗分时曲线图.
     */
    public void refresh() {
        // While a redraw is still waiting for the canvas this call does nothing; the queued task
        // reads the latest data anyway, because it rebuilds when it runs.
        if (lastUpdateDrawed) {
            lastUpdateDrawed = false;
            MQS.executorService.submit(new MyThreadRefresh());
        }
    }

    /**
     * Clears every pixel with CLEAR, then leaves paintForFuture in SRC mode, which is the mode the
     * futures line is drawn with afterwards.
     */
    public void cleanCanvas(Canvas canvas) {
        paintForFuture.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));// 清空画布内容
        canvas.drawPaint(paintForFuture);
        paintForFuture.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Draws the top panel's grid: five dotted horizontal lines with value labels on the right, and
     * vertical hour lines with hour labels beneath that run on down through the premium panel. It
     * then adds the prem label and the three premium panel lines. It reads the layout from
     * getDrawAxis and the range from initDrawChartData, so both must have run first.
     */
    public void drawAxis(Canvas canvas) {
        float drawWidthMargin; // y方向两条横线之间的间隔
        int i;
        float startX;// 开始点x
        float endX;// 结束点x
        float startY;// 开始点y
        float endY;// 结束点y
        Rect mBounds = new Rect();
        float textHeight;
        float textWidth;
        float marginValue;

        // Example: a 300 pixel plot gives lines at 0, 75, 150, 225 and 300.
        drawWidthMargin = drawChartHeight / (timeTransverse - 1); // 4等分

        for (i = 0; i < timeTransverse; i++) {// 画出5条横线
            if (i == 0) {
                startX = 0;
                startY = drawWidthMargin * i;
                endX = drawChartWidth + borderWidth;
                endY = startY;
            } else {
                startX = 0;
                startY = drawWidthMargin * i;
                endX = drawChartWidth + borderWidth;
                endY = startY;
            }
            canvas.drawLine(startX, startY, endX, endY, paintAxis);

            String rigthData;// 右边坐标数字
            float yPosation = startY;// 当前横线的y坐标

            // 右边数值的处理
            marginValue = Float.valueOf(df.format((drawMaxNumber - drawMinNumber) / (timeTransverse - 1)));

            // 最大值及最小值设定
            if (i == 0) {
                // Middle labels step down by marginValue, rounded through df; for the range 99 to
                // 111 the step is 3.00, giving 111, 108, 105, 102 and 99.
                rigthData = String.valueOf(df.format(drawMaxNumber));
            } else if (i == timeTransverse - 1) {
                rigthData = String.valueOf(df.format(drawMinNumber));
            } else {
                rigthData = df.format(drawMaxNumber - i * marginValue);
            }

            // Only the first character is measured, which is enough for the label's height.
            paintText.getTextBounds(rigthData, 0, 1, mBounds);
            textHeight = mBounds.height();

            // The top label sits below its line, the bottom label on it, and middle labels are
            // centred on theirs.
            if (i == 0) {
                canvas.drawText(rigthData, drawChartWidth + borderWidth, (int) textHeight + yPosation, paintText);
            } else if (i == timeTransverse - 1) {
                canvas.drawText(rigthData, drawChartWidth + borderWidth, yPosation, paintText);
            } else {
                canvas.drawText(rigthData, drawChartWidth + borderWidth, (int) textHeight/2 + yPosation, paintText);
            }

        }


        /** end for循环画5格数的坐标 */

        for (i = 0; i < timeVerticalLine; i++) {// 区分图形，用竖线画出分时间的格子画竖线
            if (i == 0) {
                startX = 0;
                startY = 0;
                endX = 0;
                endY = drawChartHeight;
                canvas.drawLine(startX, startY, endX, endY, paintAxis);
                canvas.drawLine(startX, premTextHeight + startY + drawChartHeight, endX, height, paintAxis);
            } else if (i == 1) {// 第一个开市的时间

                // First full hour after the open: with a 930 open, preOpen is 30, so the 10
                // o'clock line sits 30 minutes in.
                startX = unitDrawWidth * (i * 60 - preOpen);
                startY = 0;
                endX = startX;
                endY = drawChartHeight;
                canvas.drawLine(startX, startY, endX, endY, paintAxis);
                canvas.drawLine(startX, premTextHeight + startY + drawChartHeight + textTimeHeight, endX, height, paintAxis);
            } else if (i == timeVerticalLine - 1) {// 最后一个收市的时间

                startX = drawChartWidth + borderWidth;
                startY = 0;
                endX = startX;
                endY = drawChartHeight;
                canvas.drawLine(startX, startY, endX, endY, paintAxis);
                canvas.drawLine(startX, premTextHeight + startY + drawChartHeight + textTimeHeight, endX, height, paintAxis);
            } else {// 中间
                // Labels from the afternoon, and the morning close hour itself, are moved by the
                // lunch gap. For 930–1200 and 1300–1600, drawTime is -1, 10, 11, 12, 14, 15, 16
                // and x is 12. Index 3 (hour 12) gives 2*60-30+0+60 = 150 minutes, and index 4
                // (hour 14) gives 210, which is 14:00 after a 60 minute break.
                int time=drawTime.get(i);
                int x=-1;
                // x is the first label hour shifted by the break: the morning close hour, or the
                // hour after it when the afternoon opens within that same hour.
                if(N_MORNING_CLOSE_FUTURE>0){
                    if(N_MORNING_CLOSE_FUTURE/100==N_AFTERNOON_OPEN_FUTURE/100){
                        x=N_MORNING_CLOSE_FUTURE/100+1;
                    }else{
                        x=N_MORNING_CLOSE_FUTURE/100;
                    }
                }
                if (time>=x  &&x>0) {
                    startX = unitDrawWidth * ((i - 1) * 60 - preOpen+morningClose  + (60 - afternoonOpen));
                    startY=0;
                    endX = startX;
                    endY = drawChartHeight;
                } else {

                    startX = unitDrawWidth * (i * 60 - preOpen);
                    startY = 0;
                    endX = startX;
                    endY = drawChartHeight;
                }
                canvas.drawLine(startX, startY, endX, endY, paintAxis);
                canvas.drawLine(startX, premTextHeight + startY + drawChartHeight + textTimeHeight, endX, height, paintAxis);
            }
            // A -1 entry, used for an open or close that is not on the hour, gets a line but no
            // label.
            if (drawTime != null && drawTime.size() > 0 && drawTime.get(i) != null && drawTime.get(i) > 0) {
                textWidth = paintText.measureText(drawTime.get(i).toString());
                paintText.getTextBounds(drawTime.get(i).toString(), 0, 1, mBounds);
                float timeTextHeight = mBounds.height();
                if (i == 0) {

                    // The two textWidth/2 terms cancel, so the first label starts at the left edge
                    // instead of being centred.
                    canvas.drawText(drawTime.get(i).toString(), startX + (int) textWidth / 2 - (int) textWidth / 2, endY + timeTextHeight + 1, paintText);
                } else {

                    canvas.drawText(drawTime.get(i).toString(), startX - (int) textWidth / 2, endY + timeTextHeight + 1, paintText);
                }
            }
        }
        canvas.drawText(prem, 5, drawChartHeight + textTimeHeight + premTextHeight-5, paintPremText);
        canvas.drawLine(0, compareTop, drawChartWidth + borderWidth, compareTop, paintAxis);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(MQS.overall_resources.getColor(R.color.five_mints_chart_close));
        paint.setStyle(Paint.Style.FILL);
        // The zero line of the premium panel is solid, in the close colour; the top and bottom
        // lines stay dotted.
        canvas.drawLine(0, compareMeddle, drawChartWidth + borderWidth, compareMeddle, paint);
        canvas.drawLine(0, compareBottom, drawChartWidth + borderWidth, compareBottom, paintAxis);
    }

    /**
     *
     * 描绘分时图.
     */
    private void drawChart(Canvas canvas) {
        // Draws the futures and index lines in the top panel, then the premium bars with their
        // scale labels, then the previous-close line. With no range, or no data in either map, it
        // writes zero labels and, when a previous close exists, draws only that line.
        if (drawMaxNumber <= 0 || ((drawChartDataFuture == null || drawChartDataFuture.size() <= 0) && (drawChartDataIndex == null || drawChartDataIndex.size() <= 0))) {//没有数据
            canvas.drawText("0", drawChartWidth + borderWidth, compareTop + 2, paintText);
            canvas.drawText("0", drawChartWidth + borderWidth, compareMeddle, paintText);
            canvas.drawText("0", drawChartWidth + borderWidth, compareBottom, paintText);
            if (getPreclose() != -1e13) {
                float ratioHeight;// 竖轴高度比率
                float point_y;
                ratioHeight = drawChartHeight / Math.abs(drawMaxNumber - drawMinNumber);
                point_y = (float) (drawChartHeight - (getPreclose() - drawMinNumber) * ratioHeight);
                canvas.drawLine(0, point_y, drawChartWidth, point_y, paintForIndex);
            }
            return;
        }

        float last_pointFutureX = -10;
        float last_pointFutureY = -10;
        float last_pointIndexX = -10;
        float last_pointIndexY = -10;

        float ratioHeight;// 竖轴高度比率
        int i;
        int chartKey;

        Path path = new Path();
        double chartFutureValue;//期货价格
        double chartIndexValue;//指数价格
        float pointFutureX;
        float pointFutureY;
        float pointIndexX;
        float pointIndexY;

        // 抛物线高度
        ratioHeight = drawChartHeight / Math.abs(drawMaxNumber - drawMinNumber);
        int lenght = chartDataKeys.size();
        for (i = 0; i < lenght; i++) { // 循环点摆在格子里
            chartKey = chartDataKeys.get(i);

            //画期货曲线
            if ((drawChartDataFuture.containsKey(chartKey)) && (futureKeyTimeMap.containsKey(chartKey))) {
                chartFutureValue = drawChartDataFuture.get(chartKey);
                // Keys are minute offsets less 5, so adding 5 units restores the minute: 13:05 has
                // key 150, so x is 155 * unitDrawWidth.
                pointFutureX = chartKey * unitDrawWidth + unitDrawWidth * 5;
                // Y grows downward, so the value is measured up from the plot bottom; with the
                // range 99–111 over 300 pixels, 105 lands at y 150.
                pointFutureY = (float) (drawChartHeight - (chartFutureValue - drawMinNumber) * ratioHeight);
                // -10 means there is no earlier point, so each line starts at its first sample,
                // and keys without data are bridged by a single segment.
                if (last_pointFutureX != -10 && last_pointFutureY != -10) {
                    canvas.drawLine(last_pointFutureX, last_pointFutureY, pointFutureX, pointFutureY, paintForFuture);
                }
                last_pointFutureX = pointFutureX;
                last_pointFutureY = pointFutureY;
            }

            //画指数曲线
            if ((drawChartDataIndex.containsKey(chartKey)) && (indexKeyTimeMap.containsKey(chartKey))) {
                chartIndexValue= drawChartDataIndex.get(chartKey);
                pointIndexX = chartKey * unitDrawWidth + unitDrawWidth * 5;
                pointIndexY = (float) (drawChartHeight - (chartIndexValue - drawMinNumber) * ratioHeight);
                if (last_pointIndexX != -10 && last_pointIndexY != -10) {
                    canvas.drawLine(last_pointIndexX, last_pointIndexY, pointIndexX, pointIndexY, paintForIndex);
                }
                last_pointIndexX = pointIndexX;
                last_pointIndexY = pointIndexY;
            }
        } // end for


        //有昨收时，以昨收作为平盘线
        if (getPreclose() != -1e13) {
            // The shared index map is overwritten here, so the bars measure futures against the
            // previous close, and the index values are gone until initDrawChartData refills the
            // map from index data.
            drawChartDataIndex.clear();
            for (Integer key : chartDataKeys) {
                drawChartDataIndex.put(key, getPreclose());
            }
        }


        //画柱子
        if (drawChartDataFuture != null && drawChartDataFuture.size() > 0 && drawChartDataIndex != null && drawChartDataIndex.size() > 0) {
            // -3 marks a side not seen yet; the last seen futures and index values carry forward
            // to keys where only one side has data.
            double temFutrues = -3;
            double temIndex = -3;
            double abs = 0;
            double temAbs = 0;
            //找abs最大值
            for (i = 0; i < lenght; i++) {//周期循环
                chartKey = chartDataKeys.get(i);
                //都包含
                if (drawChartDataFuture.containsKey(chartKey) && drawChartDataIndex.containsKey(chartKey)) {
                    temFutrues = drawChartDataFuture.get(chartKey);
                    temIndex = drawChartDataIndex.get(chartKey);
                    temAbs = Math.abs(temFutrues - temIndex);
                } else if (!drawChartDataFuture.containsKey(chartKey) && drawChartDataIndex.containsKey(chartKey)) {
                    //指数包含
                    temIndex = drawChartDataIndex.get(chartKey);
                    if (temFutrues != -3) {
                        temAbs = Math.abs(temFutrues - temIndex);
                    }

                } else if (drawChartDataFuture.containsKey(chartKey) && !drawChartDataIndex.containsKey(chartKey)) {
                    temFutrues = drawChartDataFuture.get(chartKey);
                    if (temIndex != -3) {
                        temAbs = Math.abs(temFutrues - temIndex);
                    }
                } else {
                    // 都不包含的话，就不用画了
                }
                // abs ends as the largest absolute difference and scales the bars, so the largest
                // bar reaches the panel top or bottom.
                if (temAbs > abs) {
                    abs = temAbs;
                }
            }

            //计算出abs最大值,依次画出三项
            canvas.drawText(String.valueOf(Math.round(abs)), drawChartWidth + borderWidth, compareTop + 2, paintText);
            canvas.drawText("0", drawChartWidth + borderWidth, compareMeddle, paintText);
            canvas.drawText("-" + String.valueOf(Math.round(abs)), drawChartWidth + borderWidth, compareBottom, paintText);
            //绘制柱子
            //重置temFutrues及temIndex
            temFutrues = -3;
            temIndex = -3;
            for (i = 0; i < lenght; i++) {//周期循环

                chartKey = chartDataKeys.get(i);
                // Bars past the index session end are skipped unless a previous close is set,
                // because then every key has a comparison value.
                if (chartKey <= maxIndexTime + 10 || getPreclose() != -1e13) {
                    String key;
                    if (indexKeyTimeMap.get(chartKey) == null) {
                        key = futureKeyTimeMap.get(chartKey);
                    } else {
                        key = indexKeyTimeMap.get(chartKey);
                    }

                    // 截取时间参数
                    try {
                        // The characters from index 8 on are read as HHmm, and bars at or before
                        // the index morning open are skipped. A parse failure is printed and the
                        // bar is still drawn.
                        String time = key.substring(8);
                        int m = Integer.parseInt(time);
                        if (m <= Integer.parseInt((chartTimeInfoIndex.getAmOpen() == null) ? "0" : chartTimeInfoIndex.getAmOpen())) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //都包含
                    double y = 0;
                    if (drawChartDataFuture.containsKey(chartKey) && drawChartDataIndex.containsKey(chartKey)) {
                        temFutrues = drawChartDataFuture.get(chartKey);
                        temIndex = drawChartDataIndex.get(chartKey);
                        y = (temFutrues - temIndex);
                    } else if (!drawChartDataFuture.containsKey(chartKey) && drawChartDataIndex.containsKey(chartKey)) {
                        //指数包含
                        temIndex = drawChartDataIndex.get(chartKey);
                        if (temFutrues == -3) {
                            y = 0;
                        } else if (temFutrues == 0) {
                            y = 0;
                        } else {
                            y = (temFutrues - temIndex);
                        }
                    } else if (drawChartDataFuture.containsKey(chartKey) && !drawChartDataIndex.containsKey(chartKey)) {
                        temFutrues = drawChartDataFuture.get(chartKey);
                        if (temIndex == -3) {
                            y = 0;
                        } else if (temIndex == 0) {
                            y = 0;
                        } else {
                            y = (temFutrues - temIndex);
                        }
                    } else {
                        // Keys with no data on either side reuse the carried values only while
                        // some later key has data, so bars fill gaps but stop after the last
                        // sample.
                        if (temFutrues != -3 && temIndex != -3) {
                            if (isMaxData(drawChartDataFuture, chartKey) || isMaxData(drawChartDataIndex, chartKey)) {
                                if (temFutrues != 0 && temIndex != 0) {
                                    y = (temFutrues - temIndex);
                                }
                            }
                        } else {
                        }
                    }

                    if (y > 0) {
                        pointPrem.setColor(MQS.overall_resources.getColor(R.color.future_chart_prem_up));
                        float f;
                        float n;
                        float j;
                        // A bar spans 2.5 minutes on each side of the point: key 150 gives a left
                        // edge of 152.5 and a right edge of 157.5 units, centred on minute 155.
                        f = chartKey * unitDrawWidth + unitDrawWidth * 5 / 2;
                        // 绘制0-MaxData
                        if (i == 0) {
                            // Bar height is the fraction y/abs of the half panel: with abs 10, a y
                            // of 5 covers half the distance from the zero line to the top.
                            pointFutureY = (float) (compareMeddle - Math.abs((y / abs) * (compareMeddle - compareTop)));
                        } else {
                            pointFutureY = (float) (compareMeddle - Math.abs((y / abs) * (compareMeddle - compareTop)));
                        }

                        n = f + unitDrawWidth * 5;
                        j = compareMeddle;
                        canvas.drawRect(f, pointFutureY, n, j, pointPrem);
                    } else if (y < 0) {
                        pointPrem.setColor(MQS.overall_resources.getColor(R.color.future_chart_prem_down));
                        float f;
                        float n;
                        float m;
                        float j;
                        f = chartKey * unitDrawWidth + unitDrawWidth * 5 / 2;
                        // 绘制0-MaxData
                        m = compareMeddle;
                        if (i == 0) {
                            j = (float) (compareMeddle + Math.abs((y / abs) * (compareMeddle - compareTop)));
                        } else {
                            j = (float) (compareMeddle + Math.abs((y / abs) * (compareMeddle - compareTop)));
                        }
                        n = f + unitDrawWidth * 5;

                        canvas.drawRect(f, m, n, j, pointPrem);
                    }
                }
            }
        } else {
            canvas.drawText("0", drawChartWidth + borderWidth, compareTop + 2, paintText);
            canvas.drawText("0", drawChartWidth + borderWidth, compareMeddle, paintText);
            canvas.drawText("0", drawChartWidth + borderWidth, compareBottom, paintText);
        }

        // 得到昨收线
        if (getPreclose() == -1e13) {
            return;
        }
        // Same mapping as the line points, written as a fraction of the range.
        int position = (int) ((getPreclose() - drawMinNumber) / (drawMaxNumber - drawMinNumber) * drawChartHeight);
        canvas.drawLine(0, drawChartHeight - position, drawChartWidth, drawChartHeight - position, paintForIndex);

    }

    // 判断temMap中是否存在大于传入值的键
    private boolean isMaxData(Map<Integer, Double> temMap, int data) {
        // Returns true as soon as any key in the map is greater than data, and false when none is;
        // an exception during the walk keeps the answer found so far.
        boolean b = false;
        try {
            Iterator<Map.Entry<Integer, Double>> iter = temMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Double> entry = iter.next();
                String key = entry.getKey().toString();
                if (Integer.parseInt(key) <= data) {
                    continue;
                } else {
                    b = true;
                    break;
                }
            }

        } catch (Exception e) {

        }

        return b;
    }

    /**
     * Measures a label at text size 14 with a fresh Paint to reserve space on the right. Null,
     * empty and "0" are measured as "0.000", so a missing value still gets a margin.
     */
    private float getRigthDrawDataLength(String rigthData) {
        Paint paintAxis = new Paint();
        // 度量尺度的数值
        float textLength = 0;
        if (rigthData != null && !"".equals(rigthData) && !"0".equals(rigthData)) {
            if (MQS.screenWidth <= 320) {
                paintAxis.setTextSize(14);
            } else if (MQS.screenWidth <= 480) {
                paintAxis.setTextSize(14);
            } else {
                paintAxis.setTextSize(14);
            }

            textLength = paintAxis.measureText(rigthData);
        } else {
            textLength = paintAxis.measureText("0.000");
        }
        return textLength;
    }

    /**
     * 初始化分时数据.
     */
    private void initDrawChartData() {
        // Rebuilds the keys and value maps only when either data set is non-empty; otherwise the
        // earlier keys and maps are kept and only the range is recomputed from the old value
        // lists. Futures and index samples outside their own sessions are dropped.
        double tempMaxNumber = 0.000; // 最大值
        double tempMinNumber = 0.000; // 最小值

        int i;
        int m;
        List<String> timeList;
        List<Double> valList;

        String key;
        Double val;
        int drawTimeHour; // 当前时间的时，如10点
        int drawTimeMinute; // 当前时间的分，如10点30分
        if ((futureChartData != null && futureChartData.size() > 0) || (indexChartData != null && indexChartData.size() > 0)) {
            chartDataKeys.clear();

            synchronized (futureLock) {
                if (futureChartData != null && futureChartData.size() > 0) {
                    timeList = futureChartData.getTimeList();
                    valList = futureChartData.getCloseList();
                    drawChartDataFuture.clear();
                    chartDataValuesFuture.clear();
                    for (i = 0; i < timeList.size(); i++) {
                        key = timeList.get(i);
                        val = valList.get(i);
                        if (key == null || val == null) {
                            continue;
                        }
                        if (!isInTradingTime(key, chartTimeInfoFuture)) {
                            continue;
                        }
                        // The last four characters are read as HHmm.
                        drawTimeHour = Integer.parseInt(key.substring(key.length() - 4, key.length() - 2));
                        drawTimeMinute = Integer.parseInt(key.substring(key.length() - 2, key.length()));
                        // Example for a 930–1200 and 1300–1600 session: 13:05 gives 785-570 = 215,
                        // less the 60 minute break is 155, stored under key 150.
                        m = drawTimeHour * 60 + drawTimeMinute - morningOpenMinutes;
                        if (N_AFTERNOON_OPEN_FUTURE > 0) {// 有下午场
                            if (N_AFTERNOON_OPEN_FUTURE > 0 && drawTimeHour >= (afternoonOpenHour)) {
                                m -= interruptMinute;
                            }
                        }
                        // A key shared with the other series is listed once; a repeated key within
                        // one series replaces the earlier value.
                        if (chartDataKeys.contains(m - 5) == false) {
                            chartDataKeys.add(m - 5);
                        }
                        drawChartDataFuture.put(m - 5, val);
                        chartDataValuesFuture.add(val);
                        futureKeyTimeMap.put(m - 5, key);
                    }
                }
            }
            synchronized (indexLock) {
                if (indexChartData != null && indexChartData.size() > 0) {
                    timeList = indexChartData.getTimeList();
                    valList = indexChartData.getCloseList();
                    drawChartDataIndex.clear();
                    chartDataValuesIndex.clear();
                    for (i = 0; i < timeList.size(); i++) {
                        key = timeList.get(i);
                        val = valList.get(i);
                        if (key == null || val == null) {
                            continue;
                        }
                        if (!isInTradingTime(key, chartTimeInfoIndex)) {
                            continue;
                        }

                        drawTimeHour = Integer.parseInt(key.substring(key.length() - 4, key.length() - 2));
                        drawTimeMinute = Integer.parseInt(key.substring(key.length() - 2, key.length()));
                        // Index samples use the futures open, break and afternoon hour, so both
                        // series share one x scale; only whether an afternoon session exists comes
                        // from the index time info.
                        m = drawTimeHour * 60 + drawTimeMinute - morningOpenMinutes;
                        if (N_AFTERNOON_OPEN_INDEX > 0) {// 有下午场
                            if (N_AFTERNOON_OPEN_INDEX > 0 && drawTimeHour >= (afternoonOpenHour)) {
                                m -= interruptMinute;
                            } else {
                            }
                        } else {
                        }
                        if (chartDataKeys.contains(m - 5) == false) {
                            chartDataKeys.add(m - 5);
                        }
                        drawChartDataIndex.put(m - 5, val);
                        chartDataValuesIndex.add(val);
                        indexKeyTimeMap.put(m - 5, key);
                    }
                }
                // Sorting runs under indexLock even when the index data is empty, and getKeyList
                // needs the sorted list.
                Collections.sort(chartDataKeys);
                getKeyList(chartDataKeys);
            }

        }
        List<Double> temMaxAndMin = new ArrayList<Double>();
        temMaxAndMin.addAll(chartDataValuesFuture);
        temMaxAndMin.addAll(chartDataValuesIndex);

        // After sorting, the first and last entries are the ends of the range.
        Collections.sort(temMaxAndMin);
        int length = temMaxAndMin.size();
        if (length > 1) {// 两条以上
            tempMaxNumber = temMaxAndMin.get(length - 1); // 最大值
            tempMinNumber = temMaxAndMin.get(0); // 最小值

            // 与昨收比较
            if (getPreclose() != -1e13) {
                // The previous close is pulled into the range so that its line stays inside the
                // panel.
                if (getPreclose() > tempMaxNumber) { // 昨收比Max大
                    tempMaxNumber = getPreclose();
                }
                if (tempMinNumber > getPreclose()) { // 昨收比Min小
                    tempMinNumber = getPreclose();
                }
            }
        } else if (length == 1) {
            tempMaxNumber = temMaxAndMin.get(0); // 最大值
            tempMinNumber = tempMaxNumber;
            if (getPreclose() != -1e13) {
                // 与昨收比较
                if (getPreclose() > tempMaxNumber) {
                    tempMaxNumber = getPreclose();
                } else {
                    // With one sample, the previous close widens whichever side it falls on; an
                    // equal close changes nothing.
                    tempMinNumber = getPreclose();
                }
            }
        } else {
            if (getPreclose() == -1e13) {
            } else {
                if (chartTimeInfoFuture != null) {
                    tempMaxNumber = getPreclose();
                    tempMinNumber = tempMaxNumber;
                }
            }
        }
        // Pads each side by 10%: values 100 to 110 give 111 and 99. With no values the padding is
        // relative, so a previous close of 50 gives 55 and 45; with no previous close either, both
        // stay 0.
        if (length > 0) {
            drawMaxNumber = Float.valueOf(df.format(tempMaxNumber + 0.1 * Math.abs(tempMaxNumber - tempMinNumber)));
            drawMinNumber = Float.valueOf(df.format(tempMinNumber - 0.1 * Math.abs(tempMaxNumber - tempMinNumber)));
        } else {
            drawMaxNumber = Float.valueOf(df.format(tempMaxNumber + 0.1 * tempMaxNumber));
            drawMinNumber = Float.valueOf(df.format(tempMinNumber - 0.1 * tempMinNumber));
        }
        // Clamped so that the axis never shows a negative low.
        if (drawMinNumber < 0) {
            drawMinNumber = 0;
        }
    }

    // 判斷時間是否在交易時間段裡
    private boolean isInTradingTime(String time, TradingTimeInfo timeInfo) {
        // Parses the characters from index 8 on as HHmm and accepts the time when it falls inside
        // the morning or afternoon session, with the open minute excluded and the close minute
        // included. For 930–1200, 0930 is rejected while 0931 and 1200 are accepted. Missing
        // session fields count as 0, and any exception rejects the sample.
        boolean b = false;
        try {
            String timeString = time.substring(8);
            int m = Integer.parseInt(timeString);

            int cutOff = Integer.parseInt((timeInfo.getCutOff() == null) ? "0" : timeInfo.getCutOff());
            int amOpen = Integer.parseInt((timeInfo.getAmOpen() == null) ? "0" : timeInfo.getAmOpen());
            int amClose = Integer.parseInt((timeInfo.getAmClose() == null) ? "0" : timeInfo.getAmClose());
            int pmOpen = Integer.parseInt((timeInfo.getPmOpen() == null) ? "0" : timeInfo.getPmOpen());
            int pmClose = Integer.parseInt((timeInfo.getPmClose() == null) ? "0" : timeInfo.getPmClose());

            if ((m > amOpen && m <= amClose) || (m > pmOpen && m <= pmClose)) {
                b = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * Parses the futures session into HHmm integers, with -1 for a missing field, or uses 930,
     * 1200, 1230, 1300 and 1600 when no info is given. The break length is set only when both
     * morning close and afternoon open exist; otherwise interruptMinute stays 0.
     */
    private void getDrawTimeZone(TradingTimeInfo mCalendarInfo) {
        if (mCalendarInfo != null) {
            N_MORNING_OPEN_FUTURE = mCalendarInfo.getAmOpen() == null ? -1 : Integer.parseInt(mCalendarInfo.getAmOpen());
            N_MORNING_CLOSE_FUTURE = (mCalendarInfo.getAmClose() == null) ? -1 : Integer.parseInt(mCalendarInfo.getAmClose());
            N_CUTOFF_FUTURE = (mCalendarInfo.getCutOff() == null) ? -1 : Integer.parseInt(mCalendarInfo.getCutOff());
            N_AFTERNOON_OPEN_FUTURE = (mCalendarInfo.getPmOpen() == null) ? -1 : Integer.parseInt(mCalendarInfo.getPmOpen());
            N_AFTERNOON_CLOSE_FUTURE = (mCalendarInfo.getPmClose() == null) ? -1 : Integer.parseInt(mCalendarInfo.getPmClose());

        } else {
            N_MORNING_OPEN_FUTURE = 930;
            N_MORNING_CLOSE_FUTURE = 1200;
            N_CUTOFF_FUTURE = 1230;
            N_AFTERNOON_OPEN_FUTURE = 1300;
            N_AFTERNOON_CLOSE_FUTURE = 1600;
        }
        afternoonOpenHour = N_AFTERNOON_OPEN_FUTURE / 100;
        morningOpenMinutes = (N_MORNING_OPEN_FUTURE / 100) * 60 + N_MORNING_OPEN_FUTURE % 100;//起点开市时分换算成分钟

        if (N_MORNING_CLOSE_FUTURE != -1 && N_AFTERNOON_OPEN_FUTURE != -1) {

            interruptHour = (N_AFTERNOON_OPEN_FUTURE / 100) - (N_MORNING_CLOSE_FUTURE / 100); // 休盘时间长度，小时数
            morningClose = N_MORNING_CLOSE_FUTURE % 100;// 上午收市时分
            afternoonOpen = N_AFTERNOON_OPEN_FUTURE % 100;// 下午开市时分
            // Example: a 1130 close and a 1300 open give 2*60-30+0 = 90 minutes.
            interruptMinute = interruptHour * 60 - morningClose + afternoonOpen; // 上下午的中间间隔分钟数

        }

    }

    /**
     * Returns the index close counted from the index open with the index break removed: 930–1200
     * and 1300–1600 give 960-60-570 = 330. Without both a morning close and an afternoon open it
     * returns 0. It also fills the N_*_INDEX fields, and the argument must be non-null.
     */
    private int getIndexMaxTime(TradingTimeInfo mCalendarInfo) {

        int maxIndexTime = 0;

        N_MORNING_OPEN_INDEX = mCalendarInfo.getAmOpen() == null ? -1 : Integer.parseInt(mCalendarInfo.getAmOpen());
        N_MORNING_CLOSE_INDEX = (mCalendarInfo.getAmClose() == null) ? -1 : Integer.parseInt(mCalendarInfo.getAmClose());
        N_CUTOFF_INDEX = (mCalendarInfo.getCutOff() == null) ? -1 : Integer.parseInt(mCalendarInfo.getCutOff());
        N_AFTERNOON_OPEN_INDEX = (mCalendarInfo.getPmOpen() == null) ? -1 : Integer.parseInt(mCalendarInfo.getPmOpen());
        N_AFTERNOON_CLOSE_INDEX = (mCalendarInfo.getPmClose() == null) ? -1 : Integer.parseInt(mCalendarInfo.getPmClose());

        afternoonOpenHourIndex = N_AFTERNOON_OPEN_INDEX / 100;
        morningOpenMinutesIndex = (N_MORNING_OPEN_INDEX / 100) * 60 + N_MORNING_OPEN_INDEX % 100;

        if (N_MORNING_CLOSE_INDEX != -1 && N_AFTERNOON_OPEN_INDEX != -1) {
            int interruptHourIndex = (N_AFTERNOON_OPEN_INDEX / 100) - (N_MORNING_CLOSE_INDEX / 100); // 休盘时间长度，小时数
            int morningCloseIndex = N_MORNING_CLOSE_INDEX % 100;// 上午收市时分
            int afternoonOpenIndex = N_AFTERNOON_OPEN_INDEX % 100;// 下午开市时分
            int afternoonCloseHourIndex = N_AFTERNOON_CLOSE_INDEX / 100;//下午闭市时
            int afternoonCloseMinuteIndex = N_AFTERNOON_CLOSE_INDEX % 100;//下午闭市分钟
            int interruptMinuteIndex = interruptHourIndex * 60 - morningCloseIndex + afternoonOpenIndex; // 上下午的中间间隔分钟数

            maxIndexTime = afternoonCloseHourIndex * 60 + afternoonCloseMinuteIndex - interruptMinuteIndex - morningOpenMinutesIndex;
        }
        return maxIndexTime;
    }

    /**
     * Lays out both panels and the time axis from the view size and the futures session. The top
     * panel takes three fifths of the height less the hour label row, and the premium panel takes
     * the rest less the prem label row. This must follow initDrawChartData, since the right margin
     * is measured from the formatted drawMaxNumber, and precede drawAxis and drawChart, which use
     * every value set here.
     */
    private void getDrawAxis() {
        float rigthDrawDataLength = getRigthDrawDataLength(String.valueOf(df.format(drawMaxNumber)));
        Rect mBounds = new Rect();
        // The height of "1" in the size-18 paint serves as the height of the hour label row.
        paintPremText.getTextBounds("12", 0, 1, mBounds);
        textTimeHeight = mBounds.height();

        drawChartWidth = width - rigthDrawDataLength - borderWidth; // 图形的表图宽度
        drawChartHeight = height * 3 / 5 - textTimeHeight; // 图形的表图高度
        paintPremText.getTextBounds(prem, 0, prem.length(), mBounds);
        premTextHeight = mBounds.height()+5;
        drawPremtHeight = height * 2 / 5 - premTextHeight;
        compareTop = drawChartHeight + premTextHeight + textTimeHeight;
        compareMeddle = compareTop + drawPremtHeight / 2;
        compareBottom = compareTop + drawPremtHeight;
        preOpen = N_MORNING_OPEN_FUTURE % 100; // 开市分钟数，如930，即为30
        lateClose = N_AFTERNOON_CLOSE_FUTURE % 100;
        // One line per hour from the open hour to the close hour, e.g. 9 to 16 gives 8.
        timeVerticalLine = N_AFTERNOON_CLOSE_FUTURE / 100 - N_MORNING_OPEN_FUTURE / 100 + 1; // 时间格数,如9：00.9：30.10:00
        drawTime.clear();
        for (int i = N_MORNING_OPEN_FUTURE / 100; i <= N_AFTERNOON_CLOSE_FUTURE / 100; i++) {
            drawTime.add(i);
        }
        // An open that is not on the hour keeps its line at the left edge but gets no label, e.g.
        // 9 becomes -1.
        if (preOpen > 0) {
            drawTime.remove(0);
            drawTime.add(0, -1);
        }
        // A close that is not on the hour adds a line at the right edge with no label.
        if (lateClose > 0) {
            timeVerticalLine += 1;
            drawTime.add(drawTime.size(), -1);
        }
        // Hours from the morning close hour through the afternoon open hour are dropped, then the
        // close hour is put back in its place, leaving one label across the break: 9 to 16 becomes
        // -1, 10, 11, 12, 14, 15, 16.
        if (N_MORNING_CLOSE_FUTURE != -1 && N_AFTERNOON_OPEN_FUTURE != -1) { // 有午场
            int k = 0, j = N_MORNING_CLOSE_FUTURE / 100;
            for (int i = 0; i < drawTime.size(); i++) {
                if (drawTime.get(i) == (N_MORNING_CLOSE_FUTURE / 100)) {
                    k = i;
                }
                if (drawTime.get(i) >= (N_MORNING_CLOSE_FUTURE / 100) && drawTime.get(i) <= (N_AFTERNOON_OPEN_FUTURE / 100)) {
                    drawTime.remove(i);
                    i--;
                }
            }
            drawTime.add(k, j);
        }

        // Each denominator is the number of trading minutes in view; for 930–1200 and 1300–1600 it
        // is 6*60+30-60 = 330.
        if (preOpen > 0) {// 第一个时间是开市时间
            if (lateClose > 0) {// 最后一个时间是收市时间
                // Example: a 930 open and a 1615 close give 9 lines and (9-3)*60+30+15-60 = 345
                // minutes.
                unitDrawWidth = drawChartWidth / ((timeVerticalLine - 3) * 60 + (60 - preOpen) + lateClose - interruptMinute);
            } else {// 最后一个时间是整点
                unitDrawWidth = drawChartWidth / ((timeVerticalLine - 2) * 60 + (60 - preOpen) - interruptMinute);
            }
        } else {// 第一个时间是整点
            if (lateClose > 0) {// 最后一个时间是收市时间
                unitDrawWidth = drawChartWidth / ((timeVerticalLine - 2) * 60 + lateClose - interruptMinute);
            } else {// 最后一个时间是整点
                unitDrawWidth = drawChartWidth / ((timeVerticalLine - 1) * 60 - interruptMinute);
            }
        }
        // Removes the break hours so the count matches drawTime: 8 lines less a 1 hour break gives
        // 7.
        timeVerticalLine -= interruptHour;

    }

    /**
     * Redraws the grid and chart from the layout and data as last computed, without rebuilding
     * them; the canvas is posted back in finally, even on an early return or an exception.
     */
    class MyThread implements Runnable {

        @Override
        public void run() {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas(null);
                canvas.drawPaint(paintBg);
                drawAxis(canvas);
                if (chartTimeInfoFuture == null || futureChartData == null) {
                    return;
                }
                drawChart(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Full redraw: clears the canvas, rebuilds the data and layout, then draws the axes and, when
     * futures time info and data exist, the chart.
     */
    class MyThreadRefresh implements Runnable {

        public void run() {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas(null);
                // Set before drawing, so a refresh() that arrives during this redraw queues the
                // next one instead of being dropped.
                lastUpdateDrawed = true;

                if (canvas != null) {
                    cleanCanvas(canvas);
                    canvas.drawPaint(paintBg);

                    initDrawChartData();
                    getDrawAxis();
                    drawAxis(canvas);
                    // Without futures time info or data only the grid is drawn; finally still
                    // posts the canvas.
                    if (chartTimeInfoFuture == null || futureChartData == null) {
                        return;
                    }
                    drawChart(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Returns the previous close parsed from its string, or -1e13 when it is null, empty or
     * "null"; callers compare against that value. A non-numeric string makes Double.valueOf throw
     * NumberFormatException.
     */
    public double getPreclose() {
        double val = -1e13;
        if (preClose != null && !preClose.equals("") && !preClose.equals("null")) {
            val = Double.valueOf(preClose);
        }
        return val;
    }

    /**
     * The new value takes effect on the next refresh().
     */
    public void setPreClose(String preClose) {
        this.preClose = preClose;
    }
}
