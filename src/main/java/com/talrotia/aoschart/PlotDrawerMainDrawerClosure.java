/*
 * Draws each item as a vertical bar with a short horizontal tick on each side, using four values
 * per item and the highLowPaint of the shared MainDrawer. prepareDraw stores half an item's pixel
 * width as the tick length, and draw uses it for every item that follows.
 */
package com.talrotia.aoschart;

import android.graphics.Canvas;

class PlotDrawerMainDrawerClosure implements ChartTool.ISerieItemDrawer<Number, Number> {
   private float halfPixelWidth;
   final PlotDrawer.MainDrawer drawer;
   /**
    * Reused for every item, so draw allocates nothing per item; all four slots are overwritten on
    * each call.
    */
   float[] pYs;

   PlotDrawerMainDrawerClosure(PlotDrawer.MainDrawer drawer) {
      this.drawer = drawer;
      this.pYs = new float[4];
   }

   public void prepareDraw(Canvas canvas, ChartTool.IPixelMapper<Number> xMapper, ChartTool.IPixelMapper<Number> yMapper) {
      this.halfPixelWidth = ChartTool.getHalfPixelW(xMapper);
   }

   /**
    * There is no null check, so every item must carry all four values.
    */
   public void draw(Canvas canvas, int i, ChartTool.IPixelMapper<Number> xMapper, Number vX, ChartTool.IPixelMapper<Number> yMapper, ChartTool.MultiValue<Number> vYs) {
      float pX = xMapper.toPixel(vX);
      this.pYs[0] = yMapper.toPixel(vYs.v(0));
      this.pYs[1] = yMapper.toPixel(vYs.v(1));
      this.pYs[2] = yMapper.toPixel(vYs.v(2));
      this.pYs[3] = yMapper.toPixel(vYs.v(3));
      // vertical bar between values 1 and 2, left tick at value 0, right tick at value 3
      canvas.drawLine(pX, this.pYs[1], pX, this.pYs[2], this.drawer.highLowPaint);
      canvas.drawLine(pX - this.halfPixelWidth, this.pYs[0], pX, this.pYs[0], this.drawer.highLowPaint);
      canvas.drawLine(pX, this.pYs[3], pX + this.halfPixelWidth, this.pYs[3], this.drawer.highLowPaint);
   }
}
