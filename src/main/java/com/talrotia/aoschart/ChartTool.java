/*
 * Static helpers and small nested types for drawing charts on an Android Canvas: paint factories,
 * text measurement, min/max scans over nullable number lists, and series drawers that turn each
 * data point into pixels through an IPixelMapper. The series methods take an inclusive index range
 * {start, end} into parallel X and Y lists, map each value to a pixel, and emit line segments, a
 * clipped filled outline, or per-item shapes through an ISerieItemDrawer. NumberAxisMapper
 * supplies a linear value-to-pixel mapping, OneDayTimeModel turns HHMM trading times into interval
 * steps for a time axis, and DummyIndexList returns each index as its own value. Range helpers
 * share a two-element {min, max} array where NaN means no value has been seen yet.
 */
package com.talrotia.aoschart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * The class of some helper functions for android charting.
 */
public class ChartTool {

    /**
     * Shared scratch rectangle for strWidth and strHeight; both lock on it so one call cannot
     * overwrite the bounds between another call's measure and read.
     */
    static Rect measureRect = new Rect();

    public static void cleanCanvas(Canvas canvas) {
        // Color 0 with CLEAR mode sets every pixel to fully transparent, whatever was drawn
        // before.
        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Stroke-only paint one pixel wide; effects is applied as given, so a dash effect gives dashed
     * lines and null leaves the line solid.
     */
    public static Paint createLinePaint(int color, boolean antiAlias, PathEffect effects) {
        Paint result = new Paint();
        result.setAntiAlias(antiAlias);
        result.setStyle(Paint.Style.STROKE);
        result.setColor(color);
        result.setStrokeWidth(1);
        result.setPathEffect(effects);
        return result;
    }

    public static Paint createFillPaint(int color, boolean antiAlias) {
        Paint result = new Paint();
        result.setAntiAlias(antiAlias);
        // FILL_AND_STROKE with a 1 px stroke makes filled shapes spread half a pixel past their
        // geometry, so very thin bars still show.
        result.setStyle(Paint.Style.FILL_AND_STROKE);
        result.setColor(color);
        result.setStrokeWidth(1);
        return result;
    }

    public static Paint createTextPaint(int color, boolean antiAlias, float size) {
        Paint result = new Paint();
        result.setAntiAlias(antiAlias);
        result.setStyle(Paint.Style.FILL);
        result.setColor(color);
        result.setStrokeWidth(1);
        result.setTextSize(size);
        return result;
    }

    /**
     * Vertical linear gradient whose colors run from top to bottom; drawHillSerie can take it as a
     * fill and draws it clipped to the hill outline, within the drawable's own bounds.
     */
    public static GradientDrawable createHillG(int[] color) {
        GradientDrawable result = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, color);
        result.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        result.setShape(GradientDrawable.RECTANGLE);
        return result;
    }

    /**
     * Reuses r when given, so repeated measuring can skip allocation; the bounds are relative to
     * the text origin on the baseline, so top is usually negative.
     */
    public static Rect getTextRect(Paint p, String str, Rect r) {
        if (r == null) {
            r = new Rect();
        }
        p.getTextBounds(str, 0, str.length(), r);
        return r;
    }

    /**
     * Measures the tight glyph bounds of the whole string, which can be narrower than the advance
     * width a layout would reserve.
     */
    public static int strWidth(Paint p, String str) {
        synchronized (measureRect) {
            p.getTextBounds(str, 0, str.length(), measureRect);
            return measureRect.width();
        }
    }

    /**
     * Height of the glyph bounds, so strings with different ascenders or descenders give different
     * heights at the same text size.
     */
    public static int strHeight(Paint p, String str) {
        synchronized (measureRect) {
            p.getTextBounds(str, 0, str.length(), measureRect);
            return measureRect.height();
        }
    }

    /**
     * A null value becomes NaN, so a missing point carries through arithmetic instead of throwing.
     */
    public static double getValue(Number v) {
        return v == null ? Double.NaN : v.doubleValue();
    }

    /**
     * Scans from s inclusive and returns the first non-null index, or -1 when none remains; for
     * {null, null, 5} with s = 0 the result is 2.
     */
    public static <T> int firstNotNullIndex(T[] dataList, int s) {
        int result = -1;
        for (int i = s; i < dataList.length; i++) {
            if (dataList[i] != null) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * Same scan over a List, also returning -1 for a null list.
     */
    public static <T> int firstNotNullIndex(List<T> dataList, int s) {
        int result = -1;
        if (dataList != null) {
            for (int i = s; i < dataList.size(); i++) {
                if (dataList.get(i) != null) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A NaN pair marks an empty range, which findRange and extendRange2IncludeValue treat as
     * nothing seen yet.
     */
    public static void resetRange(double[] range) {
        range[0] = Double.NaN;
        range[1] = Double.NaN;
    }

    /**
     * Merges indices s..e (both inclusive) into range, skipping nulls; e must be below the list
     * size. For a fresh range and values [3, null, 1, 7] with s = 0, e = 3 the result is {1, 7};
     * if every value is null the range stays as it was.
     */
    public static double[] findRange(int s, int e, List<? extends Number> datas, double[] range) {
        double[] result = range;
        if (range == null) {
            result = new double[]{Double.NaN, Double.NaN};
        }
        if (datas != null && !datas.isEmpty()) {
            for (int i = s; i <= e; i++) {
                Number v = datas.get(i);
                if (v != null) {
                    // The NaN test is needed because Math.min and Math.max return NaN when either
                    // argument is NaN, so the first value has to seed each bound.
                    if (Double.isNaN(result[0])) {
                        result[0] = v.doubleValue();
                    } else {
                        result[0] = Math.min(result[0], v.doubleValue());
                    }
                    if (Double.isNaN(result[1])) {
                        result[1] = v.doubleValue();
                    } else {
                        result[1] = Math.max(result[1], v.doubleValue());
                    }
                }
            }
        }
        return result;
    }

    /**
     * Changes the given array in place and returns it; {2, 5} with 8 becomes {2, 8}, and an empty
     * {NaN, NaN} with 8 becomes {8, 8}. Emptiness is judged by index 0 alone.
     */
    public static double[] extendRange2IncludeValue(double[] valueRange, double value) {
        if (!Double.isNaN(valueRange[0])) {
            valueRange[0] = Math.min(valueRange[0], value);
            valueRange[1] = Math.max(valueRange[1], value);
        } else {
            valueRange[0] = value;
            valueRange[1] = value;
        }
        return valueRange;
    }

    /**
     * Takes the minimum from lows and the maximum from highs over s..e inclusive, reading both
     * lists at every index; highs [10, 12] and lows [8, 9] with s = 0, e = 1 give {8, 12}. An
     * empty highs list or s greater than e gives the NaN pair.
     */
    public static double[] findHLRange(int s, int e, List<? extends Number> infoTodayHighs, List<? extends Number> infoTodayLows) {
        double[] result;
        if (infoTodayHighs == null || infoTodayHighs.isEmpty() || s > e) {
            result = new double[]{Double.NaN, Double.NaN};
        } else {
            result = new double[]{infoTodayLows.get(s).doubleValue(), infoTodayHighs.get(s).doubleValue()};
            for (int i = s + 1; i <= e; i++) {
                result[0] = Math.min(infoTodayLows.get(i).doubleValue(), result[0]);
                result[1] = Math.max(infoTodayHighs.get(i).doubleValue(), result[1]);
            }
        }
        return result;
    }

    /**
     * Returns true when it changed the range. An empty range becomes {0, 1}; a span under 0.001
     * widens by 0.001 on each side, so {5, 5} becomes {4.999, 5.001} and a NumberAxisMapper gets a
     * nonzero value span.
     */
    public static boolean correctRange(/*IN/OUT*/double[] valueRange) {
        boolean result = true;
        if (Double.isNaN(valueRange[0])) {
            valueRange[0] = 0;
            valueRange[1] = 1d;
        } else if (valueRange[1] - valueRange[0] < 0.001) {
            valueRange[0] -= 0.001;
            valueRange[1] += 0.001;
        } else {
            result = false;
        }
        return result;
    }

    public static <X, Y> void drawTrimHeadLineSerie(
            Canvas canvas, IPixelMapper<X> x, List<? extends X> xvs,
            IPixelMapper<Y> y, java.util.List<? extends Y> yvs,
            int[] range, Paint paint) {
        // Moves the start past leading null Y values so the line begins at the first real point;
        // the end is kept, and nothing is drawn when no Y value is non-null from the start index
        // on.
        int[] trimRange = new int[2];
        trimRange[0] = firstNotNullIndex(yvs, range[0]);
        trimRange[1] = range[1];
        if (trimRange[0] >= 0) {
            drawLineSerie(canvas, x, xvs, y, yvs, trimRange, paint);
        }
    }

    public static <X, Y> void drawLineSerie(
            Canvas canvas, IPixelMapper<X> x, java.util.List<? extends X> xvs,
            IPixelMapper<Y> y, java.util.List<? extends Y> yvs,
            int[] range, Paint paint) {
        // Needs at least two indices; each point's pixel is computed once and carried forward as
        // the start of the next segment.
        if (range[1] <= range[0]) return;

        float pX = x.toPixel(xvs.get(range[0]));
        float pY = y.toPixel(yvs.get(range[0]));
        for (int i = range[0] + 1; i <= range[1]; i++) {
            float ppX = x.toPixel(xvs.get(i));
            float ppY = y.toPixel(yvs.get(i));
            canvas.drawLine(pX, pY, ppX, ppY, paint);
            pX = ppX;
            pY = ppY;
        }
    }

    /**
     * Builds a closed outline that rises from pixelBottom to the first point, follows the points,
     * and drops back to pixelBottom under the last point, then fills it with a Drawable clipped to
     * the outline or a Paint; a fill of any other type draws no fill.
     */
    public static <X, Y> void drawHillSerie(
            Canvas canvas, IPixelMapper<X> x, java.util.List<? extends X> xvs,
            IPixelMapper<Y> y, java.util.List<? extends Y> yvs,
            int[] range, Paint linePaint, Object fill, float pixelBottom) {
        if (range[1] <= range[0]) return;

        Path path = new Path();

        float pX = x.toPixel(xvs.get(range[0]));
        float pY = y.toPixel(yvs.get(range[0]));

        // Starting on the baseline makes the closing edge run along pixelBottom, so the fill
        // covers the area under the line.
        path.moveTo(pX, pixelBottom);
        path.lineTo(pX, pY);
        // With a line paint, outline segments are drawn in the same pass, and indices past the end
        // of either list are skipped.
        if (linePaint != null) {
            for (int i = range[0] + 1; i <= range[1]; i++) {
                if (xvs.size() > i && yvs.size() > i) {
                    float ppX = x.toPixel(xvs.get(i));
                    float ppY = y.toPixel(yvs.get(i));
                    path.lineTo(ppX, ppY);
                    canvas.drawLine(pX, pY, ppX, ppY, linePaint);
                    pX = ppX;
                    pY = ppY;
                }
            }
        } else {
            for (int i = range[0] + 1; i <= range[1]; i++) {
                float ppX = x.toPixel(xvs.get(i));
                float ppY = y.toPixel(yvs.get(i));
                path.lineTo(ppX, ppY);
                pX = ppX;
                pY = ppY;
            }
        }
        // Drops to the baseline under the last point reached; close then joins back to the
        // starting corner.
        path.lineTo(pX, pixelBottom);
        path.close();

        if (fill instanceof Drawable) {
            // Saving before clipping and restoring afterwards keeps the clip from affecting later
            // drawing on this canvas.
            int saveCan = canvas.save();
            canvas.clipPath(path);
            ((Drawable) fill).draw(canvas);
            canvas.restoreToCount(saveCan);
        } else if (fill instanceof Paint) {
            canvas.drawPath(path, (Paint) fill);
        }
    }

    /**
     * 繪製序列(Multi-Series)的每個數據點
     */
    public static <X, Y> void drawItemSerie(
            Canvas canvas, IPixelMapper<X> x, java.util.List<? extends X> xvs,
            IPixelMapper<Y> y, java.util.List<? extends Y>[] yvsS,
            int[] range, ISerieItemDrawer<X, Y> drawer) {
        // A single index (start equal to end) is still drawn here, unlike the line and hill
        // methods.
        if (range[1] < range[0]) return;

        // Runs once per call before any item, so the drawer can compute values shared by all
        // items, such as bar width.
        drawer.prepareDraw(canvas, x, y);
        // One MultiValue is reused for every index: when a Y series is shorter than index i, its
        // slot keeps the value from the previous index, or null if never set.
        MultiValue<Y> vYs = new MultiValue<Y>(yvsS.length);
        for (int i = range[0]; i <= range[1]; i++) {
            X vX = xvs.get(i);
            for (int m = 0; m < vYs.length(); m++) {
                if (i >= 0 && yvsS[m].size() > i) {
                    vYs.v(m, yvsS[m].get(i));
                }
            }
            drawer.draw(canvas, i, x, vX, y, vYs);
        }
    }

    /**
     * 數值與像素座標之間的線性轉換
     */
    public static class NumberAxisMapper implements IPixelMapper<Number> {

        /**
         * Defaults to 0..1; the pixel range starts as 0..0, so the factor is NaN until
         * setPixelRange gets two different ends.
         */
        protected double[] valueRange = {0, 1};
        protected float[] pixelRange = new float[2];
        /**
         * Value units per pixel; its sign reverses when the pixel range runs opposite to the value
         * range.
         */
        protected double v2PFactor;

        public NumberAxisMapper() {
        }

        public void setValueRange(double start, double end) {
            valueRange[0] = start;
            valueRange[1] = end;
            // Each setter recomputes the factor, so the two ranges can be set in either order.
            calV2PFacotr();
        }

        public void setPixelRange(float pixel1, float pixel2) {
            pixelRange[0] = pixel1;
            pixelRange[1] = pixel2;
            calV2PFacotr();
        }

        public double[] getValueRange() {
            // Returns a copy, so callers cannot change the mapping without the factor being
            // recomputed.
            return valueRange.clone();
        }

        public float[] getPixelRange() {
            return pixelRange.clone();
        }

        protected void calV2PFacotr() {
            // Example with values 0..100 and pixels 400..0: factor = 100 / -400 = -0.25, so value
            // 50 maps to 400 + 50 / -0.25 = 200. Equal pixel ends give NaN, and both conversions
            // then return NaN.
            if (pixelRange[1] != pixelRange[0]) {
                v2PFactor = (valueRange[1] - valueRange[0]) / (pixelRange[1] - pixelRange[0]);
            } else {
                v2PFactor = Double.NaN;
            }
        }

        @Override
        public Number toValue(float pixel) {
            // Inverse of toPixel: steps from the first pixel end, scaled by value units per pixel.
            return valueRange[0] + (pixel - pixelRange[0]) * v2PFactor;
        }

        @Override
        public float toPixel(Number value) {
            // A zero value span makes the factor 0, so this division gives infinity or NaN;
            // correctRange widens such spans.
            return (float) (pixelRange[0] + (value.doubleValue() - valueRange[0]) / v2PFactor);
        }
    }

    /**
     * Two-way conversion between data values of type T and one pixel coordinate.
     */
    public static interface IPixelMapper<T> {
        public T toValue(float pixel);

        public float toPixel(T value);
    }

    /**
     * 單一天內(日圖與迷你圖)的在"時間軸" (分線X軸) 的各座標與位置的模型轉換
     */
    public static class OneDayTimeModel {
        /**
         * Minutes per model step; five by default.
         */
        private int interval = 5;
        /**
         * One {open, close} row per session, in minutes since midnight.
         */
        private int[][] timeSegs;
        /**
         * Running total of steps at the end of each session, so a later session's steps continue
         * from the earlier ones.
         */
        private int[] segEndModelOrders;

        /**
         * Times are HHMM integers. With interval 5, morning 930 to 1200 and afternoon 1330 to
         * 1600, the minutes are 570..720 and 810..960, each 30 steps, so segEndModelOrders is {30,
         * 60}.
         */
        public void setTimeInfo(int interval, int amOpen, int amClose, int pmOpen, int pmClose) {
            this.interval = interval;
            timeSegs = new int[][]{
                    {getMinuteOrderInDay(amOpen), getMinuteOrderInDay(amClose)},
                    {getMinuteOrderInDay(pmOpen), getMinuteOrderInDay(pmClose)}
            };

            segEndModelOrders = new int[timeSegs.length];
            segEndModelOrders[0] = getIntervalOrderInDay(timeSegs[0][0], timeSegs[0][1]);
            for (int i = 1; i < segEndModelOrders.length; i++) {
                segEndModelOrders[i] = segEndModelOrders[i - 1] + getIntervalOrderInDay(timeSegs[i][0], timeSegs[i][1]);
            }
        }

        public int getModelEndOrder() {
            // Total steps across all sessions, 60 in the setTimeInfo example.
            return segEndModelOrders[segEndModelOrders.length - 1];
        }

        /**
         * Maps an HHMM minute to its step. With the setTimeInfo example, 1400 is minute 840 in
         * session 1, giving 30 + (840 - 810) / 5 = 36; 1300 lies in the gap and maps to 30; 1700
         * maps to 60; 900 maps to 0.
         */
        public int getModelOrder(int minute) {
            int result = 0;
            int minuteInDay = getMinuteOrderInDay(minute);
            int segI = getSegIndex(minuteInDay);
            if (segI < 0) {
                segI = -segI - 1;
                if (segI > 0) {
                    result = segEndModelOrders[segI - 1];
                }
            } else {
                if (segI > 0) {
                    result = segEndModelOrders[segI - 1] + getIntervalOrderInDay(timeSegs[segI][0], minuteInDay);
                } else {
                    result = getIntervalOrderInDay(timeSegs[segI][0], minuteInDay);
                }
            }
            return result;
        }

        protected int getSegIndex(int minuteOrderInDay) {
            int result;
            for (int i = 0; i < timeSegs.length; i++) {
                // A session excludes its open minute and includes its close minute, so the open
                // itself is treated as before the session and maps to the same step as the
                // session's start.
                if (minuteOrderInDay > timeSegs[i][0] && minuteOrderInDay <= timeSegs[i][1]) {
                    result = i;
                    return result;
                } else if (minuteOrderInDay <= timeSegs[i][0]) {
                    // Negative results encode -(i + 1), where i is the session that has not opened
                    // yet, so getModelOrder can recover i.
                    result = -i - 1;
                    return result;
                }
            }
            // After the last session: i equals the session count, so getModelOrder maps it to the
            // day's final step.
            result = -timeSegs.length - 1;
            return result;
        }

        protected int getIntervalOrderInDay(int segStartMinuteOrderInDay, int minuteOrderInDay) {
            // Integer division drops partial steps: 7 minutes with interval 5 gives 1.
            return (minuteOrderInDay - segStartMinuteOrderInDay) / interval;
        }

        /**
         * Takes HHMM pairs, not minutes, and returns hour numbers for tick marks: each hour after
         * a session's start hour up to its end hour, plus the start hour only when the session
         * opens on the hour and the previous one did not close on it. For {{930, 1200}, {1330,
         * 1600}} the result is [10, 11, 12, 14, 15, 16].
         */
        public static ArrayList<Integer> getTickUnitForMiniChart(int[][] timeSegs) {
            ArrayList<Integer> timeTicks = new ArrayList<Integer>();

            int lastSegEnd = 0;
            for (int i = 0; i < timeSegs.length; i++) {
                int startH = timeSegs[i][0] / 100;
                int endH = timeSegs[i][1] / 100;
                if (timeSegs[i][0] % 100 == 0 && lastSegEnd % 100 != 0) {
                    timeTicks.add(startH);
                }
                for (int j = startH + 1; j <= endH; j++) {
                    // Skips an hour already collected, so sessions that share an hour give only
                    // one tick for it.
                    if (!timeTicks.contains(j)) {
                        timeTicks.add(j);
                    }
                }
                lastSegEnd = timeSegs[i][1];
            }
            return timeTicks;
        }

        public static int getMinuteOrderInDay(int minute) {
            // HHMM to minutes since midnight: 1330 gives 13 * 60 + 30 = 810.
            return minute / 100 * 60 + minute % 100;
        }
    }

    /**
     * Read-only list whose element at each index is the index itself, usable as the X value list
     * of a series; get, size, isEmpty and toArray work, and the other listed operations throw
     * UnsupportedOperationException.
     */
    public static class DummyIndexList implements List<Integer> {
        private int size = 0;

        public void setSize(int size) {
            // Negative sizes are rejected; size only affects size, isEmpty and toArray.
            if (size < 0)
                throw new IllegalArgumentException("Size cannot be negative");
            this.size = size;
        }

        @Override
        public boolean add(Integer object) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public void add(int location, Integer object) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean addAll(Collection<? extends Integer> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean addAll(int location, Collection<? extends Integer> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public void clear() {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean contains(Object object) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean containsAll(Collection<?> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public Integer get(int location) {
            // Returns the index as given, without checking it against size.
            return Integer.valueOf(location);
        }

        @Override
        public int indexOf(Object object) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public Iterator<Integer> iterator() {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public int lastIndexOf(Object object) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public ListIterator<Integer> listIterator() {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public ListIterator<Integer> listIterator(int location) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public Integer remove(int location) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean remove(Object object) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public Integer set(int location, Integer object) {
            throw new UnsupportedOperationException("Not support.");
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public List<Integer> subList(int start, int end) {
            return null; //not support
        }

        @Override
        public Object[] toArray() {
            // Boxed Integers 0 to size - 1.
            Object[] array = new Object[this.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = i;
            }
            return array;
        }

        @Override
        public <T> T[] toArray(T[] array) {
            return (T[]) toArray();
        }
    }

    /**
     * 多個序列(Y軸的數值)共用X軸(時間軸)的單一序列描繪工具
     */
    public static interface ISerieItemDrawer<X, Y> {
        /**
         * Called once by drawItemSerie before the first item of the range.
         */
        public void prepareDraw(Canvas canvas, IPixelMapper<X> x,
                                IPixelMapper<Y> y);

        /**
         * xIndex is the position in the X and Y lists, and yvs holds one value per Y series at
         * that position.
         */
        public void draw(Canvas canvas, int xIndex, IPixelMapper<X> x, X xv,
                         IPixelMapper<Y> y, MultiValue<Y> yvs);
    }

    /**
     * 多個序列的各點的更新結構資料體
     */
    public static class MultiValue<T> {
        /**
         * Plain Object array with casts on read, because Java cannot create an array of a type
         * parameter.
         */
        private Object[] container;

        /**
         * Package-private; drawItemSerie creates one with a slot per Y series.
         */
        MultiValue(int count) {
            container = new Object[count];
        }

        public int length() {
            return container.length;
        }

        public T v(int index) {
            return (T) container[index];
        }

        public void v(int index, T v) {
            container[index] = v;
        }
    }

    /**
     * Pixel width of one X unit less a 1 px gap, floored at zero and cut to whole pixels, then
     * scaled by 0.4; if 1 maps 11 px past 0, (11 - 1) * 0.4 gives a 4 px half width, an 8 px bar
     * in an 11 px slot.
     */
    public static float getHalfPixelW(IPixelMapper<Number> x) {
        float itemPixelW = Math.max(0, x.toPixel(1) - x.toPixel(0) - 1);
        return (int) itemPixelW * 0.4f;
    }

    /**
     * 取得各圖表圖形物件的上下左右座標
     */
    public static interface IChartLayoutModel {
        /**
         * Index of the plot whose edge is wanted.
         */
        public int top(int index);

        public int left(int index);

        public int bottom(int index);

        public int right(int index);

        /** @return 所有圖表圖形物件的總數 */
        public int getPlotCount();
    }

    /**
     * Plots stacked vertically: each has its own top and bottom, and all share one left and one
     * right edge.
     */
    public static class VerticalChartLayoutModel implements IChartLayoutModel {
        private int[] plotTops;
        private int[] plotBottoms;
        private int left;
        private int right;
        private int count;

        /**
         * The arrays hold maxPlotCount plots, and indices passed to setTop, setBottom, top and
         * bottom must stay below it; the count starts at that maximum and can be lowered.
         */
        public VerticalChartLayoutModel(int maxPlotCount) {
            plotTops = new int[maxPlotCount];
            plotBottoms = new int[maxPlotCount];
            this.count = maxPlotCount;
        }

        /**
         * Sets the same field as setCount.
         */
        public void setPlotCount(int count) {
            this.count = count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public void setTop(int index, int top) {
            plotTops[index] = top;
        }

        public void setBottom(int index, int bottom) {
            plotBottoms[index] = bottom;
        }

        @Override
        public int getPlotCount() {
            return count;
        }

        @Override
        public int top(int index) {
            return plotTops[index];
        }

        /**
         * The index is ignored because every plot shares the right edge; left works the same way.
         */
        @Override
        public int right(int index) {
            return right;
        }

        @Override
        public int left(int index) {
            return left;
        }

        @Override
        public int bottom(int index) {
            return plotBottoms[index];
        }
    }

    /**
     * Draws one candle per item from four Y series in the order open, high, low, close; up items
     * use the stroke paint, giving an outlined body, and down items use the fill paint.
     */
    public static class NormalCandleDrawer implements
            ISerieItemDrawer<Number, Number> {

        public float halfPixelWidth;
        public Paint paint = createLinePaint(Color.RED, false, null);
        public Paint downPaint = createFillPaint(Color.BLUE, false);
        /**
         * Scratch pixel positions reused by every draw call.
         */
        float[] pYs = new float[4];

        @Override
        public void prepareDraw(Canvas canvas, IPixelMapper<Number> x,
                                IPixelMapper<Number> y) {
            // Bar width depends only on the X mapping, so it is computed once per pass.
            halfPixelWidth = getHalfPixelW(x);
        }

        @Override
        public void draw(Canvas canvas, int xIndex, IPixelMapper<Number> x,
                         Number xv, IPixelMapper<Number> y, MultiValue<Number> yvs) {

            float pX = x.toPixel(xv);
            pYs[0] = y.toPixel(yvs.v(0));
            pYs[1] = y.toPixel(yvs.v(1));
            pYs[2] = y.toPixel(yvs.v(2));
            pYs[3] = y.toPixel(yvs.v(3));
            // pYs[0]:Open, [1]:High, [2]:Low, [3]:Close;
            Paint usePaint = paint;
            float maxOC, minOC;
            // Open above close marks a down item; maxOC and minOC hold the pixels of the higher
            // and lower of open and close.
            if (yvs.v(0).doubleValue() > yvs.v(3).doubleValue()) {
                usePaint = downPaint;
                maxOC = pYs[0];
                minOC = pYs[3];
            } else {
                maxOC = pYs[3];
                minOC = pYs[0];
            }
            // Wicks assume higher values map to smaller pixel y, as when the pixel range is given
            // bottom first; the upper wick runs from high to the body only when high lies beyond
            // it.
            if (pYs[1] < maxOC) {
                canvas.drawLine(pX, pYs[1], pX, maxOC, usePaint);
            }
            // Lower wick from low to the body, drawn only when low lies beyond the body.
            if (pYs[2] > minOC) {
                canvas.drawLine(pX, pYs[2], pX, minOC, usePaint);
            }

            // Body spans the open and close pixels and is 2 * halfPixelWidth wide, centered on the
            // X pixel.
            canvas.drawRect(pX - halfPixelWidth, minOC, pX + halfPixelWidth,
                    maxOC, usePaint);
        }
    }

    /**
     * Draws one bar per item from the pixel of the item's value to the pixel of zero.
     */
    public static class VolBarDrawer implements ISerieItemDrawer<Number, Number> {

        public float pixelBottom, halfPixelWidth;
        public Paint paint = createFillPaint(Color.RED, false), downPaint = createFillPaint(Color.BLUE, false);
        /**
         * When set, the bar color comes from open (series 0) against close (series 3) at the same
         * xIndex, so these lists must share the X lists' indexing.
         */
        public List<? extends Number>[] ohlcDatas; //要使用open close來決定上漲或下跌


        @Override
        public void prepareDraw(Canvas canvas, IPixelMapper<Number> x,
                                IPixelMapper<Number> y) {

            // Baseline at value 0, so bars stand on zero rather than on the bottom edge of the
            // plot.
            pixelBottom = y.toPixel(0);
            halfPixelWidth = getHalfPixelW(x);
        }

        @Override
        public void draw(Canvas canvas, int xIndex, IPixelMapper<Number> x,
                         Number xv, IPixelMapper<Number> y, MultiValue<Number> yvs) {

            float pX = x.toPixel(xv);
            float pY = y.toPixel(yvs.v(0));
            Paint usePaint = paint;
            // Without OHLC data every bar uses the up paint.
            if (ohlcDatas != null && ohlcDatas[0].get(xIndex).doubleValue() > ohlcDatas[3].get(xIndex).doubleValue()) {
                usePaint = downPaint;
            }
            canvas.drawRect(pX - halfPixelWidth, pY, pX + halfPixelWidth, pixelBottom, usePaint);
        }
    }
}
