/*
 * Draws each item as a dot of fixed 3-pixel radius at its first value with the SarDrawer's
 * sarPaint; nothing needs caching beforehand, so prepareDraw is empty.
 */
package com.talrotia.aoschart;

import android.graphics.Canvas;

class PlotDrawerSarDrawerClosure implements ChartTool.ISerieItemDrawer<Number, Number> {
   final PlotDrawer.SarDrawer drawer;

   PlotDrawerSarDrawerClosure(PlotDrawer.SarDrawer drawer) {
      this.drawer = drawer;
   }

   public void prepareDraw(Canvas canvas, ChartTool.IPixelMapper<Number> xMapper, ChartTool.IPixelMapper<Number> yMapper) {
   }

   public void draw(Canvas canvas, int i, ChartTool.IPixelMapper<Number> xMapper, Number vX, ChartTool.IPixelMapper<Number> yMapper, ChartTool.MultiValue<Number> vYs) {
      canvas.drawCircle(xMapper.toPixel(vX), yMapper.toPixel(vYs.v(0)), 3.0F, this.drawer.sarPaint);
   }
}
