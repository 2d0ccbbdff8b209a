/*
 * Draws each item of a series as a bar from its first value down or up to the zero line, colored
 * by sign. prepareDraw caches the pixel of zero and half an item's pixel width in fields of the
 * shared MacdDrawer, and draw reads those fields, so prepareDraw has to run before any draw call
 * in a pass.
 */
package com.talrotia.aoschart;

import android.graphics.Canvas;
import android.graphics.Paint;

class PlotDrawerMacdDrawerClosure implements ChartTool.ISerieItemDrawer<Number, Number> {
   final PlotDrawer.MacdDrawer drawer;

   PlotDrawerMacdDrawerClosure(PlotDrawer.MacdDrawer drawer) {
      this.drawer = drawer;
   }

   public void prepareDraw(Canvas canvas, ChartTool.IPixelMapper<Number> xMapper, ChartTool.IPixelMapper<Number> yMapper) {
      this.drawer.pixelBottom = yMapper.toPixel(Integer.valueOf(0));
      this.drawer.halfPixelWidth = ChartTool.getHalfPixelW(xMapper);
   }

   public void draw(Canvas canvas, int i, ChartTool.IPixelMapper<Number> xMapper, Number vX, ChartTool.IPixelMapper<Number> yMapper, ChartTool.MultiValue<Number> vYs) {
      float pY;
      // Items whose first value is null draw nothing and leave no gap marker.
      if (vYs.v(0) != null) {
         float pX = xMapper.toPixel(vX);
         pY = yMapper.toPixel(vYs.v(0));
         // negative values use the second paint
         Paint usePaint = this.drawer.diffPPaint;
         // Zero counts as non-negative and keeps diffPPaint; for a value such as -0.5 the bar lies
         // below the zero line and uses diffNPaint.
         if (vYs.v(0).doubleValue() < 0.0D) {
            usePaint = this.drawer.diffNPaint;
         }

         canvas.drawRect(pX - this.drawer.halfPixelWidth, pY, pX + this.drawer.halfPixelWidth, this.drawer.pixelBottom, usePaint);
      }

   }
}
