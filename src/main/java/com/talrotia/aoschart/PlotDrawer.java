/*
 * Draws chart plots on an Android Canvas: a main price plot and one drawer per technical-indicator
 * parameter type. Each drawer reads its series from xData and yDatas; config suggests a Y range
 * for the visible index range, draw renders the series, and indicator drawers also write a legend
 * row for one index through drawInfo. createTiDrawer picks the drawer subclass from the
 * parameter's runtime type and wires in line and text paints. setTiColor and setDrawerColor copy
 * colors from a ChartStyleHolder onto drawer fields and paints. linePaint may be shared between
 * drawers, so every draw sets its color right before each line it strokes.
 */
package com.talrotia.aoschart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.talrotia.chart.ui.ti.TiParameter;
import com.talrotia.chart.ui.ti.parameter.BBollParameter;
import com.talrotia.chart.ui.ti.parameter.DmiParameter;
import com.talrotia.chart.ui.ti.parameter.MaParameter;
import com.talrotia.chart.ui.ti.parameter.MacdParameter;
import com.talrotia.chart.ui.ti.parameter.ObvParameter;
import com.talrotia.chart.ui.ti.parameter.RocParameter;
import com.talrotia.chart.ui.ti.parameter.SarParameter;
import com.talrotia.chart.ui.ti.parameter.SriParameter;
import com.talrotia.chart.ui.ti.parameter.StcParameter;
import com.talrotia.chart.ui.ti.parameter.VolParameter;
import com.talrotia.chart.ui.ti.parameter.WillianParameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

/**
 * This is utility class that draws data for each type of plot.<BR/>
 * Each plot may need different number of data series, here we just config how the data series should be drawn.
 */
public abstract class PlotDrawer {
    /**
     * Series with continuous value of X
     */
    public List<? extends Number> xData;
    /**
     * Series with continuous value of Y
     */
    public List<? extends Number>[] yDatas;
    /**
     * Actual pixel area where data should be drawn, inner area of axes.
     */
    public Rect dataArea = new Rect();
    /**
     * Stroke paint for line series; it is package-private so createTiDrawer can swap in a caller's
     * paint, and subclasses recolor it before each line so one instance can serve several drawers.
     */
    Paint linePaint;

    /**
     * Override this method for customized data drawing.
     *
     * @param canvas  drawing context
     * @param xMapper mapping serial data value to pixel value
     * @param yMapper mapping serial data value to pixel value
     * @param xRange  Index range of the data that should be drawn in the screen, not out of bound.
     */
    public abstract void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange);

    /**
     * Configure internal mapper and range.
     *
     * @param canvas  drawing context
     * @param xMapper the mapper that this Drawer should configure
     * @param yMapper the mapper that this Drawer should configure
     * @param xRange  Index range of the data that should be drawn in the screen, not out of bound.
     * @param yRange  Range that this Drawer suggests corresponding Y-axis should be set.
     */
    public abstract void config(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange, double[] yRange);

    /**
     * Calculate range of input to be the new target range
     */
    public static abstract class ConfigRangeDrawer extends PlotDrawer {
        @Override
        public void config(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange, double[] yRange) {
            // With no series, yRange is returned untouched, so whatever values the caller put
            // there stand.
            if (yDatas == null) return;
            for (int i = 0; i < yDatas.length; i++) {
                // The same yRange array is handed to findRange for every series, so all series are
                // scanned over the same xRange[0]..xRange[1] indexes and write into one result
                // array.
                ChartTool.findRange(xRange[0], xRange[1], yDatas[i], yRange);
            }
        }
    }

    /**
     * Draws the price plot in one of four styles chosen by mainType: 0 candles, 1 the high-low
     * item drawer, 2 a line and 3 a filled hill, the last two from the fourth series; the Y range
     * comes from ConfigRangeDrawer over all series.
     */
    public static class MainDrawer extends ConfigRangeDrawer {
        /**
         * Its up and down paints are recolored by setDrawerColor.
         */
        private ChartTool.NormalCandleDrawer candleDrawer = new ChartTool.NormalCandleDrawer();

        /**
         * Item drawer built with a reference to this drawer, used for mainType 1.
         */
        private ChartTool.ISerieItemDrawer<Number, Number> highLowDrawer = new PlotDrawerMainDrawerClosure(this);

        /**
         * Specify how should main chart be drawn
         */
        public int mainType = 0;

        /**
         * Defaults to cyan; setDrawerColor replaces the color with the style's spline/OHLC color.
         */
        public Paint highLowPaint = ChartTool.createLinePaint(Color.CYAN, false, null);

        /**
         * Line color if {@link #mainType} is Spline
         */
        public int lineColor;
        /**
         * Stroke color for mainType 3; like lineColor it stays 0 (fully transparent) until
         * setDrawerColor assigns it.
         */
        public int hillLineColor;
        /**
         * Declared as Object but cast to Drawable in draw for mainType 3, so it must hold a
         * Drawable by then; setDrawerColor is what assigns it.
         */
        public Object fillPaint;
        /**
         * Overwritten with dataArea.bottom on every mainType 3 draw and passed as the hill's base.
         */
        public float pixelBottom;

        public MainDrawer() {
            // lineColor has no initializer, so it is still 0 here; draw sets the real color before
            // each use of linePaint, so this value is never what gets stroked.
            linePaint = ChartTool.createLinePaint(lineColor, true, null);
        }
        //for mainType=Spline use yDatas[][3]

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            // Any mainType other than 0 to 3 draws nothing.
            switch (mainType) {
                case 0:
                    // Cases 0 and 1 hand the whole yDatas array to the item drawer, unlike the
                    // line styles, which use only yDatas[3].
                    ChartTool.drawItemSerie(canvas, xMapper, xData, yMapper, yDatas, xRange, candleDrawer);
                    break;
                case 1:
                    ChartTool.drawItemSerie(canvas, xMapper, xData, yMapper, yDatas, xRange, highLowDrawer);
                    break;
                case 2:
                    linePaint.setColor(lineColor);
                    // Needs at least four series; index 3 is the one drawn as the line.
                    ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[3], xRange, linePaint);
                    break;
                case 3:
                    linePaint.setColor(hillLineColor);
                    ((Drawable) fillPaint).setBounds(dataArea);
                    // pixelBottom is refreshed from dataArea on each draw, so a resized data area
                    // takes effect at once; the fill drawable was bounded to the same rectangle
                    // just before this.
                    pixelBottom = dataArea.bottom;
                    ChartTool.drawHillSerie(canvas, xMapper, xData, yMapper, yDatas[3], xRange, linePaint, fillPaint, pixelBottom);
                    break;
            }
        }
    }

    /**
     * Volume indicator: bars from yDatas[0] drawn by volDrawer, an optional SMA line from
     * yDatas[1], and a Y range forced to start at zero.
     */
    public static class VolDrawer extends TiDrawer<VolParameter> {
        /**
         * Bar drawer whose paint and downPaint are recolored by setTiColor; drawInfo takes the
         * volume text color from its paint.
         */
        ChartTool.VolBarDrawer volDrawer = new ChartTool.VolBarDrawer();
        public int smaColor = Color.GREEN;

        @Override
        public void config(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange, double[] yRange) {
            super.config(canvas, xMapper, yMapper, xRange, yRange);
            // If the lower bound is still NaN after the scan, the axis falls back to 0..1 so it
            // has a finite span; otherwise only the lower bound is pinned to 0 so bars grow from
            // the axis. For example, a scanned [1200, 5000] becomes [0, 5000].
            if (Double.isNaN(yRange[0])) {
                yRange[0] = 0;
                yRange[1] = 1;
            } else {
                yRange[0] = 0;
            }
        }

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            // The volume series is wrapped in a one-element array, so the bar drawer never sees
            // the SMA series.
            ChartTool.drawItemSerie(canvas, xMapper, xData, yMapper, new List[]{yDatas[0]}, xRange, volDrawer);
            // The SMA line is drawn after the bars so it sits on top, and only when the parameter
            // enables it and the series exists.
            if (tiParam.getShowSma()) {
                if (yDatas[1] == null) return;
                linePaint.setColor(smaColor);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);
            }
        }

        /**
         * Hands the OHLC series to the bar drawer through its ohlcDatas field; the caller's array
         * itself is stored there, not a copy.
         */
        public void setOhlcData(List<? extends Number>[] ohlcDatas) {
            volDrawer.ohlcDatas = ohlcDatas;
        }

        /**
         * Writes a legend row for one data index starting at x, with the baseline moved down from
         * y by the height of "j" plus 2 px. Each entry is skipped unless its series exists, is
         * longer than index and holds a non-null value there. After each drawn entry x advances by
         * the text width plus a 15 px gap, and the final x is returned so the caller can continue
         * the row. Every other drawInfo here follows this layout.
         */
        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;
            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(volDrawer.paint.getColor());
                // When built by createTiDrawer, infoDf is "#,###", so a volume of 1234567 prints
                // as "VOL: 1,234,567".
                itemTxt = "VOL: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (tiParam.getShowSma() && yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(smaColor);
                // The label starts with the parameter's SMA day count; for example, 5 days and
                // 980.4 give "5-SMA: 980" with the "#,###" format.
                itemTxt = tiParam.getSmaDay() + "-SMA: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * Base for indicator drawers: it adds the parameter object, a number format for legend values,
     * a text paint, and drawInfo for the legend row.
     */
    public abstract static class TiDrawer<T extends TiParameter> extends ConfigRangeDrawer {
        public T tiParam;
        /**
         * One instance shared by every TiDrawer that keeps the default; 1.23456 prints as "1.235".
         */
        static NumberFormat DEFAULT_INFO_FMT = new DecimalFormat("0.000");
        /**
         * createTiDrawer replaces this with "#,###" for volume and OBV and with "0.00000" for
         * MACD.
         */
        NumberFormat infoDf = DEFAULT_INFO_FMT;
        /**
         * Set by createTiDrawer from its argument; drawInfo recolors it before each entry.
         */
        public Paint txtPaint;

        /**
         * Draw (decimal) format as string at specified position for specified index x.
         */
        public abstract float drawInfo(Canvas canvas, int index, float x, float y);
    }

    /**
     * Up to five moving-average lines, one per series, each drawn only when its getSma1..getSma5
     * flag is set. yDatas.length must not exceed five, since the flag, color and day arrays all
     * have five entries.
     */
    public static class MaDrawer extends TiDrawer<MaParameter> {
        /**
         * Line color
         */
        public int[] maColors = new int[]{// MA1, MA2, MA3, MA4, MA5
                Color.RED, Color.GREEN, Color.BLUE, Color.CYAN, Color.YELLOW
        };

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            // Flags are read from the parameter on each draw, so toggling them takes effect on the
            // next draw.
            boolean[] showArr = new boolean[]{tiParam.getSma1(), tiParam.getSma2(), tiParam.getSma3(), tiParam.getSma4(), tiParam.getSma5()};
            for (int serieIndex = 0; serieIndex < yDatas.length; serieIndex++) {
                if (!showArr[serieIndex]) continue;
                if (yDatas[serieIndex] == null) continue;
                linePaint.setColor(maColors[serieIndex]);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[serieIndex], xRange, linePaint);
            }
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;
            String strSMA = "-SMA: ";
            // getType picks the label: 1 gives EMA, 2 gives WMA, and any other value gives SMA.
            if (1 == tiParam.getType()) {
                strSMA = "-EMA: ";
            } else if (2 == tiParam.getType()) {
                strSMA = "-WMA: ";
            }
            int[] days = new int[]{tiParam.getDay1(), tiParam.getDay2(), tiParam.getDay3(), tiParam.getDay4(), tiParam.getDay5()};
            boolean[] showArr = new boolean[]{tiParam.getSma1(), tiParam.getSma2(), tiParam.getSma3(), tiParam.getSma4(), tiParam.getSma5()};
            for (int serieIndex = 0; serieIndex < yDatas.length; serieIndex++) {
                if (!showArr[serieIndex]) continue;
                // A series that is missing, too short for index or null at index gets no legend
                // entry, and the row continues with the next series.
                if (yDatas[serieIndex] == null || yDatas[serieIndex].size() <= index || yDatas[serieIndex].get(index) == null) {
                    continue;
                }
                txtPaint.setColor(maColors[serieIndex]);
                // For example, day1 = 20, type 1 and value 12.3456 give "20-EMA: 12.346" with the
                // default format.
                itemTxt = days[serieIndex] + strSMA + infoDf.format(yDatas[serieIndex].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }

            return x;
        }
    }

    /**
     * Draws the SAR series as items through an item drawer built on this drawer, plus a one-entry
     * legend colored like sarPaint.
     */
    public static class SarDrawer extends TiDrawer<SarParameter> {
        /**
         * Red by default; setTiColor recolors it and drawInfo reuses its color for the legend
         * text.
         */
        public Paint sarPaint = ChartTool.createFillPaint(Color.RED, true);

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            // A missing or empty first series skips drawing altogether.
            if (yDatas[0] == null || yDatas[0].isEmpty()) return;
            // All series are passed to the item drawer, not only the first.
            ChartTool.drawItemSerie(canvas, xMapper, xData, yMapper, yDatas, xRange, sarDrawer);

        }

        /**
         * Field initializers run at construction, before any draw call, so draw can use this
         * despite it being declared below the method.
         */
        ChartTool.ISerieItemDrawer<Number, Number> sarDrawer = new PlotDrawerSarDrawerClosure(this);

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;
            String strSar = "SAR: ";
            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(sarPaint.getColor());
                itemTxt = strSar + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * Three band lines: yDatas[0] lower, [1] middle and [2] upper, going by the legend labels,
     * with both outer bands sharing one color. Colors stay 0 (transparent) until setTiColor sets
     * them.
     */
    public static class BbDrawer extends TiDrawer<BBollParameter> {
        public int upperAndLowerColor;
        public int middleColor;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            // Needs three series; lower, middle and upper are stroked in that order, with the
            // color set before each.
            linePaint.setColor(upperAndLowerColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);

            linePaint.setColor(middleColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);

            linePaint.setColor(upperAndLowerColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[2], xRange, linePaint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;
            // Legend order is upper, middle, lower, the reverse of the series index order.
            if (yDatas[2] != null && yDatas[2].size() > index && yDatas[2].get(index) != null) {
                txtPaint.setColor(upperAndLowerColor);
                itemTxt = "Upper BB: " + infoDf.format(yDatas[2].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(middleColor);
                itemTxt = "Middle BB: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(upperAndLowerColor);
                itemTxt = "Lower BB: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * Lines for +DI (yDatas[0]), -DI ([1]), ADX ([2]) and, when getShowADXR is set, ADXR ([3]);
     * the colors are 0 until setTiColor runs.
     */
    public static class DmiDrawer extends TiDrawer<DmiParameter> {
        public int pColor;
        public int nColor;
        public int adxColor;
        public int adxrColor;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            linePaint.setColor(pColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);

            linePaint.setColor(nColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);

            linePaint.setColor(adxColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[2], xRange, linePaint);

            // yDatas[3] is read only when ADXR is enabled, so three series are enough otherwise.
            if (tiParam.getShowADXR()) {
                linePaint.setColor(adxrColor);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[3], xRange, linePaint);
            }
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(pColor);
                itemTxt = "+DI: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(nColor);
                itemTxt = "-DI: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[2] != null && yDatas[2].size() > index && yDatas[2].get(index) != null) {
                txtPaint.setColor(adxColor);
                itemTxt = "ADX: " + infoDf.format(yDatas[2].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            // The ADXR entry also obeys getShowADXR, keeping the legend in step with the lines
            // drawn.
            if (tiParam.getShowADXR() && yDatas[3] != null && yDatas[3].size() > index && yDatas[3].get(index) != null) {
                txtPaint.setColor(adxrColor);
                itemTxt = "ADXR: " + infoDf.format(yDatas[3].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * Draws the DIFF series (yDatas[2]) as items through diffDrawer with a white baseline, then
     * the MACD1 and MACD2 lines; each part is skipped when its series is null.
     */
    public static class MacdDrawer extends TiDrawer<MacdParameter> {
        public int macd1Color = Color.RED;
        public int macd2Color = Color.GREEN;
        public int diffTxtColor = Color.LTGRAY;
        /**
         * Paints for the DIFF items; setTiColor colors them from macdAboveDiff and macdBelowDiff.
         */
        public Paint diffPPaint = ChartTool.createFillPaint(Color.RED, false);
        public Paint diffNPaint = ChartTool.createFillPaint(Color.CYAN, false);

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            // The DIFF items go first so the two lines are painted over them.
            if (yDatas[2] != null) {
                ChartTool.drawItemSerie(canvas, xMapper, xData, yMapper, new List[]{yDatas[2]}, xRange, diffDrawer);
                linePaint.setColor(Color.WHITE);
                // The baseline spans the full X value range at pixelBottom and is drawn after the
                // items so it stays visible.
                canvas.drawLine(
                        xMapper.toPixel(xMapper.valueRange[0]), pixelBottom,
                        xMapper.toPixel(xMapper.valueRange[1]), pixelBottom, linePaint);
            }
            if (yDatas[0] != null) {
                linePaint.setColor(macd1Color);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);
            }
            if (yDatas[1] != null) {
                linePaint.setColor(macd2Color);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);
            }
        }

        /**
         * This class assigns neither field; draw reads pixelBottom as the baseline's pixel y,
         * which is 0 unless it is set from within the package.
         */
        float halfPixelWidth;
        float pixelBottom;
        /**
         * Built with a reference to this drawer and used for the DIFF items.
         */
        private ChartTool.ISerieItemDrawer<Number, Number> diffDrawer = new PlotDrawerMacdDrawerClosure(this);

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(macd1Color);
                itemTxt = "MACD1: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(macd2Color);
                itemTxt = "MACD2: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[2] != null && yDatas[2].size() > index && yDatas[2].get(index) != null) {
                txtPaint.setColor(diffTxtColor);
                // With the "0.00000" format from createTiDrawer, 0.0012345 prints as "DIFF:
                // 0.00123".
                itemTxt = "DIFF: " + infoDf.format(yDatas[2].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * One ROC line from yDatas[0] plus a white horizontal line where Y equals 0.
     */
    public static class RocDrawer extends TiDrawer<RocParameter> {
        public int rocColor = Color.RED;
        public int zeroColor = Color.CYAN;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            linePaint.setColor(rocColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);
            linePaint.setColor(Color.WHITE);
            // yMapper.toPixel(0) puts the line at value 0 on the current axis; it is drawn after
            // the ROC line so it lies on top across the full X value range.
            canvas.drawLine(
                    xMapper.toPixel(xMapper.valueRange[0]),
                    yMapper.toPixel(0),
                    xMapper.toPixel(xMapper.valueRange[1]),
                    yMapper.toPixel(0), linePaint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(rocColor);
                itemTxt = "ROC: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * RSI line from yDatas[0] and SMA line from yDatas[1]; draw strokes both, while the legend
     * lists the SMA only when getShowSma is set.
     */
    public static class RsiDrawer extends TiDrawer<SriParameter> {
        public int rsiColor = Color.RED;
        public int smaColor = Color.CYAN;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            linePaint.setColor(rsiColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);
            linePaint.setColor(smaColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(rsiColor);
                itemTxt = "RSI: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (tiParam.getShowSma() && yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(smaColor);
                itemTxt = tiParam.getSmaDay() + "-SMA: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * One OBV line from yDatas[0]; createTiDrawer gives it the "#,###" legend format.
     */
    public static class ObvDrawer extends TiDrawer<ObvParameter> {
        public int obvColor = Color.RED;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            linePaint.setColor(obvColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(obvColor);
                itemTxt = "OBV: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * Two lines, %K from yDatas[0] and %D from [1], each skipped when null; createTiDrawer picks
     * this drawer when the StcParameter type is 1.
     */
    public static class StcDrawer extends TiDrawer<StcParameter> {
        public int kColor = Color.RED;
        public int dColor = Color.GREEN;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            if (yDatas[0] != null) {
                linePaint.setColor(kColor);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);
            }
            if (yDatas[1] != null) {
                linePaint.setColor(dColor);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);
            }
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(kColor);
                itemTxt = "%K: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(dColor);
                itemTxt = "%D: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * Same two-line layout with %SK and %SD labels, chosen for any StcParameter type other than 1;
     * unlike StcDrawer, its draw does not check the series for null.
     */
    public static class StclDrawer extends TiDrawer<StcParameter> {
        public int kColor = Color.RED;
        public int dColor = Color.GREEN;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            linePaint.setColor(kColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);

            linePaint.setColor(dColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);
        }

        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(kColor);
                itemTxt = "%SK: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(dColor);
                itemTxt = "%SD: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * WILL %R line from yDatas[0] and, when getShowSma is set and the series exists, an SMA line
     * from yDatas[1].
     */
    public static class WillDrawer extends TiDrawer<WillianParameter> {
        public int willColor = Color.RED;
        public int smaColor = Color.GREEN;

        @Override
        public void draw(Canvas canvas, ChartTool.NumberAxisMapper xMapper, ChartTool.NumberAxisMapper yMapper, int[] xRange) {
            if (yDatas == null) return;
            linePaint.setColor(willColor);
            ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[0], xRange, linePaint);
            // The SMA line is the last step, so returning when its series is null skips nothing
            // else.
            if (tiParam.getShowSma()) {
                if (yDatas[1] == null) return;
                linePaint.setColor(smaColor);
                ChartTool.drawTrimHeadLineSerie(canvas, xMapper, xData, yMapper, yDatas[1], xRange, linePaint);
            }
        }


        @Override
        public float drawInfo(Canvas canvas, int index, float x, float y) {
            if (yDatas == null) return x;
            String itemTxt;
            float txtHeight = ChartTool.strHeight(txtPaint, "j");
            y += txtHeight + 2;

            if (yDatas[0] != null && yDatas[0].size() > index && yDatas[0].get(index) != null) {
                txtPaint.setColor(willColor);
                itemTxt = "WILL %R: " + infoDf.format(yDatas[0].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            if (tiParam.getShowSma() && yDatas[1] != null && yDatas[1].size() > index && yDatas[1].get(index) != null) {
                txtPaint.setColor(smaColor);
                itemTxt = tiParam.getSmaDay() + "-SMA: " + infoDf.format(yDatas[1].get(index));
                canvas.drawText(itemTxt, x, y, txtPaint);
                x += ChartTool.strWidth(txtPaint, itemTxt) + 15;
            }
            return x;
        }
    }

    /**
     * Create proper TiDrawers for {@link TiParameter}.
     */
    public static TiDrawer<?> createTiDrawer(TiParameter tiParam, Paint linePaint, Paint txtPaint) {
        // The first matching instanceof branch wins; each branch builds the drawer and stores the
        // parameter, and some also replace infoDf.
        TiDrawer<?> tiD;
        if (tiParam instanceof MaParameter) {
            tiD = new PlotDrawer.MaDrawer();
            ((MaDrawer) tiD).tiParam = (MaParameter) tiParam;
        } else if (tiParam instanceof SarParameter) {
            tiD = new SarDrawer();
            ((SarDrawer) tiD).tiParam = (SarParameter) tiParam;
        } else if (tiParam instanceof BBollParameter) {
            tiD = new BbDrawer();
            ((BbDrawer) tiD).tiParam = (BBollParameter) tiParam;
        } else if (tiParam instanceof VolParameter) {
            tiD = new VolDrawer();
            ((VolDrawer) tiD).tiParam = (VolParameter) tiParam;
            ((VolDrawer) tiD).infoDf = new DecimalFormat("#,###");
        } else if (tiParam instanceof DmiParameter) {
            tiD = new DmiDrawer();
            ((DmiDrawer) tiD).tiParam = (DmiParameter) tiParam;
        } else if (tiParam instanceof MacdParameter) {
            tiD = new MacdDrawer();
            ((MacdDrawer) tiD).tiParam = (MacdParameter) tiParam;
            ((MacdDrawer) tiD).infoDf = new DecimalFormat("0.00000");
        } else if (tiParam instanceof RocParameter) {
            tiD = new RocDrawer();
            ((RocDrawer) tiD).tiParam = (RocParameter) tiParam;
        } else if (tiParam instanceof SriParameter) {
            tiD = new RsiDrawer();
            ((RsiDrawer) tiD).tiParam = (SriParameter) tiParam;
        } else if (tiParam instanceof ObvParameter) {
            tiD = new ObvDrawer();
            ((ObvDrawer) tiD).tiParam = (ObvParameter) tiParam;
            ((ObvDrawer) tiD).infoDf = new DecimalFormat("#,###");
        } else if (tiParam instanceof StcParameter) {
            // StcParameter splits further: type 1 gets StcDrawer and every other type gets
            // StclDrawer.
            if (1 == ((StcParameter) tiParam).getType()) {
                tiD = new StcDrawer();
                ((StcDrawer) tiD).tiParam = (StcParameter) tiParam;
            } else {
                tiD = new StclDrawer();
                ((StclDrawer) tiD).tiParam = (StcParameter) tiParam;
            }
        } else if (tiParam instanceof WillianParameter) {
            tiD = new WillDrawer();
            ((WillDrawer) tiD).tiParam = (WillianParameter) tiParam;
        } else {
            // Any other parameter type leaves tiD null, and the linePaint step below then
            // dereferences it, so the call ends in a NullPointerException; callers must pass one
            // of the types above.
            tiD = null;
        }
        // A supplied paint is stored as is; because each draw recolors it before stroking, several
        // drawers can share one Paint.
        if (linePaint != null) {
            tiD.linePaint = linePaint;
        } else if (tiD.linePaint == null) {
            tiD.linePaint = ChartTool.createLinePaint(Color.BLACK, true, null);
        }
        // txtPaint is stored even when null, and drawInfo relies on it for measuring and drawing
        // text.
        tiD.txtPaint = txtPaint;
        return tiD;
    }

    /**
     * Copies the matching colors from the style holder onto the drawer's fields or paints; a null
     * holder, or a drawer of any type not listed, such as MainDrawer, changes nothing.
     */
    public static void setTiColor(PlotDrawer targetTi, ChartStyleHolder holder) {
        if (holder == null) return;
        if (targetTi instanceof MaDrawer) {
            MaDrawer maD = (MaDrawer) targetTi;
            // Only the first four MA colors are set, so maColors[4] keeps its default yellow.
            maD.maColors[0] = holder.ma1;
            maD.maColors[1] = holder.ma2;
            maD.maColors[2] = holder.ma3;
            maD.maColors[3] = holder.ma4;
        } else if (targetTi instanceof SarDrawer) {
            SarDrawer sarDrawer = (SarDrawer) targetTi;
            sarDrawer.sarPaint.setColor(holder.sar);
        } else if (targetTi instanceof BbDrawer) {
            BbDrawer bbDrawer = (BbDrawer) targetTi;
            bbDrawer.upperAndLowerColor = holder.bbUpDown;
            bbDrawer.middleColor = holder.bbMiddle;
        } else if (targetTi instanceof VolDrawer) {
            // Sets the SMA line color and the up and down paints of the volume bar drawer.
            PlotDrawer.VolDrawer volD = (PlotDrawer.VolDrawer) targetTi;
            volD.smaColor = holder.volSma;
            volD.volDrawer.paint.setColor(holder.volUp);
            volD.volDrawer.downPaint.setColor(holder.volDown);
        } else if (targetTi instanceof DmiDrawer) {
            DmiDrawer dmiD = (DmiDrawer) targetTi;
            dmiD.pColor = holder.dmiP;
            dmiD.nColor = holder.dmiN;
            dmiD.adxColor = holder.dmiAdx;
            dmiD.adxrColor = holder.dmiAdxr;
        } else if (targetTi instanceof MacdDrawer) {
            MacdDrawer macdD = (MacdDrawer) targetTi;
            macdD.macd1Color = holder.macd1;
            macdD.macd2Color = holder.macd2;
            macdD.diffPPaint.setColor(holder.macdAboveDiff);
            macdD.diffNPaint.setColor(holder.macdBelowDiff);
        } else if (targetTi instanceof RocDrawer) {
            RocDrawer rocD = (RocDrawer) targetTi;
            rocD.rocColor = holder.roc;
            rocD.zeroColor = holder.rocZero;
        } else if (targetTi instanceof RsiDrawer) {
            RsiDrawer rsiD = (RsiDrawer) targetTi;
            rsiD.rsiColor = holder.rsi;
            rsiD.smaColor = holder.rsiSma;
        } else if (targetTi instanceof ObvDrawer) {
            ObvDrawer obvD = (ObvDrawer) targetTi;
            obvD.obvColor = holder.obv;
        } else if (targetTi instanceof StcDrawer) {
            // StcDrawer and StclDrawer read separate style fields, so the two layouts can be
            // colored independently.
            StcDrawer stcD = (StcDrawer) targetTi;
            stcD.kColor = holder.stcK;
            stcD.dColor = holder.stcD;
        } else if (targetTi instanceof StclDrawer) {
            StclDrawer stclD = (StclDrawer) targetTi;
            stclD.kColor = holder.stclK;
            stclD.dColor = holder.stclD;
        } else if (targetTi instanceof WillDrawer) {
            WillDrawer willD = (WillDrawer) targetTi;
            willD.willColor = holder.will;
            willD.smaColor = holder.willSma;
        }
    }

    /**
     * Applies the style holder to the main drawer; holder must be non-null because it is read
     * without a check. One spline/OHLC color drives the high-low paint, the line color, the hill
     * stroke and the hill fill. This call assigns fillPaint, which draw casts to Drawable for
     * mainType 3, so it must run before such a draw.
     */
    public static void setDrawerColor(MainDrawer mainD, ChartStyleHolder holder) {
        mainD.candleDrawer.paint.setColor(holder.candleUp);
        mainD.candleDrawer.downPaint.setColor(holder.candleDown);
        mainD.highLowPaint.setColor(holder.splineOrOhlc);
        mainD.lineColor = holder.splineOrOhlc;
        mainD.hillLineColor = holder.splineOrOhlc;

        // The fill is built from two colors sharing this RGB at alpha 0xa0 (160), then 0x10 (16);
        // for example, opaque cyan 0xFF00FFFF gives 0xA000FFFF and 0x1000FFFF.
        int red = Color.red(holder.splineOrOhlc);
        int green = Color.green(holder.splineOrOhlc);
        int blue = Color.blue(holder.splineOrOhlc);
        mainD.fillPaint = ChartTool.createHillG(new int[]{
                Color.argb(0xa0, red, green, blue), Color.argb(0x10, red, green, blue)});
    }
}
